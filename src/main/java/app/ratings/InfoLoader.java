/*
 * Loads details for one item id in the background; the mode sets what target is. Mode 0 fetches
 * VOD info from the client and wraps any error. Mode 1 first makes sure the client's server info
 * is loaded, then fetches series info and reshapes the reply into a JSONObject. Any other mode
 * reads a film's favorite flag and saved progress from the activity's database and returns both as
 * a Pair.
 */
package app.ratings;

import android.util.Pair;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.HashMap;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

import app.epg3.ThrowHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InfoLoader implements Supplier {
    public final int mode;
    public final Object target;
    public final int itemId;

    public InfoLoader(Object target, int itemId, int mode) {
        this.mode = mode;
        this.target = target;
        this.itemId = itemId;
    }

    @Override
    public final Object get() {
        int itemId = this.itemId;
        boolean favorite = false;
        Object result = null;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                // target must be an XtreamApiClient in modes 0 and 1 and a FilmDetailsActivity
                // otherwise, or the cast throws ClassCastException.
                XtreamApiClient api = (XtreamApiClient) target;
                String vodIrl = api.buildApiUri("get_vod_info").appendQueryParameter("vod_id", String.valueOf(itemId)).build().toString();
                try {
                    HashMap<String, String> headers = new HashMap();
                    headers.put("Accept", "application/json, text/plain, */*");
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    return api.fetchVodInfo(vodIrl, headers);
                } catch (Exception e) {
                    throw new CompletionException(e);
                }
            }
            case 1: {
                XtreamApiClient api = (XtreamApiClient) target;
                if (api.serverInfo == null) {
                    try {
                        // Blocks until the account info arrives and caches it on the client, so
                        // later calls skip this step. On failure the error is reported and null is
                        // returned without requesting series info.
                        api.serverInfo = (JSONObject) api.getAccountInfo().get();
                    } catch (Exception e) {
                        ThrowHelper.report(e);
                        return result;
                    }
                }
                String seriesUrl = api.buildApiUri("get_series_info").appendQueryParameter("series_id", String.valueOf(itemId)).build()
                        .toString();
                try {
                    Object response = api.callPlayerApi(seriesUrl).get();
                    JSONObject info;
                    // A null response or one of an unknown type becomes an empty object. An object
                    // has its info entry unwrapped in place. An array yields its first element
                    // when that element is an object, and an empty object otherwise.
                    if (response == null) {
                        info = new JSONObject();
                    } else if (response instanceof JSONObject) {
                        info = (JSONObject) response;
                        XtreamApiClient.unwrapNestedObject(info, "info");
                    } else if (response instanceof JSONArray) {
                        JSONArray array = (JSONArray) response;
                        JSONObject first = array.optJSONObject(0);
                        if (first != null) {
                            array.length();
                            XtreamApiClient.unwrapNestedObject(first, "info");
                            return first;
                        }
                        array.length();
                        info = new JSONObject();
                    } else {
                        info = new JSONObject();
                    }
                    result = info;
                } catch (Exception e) {
                    // Errors here are reported rather than thrown, and the result stays null.
                    ThrowHelper.report(e);
                }
                return result;
            }
            default: {
                FilmDetailsActivity activity = (FilmDetailsActivity) target;
                System.currentTimeMillis();
                try {
                    System.currentTimeMillis();
                    // If the favorite lookup throws, the Pair holds null progress and false. If
                    // only the progress lookup throws, the favorite flag read before it is kept.
                    favorite = activity.database.movieFavoriteDao().isFavorite(itemId, activity.userId, activity.playlistId);
                    System.currentTimeMillis();
                    System.currentTimeMillis();
                    result = activity.database.filmProgressDao().getFilmProgress(itemId, activity.userId, activity.playlistId);
                    System.currentTimeMillis();
                } catch (Exception e) {
                    // return whatever was loaded so far
                }
                System.currentTimeMillis();
                // The Pair is (progress, favorite), and progress may be null.
                return Pair.create(result, favorite);
            }
        }
    }
}
