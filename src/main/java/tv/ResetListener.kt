package tv

/** Told when something has been reset. */
interface ResetListener {
    fun onReset()
}
