package androidx.recyclerview.widget;

/**
 * Scroll-bar state of one RecyclerView, read and written by ScrollDispatcher kind 3: the
 * RecyclerView, its width and height, the minimum length a view needs before a bar shows, whether
 * the vertical and horizontal bars are needed, each thumb's centre and length, and the bar state
 * (0 hidden, 1 visible).
 */
public final class ScrollBarState {
    public int minLength;
    public int width;
    public int height;
    public RecyclerView recyclerView;
    public boolean needsVertical;
    public boolean needsHorizontal;
    public int state;
    public int verticalThumbLength;
    public int verticalThumbCenter;
    public int horizontalThumbLength;
    public int horizontalThumbCenter;

    /** Sets the bar state and asks the RecyclerView to redraw the bars. */
    public void setState(int state) {
        this.state = state;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }
}
