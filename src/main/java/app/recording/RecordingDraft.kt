/*
 * Carries a recording's channel, programme, timing and padding values as an immutable data class,
 * with existing* fields for values of a recording already stored. Times are in UTC milliseconds
 * and padding is in minutes.
 */
package app.recording

/**
 * equals, hashCode and copy cover all 25 primary properties, so copy can change a single field,
 * such as recordingId, and keep the rest.
 */
data class RecordingDraft(
    val recordingId: Long,
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelTvgId: String?,
    val groupId: Long,
    val isCustomGroupContext: Boolean,
    val channelName: String?,
    val channelLogoUrl: String?,
    val title: String,
    val description: String?,
    val note: String?,
    val programStartUtcMillis: Long,
    val programEndUtcMillis: Long,
    val startPaddingMinutes: Int,
    val endPaddingMinutes: Int,
    val epgProgramId: Long,
    val sourceUrl: String?,
    val programIconUrl: String?,
    val existingStatus: String?,
    val existingPlaybackUri: String?,
    val existingOutputPath: String?,
    val existingBytesRecorded: Long,
    val existingStartedAt: Long,
    val existingCompletedAt: Long
) {
    /**
     * Takes the 18 caller-supplied values and fills the rest with defaults: recordingId becomes
     * -1L, the three existing* strings become null and the three existing* longs become 0L.
     */
    constructor(
        userId: Long,
        playlistId: Long,
        channelId: Int,
        channelTvgId: String?,
        groupId: Long,
        isCustomGroupContext: Boolean,
        channelName: String?,
        channelLogoUrl: String?,
        title: String,
        description: String?,
        note: String?,
        programStartUtcMillis: Long,
        programEndUtcMillis: Long,
        startPaddingMinutes: Int,
        endPaddingMinutes: Int,
        epgProgramId: Long,
        sourceUrl: String?,
        programIconUrl: String?
    ) : this(
        -1L,
        userId,
        playlistId,
        channelId,
        channelTvgId,
        groupId,
        isCustomGroupContext,
        channelName,
        channelLogoUrl,
        title,
        description,
        note,
        programStartUtcMillis,
        programEndUtcMillis,
        startPaddingMinutes,
        endPaddingMinutes,
        epgProgramId,
        sourceUrl,
        programIconUrl,
        null,
        null,
        null,
        0L,
        0L,
        0L
    )
}
