/*
 * Holds a subtitle candidate together with its file for playback.
 */
package app.epg2

import app.media.model.OpenSubtitleCandidate
import app.media.model.OpenSubtitleFile

data class SubtitlePlaybackSelection(
    val candidate: OpenSubtitleCandidate,
    val subtitleFile: OpenSubtitleFile,
)
