package app.epg3

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The IO part of the history panel (HistoryLoadLambda). Mode 0 clears the history and gives true
 * when it was cleared, false when it was not; mode 1 gives the history list (ProgramProgress rows
 * with their current programme). Either gives null on a technical error. When sourceScoped, the
 * history is the one of playlist playlistKey; otherwise the active user's whole history.
 */
class HistoryFetchTask(
    val fragment: EpgFragment,
    val context: Context,
    val sourceScoped: Boolean,
    val playlistKey: Long,
    val mode: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            val manager = ChannelHistoryManager.getInstance(context)
            if (mode == 0) {
                if (sourceScoped) {
                    manager.removeChannel(playlistKey)
                } else {
                    manager.clear2()
                    true
                }
            } else {
                manager.getHistoryWithEpg(playlistKey, context, sourceScoped)
            }
        } catch (e: Exception) {
            null
        }
    }
}
