package app.sports

/**
 * Function object that trims leading and trailing whitespace from a string.
 */
object StringTrimFunction : (String) -> String {
    /**
     * An empty or all-whitespace input returns an empty string.
     */
    override fun invoke(input: String): String {
        return input.trim()
    }
}
