package app.common

import com.albevo.wave_iptv.entity.PlaylistEntity

/**
 * Kinds of playlist the storage screens tell apart. Favourites, history and the other virtual
 * playlists use ids below -1 (FilmsActivity.NO_PLAYLIST_ID is -1, see FilmsActivity.isSpecialId);
 * they have no stored cache or recording settings of their own.
 */
object PlaylistKinds {
    private const val NO_PLAYLIST_ID = -1L

    @JvmStatic
    fun isVirtual(entity: PlaylistEntity): Boolean = entity.playlistId < NO_PLAYLIST_ID
}
