/*
 * Enumerates three channel group kinds: favorites, all favorites and custom.
 */
package app.epg3

enum class ChannelMutationType {
    FAVORITES_GROUP, ALL_FAVORITES_GROUP, CUSTOM_GROUP
}
