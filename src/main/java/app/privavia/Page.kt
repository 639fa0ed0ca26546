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
) {
    /**
     * The Java form of the constructor with defaults: path, title, kind, records and error, where
     * bit 3 of mask set leaves records at its default and bit 6 leaves error at its default.
     */
    constructor(path: String, title: String, kind: String, records: List<Any>?, error: Int?, marker: Any?, mask: Int) : this(
        path,
        title,
        kind,
        records = if (mask and 8 != 0 || records == null) emptyList() else records,
        error = if (mask and 64 != 0) null else error
    )

    companion object {
        /**
         * The Java form of copy for fields 3 to 10 (records to focused). Bit i of mask set keeps
         * field i of state; a clear bit takes the value passed. The other fields are kept.
         */
        @JvmStatic
        fun copy(
            state: Page,
            records: List<Any>?,
            payload: JSONObject?,
            loading: Boolean,
            error: Int?,
            cursor: String?,
            offset: Long,
            hasMore: Boolean,
            focused: Int,
            mask: Int
        ): Page = state.copy(
            records = if (mask and 8 != 0) state.records else records ?: emptyList(),
            payload = if (mask and 16 != 0) state.payload else payload ?: JSONObject(),
            loading = if (mask and 32 != 0) state.loading else loading,
            error = if (mask and 64 != 0) state.error else error,
            cursor = if (mask and 128 != 0) state.cursor else cursor,
            offset = if (mask and 256 != 0) state.offset else offset,
            hasMore = if (mask and 512 != 0) state.hasMore else hasMore,
            focused = if (mask and 1024 != 0) state.focused else focused
        )
    }
}
