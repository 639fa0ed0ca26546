package app.dao

import org.json.JSONObject

/**
 * A pending Simkl PIN authorization: the code the user enters at [verificationUri], the device code
 * polled with, and the user, generation and connection revision it was started for. The poll
 * interval can be raised while polling ("slow_down", rate limits); entries are compared by
 * identity.
 */
class DeviceCodeResponse(
    @JvmField val deviceCode: String,
    @JvmField val userCode: String,
    @JvmField val verificationUri: String,
    @JvmField var pollIntervalSeconds: Int,
    @JvmField val expiresAtMillis: Long,
    @JvmField val userId: Long,
    @JvmField val generation: Long,
    @JvmField val connectionRevision: Long,
) {
    /**
     * From the device-authorization answer [body] (device_code, user_code, verification_uri,
     * interval and expires_in in seconds, as in OAuth's device flow). A missing interval polls
     * every 5 seconds; the expiry counts from now.
     */
    constructor(userId: Long, generation: Long, connectionRevision: Long, body: JSONObject) : this(
        body.optString("device_code", ""),
        body.optString("user_code", ""),
        body.optString("verification_uri", ""),
        body.optInt("interval", 5),
        System.currentTimeMillis() + body.optLong("expires_in", 0L) * 1000L,
        userId,
        generation,
        connectionRevision,
    )
}
