/*
 * Extension functions that assemble home-screen content from the receiver's DAOs and stores. One
 * checks whether a custom group has reached its entry cap for a synced playlist. One turns a
 * user's custom-group entries into display items, first resolving remote playlist content in
 * batches and then falling back to one database lookup per entry. One builds the My Wave sections
 * from paged favorites and history, upcoming reminders enriched with EPG program data, and
 * recordings split by status. The parental filter is applied to those sections last.
 */
package app.content

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import epg.ChannelKey
import epg.EpgRepository
import app.sync3.SyncManager
import app.callbacks.ChannelPageLoader
import app.callbacks.HistoryLambda
import app.callbacks.CardStatus
import app.callbacks.DispatchingComparator
import app.callbacks.TvMyWaveItem
import app.callbacks.BadgeType
import app.callbacks.TvMyWaveSection
import app.callbacks.ChannelTab
import app.groups.ParentalFilter
import app.sports.WatchSyncHelper
import app.core.PlaylistAuthCache
import app.core.StringUtils
import app.core.EpgTimezone
import util.ProfileSettings
import app.core.TimeFormatUtils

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
    // Only the requested user's entries are kept, filtering in memory after all of the group's
    // entries are loaded; their order here becomes the order of the final result.
    val entries = customGroupEntryDao.getEntriesForGroup(groupId).filter { it.userId == userId }
    val group = groups.getGroupById(groupId)
    // A custom name wins over the original name; when the group row is missing, groupName stays
    // null and each locally resolved item falls back to its own group lookup below.
    val groupName = group?.customName ?: group?.originalName
    // The same map is passed to every resolveGroupName call in the second loop, so all entries
    // share it.
    val groupNameCache = LinkedHashMap<Long, String?>()
    val remoteItems = LinkedHashMap<String, CustomGroupContent>()

    // Entries of remote playlists are fetched in batches per playlist and content type
    for ((key, value) in entries.groupBy { it.playlistId to it.contentType }) {
        val entryPlaylistId = key.first
        // Batches whose playlist fails isUserPlaylist or has no sync settings are skipped here;
        // their entries are then looked up in the local database by the second loop.
        if (!isUserPlaylist(entryPlaylistId)) continue
        val catalog = loadSyncSettings(entryPlaylistId) ?: continue
        val playlistName = playlists.findByKey(entryPlaylistId)?.name
        // contentId is narrowed to Int for the catalog lookups, for example 42L becomes 42; the
        // local lookups below narrow it the same way.
        val ids = value.map { it.contentId.toInt() }
        // Content types other than SERIE, LIVE and VOD yield no remote items, and the second loop
        // also returns null for them, so such entries are dropped.
        val items = when (key.second) {
            "SERIE" -> catalog.findSeriesByIds(ids).map { WatchSyncHelper.toSerieItem(it, playlistName, groupName) }
            "LIVE" -> catalog.getChannelsByIds(ids).map { toLiveItem(it, playlistName, groupName) }
            "VOD" -> catalog.findFilmsByIds(ids).map { WatchSyncHelper.toFilmItem(it, playlistName, groupName) }
            else -> emptyList()
        }
        for (item in items) {
            // Items are stored under itemKeyOf, but the second loop reads them with the string
            // contentType:contentId@playlistId, for example LIVE:42@7, so the two keys must match
            // for a remote item to be found.
            remoteItems[WatchSyncHelper.itemKeyOf(this, item)] = item
        }
    }

    val result = ArrayList<CustomGroupContent>()
    // Walking the original entries rather than the batches keeps the user's entry order; entries
    // that resolve to nothing are skipped rather than added as placeholders.
    for (entry in entries) {
        // Anything not resolved remotely is looked up in the local database
        val item = remoteItems["${entry.contentType}:${entry.contentId}@${entry.playlistId}"]
            ?: when (entry.contentType) {
                "SERIE" -> serieDao.findSerie(entry.contentId.toInt(), userId, entry.playlistId)?.let { serie ->
                    val playlistName = playlists.findByKey(serie.episodeNumber)?.name
                    // The display title falls back from backdropUrl to title to a generated
                    // "Serie" plus providerId label, so it is never null.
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
                    // The section name prefers the custom group's name, then a non-blank channel
                    // group name, then the name of the group whose id is lastSeen, using -1 when
                    // lastSeen is null. The title uses channel.name and otherwise asserts that
                    // groupName is non-null.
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
                    // The title is asserted non-null here, so a film row without a title throws
                    // instead of being skipped.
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

/**
 * Builds the "My Wave" rows: favorites, history, upcoming reminders and recordings.
 */
fun SyncManager.loadMyWaveSections(userId: Long, playlistId: Long): List<TvMyWaveSection> {
    // When My Wave is disabled nothing is loaded. The flag is read again before the favorites row
    // and before filtering, so the result depends on its value at each of those points.
    val enabled = isMyWaveEnabled()
    val format = timeFormat
    val context = context
    if (!enabled) return emptyList()

    val sections = ArrayList<TvMyWaveSection>()
    val restricted = ProfileSettings.isRestricted(context, userId)
    // Watch progress is computed once, taking the profile's restriction into account, and handed
    // to the history loader.
    val progress = watchProgressMap(userId, playlistId, restricted)
    if (isMyWaveEnabled()) {
        // Only the first page, at offset 0, is loaded; hasMore, nextOffset and totalCount are
        // copied into the section so later pages can continue from that offset.
        val page = loadPage(userId, 0, ChannelPageLoader(this, userId, playlistId))
        sections.add(
            TvMyWaveSection(
                ChannelTab.FAVORITES,
                R.string.tv_my_wave_section_favorites,
                page.items,
                page.hasMore,
                page.nextOffset,
                page.totalCount
            )
        )
    }
    val historyPage = loadPage(userId, 0, HistoryLambda(this, userId, playlistId, progress, 0))
    sections.add(
        TvMyWaveSection(
            ChannelTab.HISTORY,
            R.string.tv_my_wave_section_history,
            historyPage.items,
            historyPage.hasMore,
            historyPage.nextOffset,
            historyPage.totalCount
        )
    )

    val now = System.currentTimeMillis()
    // A reminder is kept if its trigger time is now or later, or if its program has not ended yet.
    // Because && binds tighter than ||, a running program with a past trigger time is kept.
    // Survivors are sorted by DispatchingComparator and capped at 18.
    val upcomingReminders = getDatabase().reminderDao().findDue(userId).filterIsInstance<ReminderEntity>()
        .filter { reminder ->
            val start = SyncManager.triggerTimeOf(reminder)
            start != null && start >= now || reminder.programEndUtcMillis > now
        }
        .sortedWith(DispatchingComparator(this, 3))
        .take(18)

    val reminderItems = ArrayList<TvMyWaveItem>()
    for (reminder in upcomingReminders) {
        // A reminder playlist id of -1 or any other non-positive value falls back to the requested
        // playlist; for example, 0 becomes playlistId.
        val refPlaylistId = reminder.playlistId.takeIf { it != -1L && it > 0L } ?: playlistId
        val channelId = reminder.channelId.toInt()
        // Stalker playlists are resolved through the playlist store using channelId, or the
        // numeric contentId when channelId is not positive; any exception from the store yields
        // null. Other playlists try the local channel table with channelId first, then with
        // contentId.
        val channel: ChaineTVEntity? = if (isStalkerPlaylist(refPlaylistId)) {
            val key = channelId.takeIf { it > 0 }
                ?: reminder.contentId?.toIntOrNull()?.takeIf { it > 0 }
            if (key == null) {
                null
            } else {
                runCatching {
                    getPlaylistStore(refPlaylistId)?.getChannelsByIds(listOf(key))?.firstOrNull()
                }.getOrNull()
            }
        } else {
            (if (channelId > 0) getDatabase().channelDao().findChannel(channelId, userId, refPlaylistId) else null)
                ?: reminder.contentId?.toIntOrNull()
                    ?.takeIf { it > 0 }
                    ?.let { getDatabase().channelDao().findChannel(it, userId, refPlaylistId) }
        }
        // Reminders whose channel cannot be resolved are left out of the section.
        if (channel == null) continue

        val reminderStart = SyncManager.triggerTimeOf(reminder)
        // No program is looked up without a trigger time. For Stalker channels, the current
        // programs are scanned for one whose window contains the start; the window is half-open,
        // so a program ending exactly at the start is not chosen. Otherwise the EPG repository is
        // queried at the start shifted by the EPG timezone offset.
        val program: EPGEntity? = if (reminderStart != null) {
            if (isStalkerPlaylist(channel.sourceId)) {
                runCatching {
                    val programs = getPlaylistStore(channel.sourceId)?.loadCurrentPrograms(listOf(channel)).orEmpty()
                    programs.firstOrNull { epg ->
                        val window = programWindow(epg)
                        window != null && reminderStart < window.end && window.start <= reminderStart
                    }
                }.getOrNull()
            } else {
                val programs = EpgRepository.programsAt(
                    EpgTimezone.getOffsetMillis(context) + reminderStart,
                    context,
                    listOf(channel)
                )
                programs[ChannelKey(channel.sourceId, channel.id)]
            }
        } else {
            null
        }

        // The title order is the channel display name, then the reminder's stored channel name
        // (each only if non-blank), then the channel name, then an empty string.
        val channelTitle = channel.getDisplayName()?.takeIf { !it.isBlank() }
            ?: reminder.channelName?.takeIf { !it.isBlank() }
            ?: channel.name
            ?: ""
        val programTitle = program?.programName?.takeIf { !it.isBlank() }
            ?: context.getString(R.string.tv_my_wave_program_unavailable)

        val programStart = TimeFormatUtils.toMillis(program?.startTime)
        val programEnd = TimeFormatUtils.toMillis(program?.endTime)
        val fallbackStart = SyncManager.triggerTimeOf(reminder) ?: 0L
        // A program start of 0 or less falls back to the trigger time, then to 0. The end must
        // come after the start: with start 1000, program end 900 and reminder end 1500, the end is
        // 1500. If neither end qualifies, the end equals the start.
        val startMillis = programStart.takeIf { it > 0L } ?: fallbackStart
        val endMillis = programEnd.takeIf { it > startMillis }
            ?: reminder.programEndUtcMillis.takeIf { it > startMillis }
            ?: startMillis

        val dayText = dayLabel(startMillis)
        // A time range is shown only for a positive start with a later end; otherwise only the
        // start time is shown, or nothing when the start is 0.
        var timeText: String? = if (startMillis > 0L && endMillis > startMillis) {
            context.getString(
                R.string.tv_my_wave_time_range_format,
                TimeFormatUtils.formatTime(context, startMillis, format.value),
                TimeFormatUtils.formatTime(context, endMillis, format.value)
            )
        } else {
            null
        }
        if (timeText == null) {
            timeText = startMillis.takeIf { it > 0L }?.let { TimeFormatUtils.formatTime(context, it, format.value) }
        }
        // Day and time are joined with the meta template only when both are non-blank; otherwise
        // the time alone is used, and null when it is blank too.
        val meta = if (dayText != null && !dayText.isBlank() && timeText != null && !timeText.isBlank()) {
            context.getString(R.string.custom_groups_meta_template, dayText, timeText)
        } else {
            timeText?.takeIf { !it.isBlank() }
        }

        // A missing or blank program description falls back to the reminder's note.
        val description = program?.description?.takeIf { !it.isBlank() } ?: reminder.note
        val programImage = program?.extra

        reminderItems.add(
            TvMyWaveItem(
                "REMINDER_${reminder.id}",
                ChannelTab.REMINDERS,
                BadgeType.REMINDER,
                channel.playlistId,
                channel.sourceId,
                channel.id,
                channel.tvgId,
                reminder.groupId,
                reminder.isCustomGroupContext,
                channelTitle,
                StringUtils.getChannelLogoUrl(context, channel),
                PlaylistAuthCache.resolveChannelUrl(context, channel),
                null,
                programTitle,
                channelTitle,
                meta,
                programTitle,
                description,
                startMillis,
                endMillis,
                programImage,
                null,
                null,
                context.getString(R.string.tv_my_wave_badge_reminder),
                CardStatus.REMINDER,
                reminder.id,
                0L
            )
        )
    }
    // The reminders section is built without the paging values that favorites and history carry.
    sections.add(
        TvMyWaveSection(
            ChannelTab.REMINDERS,
            R.string.tv_my_wave_section_reminders,
            reminderItems
        )
    )

    // Active recordings are loaded once and split into three sections by status; statuses other
    // than PLANNED, STARTING, RECORDING, COMPLETED and FAILED appear in none of them.
    val recordings = getDatabase().recordingDao().findActive(userId, playlistId)
    sections.add(
        recordingSection(
            recordings.filter { it.status == "PLANNED" },
            ChannelTab.RECORDINGS_PLANNED,
            R.string.tv_my_wave_section_recordings_planned,
            BadgeType.RECORDING_PLANNED
        )
    )
    sections.add(
        recordingSection(
            recordings.filter { it.status == "STARTING" || it.status == "RECORDING" },
            ChannelTab.RECORDINGS_ACTIVE,
            R.string.tv_my_wave_section_recordings_active,
            BadgeType.RECORDING_ACTIVE
        )
    )
    sections.add(
        recordingSection(
            recordings.filter { it.status == "COMPLETED" || it.status == "FAILED" },
            ChannelTab.RECORDINGS_COMPLETED,
            R.string.tv_my_wave_section_recordings_completed,
            BadgeType.RECORDING_COMPLETED
        )
    )

    val layout = ParentalFilter.create(getDatabase(), userId, null, false, false)
    // The flag is checked a third time; if it is now false, the sections built above are discarded
    // and an empty list is returned.
    return if (isMyWaveEnabled()) {
        // The profile's parental filter is applied to the items of every section, including empty ones.
        sections.map { section -> section.copy(items = layout.filterAllowed(section.items) as List<TvMyWaveItem>) }
    } else {
        emptyList()
    }
}
