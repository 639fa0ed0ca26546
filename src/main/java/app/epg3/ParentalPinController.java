/*
 * Acts on PIN outcomes and access choices for GroupVisibilityListFragment. onSourceEdit maps the
 * result through ActionCodes.ordinalOf: 1 runs the runner and opens the create-PIN dialog, 2
 * reports an inactive PIN, 3 marks the field and shows an incorrect-PIN toast, and anything else
 * shows a generic error. Each failure re-enables the button so the user can try again.
 * onBackupChoice always runs the action, and first unlocks the fragment and refreshes its parental
 * button when hasPremiumAccess() is true.
 */
package app.epg3;

import android.widget.Button;
import android.widget.EditText;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.jalmevan.TaskRunner;
import app.support.AppUtils;
import app.ui2.BackupChoiceCallback;
import app.ui2.SourceEditCallback;
import lastSession.ActionCodes;

public final class ParentalPinController implements BackupChoiceCallback, SourceEditCallback {
    public final GroupVisibilityListFragment fragment;

    public ParentalPinController(GroupVisibilityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSourceEdit(int result, TaskRunner runner, Button button, EditText text) {
        int actionCode = ActionCodes.ordinalOf(result);
        GroupVisibilityListFragment fragment = this.fragment;
        if (actionCode != 1) {
            if (actionCode != 2) {
                if (actionCode != 3) {
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_pin_generic), 1).show();
                    button.setEnabled(true);
                    return;
                } else {
                    text.setError(fragment.getString(R.string.error_pin_incorrect));
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_pin_incorrect), 0).show();
                    button.setEnabled(true);
                    return;
                }
            }
            PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_pin_inactive), 1).show();
            button.setEnabled(true);
            return;
        }
        // The runner runs before the dialog opens, and the dialog's result goes through
        // CallbackDispatcher with code 6 and a GroupVisibilityTask using code 4.
        runner.run();
        GroupVisibilityTask task = new GroupVisibilityTask(fragment, 4);
        AppUtils.showCreatePinDialog(fragment.requireActivity(), fragment.getString(R.string.dialog_create_pin_title), fragment.getString(R.string.dialog_parental_create_message), fragment.getString(R.string.dialog_create_pin_button), new CallbackDispatcher(fragment, task, 6), null);
    }

    @Override
    public void onBackupChoice(DispatchRunnable action, Button button) {
        GroupVisibilityListFragment fragment = this.fragment;
        if (!fragment.hasPremiumAccess()) {
            action.run();
        } else {
            fragment.unlocked = true;
            fragment.updateParentalButton();
            PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.toast_parental_access_granted), 0).show();
            action.run();
        }
    }
}
