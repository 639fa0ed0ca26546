/*
 * Holds provider metadata and uses it to fill gaps in a MediaItem2. fromEntity feeds six fields
 * from a FilmEntity or SerieEntity into the constructor in fixed order, and any other input gives
 * all nulls. mergeInto keeps each value already on the item and takes the provider value only
 * where the item's is empty after cleaning, or for rating, not positive. Static helpers clean
 * text, parse ratings into the range (0, 10] and read the first usable value from JSON.
 */
package app.content;

import android.os.Parcelable;

import app.ui.MediaItem2;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field passes through `cleanString` or `normalizePositiveNumber`. With `cleanString`, blank,
 * "null" and "n/a" become null.
 */
public final class ProviderMediaInfo {
    public final String tmdbId;
    public final String plot;
    public final String releaseDate;
    public final String rating;
    public final String imageUrl;
    public final String backdropUrl;

    public ProviderMediaInfo(String tmdbId, String plot, String releaseDate,
                   String rating, String imageUrl, String backdropUrl) {
        this.tmdbId = AppContextHolder.normalizePositiveNumber(tmdbId);
        this.plot = cleanString(plot);
        this.releaseDate = cleanString(releaseDate);
        // The rating text is kept only when parseRating accepts it, so "0" or "11" become null.
        this.rating = parseRating(rating) > 0d ? cleanString(rating) : null;
        this.imageUrl = cleanString(imageUrl);
        this.backdropUrl = cleanString(backdropUrl);
    }

    public static ProviderMediaInfo fromEntity(Parcelable entity) {
        if (entity instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) entity;
            // Arguments map by position to tmdbId, plot, releaseDate, rating, imageUrl and
            // backdropUrl; reordering them changes which entity field fills which slot.
            return new ProviderMediaInfo(film.trailerUrl, film.imageUrl, film.writer,
                    film.posterUrl, film.releaseDate, film.subtitleUrl);
        }
        if (entity instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) entity;
            return new ProviderMediaInfo(serie.externalId, serie.genre, serie.tagline,
                    serie.language, serie.posterUrl, serie.director);
        }
        return new ProviderMediaInfo(null, null, null, null, null, null);
    }

    public final MediaItem2 mergeInto(MediaItem2 item) {
        // Fields outside the six provider values are copied unchanged, and externalUrl is carried
        // over through withExternalUrl.
        return new MediaItem2(
                firstNonEmpty(AppContextHolder.normalizePositiveNumber(item.tmdbId), tmdbId),
                item.title,
                firstNonEmpty(item.description, plot),
                firstNonEmpty(item.releaseDate, releaseDate),
                item.rating > 0d ? item.rating : parseRating(rating),
                item.posterUrl,
                item.backdropUrl,
                firstNonEmpty(item.logoUrl, imageUrl),
                firstNonEmpty(item.trailerUrl, backdropUrl),
                item.thumbnailUrl,
                item.playable,
                item.watchable,
                item.hero,
                item.type,
                item.genres,
                item.local,
                item.localId,
                item.localPosition,
                item.source,
                item.flagged
        ).withExternalUrl(item.externalUrl);
    }

    /**
     * An array yields its first element that survives cleaning, and text starting with "[" is
     * parsed as one. ["", "Drama"] gives "Drama", while unparsable bracket text gives null rather
     * than the raw string.
     */
    public static String firstString(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                String item = cleanString(array.opt(i));
                if (item != null) return item;
            }
            return null;
        }
        String text = cleanString(value);
        if (text != null && text.startsWith("[")) {
            try {
                return firstString(new JSONArray(text));
            } catch (JSONException ignored) {
                return null;
            }
        }
        return text;
    }

    /**
     * Commas are read as decimal points, so " 7,5 " gives 7.5; non-numeric, NaN, infinite or
     * out-of-range values give 0.
     */
    public static double parseRating(String value) {
        try {
            double rating = value == null ? 0d
                    : Double.parseDouble(value.trim().replace(',', '.'));
            return Double.isNaN(rating) || Double.isInfinite(rating) || rating <= 0d
                    || rating > 10d ? 0d : rating;
        } catch (NumberFormatException ignored) {
            return 0d;
        }
    }

    public static String cleanString(Object value) {
        // Only String and Number values survive, so JSONObject.NULL or nested objects give null.
        if (!(value instanceof String) && !(value instanceof Number)) return null;
        String cleaned = value.toString().trim();
        return cleaned.isEmpty() || "null".equalsIgnoreCase(cleaned)
                || "n/a".equalsIgnoreCase(cleaned) ? null : cleaned;
    }

    public static String optString(JSONObject object, String name) {
        return object == null ? null : cleanString(object.opt(name));
    }

    /**
     * Both inputs are cleaned, so a blank or "n/a" first value yields the cleaned second value.
     */
    public static String firstNonEmpty(String first, String second) {
        String converted = cleanString(first);
        return converted != null ? converted : cleanString(second);
    }
}
