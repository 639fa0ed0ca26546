/*
 * Builds size-limited JSON summaries of update failure reports from raw JSON input. String values
 * are passed through TextRedactor and cut to a length set for each field. appendErrorChain
 * flattens an error, its suppressed errors and its causes into one array. putFilteredObject copies
 * only allow-listed keys into a nested object, and summarizeEntries keeps at most the first five
 * entries of a list. Methods that write JSON propagate JSONException to the caller.
 */
package app.diagnostics2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateReportJson
{
    public static final String[] REPORT_KEYS = new String[]{"failure_kind", "stage", "http_status", "programs_processed", "programs_inserted", "captured_at", "update_started_at", "update_mode", "playlist_type", "original_trace_available", "diagnostic_scope", "error_message", "changes_applied"};
    public static final HashSet ENVIRONMENT_KEYS = new HashSet<>(Arrays.asList("captured_at", "android_sdk", "app_version", "app_version_code", "build_type", "flavor", "manufacturer", "model", "abi", "locale", "timezone", "heap_max_mb", "heap_used_mb", "dns_provider", "storage_free_mb", "memory_available_mb", "memory_total_mb", "memory_low", "process_visible", "network_transport", "network_vpn", "network_validated", "network_metered", "network_ipv4", "network_ipv6"));
    public static final HashSet DIAGNOSTIC_KEYS = new HashSet<>(Arrays.asList("phase", "last_error_phase", "last_error_type", "http_status", "duration_ms", "failure_kind", "batch_size", "download_reused", "downloaded_bytes", "failed_source_count", "identity_retry", "inserted", "malformed_text", "max_duration_ms", "parse_resume_from", "partial_promotion", "preserved_source_count", "published_program_count", "processed", "resume_from", "server_candidate_count", "server_candidate_index", "skipped_future", "skipped_old", "skipped_resume", "skipped_unknown_channel", "source_count", "source_index", "source_inserted", "source_processed", "source_role", "source_skipped_future", "source_skipped_old", "source_skipped_unknown_channel", "staging_promoted", "staging", "successful_source_count"));

    /**
     * Summarizes first, then cuts to maxLength; null or empty text gives "". For example,
     * maxLength 160 keeps at most 160 characters of the redacted summary.
     */
    public static String truncate(int maxLength, String text)
    {
        String summary = TextRedactor.summarizeMessage(text);
        return summary.substring(0, Math.min(summary.length(), maxLength));
    }

    public static void appendErrorChain(JSONObject error, JSONArray chain, int depth) throws JSONException
    {
        // Limits recursion depth and the total number of collected entries
        if (error == null || depth >= 6 || chain.length() >= 8)
        {
            return;
        }

        // Entries are added depth-first: the error itself, then up to three suppressed errors with
        // their own subtrees, then its cause. Once suppressed subtrees fill the 8 slots, later
        // causes are cut off. Missing type or message become empty strings.
        JSONObject entry = new JSONObject().put("type", truncate(160, error.optString("type"))).put("message", truncate(256, error.optString("message")));

        JSONArray frames = error.optJSONArray("frames");

        JSONArray origin = new JSONArray();

        // Only the first frame is kept, as "class.method:line", with -1 when the line is missing.
        // origin is an empty array when there are no frames.
        for (int i = 0; frames != null && i < Math.min(frames.length(), 1); i++)
        {
            JSONObject frame = frames.optJSONObject(i);
            if (frame != null)
            {
                origin.put(truncate(120, frame.optString("class")) + '.' + truncate(80, frame.optString("method")) + ':' + frame.optInt("line", -1));
            }
        }

        entry.put("origin", origin);

        chain.put(entry);

        JSONArray suppressed = error.optJSONArray("suppressed");

        for (int i = 0; suppressed != null && i < Math.min(suppressed.length(), 3); i++)
        {
            appendErrorChain(suppressed.optJSONObject(i), chain, depth + 1);

        }

        appendErrorChain(error.optJSONObject("cause"), chain, depth + 1);

    }

    public static void putFilteredObject(JSONObject source, JSONObject target, String key, int maxEntries) throws JSONException
    {
        if (source == null)
        {
            return;
        }

        JSONObject filtered = new JSONObject();

        Iterator<String> keys = source.keys();

        // Collection stops once maxEntries keys are kept. Keys are visited in the source object's
        // iteration order, so which keys survive the cap does not follow allow-list order.
        while (keys.hasNext() && filtered.length() < maxEntries)
        {
            String next = keys.next();

            // The "environment" section has its own allow-list. Any other section uses the
            // diagnostic list plus error_1_ to error_8_ phase, source_index and type keys;
            // error_3_type is kept, error_9_type is not.
            boolean keep = "environment".equals(key)
                    ? ENVIRONMENT_KEYS.contains(next)
                    : DIAGNOSTIC_KEYS.contains(next) || next.matches("error_[1-8]_(?:phase|source_index|type)");
            if (keep)
            {
                // Every kept value, whatever its JSON type, is turned into a string and summarized
                // to at most 128 characters.
                filtered.put(next, truncate(128, source.optString(next)));
            }
        }

        // Unless source is null, target always gets the key, even when the filtered object is
        // empty.
        target.put(key, filtered);

    }

    public static JSONArray summarizeEntries(JSONArray entries) throws JSONException
    {
        JSONArray summaries = new JSONArray();

        // Non-object slots are skipped but still count toward the limit of five.
        for (int i = 0; entries != null && i < Math.min(entries.length(), 5); i++)
        {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null)
            {
                String name = TextRedactor.sanitizeShortText(entry.optString("name"));
                // name is sanitized with hosts kept and a 256 cap, then cut again to 128
                // characters. message is summarized and capped at 384. A missing index or total
                // becomes 0.
                JSONObject summary = new JSONObject().put("index", entry.optInt("index")).put("total", entry.optInt("total")).put("name", name.substring(0, Math.min(name.length(), 128))).put("message", truncate(384, entry.optString("message")));

                JSONObject exception = entry.optJSONObject("exception");
                // type is added only when the entry carries an exception object.
                if (exception != null)
                {
                    summary.put("type", truncate(160, exception.optString("type")));
                }
                summaries.put(summary);
            }
        }

        return summaries;
    }
}
