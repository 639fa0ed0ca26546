/*
 * Works out which stored channel a selected guide schedule belongs to, then shows that channel's
 * name, group and playlist name on the main thread. The lookup runs through a fixed chain and
 * stops at the first hit: the fragment's channel number, EPG ids, a number parsed from the search
 * name, the matched guide row's number, display names, and finally video URLs. It reads the
 * fragment's database and guide rows, and only the UI update switches to the main dispatcher. The
 * result is dropped if the cache session token is no longer valid, and any exception instead posts
 * a SuspendWorker for the channel view on the main thread.
 */
package app.epg3

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.callbacks2.SuspendWorker
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScheduleSelectionLoader(
    private val fragment: EpgFragment,
    private val selection: ProgramGuideSchedule,
    private val epgUserId: Long,
    private val epgPlaylistId: Long,
    private val searchName: String,
    private val userId: Long,
    private val playlistId: Long,
    private val groupKey: Long?,
    private val session: CacheWriteToken,
    private val channelView: TextView,
    private val programTitle: String,
    private val progressBar: ProgressBar,
    private val rootView: View,
    private val titleView: TextView
) {
    /**
     * Read through the fragment on every access rather than cached here.
     */
    private val database: AppDatabase
        get() = fragment.database

    /**
     * Database queries run on whatever dispatcher the caller uses; only the final UI step moves to
     * Main.
     */
    suspend fun load() {
        val schedule = selection
        val groupKey = groupKey
        val rows = fragment.guideRows
        try {
            val stableKey = fragment.channelNumberFor(schedule)
            val display = Ref.ObjectRef<ChaineTVEntity?>()
            // A -1 id skips every lookup, so the display stays null and the name falls back to the
            // program's own channel.
            if (epgUserId == -1L || epgPlaylistId == -1L) {
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "onScheduleSelected: session invalide (userId=$userId, playlistId=$playlistId), impossible de résoudre la chaîne en base"
                )
            } else {
                if (stableKey != null) {
                    // Direct lookup by the number the fragment assigns to this schedule.
                    display.element = fragment.findChannelByNumber(stableKey, epgUserId, epgPlaylistId)
                }
                if (display.element == null) {
                    // Snapshot the rows currently listed in the guide
                    val candidates = ArrayList<GuideRow>()
                    var index = 0
                    // rowAt returns null past the end, so the snapshot stops at the first missing
                    // index.
                    var row = rows.rowAt(0)
                    while (row != null) {
                        candidates.add(row)
                        index++
                        row = rows.rowAt(index)
                    }
                    // Every row is cast to GuideChannel, so a row of any other type throws and
                    // ends in the catch below.
                    val match = candidates.firstOrNull { info ->
                        EpgFragment.matchesChannel((info as GuideChannel).key, searchName)
                    }
                    // EPG ids and display names collected as lookup candidates, in order
                    val epgIds = LinkedHashSet<String>()
                    val names = LinkedHashSet<String>()
                    // Row values go in before the program's values, so the matched row's EPG id
                    // and name are tried first; the sets drop duplicates.
                    if (match != null) {
                        if (match is GuideChannel) {
                            val epgId = match.epgId
                            if (epgId != null && epgId.isNotBlank()) {
                                epgIds.add(epgId)
                            }
                        }
                        (match as GuideChannel).displayName?.toString()?.takeIf { it.isNotBlank() }
                            ?.let { names.add(it) }
                    }
                    (schedule.program as SimpleProgram?)?.channel?.tvgId?.takeIf { it.isNotBlank() }
                        ?.let { epgIds.add(it) }
                    (schedule.program as SimpleProgram?)?.channelName?.takeIf { it.isNotBlank() }
                        ?.let { names.add(it) }
                    if (display.element == null) {
                        // Tries each collected EPG id in insertion order until one finds a
                        // channel.
                        for (epgId in epgIds) {
                            display.element = database.chaineTVDao().findByTvgId(epgUserId, epgPlaylistId, epgId)
                            if (display.element != null) break
                        }
                    }
                    if (display.element == null) {
                        // Falls back to a channel number parsed from the search text, when it
                        // yields one.
                        val number = EpgFragment.parseChannelNumber(searchName)
                        if (number != null) {
                            display.element = fragment.findChannelByNumber(number, epgUserId, epgPlaylistId)
                        }
                        if (display.element == null) {
                            // A null match gives a null row, and the lookup is then skipped when
                            // no number comes back.
                            val rowNumber = EpgFragment.channelNumberOf(match as? GuideChannel)
                            if (rowNumber != null) {
                                display.element = fragment.findChannelByNumber(rowNumber, epgUserId, epgPlaylistId)
                            }
                        }
                    }
                    if (display.element == null) {
                        // Name lookups are the last in-chain resort before video URLs.
                        for (name in names) {
                            display.element = database.chaineTVDao().findByName(epgUserId, epgPlaylistId, name)
                            if (display.element != null) break
                        }
                    }
                }
                // Also reached when every earlier step missed: the program channel's URL is tried
                // before the schedule's own URL.
                if (display.element == null) {
                    val body = schedule.program as SimpleProgram?
                    val guideHref = listOfNotNull(
                        body?.channel?.videoUrl,
                        schedule.videoUrl
                    )
                    for (link in guideHref) {
                        display.element = database.chaineTVDao().findByVideoUrl(epgUserId, epgPlaylistId, link)
                        if (display.element != null) break
                    }
                }
            }
            // A stored name that trims to blank is ignored, e.g. "  " falls through to the
            // program's channel name, and to "" if that is null.
            val channelName = display.element?.name()?.trim()?.takeIf { it.isNotBlank() }
                ?: (schedule.program as SimpleProgram?)?.channel?.name?.toString()?.trim()
                ?: ""
            // The group title is null when no channel was resolved.
            val groupLabel = EpgFragment.groupLabelFor(fragment, groupKey, epgPlaylistId, display.element?.groupTitle)
            var playlistName: String? = null
            if (epgPlaylistId != -1L) {
                try {
                    val playlist = database.playlistDao().findByKey(epgPlaylistId)
                    playlistName = playlist?.name?.trim()
                } catch (e: Exception) {
                    playlistName = null
                }
            }
            // Checked after all database work so a selection superseded meanwhile never touches
            // the views.
            if (!EpgCache.isSnapshotValid(session)) {
                return
            }
            withContext(Dispatchers.Main) {
                // Passes the Ref holder itself rather than its resolved element.
                ChannelEpgUiUpdate(
                    session, channelName, groupLabel, playlistName, channelView, display, programTitle,
                    fragment, selection, progressBar, rootView, titleView
                ).run()
            }
        } catch (e: Exception) {
            // Any failure above, including cast errors, ends here with the channel view handed to
            // the worker.
            withContext(Dispatchers.Main, SuspendWorker(channelView, null, 2))
        }
    }
}
