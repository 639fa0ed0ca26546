package overlay

/** An overlay drawn over the playing video that can be dismissed. */
interface PlaybackOverlay {
    fun setDismissed(dismissed: Boolean)
}
