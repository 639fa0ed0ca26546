/*
 * Records whether content can scroll further up and further down. NONE is the shared value for
 * neither.
 */
package app.ui2;

/** Immutable pair of boolean flags. */
public final class ScrollFlags {
    public static final ScrollFlags NONE = new ScrollFlags(false, false);
    public final boolean canScrollUp;
    public final boolean canScrollDown;
    public ScrollFlags(boolean up, boolean down) { this.canScrollUp = up; this.canScrollDown = down; }
}
