/*
 * Parses one stored report entry from JSON into read-only fields, filling defaults for missing
 * keys and dropping values that fail validation.
 */
package app.privavia.sync;

import org.json.JSONObject;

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

    public ReportItem(JSONObject json) {
        this.key = json.optString("key");
        // Missing status and reason default to pending and queued; other missing strings become
        // empty.
        this.status = json.optString("status", "pending");
        this.reason = json.optString("reason", "queued");
        this.title = json.optString("title");
        json.optString("mediaType");
        this.tmdbId = json.optString("tmdbId");
        this.imdbId = json.optString("imdbId");
        this.action = json.optString("action");
        json.optString("source", "queue");
        // An error code is kept only if it matches ReportState.ERROR_CODE_PATTERN, so Timeout or
        // an 81-character code is stored as empty.
        String optString = json.optString("errorCode", "");
        String str = "";
        if (optString != null) {
            if (ReportState.ERROR_CODE_PATTERN.matcher(optString).matches()) {
                str = optString;
            }
        }
        this.errorCode = str;
        int optInt = json.optInt("httpStatus", 0);
        // Only 100 to 599 are kept; 0 marks a missing or out-of-range value such as 700.
        if (optInt < 100 || optInt > 599) {
            optInt = 0;
        }
        this.httpStatus = optInt;
        json.optLong("version");
        this.playlistId = json.optLong("playlistId", -1);
        this.contentId = json.optLong("contentId", -1);
        this.updatedAt = json.optLong("updatedAt");
        // isNull is true for absent keys as well as JSON null, so both give null here; a
        // non-numeric season reads as 0.
        this.season = json.isNull("season") ? null : Integer.valueOf(json.optInt("season"));
        this.episode = json.isNull("episode") ? null : Integer.valueOf(json.optInt("episode"));
        this.enabled = json.isNull("enabled") ? null : Boolean.valueOf(json.optBoolean("enabled"));
    }
}
