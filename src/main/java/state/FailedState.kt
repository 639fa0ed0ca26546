package state

/** The load has failed with [error]. Only progress levels are compared, so its level is 0. */
class FailedState(val error: Throwable?) : LoadState() {
    override val level: Int
        get() = 0
}
