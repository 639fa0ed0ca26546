/*
 * Holds an output file extension together with its MIME type.
 */
package app.recording2

internal data class HlsOutputProfile(val extension: String, val mimeType: String)
