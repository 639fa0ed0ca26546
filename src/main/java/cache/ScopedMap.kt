package cache

/**
 * Values by key for one owner. It is not synchronized itself; the owner locks on it around each
 * call.
 */
class ScopedMap(val owner: Any?) {
    private val values = HashMap<Any?, Any?>()

    fun get(key: Any?): Any? = values[key]

    fun put(key: Any?, value: Any?) {
        values[key] = value
    }
}
