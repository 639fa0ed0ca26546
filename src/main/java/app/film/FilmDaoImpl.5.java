package app.film;

import android.database.Cursor;
import app.adapters.FilmInsertAdapter;
import app.db.BaseDatabase;
import app.db.SqlQuery;
import app.statements.GroupSyncStateAdapter;
import app.statements.QueryStatement;
import app.storage.SqlStatement;
import app.support.AppUtils;
import com.bumptech.glide.d_2;
import com.google.crypto.tink.internal.h_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO that serves both FilmDao and GroupSyncDao from one database. Collaborators are held as
 * Object and cast at each use, so a field holding the wrong type throws ClassCastException only
 * when a method that uses it runs.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {

    /**
     * Holder for the statement that deleteByUser runs. A statement is taken out with a() and
     * handed back with k().
     */
    public Object deleteStatement;

    public Object database;

    public Object functions;

    public Object filmAdapter;

    public Object extraStatement;

    public Object extraAdapter;

    /**
     * Holder for the statement that updateStateIfVersion runs. It is used the same way as
     * deleteStatement.
     */
    public Object database2;

    /**
     * Returns the films in a custom group, newest entry first. The join matches on contentId,
     * userId and playlistId together, so an entry only pairs with a film from the same user and
     * playlist.
     */
    @Override
    public ArrayList findLatest(long userId, long groupId) {
        // UPPER makes the content type test case-insensitive, so 'vod' and 'Vod' entries are
        // included as well. c.id DESC breaks ties between entries with the same addedAt, which
        // keeps the order stable.
        SqlQuery query = SqlQuery.acquire(2,
                "SELECT f.* FROM films f"
                        + " INNER JOIN custom_group_entries c ON c.contentId = f.id"
                        + " AND c.userId = f.userId AND c.playlistId = f.playlistId"
                        + " WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'VOD'"
                        + " ORDER BY c.addedAt DESC, c.id DESC");
        // Placeholders follow the order of the SQL text: groupId fills the first ? and userId the
        // second.
        query.bindLong(1, groupId);
        query.bindLong(2, userId);

        BaseDatabase db = (AppDatabase_Impl) database;
        // Every method checks the thread before any query or write, so none of them may be called
        // from the main thread.
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        // Columns are looked up by name, so the mapping does not depend on the column order that
        // SELECT f.* produces.
        try {
            // Resolve every column index by name
            int col_id                                           = AppUtils.getColumnIndexOrThrow("id",                cursor);
            int col_title                                   = AppUtils.getColumnIndexOrThrow("idGroupe",          cursor);
            int col_originalTitle                               = AppUtils.getColumnIndexOrThrow("nom",               cursor);
            int col_priority                                       = AppUtils.getColumnIndexOrThrow("urlStream",         cursor);
            int col_favorite                                    = AppUtils.getColumnIndexOrThrow("logoUrl",           cursor);
            int col_posterUrl                                      = AppUtils.getColumnIndexOrThrow("description",       cursor);
            int col_posterEntries                                = AppUtils.getColumnIndexOrThrow("note",              cursor);
            int col_streamUrl                                    = AppUtils.getColumnIndexOrThrow("groupe",            cursor);
            int col_plot                                         = AppUtils.getColumnIndexOrThrow("category_id",       cursor);
            int col_director                                       = AppUtils.getColumnIndexOrThrow("type",              cursor);
            int col_cast                                           = AppUtils.getColumnIndexOrThrow("tvgId",             cursor);
            int col_rating                                         = AppUtils.getColumnIndexOrThrow("qualite",           cursor);
            int col_writer                                         = AppUtils.getColumnIndexOrThrow("langue",            cursor);
            int col_releaseDate                                      = AppUtils.getColumnIndexOrThrow("annee",             cursor);
            int col_isFavorite                              = AppUtils.getColumnIndexOrThrow("backdropUrl",       cursor);
            int col_isWatched                              = AppUtils.getColumnIndexOrThrow("realisateur",       cursor);
            int col_sortOrder                               = AppUtils.getColumnIndexOrThrow("acteurs",           cursor);
            int col_tmdbId                                         = AppUtils.getColumnIndexOrThrow("genres",            cursor);
            int col_remoteId                                         = AppUtils.getColumnIndexOrThrow("duree",             cursor);
            int col_posterPath                                      = AppUtils.getColumnIndexOrThrow("dateSortie",        cursor);
            int col_backdropPath                                      = AppUtils.getColumnIndexOrThrow("trailerUrl",        cursor);
            int col_addedAt                                         = AppUtils.getColumnIndexOrThrow("dateAjout",         cursor);
            int col_extensionPreferred                                 = AppUtils.getColumnIndexOrThrow("extension",         cursor);
            int col_progressMillis                                      = AppUtils.getColumnIndexOrThrow("film_progress",     cursor);
            int col_durationMillis                                 = AppUtils.getColumnIndexOrThrow("film_duration",     cursor);
            int col_groupId                                        = AppUtils.getColumnIndexOrThrow("is_watched",        cursor);
            int col_userId                                       = AppUtils.getColumnIndexOrThrow("group_order",       cursor);
            int col_playlistId                                   = AppUtils.getColumnIndexOrThrow("tmdb_id",           cursor);
            int col_fileSize                                           = AppUtils.getColumnIndexOrThrow("userId",            cursor);
            int col_synced                                        = AppUtils.getColumnIndexOrThrow("playlistId",        cursor);
            int col_updatedAt                                         = AppUtils.getColumnIndexOrThrow("groupId",           cursor);

            // The list is sized from the row count so it does not grow while it fills.
            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                // Integer and long columns read without an isNull check are expected to hold
                // values. Only the nullable ones go through isNull.
                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                // The value is boxed so a NULL column stays null instead of becoming 0.
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                // The flag is stored as an integer, and any nonzero value counts as true.
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                // fileSize is a nullable Long, so NULL is kept distinct from 0.
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            // This runs on every exit, including an exception partway through the loop, so each
            // acquire is paired with one close and one release.
            cursor.close();
            query.release();
        }
    }

    /**
     * The single argument fills both of the first two parameters, and the third is fixed at 100.
     * What those positions mean is set by the statement text held in deleteStatement.
     */
    @Override
    public void deleteByUser(long playlistId) {
        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        h_2 statementHolder = (QueryStatement) deleteStatement;
        SqlStatement stmt = statementHolder.a();
        stmt.bindLong(1, playlistId);
        stmt.bindLong(2, playlistId);
        stmt.bindLong(3, 100L);

        // The outer finally returns the statement to its holder even if beginTransaction or the
        // update throws.
        try {
            db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                // The transaction is marked successful only after the update returns, so an
                // exception reaches endTransaction with it unmarked and nothing is committed.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statementHolder.k(stmt);
        }
    }

    /**
     * The groupId argument is matched against the userId column. title goes to LIKE unchanged, so
     * the caller supplies any % or _ wildcards. Without them this is a whole-title match,
     * case-insensitive for ASCII under SQLite's default LIKE. There is no ORDER BY, so the row
     * order is not defined.
     */
    @Override
    public ArrayList findByTitleInGroup(long groupId, String title) {
        SqlQuery query = SqlQuery.acquire(2,
                "SELECT * FROM films WHERE userId = ? AND nom LIKE ?");
        query.bindLong(1, groupId);
        query.bindString(2, title);

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            int col_id                                           = AppUtils.getColumnIndexOrThrow("id",                cursor);
            int col_title                                   = AppUtils.getColumnIndexOrThrow("idGroupe",          cursor);
            int col_originalTitle                               = AppUtils.getColumnIndexOrThrow("nom",               cursor);
            int col_priority                                       = AppUtils.getColumnIndexOrThrow("urlStream",         cursor);
            int col_favorite                                    = AppUtils.getColumnIndexOrThrow("logoUrl",           cursor);
            int col_posterUrl                                      = AppUtils.getColumnIndexOrThrow("description",       cursor);
            int col_posterEntries                                = AppUtils.getColumnIndexOrThrow("note",              cursor);
            int col_streamUrl                                    = AppUtils.getColumnIndexOrThrow("groupe",            cursor);
            int col_plot                                         = AppUtils.getColumnIndexOrThrow("category_id",       cursor);
            int col_director                                       = AppUtils.getColumnIndexOrThrow("type",              cursor);
            int col_cast                                           = AppUtils.getColumnIndexOrThrow("tvgId",             cursor);
            int col_rating                                         = AppUtils.getColumnIndexOrThrow("qualite",           cursor);
            int col_writer                                         = AppUtils.getColumnIndexOrThrow("langue",            cursor);
            int col_releaseDate                                      = AppUtils.getColumnIndexOrThrow("annee",             cursor);
            int col_isFavorite                              = AppUtils.getColumnIndexOrThrow("backdropUrl",       cursor);
            int col_isWatched                              = AppUtils.getColumnIndexOrThrow("realisateur",       cursor);
            int col_sortOrder                               = AppUtils.getColumnIndexOrThrow("acteurs",           cursor);
            int col_tmdbId                                         = AppUtils.getColumnIndexOrThrow("genres",            cursor);
            int col_remoteId                                         = AppUtils.getColumnIndexOrThrow("duree",             cursor);
            int col_posterPath                                      = AppUtils.getColumnIndexOrThrow("dateSortie",        cursor);
            int col_backdropPath                                      = AppUtils.getColumnIndexOrThrow("trailerUrl",        cursor);
            int col_addedAt                                         = AppUtils.getColumnIndexOrThrow("dateAjout",         cursor);
            int col_extensionPreferred                                 = AppUtils.getColumnIndexOrThrow("extension",         cursor);
            int col_progressMillis                                      = AppUtils.getColumnIndexOrThrow("film_progress",     cursor);
            int col_durationMillis                                 = AppUtils.getColumnIndexOrThrow("film_duration",     cursor);
            int col_groupId                                        = AppUtils.getColumnIndexOrThrow("is_watched",        cursor);
            int col_userId                                       = AppUtils.getColumnIndexOrThrow("group_order",       cursor);
            int col_playlistId                                   = AppUtils.getColumnIndexOrThrow("tmdb_id",           cursor);
            int col_fileSize                                           = AppUtils.getColumnIndexOrThrow("userId",            cursor);
            int col_synced                                        = AppUtils.getColumnIndexOrThrow("playlistId",        cursor);
            int col_updatedAt                                         = AppUtils.getColumnIndexOrThrow("groupId",           cursor);

            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Despite its name, this method deletes rows: the films of one user and playlist whose id is
     * in filmIds. groupId is bound to the userId column and userId to the playlistId column.
     */
    @Override
    public void updateFilmsInGroup(List filmIds, long groupId, long userId) {
        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM films WHERE userId = ? AND playlistId = ? AND id IN (");
        // One placeholder per id, or a single NULL placeholder when no list is given
        int bindCount = filmIds == null ? 1 : filmIds.size();
        d_2.a(bindCount, sql);
        sql.append(")");

        // The statement is compiled on every call because the placeholder count changes with the
        // list size. Each id uses one bind variable, so the list plus the two fixed parameters
        // must stay within SQLite's host parameter limit.
        SqlStatement stmt = db.compileStatement(sql.toString());
        stmt.bindLong(1, groupId);
        stmt.bindLong(2, userId);

        // Ids start at parameter 3 because parameters 1 and 2 hold the user and playlist values.
        int index = 3;
        if (filmIds == null) {
            // With no list, the condition becomes id IN (NULL), which is never true, so nothing is
            // deleted.
            stmt.bindNull(index);
        } else {
            for (Integer id : (List<Integer>) filmIds) {
                if (id == null) {
                    // A null element is bound as NULL and, for the same reason, matches no row.
                    stmt.bindNull(index);
                } else {
                    // The int id is widened to long for binding.
                    stmt.bindLong(index, id.intValue());
                }
                index++;
            }
        }

        // A single DELETE runs inside a transaction, so either every listed row goes or none does.
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the films for one user and playlist. groupId is bound to the userId column.
     */
    @Override
    public int countDuplicates(long groupId, long playlistId) {
        SqlQuery query = SqlQuery.acquire(2,
                "SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?");
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            // COUNT(*) always yields exactly one row. The 0 branch only covers a cursor that comes
            // back empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * The whole list goes in through the adapter within one transaction. If a row fails partway,
     * endTransaction runs unmarked and none of this batch is committed.
     */
    @Override
    public void insertFilms(ArrayList films) {
        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            ((FilmInsertAdapter) filmAdapter).insert(films);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the tombstones for one playlist, in no defined order.
     */
    @Override
    public ArrayList findTombstones(long playlistId) {
        SqlQuery query = SqlQuery.acquire(1,
                "SELECT * FROM group_sync_tombstones WHERE playlistId = ?");
        query.bindLong(1, playlistId);

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            int col_syncUuid  = AppUtils.getColumnIndexOrThrow("syncUuid", cursor);
            int col_filters  = AppUtils.getColumnIndexOrThrow("playlistId",   cursor);
            int col_contentType  = AppUtils.getColumnIndexOrThrow("userId",         cursor);
            int col_isStale = AppUtils.getColumnIndexOrThrow("updatedAt",   cursor);

            ArrayList<GroupSyncTombstoneEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                GroupSyncTombstoneEntity item = new GroupSyncTombstoneEntity();
                // getString gives null for a NULL syncUuid. The three long columns have no null
                // check.
                item.syncUuid = cursor.getString(col_syncUuid);
                item.playlistId    = cursor.getLong(col_filters);
                item.userId          = cursor.getLong(col_contentType);
                item.updatedAt = cursor.getLong(col_isStale);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts every film in the table, across all users and playlists.
     */
    @Override
    public int getCount() {
        SqlQuery query = SqlQuery.acquire(0, "SELECT COUNT(*) FROM films");

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * A film counts as missing tmdb_id when the column is NULL, an empty string or the text '0'.
     * All three cases are caught, so a row stored any of these ways is returned.
     */
    @Override
    public ArrayList findIdsWithoutTmdbId(long userId, long playlistId) {
        SqlQuery query = SqlQuery.acquire(2,
                "SELECT id FROM films WHERE userId = ? AND playlistId = ? AND (tmdb_id IS NULL OR tmdb_id = '' OR tmdb_id = '0')");
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            ArrayList<Integer> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL id is kept as a null element, so callers iterating the list must expect
                // null.
                result.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Binds playlistId, contentType, filters and updatedAt to parameters 1 to 4 of the statement
     * held in database2. That order differs from the argument order. The method returns the number
     * of rows changed, and 0 means no row matched the bound values.
     */
    @Override
    public int updateStateIfVersion(long updatedAt, long playlistId, long filters, String contentType) {
        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        h_2 statementHolder = (QueryStatement) database2;
        SqlStatement stmt = statementHolder.a();
        stmt.bindLong(1, playlistId);
        stmt.bindString(2, contentType);
        stmt.bindLong(3, filters);
        stmt.bindLong(4, updatedAt);

        int rows;
        try {
            db.beginTransaction();
            try {
                rows = stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            // The statement goes back to its holder even when the update or the transaction
            // throws.
            statementHolder.k(stmt);
        }
        // rows is always assigned by this point, because any exception from the update leaves the
        // method instead of reaching this return.
        return rows;
    }

    /**
     * The state is written through the adapter held in functions, inside its own transaction, so a
     * failed insert is not committed.
     */
    @Override
    public void saveState(GroupSyncStateEntity state) {
        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            ((GroupSyncStateAdapter) functions).insert(state);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same LIKE rules as findByTitleInGroup, capped at 60 rows. With no ORDER BY, which
     * 60 rows come back when more match is not defined.
     */
    @Override
    public ArrayList searchByTitle(long userId, String title) {
        SqlQuery query = SqlQuery.acquire(3,
                "SELECT * FROM films WHERE userId = ? AND nom LIKE ? LIMIT ?");
        query.bindLong(1, userId);
        query.bindString(2, title);
        // The row cap is bound as the third parameter rather than written into the SQL text.
        query.bindLong(3, 60L);

        BaseDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            int col_id                                           = AppUtils.getColumnIndexOrThrow("id",                cursor);
            int col_title                                   = AppUtils.getColumnIndexOrThrow("idGroupe",          cursor);
            int col_originalTitle                               = AppUtils.getColumnIndexOrThrow("nom",               cursor);
            int col_priority                                       = AppUtils.getColumnIndexOrThrow("urlStream",         cursor);
            int col_favorite                                    = AppUtils.getColumnIndexOrThrow("logoUrl",           cursor);
            int col_posterUrl                                      = AppUtils.getColumnIndexOrThrow("description",       cursor);
            int col_posterEntries                                = AppUtils.getColumnIndexOrThrow("note",              cursor);
            int col_streamUrl                                    = AppUtils.getColumnIndexOrThrow("groupe",            cursor);
            int col_plot                                         = AppUtils.getColumnIndexOrThrow("category_id",       cursor);
            int col_director                                       = AppUtils.getColumnIndexOrThrow("type",              cursor);
            int col_cast                                           = AppUtils.getColumnIndexOrThrow("tvgId",             cursor);
            int col_rating                                         = AppUtils.getColumnIndexOrThrow("qualite",           cursor);
            int col_writer                                         = AppUtils.getColumnIndexOrThrow("langue",            cursor);
            int col_releaseDate                                      = AppUtils.getColumnIndexOrThrow("annee",             cursor);
            int col_isFavorite                              = AppUtils.getColumnIndexOrThrow("backdropUrl",       cursor);
            int col_isWatched                              = AppUtils.getColumnIndexOrThrow("realisateur",       cursor);
            int col_sortOrder                               = AppUtils.getColumnIndexOrThrow("acteurs",           cursor);
            int col_tmdbId                                         = AppUtils.getColumnIndexOrThrow("genres",            cursor);
            int col_remoteId                                         = AppUtils.getColumnIndexOrThrow("duree",             cursor);
            int col_posterPath                                      = AppUtils.getColumnIndexOrThrow("dateSortie",        cursor);
            int col_backdropPath                                      = AppUtils.getColumnIndexOrThrow("trailerUrl",        cursor);
            int col_addedAt                                         = AppUtils.getColumnIndexOrThrow("dateAjout",         cursor);
            int col_extensionPreferred                                 = AppUtils.getColumnIndexOrThrow("extension",         cursor);
            int col_progressMillis                                      = AppUtils.getColumnIndexOrThrow("film_progress",     cursor);
            int col_durationMillis                                 = AppUtils.getColumnIndexOrThrow("film_duration",     cursor);
            int col_groupId                                        = AppUtils.getColumnIndexOrThrow("is_watched",        cursor);
            int col_userId                                       = AppUtils.getColumnIndexOrThrow("group_order",       cursor);
            int col_playlistId                                   = AppUtils.getColumnIndexOrThrow("tmdb_id",           cursor);
            int col_fileSize                                           = AppUtils.getColumnIndexOrThrow("userId",            cursor);
            int col_synced                                        = AppUtils.getColumnIndexOrThrow("playlistId",        cursor);
            int col_updatedAt                                         = AppUtils.getColumnIndexOrThrow("groupId",           cursor);

            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

}
