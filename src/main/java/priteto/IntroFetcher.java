/*
 * Validates the episode request, builds a GET query and runs it on the shared CLIENT, then turns
 * the JSON body into a FileBrowser. parseSegment runs once per segment name, and readTimeMillis
 * reads each bound. Bad input, a 404, a missing body or a blank body give FileBrowser.empty
 * instead of segment data.
 */
package priteto;

import browser.FileBrowser;



import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;


// Клиент сервиса PriteTo для получения сохраненных тайм-кодов интро, рекапа и аутро.
public final class IntroFetcher {
    private static final String ENDPOINT = "https://api.priteto.app/segments";

    /**
     * Built once in the static block and shared by every call, so its connection pool and timeouts
     * apply to the whole process.
     */
    public static final OkHttpClient CLIENT;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connecting is limited to 4 s, and the whole call to 6 s, with retries left on.
        builder.connectTimeout(4L, unit);
        builder.callTimeout(6L, unit);
        builder.retryOnConnectionFailure(true);
        CLIENT = builder.build();
    }

    // Сетевые ошибки и неуспешные ответы (кроме 404) отдаются наверх.
    public static FileBrowser fetchSegments(int season, int episode, String imdbId) throws IOException, JSONException {
        // imdbId must not be null; trimming lets a padded id still match the pattern below.
        String cleanImdb = imdbId.trim();
        // For example tt1234567 (seven digits) passes, while tt123, season 0 or episode 0 returns
        // an empty result without any network call.
        if (!cleanImdb.matches("tt\\d{7,10}") || season <= 0 || episode <= 0) {
            return FileBrowser.empty(season, episode, cleanImdb);
        }
        // parse returns null only for a malformed constant; the guard turns that into an empty
        // result rather than a crash.
        HttpUrl url = HttpUrl.parse(ENDPOINT);
        if (url == null) {
            return FileBrowser.empty(season, episode, cleanImdb);
        }
        HttpUrl requestUrl = url.newBuilder()
                .addQueryParameter("imdb_id", cleanImdb)
                .addQueryParameter("season", String.valueOf(season))
                .addQueryParameter("episode", String.valueOf(episode))
                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.get();
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("User-Agent", "WaveIPTV-AndroidTV");
        Request request = requestBuilder.build();

        // try-with-resources closes the response on every path, including the thrown IOException,
        // which frees the connection.
        try (Response response = CLIENT.newCall(request).execute()) {
            int code = response.code();
            if (code == 404) {
                return FileBrowser.empty(season, episode, cleanImdb);
            }
            if (!response.isSuccessful()) {
                throw new IOException("PriteTo HTTP " + code);
            }
            if (response.body() == null) {
                return FileBrowser.empty(season, episode, cleanImdb);
            }

            String payload = response.body().string();
            if (payload.trim().isEmpty()) {
                return FileBrowser.empty(season, episode, cleanImdb);
            }

            // A payload that is not a JSON object throws JSONException; fields in the response
            // replace the requested values only when present.
            JSONObject root = new JSONObject(payload);
            return new FileBrowser(
                    root.optString("imdb_id", cleanImdb),
                    root.optInt("season", season),
                    root.optInt("episode", episode),
                    parseSegment(root, "intro"),
                    parseSegment(root, "recap"),
                    parseSegment(root, "outro")
            );
        }
    }

    /**
     * Returns null when the key is absent, JSON null, not an object, or missing either bound;
     * negative bounds are clamped to 0, and end after start is checked later by
     * IntroSegment.isValidAt.
     */
    public static IntroSegment parseSegment(JSONObject root, String type) {
        if (!root.has(type) || root.isNull(type)) {
            return null;
        }
        JSONObject segment = root.optJSONObject(type);
        if (segment == null) {
            return null;
        }

        Long startMs = readTimeMillis(segment, "start_ms", "start_sec");
        Long endMs = readTimeMillis(segment, "end_ms", "end_sec");
        if (startMs == null || endMs == null) {
            return null;
        }

        return new IntroSegment(
                type,
                Math.max(0L, startMs),
                Math.max(0L, endMs),
                segment.optDouble("confidence", 0.0),
                segment.optInt("submission_count", 0)
        );
    }

    /**
     * Milliseconds win when both keys exist; seconds are scaled and rounded, e.g. start_sec
     * 12.3456 gives Math.round(12345.6) = 12346.
     */
    public static Long readTimeMillis(JSONObject object, String msName, String secName) {
        if (object.has(msName) && !object.isNull(msName)) {
            return object.optLong(msName);
        }
        if (object.has(secName) && !object.isNull(secName)) {
            return Math.round(object.optDouble(secName) * 1000.0);
        }
        return null;
    }
}
