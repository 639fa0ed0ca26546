/*
 * Moves focus within an EpgFragment, and each mode acts only while a pending index in the fragment
 * still equals index. Modes 0 and 4 use pendingFocusIndex and mode 1 uses pendingRowFocus; a
 * successful requestFocus resets that field to -1. Mode 2 uses pendingChannelFocus, works only
 * while the focus guard is unlocked, and reports success through onChannelFocused. Mode 0 retries
 * once through mode 4 after 140 ms, and mode 4 does not retry again.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class FocusRequester implements Runnable {
    public final int mode;
    public final int index;
    public final View view;
    public final EpgFragment fragment;

    /**
     * This overload always builds mode 3, which only re-posts an EpgFocusScrollRunnable of type 2 onto
     * the view's queue.
     */
    public FocusRequester(int index, View view, EpgFragment fragment) {
        this.mode = 3;
        this.view = view;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        View view = this.view;
        int index = this.index;
        EpgFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                Integer num = fragment.pendingFocusIndex;
                // The Integer is compared through intValue after a null check, so a null pending
                // index counts as no match rather than throwing.
                if (num != null && num.intValue() == index) {
                    if (view.requestFocus()) {
                        fragment.pendingFocusIndex = -1;
                    } else {
                        // secondo tentativo ritardato se il focus non è ancora disponibile
                        view.postDelayed(new FocusRequester(fragment, index, view, 4), 140L);
                    }
                }
                return;
            case 1:
                if (fragment.pendingRowFocus == index && view.requestFocus()) {
                    fragment.pendingRowFocus = -1;
                    return;
                }
                return;
            case 2:
                if (!fragment.focusGuard.isFocusLocked() && fragment.pendingChannelFocus == index && view.requestFocus()) {
                    fragment.onChannelFocused(index);
                    return;
                }
                return;
            case 3:
                view.post(new EpgFocusScrollRunnable(fragment, index, 2));
                return;
            default:
                Integer num2 = fragment.pendingFocusIndex;
                if (num2 != null && num2.intValue() == index && view.requestFocus()) {
                    fragment.pendingFocusIndex = -1;
                    return;
                }
                return;
        }
    }

    /**
     * Constructor that takes the mode directly; any value outside 0 to 3 runs the single-try
     * default branch.
     */
    public FocusRequester(EpgFragment fragment, int index, View view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.index = index;
        this.view = view;
    }
}
