// Kinds of GroupEpgAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class GroupEpgActionUnbuiltKinds implements Function0 {
    public final int mode;
    public final EpgFragment fragment;
    public final GroupEntity group;

    public GroupEpgActionUnbuiltKinds(EpgFragment epgFragment, GroupEntity groupEntity, int mode) {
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
            case 0:
                Regex regex = EpgFragment.GROUP_NAME_REGEX;
                // -1L is passed as the second id.
                epgFragment.selectGroup(groupEntity.id, -1L, epgFragment.currentSource);
                return Unit.INSTANCE;
            case 2:
                // Mode 2 applies the group action and passes a mode 3 action, which opens the
                // group options just as mode 1 does.
                EpgFragment.applyGroupAction$default(epgFragment, groupEntity, true, new GroupEpgAction(epgFragment, groupEntity, 3), null, null, 24);
                return Unit.INSTANCE;
            default:
                Regex regex3 = EpgFragment.GROUP_NAME_REGEX;
                epgFragment.showGroupOptions(groupEntity);
                return Unit.INSTANCE;
        }
    }
}
