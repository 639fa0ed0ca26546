/*
 * Click handler shared by two player controls. A switching_field of 0 opens the theme choice
 * behind the premium gate, and any other value opens the selector choice. Each branch ignores the
 * click while its own dialog (activeDialog2 or errorDialog) is showing. Otherwise it passes the
 * gate a VideoPlayerRunnable2 that carries the same index and restarts the controls' auto-hide
 * timer.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;


public final class ChoiceDialogClickListener implements View.OnClickListener {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ VideoPlayerActivity f$0;
    public final /* synthetic */ View f$1;
    public final /* synthetic */ AlertDialog[] f$2;

    public /* synthetic */ ChoiceDialogClickListener(VideoPlayerActivity videoPlayerActivity, View view, AlertDialog[] alertDialog2Arr, int i) {
        this.switching_field = i;
        this.f$0 = videoPlayerActivity;
        this.f$1 = view;
        this.f$2 = alertDialog2Arr;
    }

    @Override
    public final void onClick(View view) {
        switch (this.switching_field) {
            case 0:
                VideoPlayerActivity activity = this.f$0;
                // A null dialog or one that is no longer showing lets the gate open; a click while
                // the theme dialog is up does nothing.
                if (activity.activeDialog2 == null || !activity.activeDialog2.isShowing()) {
                    // The runnable index 0 pairs with this theme branch, as index 1 pairs with the
                    // selector branch below.
                    this.f$0.showPremiumGate(this.f$1, R.string.prefs_theme_choice_title, new VideoPlayerRunnable2(this.f$0, this.f$2, 0));
                    // The timer is restarted only when the gate was requested, so an ignored click
                    // leaves the auto-hide schedule unchanged.
                    this.f$0.scheduleAutoHide();
                    return;
                }
                return;
            default:
                VideoPlayerActivity activity2 = this.f$0;
                if (activity2.errorDialog == null || !activity2.errorDialog.isShowing()) {
                    this.f$0.showPremiumGate(this.f$1, R.string.prefs_selector_choice_title, new VideoPlayerRunnable2(this.f$0, this.f$2, 1));
                    this.f$0.scheduleAutoHide();
                    return;
                }
                return;
        }
    }
}
