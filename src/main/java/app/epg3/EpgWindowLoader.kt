/*
 * Finds, for one instant (rangeStart plus offsetMillis), the guide entry airing on each channel
 * and returns it keyed by loader.channelIndexOf. Channels are first looked up in
 * EpgCurrentProgramCache. Channels with no cached entries are then fetched in batches through the
 * loader, and each batch is turned into schedules. Both passes write into one mutable map, and
 * every start and end time is shifted back by offsetMillis before formatTime renders it.
 */
package app.epg3

import com.albevo.wave_iptv.EPGEntity
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.core.AppInitializer

class EpgWindowLoader(
    private val timeShift: Long,
    private val programs: List<SimpleChannel>,
    private val loader: EPGBatchLoader,
    private val rangeStart: Long,
    private val offsetMillis: Long,
    private val pageSize: Int
) {
    suspend fun run(scope: CoroutineScope): Map<Int, EPGEntity> {
        // Returns an empty map before any loader call when timeShift is zero or negative, or when
        // there are no channels.
        if (timeShift <= 0L || programs.isEmpty()) return emptyMap()

        // This token is later passed to channelRef, epgIdsFor and buildSchedules.
        val cacheWriteToken = loader.retryWithBackoff(timeShift)
        val guideZone = AppInitializer.getBackend(null)
        // guideDate is the date of windowStart in guideZone. The window then runs from midnight of
        // that date (dayStart) to 03:00 of the next day (rangeEndTime).
        val windowStart = rangeStart + offsetMillis
        val guideDate = org.threeten.bp.ZonedDateTime.ofInstant(org.threeten.bp.Instant.ofEpochMilli(windowStart), guideZone).toLocalDate()
        val dayStart = guideDate.atStartOfDay(guideZone).toInstant()
        val nextDayStart = guideDate.plusDays(1).atStartOfDay(guideZone)
        // The guide window runs until 03:00 of the following day.
        val rangeEndTime = nextDayStart.withHour(3).withMinute(0).withSecond(0).withNano(0).toInstant()

        val programsWithoutData = arrayListOf<SimpleChannel>()
        val programsWithData = mutableMapOf<Int, EPGEntity>()

        val channelIds = programs.map { it.channelId }
        val cachedEntries = EpgCurrentProgramCache.getCachedEntries(channelIds, guideDate, pageSize, 3)
        programs.forEach { channel ->
            val entries = cachedEntries[channel.channelId] ?: run {
                programsWithoutData += channel
                return@forEach
            }
            // The interval is half-open: an entry from 10:00 to 11:00 matches a windowStart of
            // 10:00 but not one of 11:00. Gap entries never match.
            val match = entries.firstOrNull { entry ->
                !entry.isGap && windowStart >= entry.startsAtMillis && windowStart < entry.endsAtMillis
            } ?: return@forEach
            val channelIndex = loader.channelIndexOf(channel) ?: return@forEach
            val program = match.program
            programsWithData[channelIndex] = EPGEntity().apply {
                // Falls back to the entry's own id when the program is null or its id is not
                // numeric.
                id = program?.id?.toLongOrNull() ?: match.id
                shift = timeShift
                channelNumber = channelIndex
                channelRef = loader.channelRef(channel, cacheWriteToken)
                title = match.displayTitle.orEmpty()
                description = program?.description.orEmpty()
                details = program?.details.orEmpty()
                startTime = formatTime(match.startsAtMillis - offsetMillis)
                endTime = formatTime(match.endsAtMillis - offsetMillis)
            }
        }

        programsWithoutData.chunked(loader.batchSize).forEach { batch ->
            coroutineContext.ensureActive()
            val channelIds = batch.flatMap { channel -> loader.epgIdsFor(channel, cacheWriteToken) }.distinct()
            if (channelIds.isEmpty()) return@forEach
            // The first fetch is centred on rangeStart, not windowStart, and reaches
            // maxFlaggedSpanMs to either side.
            val fetchStart = formatTime(rangeStart - loader.maxFlaggedSpanMs)
            val fetchEnd = formatTime(rangeStart + loader.maxFlaggedSpanMs)
            val fetchedPrograms = loader.fetchEpgData(timeShift, channelIds, fetchStart, fetchEnd)
            if (fetchedPrograms.isNotEmpty()) {
                val startMillis = fetchedPrograms.mapNotNull { program -> loader.parseTime(program.startTime)?.millis }
                val endMillis = fetchedPrograms.mapNotNull { program -> loader.parseTime(program.endTime)?.millis }
                // Only times that parse contribute. If no start or no end parses, the batch adds
                // nothing.
                if (startMillis.isNotEmpty() && endMillis.isNotEmpty()) {
                    // Refetch the span covered by the first answer, clamped to the guide window.
                    val rangeStartTs = maxOf(
                        startMillis.minOrNull()!! - loader.maxFlaggedSpanMs,
                        dayStart.toEpochMilli() - offsetMillis
                    )
                    // For example, with a one-hour maxFlaggedSpanMs and a latest parsed end of
                    // 02:30, the raw end of 03:30 is cut back to rangeEndTime minus offsetMillis.
                    val rangeEndTs = minOf(
                        endMillis.maxOrNull()!! + loader.maxFlaggedSpanMs,
                        rangeEndTime.toEpochMilli() - offsetMillis
                    )
                    val rangeStartText = formatTime(rangeStartTs)
                    val rangeEndText = formatTime(rangeEndTs)
                    val refetchedPrograms = loader.fetchEpgData(timeShift, channelIds, rangeStartText, rangeEndText)
                    // Refetched programs are keyed by id, so if several share an id, the last one
                    // wins.
                    val refetchedById = refetchedPrograms.associateBy { it.id }
                    // The trailing lambda checks cancellation against the caller's scope rather
                    // than the current coroutineContext.
                    val schedules = loader.buildSchedules(
                        refetchedPrograms,
                        batch,
                        guideZone,
                        dayStart,
                        rangeEndTime,
                        pageSize,
                        cacheWriteToken
                    ) { scope.ensureActive() }
                    batch.forEach { channel ->
                        val entries = schedules[channel.channelId] ?: emptyList()
                        val match = entries.firstOrNull { entry ->
                            !entry.isGap && windowStart >= entry.startsAtMillis && windowStart < entry.endsAtMillis
                        } ?: return@forEach
                        val channelIndex = loader.channelIndexOf(channel) ?: return@forEach
                        // The program id is used only when the program is a SimpleProgram with a
                        // numeric id. Otherwise the entry id is used, and it must exist among the
                        // refetched programs.
                        val programId = (match.program as? SimpleProgram)?.id?.toLongOrNull() ?: match.id
                        val fetched = refetchedById[programId] ?: return@forEach
                        programsWithData[channelIndex] = fetched.copy().apply {
                            description = fetched.description
                            // The schedule's displayTitle takes precedence over the fetched title.
                            title = match.displayTitle ?: fetched.title
                            startTime = formatTime(match.startsAtMillis - offsetMillis)
                            endTime = formatTime(match.endsAtMillis - offsetMillis)
                        }
                    }
                }
            }
        }

        // A channel index written by both passes keeps the value written last.
        return programsWithData
    }

    /**
     * Converts epoch milliseconds into a UTC ZonedDateTime and hands it to loader.clock.a. Callers
     * subtract offsetMillis beforehand.
     */
    private fun formatTime(time: Long): String {
        return loader.clock.a(org.threeten.bp.ZonedDateTime.ofInstant(org.threeten.bp.Instant.ofEpochMilli(time), org.threeten.bp.ZoneOffset.UTC))
    }
}
