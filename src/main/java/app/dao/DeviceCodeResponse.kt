package app.dao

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
)
