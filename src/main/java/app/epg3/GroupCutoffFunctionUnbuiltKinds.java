// Kinds of GroupCutoffFunction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.jvm.functions.Function1;

public final class GroupCutoffFunctionUnbuiltKinds implements Function1 {
    public final int kind;
    public final long cutoff;

    @Override
    public final Object invoke(Object object) {
        int i = this.kind;
        long j = this.cutoff;
        switch (i) {
            case 0:
                GroupEntity groupEntity = (GroupEntity)object;
                groupEntity.getClass();
                return EpgFragment.isGroupExpired(j, groupEntity);
        }
        return null;
    }

    /**
     * Builds the group-entity predicate (kind 0). The fragment argument is not stored.
     */
    public GroupCutoffFunctionUnbuiltKinds(long j, EpgFragment epgFragment) {
        this.kind = 0;
        this.cutoff = j;
    }
}
