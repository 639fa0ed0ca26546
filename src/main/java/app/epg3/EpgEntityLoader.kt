/*
 * Builds channel and current-program metadata for a playback. Ids come from the playback first,
 * then from the parsed channel id or the session's active playlist and user. The channel is looked
 * up by number and URL, then by tvg id. The program summary is loaded for that channel, for a
 * catalog channel on catalog playlists, or for a database channel otherwise. Null is returned only
 * when neither a channel nor a program is found.
 */
package app.epg3

import app.playback.PlaybackParams
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import stalker.CatalogRegistry

object EpgEntityLoader {

    suspend fun loadPlaybackMetadata(
        fragment: EpgFragment,
        playback: PlaybackParams
    ): IntegratedPlaybackMetadata? {
        // -1 means unset. The chain is playback value, then the id parsed from channelId, then the
        // active playlist; if all fail, the method returns null before any lookup.
        val playlistId = playback.playlistId.takeIf { it != -1L } ?: EpgFragment.parsePlaylistId(playback.channelId) ?: fragment.sessionManager.activePlaylistId.takeIf { it != -1L } ?: return null
        // userId may stay -1, which skips the tvg-id fallback below.
        val userId = playback.userId.takeIf { it != -1L } ?: fragment.sessionManager.activeUserId.takeIf { it != -1L } ?: -1L
        val actualChannelId = playback.actualChannelId.takeIf { it > 0 }
        val epgChannelTvgId = playback.epgChannelTvgId
        // Example: with actualChannelId 0, the number is parsed from playback.channelId instead.
        val resolvedActualChannelId = actualChannelId ?: playback.channelId?.let { EpgFragment.parseChannelNumber(it) }
        var channelEntity = fragment.findChannel(resolvedActualChannelId, playlistId, userId, playback.videoUrl)

        if (channelEntity == null && !epgChannelTvgId.isNullOrBlank() && userId != -1L && playlistId != -1L) {
            // A failing query counts as not found.
            channelEntity = runCatching { fragment.database.channelDao().findByTvgId(userId, playlistId, epgChannelTvgId) }.getOrNull()
        }

        // program stays null when the fragment has no context.
        val program = fragment.context?.applicationContext?.let { safeContext ->
            val shouldRefreshSports = fragment.isCatalogPlaylist(playlistId)
            // Only for catalog playlists without a database channel: the channel is fetched from
            // the catalog registry, and only for a positive number.
            val targetChannel = channelEntity ?: if (shouldRefreshSports) {
                resolvedActualChannelId?.takeIf { it > 0 }?.let { channelNumber ->
                    runCatching { CatalogRegistry.getOrCreate(safeContext, playlistId).getChannel(channelNumber) }.getOrNull()
                }
            } else null

            // Without a catalog the channel is looked up in the local database, first by number, then by tvg id.
            fun resolveProgramFromDatabase(): EPGEntity? {
                // Any non-positive playback user id is replaced by the session's active user.
                val dbUserId = playback.userId.takeIf { it > 0L } ?: fragment.sessionManager.activeUserId
                val databaseChannel = resolvedActualChannelId?.takeIf { it > 0 }?.let {
                    fragment.database.channelDao().findChannel(it, dbUserId, playlistId)
                } ?: epgChannelTvgId?.takeIf { it.isNotBlank() }?.let {
                    fragment.database.channelDao().findByTvgId(dbUserId, playlistId, it)
                } ?: return null

                return ChannelEpgRepository.loadEpgSummaryBlocking(
                    System.currentTimeMillis(),
                    safeContext,
                    listOf(databaseChannel)
                )
                    .itemsByChannel[
                        ChannelProgramKey(playlistId, databaseChannel.id)
                    ] as EPGEntity?
            }

            // Catalog playlists with no resolvable channel yield no program, and a failing summary
            // load for targetChannel yields null.
            val resolvedProgram = when {
                targetChannel != null -> runCatching {
                    ChannelEpgRepository.loadEpgSummaryBlocking(
                        System.currentTimeMillis(),
                        safeContext,
                        listOf(targetChannel)
                    )
                        .itemsByChannel[
                            ChannelProgramKey(playlistId, targetChannel.id)
                        ] as EPGEntity?
                }.getOrNull()
                !shouldRefreshSports -> resolveProgramFromDatabase()
                else -> null
            }

            // Entries flagged favorite are dropped; a program is built only when times parse and
            // the trimmed title is not blank.
            resolvedProgram?.takeIf { !it.favorite }?.let { programEntity ->
                val times = EpgFragment.programTimes(programEntity)
                val title = programEntity.programName?.trim().orEmpty()
                if (times != null && title.isNotBlank()) {
                    val (start, end) = times
                    ProgramEntity(
                        name = title,
                        description = programEntity.description?.trim().orEmpty(),
                        startTime = start,
                        endTime = end
                    )
                } else null
            }
        }

        return when {
            channelEntity != null || program != null ->

                IntegratedPlaybackMetadata(
                    channel = channelEntity,
                    program = program
                )
            else -> null
        }
    }

    /**
     * Delegates to the fragment directly, without the playlist and tvg-id fallbacks above.
     */
    suspend fun loadChannel(
        fragment: EpgFragment,
        playback: PlaybackParams
    ): ChaineTVEntity? = fragment.resolveChannel(playback)
}
