package state

/** The load has completed. Only progress levels are compared, so its level is 0. */
class ReadyState : LoadState() {
    override val level: Int
        get() = 0
}
