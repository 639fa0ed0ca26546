package util;

import org.json.JSONObject;

import java.time.OffsetDateTime;

/**
 * Times in sync service JSON records, as epoch milliseconds.
 */
public final class TimestampUtils {
    private TimestampUtils() {
    }

    /** The first of keys whose ISO-8601 value parses to a positive time; 0 when none does. */
    public static long parseTimestamp(JSONObject object, String... keys) {
        if (object == null) {
            return 0L;
        }
        for (String key : keys) {
            String text = object.optString(key, "").trim();
            if (text.isEmpty() || "null".equals(text)) continue;
            try {
                long time = OffsetDateTime.parse(text).toInstant().toEpochMilli();
                if (time > 0L) {
                    return time;
                }
            } catch (RuntimeException unparsed) {
                // try the next key
            }
        }
        return 0L;
    }

    /** When the record last changed: "updated_at", else "last_updated_at"; 0 when neither parses. */
    public static long getUpdatedAt(JSONObject object) {
        return parseTimestamp(object, "updated_at", "last_updated_at");
    }
}
