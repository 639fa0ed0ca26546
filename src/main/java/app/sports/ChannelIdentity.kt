/*
 * Holds a channel, its country and its sort name as one value, with equality by all three.
 */
package app.sports

data class ChannelIdentity(
    val channel: String,
    val country: String,
    val sortName: String,
) {
    override fun toString(): String = "Identity(channel=$channel, country=$country, sortName=$sortName)"
}
