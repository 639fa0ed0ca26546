/*
 * Decides whether a render may still go on. The token must be positive and match the fragment's
 * active one, and the fragment must still hold the same recorder. That recorder's target and key
 * must equal the snapshot, recording must be idle, and the fragment must still accept the request.
 */
package app.epg3

import app.playback.PlaybackParams
import app.recording.PlaybackHolder
import app.recording.PlaybackState
import app.recording.RequestSnapshot
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class RenderGuard(
    val fragment: EpgFragment
) {
    companion object {
        /**
         * The checks run in order and stop at the first false, so isRequestActive is called only
         * when every earlier check passes.
         */
        fun isRenderCurrent(
            fragment: EpgFragment,
            requestSnapshot: RequestSnapshot,
            renderToken: Ref.LongRef,
            holder: PlaybackHolder,
            generation: Long,
            request: PlaybackParams,
            reason: String
        ): Boolean = renderToken.element > 0L &&
            fragment.activeRenderToken == renderToken.element &&
            fragment.recorder === holder &&
            holder.target?.let { RequestSnapshot(it, holder.targetKey) } == requestSnapshot &&
            fragment.recordingState == PlaybackState.IDLE &&
            fragment.isRequestActive(generation, request, reason)
    }
}
