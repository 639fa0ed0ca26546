package androidx.leanback.app;

/**
 * Reaches DetailsSupportFragment's package-private state machine for the library copy in
 * app.callbacks.DelayedAction (kind 2, the enter-transition timeout), which lives outside this
 * package.
 */
public final class DetailsFragmentAccess {
    private DetailsFragmentAccess() {
    }

    /** Fires the fragment's "enter transition done" event on its state machine. */
    public static void fireEnterTransitionDone(DetailsSupportFragment fragment) {
        fragment.mStateMachine.fireEvent(fragment.EVT_ENTER_TRANSIITON_DONE);
    }
}
