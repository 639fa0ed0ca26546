package app.epg3;

/**
 * Type of GlobalSearchActivity.searchSession. Nothing in the tree reads its members yet.
 */
public final class SearchSession {
}
