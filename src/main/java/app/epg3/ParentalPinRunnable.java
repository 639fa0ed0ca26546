/*
 * Runnable tied to a GroupVisibilityListFragment and a boolean. Variants 0, 1 and default pass the
 * boolean to onAccessChecked. Variant 2 shows a parental PIN dialog: a verify dialog when the
 * boolean is true, or a create-PIN dialog otherwise.
 */
package app.epg3;

import androidx.fragment.app.FragmentActivity;

import account.ParentalLockManager;
import app.support.AppUtils;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;

public final class ParentalPinRunnable implements Runnable {
    public final int id;
    public final GroupVisibilityListFragment fragment;
    public final boolean value;

    /**
     * This constructor always selects variant 2, the PIN dialog path.
     */
    public ParentalPinRunnable(GroupVisibilityListFragment groupVisibilityListFragment, boolean value, ParentalLockManager parentalLockManager) {
        this.id = 2;
        this.fragment = groupVisibilityListFragment;
        this.value = value;
    }

    public ParentalPinRunnable(GroupVisibilityListFragment groupVisibilityListFragment, boolean value, int id) {
        this.id = id;
        this.fragment = groupVisibilityListFragment;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                this.fragment.onAccessChecked(this.value);
                return;
            case 1:
                this.fragment.onAccessChecked(this.value);
                return;
            case 2:
                GroupVisibilityListFragment fragment = this.fragment;
                // Dialogs are shown only while the fragment is added and allows dialogs.
                // requireActivity would throw on a detached fragment.
                if (fragment.isAdded() && fragment.canShowDialogs()) {
                    // Verify the existing parental PIN, or ask to create one first
                    if (this.value) {
                        FragmentActivity activity = fragment.requireActivity();
                        // Two separate ParentalPinController instances fill two callback slots,
                        // with null between them.
                        AppUtils.showPinConfirmDialog(activity, activity, fragment.playlistId,
                                fragment.getString(R.string.dialog_parental_verify_title),
                                fragment.getString(R.string.dialog_parental_verify_message),
                                fragment.getString(R.string.dialog_parental_verify_button),
                                new ParentalPinController(fragment), null, new ParentalPinController(fragment));
                    } else {
                        // GroupVisibilityTask variant 4 runs through CallbackDispatcher variant 6,
                        // passed as the create-PIN callback.
                        GroupVisibilityTask action = new GroupVisibilityTask(fragment, 4);
                        AppUtils.showCreatePinDialog(fragment.requireActivity(),
                                fragment.getString(R.string.dialog_create_pin_title),
                                fragment.getString(R.string.dialog_parental_create_message),
                                fragment.getString(R.string.dialog_create_pin_button),
                                new CallbackDispatcher(fragment, action, 6), null);
                    }
                }
                return;
            default:
                this.fragment.onAccessChecked(this.value);
                return;
        }
    }
}
