package app.wave.util;

import java.util.ArrayList;

/**
 * Registry of work execution listeners. Listeners are added and told of finished work while
 * holding {@link #lock}; app.core.DispatchTask kind 5 calls each one's onExecuted.
 */
public final class TaskRegistry {
    public final Object lock = new Object();
    /** androidx.work.impl.ExecutionListener instances, in registration order. */
    public final ArrayList listeners = new ArrayList();
}
