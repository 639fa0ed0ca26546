/*
 * Pairs a match result with the time, in milliseconds, at which it was stored.
 */
package app.sports

data class CachedMatch(val result: SportsEventMatchResult, val storedAtMs: Long)
