/*
 * Runs one step of the EPG channel-assignment editor, chosen by mode. The default mode loads the
 * stored assignment through the fragment's EpgChannelMatcher and hands the result to the UI with
 * runOnUiThreadIfAttached. On success it hands over a UiActionTask of type 11; on failure it hands
 * over this class in mode 2, which shows the loading error and returns to the list. Modes 3 and 4
 * close a failed save: they clear saving and the busy overlay, then show an error toast.
 */
package app.epg3;

import android.view.View;

import app.content.EpgChannelMatcher;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wavetvplayer.R;

public final class EpgAssignmentActionRunner implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgAssignmentActionRunner(EpgChannelAssignmentEditorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int whichAction = this.mode;
        EpgChannelAssignmentEditorFragment fragment = this.fragment;
        switch (whichAction) {
            case 0:
                // Clears the dialog reference first. Focus goes back to the logo preview only if a
                // snapshot exists, the view still exists and no save is running.
                fragment.dialog = null;
                if (fragment.hasSnapshot && fragment.getView() != null && !fragment.saving) {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(fragment.logoPreview);
                    return;
                }
                return;
            case 1:
                fragment.candidateSearchEdit.requestFocus();
                fragment.focusView(fragment.candidateSearchEdit);
                return;
            case 2:
                fragment.setOverlayBusy(false);
                PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_loading_error),
                        1).show();
                EpgChannelAssignmentActivity epgChannelAssignmentActivity = fragment.getEditorActivity();
                if (epgChannelAssignmentActivity != null) {
                    // Returns to the list with the same local channel id. Without an editor
                    // activity the step ends after the toast.
                    epgChannelAssignmentActivity.showListFragment(fragment.localChannelId, true);
                    return;
                }
                return;
            case 3:
                fragment.saving = false;
                fragment.setOverlayBusy(false);
                // After a failed save the editor takes its logo source back from assignmentState,
                // then refreshes the label, preview and selection states from it.
                EpgAssignmentEditorState channelGroupInfo = fragment.assignmentState;
                if (channelGroupInfo != null) {
                    fragment.preferredSource = channelGroupInfo.logoMode;
                    fragment.updateLogoModeLabel();
                    fragment.loadLogoPreview();
                    fragment.updateSelectionStates();
                }
                // The saved focus view is read and cleared together, so it is restored at most
                // once. The focus step is posted to the view's queue rather than run inline.
                View view = fragment.restoreFocusView;
                fragment.restoreFocusView = null;
                if (view != null) {
                    view.post(new AssignmentEditorFocusRunnable(fragment, view, 3));
                }
                PlaylistUtils.makeWaveToast(fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_save_error), 1).show();
                return;
            case 4:
                fragment.saving = false;
                fragment.setOverlayBusy(false);
                PlaylistUtils.makeWaveToast(fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_tvg_rename_error), 1).show();
                return;
            default:
                try {
                    EpgChannelMatcher epgChannelMatcher = fragment.epgRepository;
                    long userId = fragment.userId;
                    long playlistId = fragment.playlistId;
                    int localChannelId = fragment.localChannelId;
                    // The call takes the legacy URL, user id, local channel id and playlist id, in
                    // that order, which differs from the order of the field reads above.
                    EpgAssignmentEditorState group = epgChannelMatcher.loadAssignment(fragment.legacyEpgUrl, userId, localChannelId, playlistId);
                    fragment.runOnUiThreadIfAttached(new UiActionTask(fragment, group, 11));
                    return;
                } catch (Exception unused) {
                    fragment.runOnUiThreadIfAttached(new EpgAssignmentActionRunner(fragment, 2));
                    return;
                }
        }
    }
}
