/*
 * Runs one deferred UI action chosen by mode, and each mode reads the three ints differently. Mode
 * 0 polls a view over pre-draw passes until its layout settles, then fades it in. Mode 1 routes a
 * loading screen using three counts. Mode 2 and every other mode pass the ints to a dialog-scroll
 * or panel-focus helper, with retries increased by one.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wavetvplayer.R;

import app.callbacks.ViewActionRunnable;
import app.epg3.AppUtils;
import androidx.appcompat.app.AlertDialog;
import settings.IntegrationPanel;
import androidx.core.view.OneShotPreDrawListener;

public final class DeferredActionTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int position;
    public final int count;
    public final int retries;

    public DeferredActionTask(Object target, int position, int count, int retries, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
        this.count = count;
        this.retries = retries;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int position = this.position;
        int retries = this.retries;
        int count = this.count;
        Object target = this.target;
        switch (mode) {
            case 0:
                AttachStateFadeListener attachStateFadeListener = (AttachStateFadeListener) target;
                View view = attachStateFadeListener.view;
                // position holds the detach count seen when the task was created, so any detach
                // since then, or the detached flag, cancels the fade.
                if (attachStateFadeListener.detached || attachStateFadeListener.detachCount != position) {
                    return;
                }
                // Wait for two consecutive frames without a pending layout (at most three retries) before fading in
                int stableFrames = view.isLayoutRequested() ? 0 : count + 1;
                // Example: count 0 with no pending layout gives stableFrames 1, so the task
                // re-registers with count 1 and retries 1. If the next pass also has no pending
                // layout, stableFrames reaches 2 and the fade runs. A pending layout resets the
                // count to 0, but once retries reaches 3 the fade runs anyway.
                if (stableFrames >= 2 || retries >= 3) {
                    // When animators are turned off in system settings, the view jumps straight to
                    // opaque instead.
                    if (ValueAnimator.areAnimatorsEnabled()) {
                        kotlin.collections.unsigned.CommonHelpers.fade(view, 1.0f, 120L).setInterpolator(new DecelerateInterpolator()).start();
                        return;
                    } else {
                        view.setAlpha(1.0f);
                        return;
                    }
                }
                // Re-queues itself for the view's next pre-draw pass, and also posts a
                // ViewActionRunnable on the next animation frame.
                OneShotPreDrawListener.add(view, new DeferredActionTask(attachStateFadeListener, position, stableFrames, retries + 1, 0));
                view.postOnAnimation(new ViewActionRunnable(view, 5));
                return;
            case 1:
                M3ULoadingActivity m3ULoadingActivity = (M3ULoadingActivity) target;
                // Example: position 5 with count 0 and retries 0 opens the main screen on the
                // guide. Position 0 with count 0 and retries 0 shows the no-content error. Any
                // positive count or retries opens the films screen instead.
                if (position <= 0 || count != 0 || retries != 0) {
                    if (count <= 0 && retries <= 0) {
                        m3ULoadingActivity.showValidationError(m3ULoadingActivity.getString(R.string.text_aucun_contenu_disponible));
                        return;
                    }
                    Intent intent = new Intent(m3ULoadingActivity, FilmsActivity.class);
                    m3ULoadingActivity.startActivity(intent);
                    m3ULoadingActivity.finish();
                    return;
                }
                Intent mainIntent = new Intent(m3ULoadingActivity, MainActivity2.class);
                mainIntent.putExtra("navigateTo", "epg");
                mainIntent.putExtra("extra_focus_integrated_menu_on_start", true);
                m3ULoadingActivity.startActivity(mainIntent);
                m3ULoadingActivity.finish();
                return;
            case 2:
                AppUtils.scrollDialogList((AlertDialog) target, position, count, retries + 1);
                return;
            default:
                ((IntegrationPanel) target).restoreFocus(position, count, retries + 1);
                return;
        }
    }
}
