/*
 * Formats one preference entry as an indented "name = value" line, listing ByteArray contents
 * rather than the array's identity text.
 */
package app.preferences

object PreferenceEntryFormatter : (Map.Entry<Key<*>, Any?>) -> CharSequence {
    override fun invoke(entry: Map.Entry<Key<*>, Any?>): CharSequence {
        val value: Any? = entry.value
        val valueText: String =
            if (value is ByteArray) {
                value.joinToString(
                    separator = ", ",
                    prefix = "[",
                    postfix = "]",
                )
            } else {
                // A null value renders as "null".
                value.toString()
            }

        return "  ${entry.key.name} = $valueText"
    }
}
