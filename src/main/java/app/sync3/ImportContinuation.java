/*
 * Continuation that takes the user id produced by the previous task and uploads the group playlist
 * for that user. The upload is tagged with a label naming the calling operation.
 */
package app.sync3;

import app.sports.WatchSyncHelper;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ImportContinuation implements SuccessContinuation {
    public final int mode;
    public final WatchSyncHelper helper;
    public final String key;

    public ImportContinuation(WatchSyncHelper helper, String key, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.key = key;
    }

    @Override
    public final Task then(Object result) {
        int mode = this.mode;
        Long userId = (Long) result;
        switch (mode) {
            case 0:
                // Only mode 0 treats -1 as "no active user" and fails. Other modes upload for
                // whatever id arrives, including -1.
                if (userId.longValue() == -1L) {
                    return Tasks.forException(new IllegalStateException("No active user for import"));
                }
                // Apart from that check, the only difference between the modes is the label:
                // "importToCurrentUser" here versus "importToUser" below.
                return this.helper.uploadGroupPlaylist(userId.longValue(), this.key, "importToCurrentUser");
            default:
                WatchSyncHelper watchSyncHelper = this.helper;
                return watchSyncHelper.uploadGroupPlaylist(userId.longValue(), this.key, "importToUser");
        }
    }
}
