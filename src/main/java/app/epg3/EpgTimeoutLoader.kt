package app.epg3

import com.albevo.wave_iptv.EpgFragment

/**
 * Reports a load error when the program guide could not be applied for a request.
 * Branch 0 only does so while the fragment is still in the loading state.
 */
class EpgTimeoutLoader(
    private val fragment: EpgFragment,
    private val request: ProgramGuideRequestKey,
    private val requestId: Long,
    private val branch: Int,
) {
    suspend fun load() {
        if (!fragment.isAdded) return
        // Branch 0 sets ERROR only while still LOADING, so a state set meanwhile is not
        // overwritten; other branches report ERROR whenever applying fails.
        if (branch == 0) {
            if (!fragment.tryApplyProgramGuide(request, requestId) && fragment.loadState == LoadState.LOADING) {
                fragment.setLoadState(LoadState.ERROR, null)
            }
        } else {
            if (!fragment.tryApplyProgramGuide(request, requestId)) {
                fragment.setLoadState(LoadState.ERROR, null)
            }
        }
    }
}
