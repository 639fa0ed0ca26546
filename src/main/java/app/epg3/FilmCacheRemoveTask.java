/*
 * Runnable that removes one key from the FilmAdapter's seenIds set while holding its favoriteLock,
 * so the removal is serialized with other code synchronizing on that lock.
 */
package app.epg3;

public final class FilmCacheRemoveTask implements Runnable {
    public final int mode;
    public final FilmAdapter cache;
    public final String key;

    public FilmCacheRemoveTask(FilmAdapter cache, String key, int mode) {
        this.mode = mode;
        this.cache = cache;
        this.key = key;
    }

    @Override
    public final void run() {
        // Both branches do the same work, so mode does not change the outcome.
        switch (mode) {
            case 0:
                synchronized (cache.favoriteLock) {
                    cache.seenIds.remove(key);
                }
                return;
            default:
                synchronized (cache.favoriteLock) {
                    cache.seenIds.remove(key);
                }
                return;
        }
    }
}
