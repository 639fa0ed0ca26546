package listeners

/** Holds the listener that a position request is handed to. */
class StalkerConfig(
    @JvmField val listener: Any?,
)
