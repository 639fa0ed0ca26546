/*
 * Builds ContentMetadata for a film or episode from stored database rows or from metadata loaded
 * through FeatureFlags for a locale. loadFromDatabase keeps the passed values and fills gaps from
 * stored entities. applyLocalizedMetadata uses the passed id, title and year only as lookup keys
 * and returns what was loaded. Both return new objects and leave their argument unchanged.
 */
package app.focus;

import android.content.Context;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Locale;

import app.ratings.FeatureFlags;
import app.ratings.FilmMetadata;
import app.ratings.SerieMetadata;
import lastSession.ActionCodes;

public final class MetadataResolver {
   /**
    * Must be set before loadFromDatabase, which passes it to AppDatabase.getInstance.
    */
   public Context context;

   public static ContentMetadata applyLocalizedMetadata(ContentMetadata source_metadata, Locale target_locale) {
      // Only identity fields are copied, so a field stays null unless it is loaded below; with
      // FeatureFlags unavailable or the thread interrupted this bare copy is returned.
      ContentMetadata result = new ContentMetadata(source_metadata.userId, source_metadata.serverId, source_metadata.itemId, source_metadata.isSeries, source_metadata.episodeKey, source_metadata.seasonNumber, source_metadata.episodeNumber);
      if (FeatureFlags.isAvailable() && !Thread.currentThread().isInterrupted()) {
         String tmdb_id = source_metadata.originalTitle;
         // originalTitle serves as the lookup id; if it is empty and a title exists, an id is
         // searched by title, year and language tag, as "tv" or "movie".
         if (TextUtils.isEmpty(tmdb_id) && !TextUtils.isEmpty(source_metadata.title)) {
            tmdb_id = source_metadata.isSeries ? FeatureFlags.findId("tv", source_metadata.title, source_metadata.releaseYear, target_locale.toLanguageTag()) : FeatureFlags.findId("movie", source_metadata.title, source_metadata.releaseYear, target_locale.toLanguageTag());
         }

         // Checking the interrupt again stops a cancelled thread between the search and the load.
         if (!TextUtils.isEmpty(tmdb_id) && !Thread.currentThread().isInterrupted()) {
            String language = target_locale.getLanguage();
            // For "en" or an empty language the fallback is "en,null"; for "fr" it is built by
            // ActionCodes.concat from "fr" and ",en,null".
            String fallback = !TextUtils.isEmpty(language) && !"en".equals(language) ? ActionCodes.concat(language, ",en,null") : "en,null";
            if (source_metadata.isSeries) {
               SerieMetadata serie_meta = FeatureFlags.loadSerie(tmdb_id, language, fallback, target_locale.toLanguageTag());
               String cand_title = serie_meta.title;
               Double rating = serie_meta.voteAverage;
               result.title = ContentMetadata.firstNonEmpty(cand_title, result.title);
               result.plot = ContentMetadata.cleanOrNull(serie_meta.logoUrl);
               result.releaseYear = ContentMetadata.firstNonEmpty(serie_meta.releaseYear, result.releaseYear);
               result.posterUrl = ContentMetadata.firstNonEmpty(serie_meta.overview, result.posterUrl);
               result.director = ContentMetadata.firstNonEmpty(serie_meta.genres, result.director);
               result.cast = ContentMetadata.firstNonEmpty(serie_meta.cast, result.cast);
               result.country = ContentMetadata.firstNonEmpty(serie_meta.director, result.country);
               // An average of 7.5 becomes "7.5"; a null or non-positive average leaves rating
               // null.
               if (rating != null && rating > 0.0D) {
                  result.rating = rating.toString();
               }
            } else {
               FilmMetadata film_meta = FeatureFlags.loadFilm(tmdb_id, language, fallback, target_locale.toLanguageTag());
               String cand_title = film_meta.title;
               Double rating = film_meta.voteAverage;
               result.title = ContentMetadata.firstNonEmpty(cand_title, result.title);
               result.plot = ContentMetadata.cleanOrNull(film_meta.logoUrl);
               result.releaseYear = ContentMetadata.firstNonEmpty(film_meta.releaseDate, result.releaseYear);
               result.posterUrl = ContentMetadata.firstNonEmpty(film_meta.overview, result.posterUrl);
               result.director = ContentMetadata.firstNonEmpty(film_meta.genres, result.director);
               result.cast = ContentMetadata.firstNonEmpty(film_meta.cast, result.cast);
               result.country = ContentMetadata.firstNonEmpty(film_meta.director, result.country);
               if (rating != null && rating > 0.0D) {
                  result.rating = rating.toString();
               }
            }

            // Storing the id lets a later call on this result skip the search.
            result.originalTitle = tmdb_id;
         }

         return result;
      } else {
         return result;
      }
   }

   public ContentMetadata loadFromDatabase(ContentMetadata source_metadata) {
      AppDatabase database = AppDatabase.getInstance(this.context);
      ContentMetadata result = new ContentMetadata(source_metadata.userId, source_metadata.serverId, source_metadata.itemId, source_metadata.isSeries, source_metadata.episodeKey, source_metadata.seasonNumber, source_metadata.episodeNumber);
      // Keys match by construction, so this copies the source's values, which take precedence over
      // later merges.
      result.mergeFrom(source_metadata);
      if (source_metadata.isSeries) {
         SerieEntity serie_entity = database.serieDao().findSerie(source_metadata.itemId, source_metadata.userId, source_metadata.serverId);
         EpisodeEntity episode_entity = database.episodeDao().findEpisode(source_metadata.userId, source_metadata.serverId, source_metadata.episodeKey);
         // A stub with the source's key, season and episode keeps fromSerie from failing and gives
         // it a matching cacheKey.
         if (episode_entity == null) {
            episode_entity = new EpisodeEntity();
            episode_entity.episodeKey = source_metadata.episodeKey;
            episode_entity.seasonNumber = source_metadata.seasonNumber;
            episode_entity.episodeNumber = source_metadata.episodeNumber;
         }

         // Serie fields apply only when the stored serie's providerId equals itemId; a stored
         // episode whose season or number differs gives a different key, and nothing merges.
         ContentMetadata serie_metadata = ContentMetadata.fromSerie(source_metadata.userId, source_metadata.serverId, source_metadata.itemId, null, null, serie_entity, episode_entity);
         result.mergeFrom(serie_metadata);
         return result;
      } else {
         FilmEntity film_entity = database.filmDao().findFilm(source_metadata.itemId, source_metadata.userId, source_metadata.serverId);
         if (film_entity != null) {
            // This merges only when the film's type equals itemId and the source has a null
            // episode key and zeros.
            result.mergeFrom(ContentMetadata.fromFilm(source_metadata.userId, source_metadata.serverId, film_entity));
         }

         return result;
      }
   }
}
