package app.ui;

import app.dao.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

/**
 * Matches movies that SyncManager.isDistinct does not find distinct from filterList, so removeIf
 * drops them. Both kinds behave the same. The list and cache are shared with the caller, not copied.
 */
public final class NegatedMatchPredicate implements Predicate {
    private final int kind;
    private final ArrayList filterList;
    private final HashMap cache;

    public NegatedMatchPredicate(int value, ArrayList filterList, HashMap cache) {
        this.kind = value;
        this.filterList = filterList;
        this.cache = cache;
    }

    public boolean test(Object t) {
        boolean z = true;
        switch (this.kind) {
            case 0: {
                TmdbMovieMapper movie = (TmdbMovieMapper) t;
                if (SyncManager.isDistinct(movie, filterList, cache)) {
                    z = false;
                }
                return z;
            }
            default: {
                TmdbMovieMapper movie2 = (TmdbMovieMapper) t;
                if (SyncManager.isDistinct(movie2, filterList, cache)) {
                    z = false;
                }
                return z;
            }
        }
    }
}
