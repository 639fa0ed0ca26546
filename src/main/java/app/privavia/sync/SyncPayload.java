/*
 * Plain holder of a JSON payload, its media binding and a timestamp; the binding is stored exactly
 * as it is passed in.
 */
package app.privavia.sync;

import org.json.JSONObject;

public final class SyncPayload {
    public final JSONObject json;
    public final MediaId binding;
    public final long timestamp;

    public SyncPayload(JSONObject json, MediaId mediaId, long timestamp) {
        this.json = json;
        this.binding = mediaId;
        this.timestamp = timestamp;
    }
}
