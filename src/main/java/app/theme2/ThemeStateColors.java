/*
 * Shared color state lists for white content; in the focus tint the focused entry must stay before
 * the empty state set, which matches any state.
 */
package app.theme2;

import android.content.res.ColorStateList;

public abstract class ThemeStateColors {
    public static final ColorStateList white = ColorStateList.valueOf(-1);
    /** Black while focused, white otherwise. */
    public static final ColorStateList focusTint = new ColorStateList(new int[][]{{android.R.attr.state_focused}, new int[0]},
            new int[]{-16777216, -1});
}
