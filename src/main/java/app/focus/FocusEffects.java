package app.focus;

import android.view.View;

import app.core.NavigatorAppearance;

/**
 * Focus outline of list items: the theme's focus selector drawn as a view's foreground.
 */
public final class FocusEffects {

    private FocusEffects() {
    }

    /**
     * Draws the focus selector, with corners of radiusDp, over target. A target inside the item
     * takes the item's focus state, since the item is the view that holds focus.
     */
    public static void applyFocusForeground(View itemView, View target, float radiusDp) {
        if (target != itemView) {
            target.setDuplicateParentStateEnabled(true);
        }
        target.setForeground(NavigatorAppearance.createTransparentSelector(radiusDp, itemView.getContext()).mutate());
    }
}
