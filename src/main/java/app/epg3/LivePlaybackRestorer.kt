package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import app.playback.PlaybackRequest
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Captures every argument of PlaybackStarter.resumeIfCurrent so it can run later as a
 * zero-argument function. The descriptor's J and Z letters must match the long and boolean
 * parameters.
 */
class LivePlaybackRestorer(
    private val requestToken: Long,
    private val fragment: EpgFragment,
    private val source: String,
    private val keepFocus: Boolean,
    private val autoPlay: Boolean,
    private val channelId: Long,
    private val fullscreen: Boolean,
    private val request: PlaybackRequest?,
    private val anchor: View,
    private val startTime: Long,
    private val endTime: Long,
    private val position: Long,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "resumeIfCurrent",
    "resumeIfCurrent(JLcom/albevo/wave_iptv/EpgFragment;Ljava/lang/String;ZZJZLapp/playback/PlaybackRequest;Landroid/view/View;JJJ)V",
    0,
), Function0<Any?> {

    override fun invoke(): Any? {
        PlaybackStarter.resumeIfCurrent(
            requestToken,
            fragment,
            source,
            keepFocus,
            autoPlay,
            channelId,
            fullscreen,
            request,
            anchor,
            startTime,
            endTime,
            position,
        )
        // Unit is returned to satisfy Function0<Any?>.
        return Unit
    }
}
