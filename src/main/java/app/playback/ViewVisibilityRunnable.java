/*
 * Deferred hide step guarded by a token: it acts only if the token saved at creation still matches
 * the host's current one, so a hide scheduled before a newer change is skipped. Mode 0 compares
 * the host's showToken and lets the host finish hiding; other modes compare the view's entry in
 * the host's viewTokens map and reset the view themselves.
 */
package app.playback;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewVisibilityRunnable implements Runnable {

    public final int mode;
    public final PlaylistPanelController host;
    public final int expectedValue;
    public final View view;

    /** Constructor for mode 0. */
    public ViewVisibilityRunnable(PlaylistPanelController host, int expectedValue, View view) {
        this.mode = 0;
        this.host = host;
        this.expectedValue = expectedValue;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Finishes only if showToken is unchanged since this runnable was scheduled.
                if (expectedValue == host.showToken) host.finishHide(view);
                break;
            case 1:
                WeakHashMap<View, Integer> tokens = host.viewTokens;
                Integer storedToken = tokens.get(view);
                // A view with no stored token is left alone; on a match, the slide offset is
                // cleared before the view is set GONE.
                if (storedToken != null && storedToken == expectedValue) {
                    view.setTranslationX(0.0F);
                    view.setVisibility(View.GONE);
                }
                break;
            default:
                WeakHashMap<View, Integer> tokens2 = host.viewTokens;
                Integer storedToken2 = tokens2.get(view);
                if (storedToken2 != null && storedToken2 == expectedValue) {
                    view.setTranslationX(0.0F);
                    view.setVisibility(View.GONE);
                }
        }
    }

    public ViewVisibilityRunnable(PlaylistPanelController host, View view, int expectedValue, int mode) {
        this.mode = mode;
        this.host = host;
        this.view = view;
        this.expectedValue = expectedValue;
    }
}
