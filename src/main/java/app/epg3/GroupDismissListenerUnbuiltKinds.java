// Kinds of GroupDismissListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.text.Regex;

public final class GroupDismissListenerUnbuiltKinds implements DialogInterface.OnDismissListener {
    public final int kind;
    public final EpgFragment epgFragment;
    public final GroupEntity groupEntity;

    public GroupDismissListenerUnbuiltKinds(EpgFragment epgFragment, GroupEntity groupEntity, int i) {
        this.kind = i;
        this.epgFragment = epgFragment;
        this.groupEntity = groupEntity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        GroupEntity groupEntity = this.groupEntity;
        EpgFragment epgFragment = this.epgFragment;
        switch (kind) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                epgFragment.onGroupDialogDismissed(groupEntity.id);
                break;
            }
            case 1: {
                Regex regex = EpgFragment.REGEX;
                epgFragment.onGroupDialogDismissed(groupEntity.id);
                break;
            }
        }
    }
}
