package app.epg3;

/**
 * Marker interface.
 */
public interface SearchLoadMoreListener {
}
