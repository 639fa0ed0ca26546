package app.sports

/**
 * Finds the list position of a saved row key; -1 when the key is not listed.
 */
interface FocusRestorer {
    fun positionOf(key: String?): Int
}
