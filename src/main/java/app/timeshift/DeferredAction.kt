package app.timeshift

/**
 * An action run later by a dispatcher through invoke().
 */
fun interface DeferredAction : () -> Unit
