/*
 * Stateless function object that strips leading and trailing whitespace.
 */
package app.sports

internal object TrimStringFunction : (String) -> String {
    override fun invoke(value: String): String = value.trim()
}
