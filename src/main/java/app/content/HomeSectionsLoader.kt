package app.content

import com.albevo.wave_iptv.ChaineTVEntity
import app.sports.WatchSyncHelper

/**
 * True when group sync is enabled for the playlist and the custom group already holds 2000 or
 * more of the playlist's entries.
 */
fun WatchSyncHelper.isCustomGroupFull(playlistId: Long, groupId: Long): Boolean {
    val state = groupSyncDao.findState(playlistId)
    // Counting happens only for a synced playlist; a missing or disabled state never counts as full.
    return state != null && state.enabled && customGroupEntryDao.countEntriesForPlaylist(groupId, playlistId) >= 2000
}

/**
 * Resolves the user's entries of a custom group into displayable items, keeping the entry order.
 */
fun WatchSyncHelper.loadCustomGroupItems(groupId: Long, userId: Long): List<CustomGroupContent> {
    val groups = groupDao
    val playlists = playlistDao
    // Only this user's entries are kept, in the order the dao returns them.
    val entries = customGroupEntryDao.getEntriesForGroup(groupId).filter { it.userId == userId }
    val group = groups.getGroupById(groupId)
    val groupName = group?.customName ?: group?.originalName
    // Shared across all entries so each category's group name is resolved only once.
    val groupNameCache = LinkedHashMap<Long, String?>()
    val remoteItems = LinkedHashMap<String, CustomGroupContent>()

    // Entries of remote playlists are fetched in batches per playlist and content type
    for ((key, value) in entries.groupBy { it.playlistId to it.contentType }) {
        val entryPlaylistId = key.first
        // Entries of local playlists are skipped here and resolved by the database lookup below.
        if (!isUserPlaylist(entryPlaylistId)) continue
        // A remote playlist without a catalog also falls through to the database lookup.
        val catalog = loadSyncSettings(entryPlaylistId) ?: continue
        val playlistName = playlists.findByKey(entryPlaylistId)?.name
        val ids = value.map { it.contentId.toInt() }
        val items = when (key.second) {
            "SERIE" -> catalog.findSeriesByIds(ids).map { WatchSyncHelper.toSerieItem(it, playlistName, groupName) }
            "LIVE" -> catalog.getChannelsByIds(ids).map { toLiveItem(it, playlistName, groupName) }
            "VOD" -> catalog.findFilmsByIds(ids).map { WatchSyncHelper.toFilmItem(it, playlistName, groupName) }
            else -> emptyList()
        }
        for (item in items) {
            // Items with equal keys overwrite each other, so a duplicate entry resolves to the
            // same item.
            remoteItems[WatchSyncHelper.itemKeyOf(this, item)] = item
        }
    }

    val result = ArrayList<CustomGroupContent>()
    // Walking the entries rather than remoteItems keeps the stored entry order; an entry found
    // neither remotely nor locally is dropped.
    for (entry in entries) {
        // Anything not resolved remotely is looked up in the local database
        val item = remoteItems["${entry.contentType}:${entry.contentId}@${entry.playlistId}"]
            ?: when (entry.contentType) {
                "SERIE" -> serieDao.findSerie(entry.contentId.toInt(), userId, entry.playlistId)?.let { serie ->
                    val playlistName = playlists.findByKey(serie.episodeNumber)?.name
                    CustomGroupContent(
                        serie.providerId.toLong(),
                        serie.episodeNumber,
                        playlistName,
                        serie.backdropUrl ?: serie.title ?: "Serie ${serie.providerId}",
                        serie.genre ?: serie.description,
                        serie.posterUrl,
                        "SERIE",
                        serie,
                        groupName ?: WatchSyncHelper.resolveGroupName(this, serie.updatedAt, serie.getGroup(), groupNameCache)
                    )
                }
                "LIVE" -> chaineTVDao.findChannel(entry.contentId.toInt(), userId, entry.playlistId)?.let { channel ->
                    val sectionName = groupName
                        ?: channel.groupName?.takeIf { !it.isBlank() }
                        ?: groups.getGroupById(channel.lastSeen ?: -1L).let { it?.customName ?: it?.originalName }
                    val playlistName = playlists.findByKey(channel.sourceId)?.name
                    CustomGroupContent(
                        channel.id.toLong(),
                        channel.sourceId,
                        playlistName,
                        channel.name ?: channel.groupName!!,
                        channel.groupName,
                        resolveChannelName(channel),
                        "LIVE",
                        channel,
                        sectionName
                    )
                }
                "VOD" -> filmDao.findFilm(entry.contentId.toInt(), userId, entry.playlistId)?.let { film ->
                    val playlistName = playlists.findByKey(film.endTime)?.name
                    CustomGroupContent(
                        film.type.toLong(),
                        film.endTime,
                        playlistName,
                        film.title!!,
                        film.imageUrl ?: film.description,
                        film.releaseDate,
                        "VOD",
                        film,
                        groupName ?: WatchSyncHelper.resolveGroupName(this, film.fileSize, film.getGenre(), groupNameCache)
                    )
                }
                else -> null
            }
        if (item != null) {
            result.add(item)
        }
    }
    return result
}
