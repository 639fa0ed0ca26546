package customgroups

import app.content.CustomGroupContent
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * CustomGroupManagementActivity.loadContent's search when no filter group is set: searches the
 * current section's content type in every playlist of the user, once per query variant (the raw
 * query, its normalized form and its wildcard form, used as LIKE patterns), at most 60 rows per
 * playlist and variant. As in GroupSearchCoroutine: a signed-out screen gets an empty list; with
 * no variants the whole query is the one term (a blank one matches every row up to the cap); the
 * first hit per type, id and playlist is kept, in order of first appearance; the merged hits are
 * then filtered with matchesQuery against the normalized query.
 */
class SearchAllTask(
    private val activity: CustomGroupManagementActivity,
    private val query: String,
    private val userId: Long,
    private val variants: List<String>,
    private val normalizedQuery: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {

    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> {
        if (!activity.isAuthenticated()) return emptyList()
        val terms = if (variants.isEmpty()) listOf(query.trim()) else variants
        val repository = activity.repository
        val type = activity.currentType
        val found = LinkedHashMap<String, CustomGroupContent>()
        for (playlist in repository.loadPlaylistsForUser(userId, null)) {
            val playlistId = playlist.playlistId
            for (variant in terms) {
                val items: List<CustomGroupContent> = when (type) {
                    CustomGroupManagementActivity.REQUEST_TYPE_LIVE ->
                        repository.chaineTVDao.searchByName(userId, playlistId, "%$variant%", 0, LIMIT)
                            .map { repository.toLiveItem(it, playlist.name, null) }
                    CustomGroupManagementActivity.REQUEST_TYPE_VOD ->
                        repository.filmDao.findByTitleInPlaylist(userId, playlistId, "%$variant%")
                            .map { WatchSyncHelper.toFilmItem(it as FilmEntity, playlist.name, null) }
                    CustomGroupManagementActivity.REQUEST_TYPE_SERIES ->
                        repository.serieDao.search(playlistId, userId, variant)
                            .map { WatchSyncHelper.toSerieItem(it, playlist.name, null) }
                    else -> emptyList()
                }
                for (item in items) {
                    found.putIfAbsent("${item.type}:${item.id}@${item.playlistId}", item)
                }
            }
        }
        return found.values.filter { CustomGroupManagementActivity.matchesQuery(it, normalizedQuery) }
    }

    private companion object {
        const val LIMIT = 60
    }
}
