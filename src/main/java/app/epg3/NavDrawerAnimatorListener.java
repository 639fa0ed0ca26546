/*
 * Finishes a navigation panel slide for the settings activity, recording the target slide and
 * applying it to the navigation view only when the animation ended without cancellation.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.SettingsActivity;

public final class NavDrawerAnimatorListener extends AnimatorListenerAdapter {
    public boolean cancelled;
    public final SettingsActivity activity;
    public final float targetValue;
    public final NavigationView navigationView;
    public final int mode;
    public final boolean expanded;

    public NavDrawerAnimatorListener(SettingsActivity activity, float targetValue, NavigationView navigationView, int mode, boolean expanded) {
        super();
        this.activity = activity;
        this.targetValue = targetValue;
        this.navigationView = navigationView;
        this.mode = mode;
        this.expanded = expanded;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps a cancelled
        // slide from being applied.
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SettingsActivity activity = this.activity;
        // Clears the activity's animator only if it is still this animation, leaving a newer
        // animator in place.
        if (activity.navPanelAnimator == animation) {
            activity.navPanelAnimator = null;
        }

        if (!this.cancelled) {
            this.activity.navPanelSlide = this.targetValue;
            this.activity.applyNavPanelSlide(this.navigationView, this.targetValue, this.mode, this.expanded);
        }

    }
}
