/*
 * Records drawer focus by stable key, with a fallback position and an optional top offset.
 */
package app.epg3

data class DrawerFocusSnapshot(
    val stableFocusKey: StableFocusKey,
    val fallbackPosition: Int,
    val topOffset: Int?
)
