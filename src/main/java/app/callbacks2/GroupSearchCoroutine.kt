/*
 * Returns a group's content list for the management activity, or an empty list when the owner is
 * not authenticated. A blank query loads the group's contents. Otherwise each term is queried in
 * turn on IO, and the results are merged without duplicates and then filtered.
 */
package app.callbacks2

import app.content.CustomGroupContent
import app.content.PlaylistGroupQuery
import app.sports.EpgCoroutine
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupSearchCoroutine(
    val owner: CustomGroupManagementActivity,
    val query: String,
    val groupId: Long,
    val terms: List<String>,
    val filter: String
) {
    @Suppress("UNCHECKED_CAST")
    @JvmName("run")
    public suspend fun run(): List<CustomGroupContent> {
        // An owner that isn't authenticated gets an empty list and no query is issued.
        if (!this.owner.isAuthenticated()) return emptyList()
        if (this.query.isBlank()) {
            return withContext(
                Dispatchers.IO,
                PlaylistGroupQuery(this.owner.repository, this.groupId, this.owner.userId,
                    this.owner.playlistId, null, 1) as suspend CoroutineScope.() -> List<CustomGroupContent>
            )
        } else {
            // An empty term list falls back to the whole query as a single term.
            val searchTerms = if (this.terms.isEmpty()) listOf(this.query) else this.terms
            // Results of all terms, first hit per type, id and playlist wins
            val seenKeys = LinkedHashMap<String, CustomGroupContent>()
            for (term in searchTerms) {
                val batch = withContext(
                    Dispatchers.IO,
                    EpgCoroutine(term, 60, this.owner.repository, this.groupId, this.owner.userId,
                        this.owner.playlistId, null) as suspend CoroutineScope.() -> List<CustomGroupContent>
                )
                for (item in batch) {
                    // For example, type live, id 5 and playlist 2 give the key live:5@2. Only the
                    // first item with a given key is kept, and the map preserves first-seen order.
                    val key = "${item.type}:${item.id}@${item.playlistId}"
                    seenKeys.putIfAbsent(key, item)
                }
            }
            val collected = seenKeys.values
            // The filter applies only on this search path; the blank-query result comes back
            // unfiltered.
            return collected.filter { CustomGroupManagementActivity.matchesQuery(it, this.filter) }
        }
    }
}
