/*
 * Tests items against a shared set of ids, with mode choosing how each item's id is read and
 * whether a match keeps or rejects the item.
 */
package app.ui;

import java.util.HashSet;
import java.util.function.Predicate;

import app.dao.SyncManager;
import app.sync3.ManagedPlaylistBinding;

public final class ExcludedIdPredicate implements Predicate {

    public final int mode;
    public final HashSet excluded;

    public ExcludedIdPredicate(HashSet excluded, int mode) {
        this.mode = mode;
        this.excluded = excluded;
    }

    @Override
    public final boolean test(Object object) {
        return switch (mode) {
            // Mode 0 delegates to SyncManager.containsId with the item's source and, unlike the
            // other modes, does not negate the result.
            case 0 -> SyncManager.containsId(excluded, ((TmdbMovieMapper)object).source);
            // Modes 1 and 2 pass bindings whose localPlaylistId is absent from the set. Every
            // other mode casts the item to Long and passes it when it is absent.
            case 1 -> !excluded.contains(((ManagedPlaylistBinding)object).localPlaylistId);
            case 2 -> !excluded.contains(((ManagedPlaylistBinding)object).localPlaylistId);
            case 3 -> !excluded.contains((Long)object);
            case 4 -> !excluded.contains((Long)object);
            case 5 -> !excluded.contains((Long)object);
            default -> !excluded.contains((Long)object);
        };
    }
}
