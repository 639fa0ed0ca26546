/*
 * Restyles an icon button through the activity. Actions 0 and 1 only restyle it, while any other
 * action also sets the view to GONE, which removes it from layout.
 */
package app.onboarding.callbacks;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class ViewDismissTask implements Runnable {
    public final int action;
    public final AppIntroActivity activity;
    public final View view;

    /**
     * i selects the action; any value other than 0 or 1 takes the hiding branch.
     */
    public ViewDismissTask(AppIntroActivity appIntroActivity, View view, int i) {
        this.action = i;
        this.activity = appIntroActivity;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.styleIconButton(this.view);
                return;
            case 1:
                this.activity.styleIconButton(this.view);
                return;
            default:
                this.activity.styleIconButton(this.view);
                this.view.setVisibility(View.GONE);
                return;
        }
    }
}
