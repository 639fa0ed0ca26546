/*
 * Immutable named playlist block with a key and its groups.
 */
package app.sports

data class PlaylistBlock(val key: String, val name: String, val groups: List<*>)
