/*
 * Makes the advanced options sheet compact after inflation. It finds the view
 * advanced_options_scroll and walks its whole subtree once with compactViewTree, which strips the
 * minimum height and padding from compound buttons and lets other texts wrap. After that it goes
 * over the direct children of the scroll view's first LinearLayout child. Each focusable
 * LinearLayout row there gets the same minimum height, padding and bottom gap from dimension
 * resources. Row sizing runs after the tree walk, so the row padding set here is not overwritten
 * by it.
 */
package com.albevo.wave_iptv.player.live;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

/**
 * Compacts the advanced player options sheet so that its rows share one predictable size:
 * compound buttons lose their minimum height and padding, texts may wrap, and every focusable
 * row gets the same height, padding and spacing.
 */
public final class PlayerAdvancedOptionsLayout extends LinearLayout {
    public PlayerAdvancedOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visits the tree depth first, the view itself before its children. CompoundButton extends
     * TextView, so it must be tested first; buttons skip the text branch and keep their typeface,
     * line settings and width.
     */
    public final void compactViewTree(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setPaddingRelative(0, 0, 0, 0);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Keeps the current font family but forces the NORMAL style, which drops bold and
            // italic.
            text.setTypeface(Typeface.create(text.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            text.setSingleLine(false);
            // Allows unlimited lines and turns off ellipsizing, so long labels wrap instead of
            // being cut off.
            text.setMaxLines(Integer.MAX_VALUE);
            text.setEllipsize(null);
            ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
            // Only texts sized WRAP_CONTENT get a width cap. Texts with a fixed width,
            // MATCH_PARENT, or no layout params are left as they are.
            if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                text.setMaxWidth(getResources().getDimensionPixelSize(
                        R.dimen.player_dialog_state_max_width));
            }
        }
        // Recursion reaches every descendant, including the children of option rows.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) compactViewTree(group.getChildAt(i));
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        View scroll = findViewById(R.id.advanced_options_scroll);
        // Without the scroll view, nothing in the sheet is changed.
        if (scroll == null) return;
        compactViewTree(scroll);

        // The scroll view's first child holds the option rows; give every focusable row the same
        // height, padding and spacing.
        if (!(scroll instanceof ViewGroup)) return;
        View settingsContent = ((ViewGroup) scroll).getChildAt(0);
        if (!(settingsContent instanceof LinearLayout)) return;
        LinearLayout settings = (LinearLayout) settingsContent;

        int minHeight = getResources().getDimensionPixelSize(R.dimen.player_dialog_choice_row_height);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.player_dialog_compact_row_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.player_dialog_action_vertical_padding);
        int rowGap = getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
        for (int i = 0; i < settings.getChildCount(); i++) {
            View child = settings.getChildAt(i);
            // Children that are not focusable LinearLayout rows, such as section headers, keep
            // their own sizing.
            if (!(child instanceof LinearLayout) || !child.isFocusable()) continue;
            child.setMinimumHeight(minHeight);
            child.setPaddingRelative(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);
            // The cast holds because these children sit in the LinearLayout settings, so their
            // params are LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // WRAP_CONTENT makes minHeight a floor, so a row whose wrapped text needs more space
            // still grows past it.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.topMargin = 0;
            // Every row, the last one included, gets the gap below it and none above it, so the
            // space between rows equals rowGap.
            params.bottomMargin = rowGap;
            // Setting the params again makes the row pick up the changed height and margins.
            child.setLayoutParams(params);
        }
    }
}
