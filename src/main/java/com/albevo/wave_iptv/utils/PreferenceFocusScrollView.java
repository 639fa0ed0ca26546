package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sticky focus scroller for preference/settings lists that reveals focused rows immediately
 * (without smooth scrolling) unless that is turned off.
 */
public class PreferenceFocusScrollView extends StickyFocusScrollView {
    public boolean immediateFocusReveal = true;

    public PreferenceFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImmediateFocusRevealEnabled(boolean enabled) {
        immediateFocusReveal = enabled;
    }

    /**
     * Forcing immediate to true while the flag is set makes both the sticky path and the platform
     * fallback jump rather than animate. The method is final, so subclasses keep this rule.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediateFocusReveal || immediate);
    }
}
