/*
 * Groups one playlist's server URL and login for timeshift access.
 */
package app.epg3

data class TimeshiftCredentials(
    val playlistId: Long,
    val serverUrl: String,
    val username: String,
    val password: String,
)
