package app.privavia

import org.json.JSONObject

/**
 * The defaults describe an idle, empty page at offset 0 with no further pages.
 */
data class Page(
    val path: String,
    val title: String,
    val kind: String,
    val records: List<Any> = emptyList(),
    val payload: JSONObject = JSONObject(),
    val loading: Boolean = false,
    val error: Int? = null,
    val cursor: String? = null,
    val offset: Long = 0,
    val hasMore: Boolean = false,
    val focused: Int = 0,
    val writableListId: String? = null
)
