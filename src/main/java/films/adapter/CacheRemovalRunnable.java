package films.adapter;

/**
 * Unified runnable for removing a key from the adapter's seen keys
 * while holding the pending lock; both types do the same work.
 */
public final class CacheRemovalRunnable implements Runnable {
    public final FilmAdapter adapter;
    public final String key;
    public final int type;

    public CacheRemovalRunnable(FilmAdapter adapter, String key, int type) {
        this.adapter = adapter;
        this.key = key;
        this.type = type;
    }

    @Override
    public void run() {
        synchronized (adapter.pendingLock) {
            adapter.seenKeys.remove(key);
        }
    }
}
