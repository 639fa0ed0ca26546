package app.callbacks

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * Runnable counterpart of TvMyWaveActions, chosen by kind. Kinds 2 and 4 both reload recordings.
 */
internal class TvMyWaveTask(
    private val fragment: TvMyWaveFragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val owner = fragment
                if (owner.isActive) {
                    val pending = owner.pendingTimelineItem
                    if (pending != null) {
                        // Cleared before the check, so each pending item is delivered once at
                        // most. It is forwarded only if it is still focused and the grid is
                        // showing.
                        owner.pendingTimelineItem = null
                        if (pending.stableId == owner.lastFocusedTag && owner.isShowingGrid()) {
                            owner.epgHost?.let { (it as EpgFragment).onMyWaveItemFocused(pending) }
                        }
                    }
                }
            }
            1 -> fragment.restoreFocus()
            2 -> fragment.reloadRecordings()
            3 -> fragment.playlistQuickSwitchButton.requestFocus()
            4 -> fragment.reloadRecordings()
            else -> fragment.setEmptyState(false)
        }
    }
}
