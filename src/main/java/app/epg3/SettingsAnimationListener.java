/*
 * Drives the settings navigation panel slide. On each animator frame it stores the animated value
 * in the activity's navPanelSlide and applies it to the navigation view, using the panel width and
 * direction fixed at construction.
 */
package app.epg3;

import android.animation.ValueAnimator;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SettingsActivity activity;
    public final NavigationView navigationView;
    public final int panelWidth;
    public final boolean expanding;

    public SettingsAnimationListener(SettingsActivity activity, NavigationView navigationView, int panelWidth, boolean expanding) {
        this.activity = activity;
        this.navigationView = navigationView;
        this.panelWidth = panelWidth;
        this.expanding = expanding;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        NavigationView navigationView = this.navigationView;
        int panelWidth = this.panelWidth;
        boolean expanding = this.expanding;

        int i = SettingsActivity.NAV_ANIM_DURATION;
        // The cast needs a Float value, so the animator must produce floats; an int animator
        // throws ClassCastException here.
        final float f = (float) valueAnimator.getAnimatedValue();
        SettingsActivity activity = this.activity;
        activity.navPanelSlide = f;
        activity.applyNavPanelSlide(navigationView, f, panelWidth, expanding);
    }
}
