/*
 * An empty marker interface with no methods.
 */
package app.epg3;

public interface FilmsCallback {
}
