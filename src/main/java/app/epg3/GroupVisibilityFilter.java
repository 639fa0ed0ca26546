/*
 * Predicate that decides whether a group is shown. A null group is rejected, and a custom group is
 * rejected unless includeCustom is set. Otherwise a per-id entry in the overrides map wins over
 * the group's own visible flag.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;
import java.util.function.Predicate;

public final class GroupVisibilityFilter implements Predicate {

    public final Map visibilityOverrides;
    public final boolean includeCustom;

    public GroupVisibilityFilter(Map visibilityOverrides, boolean includeCustom) {
        this.includeCustom = includeCustom;
        this.visibilityOverrides = visibilityOverrides;
    }

    /**
     * For example, a group marked visible but mapped to false is hidden, and a group with no map
     * entry keeps its own flag.
     */
    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        GroupEntity groupEntity = (GroupEntity) obj;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        if (groupEntity == null) {
            return false;
        }
        if (groupEntity.isCustom() && !this.includeCustom) {
            return false;
        }
        // The lookup key is the value of getId(), so the map's keys must be of that same type for
        // an override to match.
        Boolean bool = (Boolean) this.visibilityOverrides.get(groupEntity.getId());
        return bool != null ? bool.booleanValue() : groupEntity.isVisible();
    }
}
