package androidx.viewpager2.adapter;

/**
 * Reaches FragmentStateAdapter's package-private max-lifecycle enforcer for the library copy in
 * app.callbacks2.ListenerDispatcher (mode 1, the enforcer's page-change callback), which lives
 * outside this package.
 */
public final class FragmentStateAdapterAccess {
    private FragmentStateAdapterAccess() {
    }

    /** Calls {@code enforcer.updateFragmentMaxLifecycle(dataSetChanged)}. */
    public static void updateFragmentMaxLifecycle(Object enforcer, boolean dataSetChanged) {
        ((FragmentStateAdapter.FragmentMaxLifecycleEnforcer) enforcer).updateFragmentMaxLifecycle(dataSetChanged);
    }
}
