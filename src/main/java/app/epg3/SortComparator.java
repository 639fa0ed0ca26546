/*
 * Orders a FilmsActivity list that can hold FilmEntity and SerieEntity items, by sortKey in the
 * given direction. There are three paths. First, a "type" sort in favourites mode puts films
 * before series when ascending, then orders by name within each kind. Second, same-kind pairs are
 * compared by name, rating, added date, playlist order or release date. Third, mixed pairs are
 * compared on those same keys only in favourites mode or when the current title is the watch
 * history string; otherwise they count as equal. Entries with no release date go last in both
 * directions.
 */
package app.epg3;

import app.core.DateParser;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.Comparator;
import java.util.HashMap;

public final class SortComparator implements Comparator {
   public final FilmsActivity activity;
   public final String sortKey;
   public final boolean ascending;

   public SortComparator(FilmsActivity activity, String sortKey, boolean ascending) {
      this.activity = activity;
      this.sortKey = sortKey;
      this.ascending = ascending;
   }

   @Override
   public final int compare(Object a, Object b) {
      FilmsActivity activity = this.activity;
      // The activity's activeFilters map is passed to compareByMapValue for "date_ajout". For
      // "ordre_playlist" it is used only when non-empty; an empty map falls back to
      // compareByOrder.
      HashMap dates = activity.activeFilters;
      String sortKey = this.sortKey;
      boolean byType = "type".equals(sortKey);
      boolean ascending = this.ascending;
      if (byType && activity.favoritesMode) {
         boolean aIsFilm = a instanceof FilmEntity;
         boolean bIsFilm = b instanceof FilmEntity;
         int fallbackResult;
         // When ascending, a film before a non-film gives -1, so films come first. Descending
         // flips this to 1.
         if (aIsFilm && !bIsFilm) {
            fallbackResult = ascending ? -1 : 1;
            return fallbackResult;
         }

         // By here, (film, non-film) has been ruled out. This test is true for (film, film) and
         // (non-film, non-film). The remaining case, (non-film, film), falls to the line after the
         // block and returns 1 when ascending.
         if (aIsFilm || !bIsFilm) {
            if (aIsFilm && bIsFilm) {
               FilmEntity aFilm = (FilmEntity)a;
               FilmEntity bFilm = (FilmEntity)b;
               fallbackResult = ascending ? aFilm.title.compareToIgnoreCase(bFilm.title) : bFilm.title.compareToIgnoreCase(aFilm.title);
            } else {
               // Non-films are cast to SerieEntity, so any third item type in the list would throw
               // ClassCastException here.
               SerieEntity aSerie = (SerieEntity)a;
               SerieEntity bSerie = (SerieEntity)b;
               // Series are ordered by backdropUrl, the same field the "nom" key uses for series
               // below.
               fallbackResult = ascending
                  ? aSerie.backdropUrl.compareToIgnoreCase(bSerie.backdropUrl)
                  : bSerie.backdropUrl.compareToIgnoreCase(aSerie.backdropUrl);
            }

            return fallbackResult;
         }

         fallbackResult = ascending ? 1 : -1;
         return fallbackResult;
      } else {
         if (a instanceof SerieEntity && b instanceof SerieEntity) {
            SerieEntity serie1 = (SerieEntity)a;
            SerieEntity serie2 = (SerieEntity)b;
            switch (sortKey) {
               case "nom":
                  int nameCompare = serie1.backdropUrl.compareToIgnoreCase(serie2.backdropUrl);
                  // Descending simply negates the result. compareToIgnoreCase yields character or
                  // length differences, so the negation stays in range.
                  return ascending ? nameCompare : -nameCompare;
               case "note":
                  // Series ratings come from the language field, parsed with parseFloatOrZero.
                  // Float.compare orders them, including any NaN values.
                  int noteCompare = Float.compare(FilmsActivity.parseFloatOrZero(serie1.language), FilmsActivity.parseFloatOrZero(serie2.language));
                  return ascending ? noteCompare : -noteCompare;
               case "date_ajout":
                  return FilmsActivity.compareByMapValue(serie1, serie2, ascending, dates);
               case "ordre_playlist":
                  return dates.isEmpty() ? FilmsActivity.compareByOrder(serie1, serie2, ascending) : FilmsActivity.compareByMapValue(serie1, serie2, ascending, dates);
               case "date_sortie":
                  long s1Time = DateParser.parseMillis(serie1.tagline);
                  long s2Time = DateParser.parseMillis(serie2.tagline);
                  boolean s1Invalid = s1Time == 0L;
                  boolean s2Invalid = s2Time == 0L;
                  // Entries without a date go last
                  if (s1Invalid || s2Invalid) {
                     // These results are never negated, so undated entries stay last in both
                     // directions. For example, s1 undated and s2 dated gives 1, placing s1 after
                     // s2. Two undated entries compare equal.
                     return (s1Invalid && s2Invalid) ? 0 : (s1Invalid ? 1 : -1);
                  }

                  int timeCompare = Long.compare(s1Time, s2Time);
                  return ascending ? timeCompare : -timeCompare;
               // An unknown key makes every pair equal, which leaves the order as the sort
               // algorithm has it.
               default:
                  return 0;
            }
         } else {
            String label;
            if (a instanceof FilmEntity && b instanceof FilmEntity) {
               FilmEntity film1 = (FilmEntity)a;
               FilmEntity film2 = (FilmEntity)b;
               switch (sortKey) {
                  case "nom":
                     int nameCompare = film1.title.compareToIgnoreCase(film2.title);
                     return ascending ? nameCompare : -nameCompare;
                  case "note":
                     int noteCompare = Float.compare(FilmsActivity.parseFloatOrZero(film1.posterUrl), FilmsActivity.parseFloatOrZero(film2.posterUrl));
                     return ascending ? noteCompare : -noteCompare;
                  case "date_ajout":
                     return FilmsActivity.compareByMapValue(film1, film2, ascending, dates);
                  case "ordre_playlist":
                     return dates.isEmpty() ? FilmsActivity.compareByOrder(film1, film2, ascending) : FilmsActivity.compareByMapValue(film1, film2, ascending, dates);
                  case "date_sortie":
                     long f1Time = DateParser.parseMillis(film1.writer);
                     long f2Time = DateParser.parseMillis(film2.writer);
                     boolean f1Invalid = f1Time == 0L;
                     boolean f2Invalid = f2Time == 0L;
                     // Entries without a date go last
                     if (f1Invalid || f2Invalid) {
                        return (f1Invalid && f2Invalid) ? 0 : (f1Invalid ? 1 : -1);
                     }

                     int timeCompare = Long.compare(f1Time, f2Time);
                     return ascending ? timeCompare : -timeCompare;
                  default:
                     return 0;
               }
            } else if (activity.favoritesMode
               || (label = activity.currentTitle) != null && label.equals(activity.getString(R.string.text_historique_de_lecture))) {
               String label1;
               String label2;
               float v1;
               float v2;
               long date1;
               long date2;
               // Each side is reduced to a label, a rating and a date, whatever its type. That way
               // a film and a series can be compared on the same key.
               if (a instanceof FilmEntity) {
                  FilmEntity film = (FilmEntity)a;
                  label1 = film.title;
                  v1 = FilmsActivity.parseFloatOrZero(film.posterUrl);
                  date1 = DateParser.parseMillis(film.writer);
               } else {
                  SerieEntity serie = (SerieEntity)a;
                  label1 = serie.backdropUrl;
                  v1 = FilmsActivity.parseFloatOrZero(serie.language);
                  date1 = DateParser.parseMillis(serie.tagline);
               }

               if (b instanceof FilmEntity) {
                  FilmEntity film = (FilmEntity)b;
                  label2 = film.title;
                  v2 = FilmsActivity.parseFloatOrZero(film.posterUrl);
                  date2 = DateParser.parseMillis(film.writer);
               } else {
                  SerieEntity serie = (SerieEntity)b;
                  label2 = serie.backdropUrl;
                  v2 = FilmsActivity.parseFloatOrZero(serie.language);
                  date2 = DateParser.parseMillis(serie.tagline);
               }

               switch (sortKey) {
                  case "nom":
                     int nameCompare = label1.compareToIgnoreCase(label2);
                     return ascending ? nameCompare : -nameCompare;
                  case "note":
                     int noteCompare = Float.compare(v1, v2);
                     return ascending ? noteCompare : -noteCompare;
                  case "date_ajout":
                     return FilmsActivity.compareByMapValue(a, b, ascending, dates);
                  case "ordre_playlist":
                     return dates.isEmpty() ? FilmsActivity.compareByOrder(a, b, ascending) : FilmsActivity.compareByMapValue(a, b, ascending, dates);
                  // Entries without a date go last, as in the film and series cases.
                  case "date_sortie":
                     if (date1 == 0L || date2 == 0L) {
                        return (date1 == 0L && date2 == 0L) ? 0 : (date1 == 0L ? 1 : -1);
                     }

                     int timeCompare = Long.compare(date1, date2);
                     return ascending ? timeCompare : -timeCompare;
                  default:
                     return 0;
               }
            } else {
               // Outside those two modes, a film and a series compare as equal.
               return 0;
            }
         }
      }
   }
}
