/*
 * Holds the fields shown for one content entry in a preview list, including the source object it
 * came from.
 */
package app.ui.adapter

data class ContentPreviewItem(
    val id: Long,
    val title: String,
    val subtitle: String?,
    val meta: String,
    val posterUrl: String?,
    val playlistId: Long,
    val type: String,
    val original: Any,
    val isAdded: Boolean,
    val groupName: String?
)
