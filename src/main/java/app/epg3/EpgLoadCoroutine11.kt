package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import stalker.CatalogRegistry
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the options popup state. Every lookup is wrapped in runCatching, so a failing query gives
 * null, false or an empty list instead of aborting.
 */
internal suspend fun CoroutineScope.loadEpgOptions(
    fragment: EpgFragment,
    groupId: Long,
    requestedSourceId: Long,
    requestedChannelId: Int?,
    playlistType: String,
    selectedEntry: ChannelMutationContext,
    nowSeconds: Long,
    fallbackChannels: ArrayList<ChaineTVEntity>,
): EpgOptionsPopupState {
    val context = runCatching {
        fragment.loadEntryContext(playlistType, selectedEntry)
    }.getOrNull()
    val database = fragment.database
    val chainDao = database.chaineTVDao()
    val contextChannel = runCatching {
        when {
            // A source id of -1 means there is no source, so no channel lookup is made.
            requestedSourceId == -1L -> null
            fragment.isCatalogSource(requestedSourceId) ->
                CatalogRegistry.getOrCreate(fragment.requireContext(), requestedSourceId)
                    .getChannel(requestedChannelId!!)
            else -> chainDao.findChannel(requestedChannelId!!, nowSeconds, requestedSourceId)
        }
    }.getOrNull()
    // Retried under groupId only when the first lookup found nothing and groupId is a different
    // id.
    val idChannel = if (contextChannel == null && groupId != requestedSourceId) {
        runCatching { chainDao.findChannel(requestedChannelId!!, nowSeconds, groupId) }.getOrNull()
    } else {
        null
    }
    // Priority is the source lookup, then the groupId lookup, then the entry context's target
    // item.
    val channel = contextChannel ?: idChannel ?: context?.targetItem?.entry
    val sourceId = channel?.sourceId ?: if (requestedSourceId == -1L) groupId else requestedSourceId
    // This is outside runCatching, so a null requestedChannelId throws here when no channel
    // resolved.
    val channelId = channel?.id ?: requestedChannelId!!
    val epgKey = channel?.lastSeen ?: -1L
    // Non-positive keys skip the genre lookup. The database is tried before the catalog.
    val genreCustomName = if (epgKey > 0) {
        runCatching {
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
    // Without a source, reminders are reported absent rather than queried.
    val hasReminder = if (sourceId != -1L) {
        runCatching {
            database.reminderDao().exists(channelId, nowSeconds, sourceId)
        }.getOrDefault(false)
    } else {
        false
    }
    val hasCustomReminder = if (sourceId != -1L) {
        runCatching {
            database.customReminderDao().exists(nowSeconds, sourceId, playlistType)
        }.getOrDefault(false)
    } else {
        false
    }
    val matchInBoth = EpgFragment.isCustomGroupsEnabled()
    val searchMatches = if (matchInBoth) {
        runCatching {
            fragment.customGroupRepository.findGroupsForChannel(nowSeconds, groupId, "LIVE")
                .sortedWith(ListComparator(15))
        }.getOrDefault(emptyList())
    } else {
        emptyList()
    }
    val genreSiblings = if (matchInBoth) {
        runCatching {
            loadGroupAsyncTask(
                repository = fragment.customGroupRepository,
                countryCode = nowSeconds,
                listChannelId = groupId,
                deviceScope = sourceId,
                currentTimeStart = channelId.toLong(),
            ).sortedWith(ListComparator(14))
        }.getOrDefault(emptyList())
    } else {
        emptyList()
    }
    val files = runCatching { getStreamingFiles(nowSeconds, fragment.recordingRepositoryLazy.value) }
    if (files.isFailure) EpgFragment.channelNameRegex
    // A failed load falls back to fallbackChannels.
    val streamingFiles = files.getOrDefault(fallbackChannels)
    return EpgOptionsPopupState(
        channelEntity = channel,
        actionPlaylistId = sourceId,
        actualChannelId = channelId,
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
