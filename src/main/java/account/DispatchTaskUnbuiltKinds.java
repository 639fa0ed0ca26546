// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package account;

import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;

import trakt.sync.TraktSyncManager;

/**
 * Kind 5 of {@link DispatchTask}, same shape: built only by app.epg3.BackgroundTask2UnbuiltKinds; the
 * Trakt history, watchlist and account DAOs exist nowhere in the tree.
 */
public final class DispatchTaskUnbuiltKinds implements Runnable {

    public final int kind;

    public final Object target;
    public final long   sequence;
    public final Object payload;

    public DispatchTaskUnbuiltKinds(Object target, long sequence, Object payload, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.sequence = sequence;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                TraktSyncManager manager = (TraktSyncManager) target;
                final long sequence  = this.sequence;
                final String action  = (String) payload;
                AppDatabase database = manager.database;
                database.traktHistoryDao().deleteByUser(sequence);
                database.traktWatchlistDao().deleteByUser(sequence);
                // The account row goes only when action is non-empty. Null and "" both keep it.
                if (!TextUtils.isEmpty(action)) {
                    database.traktAccountDao().deleteByUser(sequence);
                }
                return;
            }
        }
    }
}
