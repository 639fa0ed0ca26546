package app.epg3;

/**
 * Empty interface that declares no members.
 *
 * An interface with no methods. It only tags the types that implement it.
 */
public interface Marker {
}
