/*
 * Supplies a NO_OWNER marker symbol and createSemaphore, which returns an unlocked kotlinx Mutex.
 */
package app.sync2;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public abstract class SemaphoreSupport {
    public static final Symbol noOwner = new Symbol("NO_OWNER");

    public static Mutex createSemaphore() {
        return MutexKt.Mutex(false);
    }
}
