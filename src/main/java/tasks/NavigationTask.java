package tasks;

import android.widget.Button;
import android.widget.EditText;

import account.IdListener;
import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.jalmevan.TaskRunner;
import app.support.AppUtils;
import app.ui2.BackupChoiceCallback;
import app.ui2.CancelCallback;
import app.ui2.SourceEditCallback;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;

/**
 * Kind 9: the profile PIN step of PlaylistManagementActivity when it opens for a PIN-locked
 * profile, as ProfileSelectionActivity.ensureProfileUnlocked does (androidx.fragment.app.SharedCallbacks kind
 * 8). The PIN manager posts the id of the profile whose PIN guards the settings and the verify
 * dialog asks for that PIN. Only a matching PIN unlocks the profile for the session and runs
 * onUnlocked (the screen binds its views). A cancel, or no PIN set, leaves the screen.
 */
public final class NavigationTask implements IdListener, BackupChoiceCallback, SourceEditCallback, CancelCallback {
    public final PlaylistManagementActivity activity;
    public final String profileName;
    public final long userId;
    public final Runnable onUnlocked;
    public final int kind;

    public NavigationTask(PlaylistManagementActivity activity, String profileName, long userId, Runnable onUnlocked, int kind) {
        this.activity = activity;
        this.profileName = profileName;
        this.userId = userId;
        this.onUnlocked = onUnlocked;
        this.kind = kind;
    }

    /** The id of the guarding profile, posted by the PIN manager. */
    @Override
    public final void onIdChanged(long id) {
        if (kind != 9) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (id <= 0) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_not_configured), 1).show();
            activity.finish();
            return;
        }
        AppUtils.showPinConfirmDialog(activity, activity, id, activity.getString(R.string.dialog_parental_verify_title),
                activity.getString(R.string.dialog_profile_pin_verify_message, profileName),
                activity.getString(R.string.dialog_parental_verify_button), this, this, this);
    }

    /** The PIN matched: unlock the profile for this session, close the dialog, open the screen. */
    @Override
    public final void onBackupChoice(DispatchRunnable closeDialog, Button button) {
        activity.playlistRepository.unlockForSession(userId);
        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_profile_unlocked_session), 0).show();
        closeDialog.run();
        activity.isNavigating = false;
        onUnlocked.run();
    }

    /**
     * The PIN was not accepted. A wrong PIN marks the field; an inactive PIN or another error shows
     * a toast; the button is enabled again so the user can retry. Result 1 (on the profile screen
     * the step to create a PIN) closes the dialog and leaves this screen: it never opens unlocked.
     */
    @Override
    public final void onSourceEdit(int code, TaskRunner task, Button button, EditText pinInput) {
        int result = lastSession.ActionCodes.ordinalOf(code);
        if (result == 1) {
            task.run();
            activity.finish();
            return;
        }
        if (result == 3) {
            pinInput.setError(activity.getString(R.string.error_pin_incorrect));
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), 0).show();
        } else if (result == 2) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_inactive), 1).show();
        } else {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_generic), 1).show();
        }
        button.setEnabled(true);
    }

    /** Cancelled: the screen is left without being opened. */
    @Override
    public final void onCancelled() {
        activity.finish();
    }
}
