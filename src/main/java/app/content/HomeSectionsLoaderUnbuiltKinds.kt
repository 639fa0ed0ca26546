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
import mywave.MyWaveComparator
import app.callbacks.TvMyWaveItem
import app.callbacks.BadgeType
import app.callbacks.TvMyWaveSection
import app.callbacks.ChannelTab
import prefs.MyWaveLayout
import util.ChannelLabels
import app.core.EpgTimezone
import util.ProfileSettings
import util.TimeFormatting

/**
 * Builds the "My Wave" rows: favorites, history, upcoming reminders and recordings.
 */
fun SyncManager.loadMyWaveSections(userId: Long, playlistId: Long): List<TvMyWaveSection> {
    val enabled = isMyWaveEnabled()
    val format = timeFormat
    val context = context
    // Returns before any database or remote work when My Wave is off.
    if (!enabled) return emptyList()

    val sections = ArrayList<TvMyWaveSection>()
    val restricted = ProfileSettings.isRestricted(context, userId)
    val progress = watchProgressMap(userId, playlistId, restricted)
    if (isMyWaveEnabled()) {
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
    val upcomingReminders = database().reminderDao().findDue(userId).filterIsInstance<ReminderEntity>()
        .filter { reminder ->
            val start = reminderStartMillis(reminder)
            // && binds tighter than ||, so a reminder stays if its start is known and not yet
            // past, or if its program has not ended yet, even when the start is unknown.
            start != null && start >= now || reminder.programEndUtcMillis > now
        }
        .sortedWith(MyWaveComparator(this, 3))
        .take(18)

    val reminderItems = ArrayList<TvMyWaveItem>()
    for (reminder in upcomingReminders) {
        // A reminder with -1, zero or a negative playlist id falls back to the requested playlist.
        val refPlaylistId = reminder.playlistId.takeIf { it != -1L && it > 0L } ?: playlistId
        val channelId = reminder.channelId.toInt()
        val channel: ChaineTVEntity? = if (isRemotePlaylist(refPlaylistId)) {
            // The channel id is tried first; contentId is used only when the channel id is not
            // positive.
            val key = channelId.takeIf { it > 0 }
                ?: reminder.contentId?.toIntOrNull()?.takeIf { it > 0 }
            if (key == null) {
                null
            } else {
                // A failing remote call yields null, and the reminder is skipped like any
                // unresolved channel.
                runCatching {
                    remoteCatalog(refPlaylistId)?.getChannels(listOf(key))?.firstOrNull()
                }.getOrNull()
            }
        } else {
            (if (channelId > 0) database().channelDao().getChannel(channelId, userId, refPlaylistId) else null)
                ?: reminder.contentId?.toIntOrNull()
                    ?.takeIf { it > 0 }
                    ?.let { database().channelDao().getChannel(it, userId, refPlaylistId) }
        }
        // Reminders whose channel cannot be found never produce an item.
        if (channel == null) continue

        val reminderStart = reminderStartMillis(reminder)
        val program: EPGEntity? = if (reminderStart != null) {
            if (isRemotePlaylist(channel.sourceId)) {
                runCatching {
                    val programs = remoteCatalog(channel.sourceId)?.getEpg(listOf(channel)).orEmpty()
                    programs.firstOrNull { epg ->
                        val window = programWindow(epg)
                        // The window is half-open: a program matches when it starts at or before
                        // the reminder start and ends strictly after it.
                        window != null && reminderStart < window.endMillis && window.startMillis <= reminderStart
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

        val channelTitle = channel.displayName()?.takeIf { !it.isBlank() }
            ?: reminder.channelName?.takeIf { !it.isBlank() }
            ?: channel.name
            ?: ""
        val programTitle = program?.title?.takeIf { !it.isBlank() }
            ?: context.getString(R.string.tv_my_wave_program_unavailable)

        val programStart = parseEpgTime(program?.start)
        val programEnd = parseEpgTime(program?.stop)
        val fallbackStart = reminderStartMillis(reminder) ?: 0L
        // Program times win when valid; otherwise the reminder's own times are used. With no
        // program, start 1000 and a stored end of 500, the end becomes 1000.
        val startMillis = programStart.takeIf { it > 0L } ?: fallbackStart
        val endMillis = programEnd.takeIf { it > startMillis }
            ?: reminder.programEndUtcMillis.takeIf { it > startMillis }
            ?: startMillis

        val dayText = dayLabel(startMillis)
        // A range is shown only for a known start and an end after it; otherwise only the start
        // time is shown, or nothing when the start is 0.
        var timeText: String? = if (startMillis > 0L && endMillis > startMillis) {
            context.getString(
                R.string.tv_my_wave_time_range_format,
                TimeFormatting.format(context, startMillis, format.value),
                TimeFormatting.format(context, endMillis, format.value)
            )
        } else {
            null
        }
        if (timeText == null) {
            timeText = startMillis.takeIf { it > 0L }?.let { TimeFormatting.format(context, it, format.value) }
        }
        // Day and time are combined only when both are non-blank; otherwise the time alone is
        // used.
        val meta = if (dayText != null && !dayText.isBlank() && timeText != null && !timeText.isBlank()) {
            context.getString(R.string.custom_groups_meta_template, dayText, timeText)
        } else {
            timeText?.takeIf { !it.isBlank() }
        }

        // Blank or missing program descriptions fall back to the reminder note.
        val description = program?.description?.takeIf { !it.isBlank() } ?: reminder.note
        val programImage = program?.image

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
                channelImage(channel, null),
                ChannelLabels.providerLabel(context, channel),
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
    sections.add(
        TvMyWaveSection(
            ChannelTab.REMINDERS,
            R.string.tv_my_wave_section_reminders,
            reminderItems
        )
    )

    // Recordings are split by status; statuses outside these five appear in no section.
    val recordings = database().recordingDao().findActive(userId, playlistId)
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

    val layout = MyWaveLayout.load(database(), userId, null, false, false)
    return if (isMyWaveEnabled()) {
        // The saved layout is applied to the items of every section, including empty ones.
        sections.map { section -> section.copy(items = layout.apply(section.items)) }
    } else {
        emptyList()
    }
}
