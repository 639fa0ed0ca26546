package keys

/** Writes a value as the text part of a key; null becomes the empty string. */
object ValueFormatter {
    @JvmStatic
    fun format(value: Any?): String = value?.toString() ?: ""
}
