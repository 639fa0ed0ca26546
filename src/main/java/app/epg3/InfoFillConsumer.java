/*
 * Merges a detail response JSON object into the entity this consumer holds: a series in mode 0, a
 * film otherwise. Each optString call keeps the entity's current value when a key is absent, and a
 * changed flag records whether the response carried anything to save. A changed entity is passed
 * to a background task for saving. A DispatchTask carrying the request tag and position is then
 * posted to the UI thread.
 */
package app.epg3;

import android.os.Parcelable;

import app.tasks.DispatchTask;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.StringUtils;
import app.core.TimestampParser;

public final class InfoFillConsumer implements Consumer {
    public final FilmsActivity activity;
    public final Parcelable entity;
    public final java.lang.String tag;
    public final int position;
    public final int mode;
    /**
     * position and requestTag are not read here; they are passed back unchanged in the
     * DispatchTask so the result stays tied to its request.
     */
    public InfoFillConsumer(int position, int mode, Parcelable parcelable, FilmsActivity activity, java.lang.String requestTag) {
        this.mode = mode;
        this.activity = activity;
        this.entity = parcelable;
        this.tag = requestTag;
        this.position = position;
    }
    @Override
    public void accept(Object object) {
        switch (mode) {
            case 0:
            SerieEntity serieEntity = (SerieEntity) this.entity;
            JSONObject jSONObject = (JSONObject) object;
            // seriesChanged records whether anything changed. Only a positive resolved value that differs from
            // the stored count counts as a change; zero or negative leaves the old count.
            int resolveTimestamp = TimestampParser.resolveTimestamp(serieEntity.seasonCount, "series_data", jSONObject);
            boolean seriesChanged = resolveTimestamp > 0 && resolveTimestamp != serieEntity.seasonCount;
            if (seriesChanged) serieEntity.seasonCount = resolveTimestamp;
            try {
                if (jSONObject.has("info")) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("info");
                    // Any non-empty info object marks a change, even if every value equals what is
                    // already stored.
                    if (jSONObject2.length() > 0) seriesChanged = true;
                    serieEntity.posterUrl = jSONObject2.optString("cover", serieEntity.posterUrl);
                    serieEntity.director = jSONObject2.optString("backdrop_path", serieEntity.director);
                    serieEntity.cast = jSONObject2.optString("youtube_trailer", serieEntity.cast);
                    serieEntity.searchKey = jSONObject2.optString("director", serieEntity.searchKey);
                    serieEntity.sortKey = jSONObject2.optString("cast", serieEntity.sortKey);
                    serieEntity.plot = jSONObject2.optString("genre", serieEntity.plot);
                    serieEntity.tagline = jSONObject2.optString("releaseDate", serieEntity.tagline);
                    serieEntity.genre = jSONObject2.optString("plot", serieEntity.genre);
                    serieEntity.language = jSONObject2.optString("rating", serieEntity.language);
                }
                // A non-empty external id counts as a change whatever value was stored before.
                String externalId = StringUtils.extractExternalId(jSONObject);
                if (!externalId.isEmpty()) {
                    serieEntity.setExternalId(externalId);
                    seriesChanged = true;
                }
            }
            catch (JSONException unused) {
            }
            FilmsActivity filmsActivity = this.activity;
            if (seriesChanged) filmsActivity.runInBackground(new SerieActionTask(filmsActivity, serieEntity, 4));
            java.lang.String requestTag = this.tag;
            // The dispatch is posted even when nothing changed or parsing failed, so the requester
            // gets the entity back in either case.
            filmsActivity.runOnUiThread(new DispatchTask(filmsActivity, requestTag, serieEntity, this.position, 20));
            return;
            default:
            FilmEntity filmEntity = (FilmEntity) this.entity;
            JSONObject jSONObject3 = (JSONObject) object;
            // The film count follows the same positive-and-different rule as the series count,
            // keyed on movie_data.
            int resolveTimestamp2 = TimestampParser.resolveTimestamp(filmEntity.episodeCount, "movie_data", jSONObject3);
            boolean filmChanged = resolveTimestamp2 > 0 && resolveTimestamp2 != filmEntity.episodeCount;
            if (filmChanged) filmEntity.episodeCount = resolveTimestamp2;
            try {
                if (jSONObject3.has("info")) {
                    JSONObject jSONObject4 = jSONObject3.getJSONObject("info");
                    if (jSONObject4.length() > 0) filmChanged = true;
                    filmEntity.releaseDate = jSONObject4.optString("movie_image", filmEntity.releaseDate);
                    filmEntity.subtitleUrl = jSONObject4.optString("cover_big", filmEntity.subtitleUrl);
                    filmEntity.firstAired = jSONObject4.optString("youtube_trailer", filmEntity.firstAired);
                    filmEntity.streamUrl = jSONObject4.optString("director", filmEntity.streamUrl);
                    // Cast uses an empty default, so a missing or empty value leaves tmdbId
                    // untouched.
                    String optString = jSONObject4.optString("cast", "");
                    if (!optString.isEmpty()) {
                        // Keep at most the first three cast members
                        String[] split = optString.split(", ");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < Math.min(3, split.length); ++i) {
                            if (i > 0) sb.append(", ");
                            sb.append(split[i]);
                        }
                        filmEntity.tmdbId = sb.toString();
                    }
                    filmEntity.director = jSONObject4.optString("genre", filmEntity.director);
                    filmEntity.cast = jSONObject4.optString("duration", filmEntity.cast);
                    filmEntity.writer = jSONObject4.optString("releasedate", filmEntity.writer);
                    filmEntity.imageUrl = jSONObject4.optString("plot", filmEntity.imageUrl);
                }
                if (jSONObject3.has("movie_data")) {
                    JSONObject jSONObject5 = jSONObject3.getJSONObject("movie_data");
                    // A non-empty movie_data object marks a change, even though only
                    // container_extension is read from it.
                    if (jSONObject5.length() > 0) filmChanged = true;
                    filmEntity.studio = jSONObject5.optString("container_extension", filmEntity.studio);
                }
                String externalId2 = StringUtils.extractExternalId(jSONObject3);
                if (!externalId2.isEmpty()) {
                    filmEntity.setTrailerUrl(externalId2);
                    filmChanged = true;
                }
            }
            catch (JSONException unused2) {
            }
            FilmsActivity filmsActivity2 = this.activity;
            // Saving is left to a separate task built with mode 4 and run through runInBackground;
            // this consumer only edits the in-memory entity.
            if (filmChanged) filmsActivity2.runInBackground(new FilmActionRunnable(filmsActivity2, filmEntity, 4));
            filmsActivity2.runOnUiThread(new DispatchTask(filmsActivity2, this.tag, filmEntity, this.position, 19));
            return;
        }
    }
}
