/*
 * Immutable snapshot of the name rules screen that is replaced through copy. Its defaults describe
 * an uninitialized screen with channel scope, live content, the current-playlist source and -1
 * ids, no presets or selections, and a dirty preview that is not yet loading.
 */
package app.namerules

data class NameRulesUiState(
    val isInitialized: Boolean = false,
    val context: NameRuleContext = NameRuleContext(
        ContextScope.CHANNELS,
        ContentType.LIVE,
        PlaylistSource.CHANNEL_CURRENT_PLAYLIST,
        -1L,
        -1L,
        -1L
    ),
    val presets: List<NameRulePreset> = emptyList(),
    val selectedPresetId: String? = null,
    val selectedStepId: String? = null,
    val previewRows: List<ChannelListItem> = emptyList(),
    val summary: NamePreviewSummary = NamePreviewSummary(),
    val isPreviewDirty: Boolean = true,
    val isLoadingPreview: Boolean = false,
    val isApplying: Boolean = false,
    val previewRequestId: Long? = null,
    val applyResult: ApplyResult? = null,
    val toastMessage: String? = null,
    /** Bumped by each apply, so a preview collected before it is dropped. */
    val collectionGeneration: Int = 0
)
