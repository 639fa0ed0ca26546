/*
 * Wraps a list record's JSON with an optional media binding, passed through AppUtils.copyMediaKey
 * only when it is non-null, and an update time that MyWaveUtils.getWatchlistTimestamp reads from
 * the JSON.
 */
package app.privavia.sync;

import app.mywave.MyWaveUtils;
import app.support.AppUtils;

import org.json.JSONObject;

public final class ListRecord {
    public final JSONObject json;
    public final MediaId binding;
    public final long updatedAt;

    public ListRecord(JSONObject jSONObject, MediaId mediaId) {
        this.json = jSONObject;
        this.binding = mediaId == null ? null : AppUtils.copyMediaKey(mediaId);
        this.updatedAt = MyWaveUtils.getWatchlistTimestamp(jSONObject);
    }
}
