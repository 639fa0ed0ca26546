package mywave

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * The TV My Wave screen's 5-second poll (kind 0): while the screen is active, shown and resumed it
 * refreshes the sections without the spinner and queues the next poll. The fragment removes the
 * task on pause and destroy.
 */
class PollRunnable(
    @JvmField val fragment: TvMyWaveFragment,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (!fragment.isHostActive() || !fragment.isShownAndResumed()) return
                fragment.viewModel.refresh(false)
                fragment.mainHandler.removeCallbacks(this)
                fragment.mainHandler.postDelayed(this, 5_000L)
            }
        }
    }
}
