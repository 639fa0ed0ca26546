package app.epg2

import app.media.model.SubtitleSource
import app.subtitles.OpenSubtitlesClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class LoadCandidatesSuspend(
    private val mode: Int,
    private val subtitleRepository: SubtitleSource,
) : (CoroutineScope, Continuation<Any?>) -> Any? {

    /**
     * The form the player's blocking candidate load builds (PlayerActionRunnable, mode 1) to hand
     * to runBlocking as its block; the continuation slot is not kept.
     */
    constructor(subtitleRepository: SubtitleSource, completion: Continuation<*>?, mode: Int) : this(mode, subtitleRepository)

    /** As runBlocking's block: runs run() on the given continuation (its result, or suspended). */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? =
        suspend { run() }.startCoroutineUninterceptedOrReturn(completion)

    suspend fun run(): Any? {
        return when (mode) {
            // A failed fetch gives an empty list, so mode 0 never returns null.
            0 -> (subtitleRepository as OpenSubtitlesClient).fetchLanguages().getOrNull() ?: emptyList<Any>()
            else -> withTimeoutOrNull(6000L) { LoadCandidatesSuspend(0, subtitleRepository).run() } ?: emptyList<Any>()
        }
    }
}
