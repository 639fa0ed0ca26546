/*
 * Suspension frame for HlsTimeshiftCache.runPollLoop that keeps its owner, fetched playlists and
 * timestamps across suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.timeshift

import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PlaylistContinuation(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var owner: LiveStreamCache? = null
    var playlist: FetchedPlaylist? = null
    var mediaPlaylist: HlsMediaPlaylist? = null
    var ourTs: Long = 0
    var cacheTs: Long = 0
    var startTs: Long = 0
    var endTs: Long = 0
    var label = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // On resume it stores the result and sets the sign bit of label, then re-enters
        // runPollLoop with this same frame.
        label = label or Int.MIN_VALUE
        return HlsTimeshiftCache.runPollLoop(null, this)
    }
}
