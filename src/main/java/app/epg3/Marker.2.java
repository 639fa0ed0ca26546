package app.epg3;

/**
 * An interface with no methods. It only tags the types that implement it.
 */
public interface Marker {
}
