package callbacks

import app.callbacks.ChannelTab
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import mywave.SectionLoadFailure

/**
 * Kind 1: a section's page request ended without a page. A focus index queued for that section
 * can no longer be reached and is dropped; the caller's failure callback then runs. Results that
 * arrive after the screen is gone are discarded.
 */
class SectionFailedCallback(
    @JvmField val fragment: TvMyWaveFragment,
    @JvmField val section: ChannelTab,
    @JvmField val onFailed: SectionLoadFailure?,
    @JvmField val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> {
                if (!fragment.isHostActive()) return
                fragment.pendingTabPositions.remove(section)
                onFailed?.invoke()
            }
        }
    }
}
