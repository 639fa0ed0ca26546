/*
 * Reads either playlist groups or recent content for one user through the repository held in
 * ownerId, and the mode passed to run chooses which. Both paths split playlists by
 * AppUtils.isStalkerPlaylist. Stalker playlists are read from the settings returned by
 * loadSyncSettings, and all others from the group, series, channel and film DAOs. The string held
 * in channelId acts as the group type (SERIE, LIVE, VOD) for both paths. Each call builds fresh
 * result lists and keeps no state between calls.
 */
package app.content

import app.core.AppUtils
import app.core.buildLabel
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Mode 0 lists the groups of one or all playlists with their item counts;
 * any other mode lists the latest content, at most 40 items without duplicates.
 */
class PlaylistGroupQuery(
    private val mode: Int,
    private val ownerId: WatchSyncHelper,
    private val sessionToken: Long,
    private val playlistId: Long?,
    private val channelId: String,
) {
    /**
     * sessionToken is passed on as the user id and channelId as the group type string, and both
     * paths read through the same repository held in ownerId.
     */
    suspend fun run(): List<Any> = when (mode) {
        0 -> loadGroups(ownerId, sessionToken, playlistId, channelId)
        else -> loadContent(ownerId, sessionToken, playlistId, channelId)
    }

    /**
     * Falls back from the custom name to the original name and then to the category id, and gives
     * an empty string when all three are null, so a title is never null.
     */
    private fun groupTitle(group: GroupEntity) =
        group.customName ?: group.originalName ?: group.categoryId ?: ""

    /**
     * Returns StandardGroup entries in playlist order, or an empty list when there are no target
     * playlists.
     */
    private fun loadGroups(
        repository: WatchSyncHelper,
        userId: Long,
        initialPlaylistId: Long?,
        groupType: String,
    ): List<Any> {
        val dao = repository.playlistDao as PlaylistDao
        val groupDao = repository.groupDao as GroupDao
        // A given playlist id yields exactly one target even when findByKey finds no row, and its
        // name is then null. The elvis branch runs only when no id is given, and it then covers
        // every playlist of the user.
        val targets = initialPlaylistId
            ?.let { listOf(it to dao.findByKey(it)?.name) }
            ?: dao.findByUser(userId).map { it.playlistId to it.name }
        if (targets.isEmpty()) return emptyList()
        val groups = arrayListOf<StandardGroup>()
        for ((playlistId, playlistName) in targets) {
            val playlist = dao.findByKey(playlistId)
            // Stalker playlists take their groups from the sync settings instead of the group
            // table and are skipped when no settings load. Their groups are added with count -1
            // because nothing is counted, so empty categories still appear.
            if (AppUtils.isStalkerPlaylist(playlist)) {
                val prefs = repository.loadSyncSettings(playlistId) ?: continue
                for (group in prefs.getCategories(groupType)) {
                    groups.add(
                        StandardGroup(
                            group.id,
                            groupTitle(group),
                            playlistName = playlistName,
                            playlistId = playlistId,
                            count = -1,
                        ),
                    )
                }
            } else {
                // Custom groups are dropped, and a visible group is kept when its userId is null
                // or matches this user.
                val rows = groupDao.getGroupsByPlaylistType(playlistId, groupType)
                    .filterNot { it.isCustom }.filter { g ->
                        g.isVisible && (g.userId == null || g.userId == userId)
                    }
                for (group in rows) {
                    // Each group type is counted by its own DAO, and any other type string gives
                    // 0, so such groups never reach the list.
                    val count = when (groupType) {
                        "SERIE" -> (repository.serieDao as SerieDao).countByRange(
                            userId,
                            playlistId,
                            group.id,
                        )

                        "LIVE" -> (repository.chaineTVDao as ChaineTVDao).countByGroup(
                            userId,
                            playlistId,
                            group.id,
                        )

                        "VOD" -> (repository.filmDao as FilmDao).countInGroup(
                            userId,
                            playlistId,
                            group.id,
                        )

                        else -> 0
                    }
                    // Only groups with at least one item are returned; for example, a LIVE group
                    // with 0 channels for this user is left out.
                    if (count > 0) groups.add(
                        StandardGroup(
                            group.id,
                            groupTitle(group),
                            playlistName = playlistName,
                            playlistId = playlistId,
                            count = count,
                        ),
                    )
                }
            }
        }
        return groups
    }

    /**
     * Returns at most 40 CustomGroupContent items, with stalker items first, then database items
     * when allowed, and duplicates removed.
     */
    private fun loadContent(
        repository: WatchSyncHelper,
        userId: Long,
        initialPlaylistId: Long?,
        groupType: String,
    ): List<Any> {
        val dao = repository.playlistDao as PlaylistDao
        val groupDao = repository.groupDao as GroupDao
        val items = arrayListOf<CustomGroupContent>()
        // Only playlists accepted by isStalkerPlaylist are read from settings here, and the
        // database branch below reads the rest.
        val stalkerTargets = repository.loadPlaylistsForUser(userId, initialPlaylistId)
            .filter(AppUtils::isStalkerPlaylist)
        for (playlist in stalkerTargets) {
            val prefs = repository.loadSyncSettings(playlist.playlistId) ?: continue
            val snapshot = arrayListOf<CustomGroupContent>()
            // SERIE and the default branch read only the first category of their type, while LIVE
            // takes every channel in the settings. Any type other than SERIE or LIVE falls into
            // the VOD branch.
            when (groupType) {
                "SERIE" -> {
                    // The category read holds the settings object's monitor, but the getSeries
                    // call below runs outside it.
                    val group =
                        synchronized(prefs) { prefs.getCategories("SERIE") }.firstOrNull()
                    val series: List<SerieEntity>? = group?.let { prefs.getSeries(it.id) }
                    for (serie in series ?: emptyList()) {
                        snapshot.add(
                            WatchSyncHelper.toSerieItem(
                                serie,
                                playlist.name,
                                null
                            )
                        )
                    }
                }

                "LIVE" -> {
                    for (channel in prefs.getChannels()) {
                        snapshot.add(repository.toLiveItem(channel, playlist.name, null))
                    }
                }

                else -> {
                    val group =
                        synchronized(prefs) { prefs.getCategories("VOD") }.firstOrNull()
                    val films = group?.let { prefs.getFilms(it.id) }
                    for (film in films ?: emptyList()) {
                        snapshot.add(
                            WatchSyncHelper.toFilmItem(
                                film,
                                playlist.name,
                                null
                            )
                        )
                    }
                }
            }
            // Each playlist's snapshot is appended whole, so items are ordered by playlist and
            // then by settings order.
            items.addAll(snapshot)
        }
        // The cap applies across all stalker playlists together; for example, 30 items from the
        // first and 25 from the second keep all 30 and the first 10 of the second.
        val stalkerItems = items.take(40)
        // Database items are read when no playlist is given or the given one is not a user
        // playlist. Otherwise the stalker items alone are returned below.
        if (initialPlaylistId == null || !repository.isUserPlaylist(initialPlaylistId)) {
            // One cache is shared by every item mapped in this branch, so a group id whose name is
            // found is looked up only once per call.
            val groupCache = linkedMapOf<Long, String?>()
            // Each branch calls a playlist-specific DAO query when a playlist id is given and a
            // user-wide query otherwise, with a limit of 40 for series and films but none for
            // channels.
            var rest = when (groupType) {
                "SERIE" -> {
                    val seriesDao = repository.serieDao as SerieDao
                    val series =
                        initialPlaylistId?.let { seriesDao.findByProviderRange(40, userId, it) }
                            ?: seriesDao.findRecent(40, userId)
                    series.map { serie ->
                        val playlist = serie.episodeNumber
                        CustomGroupContent(
                            serie.providerId.toLong(),
                            playlist,
                            dao.findByKey(playlist)?.name,
                            serie.backdropUrl ?: serie.title
                            ?: buildLabel(serie.providerId, "Serie "),
                            serie.genre,
                            serie.posterUrl ?: serie.director,
                            "SERIE",
                            serie,
                            WatchSyncHelper.resolveGroupName(
                                repository,
                                serie.updatedAt,
                                serie.group,
                                groupCache,
                            ),
                        )
                    }
                }

                "LIVE" -> {
                    val channelDao = repository.chaineTVDao as ChaineTVDao
                    val channels =
                        initialPlaylistId?.let { channelDao.findFavorites(userId, it) }
                            ?: channelDao.findAllInPlaylist(userId)
                    channels.map { channel ->
                        CustomGroupContent(
                            channel.id.toLong(),
                            channel.sourceId,
                            dao.findByKey(channel.sourceId)?.name,
                            channel.name ?: channel.customName,
                            channel.groupName,
                            repository.resolveChannelName(channel),
                            "LIVE",
                            channel,
                            channel.lastSeen?.let { g ->
                                groupCache.getOrPut(g) {
                                    // The custom name is preferred over the original. getOrPut
                                    // treats a stored null as absent, so a group id without a name
                                    // is looked up again for every channel that uses it.
                                    groupDao.getGroupById(g)?.let { it.customName ?: it.originalName }
                                }
                            },
                        )
                    }
                }

                else -> {
                    val filmDao = repository.filmDao as FilmDao
                    val films = initialPlaylistId?.let { filmDao.findTop(40, userId, it) }
                        ?: filmDao.findByLimit(40, userId)
                    films.map { film ->
                        val playlist = film.endTime
                        CustomGroupContent(
                            film.type.toLong(),
                            playlist,
                            dao.findByKey(playlist)?.name,
                            film.title,
                            film.imageUrl,
                            film.releaseDate ?: film.subtitleUrl,
                            "VOD",
                            film,
                            WatchSyncHelper.resolveGroupName(
                                repository,
                                film.fileSize,
                                film.genre,
                                groupCache,
                            ),
                        )
                    }
                }
            }
            // With no playlist given, items from user playlists are dropped, so the user-wide
            // queries add only items from other playlists.
            if (initialPlaylistId == null) rest = rest.filterNot { repository.isUserPlaylist(it.playlistId) }
            val seenItemKeys = hashSetOf<Any>()
            // Stalker items come before database items, so when itemKeyOf gives the same key
            // twice, the stalker item is kept because the set's add returns false for a repeated
            // key. With 40 distinct stalker items, the final take(40) leaves no room for database
            // items.
            return (stalkerItems + rest).filter { seenItemKeys.add(WatchSyncHelper.itemKeyOf(repository, it)) }
                .take(40)
        }
        // Reached only when the given playlist is a user playlist, and the stalker items are then
        // the whole result.
        return stalkerItems
    }
}
