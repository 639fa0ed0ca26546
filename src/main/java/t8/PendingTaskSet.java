package t8;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashSet;
import java.util.Set;

/** Holds the pending task completion sources of a service connection; {@code lock} guards {@code pending}. */
public class PendingTaskSet {
    public final Set<TaskCompletionSource<?>> pending = new HashSet<>();
    public final Object lock = new Object();
}
