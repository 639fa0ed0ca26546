/*
 * Holds 64 shared monitor objects, created once at class load, for striped locking.
 */
package trakt.sync;

public abstract class LockPool {
    public static final Object[] lockPool = new Object[64];

    static {
        for (int index = 0; index < 64; index++) {
            lockPool[index] = new Object();
        }
    }
}
