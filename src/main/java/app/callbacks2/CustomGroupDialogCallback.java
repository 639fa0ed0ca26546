package app.callbacks2;

import android.widget.RadioGroup;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Wires the positive button of the custom group dialog to an {@link AddGroupClickListener}.
 */
public final class CustomGroupDialogCallback implements Function1 {
    /** Owning activity reference — passed to the wired AddGroupClickListener. */
    public final CustomGroupManagementActivity activity;
    /** Captured first radio group — passed to the inner click listener. */
    public final RadioGroup firstRadio;
    /** Captured group name — passed to the inner click listener. */
    public final String groupName;
    /** Captured second radio group — passed to the inner click listener. */
    public final RadioGroup secondRadio;
    /** Captured group identifier — forwarded by the inner click listener. */
    public final long groupId;
    /** Captured playlist identifier — forwarded by the inner click listener. */
    public final long playlistId;

    public CustomGroupDialogCallback(CustomGroupManagementActivity customGroupManagementActivity, RadioGroup radioGroup, String groupName, RadioGroup secondRadio, long groupId, long playlistId) {
        this.activity = customGroupManagementActivity;
        this.firstRadio = radioGroup;
        this.groupName = groupName;
        this.secondRadio = secondRadio;
        this.groupId = groupId;
        this.playlistId = playlistId;
    }

    @Override
    public final Object invoke(Object object) {
        AlertDialog dialog = (AlertDialog) object;
        int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
        // -1 is the positive-button constant. The dialog itself is passed in so the new listener
        // can close it.
        dialog.getButton(-1).setOnClickListener(new AddGroupClickListener(activity, firstRadio, this.groupName, secondRadio, dialog, groupId, playlistId));
        return Unit.INSTANCE;
    }
}
