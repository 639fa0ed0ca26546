package common;

import android.util.Log;

/**
 * Warnings of the list and activity sync. Each call names what went wrong with a short code such
 * as "list_snapshot_incomplete" or "invalid_list_response"; the sync itself goes on or stops as
 * its caller decides.
 */
public final class SyncLog {
    private static final String TAG = "SyncLog";

    private SyncLog() {
    }

    public static void warn(String code) {
        Log.w(TAG, code);
    }
}
