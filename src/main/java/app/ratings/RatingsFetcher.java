/*
 * Looks up ratings for one id through a configurable proxy and turns each rating string into a
 * HostPort holding display text and an integer score. fetchRatings gets the base URL from
 * getProxyBaseUrl and sends one GET with r=json and i set to the id on the shared client. It reads
 * the Ratings array and falls back to two top-level fields. Every value goes through parseRating,
 * which uses parseDoubleOrNull for numbers. A ServerConfig with three slots comes back only when
 * at least one rating parsed.
 */
package app.ratings;

import android.net.Uri;
import android.text.TextUtils;
import android.content.Context;

import com.albevo.wave_iptv.MyApplication;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RatingsFetcher
{
    /**
     * Built once in the static block and shared by every call in this class.
     */
    public static final OkHttpClient client;

    static
    {
        // 8s connect/write timeouts, with a 12s limit on the whole call.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(8L, unit);
        // The call timeout bounds the whole exchange, including connection, body transfer and any
        // retry, so a slow response fails after 12 seconds overall.
        builder.callTimeout(12L, unit);
        builder.writeTimeout(8L, unit);
        builder.retryOnConnectionFailure(true);
        client = builder.build();
    }

    /**
     * Blocking. Returns null for an empty base URL, a blank id, a non-2xx status, a missing body,
     * a Response field of "False", an I/O or JSON error, or when no rating parses.
     */
    public static ServerConfig fetchRatings(String imdbId)
    {
        final String base = getProxyBaseUrl();

        if (TextUtils.isEmpty(base))
            return null;

        final String id = imdbId.trim();

        if (id.isEmpty())
            return null;

        final Uri.Builder builder = Uri.parse(base).buildUpon()
            .appendQueryParameter("r", "json")
            .appendQueryParameter("i", id);

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(builder.build().toString());
        requestBuilder.get();
        requestBuilder.header("Accept", "application/json");

        final Request request = requestBuilder.build();

        try (Response response = client.newCall(request).execute())
        {
            if (!response.isSuccessful())
                return null;

            final ResponseBody body = response.body();

            if (body == null)
                return null;

            final JSONObject json = new JSONObject(body.string());

            // A successful HTTP status can still carry Response "False" in the JSON, which ends
            // the lookup here.
            if ("False".equalsIgnoreCase(json.optString("Response", null)))
                return null;

            HostPort imdb = null;
            HostPort rottenTomatoes = null;
            HostPort metacritic = null;
            final JSONArray ratings = json.optJSONArray("Ratings");

            if (ratings != null)
            {
                for (int i = 0; i < ratings.length(); i++)
                {
                    final JSONObject rating = ratings.optJSONObject(i);

                    if (rating == null)
                        continue;

                    final String source = rating.optString("Source", "");
                    final String value = rating.optString("Value", "");
                    // Entries whose value doesn't parse are skipped before the source is checked,
                    // so they never clear an earlier match.
                    final HostPort parsed = parseRating(value);

                    if (parsed == null)
                        continue;

                    // Sources are matched by substring. A later entry for the same source
                    // overwrites an earlier one, and any other source is dropped.
                    if (source.contains("Internet Movie Database"))
                        imdb = parsed;
                    else if (source.contains("Rotten Tomatoes"))
                        rottenTomatoes = parsed;
                    else if (source.contains("Metacritic"))
                        metacritic = parsed;
                }
            }

            // The top-level fields fill only slots the array left empty: imdbRating "7.8" gives
            // "7.8" with 78, and Metascore "74" gives "74%" with 74. The middle slot has no such
            // fallback.
            if (imdb == null)
                imdb = parseRating(json.optString("imdbRating", null));

            if (metacritic == null)
                metacritic = parseRating(json.optString("Metascore", null));

            final ServerConfig result = new ServerConfig(imdb, rottenTomatoes, metacritic);

            return (imdb != null || rottenTomatoes != null || metacritic != null) ? result : null;
        }
        catch (IOException | JSONException e)
        {
            return null;
        }
    }

    /**
     * Trims before parsing; null, empty or non-numeric text gives null.
     */
    public static Double parseDoubleOrNull(String value)
    {
        if (TextUtils.isEmpty(value))
            return null;

        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Tries three forms in order: a trailing percent sign, a fraction with a slash, then a bare
     * number. Empty text, "N/A", and zero or negative values give null.
     */
    public static HostPort parseRating(String value)
    {
        if (TextUtils.isEmpty(value))
            return null;

        final String raw = value.trim();

        if (raw.isEmpty() || "N/A".equalsIgnoreCase(raw))
            return null;

        if (raw.endsWith("%"))
        {
            final String number = kotlin.text.StringsKt.dropLast(raw, 1);
            Integer score = null;

            if (!TextUtils.isEmpty(number))
            {
                try
                {
                    score = Integer.parseInt(number.trim());
                }
                catch (NumberFormatException ignored)
                {
                }
            }

            // "85%" gives "85%" with 85, while "0%" or a lone "%" gives null.
            return (score != null && score > 0) ? new HostPort(score + "%", score) : null;
        }

        final int slashIndex = raw.indexOf('/');

        // The slash must have text before it; "/10" skips this block and then fails the
        // bare-number parse.
        if (slashIndex > 0)
        {
            final String numeratorRaw = raw.substring(0, slashIndex).trim();
            final String denominatorRaw = raw.substring(slashIndex + 1).trim();
            final Double numerator = parseDoubleOrNull(numeratorRaw);
            final Double denominator = parseDoubleOrNull(denominatorRaw);

            if (numerator != null && denominator != null && !(numerator <= 0.0) && !(denominator <= 0.0))
            {
                final int internalScore = (int) Math.round((numerator / denominator) * 100.0);

                // The denominator picks the display: "75/100" shows "75%" (75), "7.8/10" shows
                // "7.8" (78), and "40/50" shows "80%" (80).
                if (denominator >= 99)
                    return new HostPort((int) Math.round(numerator) + "%", internalScore);
                else if (denominator <= 10.5)
                    return new HostPort(String.format(Locale.US, "%.1f", numerator), internalScore);
                else
                    return new HostPort(internalScore + "%", internalScore);
            }

            return null;
        }

        final Double generic = parseDoubleOrNull(raw);

        if (generic != null && !(generic <= 0.0))
        {
            // Above 10 and up to 100, a bare number is read as a percentage: "74" gives "74%" with
            // 74, while "7.5" goes to the else branch and gives "7.5" with 75.
            if (generic > 10.0 && generic <= 100.0)
            {
                final int percentage = (int) Math.round(generic);
                return new HostPort(percentage + "%", percentage);
            }
            else
            {
                final int internalScore = (int) Math.round(generic * 10.0);
                return new HostPort(String.format(Locale.US, "%.1f", generic), internalScore);
            }
        }

        return null;
    }

    public static String getProxyBaseUrl()
    {
        String base = "https://ratings-proxy.example";
        // The setting "ratings_proxy_base_url" (IPTVPrefs) points the metadata proxy elsewhere.
        final MyApplication app = MyApplication.instanceRef;

        // The preference is read only when the application reference is non-null; before that the
        // built-in default is used.
        if (app != null)
            base = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("ratings_proxy_base_url", base);

        // A preference saved as empty gives "", which makes fetchRatings return null without
        // sending a request.
        if (TextUtils.isEmpty(base))
            return "";

        // Strip trailing slashes from the base URL.
        while (base.endsWith("/") && base.length() > 1)
        {
            base = kotlin.text.StringsKt.dropLast(base, 1);
        }

        return base;
    }
}
