package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class VodBrowseRecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public final Rect posterRect;

    public VodBrowseRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.recyclerViewStyle);
        this.posterRect = new Rect();
    }

    // Skips drawing a child whose poster card lies wholly above the top edge (the padding edge when clipping).
    @Override // android.view.ViewGroup
    public final boolean drawChild(Canvas canvas, View view, long drawingTime) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Runs only for a vertical GridLayoutManager, for direct children, and never for
        // a focused child, so the focused row is always drawn.
        if (layoutManager instanceof GridLayoutManager && ((GridLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL
                && view.getParent() == this && !view.hasFocus()) {
            int clipTop = getClipToPadding() ? getPaddingTop() : 0;
            if (!(view.getTop() + view.getTranslationY() >= clipTop)) {
                View posterCard = view.findViewById(R.id.vodPosterCard);
                if (posterCard != null && posterCard.getHeight() > 0) {
                    // Reuses one Rect so no Rect is allocated on each draw.
                    Rect rect = this.posterRect;
                    posterCard.getDrawingRect(rect);
                    offsetDescendantRectToMyCoords(posterCard, rect);
                    // The row is skipped once its poster card has scrolled above the edge, even if
                    // text below the card would still show.
                    if (rect.bottom + view.getTranslationY() <= clipTop) {
                        return false;
                    }
                }
            }
        }
        return super.drawChild(canvas, view, drawingTime);
    }
}
