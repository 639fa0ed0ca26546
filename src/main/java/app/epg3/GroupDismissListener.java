/*
 * Reports to the EPG fragment that a group dialog was dismissed, passing the id of the stored
 * group. All three kind branches make the same onGroupDialogDismissed call, so the kind value
 * never changes the outcome.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.text.Regex;

public final class GroupDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final EpgFragment epgFragment;
    public final GroupEntity groupEntity;

    public GroupDismissListener(EpgFragment epgFragment, GroupEntity groupEntity, int i) {
        this.kind = i;
        this.epgFragment = epgFragment;
        this.groupEntity = groupEntity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        GroupEntity groupEntity = this.groupEntity;
        EpgFragment epgFragment = this.epgFragment;
        // The id is read from the group when the dismiss happens, not when the listener is built,
        // so a change to the entity's id in between is what gets reported.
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
            default: {
                Regex regex = EpgFragment.REGEX;
                epgFragment.onGroupDialogDismissed(groupEntity.id);
                break;
            }
        }
    }
}
