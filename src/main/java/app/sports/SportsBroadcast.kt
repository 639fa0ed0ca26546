/*
 * Pairs a required channel name with optional channel id and country.
 */
package app.sports

data class SportsBroadcast(
    val channelId: String?,
    val channelName: String,
    val countryName: String?,
)
