package androidx.leanback.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The state of a leanback grid's layout manager that its item provider (DispatchHolder) and its
 * scroll listeners read and write. The layout passes themselves (laying a child out, scroll
 * limits, alignment, selection) belong to the concrete layout manager.
 */
public abstract class GridLayoutManagerBase extends RecyclerView.LayoutManager {
    /** Scratch rect, overwritten by every measure. */
    public static final Rect f0 = new Rect();

    /** Flow direction of the grid: c is set when the flow is reversed. */
    public static final class Flow {
        public boolean c;
    }

    /** 0 horizontal, 1 vertical. */
    public int r;
    /** Flags; bits 0-1 the layout pass, 0x4, 0x10 and 0x20 focus handling, 0x40000 reversed flow. */
    public int z;
    /** Position delta between the pre-layout and the real layout. */
    public int u;
    /** Focused position and the sub-position inside it. */
    public int C;
    public int D;
    /** Visibility given to every added child, or -1 to keep each child's own. */
    public int H = -1;
    /** Scroll offset on the secondary axis. */
    public int I;
    /** Number of rows. */
    public int S = 1;
    public OrientationHelper s;
    public RecyclerView.Recycler y;
    public RecyclerView.State t;
    public RecyclerView q;
    /** Main axis first, secondary axis second. */
    public Pair<WindowAlignmentAxis, WindowAlignmentAxis> W;
    public final Flow U = new Flow();
    /** Saved child view states. */
    public k2_2 b0;
    public GridSmoothScroller F;
    public Object B;
    public GridAdapterFacets c0;

    /** Start of the given row on the secondary axis. */
    public abstract int getRowStartSecondary(int rowIndex);

    /** Lays out a child of the given row between start and end on the main axis. */
    public abstract void layoutChild(View view, int rowIndex, int start, int end, int secondary);

    /** Updates the scroll limits from the first and last laid-out items. */
    public abstract void updateScrollLimits();

    /** Applies pending selection moves; returns the moves left. */
    public abstract int processSelectionMoves(int pendingMoves, boolean preventScroll);

    /** Whether the last item of the adapter has been laid out. */
    public abstract boolean hasLaidOutLastItem();

    /** Whether focus follows the selection. */
    public abstract boolean focusFollowsSelection();

    /** Tells the listeners that the selected child has changed. */
    public abstract void dispatchChildSelected();

    /** Updates the alignment of the given child. */
    public abstract void updateChildAlignments(View view);

    /** Called when scrolling has stopped. */
    public abstract void onScrollStopped();

    /** Measured width of a child with its decoration and margins. */
    public int getDecoratedMeasuredWidthWithMargin(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    /** Measured height of a child with its decoration and margins. */
    public int getDecoratedMeasuredHeightWithMargin(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Index of the alignment definition whose focus view holds childView, walking up from
     * childView to view; 0 when there is none.
     */
    public static int getSubPositionByView(View view, View childView) {
        if (view == null || childView == null) {
            return 0;
        }
        ItemAlignmentFacet facet = ((GridLayoutParams) view.getLayoutParams()).l;
        if (facet != null) {
            ItemAlignmentFacet.ItemAlignmentDef[] defs = facet.getAlignmentDefs();
            if (defs.length > 1) {
                while (childView != view) {
                    int id = childView.getId();
                    if (id != View.NO_ID) {
                        for (int i = 1; i < defs.length; i++) {
                            if (defs[i].getItemAlignmentFocusViewId() == id) {
                                return i;
                            }
                        }
                    }
                    childView = (View) childView.getParent();
                }
            }
        }
        return 0;
    }
}
