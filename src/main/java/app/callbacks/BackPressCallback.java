/*
 * Routes a system back press to one of several screens, with the behaviour chosen by kind and
 * owner cast to the matching type. The two constructors differ only in the starting enabled state.
 * The two-argument one starts disabled and the three-argument one starts enabled. Kinds 0, 3 and
 * the default branch disable this callback before calling the activity's dispatcher again. The
 * dispatcher then hands the press to the next enabled callback or the activity's default instead
 * of back to this one. An owner whose type does not match its kind throws ClassCastException on
 * the first back press.
 */
package app.callbacks;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wavetvplayer.R;

import app.grid.RowGridOverlay;
import androidx.activity.OnBackPressedCallback;

import kotlin.collections.ArrayDeque;

public final class BackPressCallback extends OnBackPressedCallback {

    /**
     * Kinds 0 to 6 have their own cases; any other value treats owner as MainActivity2.
     */
    public final int kind;

    public final Object owner;

    public BackPressCallback(Object owner, int kind) {
        // Starts disabled, so the dispatcher skips this callback until setEnabled(true) is called
        // on it.
        super(false);
        this.kind = kind;
        this.owner = owner;
    }

    public BackPressCallback(int kind, Object owner, boolean flag) {
        // Starts enabled, so it receives back presses as soon as it is added to a dispatcher.
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0: {
                TvMyWaveFragment tvMyWaveFragment = (TvMyWaveFragment) this.owner;
                RowGridOverlay overlay = tvMyWaveFragment.getRowGridOverlay();
                // A missing overlay counts as not showing; while the overlay shows, the press is
                // taken here and nothing else happens.
                boolean isShowing = overlay != null ? overlay.isShowing() : false;
                if (!isShowing) {
                    // Stays disabled afterwards. Without disabling first, the nested onBackPressed
                    // would call this same callback again.
                    setEnabled(false);
                    ComponentActivity activity = tvMyWaveFragment.getActivity();
                    if (activity != null) {
                        androidx.activity.OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                        if (onBackPressedDispatcher != null) onBackPressedDispatcher.onBackPressed();
                    }
                }
                return;
            }
            case 1: {
                androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) this.owner;
                // Pending transactions run first; then the back stack pops if the manager's back
                // callback is on, else back goes on to the activity's dispatcher.
                androidx.fragment.app.FragmentManagerAccess.handleOnBackPressed(manager);
                return;
            }
            case 2: {
                androidx.navigation.NavController controller = (androidx.navigation.NavController) this.owner;
                // An empty back stack leaves back unhandled. Otherwise the current destination is
                // popped (inclusive) and the destination listeners are told of the new one.
                controller.popBackStack();
                return;
            }
            case 3: {
                ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) this.owner;
                ComponentActivity activity = fragment.requireActivity();
                View focus = activity.getCurrentFocus();
                // Back while one of these inputs has focus only hides the keyboard and keeps the
                // user on the slide.
                if (focus != null && (focus == fragment.serverInput || focus == fragment.usernameInput || focus == fragment.passwordInput || focus == fragment.xtreamEpgInput || focus == fragment.stalkerPortalInput || focus == fragment.stalkerMacInput || focus == fragment.stalkerUsernameInput || focus == fragment.stalkerPasswordInput || focus == fragment.stalkerSerialInput || focus == fragment.stalkerDeviceIdInput || focus == fragment.urlInput || focus == fragment.urlEpgInput || focus == fragment.cloudCodeInput)) {
                    ConnectionMenuSlideFragment.hideKeyboard(focus);
                    return;
                }
                setEnabled(false);
                try {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                } finally {
                    // Runs even if the dispatch throws; the callback is re-enabled only while the
                    // fragment is still added, since the press may have removed it.
                    if (fragment.isAdded()) setEnabled(true);
                }
            }
            case 4: {
                JalmeVanActivity activity = (JalmeVanActivity) this.owner;
                activity.onBackPressed();
                return;
            }
            case 5: {
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) this.owner;
                // Every back press goes to cancelReorder; no check is made here on whether a
                // reorder is running.
                fragment.cancelReorder(true);
                return;
            }
            case 6: {
                GroupListFragment fragment = (GroupListFragment) this.owner;
                // Outside reorder mode the press is taken and ignored for as long as this callback
                // is enabled.
                if (fragment.reorderMode) fragment.exitReorderMode(true);
                return;
            }
            default: {
                MainActivity2 activity = (MainActivity2) this.owner;
                int state = MainActivity2.DEFAULT_STATE;
                // In fullscreen the press never reaches the activity: the guide may consume it,
                // else the playback coordinator handles it.
                if (activity.isFullscreenMode()) {
                    activity.backKeyPending = false;
                    androidx.fragment.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (currentFragment instanceof EpgFragment) {
                        EpgFragment epgFragment = (EpgFragment) currentFragment;
                        // True means the guide used the press, so the playback coordinator is not
                        // told.
                        if (epgFragment.handleBackPressed()) {
                            return;
                        }
                    }
                    activity.livePlaybackCoordinator().handleBack();
                    return;
                }
                // Unlike kind 3 there is no finally block, so if the nested dispatch throws, the
                // callback stays disabled.
                this.setEnabled(false);
                activity.getOnBackPressedDispatcher().onBackPressed();
                this.setEnabled(true);
                return;
            }
        }
    }
}
