/*
 * Immutable event for the cloud code flow: a state code with either a message or an error.
 * fromError builds code 4 with no message, while CloudSyncResultListener builds code 3 for a
 * received message.
 */
package app.playlist;

import androidx.leanback.widget.TaggedIntValue;
import app.content.SyncMessage;

public final class CloudSyncEvent {
    public final TaggedIntValue error;
    public final SyncMessage result;
    public final int stateCode;

    public CloudSyncEvent(int stateCode, SyncMessage syncMessage, TaggedIntValue error) {
        this.stateCode = stateCode;
        this.result = syncMessage;
        this.error = error;
    }

    public static CloudSyncEvent fromError(TaggedIntValue error) {
        return new CloudSyncEvent(4, null, error);
    }
}
