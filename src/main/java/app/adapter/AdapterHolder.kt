package app.adapter

import app.sports.Entry

/**
 * The event rows of one list together with the filter entry of each row, built once by [describe]
 * so that refiltering the same rows does not describe them again.
 */
class AdapterHolder(val rows: List<Any?>, describe: (Any?) -> Any?) {
    val entries: List<Entry> = rows.map { describe(it) as Entry }
}
