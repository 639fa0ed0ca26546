/*
 * Receives results for the series details screen, with the action chosen at construction. Action 0
 * takes RequestParams and posts a SerieUpdateTask of kind 5 to the activity's main handler. Action
 * 1 takes a Boolean favourite state, stores it and updates the favourite button. Any other action
 * takes a details JSONObject: non-empty values from its "info" part are copied into the activity's
 * serie, and a tmdb id is resolved. The serie is then persisted and a screen refresh is posted. A
 * null JSONObject or a null serie does nothing.
 */
package app.epg3;

import android.os.SystemClock;
import android.text.TextUtils;

import app.ratings.RequestParams;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SerieDetailsConsumer implements Consumer {
    public final int action;
    public final SerieDetailsActivity activity;

    /**
     * The requestId is not stored; this constructor always selects action 0.
     */
    public SerieDetailsConsumer(SerieDetailsActivity serieDetailsActivity, long requestId) {
        this.action = 0;
        this.activity = serieDetailsActivity;
    }

    public SerieDetailsConsumer(SerieDetailsActivity serieDetailsActivity, int action) {
        this.action = action;
        this.activity = serieDetailsActivity;
    }

    /**
     * Traite la valeur reçue selon l'action choisie à la construction.
     *
     * @param object valeur dont le type dépend de l'action.
     */
    @Override
    public void accept(Object object) {
        int action = this.action;
        SerieDetailsActivity activity = this.activity;
        switch (action) {
            case 0 -> {
                RequestParams arg = (RequestParams) object;
                Pattern regex = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                String summary = "season=" + arg.kind + ", episodeCount=" + arg.headers.size() + ", hasPoster="
                        + !TextUtils.isEmpty(arg.profileName);
                SystemClock.elapsedRealtime();
                TextUtils.isEmpty(summary);
                // The update runs later on the main handler's thread, not inside this call.
                activity.mainHandler.post(new SerieUpdateTask(activity, arg, 5));
                return;
            }
            case 1 -> {
                Boolean arg2 = (Boolean) object;
                int serieId = activity.serie.providerId;
                // The flag is stored before the button update, so the activity's state already
                // matches what the button shows.
                activity.isFavorite = arg2;
                activity.updateFavoriteButton(arg2, false);
                return;
            }
            default -> {
                JSONObject arg3 = (JSONObject) object;
                if (arg3 != null) {
                    if (activity.serie != null) {
                        try {
                            // "info" may come as an object or as a JSON string.
                            JSONObject info = arg3.optJSONObject("info");
                            if (info == null) {
                                Object rawInfo = arg3.opt("info");
                                if (rawInfo instanceof String) {
                                    String trimmed = ((String) rawInfo).trim();
                                    // Only a trimmed string starting with "{" is parsed. A parse
                                    // failure leaves info null, and the tmdb lookup, backdrop
                                    // fallback, persist and refresh still run.
                                    if (!TextUtils.isEmpty(trimmed) && trimmed.startsWith("{")) {
                                        try {
                                            info = new JSONObject(trimmed);
                                        } catch (Exception unused) {
                                        }
                                    }
                                }
                            }
                            if (info != null) {
                                // Each value is copied only when non-empty, so a missing key
                                // (optString returns "") keeps the value the serie already had.
                                String cover = SerieDetailsActivity.firstUrl(info.optString("cover", ""));
                                if (!TextUtils.isEmpty(cover)) {
                                    activity.serie.posterUrl = cover;
                                }
                                // backdrop_path is stored in serie.director. That field is read
                                // again below as the source for backdropUrl.
                                String backdrop = SerieDetailsActivity.firstUrl(info.optString("backdrop_path", ""));
                                if (!TextUtils.isEmpty(backdrop)) {
                                    activity.serie.director = backdrop;
                                }
                                String trailer = info.optString("youtube_trailer", "");
                                if (!TextUtils.isEmpty(trailer)) {
                                    activity.serie.cast = trailer;
                                }
                                String director = info.optString("director", "");
                                if (!TextUtils.isEmpty(director)) {
                                    activity.serie.searchKey = director;
                                }
                                String cast = info.optString("cast", "");
                                if (!TextUtils.isEmpty(cast)) {
                                    activity.serie.sortKey = cast;
                                }
                                String genre = info.optString("genre", "");
                                if (!TextUtils.isEmpty(genre)) {
                                    activity.serie.plot = genre;
                                }
                                String releaseDate = info.optString("releaseDate", "");
                                if (!TextUtils.isEmpty(releaseDate)) {
                                    activity.serie.tagline = releaseDate;
                                }
                                String plot = info.optString("plot", "");
                                if (!TextUtils.isEmpty(plot)) {
                                    activity.serie.genre = plot;
                                }
                                String rating = info.optString("rating", "");
                                if (!TextUtils.isEmpty(rating)) {
                                    activity.serie.language = rating;
                                }
                                // The id is looked up under "tmdb_id", then "tmdb", then "tmdbid",
                                // and the first non-empty result wins.
                                String tmdbId = SerieDetailsActivity.extractTmdbId(info.optString("tmdb_id", null));
                                if (TextUtils.isEmpty(tmdbId)) {
                                    tmdbId = SerieDetailsActivity.extractTmdbId(info.optString("tmdb", null));
                                }
                                if (TextUtils.isEmpty(tmdbId)) {
                                    tmdbId = SerieDetailsActivity.extractTmdbId(info.optString("tmdbid", null));
                                }
                                if (!TextUtils.isEmpty(tmdbId)) {
                                    activity.tmdbId = tmdbId;
                                    activity.serie.setExternalId(tmdbId);
                                }
                            }
                            // This lookup runs on the whole object even when info is null. A
                            // non-empty result overrides the id found in info.
                            String foundTmdbId = SerieDetailsActivity.tmdbIdFromInfo(arg3);
                            if (!TextUtils.isEmpty(foundTmdbId)) {
                                activity.tmdbId = foundTmdbId;
                                activity.serie.setExternalId(foundTmdbId);
                            }
                            // backdropUrl is filled only when it is still empty and
                            // firstUsableValue accepts serie.director, so an existing backdrop is
                            // never replaced.
                            if (TextUtils.isEmpty(activity.backdropUrl) && SerieDetailsActivity.firstUsableValue(activity.serie.director) != null) {
                                activity.backdropUrl = activity.serie.director;
                            }
                        } catch (Exception e) {
                            // Incomplete details: keep the values already shown.
                        }
                        // The series is stored even after an exception, with whatever fields were
                        // applied before it; the screen is rebound by kind 16 on the main thread.
                        activity.persistSerie(activity.serie);
                        activity.mainHandler.post(new SerieDetailsScreenRunnable(activity, 16));
                    }
                } else {
                    Pattern regex2 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                }
                return;
            }
        }
    }
}
