/*
 * Applies each value of an Integer-valued ValueAnimator as the width of the activity's details
 * panel. Modes 0 and 1 behave the same way: they also shift the drawer layout horizontally by the
 * same amount, when there is one. Any other mode changes only the width.
 */
package app.epg3;

import android.animation.ValueAnimator;

/** ValueAnimator update — applies the animated int to the details panel's LayoutParams.width. */
public final class PanelWidthAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final int                   mode;
    public final com.albevo.wave_iptv.FilmsActivity activity;

    public PanelWidthAnimator(com.albevo.wave_iptv.FilmsActivity activity,
                       int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator vanim) {
        // The cast needs an int-valued animator such as ValueAnimator.ofInt; a float animator
        // would throw ClassCastException here.
        int animatedWidth = (Integer) vanim.getAnimatedValue();

        switch (mode) {

            // resize the details panel and shift the drawer along with it
            case 0 -> {
                android.view.ViewGroup.LayoutParams lpCard =
                    activity.detailsPanel.getLayoutParams();
                lpCard.width = animatedWidth;
                // Setting the params back after changing the width makes the panel lay out again
                // at the new size.
                activity.detailsPanel.setLayoutParams(lpCard);
                if (activity.drawerLayout != null) {
                    // The drawer moves by the same pixel count as the width, e.g. a width of 320
                    // shifts it 320 px to the right.
                    activity.drawerLayout.setTranslationX(animatedWidth);
                }
            }

            // same as mode 0
            case 1 -> {
                android.view.ViewGroup.LayoutParams lpCard =
                    activity.detailsPanel.getLayoutParams();
                lpCard.width = animatedWidth;
                activity.detailsPanel.setLayoutParams(lpCard);
                if (activity.drawerLayout != null) {
                    activity.drawerLayout.setTranslationX(animatedWidth);
                }
            }

            // width only, the drawer stays in place
            default -> {
                android.view.ViewGroup.LayoutParams lpCard =
                    activity.detailsPanel.getLayoutParams();
                lpCard.width = animatedWidth;
                activity.detailsPanel.setLayoutParams(lpCard);
            }
        }
    }
}
