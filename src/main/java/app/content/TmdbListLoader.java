/*
 * Maps kind to a TMDB list path and fetches it in call(), so a loader can be handed to an executor
 * that expects a Callable. The two trending lists ask FeatureFlags for their time window on each
 * call.
 */
package app.content;

import app.ratings.FeatureFlags;

import java.util.concurrent.Callable;

/**
 * Loads one TMDB list: {@code kind} selects the endpoint passed to
 * {@code FeatureFlags.fetchList(endpoint, language)}.
 */
public final class TmdbListLoader implements Callable {

    public final String language;
    public final int kind; // which list to load

    public TmdbListLoader(String language, int kind) {
        this.language = language;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Kinds 0 to 3 are TV lists, 4 is trending movies, 5 to 7 are movie lists, and 8 or any
        // value not listed falls back to trending TV.
        switch (kind) {
            case 0:
                return FeatureFlags.fetchList("tv/popular", language);
            case 1:
                return FeatureFlags.fetchList("tv/top_rated", language);
            case 2:
                return FeatureFlags.fetchList("tv/on_the_air", language);
            case 3:
                return FeatureFlags.fetchList("tv/airing_today", language);
            case 4: {
                // The window is read on each call and appended as the last path segment, so a
                // change to it affects later loads without building a new loader.
                return FeatureFlags.fetchList("trending/movie/" + FeatureFlags.trendingTimeWindow(), language);
            }
            case 5:
                return FeatureFlags.fetchList("movie/popular", language);
            case 6:
                return FeatureFlags.fetchList("movie/top_rated", language);
            case 7:
                return FeatureFlags.fetchList("movie/upcoming", language);
            case 8:
            default: {
                return FeatureFlags.fetchList("trending/tv/" + FeatureFlags.trendingTimeWindow(), language);
            }
        }
    }
}
