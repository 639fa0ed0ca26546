package app.json;

import java.util.Iterator;

import org.json.JSONObject;

/** Values read from PrivaVia responses. */
public final class JsonValues {
    private JsonValues() {
    }

    /**
     * The outcome that the response to a sent outbox action reports: "already_present" when a
     * POST to a /sync/ or /watchlist/ path answers that it added nothing and found some already
     * there, otherwise "confirmed".
     */
    public static String resultStatus(JSONObject response, String path, String method) {
        if (response != null && "POST".equals(method) && (path.startsWith("/sync/") || path.startsWith("/watchlist/"))
                && response.has("added") && count(response.optJSONObject("added")) == 0
                && count(response.optJSONObject("existing")) > 0) {
            return "already_present";
        }
        return "confirmed";
    }

    /** The sum of an object's numeric counts ({"movies": 1, "episodes": 2} gives 3). */
    private static int count(JSONObject counts) {
        int total = 0;
        if (counts != null) {
            Iterator<String> keys = counts.keys();
            while (keys.hasNext()) {
                total += Math.max(0, counts.optInt(keys.next(), 0));
            }
        }
        return total;
    }
}
