/*
 * Holds the result of a chained paged load: all records gathered, the last response received and
 * the offset for the next page.
 */
package app.privavia

import app.privavia.sync.PagedResponse

data class Window(
    val records: List<Any?>,
    val last: PagedResponse,
    val offset: Long
)
