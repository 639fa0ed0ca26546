package androidx.leanback.widget;

/**
 * Leanback's GridLayoutManager, and the grid's mLayoutManager field, are package-private; this
 * reaches the members the details screen's slide-in and slide-out of its rows use.
 */
public final class GridLayoutAccess {

    private final GridLayoutManager layoutManager;

    public GridLayoutAccess(BaseGridView gridView) {
        this.layoutManager = gridView.mLayoutManager;
    }

    public BaseGridView getBaseGridView() {
        return layoutManager.mBaseGridView;
    }

    public int getOrientation() {
        return layoutManager.mOrientation;
    }

    public int getFlags() {
        return layoutManager.mFlag;
    }

    public void setFlags(int flags) {
        layoutManager.mFlag = flags;
    }

    public int getFocusPosition() {
        return layoutManager.mFocusPosition;
    }

    public int getSubFocusPosition() {
        return layoutManager.mSubFocusPosition;
    }

    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    public boolean isSmoothScrolling() {
        return layoutManager.isSmoothScrolling();
    }

    public void requestLayout() {
        layoutManager.requestLayout();
    }

    public int getSlideOutDistance() {
        return layoutManager.getSlideOutDistance();
    }

    /**
     * The library's own slide-in also passes its private primary scroll extra; that field can't be
     * read from here, so 0 is passed, the value a plain setSelectedPosition leaves in it.
     */
    public void scrollToSelection(int position, int subposition, boolean smooth) {
        layoutManager.scrollToSelection(position, subposition, smooth, 0);
    }
}
