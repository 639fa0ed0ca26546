/*
 * Screen state: loading flag, nullable snapshot, selection, preset, running operation, status text
 * and navigation lock.
 */
package app.contentmanagement

data class PlaylistContentManagementUiState(
    val isLoading: Boolean,
    val snapshot: PlaylistStorageSnapshot?,
    val deleteSelection: DeleteSelection,
    val selectedPreset: ContentFilter?,
    val operationState: OperationState?,
    val statusLine: String,
    val isNavigationBlocked: Boolean
)
