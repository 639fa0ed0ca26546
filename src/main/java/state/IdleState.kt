package state

/** Nothing has been loaded yet. Any update replaces it. */
class IdleState private constructor() : LoadState() {
    override val level: Int
        get() = 0

    companion object {
        @JvmField
        val INSTANCE = IdleState()
    }
}
