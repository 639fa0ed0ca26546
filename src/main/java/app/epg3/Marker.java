package app.epg3;

/**
 * Empty interface that declares no members.
 */
public interface Marker {
}
