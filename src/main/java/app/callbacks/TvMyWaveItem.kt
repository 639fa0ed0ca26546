/*
 * Holds every value one channel card needs, from channel and programme fields to reminder,
 * recording and grid-timeline state. Because it is a data class, equals, hashCode and copy cover
 * all constructor properties, so two cards with the same stableId but any other differing field
 * are unequal.
 */
package app.callbacks

data class TvMyWaveItem(
    val stableId: String,
    val sectionId: ChannelTab,
    val kind: BadgeType,
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelTvgId: String?,
    val groupId: Long,
    val isCustomGroupContext: Boolean,
    val channelName: String,
    val channelLogoUrl: String?,
    val liveStreamUrl: String?,
    val playbackUri: String?,
    val cardTitle: String,
    val cardSubtitle: String?,
    val cardMeta: String?,
    val detailTitle: String,
    val detailDescription: String?,
    val detailStartUtcMillis: Long,
    val detailEndUtcMillis: Long,
    val detailProgramIconUrl: String?,
    val progressPercent: Int?,
    val progressLabel: String? = null,
    val badgeText: String?,
    val badgeKind: CardStatus,
    val reminderId: Long = -1L,
    val recordingId: Long = -1L,
    val recordingStatus: String? = null,
    val bytesRecorded: Long = 0L,
    val failureReason: String? = null,
    val recordedDurationMillis: Long? = null,
    val gridTimelineStartUtcMillis: Long = 0L,
    val gridTimelineEndUtcMillis: Long = 0L,
    val gridProgressPercent: Int? = null,
    val isProgramGap: Boolean = false,
    val favorite: Boolean = false,
) {
    /**
     * playbackUri wins when set. For example, playbackUri null with liveStreamUrl "a" gives "a",
     * and the result is null only when both are null.
     */
    fun resolveUrl(): String? = playbackUri ?: liveStreamUrl
}
