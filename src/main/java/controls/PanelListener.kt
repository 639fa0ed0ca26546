package controls

/** Told when a panel's state has been cleared. */
interface PanelListener {
    fun onCleared()
}
