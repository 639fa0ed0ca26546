package app.privavia.sync;

import org.json.JSONObject;

/**
 * Read-only view of one stored report item; absent fields fall back to "", 0, -1 or null as below
 */
public final class ReportItem {
    public final String key;
    public final String status;
    public final String reason;
    public final String title;
    public final String tmdbId;
    public final String imdbId;
    public final String action;
    public final String errorCode;
    public final int httpStatus;
    public final long playlistId;
    public final long contentId;
    public final long updatedAt;
    public final Integer season;
    public final Integer episode;
    public final Boolean enabled;

    public ReportItem(JSONObject jSONObject) {
        this.key = jSONObject.optString("key");
        this.status = jSONObject.optString("status", "pending");
        this.reason = jSONObject.optString("reason", "queued");
        this.title = jSONObject.optString("title");
        jSONObject.optString("mediaType");
        this.tmdbId = jSONObject.optString("tmdbId");
        this.imdbId = jSONObject.optString("imdbId");
        this.action = jSONObject.optString("action");
        jSONObject.optString("source", "queue");
        // An error code is kept only if it is a lowercase letter followed by at most 79 lowercase
        // letters, digits or underscores; "Bad-Code" becomes ""
        String optString = jSONObject.optString("errorCode", "");
        String str = "";
        if (optString != null) {
            if (ReportState.ERROR_CODE_PATTERN.matcher(optString).matches()) {
                str = optString;
            }
        }
        this.errorCode = str;
        int optInt = jSONObject.optInt("httpStatus", 0);
        // Values outside 100 to 599 are stored as 0, e.g. 42 becomes 0, as does a missing status
        if (optInt < 100 || optInt > 599) {
            optInt = 0;
        }
        this.httpStatus = optInt;
        jSONObject.optLong("version");
        // -1 stands for an absent playlist or content id
        this.playlistId = jSONObject.optLong("playlistId", -1);
        this.contentId = jSONObject.optLong("contentId", -1);
        this.updatedAt = jSONObject.optLong("updatedAt");
        // isNull is true for both a missing key and JSON null, so these stay null instead of
        // reading as 0 or false
        this.season = jSONObject.isNull("season") ? null : Integer.valueOf(jSONObject.optInt("season"));
        this.episode = jSONObject.isNull("episode") ? null : Integer.valueOf(jSONObject.optInt("episode"));
        this.enabled = jSONObject.isNull("enabled") ? null : Boolean.valueOf(jSONObject.optBoolean("enabled"));
    }
}
