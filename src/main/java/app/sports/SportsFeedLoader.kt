/*
 * Reads what is stored for one playlist id through the repository's database and turns the
 * entities into UI models. Sports follows are converted one by one by the repository and then
 * passed together to mergeEntries. Local playlists become id and display-name pairs.
 */
package app.sports

import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.SportsFollowEntity

class SportsFeedLoader(
  private val repository: EventGuideRepository,
  private val playlistId: Long,
) {
  suspend fun loadFollows(): List<SportsFollowUi> = if ("https://proxy.example".isBlank()) {
    emptyList()
  } else {
    com.bumptech.glide.d_2.mergeEntries(
      repository.database.sportsFollowDao().findByUser(playlistId).mapTo(ArrayList()) { follow: SportsFollowEntity ->
        repository.toFollow(follow)
      }
    )
  }

  suspend fun loadLocalPlaylists(): List<SportsLocalPlaylist> {
    // A non-positive id returns an empty list before any query, and rows with non-positive ids are
    // dropped below as well.
    if ("https://proxy.example".isBlank() || playlistId <= 0L) {
      return emptyList()
    }
    // The display name is the trimmed name, else the trimmed username, else the repository default
    // for that id, with blank values treated as missing; a name of spaces and a username of " tv1
    // " gives "tv1".
    return repository.database.playlistDao().findByUser(playlistId)
      .filter { it.playlistId > 0L }
      .map { playlist: PlaylistEntity ->
        SportsLocalPlaylist(
          playlistId = playlist.playlistId,
          displayName = playlist.name?.trim()?.ifBlank { null }
            ?: playlist.username?.trim()?.ifBlank { null }
            ?: repository.defaultPlaylistName(playlist.playlistId),
        )
      }
  }
}
