/*
 * Pairs downloaded text content with the URL it resolved to.
 */
package app.recording2

internal data class DownloadedText(val content: String, val resolvedUrl: String)
