/*
 * A no-argument callback that may throw JSONException or TraktHttpException.
 */
package trakt.sync;

import org.json.JSONException;

public interface ThrowingTask {
    void run() throws JSONException, TraktHttpException;
}
