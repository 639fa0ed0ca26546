/*
 * Decides whether programs loaded for one channel may still be published by comparing values
 * captured when the load began with the fragment's live state. As a Function0<Boolean> it can be
 * called at publish time. Any change in lifecycle readiness, render batch, channel, user, stream
 * epoch, date, source, cache snapshot, session mode or config signature yields false.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import org.threeten.bp.LocalDate

/** Checks whether loaded programs still match the fragment's current state and may be published. */
class ProgramPublishCheck(
    val fragment: EpgFragment,
    val windowRef: Ref.ObjectRef<RecyclerScrollTracker>,
    val channelId: Long,
    val userId: Long,
    val streamEpoch: Long,
    val selectedDate: LocalDate?,
    val sourceId: Long,
    val cacheToken: CacheWriteToken,
    val sessionMode: Int,
    val requestKey: ProgramGuideRequestKey
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        val fragment = this.fragment
        val ready: Boolean
        // The checks are nested, so a fragment whose view is not ready, that has a pending refresh
        // or that is detaching returns false before any of the later comparisons run.
        if (fragment.isStateReady() && fragment.isViewReady(fragment.view) && !fragment.pendingRefresh && !fragment.detaching) {
            val currentWindow = fragment.renderBatch
            // windowRef must be filled before invoke; if it is unset, the call throws instead of
            // returning false.
            val window: RecyclerScrollTracker = windowRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property window has not been initialized")
            // Identity is compared, so a new render batch object makes the captured window stale
            // even if the two are equal.
            if (currentWindow === window && fragment.adapterState.isReady()) {
                if (fragment.currentChannelId == channelId && fragment.isChannelSelectable(channelId)) {
                    val sessionManager = fragment.sessionManager
                    // Because && short-circuits, the cache snapshot check runs only after user,
                    // channel, epoch, date and source all match.
                    ready = sessionManager.getActiveUserId() == userId &&
                        fragment.getSelectedChannelId() == channelId &&
                        fragment.streamEpoch == streamEpoch &&
                        fragment.selectedDate == selectedDate &&
                        fragment.sourceChecker.matchesSource(sourceId) &&
                        EpgCache.isSnapshotValid(cacheToken) &&
                        fragment.getSessionMode() == sessionMode &&
                        fragment.getConfigSignature() == requestKey.signature
                } else {
                    ready = false
                }
            } else {
                ready = false
            }
        } else {
            ready = false
        }
        return ready
    }
}
