/*
 * Describes one connection attempt: a URL plus an optional server base URL.
 */
package app.recording

internal data class Attempt(
    val url: String,
    val serverBaseUrl: String?,
)
