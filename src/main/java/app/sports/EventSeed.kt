/*
 * Wraps exactly one SportsEvent as an immutable value.
 */
package app.sports

data class EventSeed(
    val event: SportsEvent
)
