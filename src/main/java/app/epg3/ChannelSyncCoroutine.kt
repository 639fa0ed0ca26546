/*
 * Loads the current EPG programme for each given channel, working one source at a time. Channels
 * without a positive id or a non-blank tvgId are dropped, and duplicates sharing a source and
 * trimmed tvgId are reduced to one. Each source's channels go to their own EpgMerger, which runs
 * inside ChannelEpgRepository.runWithSnapshotRetry, and its programmes are merged into one shared
 * map. A source that throws is added to the failed set while the others still load, but coroutine
 * cancellation is rethrown.
 */
package app.epg3

import android.content.Context
import app.core.EpgTimezone
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class ChannelSyncCoroutine(
    private val context: Context,
    private val channels: List<ChaineTVEntity>,
    private val timeWindow: Long
) {
    /**
     * Charge les programmes en cours pour les chaînes données, groupées par source.
     *
     * @return CurrentProgramsBatchResult contenant les programmes et les IDs de source échoués
     */
    suspend fun CoroutineScope.syncPrograms(): CurrentProgramsBatchResult {
        val appContext = context.applicationContext
        
        // Filtrer les chaînes valides
        val filteredChannels = channels.asSequence()
            .filter { it.id > 0 }
            .filter { !it.tvgId.isNullOrBlank() }
            .distinctBy { it.sourceId to it.tvgId!!.trim() }
            .toList()
            
        // With nothing left after filtering, an empty result is returned before the database is
        // opened.
        if (filteredChannels.isEmpty()) {
            return CurrentProgramsBatchResult(emptyMap(), emptySet())
        }
        
        // If reading the offset throws, an offset of 0 is used and the window stays unchanged; an
        // offset of 3_600_000 lowers the window value by 3_600_000.
        val offsetProps = runCatching { EpgTimezone.getOffsetMillis(appContext) }.getOrDefault(0L)
        val adjustedTimeWindow = timeWindow - offsetProps
        val db = AppDatabase.getInstance(appContext)
        val repository = EPGBatchLoader(db)
        
        val programsMap = mutableMapOf<ChannelProgramKey, EPGEntity>()
        val failedIds = mutableSetOf<Long>()
        
        // Sources are handled one after another, and every EpgMerger shares the same
        // EPGBatchLoader and shifted window.
        for ((sourceId, sourceChannels) in filteredChannels.groupBy { it.sourceId }) {
            val batchFetcher = EpgMerger(
                db, sourceId, appContext, sourceChannels, adjustedTimeWindow, repository, offsetProps
            )
            try {
                val sourcePrograms = ChannelEpgRepository.runWithSnapshotRetry(sourceId) { token -> with(batchFetcher) { token.merge() } }
                // putAll replaces an entry whose key a previous source already supplied.
                programsMap.putAll(sourcePrograms)
            } catch (e: FetchCancellationException) {
                // This catch comes before the CancellationException branch, so this exception
                // marks the source as failed instead of propagating.
                failedIds.add(sourceId)
            } catch (e: CancellationException) {
                // Rethrown so cancellation of the calling coroutine stops the loop instead of
                // being counted as a source failure.
                throw e
            } catch (e: Exception) {
                failedIds.add(sourceId)
            }
        }
        
        return CurrentProgramsBatchResult(programsMap, failedIds)
    }
}
