/*
 * Holds the display fields for one custom-group row shown by PreviewAdapter's custom-group mode.
 */
package app.ui.adapter

data class CustomGroupPreviewItem(
    val id: Long,
    val name: String,
    val meta: String,
    val color: Int,
    val type: String,
    val showChevron: Boolean = true
)
