/*
 * Animation listener whose target and behaviour depend on mode. Mode 0 treats the target as a
 * GlobalSearchActivity: when the animation ends, it hides the recent-keywords list and lays out
 * the results again. Any other mode treats the target as a View. It makes the view unfocusable and
 * unclickable when the animation starts, and hides it through EpgViewHelper when the animation
 * ends.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import app.epg.EpgViewHelper;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchAnimationListener implements Animation.AnimationListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public SearchAnimationListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    private final void ignoreAnimation(Animation animation) {
    }

    private final void resetAnimation(Animation animation) {
    }

    private final void skipAnimation(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.mode) {
            case 0:
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) this.target;
                // The keyword dropdown is set to View.GONE (8) before relayoutResults runs, so the
                // callback already sees it hidden.
                globalSearchActivity.recentKeywordsRecycler.setVisibility(View.GONE);
                globalSearchActivity.relayoutResults();
                return;
            default:
                EpgViewHelper.hideView((View) this.target);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int i = this.mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (this.mode) {
            case 0:
                return;
            default:
                // Turning off focus and clicks at the start keeps a view that is animating away
                // from taking input before it is hidden.
                View view = (View) this.target;
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
                view.setClickable(false);
                return;
        }
    }
}
