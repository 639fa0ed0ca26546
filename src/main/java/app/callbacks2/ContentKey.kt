/*
 * Holds a content type, content id and playlist id together.
 */
package app.callbacks2

data class ContentKey(val type: String, val contentId: Long, val playlistId: Long)
