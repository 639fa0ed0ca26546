package androidx.viewpager.widget;

/**
 * Reaches ViewPager's package-private scroll-state and populate members for the library copy in
 * app.callbacks.DelayedAction (kind 6, the pager's end-of-scroll step), which lives outside this
 * package.
 */
public final class ViewPagerAccess {
    private ViewPagerAccess() {
    }

    /** Calls {@code pager.setScrollState(state)}. */
    public static void setScrollState(ViewPager pager, int state) {
        pager.setScrollState(state);
    }

    /** Calls {@code pager.populate()}. */
    public static void populate(ViewPager pager) {
        pager.populate();
    }
}
