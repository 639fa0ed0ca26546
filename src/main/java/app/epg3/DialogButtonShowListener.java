/*
 * Dialog show hook that fits a shown AlertDialog's window to a pair of width-fraction resources
 * chosen by orientation, then schedules a UiFocusTask with the same pair on the decor view's next
 * animation frame. It also styles the given button and queues a ScrollFocusRunnable on the
 * holder's current text view. The mode picks the technical-dialog fractions (0) or the
 * playback-diagnostics fractions (any other value). It also decides whether the button and focus
 * work need the dialog to be an AlertDialog.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;

import app.callbacks.UiFocusTask;
import ui.DialogUtils;
import app.ui2.ScrollFocusRunnable;
import androidx.appcompat.app.AlertDialog;

public final class DialogButtonShowListener implements DialogInterface.OnShowListener {
    /**
     * Only 0 is told apart from the rest: 1, 2 or -5 all take the default branch.
     */
    public final int mode;
    public final Button button;
    /**
     * May be null, in which case no focus scroll is queued; otherwise its e field is read as a
     * TextView array indexed by its c field.
     */
    public final androidx.recyclerview.widget.KindStateHolder holder;

    public DialogButtonShowListener(Button button, androidx.recyclerview.widget.KindStateHolder holder, int mode) {
        this.mode = mode;
        this.button = button;
        this.holder = holder;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                androidx.recyclerview.widget.KindStateHolder holder = this.holder;
                Button button = this.button;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // In mode 0 everything, including the button styling, happens only for
                // AlertDialog. Other dialogs are left untouched.
                if (dialogInterface instanceof AlertDialog) {
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    // With a null window the sizing and the decor-view post are skipped, but the
                    // button styling and focus scroll that follow still run.
                    if (dialog.getWindow() != null) {
                        DialogUtils.setOrientationSize(dialog, R.fraction.technical_dialog_landscape_width_fraction, R.fraction.technical_dialog_portrait_width_fraction);
                        View decorView = dialog.getWindow().getDecorView();
                        if (decorView != null) {
                            // postOnAnimation defers the task to the next animation frame rather
                            // than running it inside onShow; the constant 4 and the dialog are
                            // handed on with the fractions.
                            decorView.postOnAnimation(new UiFocusTask(R.fraction.technical_dialog_landscape_width_fraction, R.fraction.technical_dialog_portrait_width_fraction, 4, dialog));
                        }
                    }
                    DialogUtils.styleTechnicalButton(button);
                    if (holder != null) {
                        // c must be a valid index into the e array, or the lookup throws
                        // ArrayIndexOutOfBoundsException inside onShow.
                        TextView textView = ((TextView[]) holder.e)[holder.c];
                        // post queues the runnable on the text view, so it runs after onShow has
                        // returned and the work above has been done.
                        textView.post(new ScrollFocusRunnable(holder, textView, 0));
                    }
                }
                return;
            default:
                androidx.recyclerview.widget.KindStateHolder holder2 = this.holder;
                Button button2 = this.button;
                if (dialogInterface instanceof AlertDialog) {
                    AlertDialog dialog2 = (AlertDialog) dialogInterface;
                    if (dialog2.getWindow() != null) {
                        // Same steps as mode 0, but with the playback-diagnostics width fractions
                        // passed both here and to the UiFocusTask below.
                        DialogUtils.setOrientationSize(dialog2, R.fraction.playback_diagnostics_dialog_landscape_width_fraction, R.fraction.playback_diagnostics_dialog_portrait_width_fraction);
                        View decorView2 = dialog2.getWindow().getDecorView();
                        if (decorView2 != null) {
                            decorView2.postOnAnimation(new UiFocusTask(R.fraction.playback_diagnostics_dialog_landscape_width_fraction, R.fraction.playback_diagnostics_dialog_portrait_width_fraction, 4, dialog2));
                        }
                    }
                }
                // Unlike mode 0, the button styling and focus scroll here run even when the dialog
                // is not an AlertDialog.
                DialogUtils.styleTechnicalButton(button2);
                if (holder2 != null) {
                    TextView textView2 = ((TextView[]) holder2.e)[holder2.c];
                    textView2.post(new ScrollFocusRunnable(holder2, textView2, 0));
                    return;
                }
                return;
        }
    }
}
