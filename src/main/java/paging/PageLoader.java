package paging;

import android.net.Uri;
import android.text.TextUtils;

import account.RedeemRequest;

import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.PagedResponse;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads paged PrivaVia lists for a session: one page at a cursor, or every page of a path merged
 * into one snapshot.
 */
public final class PageLoader {
    /** The array keys a page can carry its items under, in the order PagedResponse reads them. */
    private static final String[] LIST_KEYS = {"items", "journal", "lists", "people", "events", "results"};
    private static final String[] TYPED_KEYS = {"movies", "shows", "seasons", "episodes"};

    public final PrivaViaRepository repository;

    public PageLoader(PrivaViaRepository repository) {
        this.repository = repository;
    }

    /**
     * One page of path. A non-blank cursor is sent as the cursor query parameter. The next
     * cursor, has-more flag and total come from the response's headers; the page's offset and
     * limit from the path's own offset and limit parameters (0 and 100 when absent).
     */
    public PagedResponse load(LatencyCache session, String path, String cursor) throws PrivaViaException {
        String requestPath = TextUtils.isEmpty(cursor) ? path : withQuery(path, "cursor", cursor);
        RedeemRequest response = repository.callApi(session, "GET", requestPath, null);
        JSONObject json = response.purchase instanceof JSONObject ? (JSONObject) response.purchase : new JSONObject();
        Uri uri = Uri.parse(path);
        long offset = parseLong(uri.getQueryParameter("offset"), 0L);
        String limitParam = uri.getQueryParameter("limit");
        int limit = (int) parseLong(limitParam, 100L);
        String hasMore = response.response instanceof String ? (String) response.response : null;
        // An explicit limit makes a full page of an unknown total count as "more may follow".
        return new PagedResponse(json, response.productId, hasMore, response.requestId, offset, limit, limitParam != null);
    }

    /**
     * Every page of path, followed by cursor, or by offset when the server gives no cursor. The
     * result is the first page's object with the items of all pages under its list key (typed
     * movie/show arrays are merged under "items"), without the per-page paging fields, and with
     * "_complete" true only when the last page said nothing more follows. A server that repeats
     * its cursor or offset, or a page without items that still claims more, ends the read
     * incomplete.
     */
    public JSONObject load(LatencyCache session, String path) throws PrivaViaException {
        JSONArray items = new JSONArray();
        JSONObject first = null;
        String cursor = null;
        String requestPath = path;
        boolean complete;
        HashSet<String> seen = new HashSet<>();
        while (true) {
            PagedResponse page = load(session, requestPath, cursor);
            if (first == null) {
                first = page.json;
            }
            for (int i = 0; i < page.items.length(); i++) {
                items.put(page.items.opt(i));
            }
            if (!page.hasMore) {
                complete = true;
                break;
            }
            String next = page.nextCursor != null ? "cursor:" + page.nextCursor : "offset:" + page.nextOffset;
            if (page.items.length() == 0 || !seen.add(next)) {
                complete = false;
                break;
            }
            if (page.nextCursor != null) {
                cursor = page.nextCursor;
                requestPath = path;
            } else {
                cursor = null;
                requestPath = withQuery(path, "offset", String.valueOf(page.nextOffset));
            }
        }
        String listKey = "items";
        for (String key : LIST_KEYS) {
            if (first.optJSONArray(key) != null) {
                listKey = key;
                break;
            }
        }
        Map<String, Object> merged = new LinkedHashMap<>();
        Iterator<String> keys = first.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("pagination".equals(key) || "has_more".equals(key) || isTypedKey(key)) {
                continue;
            }
            merged.put(key, first.opt(key));
        }
        merged.put(listKey, items);
        merged.put("_complete", complete);
        return new JSONObject(merged);
    }

    private static boolean isTypedKey(String key) {
        for (String typed : TYPED_KEYS) {
            if (typed.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** path with name set to value; an earlier value of name is replaced. */
    private static String withQuery(String path, String name, String value) {
        Uri uri = Uri.parse(path);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String param : uri.getQueryParameterNames()) {
            if (param.equals(name)) {
                continue;
            }
            for (String item : uri.getQueryParameters(param)) {
                builder.appendQueryParameter(param, item);
            }
        }
        builder.appendQueryParameter(name, value);
        return builder.build().toString();
    }

    private static long parseLong(String text, long fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
