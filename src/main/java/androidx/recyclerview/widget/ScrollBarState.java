package androidx.recyclerview.widget;

/**
 * Scroll-bar state of one RecyclerView, read and written by ScrollDispatcher kind 3:
 * {@code D} the RecyclerView, {@code B}/{@code C} its width/height, {@code a} the minimum length a
 * view needs before a bar shows, {@code E}/{@code F} whether the vertical/horizontal bar is
 * needed, {@code w}/{@code v} the vertical thumb's centre and length, {@code z}/{@code y} the
 * horizontal thumb's centre and length, {@code G} the bar state (0 hidden, 1 visible).
 */
public final class ScrollBarState {
    public int a;
    public int B;
    public int C;
    public RecyclerView D;
    public boolean E;
    public boolean F;
    public int G;
    public int v;
    public int w;
    public int y;
    public int z;

    /** Sets the bar state and asks the RecyclerView to redraw the bars. */
    public void g(int state) {
        G = state;
        if (D != null) {
            D.invalidate();
        }
    }
}
