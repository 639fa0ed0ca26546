/*
 * Immutable row pairing an optional code with a label.
 */
package app.sports

data class Row(val code: String?, val label: String)
