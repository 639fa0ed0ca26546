/*
 * A RecyclerView that clips its drawing to its own bounds and fades a side only while the list can
 * still scroll toward that side. When clipToPadding is off, the fade areas are moved out over the
 * padding.
 */
package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public class EdgeFadeRecyclerView extends RecyclerView {

    public EdgeFadeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle argument is not forwarded; the recyclerViewStyle theme attribute is used as
        // the default style.
        super(context, attrs, R.attr.recyclerViewStyle);
        // Ensure we receive onDraw callbacks
        setWillNotDraw(false);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        // restoreToCount with this count undoes the clip below, handing the canvas back as it
        // came.
        int count = canvas.save();
        // Clip to the view bounds.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Delegate the actual drawing to the default implementation.
        super.draw(canvas);
        canvas.restoreToCount(count);
    }



    @Override
    public float getBottomFadingEdgeStrength() {
        // All or nothing: 1 while more content lies below, 0 at the bottom end, so no fade shows
        // once the end is reached.
        return canScrollVertically(1) ? 1.0f : 0.0f;
    }

    @Override
    public int getBottomPaddingOffset() {
        return getPaddingBottom();
    }

    @Override
    public float getLeftFadingEdgeStrength() {
        return canScrollHorizontally(-1) ? 1.0f : 0.0f;
    }

    @Override
    public int getLeftPaddingOffset() {
        // Negative left and top offsets, with positive right and bottom ones, push each fade
        // rectangle outward into the padding.
        return -getPaddingLeft();
    }

    @Override
    public float getRightFadingEdgeStrength() {
        return canScrollHorizontally(1) ? 1.0f : 0.0f;
    }

    @Override
    public int getRightPaddingOffset() {
        return getPaddingRight();
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return canScrollVertically(-1) ? 1.0f : 0.0f;
    }

    @Override
    public int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    @Override
    public final boolean isPaddingOffsetRequired() {
        // The padding offsets only apply when this is true, that is when children may draw into
        // the padding.
        return !getClipToPadding();
    }

    public EdgeFadeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
