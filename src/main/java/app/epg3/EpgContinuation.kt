/*
 * Runs loadWindow with no pair token, no overrides, and both timing overrides set to zero.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgFragment.epgContinuation() {
    loadWindow(
        pairToken = null,
        effectiveOverride = null,
        refreshOverride = null,
        autoRefreshTriggered = null,
        programsFetchMsOverride = 0,
        totalMsOverride = 0
    )
}
