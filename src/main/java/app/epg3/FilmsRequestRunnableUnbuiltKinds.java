// The default kind of FilmsRequestRunnable (any kind above 6), which nothing in this tree builds (the callers pass kinds 0
// to 6) and which cannot compile here (AppDatabase has no getFavoriteDao); set apart as it is, out of the build. The login
// checks moved with it unchanged.
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsRequestRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final long itemId;
    public final long parentId;
    public final String key;

    public FilmsRequestRunnableUnbuiltKinds(FilmsActivity activity, long itemId, long parentId, String key, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.itemId = itemId;
        this.parentId = parentId;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            default -> {
                long contentId = this.parentId;
                String categoryId = this.key;
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                // With no login, only FilmsIdActionTask kind 18 is delivered and no favorite lookup
                // happens.
                if (!activity.isLoggedIn()) {
                    activity.runOnUiThread(new FilmsIdActionTask(activity, itemId, 18));
                    return;
                }

                boolean isFavorite = false;
                try {
                    // This is checked again, so a logout after the first check leaves isFavorite
                    // false.
                    if (activity.isLoggedIn()) {
                        isFavorite = AppDatabase.getDatabase(activity.getApplicationContext()).getFavoriteDao().countMatching(itemId, contentId, categoryId) > 0;
                    }
                } catch (Exception ignored) {
                }

                // The result is always delivered. It is true only when countMatching is above
                // zero.
                activity.runOnUiThread(new DeferredAction(activity, isFavorite, itemId, 1));
                return;
            }
        }
    }
}
