package config

/** Looks a value up by its key; null when there is none. */
interface ValueLookup {
    fun lookup(key: String): Any?
}
