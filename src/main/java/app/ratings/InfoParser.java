/*
 * Post-processes a cached text response. Mode 0 stores non-null text in
 * XtreamApiClient.responseCache with the elapsedRealtime time and passes it on unchanged. Mode 1
 * parses the text into a JSONObject with its nested info and movie_data entries unwrapped.
 */
package app.ratings;

import android.os.SystemClock;

import java.util.concurrent.CompletionException;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public final class InfoParser implements Function {
    public final int mode;
    public final String key;

    public InfoParser(String key) {
        this.mode = 0;
        this.key = key;
    }

    public InfoParser(int mode, String key) {
        // The int argument is not stored; this constructor always selects mode 1.
        this.mode = 1;
        this.key = key;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.mode) {
            case 0: {
                String responseData = this.key;
                String jsonResponse = (String) object;
                // A null response is passed through but never cached.
                if (jsonResponse != null) {
                    synchronized (XtreamApiClient.CACHE_LOCK) {
                        XtreamApiClient.responseCache.put(responseData, new TimedValue(jsonResponse, SystemClock.elapsedRealtime()));
                    }
                }
                return jsonResponse;
            }
            default: {
                String cacheKey = this.key;
                String jsonResponse = (String) object;
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    XtreamApiClient.unwrapNestedObject(json, "info");
                    XtreamApiClient.unwrapNestedObject(json, "movie_data");
                    return json;
                } catch (JSONException e) {
                    // Text that fails to parse is removed from the cache so it is not served
                    // again, and the error is then rethrown wrapped.
                    synchronized (XtreamApiClient.CACHE_LOCK) {
                        XtreamApiClient.responseCache.remove(cacheKey);
                    }
                    throw new CompletionException(e);
                }
            }
        }
    }
}
