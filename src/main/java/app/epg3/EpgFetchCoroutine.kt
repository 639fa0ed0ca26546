package app.epg3

import com.albevo.wave_iptv.EpgFragment

/**
 * Delegates EPG data fetching to EpgFragment.
 */
suspend fun EpgFragment.fetchEpgEntry(
    channelName: String,
    channelUrl: String,
    startTime: Long,
    endTime: Long,
    logoUrl: String,
    epgUrl: String,
    category: String?,
    description: String?,
    isNew: Boolean,
    isLive: Boolean,
    isFinished: Boolean,
    isRecorded: Boolean
) {
    // Passes every argument through unchanged, with this fragment as the first argument.
    EpgFragment.fetchEpgEntry(
        this,
        channelName,
        channelUrl,
        startTime,
        endTime,
        logoUrl,
        epgUrl,
        category,
        description,
        isNew,
        isLive,
        isFinished,
        isRecorded
    )
}
