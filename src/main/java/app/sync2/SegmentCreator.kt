/*
 * Builds a SemaphoreSegment from an id and an optional previous segment.
 */
package app.sync2

/**
 * A null prev is passed through as is; the third argument is always 0.
 */
fun createSegment(id: Long, prev: SemaphoreSegment?) =
    SemaphoreSegment(
        id,
        prev,
        0,
    )
