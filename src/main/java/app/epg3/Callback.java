/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package app.epg3;

public interface Callback {
}
