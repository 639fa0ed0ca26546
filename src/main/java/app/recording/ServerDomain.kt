/*
 * Pairs a host string with a domain string as a value type.
 */
package app.recording

internal data class ServerDomain(
    val host: String,
    val domain: String
)
