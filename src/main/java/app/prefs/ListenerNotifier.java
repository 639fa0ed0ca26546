package app.prefs;

import androidx.work.impl.constraints.ConstraintListener;

import java.util.List;

/**
 * Posted by ObservableState.setValue on the main-thread executor. Kind 0 hands the state's current
 * value to each listener of the snapshot, as WorkManager's ConstraintTracker does; the listeners
 * are its ConstraintListeners.
 */
public final class ListenerNotifier implements Runnable {
    public final List listeners;
    public final ObservableState state;
    public final int kind;

    public ListenerNotifier(List listeners, ObservableState state, int kind) {
        this.listeners = listeners;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The value is read when the task runs, so a later change before it runs is what
                // every listener sees.
                for (Object listener : listeners) {
                    ((ConstraintListener) listener).onConstraintChanged(state.value);
                }
                break;
            default:
                break;
        }
    }
}
