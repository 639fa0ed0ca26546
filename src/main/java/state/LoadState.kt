package state

/**
 * A load state held in a state flow. Progress updates are ordered by level: an update replaces a
 * progress state only when its level is higher.
 */
abstract class LoadState {
    abstract val level: Int
}
