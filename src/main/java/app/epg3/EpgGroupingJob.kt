package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime
import java.util.ArrayList
import java.util.concurrent.CancellationException
import app.core.AppInitializer

/**
 * Groups channels by source and fetches EPG data for each source.
 */
class EpgGroupingJob(
    val context: Context,
    val channelList: ArrayList<ChaineTVEntity>,
    val time: Long
) {
    /**
     * Returns one map covering every source. If a source fails with a recoverable error, each of
     * its channels gets an empty window flagged true instead of failing the whole result.
     */
    suspend fun run(): Map<ChannelProgramKey, ChannelProgramWindow> {
        val applicationContext = context.applicationContext
        
        // Filter and deduplicate channels
        val filteredChannels = channelList
            .asSequence()
            .filter { it.id > 0 }
            .filter { !it.tvgId.isNullOrBlank() }
            .distinctBy { it.sourceId to it.tvgId!!.trim() }
            .toList()
            
        // With no channel left after filtering, the zone lookup and all fetches are skipped.
        if (filteredChannels.isEmpty()) {
            return emptyMap()
        }
        
        // Date of the requested time in the zone given by AppInitializer
        val timeDate = Instant.ofEpochMilli(time)
        val zoneId = AppInitializer.getBackend(applicationContext)
        val localDate = ZonedDateTime.ofInstant(timeDate, zoneId).toLocalDate()

        
        // Group by source and fetch
         val resultMap = mutableMapOf<ChannelProgramKey, ChannelProgramWindow>()
         val groupedBySource = filteredChannels.groupBy { it.sourceId }
         
         // Sources are fetched one at a time, in the order of their first appearance in the
         // filtered list.
         for ((sourceId, channels) in groupedBySource) {
             val fetchedPrograms = runCatching {
                 @Suppress("UNCHECKED_CAST")
                 ChannelEpgRepository.runWithSnapshotRetry(sourceId) { token ->
                     EpgMatchLoader(applicationContext, sourceId, channels, localDate, time).load(token)
                 } as Map<ChannelProgramKey, ChannelProgramWindow>
             }.fold(
                 onSuccess = { it },
                 onFailure = { throwable ->
                     val recoverable = throwable is FetchCancellationException ||
                         (throwable is Exception && throwable !is CancellationException)
                     if (!recoverable) {
                         // Cancellation and throwables that are not Exceptions are rethrown, so
                         // coroutine cancellation still propagates. FetchCancellationException is
                         // always treated as recoverable.
                         throw throwable
                     }
                     // Fallback for failed source
                     channels.associate { channel ->
                         ChannelProgramKey(sourceId, channel.id) to ChannelProgramWindow(null, null, true)
                     }
                 }
             )
             resultMap.putAll(fetchedPrograms)
         }
         return resultMap
    }
}
