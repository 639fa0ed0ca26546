package app.preferences

/**
 * Read-only view of stored preference values, keyed by [Key].
 */
abstract class Preferences {
    /** All entries, as a map the caller can't change. */
    abstract fun asMap(): Map<Key<*>, Any?>

    /** The value stored under [key], or null when there is none. */
    abstract operator fun get(key: Key<*>): Any?
}
