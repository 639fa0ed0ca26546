package androidx.leanback.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The guide grid's focus-out switches live on leanback's package-private GridLayoutManager; this
 * reaches them from the app's packages.
 */
public final class GridFocusOut {

    private GridFocusOut() {
    }

    public static void setFocusOutAllowed(RecyclerView.LayoutManager layoutManager, boolean throughFront, boolean throughEnd) {
        ((GridLayoutManager) layoutManager).setFocusOutAllowed(throughFront, throughEnd);
    }

    public static void setFocusOutSideAllowed(RecyclerView.LayoutManager layoutManager, boolean throughStart, boolean throughEnd) {
        ((GridLayoutManager) layoutManager).setFocusOutSideAllowed(throughStart, throughEnd);
    }
}
