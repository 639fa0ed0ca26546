/*
 * Holds one film's or episode's identity and its descriptive text, with every value stored here
 * passed through cleanOrNull so blanks and placeholders become null. fromFilm and fromSerie fill
 * an instance from stored entities. cacheKey joins the seven final identity fields. mergeFrom
 * fills only this instance's empty fields from another instance with the same key, so when sources
 * are layered the earliest value wins.
 */
package app.focus;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

public final class ContentMetadata {
   public final long serverId;
   public final int itemId;
   public final boolean isSeries;
   public final int seasonNumber;
   public final int episodeNumber;
   public final long userId;
   public final String episodeKey;
   public String title;
   public String originalTitle;
   public String plot;
   public String posterUrl;
   public String backdropUrl;
   public String genres;
   public String releaseYear;
   public String director;
   public String cast;
   public String country;
   public String rating;

   public ContentMetadata(long user_id, long server_id, int item_id, boolean is_series, String episode_key, int season_num, int episode_num) {
      this.userId = user_id;
      this.serverId = server_id;
      this.itemId = item_id;
      this.isSeries = is_series;
      this.episodeKey = episode_key;
      this.seasonNumber = season_num;
      this.episodeNumber = episode_num;
   }

   // Treats blank, "null", "n/a" and "-" values as missing.
   public static String cleanOrNull(String value) {
      if (value == null) {
         return null;
      } else {
         String trimmed = value.trim();
         // Trims first, so "  N/A " becomes null and " Drama " becomes "Drama"; the "-" check is
         // an exact match on the trimmed text.
         return !trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed) && !"n/a".equalsIgnoreCase(trimmed) && !"-".equals(trimmed) ? trimmed : null;
      }
   }

   /**
    * Both arguments are cleaned, e.g. (" ", "x") gives "x" and (null, "null") gives null.
    */
   public static String firstNonEmpty(String primary, String fallback) {
      String cleaned = cleanOrNull(primary);
      return cleaned != null ? cleaned : cleanOrNull(fallback);
   }

   public static ContentMetadata fromFilm(long user_id, long server_id, FilmEntity film_entity) {
      // itemId comes from the entity's type field, and season and episode are 0 with a null key,
      // so a film's cacheKey looks like "1:2:false:7:null:0:0".
      ContentMetadata result = new ContentMetadata(user_id, server_id, film_entity.type, false, null, 0, 0);
      result.title = cleanOrNull(film_entity.title);
      result.originalTitle = cleanOrNull(film_entity.trailerUrl);
      result.posterUrl = cleanOrNull(film_entity.imageUrl);
      // writer wins; the score's string form is the fallback, and a null score passes null instead
      // of throwing.
      result.releaseYear = firstNonEmpty(film_entity.writer, film_entity.score == null ? null : film_entity.score.toString());
      result.director = cleanOrNull(film_entity.director);
      result.cast = cleanOrNull(film_entity.tmdbId);
      result.country = cleanOrNull(film_entity.streamUrl);
      result.rating = cleanOrNull(film_entity.posterUrl);
      return result;
   }

   public static ContentMetadata fromSerie(long user_id, long server_id, int type, String title, String original_title, SerieEntity serie_entity, EpisodeEntity episode_entity) {
      // episode_entity is dereferenced at once and must be non-null; serie_entity may be null.
      ContentMetadata result = new ContentMetadata(user_id, server_id, type, true, episode_entity.episodeKey, episode_entity.seasonNumber, episode_entity.episodeNumber);
      result.title = cleanOrNull(title);
      result.originalTitle = cleanOrNull(original_title);
      // Serie fields apply only when providerId equals type; otherwise title and originalTitle
      // stay as passed. Title falls through the passed title, the serie's title, then its
      // backdropUrl.
      if (serie_entity != null && serie_entity.providerId == type) {
         result.title = firstNonEmpty(result.title, firstNonEmpty(serie_entity.title, serie_entity.backdropUrl));
         result.originalTitle = firstNonEmpty(result.originalTitle, serie_entity.externalId);
         result.posterUrl = cleanOrNull(serie_entity.genre);
         result.releaseYear = cleanOrNull(serie_entity.tagline);
         result.director = cleanOrNull(serie_entity.plot);
         result.cast = cleanOrNull(serie_entity.sortKey);
         result.country = cleanOrNull(serie_entity.searchKey);
         result.rating = cleanOrNull(serie_entity.language);
      }

      // Episode fields are set whether or not a serie matched.
      result.backdropUrl = cleanOrNull(episode_entity.title);
      result.genres = cleanOrNull(episode_entity.plot);
      return result;
   }

   public final String cacheKey() {
      // String concatenation writes a null episodeKey as "null", so two items whose parts all
      // match give equal keys even when neither has an episode key.
      return this.userId + ":" + this.serverId + ":" + this.isSeries + ":" + this.itemId + ":" + this.episodeKey + ":" + this.seasonNumber + ":" + this.episodeNumber;
   }

   public final void mergeFrom(ContentMetadata other_metadata) {
      // A null argument or a different key leaves this unchanged; otherwise each field of this
      // instance wins and the other only fills fields that clean to null.
      if (other_metadata != null && this.cacheKey().equals(other_metadata.cacheKey())) {
         this.title = firstNonEmpty(this.title, other_metadata.title);
         this.originalTitle = firstNonEmpty(this.originalTitle, other_metadata.originalTitle);
         this.plot = firstNonEmpty(this.plot, other_metadata.plot);
         this.posterUrl = firstNonEmpty(this.posterUrl, other_metadata.posterUrl);
         this.backdropUrl = firstNonEmpty(this.backdropUrl, other_metadata.backdropUrl);
         this.genres = firstNonEmpty(this.genres, other_metadata.genres);
         this.releaseYear = firstNonEmpty(this.releaseYear, other_metadata.releaseYear);
         this.director = firstNonEmpty(this.director, other_metadata.director);
         this.cast = firstNonEmpty(this.cast, other_metadata.cast);
         this.country = firstNonEmpty(this.country, other_metadata.country);
         this.rating = firstNonEmpty(this.rating, other_metadata.rating);
      }
   }
}
