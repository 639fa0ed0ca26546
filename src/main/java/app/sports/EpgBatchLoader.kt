package app.sports

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import app.epg3.IntegratedChannelFavoriteTarget

/**
 * With a non-zero [variant] loads through [EpgFragment]; otherwise fetches every name
 * in parallel on the IO dispatcher and flattens the results.
 */
class EpgBatchLoader(
    val variant: Int,
    val fragment: EpgFragment,
    val context: Context,
    val source: IntegratedChannelFavoriteTarget,
    val refresh: Boolean,
    val names: List<String>,
    val repository: EventGuideRepository,
) {
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope): Any? {
        if (variant != 0) {
            return EpgFragment.loadEpg(fragment, context, source, refresh)
        }
        // One async task per name, so all fetches run concurrently; an empty names list yields an
        // empty list.
        val batches = names.map { name ->
            CoroutineLauncher.async(
                scope,
                Dispatchers.IO,
                EpgChannelBlock(name, repository, refresh, null),
                2
            )
        }
        // Each task returns a list, and flattening merges them into one result.
        return CoroutineLauncher.awaitAll(batches).flatten()
    }
}
