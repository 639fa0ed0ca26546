package app.content

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import app.sports.WatchSyncHelper
import app.core.RequestKey
import dispatch.DispatchFunction
import app.epg3.EpgSelection
import kotlinx.coroutines.CoroutineScope
import stalker.CatalogRegistry
import trakt.sync.DeviceCode

/**
 * Groups suspend helpers that each take the object they act on as an explicit first argument and
 * keep no state of their own between calls.
 */
class PlaylistContentLoader {
    /**
     * Resolves the owning playlist, then builds rows for one category. A user playlist reads from
     * its sync store, while any other playlist uses DAO queries filtered by offsetId, playlistId
     * and itemId. Any label other than LIVE, VOD or SERIE yields an empty list.
     */
    suspend fun loadContent(
        receiver: WatchSyncHelper,
        itemId: Long,
        param1: Long?,
        label: String,
        offsetId: Long
    ): List<CustomGroupContent> {
        val groupDao = receiver.groupDao
        val playlistDao = receiver.database.playlistDao()
        val groupEntity = groupDao.getGroupById(itemId)
        // Fallback order: the group's own playlistId, then the registry owner id only if it is
        // positive, then param1. For example, if the group is missing and findOwnerId returns 0,
        // takeIf gives null and param1 is used; if param1 is also null, the call returns an empty
        // list.
        val playlistId = groupEntity?.playlistId ?: (CatalogRegistry
            .findOwnerId(itemId)
            .takeIf { it > 0L } ?: param1 ?: return emptyList())

        // Every category is capped at 4000 items.
        return if (receiver.isUserPlaylist(playlistId)) {
            // Without sync settings nothing is loaded for any label, so the result is empty.
            val store = receiver.loadSyncSettings(playlistId) ?: return emptyList()
            val playlist = playlistDao.findByKey(playlistId)
            // May be null when the playlist row is absent; the same name is passed to every mapped
            // item of this branch.
            val providerName = playlist?.name
            when (label) {
                "LIVE" -> store.getGroupChannels(itemId)
                    .take(4000)
                    .map { receiver.toLiveItem(it, providerName, null) }

                "VOD" -> store.getFilms(itemId)
                    .take(4000)
                    .map { WatchSyncHelper.toFilmItem(it, providerName, null) }

                "SERIE" -> store.getSeries(itemId)
                    .take(4000)
                    .map { WatchSyncHelper.toSerieItem(it, providerName, null) }

                else -> emptyList()
            }
        } else {
            when (label) {
                "LIVE" -> {
                    // Group names looked up once per group id
                    val groupCache = LinkedHashMap<Long?, String?>()
                    // Each branch builds a fresh cache, so cached names live only for this one
                    // call.
                    receiver.database.chaineTvDao().findSince(
                        offsetId,
                        playlistId,
                        itemId
                    )
                        .take(4000)
                        .map { entity ->
                            val groupName = entity.lastSeen?.let { gid ->
                                groupCache.getOrPut(gid) {
                                    // getOrPut treats a stored null as missing. A group id whose
                                    // lookup yields no name is therefore queried again for every
                                    // later channel that carries it. The group's custom name wins
                                    // over its original name.
                                    groupDao.getGroupById(
                                        gid
                                    )?.let { it.customName ?: it.originalName }
                                }
                            }
                            // playlistName is fetched per row without caching. groupName falls
                            // back to the entity's own groupName when lastSeen is null or the
                            // lookup gives no name.
                            CustomGroupContent(
                                id = entity.id.toLong(),
                                playlistId = entity.sourceId,
                                playlistName = playlistDao.findByKey(entity.sourceId)?.name,
                                title = entity.name ?: entity.displayName,
                                subtitle = entity.groupName,
                                posterUrl = receiver.resolveChannelName(entity),
                                type = "LIVE",
                                original = entity,
                                groupName = groupName ?: entity.groupName
                            )
                        }
                }

                "VOD" -> {
                    // This cache is shared across all films of the call and handed to
                    // resolveGroupName on each row.
                    val groupCache = LinkedHashMap<Long?, String?>()
                    receiver.database.filmDao().findByGroup(
                        offsetId,
                        playlistId,
                        itemId
                    )
                        .take(4000)
                        .map { entity ->
                            CustomGroupContent(
                                id = entity.type.toLong(),
                                playlistId = entity.endTime,
                                playlistName = playlistDao.findByKey(entity.endTime)?.name,
                                title = entity.title,
                                subtitle = entity.imageUrl,
                                posterUrl = entity.releaseDate ?: entity.subtitleUrl,
                                type = "VOD",
                                original = entity,
                                groupName = WatchSyncHelper.resolveGroupName(
                                    receiver,
                                    entity.fileSize,
                                    entity.getGenre(),
                                    groupCache
                                )
                            )
                        }
                }

                "SERIE" -> {
                    // Separate cache for series rows, shared the same way as the film branch.
                    val groupCache = LinkedHashMap<Long?, String?>()
                    receiver.database.serieDao().findByIdRange(
                        offsetId,
                        playlistId,
                        itemId
                    )
                        .take(4000)
                        .map { entity ->
                            CustomGroupContent(
                                id = entity.providerId.toLong(),
                                playlistId = entity.episodeNumber,
                                playlistName = playlistDao.findByKey(entity.episodeNumber)?.name,
                                title = entity.title ?: entity.backdropUrl ?: "Serie ${entity.providerId}",
                                subtitle = entity.genre,
                                posterUrl = entity.posterUrl ?: entity.director,
                                type = "SERIE",
                                original = entity,
                                groupName = WatchSyncHelper.resolveGroupName(
                                    receiver,
                                    entity.updatedAt,
                                    entity.getGroup(),
                                    groupCache
                                )
                            )
                        }
                }

                else -> emptyList()
            }
        }
    }
    /**
     * Handles the outcome of a device-code request. Results for a session that no longer matches
     * are dropped. Otherwise the connecting flag is cleared and either the code is published or
     * the error path runs.
     */
    internal suspend fun applyGroupSettings(
        receiver: TraktSettingsViewModel,
        itemId: Long,
        offsetId: Long,
        param1: Throwable?,
        param2: DeviceCode?
    ) {
        if (!receiver.matchesSession(itemId, offsetId)) return

        // Cleared before branching so both the success and failure paths leave the connecting
        // state.
        receiver.connecting.postValue(false)

        // Success requires both conditions: no error and a code present.
        if (param1 == null && param2 != null) {
            receiver.username.postValue(param2)
            return
        }

        // Also reached when both arguments are null, so reportConnectError can receive a null
        // throwable.
        TraktSettingsViewModel.reportConnectError(receiver, param1)
        receiver.cancelPolling()
    }

    internal suspend fun checkAccess(
        receiver: EpgFragment,
        label: Long,
        offsetId: Long,
        param1: EpgSelection
    ): Boolean? {
        // Any exception from the favorite query becomes null. A null result therefore means the
        // check failed, while false means the channel is simply not a favorite.
        return runCatching {
            receiver.database.chaineFavoriteDao().isFavorite(param1.channelId, label, offsetId)
        }.getOrNull()
    }
    suspend fun scheduleAction(
        receiver: EpgFragment,
        itemId: Long,
        offsetId: Long,
        param1: CoroutineScope,
        param2: RequestKey
    ): Boolean {
        // Returns whatever ensureSession reports. The dispatch object bundles the scope, the
        // fragment and the request key with a fixed argument of 6.
        return receiver.ensureSession(
            itemId, offsetId,
            DispatchFunction(
                param1,
                receiver,
                param2,
                6
            )
        )
    }
}
