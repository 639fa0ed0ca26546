/*
 * Holds the callbacks behind the PIN steps of PreferencesFragment, which share the fragment, the
 * Runnables top and left, and pinList. Each path that continues first calls runGuardedAction with
 * top and stops if it returns false. The PIN-check path maps its code through ActionCodes.resolve:
 * code 1 goes on to promptPinSetup, and every other code shows an error and re-enables the given
 * button. The source-action path instead resolves the users in pinList through pinManager and
 * leaves the outcome to a DispatchCallback.
 */
package app.epg3;

import android.widget.Button;
import android.widget.EditText;

import account.EpisodeActionDaoImpl;
import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.jalmevan.TaskRunner;
import app.ui2.BackupChoiceCallback;
import app.ui2.ButtonActionCallback;
import app.ui2.SourceEditCallback;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import lastSession.ActionCodes;

public final class PinDialogCallbacks implements ButtonActionCallback, BackupChoiceCallback, SourceEditCallback {
    public final PreferencesFragment fragment;
    public final Runnable top;
    public final ArrayList pinList;
    public final Runnable left;

    /**
     * Parameter names do not match the fields: onSuccess is stored as top, onFailure as pinList
     * and onStreamError as left.
     */
    public PinDialogCallbacks(PreferencesFragment fragment, Runnable onSuccess, ArrayList onFailure, Runnable onStreamError) {
        this.fragment = fragment;
        this.top = onSuccess;
        this.pinList = onFailure;
        this.left = onStreamError;
    }

    @Override
    public void onSourceEdit(int success, TaskRunner onFailure, Button onStreamError, EditText suppressRetryFragment) {
        int actionState;
        actionState = ActionCodes.resolve(success);
        PreferencesFragment preferencesFragment = this.fragment;
        // Code 1 runs the given TaskRunner before the guard, so it runs even when runGuardedAction
        // then stops the flow.
        if (actionState == 1) {
            onFailure.run();
            Runnable runnable = this.top;
            if (!preferencesFragment.runGuardedAction(null, runnable)) {
                return;
            }
            preferencesFragment.promptPinSetup(this.pinList, true, this.left, runnable);
            return;
        }
        if (actionState == 2) {
            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.error_pin_inactive), 1).show();
            onStreamError.setEnabled(true);
        } else if (actionState != 3) {
            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.error_pin_generic), 1).show();
            onStreamError.setEnabled(true);
        } else {
            // Only code 3 also sets the incorrect-PIN error on the EditText.
            suppressRetryFragment.setError(preferencesFragment.getString(R.string.error_pin_incorrect));
            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.error_pin_incorrect), 0).show();
            onStreamError.setEnabled(true);
        }
    }

    @Override
    public void onBackupChoice(DispatchRunnable suppressRetryFragment, Button onFailure) {
        // The DispatchRunnable runs before the guard, so it runs even when the guard then stops
        // the flow.
        suppressRetryFragment.run();
        PreferencesFragment preferencesFragment = this.fragment;
        Runnable runnable = this.top;
        if (!preferencesFragment.runGuardedAction(null, runnable)) {
            return;
        }
        preferencesFragment.promptPinSetup(this.pinList, true, this.left, runnable);
    }

    @Override
    public void onSourceAction(TaskRunner onSuccess, Button onFailure, String onStreamError) {
        PreferencesFragment preferencesFragment = this.fragment;
        Runnable runnable = this.top;
        // Here the order is reversed: the TaskRunner runs only when the guard refuses. Otherwise
        // it goes to the DispatchCallback together with the button, left and top.
        if (!preferencesFragment.runGuardedAction(null, runnable)) {
            onSuccess.run();
            return;
        }
        EpisodeActionDaoImpl pinManager = preferencesFragment.pinManager;
        pinManager.resolveUsers(this.pinList, onStreamError, new com.google.firebase.remoteconfig.internal.DispatchCallback(preferencesFragment, onFailure, onSuccess, this.left, runnable, 1));
    }
}
