/*
 * Fetches programme schedules for a list of channels and returns them keyed by channel key. For a
 * Stalker playlist it runs ChannelSaveTask on the IO dispatcher and then saves the result through
 * EpgCache, throwing ProgrammeSaveException when saving reports failure. For any other playlist it
 * starts a batch-loader job, gathers each delivered batch into one map through a callback, and
 * waits on a CompletableDeferred for the finish signal. The progress tracker is checked before
 * loading and again after the wait, and the batch job is cancelled and joined on the way out.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import errors.EmptyResultException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext
import app.core.AppUtils
import stalker.CatalogRegistry
import java.util.ArrayList
import java.util.LinkedHashMap
import org.threeten.bp.LocalDate

/**
 * Loads the programmes of a group's channels, either through the Stalker catalog
 * or by streaming them from the batch loader.
 */
class ChannelLoadCoroutine(
    private val channels: ArrayList<ChaineTVEntity>,
    private val context: Context,
    private val progressTracker: CacheWriteToken?,
    private val playlistId: Long,
    private val groupKind: LocalDate,
    private val groupIndex: Int,
    private val mode: Int,
    private val timeoutMs: Long,
) {
    /**
     * Returns programmes keyed by channel key. An empty channel list returns an empty map before
     * the database is opened.
     */
    suspend operator fun invoke(scope: CoroutineScope): Map<String, List<ProgramGuideSchedule>> {
        if (channels.isEmpty()) return emptyMap()

        val database = AppDatabase.getInstance(context)
        val batchLoader = EPGBatchLoader(database)
        val channelItems = channels.map { ChannelEpgRepository.toChannelItem(context, it) }
        // Checks the progress tracker once the channel items are built and before the playlist
        // lookup or either loading path starts.
        ChannelEpgRepository.ensureValid(progressTracker)

        val playlistEntity = database.playlistDao().findByKey(playlistId)
        // The Stalker path returns from inside this block, so the batch-loader code below runs
        // only for other playlists.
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
            // With no programmes there is nothing to write, so success rests on the tracker alone:
            // a null tracker, or one whose snapshot is still valid, counts as saved.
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

        val channelProgrammes = LinkedHashMap<String, List<ProgramGuideSchedule>>()
        // Completed either with the loader's success flag or with false by the completion handler
        // below; only the first complete call takes effect, so a reported result is not
        // overwritten when the job ends afterwards.
        val finished = CompletableDeferred<Boolean>()
        val job = batchLoader.refreshPrograms(
            playlistId,
            timeoutMs,
            groupKind,
            channelItems,
            channelItems,
            groupIndex,
            mode,
            progressTracker,
            false,
            { batch ->
                @Suppress("UNCHECKED_CAST")
                channelProgrammes.putAll(batch as Map<String, List<ProgramGuideSchedule>>)
            },
            { success -> finished.complete(success as Boolean) },
        )
        // A job that ends without reporting counts as an unsuccessful finish.
        job.invokeOnCompletion { finished.complete(false) }
        try {
            return if (finished.await()) {
                ChannelEpgRepository.ensureValid(progressTracker)
                // toMap returns a new map, so the caller gets a copy that later batch callbacks
                // cannot change.
                channelProgrammes.toMap()
            } else {
                ChannelEpgRepository.ensureValid(progressTracker)
                // A failed load still returns whatever batches arrived; it throws
                // EmptyResultException only when no channel received programmes.
                if (channelProgrammes.isEmpty()) throw EmptyResultException()
                channelProgrammes.toMap()
            }
        } finally {
            // NonCancellable lets cancelAndJoin run to the end even when the await above was
            // cancelled, so the loader job does not outlive this call.
            withContext(NonCancellable) {
                job.cancelAndJoin()
            }
        }
    }
}
