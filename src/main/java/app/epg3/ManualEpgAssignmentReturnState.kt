/*
 * Immutable snapshot of the guide: user, playlist, group, date, view mode, favorite flags, focused
 * view, channel and program, timeline start, and first visible position with offset for the guide
 * and grid lists.
 */
package app.epg3

import android.view.View
import org.threeten.bp.LocalDate

data class ManualEpgAssignmentReturnState(
    val userId: Long,
    val playlistId: Long,
    val groupId: Long,
    val date: LocalDate,
    val viewMode: ViewMode,
    val favoritesVisible: Boolean,
    val allFavoritesVisible: Boolean,
    val focusView: View?,
    val focusedChannelId: String?,
    val focusedProgramAnchorTime: Long?,
    val timelineFromUtcMillis: Long,
    val guideFirstVisiblePosition: Int,
    val guideFirstVisibleOffset: Int,
    val gridFirstVisiblePosition: Int,
    val gridFirstVisibleOffset: Int
)
