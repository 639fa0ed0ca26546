/*
 * Pairs a LiveStreamCache session with an owner flag.
 */
package app.timeshift

internal data class PreparationReservation(
    val session: LiveStreamCache,
    val owner: Boolean,
)
