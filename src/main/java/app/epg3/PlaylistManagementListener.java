/*
 * Answers three callbacks for PlaylistManagementActivity: the outcome of a PIN check for a source
 * edit, a cancellation, and the result of a launched activity. ActionCodes.ordinal maps each PIN
 * outcome to a toast and then either closes the screen or enables the button again. The activity
 * result sets up focus restoration and reloads the playlists through the view model. Every path
 * reads or writes fields on the one activity.
 */
package app.epg3;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import app.core.PlaylistUtils;
import app.http.BitrateSample;
import app.jalmevan.TaskRunner;
import app.ui2.CancelCallback;
import app.ui2.SourceEditCallback;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;

public final class PlaylistManagementListener implements CancelCallback, SourceEditCallback, androidx.activity.result.ActivityResultCallback {
    public final PlaylistManagementActivity activity;

    public PlaylistManagementListener(PlaylistManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSourceEdit(int kind, TaskRunner codeProvider, Button button, EditText pinEditText) {
        int flags = PlaylistManagementActivity.DEFAULT_FLAGS;
        // Code 1 runs codeProvider and closes the screen; codes 2 and 3 and any other code keep
        // the screen open and enable the button again, and only code 3 also marks the PIN field
        // with an error.
        switch (ActionCodes.ordinal(kind)) {
            case 1: {
                PlaylistManagementActivity self = activity;
                PlaylistUtils.makeWaveToast(self, self.getString(R.string.error_pin_not_configured), 1).show();
                // codeProvider runs before isNavigating is cleared and finish is called.
                codeProvider.run();
                self.isNavigating = false;
                self.finish();
                break;
            }
            case 2: {
                PlaylistManagementActivity self = activity;
                PlaylistUtils.makeWaveToast(self, self.getString(R.string.error_pin_inactive), 1).show();
                button.setEnabled(true);
                break;
            }
            case 3: {
                PlaylistManagementActivity self = activity;
                // The incorrect-PIN message appears both on the field and in a short toast.
                pinEditText.setError(self.getString(R.string.error_pin_incorrect));
                PlaylistUtils.makeWaveToast(self, self.getString(R.string.error_pin_incorrect), 0).show();
                button.setEnabled(true);
                break;
            }
            default: {
                PlaylistManagementActivity self = activity;
                PlaylistUtils.makeWaveToast(self, self.getString(R.string.error_pin_generic), 1).show();
                button.setEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onCancelled() {
        // Clears isNavigating before finish, in the same order as the not-configured PIN
        // case.
        PlaylistManagementActivity self = activity;
        self.isNavigating = false;
        self.finish();
    }

    @Override
    public void onActivityResult(Object result) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        int flags = PlaylistManagementActivity.DEFAULT_FLAGS;
        int resultCode = activityResult.getResultCode();

        // Restore focus to the buttons of the playlist that was being edited, if any
        long editId = activity.lastFocusedId;
        // lastFocusedId is used up here, so a later result with no new edit takes the else branch.
        activity.lastFocusedId = -1;
        if (editId != -1) {
            // The edited playlist's id is paired with the ids of its edit, set-active and delete
            // buttons; shouldRefocus stays false because this targeted request is set instead.
            activity.focusRequest = new BitrateSample(
                    new int[]{R.id.btnEditPlaylist, R.id.btnSetActive, R.id.btnDeletePlaylist},
                    editId
            );
            activity.shouldRefocus = false;
        } else {
            // With no edit recorded, there is no target, and shouldRefocus is set instead.
            activity.focusRequest = null;
            activity.shouldRefocus = true;
        }

        // -1 is Activity.RESULT_OK; the playlists are reloaded on both branches whatever the
        // result.
        if (resultCode == -1) {
            Intent data = activityResult.getData();
            if (data != null && data.hasExtra("new_playlist_id")) {
                long id = data.getLongExtra("new_playlist_id", -1);
                String name = data.getStringExtra("new_playlist_name");
            }
            activity.viewModel.refreshPlaylists();
        } else {
            activity.viewModel.refreshPlaylists();
        }
    }
}
