/*
 * Tracks a favorites reorder: original and edited items, selected channel, load sequence.
 */
package app.epg3

import app.playback.PlaybackParams

data class IntegratedFavoritesReorderState(
    val request: PlaybackParams,
    val scope: FavoritesPanelScope,
    val originalItems: List<*>,
    val items: List<*>,
    var selectedChannelId: String,
    val loadSequence: Long
)
