package app.epg3

/**
 * Thrown when the cache snapshot a load was started with is no longer valid; runWithSnapshotRetry
 * retries once with a fresh one.
 */
internal class SnapshotInvalidException : RuntimeException()
