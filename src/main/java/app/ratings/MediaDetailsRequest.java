/*
 * Fetches details for one title from a remote metadata API and maps them into a SerieMetadata when
 * mediaType is 0, or into a FilmMetadata for any other value. The caller builds the object with an
 * id and language settings, then calls fetch. fetch checks the credentials and the id, builds the
 * URL and headers, and makes one blocking call on FeatureFlags.httpClient. It then copies the JSON
 * fields into the result. Both branches follow the same steps and differ only in the path segment
 * and the fields they read. Every failure returns a metadata object whose twelve fields are all
 * null, never null itself.
 */
package app.ratings;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MediaDetailsRequest
{
    /**
     * 0 selects the series branch of fetch; any other value, negatives included, selects the film
     * branch.
     */
    public final int mediaType;
    /**
     * fetch calls trim on this, so it must be non-null, and after trimming it must be all digits
     * or the empty result comes back.
     */
    public final String tmdbId;
    /**
     * Handed to the backdrop and logo pickers after the response arrives; it is never sent in the
     * request.
     */
    public final String imageLanguage;
    /**
     * Sent as include_image_language, and language as language, only when each is non-empty.
     */
    public final String includeImageLanguage;
    public final String language;

    public MediaDetailsRequest(int mediaType, String tmdbId, String imageLanguage,
                               String includeImageLanguage,
                               String language)
    {
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.imageLanguage = imageLanguage;
        this.includeImageLanguage = includeImageLanguage;
        this.language = language;
    }

    /**
     * Blocks on network I/O, so on Android it must run off the main thread. The declared type is
     * Object, holding a SerieMetadata or a FilmMetadata depending on mediaType.
     */
    public final Object fetch()
    {
        switch (mediaType)
        {
            case 0:
            {
                final String posterSize = "w500";
                final String backdropSize = "w1920";
                final String requestedLanguage = imageLanguage;
                // In bundled mode no key is read, and this code adds neither an api_key parameter
                // nor an Authorization header.
                final boolean bundledCredentialMode = FeatureFlags.isBundledCredentialMode();
                final String apiKey = bundledCredentialMode ? "" : FeatureFlags.getApiKey("");

                // Outside bundled mode, a missing key ends the fetch before any network use.
                if (!bundledCredentialMode && TextUtils.isEmpty(apiKey))
                    return new SerieMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                final String id = tmdbId.trim();

                // Only digits pass: " 1399 " trims to 1399 and is accepted, while an empty id or
                // "tt123" returns the empty result, so the path segment can only ever hold a
                // number.
                if (!id.matches("\\d+"))
                    return new SerieMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                // 32-character hex keys go in the query; anything else is sent as a bearer token.
                final boolean useQueryApiKey = !bundledCredentialMode && apiKey.matches("(?i)[a-f0-9]{32}");
                // append_to_response folds images, credits and videos into the same response,
                // which is why one call can fill every field read below.
                final Uri.Builder builder = Uri.parse(FeatureFlags.apiBaseUrl + "/tv/" + id).buildUpon()
                    .appendQueryParameter("append_to_response", "images,credits,videos");

                if (useQueryApiKey)
                    builder.appendQueryParameter("api_key", apiKey);

                if (!TextUtils.isEmpty(language))
                    builder.appendQueryParameter("language", language);

                if (!TextUtils.isEmpty(includeImageLanguage))
                    builder.appendQueryParameter("include_image_language", includeImageLanguage);

                final Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(builder.build().toString());
                requestBuilder.get();
                requestBuilder.header("Accept", "application/json");

                // A key that already starts with "Bearer " in any letter case is sent unchanged;
                // otherwise the prefix is added, so "abc.def" becomes "Bearer abc.def".
                if (!bundledCredentialMode && !useQueryApiKey)
                    requestBuilder.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer " + apiKey);

                final Request request = requestBuilder.build();

                // try-with-resources closes the response on every return path. An IOException from
                // the call or the body read, or a JSONException from parsing, falls through to the
                // catch and gives the empty result.
                try (Response response = FeatureFlags.httpClient.newCall(request).execute())
                {
                    if (!response.isSuccessful())
                        return new SerieMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                    final ResponseBody body = response.body();

                    if (body == null)
                        return new SerieMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                    // string() reads the whole body into memory and consumes it, so the body can
                    // be read only this once.
                    final JSONObject json = new JSONObject(body.string());
                    String backdrop = null;
                    String logo = null;
                    final JSONObject images = json.optJSONObject("images");

                    if (images != null)
                    {
                        backdrop = FeatureFlags.pickBackdropPath(images.optJSONArray("backdrops"), requestedLanguage);
                        logo = FeatureFlags.pickLogoPath(images.optJSONArray("logos"), requestedLanguage);
                    }

                    // imageUrl turns the picked path into a w1920 URL; if that result is empty,
                    // the top-level backdrop_path is tried instead.
                    if (TextUtils.isEmpty(backdrop = FeatureFlags.imageUrl(backdropSize, backdrop)))
                        backdrop = FeatureFlags.imageUrl(backdropSize, json.optString("backdrop_path", null));

                    // The logo uses the w500 size that is also used for posters.
                    logo = FeatureFlags.imageUrl(posterSize, logo);
                    String cast = null;
                    String trailer = null;
                    final String tvName = FeatureFlags.normalizeText(json.optString("name", null));
                    final String synopsis = FeatureFlags.normalizeText(json.optString("overview", null));
                    final String firstAirDate = FeatureFlags.normalizeText(json.optString("first_air_date", null));
                    // A vote_average that is missing, 0 or negative is stored as null rather than
                    // 0.
                    final Double rating = json.has("vote_average") && json.optDouble("vote_average", 0) > 0 ? json.optDouble("vote_average", 0) : null;
                    Integer runtime = null;
                    final JSONArray runtimes = json.optJSONArray("episode_run_time");

                    // Takes the first positive episode length: [0, 45, 30] gives 45, and an empty
                    // or all-zero array leaves runtime null.
                    if (runtimes != null)
                    {
                        for (int i = 0; i < runtimes.length(); i++)
                        {
                            final int value = runtimes.optInt(i, 0);

                            if (value > 0)
                            {
                                runtime = value;
                                break;
                            }
                        }
                    }

                    final String genres = FeatureFlags.formatGenres(json.optJSONArray("genres"));
                    // created_by fills the same constructor slot that the film branch fills with
                    // the director.
                    final String creators = FeatureFlags.formatCreators(json.optJSONArray("created_by"));
                    final JSONObject credits = json.optJSONObject("credits");

                    if (credits != null)
                        cast = FeatureFlags.normalizeText(FeatureFlags.formatCast(credits.optJSONArray("cast")));

                    final JSONObject videos = json.optJSONObject("videos");

                    if (videos != null)
                        trailer = FeatureFlags.findTrailer(videos.optJSONArray("results"));

                    // Argument order: backdrop, logo, name, overview, first air date, rating,
                    // runtime, genres, creators, cast, trailer, poster URL.
                    return new SerieMetadata(backdrop, logo, tvName, synopsis, firstAirDate, rating, runtime, genres, FeatureFlags.normalizeText(creators), cast, trailer, FeatureFlags.imageUrl(posterSize, json.optString("poster_path", null)));
                }
                catch (IOException | JSONException ignored)
                {
                    return new SerieMetadata(null, null, null, null, null, null, null, null, null, null, null, null);
                }
            }
            // Any mediaType other than 0 lands here, so an unknown value is fetched as a film.
            default:
            {
                final String posterSize = "w500";
                final String backdropSize = "w1920";
                final String requestedLanguage = imageLanguage;
                final boolean bundledCredentialMode = FeatureFlags.isBundledCredentialMode();
                final String apiKey = bundledCredentialMode ? "" : FeatureFlags.getApiKey("");

                if (!bundledCredentialMode && TextUtils.isEmpty(apiKey))
                    return new FilmMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                final String id = tmdbId.trim();

                if (!id.matches("\\d+"))
                    return new FilmMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                // 32-character hex keys go in the query; anything else is sent as a bearer token.
                final boolean useQueryApiKey = !bundledCredentialMode && apiKey.matches("(?i)[a-f0-9]{32}");
                // Same request as the series branch except for the /movie/ path segment.
                final Uri.Builder builder = Uri.parse(FeatureFlags.apiBaseUrl + "/movie/" + id).buildUpon()
                    .appendQueryParameter("append_to_response", "images,credits,videos");

                if (useQueryApiKey)
                    builder.appendQueryParameter("api_key", apiKey);

                if (!TextUtils.isEmpty(language))
                    builder.appendQueryParameter("language", language);

                if (!TextUtils.isEmpty(includeImageLanguage))
                    builder.appendQueryParameter("include_image_language", includeImageLanguage);

                final Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(builder.build().toString());
                requestBuilder.get();
                requestBuilder.header("Accept", "application/json");

                if (!bundledCredentialMode && !useQueryApiKey)
                    requestBuilder.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer " + apiKey);

                final Request request = requestBuilder.build();

                try (Response response = FeatureFlags.httpClient.newCall(request).execute())
                {
                    if (!response.isSuccessful())
                        return new FilmMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                    final ResponseBody body = response.body();

                    if (body == null)
                        return new FilmMetadata(null, null, null, null, null, null, null, null, null, null, null, null);

                    final JSONObject json = new JSONObject(body.string());
                    String backdrop = null;
                    String logo = null;
                    final JSONObject images = json.optJSONObject("images");

                    if (images != null)
                    {
                        backdrop = FeatureFlags.pickBackdropPath(images.optJSONArray("backdrops"), requestedLanguage);
                        logo = FeatureFlags.pickLogoPath(images.optJSONArray("logos"), requestedLanguage);
                    }

                    if (TextUtils.isEmpty(backdrop = FeatureFlags.imageUrl(backdropSize, backdrop)))
                        backdrop = FeatureFlags.imageUrl(backdropSize, json.optString("backdrop_path", null));

                    logo = FeatureFlags.imageUrl(posterSize, logo);
                    final String title = FeatureFlags.normalizeText(json.optString("title", null));
                    final String overview = FeatureFlags.normalizeText(json.optString("overview", null));
                    final String releaseDate = FeatureFlags.normalizeText(json.optString("release_date", null));
                    final Double rating = json.has("vote_average") && json.optDouble("vote_average", 0) > 0 ? json.optDouble("vote_average", 0) : null;
                    // A missing or non-positive runtime becomes null: 0 gives null, 118 gives 118.
                    final Integer runtime = json.has("runtime") && json.optInt("runtime", 0) > 0 ? json.optInt("runtime", 0) : null;
                    final String genres = FeatureFlags.formatGenres(json.optJSONArray("genres"));
                    String director = null;
                    String starring = null;
                    String trailer = null;
                    final JSONObject credits = json.optJSONObject("credits");

                    if (credits != null)
                    {
                        final JSONArray crew = credits.optJSONArray("crew");

                        if (crew != null)
                        {
                            // Stops at the first crew entry whose job equals "Director", ignoring
                            // case, and whose name is non-empty; later directors never replace it.
                            for (int i = 0; i < crew.length(); i++)
                            {
                                final JSONObject member = crew.optJSONObject(i);

                                if (member != null && "Director".equalsIgnoreCase(member.optString("job", "")))
                                {
                                    final String name = member.optString("name", "");

                                    if (!TextUtils.isEmpty(name))
                                    {
                                        director = name;
                                        break;
                                    }
                                }
                            }
                        }

                        starring = FeatureFlags.normalizeText(FeatureFlags.formatCast(credits.optJSONArray("cast")));
                    }

                    final JSONObject videos = json.optJSONObject("videos");

                    if (videos != null)
                        trailer = FeatureFlags.findTrailer(videos.optJSONArray("results"));

                    // director is normalized here, after the loop, while starring was already
                    // normalized when it was built.
                    return new FilmMetadata(backdrop, logo, title, overview, releaseDate, rating, runtime, genres, FeatureFlags.normalizeText(director), starring, trailer, FeatureFlags.imageUrl(posterSize, json.optString("poster_path", null)));
                }
                catch (IOException | JSONException ignored)
                {
                    return new FilmMetadata(null, null, null, null, null, null, null, null, null, null, null, null);
                }
            }
        }
    }
}
