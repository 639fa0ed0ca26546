/*
 * Builds a current and next program pair for each channel at time start on one date, keyed by
 * ChannelProgramKey(date, channel id). A first fetchEpgMap over all channels yields schedules that
 * are filtered, sorted and scanned for the program covering start and the first later one.
 * Channels still lacking a next program get a second fetch with ttl moved one day ahead, and only
 * their next slot is filled from it. A failure of that second fetch turns into an empty map, while
 * cancellation is rethrown. Both return paths call ensureValid(source) first.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.util.concurrent.CancellationException
import org.threeten.bp.LocalDate

internal class EpgMatchLoader(
    private val context: Context,
    private val date: Long,
    private val channels: List<ChaineTVEntity>,
    private val ttl: LocalDate,
    private val start: Long,
) {

    /**
     * The result is a LinkedHashMap, so it follows the order of channels; a repeated channel id
     * overwrites the earlier window in place.
     */
    suspend fun load(source: CacheWriteToken): Map<ChannelProgramKey, ChannelProgramWindow> {
        val primaryEpg: Map<String, List<ProgramGuideSchedule>> =
            ChannelEpgRepository.fetchEpgMap(
                context,
                date,
                -1002L,
                channels,
                ttl,
                6,
                source,
            )

        val programWindows: LinkedHashMap<ChannelProgramKey, ChannelProgramWindow> = LinkedHashMap()
        val missingNext: MutableList<ChaineTVEntity> = ArrayList()
        for (entity in channels) {
            val windowKey = ChannelProgramKey(date, entity.id)
            val epgList: List<ProgramGuideSchedule> =
                ChannelEpgRepository.findValidEntries(primaryEpg, entity) ?: emptyList()
            val sortedEpg: List<ProgramGuideSchedule> =
                ChannelEpgRepository.filterAndSortVisible(epgList)
            // The match is half-open: a program from 10:00 to 11:00 is current for start 10:00 but
            // not for 11:00.
            val current: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                start >= ChannelEpgRepository.getStartTime(epg) && start < ChannelEpgRepository.getEndTime(epg)
            }
            // The next program must begin no earlier than the current one ends, or than start if
            // that is later; for example, current ends 11:00 and start 10:30 gives 11:00.
            val nextLookupTime: Long =
                if (current != null) {
                    maxOf(
                        ChannelEpgRepository.getEndTime(current),
                        start,
                    )
                } else {
                    start
                }
            val currentId: Long? = current?.let(ChannelEpgRepository::getEntryId)
            // The current entry is excluded both by reference and by entry id, so another copy
            // carrying the same id is not taken as next.
            val next: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                epg !== current &&
                    (currentId == null || ChannelEpgRepository.getEntryId(epg) != currentId) &&
                    ChannelEpgRepository.getStartTime(epg) >= nextLookupTime
            }
            // The mapped entity gets the schedule's entry id, which the second pass reads back as
            // fallbackCurrent.id to exclude the same program again.
            val currentProgram: EPGEntity? =
                current?.let { epg ->
                    ChannelEpgRepository.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = ChannelEpgRepository.getEntryId(epg)
                    }
                }
            val nextProgram: EPGEntity? =
                next?.let { epg ->
                    ChannelEpgRepository.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = ChannelEpgRepository.getEntryId(epg)
                    }
                }
            // loadFailed is false here; the first fetch is not wrapped in try, so its errors leave
            // load.
            programWindows[windowKey] =
                ChannelProgramWindow(
                    currentProgram = currentProgram,
                    nextProgram = nextProgram,
                    loadFailed = false,
                )
            // Only channels whose sorted list has nothing at or after nextLookupTime are retried.
            if (nextProgram == null) {
                missingNext += entity
            }
        }

        // The second fetch is skipped when every channel already has a next program.
        if (missingNext.isEmpty()) {
            ChannelEpgRepository.ensureValid(source)
            return programWindows
        }

        val lookaheadEpg: Map<String, List<ProgramGuideSchedule>> =
            try {
                ChannelEpgRepository.fetchEpgMap(
                    context,
                    date,
                    -1002L,
                    missingNext,
                    ttl.plusDays(1L),
                    0,
                    source,
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown before the generic catch so it is not turned into an
                // empty result.
                throw error
            } catch (error: Exception) {
                emptyMap<String, List<ProgramGuideSchedule>>()
            }

        for (entity in missingNext) {
            val windowKey = ChannelProgramKey(date, entity.id)
            val previousWindow: ChannelProgramWindow =
                programWindows[windowKey] ?: ChannelProgramWindow(
                    currentProgram = null,
                    nextProgram = null,
                    loadFailed = false,
                )
            val fallbackCurrent = previousWindow.currentProgram
            // A window can already hold a next program when the same channel id appears twice in
            // missingNext and the earlier pass filled it.
            if (previousWindow.nextProgram != null) {
                continue
            }
            val epgList: List<ProgramGuideSchedule> =
                ChannelEpgRepository.findValidEntries(lookaheadEpg, entity) ?: emptyList()
            val sortedEpg: List<ProgramGuideSchedule> =
                ChannelEpgRepository.filterAndSortVisible(epgList)
            // The lookahead starts at the current program's end if that lies after start, else at
            // start; for example, current ends 23:30 and start 23:00 gives 23:30.
            val lookaheadStart: Long =
                fallbackCurrent?.endTime?.let(ChannelEpgRepository::parseTimestamp)
                    ?.takeIf { endTime: Long -> endTime > start }
                    ?: start
            val fallbackCurrentId: Long? = fallbackCurrent?.id
            val next: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                (fallbackCurrentId == null || ChannelEpgRepository.getEntryId(epg) != fallbackCurrentId) &&
                    ChannelEpgRepository.getStartTime(epg) >= lookaheadStart
            }
            val nextProgram: EPGEntity? =
                next?.let { epg ->
                    ChannelEpgRepository.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = ChannelEpgRepository.getEntryId(epg)
                    }
                }
            // The current program and loadFailed carry over from the first pass; only nextProgram
            // changes, and it may still be null.
            programWindows[windowKey] =
                ChannelProgramWindow(
                    currentProgram = fallbackCurrent,
                    nextProgram = nextProgram,
                    loadFailed = previousWindow.loadFailed,
                )
        }

        ChannelEpgRepository.ensureValid(source)
        return programWindows
    }
}
