/*
 * Sets where focus goes when a dialog first appears, with one of three behaviours chosen by mode.
 * Mode 0 posts a ViewActionRunnable with code 4 for the button onto the view. Mode 1 focuses the
 * view when it is present and enabled, and the button otherwise. Any other mode styles the dialog
 * window through SubtitleAppearanceHelper and then focuses the button.
 */
package app.epg3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import kotlin.text.Regex;

import app.subtitle.SubtitleAppearanceHelper;
import app.views.ViewActionRunnable;

public final class DialogInitialFocusListener implements DialogInterface.OnShowListener {
    public final View view;
    public final Button button;
    public final int mode;

    public DialogInitialFocusListener(View view, Button button, int i) {
        this.mode = i;
        this.view = view;
        this.button = button;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.mode;
        Button button = this.button;
        View view = this.view;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                // In this mode the view must be non-null, because the runnable is posted through
                // it.
                view.post(new ViewActionRunnable(button, 4));
                return;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                if (view == null || !view.isEnabled()) {
                    button.requestFocus();
                    return;
                } else {
                    view.requestFocus();
                    return;
                }
            default:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // The cast requires the shown dialog to be a Dialog subclass, such as AlertDialog.
                SubtitleAppearanceHelper.styleDialogWindow((Dialog) dialogInterface, view);
                button.requestFocus();
                return;
        }
    }
}
