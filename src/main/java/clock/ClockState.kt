package clock

/** The stored clock state: boot count, authentication tag, last observed wall time and uptime. */
class ClockState(
    @JvmField val bootCount: Int,
    @JvmField val authenticationTag: ByteArray,
    @JvmField val lastObservedTimeMillis: Long,
    @JvmField val elapsedRealtimeMillis: Long
)
