package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/**
 * The channel with this id in the user's playlist, or null when there is none. This queries the
 * database, so callers run it off the main thread.
 */
fun loadChannelByNumber(fragment: EpgFragment, userId: Long, playlistId: Long, channelId: Int): ChaineTVEntity? =
    fragment.getDatabase().chaineTvDao().findByNumber(channelId, userId, playlistId)
