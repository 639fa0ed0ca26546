package app.sync3;

import android.content.Context;

/**
 * The cloud playlist sync's store, bound to the application context so an Activity passed in is
 * not kept.
 */
public final class SyncStore {
    public final Context context;

    public SyncStore(Context context) {
        this.context = context.getApplicationContext();
    }
}
