package app.epg2

import app.media.model.SubtitleSource
import app.subtitles.OpenSubtitlesClient
import kotlinx.coroutines.withTimeout

private class LoadCandidatesSuspend(
    private val mode: Int,
    private val subtitleRepository: SubtitleSource,
) {

    suspend fun run(): Any? {
        return when (mode) {
            // A failed fetch gives an empty list, so mode 0 never returns null.
            0 -> (subtitleRepository as OpenSubtitlesClient).fetchLanguages().getOrNull() ?: emptyList<Any>()
            else -> withTimeout(6000L) { LoadCandidatesSuspend(0, subtitleRepository).run() } ?: emptyList<Any>()
        }
    }
}
