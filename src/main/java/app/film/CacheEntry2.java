package app.film;

import android.database.Cursor;
import app.database.adapters.GroupSqlStatements;
import app.database.dao2.RevisionInsertAdapter;
import app.epg3.PlaybackTimings;
import app.epg3.PlaylistSqlQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.support.AppUtils;
import androidx.room.SharedSQLiteStatement;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

/**
 * Serves both FilmDao and GroupSyncDao over one database held in acceptor. The fields are typed
 * Object and cast where they are used, so acceptor must hold an AppDatabase_Impl, createValues a
 * RevisionInsertAdapter, emptyFileQuery a GroupSqlStatements and queryFilesGroupedByFilm a
 * PlaylistSqlQuery, or the first call that reads them throws ClassCastException.
 */
public final class CacheEntry2 implements FilmDao, GroupSyncDao {
    public Object acceptor;
    public Object createValues;
    public Object extraAdapter;
    public Object extraStatement;
    public Object emptyFileQuery;
    public Object queryFilesGroupedByFilm;

    // Runs the given query and returns the first column of its first row, or 0 when there is no row.
    @Override
    public int countByQuery(SupportSQLiteQuery sqlQuery) {
        // Only the first column of the first row is read, so the query should put the count it
        // wants in column 0. Extra rows and columns are ignored.
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(sqlQuery);
        try {
            // An empty result gives 0 rather than an exception, so a caller cannot tell "no row"
            // from a row holding 0.
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
        }
    }

    /**
     * Binds userId to placeholder 1 and playlistId to placeholder 2 of the statement held by
     * emptyFileQuery, runs it as an update or delete, and returns the number of rows it changed.
     */
    @Override
    public int countByUserAndPlaylist(long userId, long playlistId) {
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (GroupSqlStatements) this.emptyFileQuery;
        SupportSQLiteStatement acquire = statementPool.acquire();
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        // The outer finally runs even if beginTransaction or the statement throws, so the
        // statement taken above is always handed back.
        try {
            database.beginTransaction();
            try {
                int executeUpdateDelete = acquire.executeUpdateDelete();
                // The success mark is set only after the statement returns. If it throws first,
                // endTransaction closes the transaction unmarked and SQLite rolls the change back.
                database.setTransactionSuccessful();
                return executeUpdateDelete;
            } finally {
                database.endTransaction();
            }
        } finally {
            statementPool.release(acquire);
        }
    }

    @Override
    public void deleteFilms(List list) {
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        // The whole list is deleted in one transaction, so either every row goes or, if the
        // adapter throws, none does.
        database.beginTransaction();
        try {
            ((RevisionInsertAdapter) this.createValues).delete(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ArrayList findByPlaylist(long userId, long playlistId) {
        // The first argument to acquire is the number of bind arguments and must equal the count
        // of '?' in the SQL. Here it is 2, for userId and playlistId.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ?", 2);
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(acquire);
        try {
            // Column indexes are looked up by name once, before the loop, so the row reads below
            // do not depend on the column order that SELECT * yields.
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", query);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("idGroupe", query);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("nom", query);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("urlStream", query);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("logoUrl", query);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("description", query);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("note", query);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("groupe", query);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("category_id", query);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("type", query);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("tvgId", query);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("qualite", query);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("langue", query);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("annee", query);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("backdropUrl", query);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("realisateur", query);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("acteurs", query);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("genres", query);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("duree", query);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("dateSortie", query);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("trailerUrl", query);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("dateAjout", query);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("extension", query);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("film_progress", query);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("film_duration", query);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("is_watched", query);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("group_order", query);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("tmdb_id", query);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("userId", query);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("playlistId", query);
            int col_index_groupId = AppUtils.getColumnIndexOrThrow("groupId", query);
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.id = query.getInt(columnIndexOrThrow);
                filmEntity.idGroupe = query.getInt(columnIndexOrThrow2);
                // Text columns are checked with isNull so that SQL NULL stays null in the entity
                // instead of being read as some other value.
                filmEntity.title = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                filmEntity.streamUrl = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                filmEntity.posterUrl = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                filmEntity.description = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                filmEntity.note = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                String string2 = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                filmEntity.setGenre(string2);
                filmEntity.categoryId = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                filmEntity.type = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                filmEntity.tvgId = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                filmEntity.quality = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                filmEntity.language = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                // annee is checked for NULL before getInt because getInt on a NULL column yields
                // 0. The check keeps "no year" apart from year 0.
                filmEntity.annee = query.isNull(columnIndexOrThrow14) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow14));
                filmEntity.backdropUrl = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                filmEntity.director = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                filmEntity.cast = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                filmEntity.genres = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                filmEntity.runtime = query.isNull(columnIndexOrThrow19) ? null : query.getString(columnIndexOrThrow19);
                filmEntity.releaseDate = query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20);
                String string3 = query.isNull(columnIndexOrThrow21) ? null : query.getString(columnIndexOrThrow21);
                filmEntity.trailerUrl = string3;
                // dateAjout, filmProgress, filmDuration, groupOrder, userId and playlistId are
                // read without a NULL check, so a NULL in any of them arrives as 0.
                filmEntity.addedTime = query.getInt(columnIndexOrThrow22);
                filmEntity.extension = query.isNull(columnIndexOrThrow23) ? null : query.getString(columnIndexOrThrow23);
                filmEntity.filmProgress = query.getLong(columnIndexOrThrow24);
                filmEntity.filmDuration = query.getLong(columnIndexOrThrow25);
                // Any nonzero stored value counts as watched, not only 1.
                filmEntity.isWatched = query.getInt(columnIndexOrThrow26) != 0;
                filmEntity.groupOrder = query.getInt(columnIndexOrThrow27);
                filmEntity.setTmdbId(query.isNull(columnIndexOrThrow28) ? null : query.getString(columnIndexOrThrow28));
                filmEntity.userId = query.getLong(columnIndexOrThrow29);
                filmEntity.playlistId = query.getLong(columnIndexOrThrow30);
                // groupId is a boxed Long so that a NULL group stays null rather than becoming
                // group 0.
                if (query.isNull(col_index_groupId)) {
                    filmEntity.groupId = null;
                } else {
                    filmEntity.groupId = Long.valueOf(query.getLong(col_index_groupId));
                }
                arrayList.add(filmEntity);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public ArrayList findDirtyStates(long userId) {
        // Only rows with enabled = 1 are returned. The dirty flag is copied into each entity as
        // stored and plays no part in the filter.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM group_sync_states WHERE userId = ? AND enabled = 1", 1);
        acquire.bindLong(1, userId);
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(acquire);
        try {
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("playlistId", query);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", query);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("enabled", query);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("dirty", query);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("localVersion", query);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("remoteCursor", query);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("cachedPayloadJson", query);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("cachedAt", query);
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                GroupSyncStateEntity groupSyncStateEntity = new GroupSyncStateEntity();
                groupSyncStateEntity.playlistId = query.getLong(columnIndexOrThrow);
                groupSyncStateEntity.userId = query.getLong(columnIndexOrThrow2);
                boolean z8 = false;
                groupSyncStateEntity.enabled = query.getInt(columnIndexOrThrow3) != 0;
                // Any nonzero dirty value becomes true, matching how enabled is read just above.
                if (query.getInt(columnIndexOrThrow4) != 0) {
                    z8 = true;
                }
                groupSyncStateEntity.dirty = z8;
                groupSyncStateEntity.localVersion = query.getLong(columnIndexOrThrow5);
                groupSyncStateEntity.remoteCursor = query.getLong(columnIndexOrThrow6);
                // cachedPayloadJson keeps NULL as null. cachedAt has no NULL check, so a NULL
                // there arrives as 0.
                groupSyncStateEntity.cachedPayloadJson = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                groupSyncStateEntity.cachedAt = query.getLong(columnIndexOrThrow8);
                arrayList.add(groupSyncStateEntity);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int countUnwatched(long userId, long playlistId) {
        // COUNT(*) over every film of this user and playlist, with no condition on is_watched.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?", 2);
        roomSQLiteQuery.bindLong(1, userId);
        roomSQLiteQuery.bindLong(2, playlistId);
        RoomDatabase database = (AppDatabase_Impl) acceptor;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(roomSQLiteQuery);
        try {
            int count = 0;
            // A COUNT query always returns exactly one row, so the 0 default is only a guard.
            if (query.moveToFirst()) {
                count = query.getInt(0);
            }
            return count;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    @Override
    public ArrayList findFavorites(long userId, long playlistId) {
        // The four columns are read by position 0 to 3 below. Reordering this SELECT list changes
        // which value lands in which PlaybackTimings field.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, film_progress, film_duration, is_watched FROM films WHERE userId = ? AND playlistId = ?", 2);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        
        RoomDatabase database = (AppDatabase_Impl) acceptor;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PlaybackTimings item = new PlaybackTimings();
                // Mapping per row: id goes to index, film_progress to startTime, film_duration to
                // lastTime, and is_watched (any nonzero value) to stalled.
                item.index = cursor.getInt(0);
                item.startTime = cursor.getLong(1);
                item.lastTime = cursor.getLong(2);
                item.stalled = cursor.getInt(3) != 0;
                arrayList.add(item);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public ArrayList findSorted(long userId, long playlistId) {
        // The SQL has no ORDER BY, so the order of the ids is whatever SQLite returns.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM films WHERE userId = ? AND playlistId = ?", 2);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        
        RoomDatabase database = (AppDatabase_Impl) acceptor;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL id is added as a null element, so callers unboxing the list must handle
                // null.
                arrayList.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public ArrayList findByYear(long userId, long playlistId) {
        // Three bind arguments: userId, playlistId and the LIMIT value.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        // The limit is fixed at 3. With ten matching films the result holds the three with the
        // largest dateAjout, newest first. The order among films with equal dateAjout is not fixed
        // by the SQL.
        statement.bindLong(3, 3L);
        
        RoomDatabase database = (AppDatabase_Impl) acceptor;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            int idIdx = AppUtils.getColumnIndexOrThrow("id", cursor);
            int groupeIdIdx = AppUtils.getColumnIndexOrThrow("idGroupe", cursor);
            int nomIdx = AppUtils.getColumnIndexOrThrow("nom", cursor);
            int urlIdx = AppUtils.getColumnIndexOrThrow("urlStream", cursor);
            int logoIdx = AppUtils.getColumnIndexOrThrow("logoUrl", cursor);
            int descIdx = AppUtils.getColumnIndexOrThrow("description", cursor);
            int noteIdx = AppUtils.getColumnIndexOrThrow("note", cursor);
            int groupeIdx = AppUtils.getColumnIndexOrThrow("groupe", cursor);
            int categoryIdx = AppUtils.getColumnIndexOrThrow("category_id", cursor);
            int typeIdx = AppUtils.getColumnIndexOrThrow("type", cursor);
            int tvgIdx = AppUtils.getColumnIndexOrThrow("tvgId", cursor);
            int qualiteIdx = AppUtils.getColumnIndexOrThrow("qualite", cursor);
            int langueIdx = AppUtils.getColumnIndexOrThrow("langue", cursor);
            int anneeIdx = AppUtils.getColumnIndexOrThrow("annee", cursor);
            int backdropIdx = AppUtils.getColumnIndexOrThrow("backdropUrl", cursor);
            int realisIdx = AppUtils.getColumnIndexOrThrow("realisateur", cursor);
            int actorsIdx = AppUtils.getColumnIndexOrThrow("acteurs", cursor);
            int genresIdx = AppUtils.getColumnIndexOrThrow("genres", cursor);
            int dureeIdx = AppUtils.getColumnIndexOrThrow("duree", cursor);
            int dateSortieIdx = AppUtils.getColumnIndexOrThrow("dateSortie", cursor);
            int trailerIdx = AppUtils.getColumnIndexOrThrow("trailerUrl", cursor);
            int dateAjoutIdx = AppUtils.getColumnIndexOrThrow("dateAjout", cursor);
            int extIdx = AppUtils.getColumnIndexOrThrow("extension", cursor);
            int progressIdx = AppUtils.getColumnIndexOrThrow("film_progress", cursor);
            int durationIdx = AppUtils.getColumnIndexOrThrow("film_duration", cursor);
            int watchedIdx = AppUtils.getColumnIndexOrThrow("is_watched", cursor);
            int orderIdx = AppUtils.getColumnIndexOrThrow("group_order", cursor);
            int tmdbIdx = AppUtils.getColumnIndexOrThrow("tmdb_id", cursor);
            int u_idx = AppUtils.getColumnIndexOrThrow("userId", cursor);
            int p_idx = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
            int gp_idx = AppUtils.getColumnIndexOrThrow("groupId", cursor);
            
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.id = cursor.getInt(idIdx);
                entity.idGroupe = cursor.getInt(groupeIdIdx);
                entity.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
                entity.streamUrl = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
                entity.posterUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
                entity.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
                entity.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
                // The groupe column is passed through setGenre rather than assigned to a field
                // directly, the same way findByPlaylist handles it.
                entity.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
                entity.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
                entity.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
                entity.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
                entity.quality = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
                entity.language = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
                entity.annee = cursor.isNull(anneeIdx) ? null : Integer.valueOf(cursor.getInt(anneeIdx));
                entity.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
                entity.director = cursor.isNull(realisIdx) ? null : cursor.getString(realisIdx);
                entity.cast = cursor.isNull(actorsIdx) ? null : cursor.getString(actorsIdx);
                entity.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
                entity.runtime = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
                entity.releaseDate = cursor.isNull(dateSortieIdx) ? null : cursor.getString(dateSortieIdx);
                entity.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
                entity.addedTime = cursor.getInt(dateAjoutIdx);
                entity.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
                entity.filmProgress = cursor.getLong(progressIdx);
                entity.filmDuration = cursor.getLong(durationIdx);
                entity.isWatched = cursor.getInt(watchedIdx) != 0;
                entity.groupOrder = cursor.getInt(orderIdx);
                entity.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
                entity.userId = cursor.getLong(u_idx);
                entity.playlistId = cursor.getLong(p_idx);
                if (cursor.isNull(gp_idx)) {
                    entity.groupId = null;
                } else {
                    entity.groupId = Long.valueOf(cursor.getLong(gp_idx));
                }
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public ArrayList findByRange(long userId, long playlistId, long groupId) {
        // groupId is matched with '=', so films whose groupId is NULL never appear here, whatever
        // value is bound. Results are newest first by dateAjout.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC", 3);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        statement.bindLong(3, groupId);
        
        RoomDatabase database = (AppDatabase_Impl) acceptor;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            int idIdx = AppUtils.getColumnIndexOrThrow("id", cursor);
            int groupeIdIdx = AppUtils.getColumnIndexOrThrow("idGroupe", cursor);
            int nomIdx = AppUtils.getColumnIndexOrThrow("nom", cursor);
            int urlIdx = AppUtils.getColumnIndexOrThrow("urlStream", cursor);
            int logoIdx = AppUtils.getColumnIndexOrThrow("logoUrl", cursor);
            int descIdx = AppUtils.getColumnIndexOrThrow("description", cursor);
            int noteIdx = AppUtils.getColumnIndexOrThrow("note", cursor);
            int groupeIdx = AppUtils.getColumnIndexOrThrow("groupe", cursor);
            int categoryIdx = AppUtils.getColumnIndexOrThrow("category_id", cursor);
            int typeIdx = AppUtils.getColumnIndexOrThrow("type", cursor);
            int tvgIdx = AppUtils.getColumnIndexOrThrow("tvgId", cursor);
            int qualiteIdx = AppUtils.getColumnIndexOrThrow("qualite", cursor);
            int langueIdx = AppUtils.getColumnIndexOrThrow("langue", cursor);
            int anneeIdx = AppUtils.getColumnIndexOrThrow("annee", cursor);
            int backdropIdx = AppUtils.getColumnIndexOrThrow("backdropUrl", cursor);
            int realisIdx = AppUtils.getColumnIndexOrThrow("realisateur", cursor);
            int actorsIdx = AppUtils.getColumnIndexOrThrow("acteurs", cursor);
            int genresIdx = AppUtils.getColumnIndexOrThrow("genres", cursor);
            int dureeIdx = AppUtils.getColumnIndexOrThrow("duree", cursor);
            int dateSortieIdx = AppUtils.getColumnIndexOrThrow("dateSortie", cursor);
            int trailerIdx = AppUtils.getColumnIndexOrThrow("trailerUrl", cursor);
            int dateAjoutIdx = AppUtils.getColumnIndexOrThrow("dateAjout", cursor);
            int extIdx = AppUtils.getColumnIndexOrThrow("extension", cursor);
            int progressIdx = AppUtils.getColumnIndexOrThrow("film_progress", cursor);
            int durationIdx = AppUtils.getColumnIndexOrThrow("film_duration", cursor);
            int watchedIdx = AppUtils.getColumnIndexOrThrow("is_watched", cursor);
            int orderIdx = AppUtils.getColumnIndexOrThrow("group_order", cursor);
            int tmdbIdx = AppUtils.getColumnIndexOrThrow("tmdb_id", cursor);
            int u_idx = AppUtils.getColumnIndexOrThrow("userId", cursor);
            int p_idx = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
            int gp_idx = AppUtils.getColumnIndexOrThrow("groupId", cursor);
            
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.id = cursor.getInt(idIdx);
                entity.idGroupe = cursor.getInt(groupeIdIdx);
                entity.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
                entity.streamUrl = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
                entity.posterUrl = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
                entity.description = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
                entity.note = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
                entity.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
                entity.categoryId = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
                entity.type = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
                entity.tvgId = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
                entity.quality = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
                entity.language = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
                entity.annee = cursor.isNull(anneeIdx) ? null : Integer.valueOf(cursor.getInt(anneeIdx));
                entity.backdropUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
                entity.director = cursor.isNull(realisIdx) ? null : cursor.getString(realisIdx);
                entity.cast = cursor.isNull(actorsIdx) ? null : cursor.getString(actorsIdx);
                entity.genres = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
                entity.runtime = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
                entity.releaseDate = cursor.isNull(dateSortieIdx) ? null : cursor.getString(dateSortieIdx);
                entity.trailerUrl = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
                entity.addedTime = cursor.getInt(dateAjoutIdx);
                entity.extension = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
                entity.filmProgress = cursor.getLong(progressIdx);
                entity.filmDuration = cursor.getLong(durationIdx);
                entity.isWatched = cursor.getInt(watchedIdx) != 0;
                entity.groupOrder = cursor.getInt(orderIdx);
                entity.setTmdbId(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
                entity.userId = cursor.getLong(u_idx);
                entity.playlistId = cursor.getLong(p_idx);
                if (cursor.isNull(gp_idx)) {
                    entity.groupId = null;
                } else {
                    entity.groupId = Long.valueOf(cursor.getLong(gp_idx));
                }
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void setFavorite(long idx, int progress, long startTime, boolean finished) {
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (PlaylistSqlQuery) this.queryFilesGroupedByFilm;
        SupportSQLiteStatement acquire = statementPool.acquire();
        acquire.bindLong(1, finished ? 1 : 0);
        acquire.bindLong(2, idx);
        acquire.bindLong(3, startTime);
        acquire.bindLong(4, progress);
        // The row count from executeUpdateDelete is dropped, so the caller cannot tell whether any
        // row matched.
        try {
            database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Runs whether or not the update or the transaction calls threw, so the statement
            // taken above is always handed back.
            statementPool.release(acquire);
        }
    }

    /**
     * Writes the entity through the adapter's insert inside a transaction. If insert throws, the
     * transaction ends without the success mark and nothing is kept.
     */
    @Override
    public void updateFilm(FilmEntity filmEntity) {
        RoomDatabase database = (AppDatabase_Impl) this.acceptor;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            ((RevisionInsertAdapter) this.createValues).insert(filmEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
