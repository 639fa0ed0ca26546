/*
 * A Runnable that sets a view to GONE when visible is false. When visible is true it does nothing,
 * so it never makes a view visible. Both kind branches give the same result.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;

import kotlin.text.Regex;

public final class ViewVisibilityRunnable implements Runnable {

    public final int kind;

    public final boolean visible;

    public final View target;

    public ViewVisibilityRunnable(int kind, View view, boolean visible) {
        this.kind = kind;
        this.visible = visible;
        this.target = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Regex regex = EpgFragment.PATTERN;
                if (!this.visible) {
                    // Unlike INVISIBLE, GONE also removes the view from layout.
                    this.target.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (!this.visible) {
                    this.target.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
