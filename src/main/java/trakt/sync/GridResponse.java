package trakt.sync;

import org.json.JSONArray;

/**
 * One page of a Trakt list as TraktClient.fetchPage reads it: the items and the pagination
 * headers. page, limit and totalCount are 0 and pageCount is -1 when Trakt sent no such header;
 * valid is false when the body was not a JSON array. fingerprint is a hash of the items' keys in
 * order, so the same page served twice gives the same value.
 */
public final class GridResponse {
    public final JSONArray items;
    public final boolean valid;
    public final int page;
    public final int limit;
    public final int pageCount;
    public final int totalCount;
    public final long fingerprint;

    public GridResponse(JSONArray items, boolean valid, int page, int limit, int pageCount, int totalCount,
                        long fingerprint) {
        this.items = items;
        this.valid = valid;
        this.page = page;
        this.limit = limit;
        this.pageCount = pageCount;
        this.totalCount = totalCount;
        this.fingerprint = fingerprint;
    }
}
