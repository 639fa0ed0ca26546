/*
 * Pairs a JSON payload with its client. Closing it calls reset on that client once and drops the
 * reference, so repeated close calls do nothing.
 */
package app.ratings;

import org.json.JSONObject;

public final class SessionHandle implements AutoCloseable {
    public XtreamApiClient owner;
    public final JSONObject payload;

    public SessionHandle(XtreamApiClient owner, JSONObject payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void close() {
        XtreamApiClient xtreamApiClient = this.owner;
        if (xtreamApiClient != null) {
            xtreamApiClient.reset();
            this.owner = null;
        }
    }

}
