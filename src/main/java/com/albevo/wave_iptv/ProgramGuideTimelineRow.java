package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Header row of the guide with the half-hour time labels. It scrolls horizontally, and every
 * program row is kept at the pixel offset this row reports, so the labels stay above the
 * programs they name.
 */
public class ProgramGuideTimelineRow extends RecyclerView {
    /**
     * Pixels scrolled from the start of the first label, growing towards later times in both
     * layout directions.
     */
    public int scrollOffset;

    public ProgramGuideTimelineRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The offset is counted from scroll events and starts at 0 with each new view. A layout
        // position restored from saved state would not match it, so none is saved.
        setSaveEnabled(false);
    }

    /**
     * Offset the grid rows must match. For example, after scrolling 300 px towards later times it
     * is 300, whether the row is laid out left-to-right or right-to-left.
     */
    public final int getCurrentScrollOffset() {
        return scrollOffset;
    }

    /**
     * In right-to-left layouts later times lie to the left, so a negative dx moves the offset
     * forward.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollOffset += getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -dx : dx;
    }

    /**
     * A new adapter is laid out from its first label, so the offset starts again at 0.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        scrollOffset = 0;
    }
}
