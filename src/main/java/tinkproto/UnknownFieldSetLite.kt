package tinkproto

/**
 * The fields e_2's decoder p keeps when it meets a tag the message doesn't know: each stored tag
 * with its value (Long, Int, ByteString or a nested UnknownFieldSetLite for a group), in the order
 * read. Tink's shaded UnknownFieldSetLite keeps storeField and newInstance package-private.
 */
class UnknownFieldSetLite private constructor() {
    private val tags = ArrayList<Int>()
    private val values = ArrayList<Any?>()

    val count: Int
        get() = tags.size

    fun tagAt(index: Int): Int = tags[index]

    fun valueAt(index: Int): Any? = values[index]

    fun storeField(tag: Int, value: Any?) {
        tags.add(tag)
        values.add(value)
    }

    companion object {
        @JvmStatic
        fun newInstance() = UnknownFieldSetLite()
    }
}
