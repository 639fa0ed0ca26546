package app.film;

/**
 * The options of a call started through a CachedSections channel (newCall). Callers only pass it on.
 */
public final class RequestOptions {
}
