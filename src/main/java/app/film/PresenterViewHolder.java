package app.film;

/**
 * The description of the method a call is started for through a CachedSections channel
 * (newCall). Callers only pass it on.
 */
public final class PresenterViewHolder {
}
