package androidx.leanback.app;

/**
 * Reaches two package-level members of {@link BrowseSupportFragment} for a scroll listener that
 * commits the main fragment once the headers list stops scrolling.
 */
public final class BrowseMainFragmentAccess {
    private BrowseMainFragmentAccess() {
    }

    /** Whether the fragment has been stopped (its {@code mStopped} flag). */
    public static boolean isStopped(BrowseSupportFragment fragment) {
        return fragment.mStopped;
    }

    /** Commits the fragment's pending main fragment. */
    public static void commitMainFragment(BrowseSupportFragment fragment) {
        fragment.commitMainFragment();
    }
}
