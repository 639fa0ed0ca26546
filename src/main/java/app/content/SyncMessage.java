package app.content;

import java.util.Map;

/**
 * A pairing code created by the cloud function: the code shown to the user, the session it
 * belongs to, its lifetime in seconds, its expiry (epoch ms), the options the source asked for
 * ("groups", ...) and the source device's info. FunctionResultMapper fills it; a response without
 * a map gives null fields and zero ttl and expiry.
 */
public final class SyncMessage {
    public final String code;
    public final String sessionId;
    public final int ttlSeconds;
    public final long expiresAt;
    public final Map<String, Object> requestedOptions;
    public final Map<String, Object> sourceDeviceInfo;

    public SyncMessage(String code, String sessionId, int ttlSeconds, long expiresAt,
            Map<String, Object> requestedOptions, Map<String, Object> sourceDeviceInfo) {
        this.code = code;
        this.sessionId = sessionId;
        this.ttlSeconds = ttlSeconds;
        this.expiresAt = expiresAt;
        this.requestedOptions = requestedOptions;
        this.sourceDeviceInfo = sourceDeviceInfo;
    }
}
