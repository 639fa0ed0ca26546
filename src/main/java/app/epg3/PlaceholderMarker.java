/*
 * Empty marker interface that declares no methods for implementers.
 */
package app.epg3;

public interface PlaceholderMarker {
}
