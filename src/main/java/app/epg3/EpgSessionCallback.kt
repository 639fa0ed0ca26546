/*
 * Handles the outcome of a count load: kind 0 gets a Map of group ID to count on success, any
 * other kind a Throwable on failure. Both paths first ignore the result when the fragment's
 * currentTag no longer equals the tag captured at request time, then compare the captured user and
 * playlist with the session's active ones. Counts are applied only when both still match, while a
 * failure clears loading only when they differ.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import app.core.AppUtils

internal class EpgSessionCallback(
    private val capturedTag: Int,
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long,
    private val kind: Int,
) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any = when (kind) {
        0 -> {
            val counts = p1 as Map<Long, Int>
            if (capturedTag != fragment.currentTag) {
                Unit
            } else if (userId != fragment.sessionManager.activeUserId ||
                playlistId != fragment.sessionManager.activePlaylistId
            ) {
                // The session moved on: the counts are discarded but loading is cleared.
                fragment.setLoading(false)
                Unit
            } else {
                // The -999 entry is also sent to NetworkWarmer under the captured user and
                // playlist.
                val favoritesCount = counts[-999L]
                if (favoritesCount != null) {
                    NetworkWarmer.updateCount(userId, playlistId, -999L, favoritesCount)
                }
                fragment.groupAdapter?.setCounts(counts)

                // With no context attached the layout counts as not grouped by playlist, so the
                // playlist adapter is still updated.
                val isGroupedByPlaylist = fragment.context?.let {
                    AppUtils.getGroupMenuLayout(it) == "grouped_by_playlist"
                } ?: false

                if (!isGroupedByPlaylist) {
                    fragment.playlistGroupAdapter?.setCounts(counts)

                    counts[-999L]?.let { newCount ->
                        val selectedId = fragment.selectedGroupId
                        val playlistAdapter = fragment.playlistGroupAdapter

                        if (playlistAdapter != null) {
                            val isVisibleInAdapter = playlistAdapter.groups.any { it.id == -999L }
                            val shouldBeVisible = fragment.isFavoritesGroupVisible(newCount)

                            // Acts only on a mismatch, e.g. isFavoritesGroupVisible true while no
                            // -999 group is listed; a group adapter triggers a full reload,
                            // otherwise the list is patched in place.
                            if (shouldBeVisible != isVisibleInAdapter) {
                                if (fragment.groupAdapter != null) {
                                    fragment.reloadGroups()
                                } else {
                                    val targetId = fragment.resolveGroupId(fragment.pendingGroupId, -1L)
                                    // The -999 group is removed; when it should show and a
                                    // target ID resolved, that target group is put first.
                                    val processedGroups = playlistAdapter.groups.filter { it.id != -999L }
                                    playlistAdapter.setGroups(
                                        if (shouldBeVisible && targetId != -1L) listOf(fragment.groupEntityFor(targetId)) + processedGroups
                                        else processedGroups,
                                    )

                                    if (!shouldBeVisible && fragment.groupRefreshEnabled) {
                                        // Posted so the reload runs after this callback returns;
                                        // with no view nothing is posted.
                                        fragment.view?.post { fragment.reloadGroups() }
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }
        }
        else -> {
            p1 as Throwable
            if (capturedTag != fragment.currentTag) {
                Unit
            } else if (userId == fragment.sessionManager.activeUserId &&
                playlistId == fragment.sessionManager.activePlaylistId
            ) {
                Unit
            } else {
                fragment.setLoading(false)
                Unit
            }
        }
    }
}
