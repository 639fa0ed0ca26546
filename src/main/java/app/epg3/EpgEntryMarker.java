/*
 * Marker interface with no members; implementing it only tags a type.
 */
package app.epg3;

public interface EpgEntryMarker {
}
