package app.epg;

/**
 * Stands for Glide's request-manager retriever (com.bumptech.glide.manager, package-private in
 * the library), the outer object of the request-manager tree node that TvHelper kind 14 copies.
 * The copy reads none of its members, so it has none.
 */
public final class RequestManagerRetrieverRef {
}
