package app.epg3;

import android.view.View;

import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Restores focus in two posted steps. mode 0 clears the pending task and posts mode 1 on the
 * anchor, so the focus request runs on a later message.
 */
public final class FocusRestoreTask implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final View anchor;
    public final View target;


    public FocusRestoreTask(PreferencesFragment preferencesFragment, View anchorView, View targetView, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
        this.anchor = anchorView;
        this.target = targetView;
    }


    @Override
    public final void run() {
        int mode = this.mode;
        PreferencesFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                fragment.pendingFocusTask = null;
                View targetView = this.target;
                View anchorView = this.anchor;
                // The follow-up task gets the two views in swapped order
                anchorView.post(new FocusRestoreTask(fragment, targetView, anchorView, 1));
                return;
            default:
                Fragment hostFragment = fragment;
                // Focus is requested only while the fragment is resumed and its shown settings layout is still the
                // anchor view. The target must also be attached, shown and in a window that has
                // focus.
                if (hostFragment.isResumed() && fragment.isShownLayout(this.anchor)) {
                    View focusTarget = this.target;
                    if (focusTarget.isAttachedToWindow() && focusTarget.isShown() && focusTarget.hasWindowFocus()) {
                        focusTarget.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
