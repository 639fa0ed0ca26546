package app.recording

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import java.util.Locale

/** Matches entries of the playlist whose trimmed, upper-cased content type equals [contentType]. */
internal fun customGroupEntryFilter(playlistId: Long, contentType: String): (CustomGroupEntryEntity) -> Boolean =
    { entity ->
        entity.playlistId == playlistId &&
            entity.contentType.trim().uppercase(Locale.ROOT) == contentType
    }
