package app.timeshift

/**
 * Where appendPlaylist resumes in a media playlist: the first index to fetch, whether that index
 * was found by anchoring on known segments, the discontinuity epoch for the new segments and
 * whether a discontinuity is to be marked before them.
 */
internal data class CursorPlan(
    val startIndex: Int,
    val anchored: Boolean,
    val epoch: Long,
    val markDiscontinuity: Boolean,
)
