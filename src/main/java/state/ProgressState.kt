package state

/** Loading is under way; a higher [level] is further along. */
class ProgressState(override val level: Int) : LoadState()
