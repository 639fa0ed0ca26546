/*
 * Bundles a parsed multivariant playlist, a media playlist, that playlist's URL and its fetch
 * time.
 */
package app.timeshift

import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist

internal data class InitialPlaylist(
    val master: HlsMultivariantPlaylist,
    val media: HlsMediaPlaylist,
    val mediaUrl: String,
    val fetchedAtMs: Long,
)
