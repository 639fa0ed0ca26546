package app.playlist;

import androidx.leanback.widget.t_2;

public final class CloudSyncUiState {
    public final long timestamp;
    public final t_2 error;
    public final int stateCode;
    public final boolean flagValue;

    public CloudSyncUiState(int stateCode, boolean flagValue, long timestamp, t_2 error) {
        this.stateCode = stateCode;
        this.flagValue = flagValue;
        this.timestamp = timestamp;
        this.error = error;
    }

    /**
     * Idle means code 1, flag false, timestamp 0 and no error. It is published after a failed
     * local load.
     */
    public static CloudSyncUiState createIdle() {
        return new CloudSyncUiState(1, false, 0L, null);
    }
}
