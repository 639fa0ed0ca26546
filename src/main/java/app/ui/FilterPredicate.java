package app.ui;

import android.view.animation.DecelerateInterpolator;

import app.dao.SyncManager;
import app.privavia.sync.MediaId;
import app.playback.MediaUtils;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Predicate;

/**
 * With kind 0, value must be a TmdbMovieMapper, first a HashMap and second a HashSet. Any other kind
 * casts first to FilmsActivity and delegates to isInGroup.
 */
public final class FilterPredicate implements Predicate {
    // 0: matches items against a set of ids, otherwise: FilmsActivity
    public final Object first, second;
    public final int kind;

    public FilterPredicate(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0: {
                HashMap map = ((HashMap) first);
                HashSet set = ((HashSet) second);
                MediaId id = MediaUtils.mergeWithDetails((TmdbMovieMapper) value, map).source;
                // Falls back to the composite key only when both ids are positive. An id of 0 on
                // either side skips that lookup.
                return SyncManager.containsId(set, id)
                        || id.playlistId > 0L && id.contentId > 0L && set.contains(SyncManager.localKey(id));
            }
            default: {
                FilmsActivity local = ((FilmsActivity) first);
                final DecelerateInterpolator UNLOCK_INTERPOLATOR = FilmsActivity.UNLOCK_INTERPOLATOR;

                return local.isInGroup(value, second);
            }
        }
    }
}
