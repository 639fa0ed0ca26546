/*
 * Immutable holder for a target position and two flags: whether to animate and whether to request
 * focus.
 */
package app.expand;

public final class ScrollOptions {

    public final boolean animate;

    public final boolean requestFocus;

    public final int position;

    public ScrollOptions(int position, boolean animate, boolean requestFocus) {
        this.animate = animate;
        this.requestFocus = requestFocus;
        this.position = position;
    }
}
