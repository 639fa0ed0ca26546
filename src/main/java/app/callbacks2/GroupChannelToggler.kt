/*
 * Adds or removes a query-filtered batch of channels in a custom group. It loads the source
 * group's content on the IO dispatcher and keeps the rows that match the query. One action is
 * chosen for all of them from the caller's set of present keys. Each playlist section is then
 * removed or inserted in turn, and the totals are returned as one BulkFilterResult.
 */
package app.callbacks2

import app.content.CustomGroupContent
import app.content.GroupAssignLambda
import app.content.isCustomGroupFull
import app.content.insertEntries
import app.content.PlaylistContentLoader
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupChannelToggler(
    private val groupIdArg: Long,
    private val activity: CustomGroupManagementActivity,
    private val fromGroupId: Long,
    private val toGroupId: Long,
    private val query: String,
    private val existing: Set<ContentKey>,
) {
    suspend operator fun invoke(): BulkFilterResult? {
        // Returns null without doing any work once the activity is inactive; the same check in the
        // loop skips the remaining sections.
        if (!this.activity.isActive()) return null
        val repository: WatchSyncHelper = this.activity.repository
        val startOffset: Long? = this.activity.sourcePlaylistId
        val fetched: List<CustomGroupContent> = withContext(Dispatchers.IO) { PlaylistContentLoader().loadContent(repository, fromGroupId, startOffset, query, groupIdArg) }

        // Keep the channels matching the query, grouped by playlist.
        val grouped = fetched
            .asSequence()
            .filter(MatchFilter(0, query))
            .groupBy { it.playlistId }

        // Bulk toggle: REMOVE only when every matched channel is already present, else ADD.
        val queryText = query.trim().uppercase()
        // The isNotEmpty guard matters because all() on an empty map is true, so no matches would
        // otherwise pick REMOVE. For example, two fully present playlists give REMOVE, while one
        // missing key gives ADD.
        val allExisting = grouped.isNotEmpty() && grouped.all { (pid, rows) ->
            rows.all { ContentKey(queryText, it.id, pid) in existing }
        }
        val action = if (allExisting) MembershipAction.REMOVE else MembershipAction.ADD

        var applied = 0
        var anySectionChanged = false
        for ((sectionPlaylistId, rows) in grouped) {
            // distinct sends each channel id once per section, even when the loaded rows repeat
            // it.
            val ids = rows.map { it.id }.distinct()
            if (!this.activity.isActive() || ids.isEmpty()) continue
            if (action == MembershipAction.REMOVE) {
                val removed: Int = withContext(Dispatchers.IO) { GroupAssignLambda(ids, repository, queryText, toGroupId, sectionPlaylistId).assign() }
                applied += removed
                continue
            }
            // ADD path: count the channels of this playlist that are not present yet.
            val addedNow = ids.count { ContentKey(queryText, it, sectionPlaylistId) !in existing }
            val inserted: Int = withContext(Dispatchers.IO) { repository.insertEntries(ids, groupIdArg, sectionPlaylistId, queryText, toGroupId) }
            applied += inserted
            // For example, 5 new ids but only 3 inserted rows triggers the full-group check.
            if (inserted < addedNow) {
                // Fewer rows were inserted than expected: check whether the synced group hit its entry cap.
                val sectionChanged: Boolean = withContext(Dispatchers.IO) { repository.isCustomGroupFull(sectionPlaylistId, toGroupId) }
                if (sectionChanged) anySectionChanged = true
            }
        }

        // applied sums the rows removed or inserted across sections, which can differ from the
        // matched count.
        return BulkFilterResult(action, applied, anySectionChanged)
    }
}
