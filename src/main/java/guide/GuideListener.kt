package guide

/** A guide trigger; the receiver decides whether the guide is in a state to act on it. */
interface GuideListener {
    fun onTriggered()
}
