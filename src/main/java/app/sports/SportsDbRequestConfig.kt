/*
 * Holds a request URL and its headers, empty by default.
 */
package app.sports

data class SportsDbRequestConfig(
    val url: String,
    val headers: Map<String, String> = emptyMap()
)
