package app.film;

import adapter.InsertionAdapter;
import android.database.Cursor;
import com.bumptech.glide.d_2;
import com.google.crypto.tink.internal.h_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import dbutil.CursorUtils;
import app.history.ChannelSyncManager;
import room.RoomDatabase;
import room.RoomSQLiteQuery;
import sql.DeleteFilmsStatement;
import app.storage.SupportSqliteStatement;
import util.ActionCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the films table for both FilmDao and GroupSyncDao. The collaborators are held as Object
 * and cast on every call, so assigning an object of the wrong type only fails, with
 * ClassCastException, when a method first uses it.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
    public Object _filmDeleteUid;
    public Object _db;
    public Object _filmAdapter;
    public Object _filmUpdateAdapter;

    @Override
    public ArrayList getRecentlyWatched(final long userId, final long playlistId) {
        // A film is returned once per matching progress row, newest lastWatchedDate first. Only
        // f.* is selected, so userId and playlistId from film_progress do not clash with the films
        // columns of the same names.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, "SELECT f.* FROM films f INNER JOIN film_progress fp ON f.id = fp.filmId WHERE fp.userId = ? AND fp.playlistId = ? ORDER BY fp.lastWatchedDate DESC");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        // Every query here checks assertNotSuspendingTransaction before touching the database.
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // The read runs inside a transaction, unlike the other queries here. The cursor is closed
        // and the statement released in the inner finally before endTransaction runs in the outer
        // one.
        db.beginTransaction();
        try {
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfId = CursorUtils.getColumnIndexOrThrow("id", _cursor);
                final int _cursorIndexOfIdGroupe = CursorUtils.getColumnIndexOrThrow("idGroupe", _cursor);
                final int _cursorIndexOfNom = CursorUtils.getColumnIndexOrThrow("nom", _cursor);
                final int _cursorIndexOfUrlStream = CursorUtils.getColumnIndexOrThrow("urlStream", _cursor);
                final int _cursorIndexOfLogoUrl = CursorUtils.getColumnIndexOrThrow("logoUrl", _cursor);
                final int _cursorIndexOfDescription = CursorUtils.getColumnIndexOrThrow("description", _cursor);
                final int _cursorIndexOfNote = CursorUtils.getColumnIndexOrThrow("note", _cursor);
                final int _cursorIndexOfGroupe = CursorUtils.getColumnIndexOrThrow("groupe", _cursor);
                final int _cursorIndexOfCategoryId = CursorUtils.getColumnIndexOrThrow("category_id", _cursor);
                final int _cursorIndexOfType = CursorUtils.getColumnIndexOrThrow("type", _cursor);
                final int _cursorIndexOfTvgId = CursorUtils.getColumnIndexOrThrow("tvgId", _cursor);
                final int _cursorIndexOfQualite = CursorUtils.getColumnIndexOrThrow("qualite", _cursor);
                final int _cursorIndexOfLangue = CursorUtils.getColumnIndexOrThrow("langue", _cursor);
                final int _cursorIndexOfAnnee = CursorUtils.getColumnIndexOrThrow("annee", _cursor);
                final int _cursorIndexOfBackdropUrl = CursorUtils.getColumnIndexOrThrow("backdropUrl", _cursor);
                final int _cursorIndexOfRealisateur = CursorUtils.getColumnIndexOrThrow("realisateur", _cursor);
                final int _cursorIndexOfActeurs = CursorUtils.getColumnIndexOrThrow("acteurs", _cursor);
                final int _cursorIndexOfGenres = CursorUtils.getColumnIndexOrThrow("genres", _cursor);
                final int _cursorIndexOfDuree = CursorUtils.getColumnIndexOrThrow("duree", _cursor);
                final int _cursorIndexOfDateSortie = CursorUtils.getColumnIndexOrThrow("dateSortie", _cursor);
                final int _cursorIndexOfTrailerUrl = CursorUtils.getColumnIndexOrThrow("trailerUrl", _cursor);
                final int _cursorIndexOfDateAjout = CursorUtils.getColumnIndexOrThrow("dateAjout", _cursor);
                final int _cursorIndexOfExtension = CursorUtils.getColumnIndexOrThrow("extension", _cursor);
                // Here film_progress is a column of films reached through f.*, not the joined
                // table of the same name. Every lookup in this block throws if the column is
                // absent, so renaming an entity column without updating these names breaks all
                // reads.
                final int _cursorIndexOfWatchProgress = CursorUtils.getColumnIndexOrThrow("film_progress", _cursor);
                final int _cursorIndexOfWatchDuration = CursorUtils.getColumnIndexOrThrow("film_duration", _cursor);
                final int _cursorIndexOfIsWatched = CursorUtils.getColumnIndexOrThrow("is_watched", _cursor);
                final int _cursorIndexOfGroupOrder = CursorUtils.getColumnIndexOrThrow("group_order", _cursor);
                final int _cursorIndexOfTmdbId = CursorUtils.getColumnIndexOrThrow("tmdb_id", _cursor);
                final int _cursorIndexOfUserId = CursorUtils.getColumnIndexOrThrow("userId", _cursor);
                final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndexOrThrow("playlistId", _cursor);
                final int _cursorIndexOfGroupId = CursorUtils.getColumnIndexOrThrow("groupId", _cursor);
                // The list is sized from the cursor count. No matching rows give an empty list,
                // never null.
                final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final FilmEntity _item;
                    // Columns read without an isNull check, such as id, idGroupe, dateAjout, the
                    // progress fields and groupOrder, turn a stored NULL into 0 instead of
                    // failing.
                    _item = new FilmEntity();
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                    _item.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                    if (_cursor.isNull(_cursorIndexOfNom)) {
                        _item.nom = null;
                    } else {
                        _item.nom = _cursor.getString(_cursorIndexOfNom);
                    }
                    if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                        _item.urlStream = null;
                    } else {
                        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                    }
                    if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                        _item.logoUrl = null;
                    } else {
                        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _item.description = null;
                    } else {
                        _item.description = _cursor.getString(_cursorIndexOfDescription);
                    }
                    if (_cursor.isNull(_cursorIndexOfNote)) {
                        _item.note = null;
                    } else {
                        _item.note = _cursor.getString(_cursorIndexOfNote);
                    }
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfGroupe)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfGroupe);
                    }
                    // groupe goes through its setter rather than a field write, so any logic in
                    // setGroupe runs for every loaded row.
                    _item.setGroupe(_tmp);
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _item.categoryId = null;
                    } else {
                        _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
                    }
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _item.type = null;
                    } else {
                        _item.type = _cursor.getString(_cursorIndexOfType);
                    }
                    if (_cursor.isNull(_cursorIndexOfTvgId)) {
                        _item.tvgId = null;
                    } else {
                        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                    }
                    if (_cursor.isNull(_cursorIndexOfQualite)) {
                        _item.qualite = null;
                    } else {
                        _item.qualite = _cursor.getString(_cursorIndexOfQualite);
                    }
                    if (_cursor.isNull(_cursorIndexOfLangue)) {
                        _item.langue = null;
                    } else {
                        _item.langue = _cursor.getString(_cursorIndexOfLangue);
                    }
                    // annee is nullable, so a NULL year stays null instead of becoming 0.
                    if (_cursor.isNull(_cursorIndexOfAnnee)) {
                        _item.annee = null;
                    } else {
                        _item.annee = _cursor.getInt(_cursorIndexOfAnnee);
                    }
                    if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                        _item.backdropUrl = null;
                    } else {
                        _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                        _item.realisateur = null;
                    } else {
                        _item.realisateur = _cursor.getString(_cursorIndexOfRealisateur);
                    }
                    if (_cursor.isNull(_cursorIndexOfActeurs)) {
                        _item.acteurs = null;
                    } else {
                        _item.acteurs = _cursor.getString(_cursorIndexOfActeurs);
                    }
                    if (_cursor.isNull(_cursorIndexOfGenres)) {
                        _item.genres = null;
                    } else {
                        _item.genres = _cursor.getString(_cursorIndexOfGenres);
                    }
                    if (_cursor.isNull(_cursorIndexOfDuree)) {
                        _item.duree = null;
                    } else {
                        _item.duree = _cursor.getString(_cursorIndexOfDuree);
                    }
                    if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                        _item.dateSortie = null;
                    } else {
                        _item.dateSortie = _cursor.getString(_cursorIndexOfDateSortie);
                    }
                    if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                        _item.trailerUrl = null;
                    } else {
                        _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                    }
                    _item.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                    if (_cursor.isNull(_cursorIndexOfExtension)) {
                        _item.extension = null;
                    } else {
                        _item.extension = _cursor.getString(_cursorIndexOfExtension);
                    }
                    _item.filmProgress = _cursor.getLong(_cursorIndexOfWatchProgress);
                    _item.filmDuration = _cursor.getLong(_cursorIndexOfWatchDuration);
                    final boolean _tmpIsWatched;
                    // Any nonzero stored value reads as watched, not only 1.
                    _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                    _item.isWatched = _tmpIsWatched;
                    _item.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfTmdbId);
                    }
                    // tmdb_id is also set through its setter, so setTmdbId runs on every loaded
                    // row, including with null.
                    _item.setTmdbId(_tmp_1);
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                    _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                    // groupId is nullable and keeps NULL as null. userId and playlistId are read
                    // as plain longs.
                    if (_cursor.isNull(_cursorIndexOfGroupId)) {
                        _item.groupId = null;
                    } else {
                        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                    }
                    _result.add(_item);
                }
                // Marked successful only after every row is mapped. Any exception while mapping
                // skips this line, and endTransaction then ends the transaction as failed.
                db.setTransactionSuccessful();
                // The return value is computed before the finally blocks close the cursor and end
                // the transaction. The caller receives fully built entities.
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int countByGroup(final long userId, final long playlistId) {
        // The filter is on the progress table's isWatched, not on the films column is_watched that
        // the mappers read. A film counts once per matching progress row, so several progress rows
        // for the same user and playlist raise the count.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, "SELECT COUNT(f.id) FROM films f INNER JOIN film_progress fp ON f.id = fp.filmId WHERE fp.userId = ? AND fp.playlistId = ? AND fp.isWatched = 1");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // No transaction is opened for this count, unlike getRecentlyWatched.
        final Cursor _cursor = db.query(_statement);
        try {
            // COUNT always yields one row. The 0 fallback only covers a cursor with no rows.
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertFilm(FilmEntity film) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // The insert is wrapped so a failure leaves nothing behind. setTransactionSuccessful is
        // reached only if the adapter returns normally.
        db.beginTransaction();
        try {
            ((InsertionAdapter) _filmAdapter).insert(film);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int countFavorites(final long userId, final long groupId) {
        // Placeholders come in SQL order, groupId then userId, which is the reverse of the
        // method's parameters. The join ties each entry to a film of the same user and playlist.
        // UPPER makes the content type match regardless of case, so 'vod' and 'Vod' both count.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, "SELECT COUNT(*) FROM films f INNER JOIN custom_group_entries c ON c.contentId = f.id AND c.userId = f.userId AND c.playlistId = f.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'VOD'");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList searchFilms(final int offset, final int limit, final long userId,
                                 final String search) {
        // There are six arguments: the user, the same search text three times for the LIKE tests,
        // then limit and offset. Note that the SQL wants LIMIT before OFFSET although the method
        // takes offset first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(6, "SELECT * FROM films WHERE userId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // The text is bound as given, so the caller must add % wildcards for a substring match.
        // Without them LIKE must match the whole value, ignoring ASCII case in SQLite by default.
        _statement.bindString(_argIndex, search);
        _argIndex = 3;
        _statement.bindString(_argIndex, search);
        _argIndex = 4;
        _statement.bindString(_argIndex, search);
        _argIndex = 5;
        // For example, offset 40 with limit 20 returns the 41st to 60th newest rows by dateAjout.
        // A negative limit means no limit in SQLite. The search is filtered by user only, not by
        // playlist.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 6;
        _statement.bindLong(_argIndex, offset);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = CursorUtils.getColumnIndexOrThrow("id", _cursor);
            final int _cursorIndexOfIdGroupe = CursorUtils.getColumnIndexOrThrow("idGroupe", _cursor);
            final int _cursorIndexOfNom = CursorUtils.getColumnIndexOrThrow("nom", _cursor);
            final int _cursorIndexOfUrlStream = CursorUtils.getColumnIndexOrThrow("urlStream", _cursor);
            final int _cursorIndexOfLogoUrl = CursorUtils.getColumnIndexOrThrow("logoUrl", _cursor);
            final int _cursorIndexOfDescription = CursorUtils.getColumnIndexOrThrow("description", _cursor);
            final int _cursorIndexOfNote = CursorUtils.getColumnIndexOrThrow("note", _cursor);
            final int _cursorIndexOfGroupe = CursorUtils.getColumnIndexOrThrow("groupe", _cursor);
            final int _cursorIndexOfCategoryId = CursorUtils.getColumnIndexOrThrow("category_id", _cursor);
            final int _cursorIndexOfType = CursorUtils.getColumnIndexOrThrow("type", _cursor);
            final int _cursorIndexOfTvgId = CursorUtils.getColumnIndexOrThrow("tvgId", _cursor);
            final int _cursorIndexOfQualite = CursorUtils.getColumnIndexOrThrow("qualite", _cursor);
            final int _cursorIndexOfLangue = CursorUtils.getColumnIndexOrThrow("langue", _cursor);
            final int _cursorIndexOfAnnee = CursorUtils.getColumnIndexOrThrow("annee", _cursor);
            final int _cursorIndexOfBackdropUrl = CursorUtils.getColumnIndexOrThrow("backdropUrl", _cursor);
            final int _cursorIndexOfRealisateur = CursorUtils.getColumnIndexOrThrow("realisateur", _cursor);
            final int _cursorIndexOfActeurs = CursorUtils.getColumnIndexOrThrow("acteurs", _cursor);
            final int _cursorIndexOfGenres = CursorUtils.getColumnIndexOrThrow("genres", _cursor);
            final int _cursorIndexOfDuree = CursorUtils.getColumnIndexOrThrow("duree", _cursor);
            final int _cursorIndexOfDateSortie = CursorUtils.getColumnIndexOrThrow("dateSortie", _cursor);
            final int _cursorIndexOfTrailerUrl = CursorUtils.getColumnIndexOrThrow("trailerUrl", _cursor);
            final int _cursorIndexOfDateAjout = CursorUtils.getColumnIndexOrThrow("dateAjout", _cursor);
            final int _cursorIndexOfExtension = CursorUtils.getColumnIndexOrThrow("extension", _cursor);
            final int _cursorIndexOfWatchProgress = CursorUtils.getColumnIndexOrThrow("film_progress", _cursor);
            final int _cursorIndexOfWatchDuration = CursorUtils.getColumnIndexOrThrow("film_duration", _cursor);
            final int _cursorIndexOfIsWatched = CursorUtils.getColumnIndexOrThrow("is_watched", _cursor);
            final int _cursorIndexOfGroupOrder = CursorUtils.getColumnIndexOrThrow("group_order", _cursor);
            final int _cursorIndexOfTmdbId = CursorUtils.getColumnIndexOrThrow("tmdb_id", _cursor);
            final int _cursorIndexOfUserId = CursorUtils.getColumnIndexOrThrow("userId", _cursor);
            final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndexOrThrow("playlistId", _cursor);
            final int _cursorIndexOfGroupId = CursorUtils.getColumnIndexOrThrow("groupId", _cursor);
            // Same mapping as getRecentlyWatched. It throws from getColumnIndexOrThrow if the
            // films table lacks any listed column.
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilmEntity _item;
                _item = new FilmEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(_cursorIndexOfNote);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfGroupe);
                }
                _item.setGroupe(_tmp);
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.categoryId = null;
                } else {
                    _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.tvgId = null;
                } else {
                    _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.qualite = null;
                } else {
                    _item.qualite = _cursor.getString(_cursorIndexOfQualite);
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item.langue = null;
                } else {
                    _item.langue = _cursor.getString(_cursorIndexOfLangue);
                }
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item.annee = null;
                } else {
                    _item.annee = _cursor.getInt(_cursorIndexOfAnnee);
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.backdropUrl = null;
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.realisateur = null;
                } else {
                    _item.realisateur = _cursor.getString(_cursorIndexOfRealisateur);
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.acteurs = null;
                } else {
                    _item.acteurs = _cursor.getString(_cursorIndexOfActeurs);
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.genres = null;
                } else {
                    _item.genres = _cursor.getString(_cursorIndexOfGenres);
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item.duree = null;
                } else {
                    _item.duree = _cursor.getString(_cursorIndexOfDuree);
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.dateSortie = null;
                } else {
                    _item.dateSortie = _cursor.getString(_cursorIndexOfDateSortie);
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.trailerUrl = null;
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                // A NULL dateAjout reads as 0, so such rows sort last under ORDER BY dateAjout
                // DESC only if other rows hold positive values.
                _item.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.extension = null;
                } else {
                    _item.extension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.filmProgress = _cursor.getLong(_cursorIndexOfWatchProgress);
                _item.filmDuration = _cursor.getLong(_cursorIndexOfWatchDuration);
                final boolean _tmpIsWatched;
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item.isWatched = _tmpIsWatched;
                _item.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfTmdbId);
                }
                _item.setTmdbId(_tmp_1);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.add(_item);
            }
            // This read opens no transaction. Rows added or removed between pages can shift the
            // LIMIT and OFFSET window.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countWatched(final long accountId, final long playlistId) {
        // This counts joined movie_favorites rows for the account and playlist. A movie listed
        // twice there counts twice.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, "SELECT COUNT(f.id) FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId WHERE mf.userId = ? AND mf.playlistId = ?");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList findByQuery(ChannelSyncManager query) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // The caller builds the query and so decides its columns, filters and order. Only the
        // cursor is closed here; the query object stays with the caller.
        final Cursor _cursor = db.query(query);
        try {
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Each row is mapped by the shared helper, so the caller's query must return the
                // columns that helper reads.
                FilmEntity item = _cursorToFilm(_cursor);
                _result.add(item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public ArrayList findByIdsInGroup(List films, final long accountId, final long playlistId) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        StringBuilder _sb = ActionCodes.newStringBuilder("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id IN (");
        // A null list still counts as one argument, and NULL is bound to it. Since id IN (NULL)
        // matches no row, a null list yields an empty result. An empty list gives zero ids and
        // also matches nothing.
        final int _inputSize = films == null ? 1 : films.size();
        d_2.a(_inputSize, _sb);
        _sb.append(")");
        final String _sql = _sb.toString();
        // Two fixed arguments plus one per id. For example, ids [5, 9, 12] give 5 arguments, with
        // the ids bound at indexes 3, 4 and 5. This count must equal the number of ? markers in
        // _sql, or binding runs past the statement. A very long list can exceed SQLite's
        // host-parameter limit.
        final int _argCount = 1 + 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_argCount, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        if (films == null) {
            _statement.bindNull(_argIndex);
        } else {
            // The raw list is read as Integer, so an element of any other type throws
            // ClassCastException here. A null element binds NULL and matches no row. Duplicate ids
            // do not duplicate rows, and the result has no ORDER BY, so its order is not defined.
            for (final Integer _item : (List<Integer>) films) {
                if (_item == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindLong(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        // The binding above happens before the database check. A binding failure therefore throws
        // before any query runs.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = CursorUtils.getColumnIndexOrThrow("id", _cursor);
            final int _cursorIndexOfIdGroupe = CursorUtils.getColumnIndexOrThrow("idGroupe", _cursor);
            final int _cursorIndexOfNom = CursorUtils.getColumnIndexOrThrow("nom", _cursor);
            final int _cursorIndexOfUrlStream = CursorUtils.getColumnIndexOrThrow("urlStream", _cursor);
            final int _cursorIndexOfLogoUrl = CursorUtils.getColumnIndexOrThrow("logoUrl", _cursor);
            final int _cursorIndexOfDescription = CursorUtils.getColumnIndexOrThrow("description", _cursor);
            final int _cursorIndexOfNote = CursorUtils.getColumnIndexOrThrow("note", _cursor);
            final int _cursorIndexOfGroupe = CursorUtils.getColumnIndexOrThrow("groupe", _cursor);
            final int _cursorIndexOfCategoryId = CursorUtils.getColumnIndexOrThrow("category_id", _cursor);
            final int _cursorIndexOfType = CursorUtils.getColumnIndexOrThrow("type", _cursor);
            final int _cursorIndexOfTvgId = CursorUtils.getColumnIndexOrThrow("tvgId", _cursor);
            final int _cursorIndexOfQualite = CursorUtils.getColumnIndexOrThrow("qualite", _cursor);
            final int _cursorIndexOfLangue = CursorUtils.getColumnIndexOrThrow("langue", _cursor);
            final int _cursorIndexOfAnnee = CursorUtils.getColumnIndexOrThrow("annee", _cursor);
            final int _cursorIndexOfBackdropUrl = CursorUtils.getColumnIndexOrThrow("backdropUrl", _cursor);
            final int _cursorIndexOfRealisateur = CursorUtils.getColumnIndexOrThrow("realisateur", _cursor);
            final int _cursorIndexOfActeurs = CursorUtils.getColumnIndexOrThrow("acteurs", _cursor);
            final int _cursorIndexOfGenres = CursorUtils.getColumnIndexOrThrow("genres", _cursor);
            final int _cursorIndexOfDuree = CursorUtils.getColumnIndexOrThrow("duree", _cursor);
            final int _cursorIndexOfDateSortie = CursorUtils.getColumnIndexOrThrow("dateSortie", _cursor);
            final int _cursorIndexOfTrailerUrl = CursorUtils.getColumnIndexOrThrow("trailerUrl", _cursor);
            final int _cursorIndexOfDateAjout = CursorUtils.getColumnIndexOrThrow("dateAjout", _cursor);
            final int _cursorIndexOfExtension = CursorUtils.getColumnIndexOrThrow("extension", _cursor);
            final int _cursorIndexOfWatchProgress = CursorUtils.getColumnIndexOrThrow("film_progress", _cursor);
            final int _cursorIndexOfWatchDuration = CursorUtils.getColumnIndexOrThrow("film_duration", _cursor);
            final int _cursorIndexOfIsWatched = CursorUtils.getColumnIndexOrThrow("is_watched", _cursor);
            final int _cursorIndexOfGroupOrder = CursorUtils.getColumnIndexOrThrow("group_order", _cursor);
            final int _cursorIndexOfTmdbId = CursorUtils.getColumnIndexOrThrow("tmdb_id", _cursor);
            final int _cursorIndexOfUserId = CursorUtils.getColumnIndexOrThrow("userId", _cursor);
            final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndexOrThrow("playlistId", _cursor);
            final int _cursorIndexOfGroupId = CursorUtils.getColumnIndexOrThrow("groupId", _cursor);
            // Same column set and null rules as the other mappers. A change to FilmEntity's
            // columns must be made in all three copies.
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilmEntity _item_1;
                _item_1 = new FilmEntity();
                _item_1.id = _cursor.getInt(_cursorIndexOfId);
                _item_1.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item_1.nom = null;
                } else {
                    _item_1.nom = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item_1.urlStream = null;
                } else {
                    _item_1.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item_1.logoUrl = null;
                } else {
                    _item_1.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item_1.description = null;
                } else {
                    _item_1.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item_1.note = null;
                } else {
                    _item_1.note = _cursor.getString(_cursorIndexOfNote);
                }
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfGroupe);
                }
                _item_1.setGroupe(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item_1.categoryId = null;
                } else {
                    _item_1.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item_1.type = null;
                } else {
                    _item_1.type = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item_1.tvgId = null;
                } else {
                    _item_1.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item_1.qualite = null;
                } else {
                    _item_1.qualite = _cursor.getString(_cursorIndexOfQualite);
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item_1.langue = null;
                } else {
                    _item_1.langue = _cursor.getString(_cursorIndexOfLangue);
                }
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item_1.annee = null;
                } else {
                    _item_1.annee = _cursor.getInt(_cursorIndexOfAnnee);
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item_1.backdropUrl = null;
                } else {
                    _item_1.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item_1.realisateur = null;
                } else {
                    _item_1.realisateur = _cursor.getString(_cursorIndexOfRealisateur);
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item_1.acteurs = null;
                } else {
                    _item_1.acteurs = _cursor.getString(_cursorIndexOfActeurs);
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item_1.genres = null;
                } else {
                    _item_1.genres = _cursor.getString(_cursorIndexOfGenres);
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item_1.duree = null;
                } else {
                    _item_1.duree = _cursor.getString(_cursorIndexOfDuree);
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item_1.dateSortie = null;
                } else {
                    _item_1.dateSortie = _cursor.getString(_cursorIndexOfDateSortie);
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item_1.trailerUrl = null;
                } else {
                    _item_1.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item_1.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item_1.extension = null;
                } else {
                    _item_1.extension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item_1.filmProgress = _cursor.getLong(_cursorIndexOfWatchProgress);
                _item_1.filmDuration = _cursor.getLong(_cursorIndexOfWatchDuration);
                final boolean _tmpIsWatched_1;
                _tmpIsWatched_1 = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item_1.isWatched = _tmpIsWatched_1;
                _item_1.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfTmdbId);
                }
                _item_1.setTmdbId(_tmp_3);
                _item_1.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item_1.groupId = null;
                } else {
                    _item_1.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.add(_item_1);
            }
            // The statement is released in the finally. The result list does not depend on the
            // cursor after it closes.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByGroup(final long accountId, final long groupId) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // The statement is taken from the holder once and always handed back in the outer finally.
        // This happens even when beginning, running or ending the transaction throws.
        final h_2 _statementHolder = (DeleteFilmsStatement) _filmDeleteUid;
        SupportSqliteStatement _stmt = _statementHolder.a();
        int _argIndex = 1;
        // The binding order, account at 1 and group at 2, must match the placeholders of the
        // DeleteFilmsStatement SQL.
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, groupId);
        try {
            // The delete commits only if executeUpdateDelete returns normally; an exception rolls
            // it back.
            db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            _statementHolder.k(_stmt);
        }
    }

    /**
     * Whatever the parameter names say, the second argument filters playlistId and the third
     * filters groupId. Callers must pass them in that meaning.
     */
    @Override
    public int countInRange(final long userId, final long genreId, final long offset) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(3, "SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ? AND groupId = ?");
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, genreId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            // userId, the second argument and the third argument must all match for a row to
            // count. A NULL groupId never equals the bound value.
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
