/*
 * Holds a batch of items tagged with its source and whether loading is complete.
 */
package app.sports

data class Update(
    val source: Int,
    val items: List<Any?>,
    val complete: Boolean,
)
