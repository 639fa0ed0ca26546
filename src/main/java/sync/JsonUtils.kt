package sync

import org.json.JSONObject

object JsonUtils {
    /** The value under key as text; "" when the object is missing or the value is absent or null. */
    @JvmStatic
    fun readString(obj: JSONObject?, key: String): String {
        if (obj == null || !obj.has(key) || obj.isNull(key)) return ""
        return obj.optString(key, "")
    }

    /** An id with surrounding blanks removed. */
    @JvmStatic
    fun normalizeId(id: String): String = id.trim()
}
