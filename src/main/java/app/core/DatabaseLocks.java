/*
 * Static wrappers over one shared fair read-write lock; a read lock must be released on the same
 * thread that took it.
 */
package app.core;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DatabaseLocks {
    public static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    public static void acquireReadLock() {
        rwLock.readLock().lock();
    }

    public static void releaseWriteLock() {
        rwLock.writeLock().unlock();
    }

    public static void releaseReadLock() {
        rwLock.readLock().unlock();
    }

    /**
     * Returns at once with false instead of waiting when the read lock is not free.
     */
    public static boolean tryAcquireReadLock() {
        return rwLock.readLock().tryLock();
    }
}
