/*
 * Restores the anchor view once a theme studio dialog closes by posting ViewActionRunnable with
 * action 12 to it, so the action runs after dismissal on the view's message queue. Both mode
 * branches do the same, and nothing runs when the anchor is null or the fragment is no longer
 * added.
 */
package app.theme2;

import android.content.DialogInterface;
import android.view.View;

import app.callbacks.ViewActionRunnable;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;

/**
 * Posts an action to the anchor view once a theme studio dialog is dismissed.
 */
public final class ThemeStudioDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ThemeStudioFragment fragment;
    public final View anchorView;

    public ThemeStudioDismissListener(ThemeStudioFragment fragment, View anchorView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        View view = anchorView;
        ThemeStudioFragment themeStudioFragment = fragment;
        switch (mode) {
            case 0:
                if (view != null && themeStudioFragment.isAdded()) {
                    view.post(new ViewActionRunnable(view, 12));
                    return;
                }
                return;
            default:
                if (view != null && themeStudioFragment.isAdded()) {
                    view.post(new ViewActionRunnable(view, 12));
                    return;
                }
                return;
        }
    }
}
