/*
 * A named group with its count and owning playlist's id and name.
 */
package app.content

data class StandardGroup(
    val id: Long,
    val name: String,
    val count: Int,
    val playlistId: Long,
    val playlistName: String?
)
