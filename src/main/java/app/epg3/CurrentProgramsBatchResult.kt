package app.epg3

/**
 * Programs keyed by id, plus the playlist ids whose lookup failed.
 */
data class CurrentProgramsBatchResult(
    val programs: Map<Long, CurrentProgramInfo>,
    val failedPlaylistIds: Set<Long>
)
