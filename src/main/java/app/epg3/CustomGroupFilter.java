/*
 * Predicate over GroupEntity values, usable as a Kotlin Function1. It returns true for every group
 * when includeCustom is set, and otherwise only for groups not marked custom.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class CustomGroupFilter implements Function1 {
    public final boolean includeCustom;

    public CustomGroupFilter(boolean includeCustomGroups) {
        this.includeCustom = includeCustomGroups;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast throws ClassCastException for any argument that is not a GroupEntity.
        GroupEntity groupEntity = (GroupEntity) obj;
        Regex regex = EpgFragment.REGEX;
        return Boolean.valueOf(this.includeCustom || !groupEntity.isCustom);
    }
}
