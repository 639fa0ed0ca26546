package app.timeshift

/** The time span held by the local cache: first segment start to last segment end, in UTC ms. */
data class TimeshiftWindow(
    val startUtcMs: Long,
    val endUtcMs: Long,
    val durationMs: Long,
    val totalSizeBytes: Long,
    val segmentCount: Int,
)
