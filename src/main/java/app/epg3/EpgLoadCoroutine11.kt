/*
 * Builds the state for the EPG options popup by resolving a channel and then querying its group,
 * favourite flag, watch history, custom groups and recordings. The resolved channel sets sourceId,
 * actualChannelId and epgKey, and every later query depends on these values. Most lookups are
 * wrapped in runCatching, so a failed lookup gives null, false or an empty list instead of
 * aborting the whole load.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.RecordingEntity
import stalker.CatalogRegistry

internal suspend fun EpgFragment.loadEpgOptions(
    playlistId: Long,
    epgChannelId: Long,
    tvgId: Int?,
    channelId: String?,
    program: ProgramGuideSchedule?,
    userId: Long,
    activeRecordings: ArrayList<RecordingEntity>,
): EpgOptionsPopupState {
    val fragment = this
    // A failed context load gives null; its target item is then unavailable as the last channel
    // fallback.
    val context = runCatching {
        fragment.loadEntryContext(channelId, program)
    }.getOrNull()
    val database = fragment.database
    val chainDao = database.chaineTVDao()
    val contextChannel = runCatching {
        when {
            // An epgChannelId of -1 skips the source lookup; a null tvgId throws at the !! and
            // runCatching turns that into null.
            epgChannelId == -1L -> null
            fragment.isCatalogSource(epgChannelId) ->
                CatalogRegistry.getOrCreate(fragment.requireContext(), epgChannelId)
                    .getChannel(tvgId!!)
            else -> chainDao.findChannel(tvgId!!, userId, epgChannelId)
        }
    }.getOrNull()
    // Retried under playlistId only when the first lookup found nothing and playlistId is a
    // different id.
    val idChannel = if (contextChannel == null && playlistId != epgChannelId) {
        runCatching { chainDao.findChannel(tvgId!!, userId, playlistId) }.getOrNull()
    } else {
        null
    }
    // Priority is the source lookup, then the playlistId lookup, then the entry context's target
    // item.
    val channel = contextChannel ?: idChannel ?: context?.targetItem?.entity
    // With no channel and an epgChannelId of -1, sourceId becomes playlistId; an epgChannelId of 7
    // gives 7.
    val sourceId = channel?.sourceId ?: if (epgChannelId == -1L) playlistId else epgChannelId
    // This is outside runCatching, so a null tvgId throws here when no channel
    // resolved.
    val actualChannelId = channel?.id ?: tvgId!!
    // The channel's lastSeen value is used as the group id; it is -1 when no channel resolved, and
    // any value of 0 or below skips the group name lookup.
    val epgKey = channel?.lastSeen ?: -1L
    val genreCustomName = if (epgKey > 0) {
        runCatching {
            // The local group table is tried first, and the catalog is tried only for catalog
            // sources; the custom name wins over the original name.
            val genre = database.groupDao().getGroupById(epgKey)
                ?: if (fragment.isCatalogSource(sourceId)) {
                    CatalogRegistry.getOrCreate(fragment.requireContext(), sourceId).getGroup(epgKey, "LIVE")
                } else {
                    null
                }
            genre?.customName ?: genre?.originalName
        }.getOrNull()
    } else {
        null
    }
    // Without a source, the favourite and history flags are reported absent rather than queried.
    val hasReminder = if (sourceId != -1L) {
        runCatching {
            database.chaineFavoriteDao().isFavorite(actualChannelId, userId, sourceId)
        }.getOrDefault(false)
    } else {
        false
    }
    val hasCustomReminder = if (sourceId != -1L) {
        runCatching {
            database.watchHistoryDao().hasWatched(userId, sourceId, "LIVE", channelId)
        }.getOrDefault(false)
    } else {
        false
    }
    // Both custom group lists are queried only when custom groups are enabled, and they are empty
    // otherwise.
    val matchInBoth = EpgFragment.isCustomGroupsEnabled()
    val searchMatches = if (matchInBoth) {
        runCatching {
            fragment.customGroupRepository.findGroupsForChannel(userId, playlistId, "LIVE")
                .sortedWith(AscendingFieldComparator(15))
        }.getOrDefault(emptyList())
    } else {
        emptyList()
    }
    val genreSiblings = if (matchInBoth) {
        runCatching {
            // The containing groups are scoped by sourceId and by the resolved channel id, widened
            // to Long.
            loadGroupAsyncTask(
                repository = fragment.customGroupRepository,
                countryCode = userId,
                listChannelId = playlistId,
                deviceScope = sourceId,
                currentTimeStart = actualChannelId.toLong(),
            ).sortedWith(AscendingFieldComparator(14))
        }.getOrDefault(emptyList())
    } else {
        emptyList()
    }
    val files = runCatching { getStreamingFiles(userId, fragment.recordingRepositoryLazy.value) }
    if (files.isFailure) EpgFragment.channelNameRegex
    // A failed load falls back to activeRecordings.
    val streamingFiles = files.getOrDefault(activeRecordings)
    // actualGroupId takes epgKey unchanged, so it is -1 when no channel resolved.
    return EpgOptionsPopupState(
        channel = channel,
        actionPlaylistId = sourceId,
        actualChannelId = actualChannelId,
        actualGroupId = epgKey,
        groupName = genreCustomName,
        isFavorite = hasReminder,
        isInHistory = hasCustomReminder,
        availableCustomGroups = searchMatches,
        containingCustomGroups = genreSiblings,
        activeRecordings = streamingFiles,
        mutationContext = context,
    )
}
