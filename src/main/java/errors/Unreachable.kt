package errors

/** Called where a `when` over a closed set of types has met a value of none of them. */
object Unreachable {
    @JvmStatic
    fun fail(): Nothing = throw NoWhenBranchMatchedException()
}
