/*
 * Cancellation flag checked by backup work. Another thread sets cancelled. complete records
 * completion only after the cancellation check passes.
 */
package app.core;

public final class CancellationToken {
    /**
     * Volatile so that a cancel from another thread is seen by throwIfCancelled without locking.
     */
    public volatile boolean cancelled;
    public boolean completed;

    public final synchronized void complete() throws BackupIoException {
        throwIfCancelled();
        this.completed = true;
    }

    public final void throwIfCancelled() throws BackupIoException {
        if (this.cancelled) {
            throw new BackupIoException("Backup cancelled");
        }
    }
}
