package app.content;

import java.util.Collections;
import java.util.List;

/**
 * One catalog search: the TMDB id, the cleaned title words and their joined form, up to three
 * keywords, the raw title, the year, the match mode and the callback run before a title search.
 */
public final class SearchQuery {
    public final String tmdbId;
    public final List tokens;
    public final String normalizedTitle;
    public final List keywords;
    public final String rawTitle;
    public final Integer year;
    public int matchMode;
    public Runnable onFallbackSearch;

    public SearchQuery(String tmdbId, List tokens, String normalizedTitle, List keywords, String rawTitle, Integer year) {
        this.tmdbId = tmdbId;
        this.tokens = tokens == null ? Collections.emptyList() : tokens;
        this.normalizedTitle = normalizedTitle == null ? "" : normalizedTitle;
        this.keywords = keywords == null ? Collections.emptyList() : keywords;
        this.rawTitle = rawTitle == null ? "" : rawTitle;
        this.year = year;
    }

    public boolean hasTitleTokens() {
        return !tokens.isEmpty() && !normalizedTitle.isEmpty();
    }
}
