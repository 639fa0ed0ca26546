package app.preferences

import app.misc.DispatchHolder
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A mutable preferences implementation backed by a `MutableMap`.
 *
 * Values are copied when:
 * - reading a `ByteArray`
 * - writing a `Set`
 * - writing a `ByteArray`
 *
 * Once `mutationGuard` is set, every mutation is rejected.
 *
 * @property map backing mutable map of preference keys to raw values
 * @param mutationGuard initial frozen state; when `true`, mutations are rejected
 */
class MutablePreferences(
    val map: MutableMap<Key<*>, Any?>,
    mutationGuard: Boolean,
) : Preferences() {

    /**
     * The frozen flag is the holder's AtomicBoolean target. checkMutable reads it and
     * PreferencesDataStore.edit sets it.
     */
    val mutationGuard = DispatchHolder(mutationGuard)

    /**
     * Starts from an empty insertion-ordered map, so toString lists entries in the order they were
     * first written.
     */
    constructor(mutationGuard: Boolean) : this(LinkedHashMap(), mutationGuard)

    /**
     * Returns a read-only snapshot of the current preference values.
     *
     * Returned values are protected from mutation:
     * - `ByteArray` is defensively copied
     * - map structure is wrapped as unmodifiable
     */
    override fun asMap(): Map<Key<*>, Any?> =
        // Guarantee immutability:
        // - Defensive copy of ByteArray values
        // - Wrap map as unmodifiable view
        Collections.unmodifiableMap(
            map.mapValues { e ->
                if (e.value is ByteArray) {
                    // Protect ByteArray from mutation
                    (e.value as ByteArray).copyOf()
                } else {
                    e.value
                }
            },
        )

    @Suppress("UNCHECKED_CAST")
    override fun get(key: Key<*>): Any? {
        val value = map[key]

        return if (value is ByteArray) {
            // Return a copy so callers cannot mutate the stored array.
            value.copyOf()
        } else {
            value
        }
    }

    /**
     * Throws if this instance has been frozen after an edit.
     */
    fun checkMutable() {
        // Throws IllegalStateException once frozen. remove and putValue (and so set) call this
        // before touching the map, but reads stay allowed.
        check(!(mutationGuard.target as AtomicBoolean).get()) {
            "Do mutate preferences once returned to DataStore."
        }
    }

    fun remove(key: Key<*>) {
        checkMutable()

        map.remove(key)
    }

    fun set(key: Key<Any>, value: Any?) {
        putValue(key, value)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MutablePreferences) return false

        // A shared backing map means identical contents, so the walk over entries is skipped.
        if (other.map === this.map) return true

        if (other.map.size != this.map.size) {
            return false
        }

        // The sizes already match, so an empty other map means both are empty.
        if (other.map.isEmpty()) return true

        for (entry in other.map) {
            val thisValue = this.map[entry.key]
            val otherValue = entry.value

            val equal =
                when {
                    // A key missing here, or mapped to null, makes the maps unequal.
                    thisValue == null -> false
                    // Arrays compare by content, matching the contentHashCode used in hashCode.
                    otherValue is ByteArray ->
                        thisValue is ByteArray &&
                            otherValue.contentEquals(thisValue)
                    else -> otherValue == this.map[entry.key]
                }

            if (!equal) return false
        }

        return true
    }

    /**
     * Stores a value under the provided key.
     *
     * Sets are stored as unmodifiable copies and `ByteArray` values as copies.
     *
     * If `value` is `null`, the key is removed.
     */
    fun putValue(key: Key<*>, value: Any?) {
        checkMutable()

        when {
            // Null is never stored. It removes the key, so a later get returns null.
            value == null -> remove(key)
            // toSet() makes the copy, so changes to the caller's set after this call are not seen
            // here.
            value is Set<*> -> {
                // Store an unmodifiable copy so later changes to the caller's set do not leak in.
                map[key] = Collections.unmodifiableSet(value.toSet())
            }
            value is ByteArray -> {
                // Defensive copy on write. The input array may be reused elsewhere or mutated
                // externally, so we isolate the stored value.
                map[key] = value.copyOf()
            }
            else -> map[key] = value
        }
    }

    override fun hashCode(): Int {
        var hash = 0

        // Only values are summed, so entry order and keys do not affect the result.
        // contentHashCode keeps equal arrays hashing alike.
        for (value in map.values) {
            if (value is ByteArray) {
                hash += value.contentHashCode()
            } else {
                hash += value.hashCode()
            }
        }

        return hash
    }

    /**
     * Returns a pretty-printed multi-line representation of the current entries.
     *
     * Values are rendered using `toString()`, except `ByteArray`, which is rendered as
     * `[b1, b2, ...]` to avoid unhelpful default array object identity output.
     */
    override fun toString(): String {
        // Expand each entry on its own line.
        return map.entries.joinToString(
            separator = ",\n",
            prefix = "{\n",
            postfix = "\n}",
            transform = PreferenceEntryFormatter,
        )
    }
}
