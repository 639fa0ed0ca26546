/*
 * A predicate that is true when a string has any non-whitespace character.
 */
package app.sports

internal object IsNotBlankFunction : (String) -> Boolean {

    override fun invoke(value: String): Boolean = value.isNotBlank()

}
