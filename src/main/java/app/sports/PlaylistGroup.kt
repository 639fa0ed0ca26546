/*
 * Pairs a playlist key with one sports match group as a list item.
 */
package app.sports

data class PlaylistGroup(
  val playlistKey: String,
  val group: SportsEventMatchGroup,
) : ListItem() {
  override fun toString(): String = "Group(playlistKey=$playlistKey, group=$group)"
}
