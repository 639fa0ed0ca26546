/*
 * Runs the parental PIN check for the EPG fragment. onIdChanged takes the profile id to verify and
 * either reports that no PIN is configured or opens a PIN confirm dialog. That dialog receives a
 * new instance of this callback, built with the same onVerified action, along with two
 * EpgFragmentCallback handlers. onBackupChoice runs the given action, clears pinCheckPending and
 * then calls onVerified.
 */
package app.epg3;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import account.IdListener;
import app.callbacks2.DispatchRunnable;
import app.support.AppUtils;
import app.ui2.BackupChoiceCallback;

import kotlin.text.Regex;

public final class ParentalPinCallback implements IdListener, BackupChoiceCallback {
    public final EpgFragment fragment;
    public final MenuButtonRefocusAction onVerified;

    public ParentalPinCallback(EpgFragment fragment, MenuButtonRefocusAction onVerified) {
        this.fragment = fragment;
        this.onVerified = onVerified;
    }

    @Override
    public void onBackupChoice(DispatchRunnable action, Button triggeringButton) {
        Regex regex = EpgFragment.REGEX;
        action.run();
        // pinCheckPending is cleared after the action runs and before onVerified, so code reached
        // from onVerified already sees no check pending.
        this.fragment.pinCheckPending = false;
        this.onVerified.invoke();
    }

    @Override
    public void onIdChanged(long profileId) {
        Regex regex = EpgFragment.REGEX;
        EpgFragment fragment = this.fragment;
        // A detached fragment can't call requireContext or requireActivity without throwing, so
        // only the pending flag is cleared.
        if (!fragment.isAdded()) {
            fragment.pinCheckPending = false;
            return;
        }
        // A profile id of 0 or less is treated as no PIN set up: a toast shows and the check ends.
        if (profileId <= 0) {
            kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.error_pin_not_configured, fragment.requireContext(), 1);
            fragment.pinCheckPending = false;
            return;
        }
        FragmentActivity activity = fragment.requireActivity();
        AppUtils.showPinConfirmDialog(activity, activity, profileId, fragment.getString(R.string.dialog_parental_verify_title), fragment.getString(R.string.dialog_profile_pin_settings_message), fragment.getString(R.string.dialog_parental_verify_button), new ParentalPinCallback(fragment, this.onVerified), new EpgFragmentCallback(fragment, 23), new EpgFragmentCallback(fragment, 24));
    }
}
