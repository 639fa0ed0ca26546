package app.epg3

/**
 * EPG data stamped with capture uptime and the channel and playlist ids of its programs.
 */
internal data class IntegratedNavigatorWarmState(
    val capturedAtUptimeMs: Long,
    val data: EpgResult,
    val programsChannelId: Int,
    val programsPlaylistId: Long
)
