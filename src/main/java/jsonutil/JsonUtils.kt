package jsonutil

import app.util.AppUtils
import org.json.JSONObject

object JsonUtils {
    /**
     * The id of a saved user list (read from the nested "list" object when there is one): "id",
     * else "list_id"; null unless it is a positive number.
     */
    @JvmStatic
    fun listId(json: JSONObject): String? {
        val item = json.optJSONObject("list") ?: json
        val id = AppUtils.optFirstString(item, "id", "list_id")
        return if (id.matches(Regex("[1-9][0-9]*"))) id else null
    }
}
