// DialogClickHandler3's kind 0 body (the EPG placeholder scope dialog's "apply"). ViewClickDispatcher kind 4 builds
// kind 0 (EpgChannelAssignmentEditorFragment.showPlaceholderDialog -> DialogShowListener2 kind 2), so the kind is built
// by running code; but the body hands `new EpgRefreshTask(fragment, appContext, scope, targetId, channelKey,
// channelName)` to an Executor, a Runnable with a 6-argument shape that this tree's app.epg3.EpgRefreshTask (9
// parameters, an EpgFragment guide refresh with a suspend run(), committed by EpgStateCommitter) doesn't have:
// another version. Set apart as it is, out of the build.
package app.epg3;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

public final class DialogClickHandler3UnbuiltKinds implements DialogInterface.OnClickListener {
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;
    public Object quinary;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object quaternary = this.quaternary;
        Object quinary = this.quinary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) primary;
                RadioButton rbGroup = (RadioButton) secondary;
                RadioButton rbPlaylist = (RadioButton) tertiary;
                String channelKey = (String) quinary;
                String channelName = (String) quaternary;
                long targetId;
                String scope;
                if (rbGroup.isChecked()) {
                    Long groupId = fragment.assignmentState.groupId;
                    // With no group selected, Long.MIN_VALUE is passed on as the target id.
                    targetId = groupId != null ? groupId.longValue() : Long.MIN_VALUE;
                    scope = "group";
                } else if (rbPlaylist.isChecked()) {
                    targetId = fragment.playlistId;
                    scope = "playlist";
                } else {
                    targetId = fragment.localChannelId;
                    scope = "channel";
                }

                // The flag is set before the task starts, so a repeated click cannot launch a
                // second refresh.
                if (fragment.isAdded() && !fragment.placeholderDialogShowing) {
                    fragment.placeholderDialogShowing = true;
                    fragment.setOverlayBusy(true);
                    android.content.Context appContext = fragment.requireContext().getApplicationContext();
                    fragment.autoSearchExecutor.execute(new EpgRefreshTask(fragment, appContext, scope, targetId, channelKey, channelName));
                }
    }
}
