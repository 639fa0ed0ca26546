/*
 * Carries the request and channel keys, playlist id and HLS URL for one local timeshift
 * preparation.
 */
package app.epg3

internal data class IntegratedLocalTimeshiftPreparation(
    val requestKey: String,
    val channelKey: String,
    val playlistId: Long,
    val hlsUrl: String
)
