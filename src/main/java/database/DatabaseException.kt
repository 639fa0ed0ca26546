package database

/** A failed read of PlaylistDatabase. */
class DatabaseException(cause: Throwable) : Exception(cause)
