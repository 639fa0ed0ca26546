package app.timeshift

import java.io.IOException

/** The cache has no room left (cache limit or free-space reserve reached); eviction may free some. */
class ClosedException : IOException()
