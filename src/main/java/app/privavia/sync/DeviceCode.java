package app.privavia.sync;

import org.json.JSONObject;

/**
 * A device authorization started with POST /oauth/device/code: the code the app polls with, the
 * code and address shown to the user, and when it expires. The id given at construction is the
 * connection attempt the code belongs to; the poll reads it back as accountId.
 */
public final class DeviceCode {
    public final long accountId;
    public final String deviceCode;
    public final String userCode;
    public final String verificationUri;
    public final String verificationUriComplete;
    /** Epoch milliseconds. */
    public final long expiresAt;
    /** Seconds to wait between token polls (the server's interval, 5 when it sends none). */
    public final int interval;

    /**
     * body is the server's answer (device_code, user_code, verification_uri,
     * verification_uri_complete, expires_in and interval in seconds); expiresAt counts from now.
     */
    public DeviceCode(long requestId, JSONObject body) {
        this.accountId = requestId;
        this.deviceCode = body.optString("device_code", "");
        this.userCode = body.optString("user_code", "");
        this.verificationUri = body.optString("verification_uri", "");
        this.verificationUriComplete = body.optString("verification_uri_complete", "");
        this.expiresAt = System.currentTimeMillis() + body.optLong("expires_in", 0L) * 1000L;
        this.interval = body.optInt("interval", 5);
    }
}
