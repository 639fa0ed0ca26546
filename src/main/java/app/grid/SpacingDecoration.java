/*
 * Item spacing for a RecyclerView in one of two modes. Mode 0 pads every side of every item by the
 * same amount, clamped to zero or more at construction; mode 1 keeps the value as given and adds
 * it only to the right of each item before the last.
 */
package app.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    // 0: spacing on every side, 1: spacing to the right of all but the last item
    public final int mode;

    public final int spacing;

    public SpacingDecoration(int spacing, int index) {
        this.mode = index;
        switch (index) {
            case 1: {
                this.spacing = spacing;
                break;
            }
            default: {
                this.spacing = Math.max(0, spacing);
                break;
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            case 0: {
                outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
                break;
            }
            default: {
                int index = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).getAbsoluteAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, as for an item being removed; such an item gets
                // no offset.
                if (index == -1) {
                    break;
                }
                int lastIndex = parent.getAdapter().getItemCount() - 1;
                // Example: with 5 items, positions 0 to 3 get right spacing and position 4 none.
                if (index >= lastIndex) {
                    break;
                }
                outRect.right = this.spacing;
                break;
            }
        }
    }
}
