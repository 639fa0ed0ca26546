/*
 * Wraps the fragment's per-channel EPG load as a suspend function of a coroutine scope, turning
 * any failure into a null result while still rethrowing cancellation.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class EpgChannelCoroutine(
    private val fragment: EpgFragment,
    private val context: Context,
    private val userId: Long,
    private val playlistId: Long,
    private val channel: ChaineTVEntity

): suspend (CoroutineScope) -> kotlin.Any?{
    override suspend operator fun invoke(scope: CoroutineScope): kotlin.Any? {
        val result = runCatching {
            EpgFragment.loadChannelEpg(fragment, context, userId, playlistId, channel)
        }

        // Cancellation must propagate; any other failure yields null.
        val failure = result.exceptionOrNull()
        // On the JVM, the CancellationException of kotlinx.coroutines is an alias of this
        // java.util.concurrent type, so coroutine cancellation is matched here.
        if (failure is CancellationException) {
            throw failure
        }

        return result.getOrNull()
    }
}
