/*
 * Holds one displayable entry of a custom group, keeping its source object in original.
 */
package app.content

data class CustomGroupContent(
    val id: Long,
    val playlistId: Long,
    val playlistName: String?,
    val title: String,
    val subtitle: String?,
    val posterUrl: String?,
    val type: String,
    val original: Any,
    val groupName: String?
)
