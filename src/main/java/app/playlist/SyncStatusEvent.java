/*
 * Immutable event for the session owner flow: a state code with either session data or an error.
 * CloudSyncResultListener uses code 3 for data and code 4 for errors.
 */
package app.playlist;

import androidx.leanback.widget.TaggedIntValue;
import app.content.SessionInfo;

public final class SyncStatusEvent {
    public final TaggedIntValue error;
    public final int stateCode;
    public final SessionInfo data;

    public SyncStatusEvent(int stateCode, SessionInfo sessionInfo, TaggedIntValue error) {
        this.stateCode = stateCode;
        this.data = sessionInfo;
        this.error = error;
    }
}
