/*
 * Kotlin no-argument function bound to an EPG fragment and one group. Mode 1 opens the group
 * options for that group, and every other mode does nothing. invoke always returns Unit.INSTANCE,
 * Kotlin's value for no result.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class GroupEpgAction implements Function0 {
    public final int mode;
    public final EpgFragment fragment;
    public final GroupEntity group;

    public GroupEpgAction(EpgFragment epgFragment, GroupEntity groupEntity, int mode) {
        this.mode = mode;
        this.fragment = epgFragment;
        this.group = groupEntity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        EpgFragment epgFragment = this.fragment;
        GroupEntity groupEntity = this.group;
        switch (mode) {
            case 1:
                Regex regex2 = EpgFragment.GROUP_NAME_REGEX;
                epgFragment.showGroupOptions(groupEntity);
                return Unit.INSTANCE;
            default: return Unit.INSTANCE; // kinds nothing builds
        }
    }
}
