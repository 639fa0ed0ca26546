/*
 * Turns one page of a JSON list response into its items, next cursor, next offset and whether
 * another page should be fetched, all computed once in the constructor. A cursor or an explicit
 * has_more true always means more pages. Explicit false signals only block the inference from
 * offset, total and limit.
 */
package app.privavia.sync;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PagedResponse {
    public final JSONArray items;
    public final boolean hasMore;
    public final String nextCursor;
    public final JSONObject json;
    public final long nextOffset;

    public PagedResponse(JSONObject json, String maxCursor, String hasMoreParam, long totalLimit, long startOffset, int limit, boolean strictLimit) {
        this.json = json;
        // The first key present wins, in the order items, journal, lists, people, events, results.
        JSONArray parsedItems = json.optJSONArray("items");
        if (parsedItems == null) parsedItems = json.optJSONArray("journal");
        for (String key : new String[] {"lists", "people", "events", "results"}) if (parsedItems == null) parsedItems = json.optJSONArray(key);
        // Without a single list key, merge the typed arrays into one
        if (parsedItems == null) {
            // The typed arrays are joined into a new array in the order movies, shows, seasons,
            // episodes.
            parsedItems = new JSONArray();
            for (String key : new String[] {"movies", "shows", "seasons", "episodes"}) {
                JSONArray typed = json.optJSONArray(key);
                if (typed != null) for (int i = 0; i < typed.length(); i++) parsedItems.put(typed.opt(i));
            }
        }
        this.items = parsedItems;
        JSONObject pagination = json.optJSONObject("pagination");
        String cursor = "";
        if (pagination != null) cursor = pagination.optString("next_cursor", "");
        // A JSON null cursor, read as the text "null", counts as absent, and then the caller's
        // maxCursor is used.
        if ("null".equals(cursor)) cursor = "";
        if (cursor.isEmpty() && maxCursor != null) cursor = maxCursor;
        this.nextCursor = cursor.isEmpty() ? null : cursor;
        boolean explicitMore = "true".equalsIgnoreCase(hasMoreParam) || json.optBoolean("has_more", false) || (pagination != null && pagination.optBoolean("has_more", false));
        // A missing total or offset falls back to the caller's totalLimit and startOffset.
        long total = pagination == null ? totalLimit : pagination.optLong("total", totalLimit);
        // For example, offset 50 with 25 items gives nextOffset 75.
        this.nextOffset = (pagination == null ? startOffset : pagination.optLong("offset", startOffset)) + this.items.length();
        boolean noMore = ("false".equalsIgnoreCase(hasMoreParam) || (json.has("has_more") && !json.optBoolean("has_more"))) || (pagination != null && pagination.has("has_more") && !pagination.optBoolean("has_more")) || (pagination != null && pagination.has("next_cursor") && this.nextCursor == null);
        // For example, total 100 with nextOffset 75 means more. With an unknown negative total,
        // strictLimit treats a full page (at least limit items) as more.
        this.hasMore = this.nextCursor != null || explicitMore || (!noMore && ((total >= 0 && this.nextOffset < total) || (strictLimit && total < 0 && this.items.length() >= limit)));
    }
}
