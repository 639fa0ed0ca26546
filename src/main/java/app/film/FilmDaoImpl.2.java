package app.film;

import android.database.Cursor;

import app.storage.j_2;
import app.statement.FilmUpdateStatement;
import app.support.d_2;
import com.google.crypto.tink.internal.h_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import u2.r_2;
import u2.w_2;

import java.util.ArrayList;

/**
 * Reads and updates rows of the films table. Every query is limited to one userId, and all but
 * getFilmsByTmdbId also to one playlistId. The column lookups and the row mapping are repeated in
 * all four read methods, so a renamed or added column must be changed in each of them.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
    /**
     * Held as Object and cast to AppDatabase_Impl on each call. Any other type here makes the
     * first DAO call throw ClassCastException.
     */
    public Object database;
    /**
     * Held as Object and cast to FilmUpdateStatement in updateFilm. It is only used there.
     */
    public Object updateStatement;

    @Override
    public final FilmEntity getFilm(int id, long userId, long playlistId) {
        // The count of 3 must match the number of placeholders. Bind positions follow placeholder
        // order: 1 is userId, 2 is playlistId, 3 is id. With no ORDER BY, the query does not fix
        // which row LIMIT 1 keeps when several match.
        w_2 query = w_2.a(3, "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id = ? LIMIT 1");
        query.A(1, userId);
        query.A(2, playlistId);
        query.A(3, id);
        r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            // Each column index is resolved once, before any row is read. The mapping below
            // depends on these names matching the films columns.
            int idIndex = d_2.p("id", cursor);
            int idGroupeIndex = d_2.p("idGroupe", cursor);
            int nomIndex = d_2.p("nom", cursor);
            int urlStreamIndex = d_2.p("urlStream", cursor);
            int logoUrlIndex = d_2.p("logoUrl", cursor);
            int descriptionIndex = d_2.p("description", cursor);
            int noteIndex = d_2.p("note", cursor);
            int groupeIndex = d_2.p("groupe", cursor);
            int categoryIdIndex = d_2.p("category_id", cursor);
            int typeIndex = d_2.p("type", cursor);
            int tvgIdIndex = d_2.p("tvgId", cursor);
            int qualiteIndex = d_2.p("qualite", cursor);
            int langueIndex = d_2.p("langue", cursor);
            int anneeIndex = d_2.p("annee", cursor);
            int backdropUrlIndex = d_2.p("backdropUrl", cursor);
            int realisateurIndex = d_2.p("realisateur", cursor);
            int acteursIndex = d_2.p("acteurs", cursor);
            int genresIndex = d_2.p("genres", cursor);
            int dureeIndex = d_2.p("duree", cursor);
            int dateSortieIndex = d_2.p("dateSortie", cursor);
            int trailerUrlIndex = d_2.p("trailerUrl", cursor);
            int dateAjoutIndex = d_2.p("dateAjout", cursor);
            int extensionIndex = d_2.p("extension", cursor);
            int filmProgressIndex = d_2.p("film_progress", cursor);
            int filmDurationIndex = d_2.p("film_duration", cursor);
            int isWatchedIndex = d_2.p("is_watched", cursor);
            int groupOrderIndex = d_2.p("group_order", cursor);
            int tmdbIdIndex = d_2.p("tmdb_id", cursor);
            int userIdIndex = d_2.p("userId", cursor);
            int playlistIdIndex = d_2.p("playlistId", cursor);
            int groupIdIndex = d_2.p("groupId", cursor);
            // Stays null when no row matches, so callers get null for a missing film rather than
            // an exception.
            FilmEntity filmEntity = null;
            // Starts as null so annee stays null when the column holds SQL NULL.
            Integer num = null;
            // An empty result makes moveToFirst return false, and the method returns null.
            if (cursor.moveToFirst()) {
                FilmEntity filmEntity2 = new FilmEntity();
                filmEntity2.id = cursor.getInt(idIndex);
                filmEntity2.idGroupe = cursor.getInt(idGroupeIndex);
                // Text columns are checked with isNull first so SQL NULL becomes a Java null
                // rather than whatever getString would give.
                filmEntity2.nom = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity2.urlStream = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity2.logoUrl = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity2.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity2.note = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity2.setGroupe(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity2.categoryId = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity2.type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity2.tvgId = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity2.qualite = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity2.langue = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                // Same effect as the inline ternary used for annee in the list methods. The boxed
                // Integer keeps NULL distinct from 0.
                if (!cursor.isNull(anneeIndex)) {
                    num = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                filmEntity2.annee = num;
                filmEntity2.backdropUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity2.realisateur = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity2.acteurs = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity2.genres = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity2.duree = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity2.dateSortie = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity2.trailerUrl = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                // dateAjout, film_progress, film_duration, is_watched, group_order, userId and
                // playlistId are read as primitives with no null check. The entity fields for them
                // cannot hold null.
                filmEntity2.dateAjout = cursor.getInt(dateAjoutIndex);
                filmEntity2.extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity2.filmProgress = cursor.getLong(filmProgressIndex);
                filmEntity2.filmDuration = cursor.getLong(filmDurationIndex);
                // Any non-zero stored value reads as watched. For example, both 1 and 2 give true.
                filmEntity2.isWatched = cursor.getInt(isWatchedIndex) != 0;
                filmEntity2.groupOrder = cursor.getInt(groupOrderIndex);
                filmEntity2.setTmdbId(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity2.userId = cursor.getLong(userIdIndex);
                filmEntity2.playlistId = cursor.getLong(playlistIdIndex);
                // Boxed Long so that a NULL groupId stays null instead of turning into 0.
                filmEntity2.groupId = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                filmEntity = filmEntity2;
            }
            // Returning inside try still runs the finally block below.
            return filmEntity;
        } finally {
            // Runs on both return and exception, so the cursor is closed even if mapping a row
            // throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public final void updateFilm(long userId, long playlistId, long value, int filmId) {
        r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        h_2 sharedSQLiteStatement = (FilmUpdateStatement) this.updateStatement;
        j_2 statement = sharedSQLiteStatement.a();
        statement.A(1, value);
        statement.A(2, userId);
        statement.A(3, playlistId);
        // filmId is widened from int to long for binding. The value is unchanged.
        statement.A(4, (long) filmId);
        // The outer finally hands the statement back through k even if db.c() or anything inside
        // throws.
        try {
            db.c();
            // The inner finally always runs db.n() once db.c() has returned. db.t() is skipped
            // when statement.d() throws, because it comes after it in the same block.
            try {
                statement.d();
                db.t();
            } finally {
                db.n();
            }
        } finally {
            // Must stay the last step, after db.n(), so the statement is given back however the
            // update ended.
            sharedSQLiteStatement.k(statement);
        }
    }

    @Override
    public final ArrayList getRecentFilms(long userId, long playlistId) {
        // The row cap is a bound parameter, not literal SQL. Position 3 receives 30, so at most 30
        // rows come back, newest dateAjout first. The query leaves the order of rows with equal
        // dateAjout unfixed.
        w_2 query = w_2.a(3, "SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?");
        query.A(1, userId);
        query.A(2, playlistId);
        // Changing this number changes how many recent films are returned. For example, 30 gives
        // at most 30 entries.
        query.A(3, 30);
        r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            int idIndex = d_2.p("id", cursor);
            int idGroupeIndex = d_2.p("idGroupe", cursor);
            int nomIndex = d_2.p("nom", cursor);
            int urlStreamIndex = d_2.p("urlStream", cursor);
            int logoUrlIndex = d_2.p("logoUrl", cursor);
            int descriptionIndex = d_2.p("description", cursor);
            int noteIndex = d_2.p("note", cursor);
            int groupeIndex = d_2.p("groupe", cursor);
            int categoryIdIndex = d_2.p("category_id", cursor);
            int typeIndex = d_2.p("type", cursor);
            int tvgIdIndex = d_2.p("tvgId", cursor);
            int qualiteIndex = d_2.p("qualite", cursor);
            int langueIndex = d_2.p("langue", cursor);
            int anneeIndex = d_2.p("annee", cursor);
            int backdropUrlIndex = d_2.p("backdropUrl", cursor);
            int realisateurIndex = d_2.p("realisateur", cursor);
            int acteursIndex = d_2.p("acteurs", cursor);
            int genresIndex = d_2.p("genres", cursor);
            int dureeIndex = d_2.p("duree", cursor);
            int dateSortieIndex = d_2.p("dateSortie", cursor);
            int trailerUrlIndex = d_2.p("trailerUrl", cursor);
            int dateAjoutIndex = d_2.p("dateAjout", cursor);
            int extensionIndex = d_2.p("extension", cursor);
            int filmProgressIndex = d_2.p("film_progress", cursor);
            int filmDurationIndex = d_2.p("film_duration", cursor);
            int isWatchedIndex = d_2.p("is_watched", cursor);
            int groupOrderIndex = d_2.p("group_order", cursor);
            int tmdbIdIndex = d_2.p("tmdb_id", cursor);
            int userIdIndex = d_2.p("userId", cursor);
            int playlistIdIndex = d_2.p("playlistId", cursor);
            int groupIdIndex = d_2.p("groupId", cursor);
            // Sized from the row count to avoid regrowth. An empty result gives an empty list,
            // never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // moveToNext starts from before the first row, so every row is visited once, in query
            // order.
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.id = cursor.getInt(idIndex);
                filmEntity.idGroupe = cursor.getInt(idGroupeIndex);
                filmEntity.nom = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.urlStream = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.logoUrl = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.note = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGroupe(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.categoryId = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.tvgId = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.qualite = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.langue = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                // The boxed Integer keeps a NULL year distinct from 0.
                filmEntity.annee = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.backdropUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.realisateur = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.acteurs = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.genres = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.duree = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.dateSortie = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.trailerUrl = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.dateAjout = cursor.getInt(dateAjoutIndex);
                filmEntity.extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.filmProgress = cursor.getLong(filmProgressIndex);
                filmEntity.filmDuration = cursor.getLong(filmDurationIndex);
                filmEntity.isWatched = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.groupOrder = cursor.getInt(groupOrderIndex);
                filmEntity.setTmdbId(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.userId = cursor.getLong(userIdIndex);
                filmEntity.playlistId = cursor.getLong(playlistIdIndex);
                // A NULL groupId stays null rather than 0.
                filmEntity.groupId = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                arrayList.add(filmEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList getFilmsByCategory(long userId, long playlistId, String categoryId) {
        // No ORDER BY and no LIMIT, so every matching row is returned in an order the query does
        // not fix.
        w_2 query = w_2.a(3, "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND category_id = ?");
        query.A(1, userId);
        query.A(2, playlistId);
        // categoryId is bound as text at position 3, after the two numeric ids.
        query.y(3, categoryId);
        r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            int idIndex = d_2.p("id", cursor);
            int idGroupeIndex = d_2.p("idGroupe", cursor);
            int nomIndex = d_2.p("nom", cursor);
            int urlStreamIndex = d_2.p("urlStream", cursor);
            int logoUrlIndex = d_2.p("logoUrl", cursor);
            int descriptionIndex = d_2.p("description", cursor);
            int noteIndex = d_2.p("note", cursor);
            int groupeIndex = d_2.p("groupe", cursor);
            int categoryIdIndex = d_2.p("category_id", cursor);
            int typeIndex = d_2.p("type", cursor);
            int tvgIdIndex = d_2.p("tvgId", cursor);
            int qualiteIndex = d_2.p("qualite", cursor);
            int langueIndex = d_2.p("langue", cursor);
            int anneeIndex = d_2.p("annee", cursor);
            int backdropUrlIndex = d_2.p("backdropUrl", cursor);
            int realisateurIndex = d_2.p("realisateur", cursor);
            int acteursIndex = d_2.p("acteurs", cursor);
            int genresIndex = d_2.p("genres", cursor);
            int dureeIndex = d_2.p("duree", cursor);
            int dateSortieIndex = d_2.p("dateSortie", cursor);
            int trailerUrlIndex = d_2.p("trailerUrl", cursor);
            int dateAjoutIndex = d_2.p("dateAjout", cursor);
            int extensionIndex = d_2.p("extension", cursor);
            int filmProgressIndex = d_2.p("film_progress", cursor);
            int filmDurationIndex = d_2.p("film_duration", cursor);
            int isWatchedIndex = d_2.p("is_watched", cursor);
            int groupOrderIndex = d_2.p("group_order", cursor);
            int tmdbIdIndex = d_2.p("tmdb_id", cursor);
            int userIdIndex = d_2.p("userId", cursor);
            int playlistIdIndex = d_2.p("playlistId", cursor);
            int groupIdIndex = d_2.p("groupId", cursor);
            // Sized from the row count. No match gives an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.id = cursor.getInt(idIndex);
                filmEntity.idGroupe = cursor.getInt(idGroupeIndex);
                filmEntity.nom = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.urlStream = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.logoUrl = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.note = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGroupe(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.categoryId = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.tvgId = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.qualite = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.langue = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                // The boxed Integer keeps a NULL year distinct from 0.
                filmEntity.annee = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.backdropUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.realisateur = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.acteurs = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.genres = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.duree = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.dateSortie = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.trailerUrl = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.dateAjout = cursor.getInt(dateAjoutIndex);
                filmEntity.extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.filmProgress = cursor.getLong(filmProgressIndex);
                filmEntity.filmDuration = cursor.getLong(filmDurationIndex);
                filmEntity.isWatched = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.groupOrder = cursor.getInt(groupOrderIndex);
                filmEntity.setTmdbId(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.userId = cursor.getLong(userIdIndex);
                filmEntity.playlistId = cursor.getLong(playlistIdIndex);
                // A NULL groupId stays null rather than 0.
                filmEntity.groupId = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                arrayList.add(filmEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList getFilmsByTmdbId(long userId, String tmdbId) {
        // Filtered by userId and tmdb_id only, not by playlistId. The same tmdb_id in several
        // playlists of one user yields one entry per matching row. The count of 2 must match the
        // placeholders.
        w_2 query = w_2.a(2, "SELECT * FROM films WHERE userId = ? AND tmdb_id = ?");
        query.A(1, userId);
        // tmdbId is bound as text at position 2, after userId.
        query.y(2, tmdbId);
        r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            int idIndex = d_2.p("id", cursor);
            int idGroupeIndex = d_2.p("idGroupe", cursor);
            int nomIndex = d_2.p("nom", cursor);
            int urlStreamIndex = d_2.p("urlStream", cursor);
            int logoUrlIndex = d_2.p("logoUrl", cursor);
            int descriptionIndex = d_2.p("description", cursor);
            int noteIndex = d_2.p("note", cursor);
            int groupeIndex = d_2.p("groupe", cursor);
            int categoryIdIndex = d_2.p("category_id", cursor);
            int typeIndex = d_2.p("type", cursor);
            int tvgIdIndex = d_2.p("tvgId", cursor);
            int qualiteIndex = d_2.p("qualite", cursor);
            int langueIndex = d_2.p("langue", cursor);
            int anneeIndex = d_2.p("annee", cursor);
            int backdropUrlIndex = d_2.p("backdropUrl", cursor);
            int realisateurIndex = d_2.p("realisateur", cursor);
            int acteursIndex = d_2.p("acteurs", cursor);
            int genresIndex = d_2.p("genres", cursor);
            int dureeIndex = d_2.p("duree", cursor);
            int dateSortieIndex = d_2.p("dateSortie", cursor);
            int trailerUrlIndex = d_2.p("trailerUrl", cursor);
            int dateAjoutIndex = d_2.p("dateAjout", cursor);
            int extensionIndex = d_2.p("extension", cursor);
            int filmProgressIndex = d_2.p("film_progress", cursor);
            int filmDurationIndex = d_2.p("film_duration", cursor);
            int isWatchedIndex = d_2.p("is_watched", cursor);
            int groupOrderIndex = d_2.p("group_order", cursor);
            int tmdbIdIndex = d_2.p("tmdb_id", cursor);
            int userIdIndex = d_2.p("userId", cursor);
            int playlistIdIndex = d_2.p("playlistId", cursor);
            int groupIdIndex = d_2.p("groupId", cursor);
            // Sized from the row count. No match gives an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.id = cursor.getInt(idIndex);
                filmEntity.idGroupe = cursor.getInt(idGroupeIndex);
                filmEntity.nom = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.urlStream = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.logoUrl = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.note = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGroupe(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.categoryId = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.tvgId = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.qualite = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.langue = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                // The boxed Integer keeps a NULL year distinct from 0.
                filmEntity.annee = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.backdropUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.realisateur = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.acteurs = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.genres = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.duree = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.dateSortie = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.trailerUrl = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.dateAjout = cursor.getInt(dateAjoutIndex);
                filmEntity.extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.filmProgress = cursor.getLong(filmProgressIndex);
                filmEntity.filmDuration = cursor.getLong(filmDurationIndex);
                filmEntity.isWatched = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.groupOrder = cursor.getInt(groupOrderIndex);
                filmEntity.setTmdbId(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.userId = cursor.getLong(userIdIndex);
                filmEntity.playlistId = cursor.getLong(playlistIdIndex);
                // A NULL groupId stays null rather than 0.
                filmEntity.groupId = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                arrayList.add(filmEntity);
            }
            return arrayList;
        } finally {
            // The cursor is closed whether the loop finishes or throws.
            cursor.close();
            query.release();
        }
    }
}
