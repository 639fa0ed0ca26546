package cache

/** A file backup of CacheStore that cannot be read. */
class CacheException(cause: Throwable) : Exception(cause)
