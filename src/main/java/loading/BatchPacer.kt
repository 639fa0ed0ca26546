package loading

/**
 * Paces long database batch loops: how many items the next batch takes, and a short pause between
 * batches so that other database work can run.
 */
object BatchPacer {
    /** Most items one batch takes; below SQLite's 999 bound variables per statement. */
    private const val MAX_BATCH = 900

    /** Pause between two batches, in milliseconds. */
    private const val PAUSE_MS = 10L

    /** The size of the next batch for [remaining] items still to hand over. */
    @JvmStatic
    fun nextBatchSize(remaining: Int): Int = remaining.coerceIn(0, MAX_BATCH)

    /** Sleeps between batches; an interrupt ends the pause and stays set for the caller's loop check. */
    @JvmStatic
    fun pause() {
        try {
            Thread.sleep(PAUSE_MS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
