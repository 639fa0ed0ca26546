/*
 * Pairs a string key with an integer position, compared by both fields.
 */
package app.sports

data class Anchor(
    val key: String,
    val position: Int,
)
