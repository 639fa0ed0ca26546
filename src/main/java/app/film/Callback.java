package app.film;

/**
 * A call started through a CachedSections channel (newCall). Callers only pass it on.
 */
public abstract class Callback {
}
