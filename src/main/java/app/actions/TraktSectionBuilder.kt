package app.actions

/**
 * A step posted back to the player screen once a series' details were fetched (activity, season,
 * the series and its updated copy); kind picks the step.
 */
class TraktSectionBuilder(
    @JvmField val activity: Any?,
    @JvmField val season: Int,
    @JvmField val serie: Any?,
    @JvmField val updatedSerie: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // Kind 5 (drm/BundledTaskRunnable's season update) and any other kind: no caller shows the step, so it does nothing.
    }
}
