package panels

/** A panel beside the playing video that can be shown or hidden. */
interface PlaybackPanel {
    fun setShown(shown: Boolean)
}
