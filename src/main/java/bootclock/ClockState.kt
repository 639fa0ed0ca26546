package bootclock

/** A device clock reading: the boot count (-1 when unknown) and the uptime at the time of reading. */
class ClockState(
    @JvmField val bootCount: Int,
    @JvmField val elapsedRealtime: Long,
    @JvmField val estimated: Boolean
)
