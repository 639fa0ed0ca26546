/*
 * Function object that is true when a string has non-whitespace characters.
 */
package app.sports

object NotBlankPredicate : (String) -> Boolean {
  override fun invoke(it: String): Boolean {
    return !it.isBlank()
  }
}
