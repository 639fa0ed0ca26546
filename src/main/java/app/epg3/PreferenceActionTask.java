/*
 * Runnable with three jobs, selected by mode, over an untyped target that each branch casts. Mode
 * 0 asks an AnimatedViewHolder to scroll and focus. Mode 1, which the PreferencesFragment
 * constructor always sets, applies a backup-restore progress update. The other mode slides an
 * IntegrationPanel to a page. A target of the wrong type for its mode throws ClassCastException
 * when run.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.PreferencesFragment;
import settings.DelayedRunnable;
import settings.IntegrationPanel;
import lastSession.ActionCodes;

public final class PreferenceActionTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;
    public final int arg1;
    public final int arg2;

    public PreferenceActionTask(PreferencesFragment preferencesFragment, boolean flag, int arg1, int arg2) {
        this.mode = 1;
        this.target = preferencesFragment;
        this.flag = flag;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AnimatedViewHolder searchSectionViewHolder = (AnimatedViewHolder) this.target;
                // arg2 is passed one higher; for example, an arg2 of 3 arrives as 4.
                searchSectionViewHolder.scrollAndFocus(this.arg1, this.arg2 + 1, this.flag);
                return;
            case 1:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                // Updates are ignored unless a backup result is pending and loading has not
                // failed.
                if (preferencesFragment.backupResultPending && !preferencesFragment.loadFailed) {
                    boolean flag = this.flag;
                    int stage = this.arg1;
                    // Stage 4 may replace stage 5 when the flag is set, even though it ranks lower.
                    boolean allowDowngrade = flag && preferencesFragment.sortMode == 5 && stage == 4;
                    // A stage is taken only when it ranks at least as high as the current one, so
                    // a late, lower-ranked update cannot move the shown stage backwards.
                    if (ActionCodes.rank(stage) >= ActionCodes.rank(preferencesFragment.sortMode) || allowDowngrade) {
                        preferencesFragment.sortMode = stage;
                        // Progress is clamped to 0..100 and never goes down. For example, a
                        // loadStep of 40 with arg2 150 becomes 100, and with arg2 30 it stays 40.
                        preferencesFragment.loadStep = Math.max(preferencesFragment.loadStep, Math.max(0, Math.min(100, this.arg2)));
                        preferencesFragment.lastProgressFlag = flag;
                        preferencesFragment.updateRestoreStageText(flag);
                    }
                }
                return;
            default:
                IntegrationPanel integrationPanel = (IntegrationPanel) this.target;
                View nextView = integrationPanel.nextView;
                int page = this.arg1;
                // When preparePage returns false, the animation and the delayed callback are both
                // skipped.
                if (integrationPanel.preparePage(page)) {
                    float distance = integrationPanel.slideDistance();
                    if (this.flag) {
                        // With flag set, the incoming view starts one slide distance away before
                        // animating to 0. Without it, the view animates from its current
                        // translation.
                        nextView.setTranslationX(distance);
                    }
                    nextView.setVisibility(View.VISIBLE);
                    integrationPanel.currentView.animate().translationX(-distance).setDuration(190L)
                            .setInterpolator(new DecelerateInterpolator(1.35F)).start();
                    nextView.animate().translationX(0.0F).setDuration(190L)
                            .setInterpolator(new DecelerateInterpolator(1.35F)).start();
                    // The delay equals the 190 ms length of both animations, so the follow-up runs
                    // once they have finished.
                    integrationPanel.container.postDelayed(new DelayedRunnable(integrationPanel, page, this.arg2, 1), 190L);
                }
                return;
        }
    }

    /**
     * General constructor in which the caller picks the mode, and the target type must match that
     * mode's cast.
     */
    public PreferenceActionTask(Object target, int arg1, boolean flag, int arg2, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg1 = arg1;
        this.flag = flag;
        this.arg2 = arg2;
    }
}
