/*
 * Runs one session step chosen by stateIndex. Index 0 hides the fragment's loading indicator when
 * sessionId and startTime match the session manager's active ids. Any other index loads items and
 * builds their sections as a pair.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

class SessionCheckTask(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val sessionId: Long,
    private val startTime: Long,
) {

    // The state dispatch method.
    suspend fun run(): Any? {
        when (stateIndex) {
            0 ->
                {
                    return checkSession()
                }
            else -> return loadSessionPair()
        }
    }

    private fun checkSession() {
        val sm = fragment.sessionManager
        if (sessionId == sm.activeUserId) {
            val sm2 = fragment.sessionManager
            // startTime is compared with activePlaylistId, and loading is hidden only when both
            // checks match; otherwise nothing changes.
            if (startTime == sm2.activePlaylistId) {
                fragment.showLoading(false)
            }
        }
    }

    private fun loadSessionPair(): Pair<*, *>? {
        if (!EpgFragment.isRecordingEnabled()) {
            return null
        }
        val items = fragment.loadItems(sessionId, startTime)
        // Recording must be enabled both before and after loadItems; if it turns off meanwhile or
        // no items come back, the result is null rather than a partial pair.
        if (!EpgFragment.isRecordingEnabled() || items == null) {
            return null
        }
        val sections = fragment.buildSections(items)
        return Pair<Any?, Any?>(items, sections)
    }
}
