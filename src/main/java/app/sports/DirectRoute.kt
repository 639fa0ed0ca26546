/*
 * Immutable value with defaults: empty strings and lists, version 1, null path parameter type.
 */
package app.sports

data class DirectRoute(
    val file: String = "",
    val params: List<String> = emptyList(),
    val version: Int = 1,
    val pathPrefix: List<String> = emptyList(),
    val pathParam: String = "",
    val pathParamType: String? = null
)
