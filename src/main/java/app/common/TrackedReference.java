package app.common;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** A weak reference that is enqueued on its tracker's queue once the referent is collected. */
public class TrackedReference extends WeakReference<Object> {
    public TrackedReference(Object referent, ReferenceQueue<? super Object> queue) {
        super(referent, queue);
    }
}
