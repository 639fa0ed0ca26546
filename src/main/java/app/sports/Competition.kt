/*
 * Holds a competition's major and international flags and its set of countries.
 */
package app.sports

data class Competition(
    val major: Boolean,
    val international: Boolean,
    val countries: Set<String>
)
