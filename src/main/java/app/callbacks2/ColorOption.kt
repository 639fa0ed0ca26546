/*
 * Pairs an optional hex color string with a label resource id.
 */
package app.callbacks2

data class ColorOption(
    val hex: String?,
    val labelRes: Int,
)
