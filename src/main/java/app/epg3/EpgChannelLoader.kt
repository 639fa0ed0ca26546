/*
 * Works out which stored channel an EPG program belongs to and hands its names to updateEpgInfo.
 * Lookups run in order: the number from resolveChannelNumber, a number parsed from the snapshot
 * id, then tvg-id and non-numeric channel-id queries. The first match wins. Group and playlist
 * titles are then fetched, and the snapshot token is checked before the main-thread update. An
 * exception in any stage ends the load with no view update.
 */
package app.epg3

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A value of -1 for epgTimeMillis or displayedPlaylistId skips every database lookup, so the shown
 * name then comes only from the program's SimpleChannel.
 */
private suspend fun EpgFragment.loadEpgChannel(
    programState: ProgramGuideSchedule,
    epgTimeMillis: Long,
    displayedPlaylistId: Long,
    snapshotMacAddressId: String?,
    snapshotDisplayFirstDateMillis: Long?,
    snapshotToken: CacheWriteToken,
    playingNowInfo: TextView,
    whatsOnInfo: String?,
    currentProgress: ProgressBar,
    hiddenEpgInfo: View,
    rc_epg_program_summary: TextView,
) {
    val resolvedChannelId: Int? = try {
        resolveChannelNumber(programState)
    } catch (_: Exception) {
        // If the channel number cannot be read, the whole load is abandoned.
        return
    }

    val parsedChannel: ChaineTVEntity? = try {
        if (resolvedChannelId != null &&
            epgTimeMillis != -1L &&
            displayedPlaylistId != -1L
        ) {
            findChannelByNumber(resolvedChannelId, epgTimeMillis, displayedPlaylistId)
        } else {
            null
        }
    } catch (_: Exception) {
        return
    }
    // This is a mutable copy, so each fallback below runs only while no channel has been found.
    var resolvedChannel = parsedChannel
    val channelTv = try {
        if (
            resolvedChannel == null &&
            epgTimeMillis != -1L &&
            displayedPlaylistId != -1L
        ) {
            // The second attempt uses a number parsed from the snapshot id string. A null parse
            // skips the query.
            parseChannelNumber(snapshotMacAddressId)?.let { channelNumber ->
                resolvedChannel = findChannelByNumber(channelNumber, epgTimeMillis, displayedPlaylistId)
            }
        }

        // Still nothing: look the channel up by its tvg-id, then by its non-numeric channel id.
        if (
            resolvedChannel == null &&
            epgTimeMillis != -1L &&
            displayedPlaylistId != -1L
        ) {
            // The set keeps insertion order, so the tvg-id is tried before the channel id, and
            // equal values are queried once. Channel ids that parseChannelIdNumber reads as a
            // number are left out.
            val candidateChannelUrls = linkedSetOf<String>()

            (programState.program as? SimpleProgram)?.channel?.tvgId?.let { channelMetadataTvgId ->
                if (channelMetadataTvgId.isNotBlank()) {
                    candidateChannelUrls += channelMetadataTvgId
                }
            }

            (programState.program as? SimpleProgram)?.channel?.channelId
                ?.takeIf { channelIdToken ->
                    channelIdToken.isNotBlank() && parseChannelIdNumber(channelIdToken) == null
                }
                ?.let { channelIdentity ->
                    candidateChannelUrls += channelIdentity
                }

            // The loop stops at the first candidate that returns a row. If none match,
            // resolvedChannel stays null.
            for (channelIdentity in candidateChannelUrls) {
                resolvedChannel = database.chaineTvDao().findByTvgId(
                    channelTvgId = channelIdentity,
                    playlistId = displayedPlaylistId,
                    epgTime = epgTimeMillis
                )
                if (resolvedChannel != null) {
                    break
                }
            }
        }

        // The trimmed stored display name is preferred. If it is blank or missing, the program
        // channel's trimmed name is used, or an empty string if that is absent too.
        resolvedChannel?.getDisplayName()?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: (programState.program as? SimpleProgram)?.channel?.name?.toString()?.trim()
            .orEmpty()
    } catch (_: Exception) {
        return
    }
    try {
        val groupTitle = resolveGroupTitle(
            dateMilli = snapshotDisplayFirstDateMillis,
            playlistId = displayedPlaylistId,
            groupName = resolvedChannel?.groupName
        )
        // A failed playlist query only drops the playlist title and does not abort the load.
        val playlistTitle = if (displayedPlaylistId != -1L) {
            try {
                database.playlistDao().findByKey(displayedPlaylistId)?.name?.trim()
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }

        // This check runs after the lookups, so a snapshot that EpgCache no longer accepts never
        // reaches the views.
        if (!EpgCache.isSnapshotValid(snapshotToken)) {
            return
        }

        // Android views must be changed on the main thread.
        withContext(Dispatchers.Main) {
            updateEpgInfo(
                snapshotToken = snapshotToken,
                channelTv = channelTv,
                groupTitle = groupTitle,
                playlistTitle = playlistTitle,
                parsedChannel = resolvedChannel,
                programState = programState,
                playingNowInfo = playingNowInfo,
                whatsOnInfo = whatsOnInfo,
                currentProgress = currentProgress,
                hiddenEpgInfo = hiddenEpgInfo,
                rc_epg_program_summary = rc_epg_program_summary,
            )
        }
    } catch (_: Exception) {
        return
    }
}
