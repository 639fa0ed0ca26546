/*
 * Callbacks for unlocking a profile on the profile selection screen. A PIN entry is checked by the
 * pin manager against a copy of the adapter's profiles, with a DispatchCallback carrying the
 * button, profile, task and success runnable. Result codes come back through onSourceEdit, which
 * either runs the task and creates a PIN for the profile or reports the failure and re-enables the
 * button. The backup path unlocks the profile for this session without a PIN and ends by running
 * onSuccess.
 */
package app.epg3;

import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.adapters.ProfileSelectAdapter;
import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.jalmevan.TaskRunner;
import app.ui2.BackupChoiceCallback;
import app.ui2.ButtonActionCallback;
import app.ui2.SourceEditCallback;

public final class ProfilePinCallbacks implements BackupChoiceCallback, SourceEditCallback, ButtonActionCallback {

        @NonNull
        public final ProfileSelectionActivity activity;

        @NonNull
        public final UserEntity profile;

        @NonNull
        public final Runnable onSuccess;

        public ProfilePinCallbacks(@NonNull ProfileSelectionActivity activity,
                                    @NonNull UserEntity profile,
                                    @NonNull Runnable onSuccess) {
            this.activity = activity;
            this.profile = profile;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onSourceEdit(int code, @NonNull TaskRunner task, @NonNull Button button, @NonNull EditText pinInput) {
            // ordinalOf turns the raw code into an ordinal: 1 continues, 2 shows the inactive
            // message as a long toast, 3 marks the PIN field with the incorrect error plus a short
            // toast, and any other value shows a generic long toast.
            int result = lastSession.ActionCodes.ordinalOf(code);

            if (result != 1) {
                if (result != 2) {
                    if (result != 3) {
                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_generic), android.widget.Toast.LENGTH_LONG).show();
                        // Each failure re-enables the button so the user can try again; ordinal 1
                        // leaves the button as it is.
                        button.setEnabled(true);
                        return;
                    }

                    pinInput.setError(activity.getString(R.string.error_pin_incorrect));
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), android.widget.Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                    return;
                }

                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_inactive), android.widget.Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                return;
            }

            task.run();
            activity.createPinForProfile(profile, onSuccess);
        }

        @Override
        public void onBackupChoice(@NonNull DispatchRunnable callback, @NonNull Button button) {
            // Unlocks by user id for this session only; no PIN is checked on this path.
            activity.pinManager.unlockForSession(profile.getUserId());
            activity.refreshProfileStates();
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_profile_unlocked_session), android.widget.Toast.LENGTH_SHORT).show();
            callback.run();
            // Cleared before onSuccess runs, so code run from onSuccess sees no unlock in
            // progress.
            activity.unlockInProgress = false;
            onSuccess.run();
        }

        @Override
        public void onSourceAction(@NonNull TaskRunner task, @NonNull Button button, @NonNull String pin) {
            ProfileSelectAdapter adapter = activity.profileAdapter;
            // Verification gets a copy of the profile list, and an empty list when there is no
            // adapter.
            ArrayList profiles = adapter != null ? new ArrayList<>(adapter.profiles) : new ArrayList<>();

            activity.pinManager.verifyPin(
                    profiles,
                    pin,
                    new com.google.firebase.remoteconfig.internal.DispatchCallback(activity, button, profile, task, onSuccess, 3)
            );
        }
    }
