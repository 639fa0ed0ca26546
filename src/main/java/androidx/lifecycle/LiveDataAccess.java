package androidx.lifecycle;

/**
 * Reaches LiveData's package-private post-value state (lock, pending value, the "not set" marker)
 * and its protected setValue for the library copy in app.callbacks.DelayedAction (kind 5, the
 * posted-value step), which lives outside this package.
 */
public final class LiveDataAccess {
    /** LiveData's marker for "no value pending". */
    public static final Object NOT_SET = LiveData.NOT_SET;

    private LiveDataAccess() {
    }

    /** The lock that guards the pending value. */
    public static Object lock(LiveData<?> liveData) {
        return liveData.mDataLock;
    }

    /** The value posted last and not yet delivered. */
    public static Object getPendingData(LiveData<?> liveData) {
        return liveData.mPendingData;
    }

    public static void setPendingData(LiveData<?> liveData, Object value) {
        liveData.mPendingData = value;
    }

    /** Calls {@code liveData.setValue(value)} on the main thread's behalf. */
    @SuppressWarnings("unchecked")
    public static void setValue(LiveData<?> liveData, Object value) {
        ((LiveData<Object>) liveData).setValue(value);
    }
}
