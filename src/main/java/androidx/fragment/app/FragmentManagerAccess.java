package androidx.fragment.app;

/**
 * Reaches FragmentManager's package-private back handling for the library copy in
 * app.callbacks.BackPressCallback (kind 1, the manager's own back callback), which lives outside
 * this package.
 */
public final class FragmentManagerAccess {
    private FragmentManagerAccess() {
    }

    /**
     * Runs pending transactions, then pops the back stack if the manager's back callback is
     * enabled, else hands back on to the activity's dispatcher.
     */
    public static void handleOnBackPressed(FragmentManager manager) {
        manager.handleOnBackPressed();
    }
}
