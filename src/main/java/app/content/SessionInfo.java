/*
 * Immutable result of a session query, filled from a callable function's response map. Every field
 * may be null when the response lacked that entry or carried no map at all.
 */
package app.content;

import java.util.Map;

/**
 * Information about a sync session.
 */
public final class SessionInfo {
    public final String sessionId;
    public final String status;
    public final Map<String, Object> requestedOptions;
    public final Map<String, Object> sourceDeviceInfo;
    public final Map<String, Object> targetDeviceInfo;

    public SessionInfo(String sessionId, String status, Map<String, Object> requestedOptions, Map<String, Object> sourceDeviceInfo, Map<String, Object> targetDeviceInfo) {
        this.sessionId = sessionId;
        this.status = status;
        this.requestedOptions = requestedOptions;
        this.sourceDeviceInfo = sourceDeviceInfo;
        this.targetDeviceInfo = targetDeviceInfo;
    }
}
