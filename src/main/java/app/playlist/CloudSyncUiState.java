/*
 * Immutable UI state for cloud sync: a state code, the enabled flag, a timestamp and an optional
 * error. createIdle gives code 1, disabled, timestamp 0 and no error; the load listener publishes
 * it after a failed local read.
 */
package app.playlist;

import androidx.leanback.widget.TaggedIntValue;

public final class CloudSyncUiState {
    public final long timestamp;
    public final TaggedIntValue error;
    public final int stateCode;
    public final boolean flagValue;

    public CloudSyncUiState(int stateCode, boolean flagValue, long timestamp, TaggedIntValue error) {
        this.stateCode = stateCode;
        this.flagValue = flagValue;
        this.timestamp = timestamp;
        this.error = error;
    }

    public static CloudSyncUiState createIdle() {
        return new CloudSyncUiState(1, false, 0L, null);
    }
}
