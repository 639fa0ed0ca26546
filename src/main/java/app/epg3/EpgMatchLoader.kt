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
     * Builds the current and next program per channel at time start. The result is keyed by date
     * and channel id, in channel order. Channels still lacking a next program get a second fetch
     * with ttl.plusDays(1).
     */
    suspend fun load(source: CacheWriteToken): Map<ChannelProgramKey, ChannelProgramWindow> {
        val primaryEpg: Map<String, List<ProgramGuideSchedule>> =
            EpgLoader2.fetchEpgMap(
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
                EpgLoader2.findValidEntries(primaryEpg, entity) ?: emptyList()
            val sortedEpg: List<ProgramGuideSchedule> =
                EpgLoader2.filterAndSortVisible(epgList)
            // Start is inclusive and end exclusive, so a program ending exactly at start is not
            // current.
            val current: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                start >= EpgLoader2.getStartTime(epg) && start < EpgLoader2.getEndTime(epg)
            }
            val nextLookupTime: Long =
                if (current != null) {
                    // A current entry always ends after start, so this is its end. For example,
                    // with start at 20:30 and current running 20:00–21:00, next must begin at
                    // 21:00 or later.
                    maxOf(
                        EpgLoader2.getEndTime(current),
                        start,
                    )
                } else {
                    start
                }
            val currentId: Long? = current?.let(EpgLoader2::getEntryId)
            // The current entry is excluded both by reference and by entry id, so a duplicate of
            // it is never picked as next.
            val next: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                epg !== current &&
                    (currentId == null || EpgLoader2.getEntryId(epg) != currentId) &&
                    EpgLoader2.getStartTime(epg) >= nextLookupTime
            }
            // The entry id is copied onto the mapped entity because the lookahead pass reads
            // currentProgram.id to exclude it.
            val currentProgram: EPGEntity? =
                current?.let { epg ->
                    EpgLoader2.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = EpgLoader2.getEntryId(epg)
                    }
                }
            val nextProgram: EPGEntity? =
                next?.let { epg ->
                    EpgLoader2.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = EpgLoader2.getEntryId(epg)
                    }
                }
            programWindows[windowKey] =
                ChannelProgramWindow(
                    currentProgram = currentProgram,
                    nextProgram = nextProgram,
                    loadFailed = false,
                )
            if (nextProgram == null) {
                missingNext += entity
            }
        }

        // ensureValid runs before each successful return.
        if (missingNext.isEmpty()) {
            EpgLoader2.ensureValid(source)
            return programWindows
        }

        // Cancellation is rethrown so it propagates. Any other failure yields an empty map,
        // leaving those channels without a next program.
        val lookaheadEpg: Map<String, List<ProgramGuideSchedule>> =
            try {
                EpgLoader2.fetchEpgMap(
                    context,
                    date,
                    -1002L,
                    missingNext,
                    ttl.plusDays(1L),
                    0,
                    source,
                )
            } catch (error: CancellationException) {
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
            if (previousWindow.nextProgram != null) {
                continue
            }
            val epgList: List<ProgramGuideSchedule> =
                EpgLoader2.findValidEntries(lookaheadEpg, entity) ?: emptyList()
            val sortedEpg: List<ProgramGuideSchedule> =
                EpgLoader2.filterAndSortVisible(epgList)
            // The lookahead begins at the current program's end when that is after start, and
            // otherwise at start.
            val lookaheadStart: Long =
                fallbackCurrent?.endTime?.let(EpgLoader2::parseTimestamp)
                    ?.takeIf { endTime: Long -> endTime > start }
                    ?: start
            val fallbackCurrentId: Long? = fallbackCurrent?.id
            val next: ProgramGuideSchedule? = sortedEpg.firstOrNull { epg: ProgramGuideSchedule ->
                (fallbackCurrentId == null || EpgLoader2.getEntryId(epg) != fallbackCurrentId) &&
                    EpgLoader2.getStartTime(epg) >= lookaheadStart
            }
            val nextProgram: EPGEntity? =
                next?.let { epg ->
                    EpgLoader2.toEpgEntity(
                        epg,
                        entity,
                        date,
                    ).also { mapped ->
                        mapped.id = EpgLoader2.getEntryId(epg)
                    }
                }
            // The current program from the first pass is kept, and only next is filled in.
            programWindows[windowKey] =
                ChannelProgramWindow(
                    currentProgram = fallbackCurrent,
                    nextProgram = nextProgram,
                    loadFailed = previousWindow.loadFailed,
                )
        }

        EpgLoader2.ensureValid(source)
        return programWindows
    }
}
