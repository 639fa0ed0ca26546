/*
 * Keys compare, hash and print by name alone; keys sharing a name but not a type argument are
 * equal.
 */
package app.preferences

/**
 * Preference key identified by its name.
 */
class Key<T>(val name: String) {
    override fun equals(other: Any?): Boolean {
        if (other !is Key<*>) return false
        return this.name == other.name
    }

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
}
