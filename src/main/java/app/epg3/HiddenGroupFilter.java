/*
 * A predicate that returns true for groups to drop from a list. It drops null groups, custom
 * groups the activity may not show, the id -1000 unless showHidden is set, and non-custom groups
 * whose recorded count is zero or less. Any other group is dropped when hidden, and an entry in
 * the visibility map takes precedence over the group's own flag.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class HiddenGroupFilter implements Predicate {
    public final FilmsActivity activity;
    public final HashMap counts;
    public final Map visibility;
    public final boolean showHidden;

    public HiddenGroupFilter(FilmsActivity filmsActivity, boolean includeHidden, HashMap hashMap, Map map) {
        this.activity = filmsActivity;
        this.showHidden = includeHidden;
        this.counts = hashMap;
        this.visibility = map;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        GroupEntity group = (GroupEntity) obj;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        if (group == null || (group.isCustom() && !this.activity.canShowCustomGroups())) {
            return true;
        }
        // For example, id -1000 with showHidden false falls through to return true. With
        // showHidden true, it skips the count check and is judged by visibility.
        if (this.showHidden || group.getId() != -1000) {
            // A group missing from counts passes this check. Only a recorded count of 0 or less
            // drops it.
            if (!group.isCustom() && group.getId() != -1000 && this.counts.containsKey(Long.valueOf(group.getId())) && ((Integer) this.counts.get(Long.valueOf(group.getId()))).intValue() <= 0) {
                return true;
            }
            Map visibilityById = this.visibility;
            Boolean bool = visibilityById != null ? (Boolean) visibilityById.get(Long.valueOf(group.getId())) : null;
            return !(bool != null ? bool.booleanValue() : group.isVisible());
        }
        return true;
    }
}
