// The Stalker catalog pass of ChannelLoadCoroutine.invoke, whose recovered body cannot compile here; set apart as it is (the lines that moved, in a function of the same class shape), out of the build.
// EpgLoader2 runs ChannelLoadCoroutine for the guide's group loads, so this branch is reached for Stalker playlists; it calls PlaylistStore.filterChannels and a class ChannelSaveTask(channels, mappedChannels, group, max_epg_channels_per_batch, batchLoader, epgJobId), which exist nowhere in the tree (app.onboarding's ChannelSaveTask is another class), so it stays here; the ChannelLoadCoroutine that stays loads no programmes for a Stalker playlist and keeps the branch's source check.
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stalker.CatalogRegistry
import app.core.AppUtils
import java.util.ArrayList
import org.threeten.bp.LocalDate

class ChannelLoadCoroutineUnbuiltKinds(
    private val channels: ArrayList<ChaineTVEntity>,
    private val context: Context,
    private val progressTracker: CacheWriteToken?,
    private val playlistId: Long,
    private val groupKind: LocalDate,
    private val groupIndex: Int,
    private val mode: Int,
    private val timeoutMs: Long,
) {
    /** The recovered lines of ChannelLoadCoroutine.invoke from the playlist lookup to the batch loader's start. */
    suspend fun loadStalker(
        database: AppDatabase,
        batchLoader: EPGBatchLoader,
        channelItems: List<Any?>,
    ): Map<String, List<ProgramGuideSchedule>>? {
        val playlistEntity = database.playlistDao().findByKey(playlistId)
        // Stalker playlists load through the catalog in one pass. All other playlists stream
        // programmes from the batch loader below.
        if (AppUtils.isStalkerPlaylist(playlistEntity)) {
            val catalog = CatalogRegistry.getOrCreate(context, playlistId)
            val mapped = catalog.filterChannels(channels)
            val programmes = withContext(Dispatchers.IO) {
                ChannelSaveTask(
                    channels = channelItems,
                    mappedChannels = mapped,
                    group = groupKind,
                    max_epg_channels_per_batch = mode,
                    batchLoader = batchLoader,
                    epgJobId = groupIndex,
                ).invoke(this)
            }
            // With no programmes, nothing is saved and the result depends only on the source
            // check. Either way, false throws ProgrammeSaveException.
            val saved = if (programmes.isEmpty()) {
                progressTracker == null || EpgCache.isSnapshotValid(progressTracker)
            } else {
                EpgCache.refreshIfStale(
                    playlistId,
                    timeoutMs,
                    groupKind,
                    groupIndex,
                    programmes,
                    progressTracker,
                    mode,
                )
            }
            if (!saved) throw ProgrammeSaveException()
            return programmes
        }
        return null
    }
}
