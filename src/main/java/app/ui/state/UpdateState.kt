package app.ui.state

import app.core.ContentType

/**
 * Update state
 */
data class UpdateState(
    val isRunning: Boolean = false,
    val progress: Int = 0,
    val status: kotlin.String = "",
    val currentStep: UpdateStage = UpdateStage.IDLE,
    val error: Candidate? = null,
    val lastUpdateTime: Long = 0L,
    val itemsUpdated: UpdateStats = UpdateStats(),
    val currentContentType: ContentType = ContentType.FILMS,
    val contentTypeProgress: kotlin.collections.Map<ContentType, kotlin.Int> = kotlin.collections.mapOf<ContentType, kotlin.Int>(ContentType.FILMS to 0, ContentType.SERIES to 0, ContentType.CHANNELS to 0, ContentType.EPG to 0),
    val contentTypeCompleted: kotlin.collections.Map<ContentType, kotlin.Boolean> = kotlin.collections.mapOf<ContentType, kotlin.Boolean>(ContentType.FILMS to false, ContentType.SERIES to false, ContentType.CHANNELS to false, ContentType.EPG to false),
    val contentTypeCurrent: kotlin.collections.Map<ContentType, kotlin.Int> = kotlin.collections.mapOf<ContentType, kotlin.Int>(ContentType.FILMS to -1, ContentType.SERIES to -1, ContentType.CHANNELS to -1, ContentType.EPG to -1),
    val contentTypeTotal: kotlin.collections.Map<ContentType, kotlin.Int> = kotlin.collections.mapOf<ContentType, kotlin.Int>(ContentType.FILMS to -1, ContentType.SERIES to -1, ContentType.CHANNELS to -1, ContentType.EPG to -1),
    val contentTypeStatus: kotlin.collections.Map<ContentType, kotlin.String> = kotlin.collections.mapOf<ContentType, kotlin.String>(ContentType.FILMS to "", ContentType.SERIES to "", ContentType.CHANNELS to "", ContentType.EPG to ""),
    val contentTypeEnabled: kotlin.collections.Map<ContentType, kotlin.Boolean> = kotlin.collections.mapOf<ContentType, kotlin.Boolean>(ContentType.FILMS to false, ContentType.SERIES to false, ContentType.CHANNELS to false, ContentType.EPG to false),
    val contentTypeLastAttempt: kotlin.collections.Map<ContentType, kotlin.Long> = kotlin.collections.mapOf<ContentType, kotlin.Long>(ContentType.FILMS to 0L, ContentType.SERIES to 0L, ContentType.CHANNELS to 0L, ContentType.EPG to 0L)
)
