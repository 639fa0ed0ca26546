package app.common

/**
 * Holds one value for a task that runs later (for example the channel to wake from idle).
 */
class ValueHolder(@JvmField val value: Any?)
