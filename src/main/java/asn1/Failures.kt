package asn1

/** Throws of the list and key helpers. */
object Failures {
    /** A value of a type no branch handles. */
    @JvmStatic
    fun unexpected(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun indexOutOfBounds(message: String?): Nothing = throw IndexOutOfBoundsException(message)
}
