/*
 * Turns a floating action button into a focus target with an icon tint matched to its background,
 * a ripple limited to press and default states, and an external indicator view it lights up.
 * setFocusIndicator gives that view a halo-and-ring background. Every state, attach and visibility
 * callback then routes through updateActivatedState, so the indicator is activated only while the
 * button is usable and focused or pressed. Detaching, or swapping in another indicator, turns the
 * previous indicator off and snaps its drawables to their current state.
 */
package com.albevo.wave_iptv.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.albevo.wavetvplayer.R;

import app.color.ColorMath;
import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

public final class HaloFloatingActionButton extends FloatingActionButton {

    /**
     * External view whose activated flag mirrors this button; null means no indicator, and
     * updateActivatedState then does nothing. Assign it through setFocusIndicator so that a
     * replaced view is switched off first.
     */
    public View focusIndicator;

    public HaloFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Resolve theme-aware colors at runtime
        int onAccentColor = ThemeHelper.resolveColorAttr(R.attr.waveColorOnAccent, getContext());

        // The icon tint is built by ThemeUtils from the button's own background and background
        // tint, with the on-accent theme color passed as the base list.
        ColorStateList iconTint = ThemeUtils.createTextColorList(
                getContext(),
                getBackground(),
                getBackgroundTintList(),
                ColorStateList.valueOf(onAccentColor)
        );
        setSupportImageTintList(iconTint);

        // Resolve ripple color at runtime
        ColorStateList resolvedRipple = getRippleColorStateList();

        // Stays 0 (fully transparent) when the button has no ripple list, so the rebuilt ripple
        // then shows nothing.
        int enabledPressedColor = 0;
        if (resolvedRipple != null) {
            enabledPressedColor = resolvedRipple.getColorForState(
                    new int[]{
                            android.R.attr.state_enabled,
                            android.R.attr.state_pressed
                    },
                    resolvedRipple.getDefaultColor()
            );
        }

        // ColorStateList returns the color of the first matching entry, so the order matters: an
        // enabled, pressed and focused button still gets the pressed color, focus or hover alone
        // gets transparent, and the empty set must stay last because it matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_hovered},
                new int[]{} // default
        };

        int[] colors = new int[]{
                enabledPressedColor,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                enabledPressedColor
        };

        setRippleColor(new ColorStateList(states, colors));
    }

    @Override public final void drawableStateChanged() {
        super.drawableStateChanged();
        updateActivatedState();
    }

    public final void updateActivatedState() {
        if (focusIndicator == null) {
            return;
        }

        // isShown checks the whole ancestor chain, and getWindowVisibility catches a hidden window
        // while the view's own flags still read visible; all four conditions must hold.
        boolean visuallyActive = isEnabled()
                && isShown()
                && getWindowVisibility() == View.VISIBLE
                && (isFocused() || isPressed());

        focusIndicator.setActivated(visuallyActive);
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateActivatedState();
    }

    @Override public final void onDetachedFromWindow() {
        // Forced off before detaching, so a reattached indicator does not briefly show a stale
        // state; jumpDrawablesToCurrentState skips any running state transition.
        if (focusIndicator != null) {
            focusIndicator.setActivated(false);
            focusIndicator.jumpDrawablesToCurrentState();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateActivatedState();
    }

    @Override public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateActivatedState();
    }

    public void setFocusIndicator(View view) {
        // Reset only when a different view replaces the old one; passing the same view again keeps
        // it and just rebuilds its background.
        if (focusIndicator != null && focusIndicator != view) {
            focusIndicator.setActivated(false);
            focusIndicator.jumpDrawablesToCurrentState();
        }

        focusIndicator = view;
        if (view == null) {
            return;
        }

        int haloColor = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, getContext());

        // The border color is made fully opaque (alpha 255) before readableColorFor may adjust it
        // against the parent's background.
        int ringColor = ColorMath.withAlpha(
                ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsFocusBorder, getContext()),
                255);
        // Before the button is attached there is no parent, so a null background is passed.
        View parentView = getParent() instanceof View ? (View) getParent() : null;
        ringColor = ThemeUtils.readableColorFor(
                getContext(),
                parentView == null ? null : parentView.getBackground(),
                ringColor);

        // Alphas 80, 110 and 0 out of 255 run from the center outward, giving a faint core, a
        // stronger middle band and a transparent edge.
        GradientDrawable halo = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        ColorMath.withAlpha(haloColor, 80),   // subtle inner glow
                        ColorMath.withAlpha(haloColor, 110),  // slightly stronger mid glow
                        ColorMath.withAlpha(haloColor, 0)     // transparent ring edge
                });
        halo.setShape(GradientDrawable.RADIAL_GRADIENT);
        halo.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius is half the indicator size, so the gradient fades to transparent exactly at
        // the edge of a view of that size.
        halo.setGradientRadius(getResources().getDimension(R.dimen.circular_button_focus_indicator_size) / 2f);

        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(
                getResources().getDimensionPixelSize(R.dimen.compact_control_focus_stroke_width),
                ringColor);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{halo, ring});
        int ringInset = getResources().getDimensionPixelSize(R.dimen.circular_button_focus_ring_inset);
        // Only layer index 1, the ring, is inset, so the halo fills the whole view while the ring
        // sits inside it.
        layerDrawable.setLayerInset(1, ringInset, ringInset, ringInset, ringInset);

        view.setBackground(layerDrawable);
        // Syncs the new indicator at once instead of waiting for the next state change.
        updateActivatedState();
    }
}
