/*
 * Runs fragment work posted to a view's message queue, chosen by a fixed kind. Kind 0 previews a
 * pending item in the host EpgFragment, and the other kinds restore focus, focus the playlist
 * quick switch button or reset the row grid button.
 */
package app.callbacks

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * Runnable counterpart of TvMyWaveActions, chosen by kind. Kinds 2 and 4 both retry the pending tab focus.
 */
class TvMyWaveTask(
    private val fragment: TvMyWaveFragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val owner = fragment
                if (owner.isHostActive()) {
                    val pending = owner.pendingItem
                    if (pending != null) {
                        // pendingItem is cleared before the match check, so a posted preview runs
                        // at most once.
                        owner.pendingItem = null
                        // Example: if focus moved to another item after posting, currentItemKey
                        // differs and no preview is shown.
                        if (pending.stableId == owner.currentItemKey && owner.isShowingGrid()) {
                            owner.parentHost?.let { (it as EpgFragment).previewItem(pending) }
                        }
                    }
                }
            }
            1 -> fragment.restoreFocus()
            2 -> fragment.restoreFocusSafely()
            3 -> fragment.playlistQuickSwitchButton.requestFocus()
            4 -> fragment.restoreFocusSafely()
            else -> fragment.updateRowGridButton(false)
        }
    }
}
