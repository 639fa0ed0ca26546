package com.google.android.material.datepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * The search screen's grid-mode spacing (GlobalSearchActivity): the guide grid's spacing
 * (R.dimen.grid_spacing_horizontal and grid_spacing_vertical of the list's resources), laid out as
 * the guide grid's SpacingItemDecoration lays it out: half the horizontal spacing on each side, no
 * top space, the full vertical spacing below.
 */
public final class SearchGridSpacingDecoration extends RecyclerView.ItemDecoration {

    public SearchGridSpacingDecoration() {
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
        // A view without an adapter position keeps outRect as it came in.
        if (adapterPosition < 0) {
            return;
        }
        int horizontalSpacing = parent.getResources().getDimensionPixelSize(R.dimen.grid_spacing_horizontal);
        int verticalSpacing = parent.getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical);
        outRect.left = horizontalSpacing / 2;
        outRect.right = horizontalSpacing / 2;
        outRect.top = 0;
        outRect.bottom = verticalSpacing;
    }
}
