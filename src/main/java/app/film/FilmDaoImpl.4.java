package app.film;

import android.database.Cursor;
import app.storage.SupportSqliteStatement;
import com.google.crypto.tink.internal.h_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import dbstatement.FilmStatement;
import dbutil.CursorUtils;
import roomdb.Database;
import roomdb.SqlQuery;

import java.util.ArrayList;

/**
 * Room-style DAO over the films table. The four queries share the same row-to-FilmEntity mapping,
 * so a column added, renamed or retyped in the table must be changed in every copy.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
   
   // Holds the AppDatabase_Impl instance
   public Object database;
   // Shared prepared statement used by updateProgress
   public Object deleteHelper;

   /**
    * Returns one page of a user's films in one playlist, newest dateAjout first. Note that the
    * parameters come as (offset, limit) while the SQL binds LIMIT before OFFSET.
    */
   @Override
   public ArrayList findPage(long userId, long playlistId, String search, int offset, int limit) {
      // The same search value is matched against nom, description and acteurs. No wildcards are
      // added here, so callers must include their own % to get substring matches. A search with no
      // % only finds exact, case-insensitive ASCII equality.
      String sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
      // The first argument is the placeholder count and must stay equal to the number of ? in sql
      // (7 here). Adding a filter means raising it.
      SqlQuery statement = SqlQuery.acquire(7, sql);
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      // Positions 3 to 5 all take the same search string. Binding a different value to one of them
      // would make the three LIKE clauses disagree.
      statement.bindString(3, search);
      statement.bindString(4, search);
      statement.bindString(5, search);
      // Position 6 is LIMIT and 7 is OFFSET, following their order in the SQL, not the method
      // signature. For example, offset=40, limit=20 returns rows 41 to 60. In SQLite a negative
      // LIMIT means no upper bound.
      statement.bindLong(6, limit);
      statement.bindLong(7, offset);
      
      // database must already hold an AppDatabase_Impl when any method here runs. Otherwise the
      // cast fails, or a null causes the next call to throw.
      Database db = (AppDatabase_Impl) database;
      // Checked before the query runs, so a main-thread caller fails before any database work is
      // done.
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         // Columns are looked up by name, not position, so the mapping does not depend on the
         // column order that SELECT * yields.
         int idIdx = CursorUtils.columnIndex("id", cursor);
         int idGroupeIdx = CursorUtils.columnIndex("idGroupe", cursor);
         int nomIdx = CursorUtils.columnIndex("nom", cursor);
         int urlIdx = CursorUtils.columnIndex("urlStream", cursor);
         int logoIdx = CursorUtils.columnIndex("logoUrl", cursor);
         int descIdx = CursorUtils.columnIndex("description", cursor);
         int noteIdx = CursorUtils.columnIndex("note", cursor);
         int groupeIdx = CursorUtils.columnIndex("groupe", cursor);
         
         int categoryIdx = CursorUtils.columnIndex("category_id", cursor);
         int typeIdx = CursorUtils.columnIndex("type", cursor);
         int tvgIdx = CursorUtils.columnIndex("tvgId", cursor);
         int qualiteIdx = CursorUtils.columnIndex("qualite", cursor);
         int langueIdx = CursorUtils.columnIndex("langue", cursor);
         int anneeIdx = CursorUtils.columnIndex("annee", cursor);
         int backdropIdx = CursorUtils.columnIndex("backdropUrl", cursor);
         int realIdx = CursorUtils.columnIndex("realisateur", cursor);
         int acteursIdx = CursorUtils.columnIndex("acteurs", cursor);
         int genresIdx = CursorUtils.columnIndex("genres", cursor);
         int dureeIdx = CursorUtils.columnIndex("duree", cursor);
         int sortieIdx = CursorUtils.columnIndex("dateSortie", cursor);
         int trailerIdx = CursorUtils.columnIndex("trailerUrl", cursor);
         int dateAjoutIdx = CursorUtils.columnIndex("dateAjout", cursor);
         int extIdx = CursorUtils.columnIndex("extension", cursor);
         int progIdx = CursorUtils.columnIndex("film_progress", cursor);
         int durIdx = CursorUtils.columnIndex("film_duration", cursor);
         int watchedIdx = CursorUtils.columnIndex("is_watched", cursor);
         int groupOrdIdx = CursorUtils.columnIndex("group_order", cursor);
         int tmdbIdx = CursorUtils.columnIndex("tmdb_id", cursor);
         int userIdIdx = CursorUtils.columnIndex("userId", cursor);
         int playlistIdIdx = CursorUtils.columnIndex("playlistId", cursor);
         int groupIdIdx = CursorUtils.columnIndex("groupId", cursor);
         
         // Presized to the row count, so an empty result returns an empty list, never null.
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.id = cursor.getInt(idIdx);
            item.idGroupe = cursor.getInt(idGroupeIdx);
            item.nom = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.urlStream = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.logoUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGroupe(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.qualite = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.langue = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            // The isNull check keeps a missing year as null instead of letting it read as 0. The
            // same pattern applies to every nullable field below.
            item.annee = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.realisateur = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.acteurs = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.duree = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.dateSortie = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            // dateAjout, film_progress, film_duration, is_watched, group_order, userId and
            // playlistId are read without a null check. The mapping therefore expects those
            // columns to be non-null.
            item.dateAjout = cursor.getInt(dateAjoutIdx);
            item.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.filmProgress = cursor.getLong(progIdx);
            item.filmDuration = cursor.getLong(durIdx);
            // Any non-zero stored value counts as watched, not just 1.
            item.isWatched = cursor.getInt(watchedIdx) != 0;
            item.groupOrder = cursor.getInt(groupOrdIdx);
            item.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.userId = cursor.getLong(userIdIdx);
            item.playlistId = cursor.getLong(playlistIdIdx);
            // groupId is the one nullable numeric id. idGroupe above is read as a plain int with
            // no null check.
            item.groupId = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         // Closing the cursor and releasing the statement in finally runs even if a row fails to
         // map. The cursor is closed first, before the query object is released.
         cursor.close();
         statement.release();
      }
   }

   /**
    * Returns up to limit films for one user and playlist, newest dateAjout first, with no offset.
    * limit is the first parameter but is bound last.
    */
   @Override
   public ArrayList findRecent(int limit, long userId, long playlistId) {
      String sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?";
      SqlQuery statement = SqlQuery.acquire(3, sql);
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      // Position 3 is LIMIT. A negative value makes SQLite return every matching row.
      statement.bindLong(3, limit);
      
      Database db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtils.columnIndex("id", cursor);
         int idGroupeIdx = CursorUtils.columnIndex("idGroupe", cursor);
         int nomIdx = CursorUtils.columnIndex("nom", cursor);
         int urlIdx = CursorUtils.columnIndex("urlStream", cursor);
         int logoIdx = CursorUtils.columnIndex("logoUrl", cursor);
         int descIdx = CursorUtils.columnIndex("description", cursor);
         int noteIdx = CursorUtils.columnIndex("note", cursor);
         int groupeIdx = CursorUtils.columnIndex("groupe", cursor);
         
         int categoryIdx = CursorUtils.columnIndex("category_id", cursor);
         int typeIdx = CursorUtils.columnIndex("type", cursor);
         int tvgIdx = CursorUtils.columnIndex("tvgId", cursor);
         int qualiteIdx = CursorUtils.columnIndex("qualite", cursor);
         int langueIdx = CursorUtils.columnIndex("langue", cursor);
         int anneeIdx = CursorUtils.columnIndex("annee", cursor);
         int backdropIdx = CursorUtils.columnIndex("backdropUrl", cursor);
         int realIdx = CursorUtils.columnIndex("realisateur", cursor);
         int acteursIdx = CursorUtils.columnIndex("acteurs", cursor);
         int genresIdx = CursorUtils.columnIndex("genres", cursor);
         int dureeIdx = CursorUtils.columnIndex("duree", cursor);
         int sortieIdx = CursorUtils.columnIndex("dateSortie", cursor);
         int trailerIdx = CursorUtils.columnIndex("trailerUrl", cursor);
         int dateAjoutIdx = CursorUtils.columnIndex("dateAjout", cursor);
         int extIdx = CursorUtils.columnIndex("extension", cursor);
         int progIdx = CursorUtils.columnIndex("film_progress", cursor);
         int durIdx = CursorUtils.columnIndex("film_duration", cursor);
         int watchedIdx = CursorUtils.columnIndex("is_watched", cursor);
         int groupOrdIdx = CursorUtils.columnIndex("group_order", cursor);
         int tmdbIdx = CursorUtils.columnIndex("tmdb_id", cursor);
         int userIdIdx = CursorUtils.columnIndex("userId", cursor);
         int playlistIdIdx = CursorUtils.columnIndex("playlistId", cursor);
         int groupIdIdx = CursorUtils.columnIndex("groupId", cursor);
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.id = cursor.getInt(idIdx);
            item.idGroupe = cursor.getInt(idGroupeIdx);
            item.nom = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.urlStream = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.logoUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGroupe(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.qualite = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.langue = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.annee = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.realisateur = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.acteurs = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.duree = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.dateSortie = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.dateAjout = cursor.getInt(dateAjoutIdx);
            item.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.filmProgress = cursor.getLong(progIdx);
            item.filmDuration = cursor.getLong(durIdx);
            item.isWatched = cursor.getInt(watchedIdx) != 0;
            item.groupOrder = cursor.getInt(groupOrdIdx);
            item.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.userId = cursor.getLong(userIdIdx);
            item.playlistId = cursor.getLong(playlistIdIdx);
            item.groupId = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Stores a playback position for one film, identified by id within a user and playlist. The
    * bind order here must match the placeholders of the SQL held by deleteHelper. With 1=progress,
    * 2=userId, 3=playlistId, 4=id, swapping the ids would silently update the wrong row or none.
    */
   @Override
   public void updateProgress(long userId, long playlistId, long progress, int id) {
      Database db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      // One statement object is shared across calls rather than built per call. It is handed back
      // through helper.k in the outer finally, so that happens whether the write succeeds or
      // throws.
      h_2 helper = (FilmStatement) deleteHelper;
      SupportSqliteStatement statement = helper.a();
      // Values are bound before the transaction starts, so a failed bind leaves no transaction
      // open. The outer finally still runs in that case.
      statement.bindLong(1, progress);
      statement.bindLong(2, userId);
      statement.bindLong(3, playlistId);
      statement.bindLong(4, id);
      try {
         // The single execute is wrapped in a transaction so the write is committed as one unit.
         db.beginTransaction();
         try {
            statement.execute();
            // Marked successful only after execute returns. If execute throws, this is skipped and
            // endTransaction rolls the write back.
            db.setTransactionSuccessful();
         } finally {
            // endTransaction must run on every path, or the transaction begun above would stay
            // open on this connection.
            db.endTransaction();
         }
      } finally {
         helper.k(statement);
      }
   }

   /**
    * Returns every film with this category_id across all users and playlists. The query has no
    * ORDER BY, so row order is whatever SQLite yields and must not be relied on. There is no
    * LIMIT, so the whole match set is loaded into memory.
    */
   @Override
   public ArrayList findByCategoryId(String categoryId) {
      String sql = "SELECT * FROM films WHERE category_id = ?";
      SqlQuery statement = SqlQuery.acquire(1, sql);
      // The value is compared with = rather than LIKE, so it must equal the stored category_id
      // exactly.
      statement.bindString(1, categoryId);
      
      Database db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtils.columnIndex("id", cursor);
         int idGroupeIdx = CursorUtils.columnIndex("idGroupe", cursor);
         int nomIdx = CursorUtils.columnIndex("nom", cursor);
         int urlIdx = CursorUtils.columnIndex("urlStream", cursor);
         int logoIdx = CursorUtils.columnIndex("logoUrl", cursor);
         int descIdx = CursorUtils.columnIndex("description", cursor);
         int noteIdx = CursorUtils.columnIndex("note", cursor);
         int groupeIdx = CursorUtils.columnIndex("groupe", cursor);
         
         int categoryIdx = CursorUtils.columnIndex("category_id", cursor);
         int typeIdx = CursorUtils.columnIndex("type", cursor);
         int tvgIdx = CursorUtils.columnIndex("tvgId", cursor);
         int qualiteIdx = CursorUtils.columnIndex("qualite", cursor);
         int langueIdx = CursorUtils.columnIndex("langue", cursor);
         int anneeIdx = CursorUtils.columnIndex("annee", cursor);
         int backdropIdx = CursorUtils.columnIndex("backdropUrl", cursor);
         int realIdx = CursorUtils.columnIndex("realisateur", cursor);
         int acteursIdx = CursorUtils.columnIndex("acteurs", cursor);
         int genresIdx = CursorUtils.columnIndex("genres", cursor);
         int dureeIdx = CursorUtils.columnIndex("duree", cursor);
         int sortieIdx = CursorUtils.columnIndex("dateSortie", cursor);
         int trailerIdx = CursorUtils.columnIndex("trailerUrl", cursor);
         int dateAjoutIdx = CursorUtils.columnIndex("dateAjout", cursor);
         int extIdx = CursorUtils.columnIndex("extension", cursor);
         int progIdx = CursorUtils.columnIndex("film_progress", cursor);
         int durIdx = CursorUtils.columnIndex("film_duration", cursor);
         int watchedIdx = CursorUtils.columnIndex("is_watched", cursor);
         int groupOrdIdx = CursorUtils.columnIndex("group_order", cursor);
         int tmdbIdx = CursorUtils.columnIndex("tmdb_id", cursor);
         int userIdIdx = CursorUtils.columnIndex("userId", cursor);
         int playlistIdIdx = CursorUtils.columnIndex("playlistId", cursor);
         int groupIdIdx = CursorUtils.columnIndex("groupId", cursor);
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.id = cursor.getInt(idIdx);
            item.idGroupe = cursor.getInt(idGroupeIdx);
            item.nom = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.urlStream = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.logoUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGroupe(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.qualite = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.langue = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.annee = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.realisateur = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.acteurs = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.duree = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.dateSortie = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.dateAjout = cursor.getInt(dateAjoutIdx);
            item.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.filmProgress = cursor.getLong(progIdx);
            item.filmDuration = cursor.getLong(durIdx);
            item.isWatched = cursor.getInt(watchedIdx) != 0;
            item.groupOrder = cursor.getInt(groupOrdIdx);
            item.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.userId = cursor.getLong(userIdIdx);
            item.playlistId = cursor.getLong(playlistIdIdx);
            item.groupId = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Returns up to limit of a user's films across all of that user's playlists, newest dateAjout
    * first. Unlike findRecent, it has no playlistId filter.
    */
   @Override
   public ArrayList findByLimit(int limit, long userId) {
      String sql = "SELECT * FROM films WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?";
      SqlQuery statement = SqlQuery.acquire(2, sql);
      statement.bindLong(1, userId);
      // Position 2 is LIMIT. A negative value returns all of the user's films.
      statement.bindLong(2, limit);
      
      Database db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtils.columnIndex("id", cursor);
         int idGroupeIdx = CursorUtils.columnIndex("idGroupe", cursor);
         int nomIdx = CursorUtils.columnIndex("nom", cursor);
         int urlIdx = CursorUtils.columnIndex("urlStream", cursor);
         int logoIdx = CursorUtils.columnIndex("logoUrl", cursor);
         int descIdx = CursorUtils.columnIndex("description", cursor);
         int noteIdx = CursorUtils.columnIndex("note", cursor);
         int groupeIdx = CursorUtils.columnIndex("groupe", cursor);
         
         int categoryIdx = CursorUtils.columnIndex("category_id", cursor);
         int typeIdx = CursorUtils.columnIndex("type", cursor);
         int tvgIdx = CursorUtils.columnIndex("tvgId", cursor);
         int qualiteIdx = CursorUtils.columnIndex("qualite", cursor);
         int langueIdx = CursorUtils.columnIndex("langue", cursor);
         int anneeIdx = CursorUtils.columnIndex("annee", cursor);
         int backdropIdx = CursorUtils.columnIndex("backdropUrl", cursor);
         int realIdx = CursorUtils.columnIndex("realisateur", cursor);
         int acteursIdx = CursorUtils.columnIndex("acteurs", cursor);
         int genresIdx = CursorUtils.columnIndex("genres", cursor);
         int dureeIdx = CursorUtils.columnIndex("duree", cursor);
         int sortieIdx = CursorUtils.columnIndex("dateSortie", cursor);
         int trailerIdx = CursorUtils.columnIndex("trailerUrl", cursor);
         int dateAjoutIdx = CursorUtils.columnIndex("dateAjout", cursor);
         int extIdx = CursorUtils.columnIndex("extension", cursor);
         int progIdx = CursorUtils.columnIndex("film_progress", cursor);
         int durIdx = CursorUtils.columnIndex("film_duration", cursor);
         int watchedIdx = CursorUtils.columnIndex("is_watched", cursor);
         int groupOrdIdx = CursorUtils.columnIndex("group_order", cursor);
         int tmdbIdx = CursorUtils.columnIndex("tmdb_id", cursor);
         int userIdIdx = CursorUtils.columnIndex("userId", cursor);
         int playlistIdIdx = CursorUtils.columnIndex("playlistId", cursor);
         int groupIdIdx = CursorUtils.columnIndex("groupId", cursor);
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.id = cursor.getInt(idIdx);
            item.idGroupe = cursor.getInt(idGroupeIdx);
            item.nom = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.urlStream = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.logoUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGroupe(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.qualite = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.langue = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.annee = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.realisateur = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.acteurs = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.duree = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.dateSortie = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.dateAjout = cursor.getInt(dateAjoutIdx);
            item.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.filmProgress = cursor.getLong(progIdx);
            item.filmDuration = cursor.getLong(durIdx);
            item.isWatched = cursor.getInt(watchedIdx) != 0;
            item.groupOrder = cursor.getInt(groupOrdIdx);
            item.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.userId = cursor.getLong(userIdIdx);
            item.playlistId = cursor.getLong(playlistIdIdx);
            item.groupId = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }
}
