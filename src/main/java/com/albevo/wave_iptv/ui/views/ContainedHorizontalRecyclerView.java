package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContainedHorizontalRecyclerView extends EdgeFadeRecyclerView {

    public ContainedHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Vertical moves, or searches from outside this list, go to the normal search. A horizontal
     * move from inside returns the focused view, never null. This happens without searching when
     * there is no layout manager or when isComputingLayout() or hasPendingAdapterUpdates() is true.
     */
    @Nullable
    @Override
    public final View focusSearch(@Nullable View focused, int direction) {
        boolean horizontalDirection =
                direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT;
        boolean focusInsideSelf =
                focused != null && (focused == this || findContainingItemView(focused) != null);
        // Horizontal moves from inside the list stay on the current view unless they land on one of its items
        if (!horizontalDirection || !focusInsideSelf || getLayoutManager() != null && !isComputingLayout() && !hasPendingAdapterUpdates()) {
            View candidate = super.focusSearch(focused, direction);
            if (!horizontalDirection || !focusInsideSelf) {
                return candidate;
            }
            if (candidate != null && findContainingItemView(candidate) != null) {
                return candidate;
            }
        }
        return focused;
    }

    public ContainedHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
