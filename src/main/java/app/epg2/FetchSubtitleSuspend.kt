/*
 * Fetches one subtitle for a candidate. Mode 0 downloads it straight through OpenSubtitlesClient
 * by the candidate's fileId; any other mode hands the repository, candidate and language to
 * SubtitleFetcher.fetchSubtitleFile, with the language used as the fallback.
 */
package app.epg2

import app.media.model.OpenSubtitleCandidate
import app.media.model.SubtitleSource
import app.subtitles.OpenSubtitlesClient

private class FetchSubtitleSuspend(
    private val mode: Int,
    private val subtitleRepository: SubtitleSource,
    private val candidate: OpenSubtitleCandidate,
    private val language: String,
) {

    suspend fun run(): Any? {
        return when (mode) {
            // Throws ClassCastException unless the repository is an OpenSubtitlesClient; fileKey
            // receives the candidate's language.
            0 -> (subtitleRepository as OpenSubtitlesClient).downloadSubtitle(
                fileId = candidate.fileId,
                language = language,
                fileKey = candidate.language,
            )
            else -> SubtitleFetcher.fetchSubtitleFile(
                repository = subtitleRepository,
                candidate = candidate,
                fallbackLanguage = language,
            )
        }
    }
}
