/*
 * Checks HLS playlist text and parsed media playlists against a narrow feature set and parses
 * playlists with Media3's HlsPlaylistParser. Both parsePlaylist and validateMediaPlaylist first
 * scan the raw text for rejected tags. Only then does parsing or structural checking run. Every
 * rejection is raised as StorageIOException. Parsing first tries a delta update against the
 * previous media playlist and falls back to a standalone parse.
 */
package app.timeshift

import android.net.Uri
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser
import java.io.ByteArrayInputStream
import java.util.Locale

object HlsPlaylistUtils {
    @JvmStatic
    fun hasRenditionInGroup(
        groupId: String?,
        renditions: List<HlsMultivariantPlaylist.Rendition>,
    ): Boolean {
        // A null group id references no rendition group, so nothing can match.
        if (groupId == null) {
            return false
        }
        for (rendition in renditions) {
            // A rendition with a null url has no separate playlist, so it does not count as
            // present in the group.
            if (rendition.groupId == groupId && rendition.url != null) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun parsePlaylist(
        playlistContent: String,
        playlistUrl: String,
        multivariantPlaylist: HlsMultivariantPlaylist,
        mediaPlaylist: HlsMediaPlaylist?,
    ): HlsPlaylist {
        validateNoUnsupportedTags(playlistContent)
        // Passing the previous media playlist lets the parser merge a delta update into it.
        val primaryParser = HlsPlaylistParser(multivariantPlaylist, mediaPlaylist)
        try {
            return primaryParser.parse(Uri.parse(playlistUrl), ByteArrayInputStream(playlistContent.toByteArray(Charsets.UTF_8)))
        } catch (e: HlsPlaylistParser.DeltaUpdateException) {
            val fallbackParser = HlsPlaylistParser(multivariantPlaylist, null)
            return fallbackParser.parse(Uri.parse(playlistUrl), ByteArrayInputStream(playlistContent.toByteArray(Charsets.UTF_8)))
        }
    }

    @JvmStatic
    @Throws(StorageIOException::class)
    fun validateNoUnsupportedTags(playlistContent: String) {
        for (line in playlistContent.lines()) {
            // Trimming and uppercasing with Locale.US makes tag matching case-insensitive and
            // independent of the device locale.
            val upper = line.trim().uppercase(Locale.US)
            if (upper.startsWith("#EXT-X-BYTERANGE:") ||
                upper.contains("BYTERANGE=") ||
                upper.startsWith("#EXT-X-PART:") ||
                upper.startsWith("#EXT-X-PART-INF:") ||
                upper.startsWith("#EXT-X-PRELOAD-HINT:") ||
                upper.startsWith("#EXT-X-SESSION-KEY:") ||
                upper.startsWith("#EXT-X-I-FRAMES-ONLY")
            ) {
                throw StorageIOException()
            }
            // A key line passes only if it contains METHOD=NONE anywhere; for example,
            // "#EXT-X-KEY:METHOD=AES-128,URI=k" throws.
            if (upper.startsWith("#EXT-X-KEY:") && !upper.contains("METHOD=NONE")) {
                throw StorageIOException()
            }
        }
    }

    @JvmStatic
    fun validateMediaPlaylist(
        playlistContent: String,
        playlist: HlsMediaPlaylist,
    ) {
        validateNoUnsupportedTags(playlistContent)
        // An end tag, an empty segment list, protection schemes, a part target duration other than
        // the exact value compared here, trailing parts or blocking reload all reject the
        // playlist.
        if (playlist.hasEndTag ||
            playlist.segments.isEmpty() ||
            playlist.protectionSchemes != null ||
            playlist.partTargetDurationUs != -9_223_372_036_854_775_807L ||
            playlist.trailingParts.isNotEmpty() ||
            playlist.serverControl.canBlockReload
        ) {
            throw StorageIOException()
        }
        // Each segment must pass validateSegment before its parts and duration are checked, and
        // its initialization segment, if any, is held to the same rules.
        for (segment in playlist.segments) {
            validateSegment(segment)
            if (segment.parts.isNotEmpty() || segment.durationUs <= 0L) {
                throw StorageIOException()
            }
            segment.initializationSegment?.let(::validateSegment)
        }
    }

    @JvmStatic
    @Throws(StorageIOException::class)
    fun validateSegment(segment: HlsMediaPlaylist.Segment) {
        // The parser reports a segment without a byte range as length -1 and offset 0, so any
        // other values, DRM data, a key URI or an IV reject the segment.
        if (segment.byteRangeLength != -1L ||
            segment.byteRangeOffset != 0L ||
            segment.drmInitData != null ||
            segment.fullSegmentEncryptionKeyUri != null ||
            segment.encryptionIV != null
        ) {
            throw StorageIOException()
        }
    }
}
