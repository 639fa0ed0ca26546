/*
 * Adds spacing around each RecyclerView item: half the horizontal spacing on the left and right,
 * the full vertical spacing below, and none above.
 */
package app.epg3;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
    public final int horizontalSpacing;
    public final int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state) {
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
        // A view with no adapter position, such as one being removed, reports a negative value and
        // keeps the zero offsets that RecyclerView sets before this call.
        if (adapterPosition < 0) return;

        // Half of the horizontal spacing on each side
        outRect.right = outRect.left = horizontalSpacing / 2;
        // A horizontal spacing of 10 gives 5 on each side, so neighbouring items sit 10 apart; an
        // odd value such as 7 gives 3 per side because of integer division. Vertical gaps come
        // only from the bottom offset.
        outRect.top = 0;
        outRect.bottom = verticalSpacing;
    }
}
