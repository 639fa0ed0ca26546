/*
 * Lists three producer condition values; this file defines no transitions between them.
 */
package app.timeshift

enum class ProducerState {
    HEALTHY, WAITING_ORIGIN, DEGRADED
}
