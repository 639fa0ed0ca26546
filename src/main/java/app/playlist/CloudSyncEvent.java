package app.playlist;

import androidx.leanback.widget.t_2;
import app.content.SyncMessage;

public final class CloudSyncEvent {
    public final t_2 error;
    public final SyncMessage result;
    public final int stateCode;

    public CloudSyncEvent(int stateCode, SyncMessage syncMessage, t_2 error) {
        this.stateCode = stateCode;
        this.result = syncMessage;
        this.error = error;
    }

    /**
     * Errors always use code 4 with no result. Successful messages use code 3.
     */
    public static CloudSyncEvent fromError(t_2 error) {
        return new CloudSyncEvent(4, null, error);
    }
}
