package config

/** A store of values by key; [getValue] gives [defaultValue] when the key is absent. */
interface ValueStore {
    fun getValue(key: String, defaultValue: Any?): Any?
}
