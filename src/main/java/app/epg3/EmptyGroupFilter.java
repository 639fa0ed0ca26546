/*
 * Decides whether a channel or film group is empty by returning true when the group has no
 * content. For a group that is not custom, it reads a count map keyed by group id, built
 * beforehand. For a custom group, it queries the database each time it is tested, scoped by the
 * stored type id.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.HashMap;
import java.util.function.Predicate;

public final class EmptyGroupFilter implements Predicate {
    public final FilmsActivity activity;
    public final long protectedTypeId;
    public final HashMap visibleChannelCounts;

    public EmptyGroupFilter(FilmsActivity filmsActivity, long j, HashMap hashMap) {
        this.activity = filmsActivity;
        this.protectedTypeId = j;
        this.visibleChannelCounts = hashMap;
    }

    @Override
    public final boolean test(Object obj) {
        GroupEntity groupEntity = (GroupEntity) obj;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        if (!groupEntity.isCustom()) {
            // A group missing from the map counts as 0 and is reported empty.
            if (((Integer) this.visibleChannelCounts.getOrDefault(groupEntity.getId(), 0)).intValue() == 0) {
                return true;
            }
        } else {
            // Custom groups typed "VOD", in any letter case, count films in the custom group;
            // every other type counts channels in the group.
            boolean equalsIgnoreCase = "VOD".equalsIgnoreCase(groupEntity.getType());
            FilmsActivity filmsActivity = this.activity;
            AppDatabase appDatabase = filmsActivity.database;
            long typeId = this.protectedTypeId;
            if ((equalsIgnoreCase ? appDatabase.filmDao().countInCustomGroup(typeId, groupEntity.getId()) : appDatabase.channelDao().countInGroup(typeId, groupEntity.getId())) == 0) {
                return true;
            }
        }
        return false;
    }
}
