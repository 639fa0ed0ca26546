package app.dao;

import android.database.Cursor;
import app.database.dao2.e_2;
import app.support.d_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import java.util.ArrayList;
import app.database.adapters.m_2;
import tf.f_2;
import u2.r_2;
import u2.w_2;

/**
 * This class answers for several DAO interfaces at once, so every read and write here goes through
 * the same database slot and follows the same pattern. Every query is scoped by both userId and
 * playlistId.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, f_2 {
  // Untyped slots shared by several DAOs; each use casts them to the type it needs.
  public Object database;
  /**
   * Both insertRecording and saveConfig cast this to m_2.
   */
  public Object adapter;
  /**
   * Only deleteRecording uses this, cast to e_2.
   */
  public Object cache;
  /**
   * Only updateRecording uses this, also cast to e_2. Because cache and store cast to the same
   * type, swapping them raises no exception, and the mix-up shows up only as wrong behaviour.
   */
  public Object store;
  @Override
  public ArrayList<Integer> findFavoriteItems(long userId, long playlistId) {
    final String sql = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0";
    // The 2 equals the number of ? placeholders in sql. Adding a condition means changing both.
    final w_2 room3 = w_2.a(2, sql);
    // Bind positions start at 1 and follow placeholder order: userId, then playlistId. Both are
    // long, so swapping the arguments compiles and silently filters on the wrong values.
    int index = 1;
    room3.A(index, userId);
    index++;
    room3.A(index, playlistId);
    r_2 roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.b();
    final Cursor cursor = roomDatabase.q(room3);
    try {
      // The list is sized from the row count. With no matching rows the method returns an empty
      // list, never null.
      final ArrayList<Integer> list = new ArrayList<Integer>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Integer item;
        // A NULL movieId becomes a null element rather than 0, so callers that unbox the elements
        // must expect null.
        if (cursor.isNull(0)) {
          item = null;
        } else {
          item = cursor.getInt(0);
        }
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  /**
   * t() is reached only if q returns normally, while n() runs on every path. A throwing write
   * therefore propagates to the caller after n() has run.
   */
  @Override
  public void updateRecording(RecordingEntity recording) {
    ((AppDatabase_Impl) database).b();
    ((AppDatabase_Impl) database).c();
    try {
      ((e_2) store).q(recording);
      ((AppDatabase_Impl) database).t();
    } finally {
      ((AppDatabase_Impl) database).n();
    }
  }

  /**
   * This has the same shape as updateRecording, including the same q call on an e_2. The only
   * thing that separates delete from update here is which slot, cache or store, is used.
   */
  @Override
  public void deleteRecording(RecordingEntity recording) {
    ((AppDatabase_Impl) database).b();
    ((AppDatabase_Impl) database).c();
    try {
      ((e_2) cache).q(recording);
      ((AppDatabase_Impl) database).t();
    } finally {
      ((AppDatabase_Impl) database).n();
    }
  }

  /**
   * result is final and assigned inside the try block. The method returns a value only when both
   * the write and t() completed. Otherwise the exception propagates and nothing is returned.
   */
  @Override
  public long insertRecording(RecordingEntity recording) {
    final long result;
    ((AppDatabase_Impl) database).b();
    ((AppDatabase_Impl) database).c();
    try {
      result = ((m_2) adapter).s(recording);
      ((AppDatabase_Impl) database).t();
    } finally {
      ((AppDatabase_Impl) database).n();
    }
    // n() has already run in the finally block by the time this value is returned.
    return result;
  }

  /**
   * This mirrors findFavoriteItems for serie_favorites, with the same binding, NULL handling and
   * cleanup. A change to one usually needs the same change in the other.
   */
  @Override
  public ArrayList<Integer> findFavoriteIds2(long userId, long playlistId) {
    final String sql = "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0";
    final w_2 room3 = w_2.a(2, sql);
    int index = 1;
    room3.A(index, userId);
    index++;
    room3.A(index, playlistId);
    r_2 roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.b();
    final Cursor cursor = roomDatabase.q(room3);
    try {
      final ArrayList<Integer> list = new ArrayList<Integer>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Integer item;
        if (cursor.isNull(0)) {
          item = null;
        } else {
          item = cursor.getInt(0);
        }
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  /**
   * This goes through the same adapter slot as insertRecording but calls r, and any result is
   * discarded.
   */
  @Override
  public void saveConfig(StalkerConfigEntity config) {
    ((AppDatabase_Impl) database).b();
    ((AppDatabase_Impl) database).c();
    try {
      ((m_2) adapter).r(config);
      ((AppDatabase_Impl) database).t();
    } finally {
      ((AppDatabase_Impl) database).n();
    }
  }

  /**
   * Returns the favorite series with the most recently added first. The join matches id, userId
   * and playlistId together, so a favorite pairs only with the series row of the same user and
   * playlist. A favorite with no matching series row is dropped by the INNER JOIN.
   */
  @Override
  public ArrayList<SerieEntity> findFavoriteSeries(long userId, long playlistId) {
    // Selecting s.* rather than * keeps the second userId and playlistId columns from
    // serie_favorites out of the result. That keeps the name lookups below unambiguous.
    final String sql = "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0 ORDER BY sf.addedDate DESC";
    final w_2 room3 = w_2.a(2, sql);
    int index = 1;
    room3.A(index, userId);
    index++;
    room3.A(index, playlistId);
    r_2 roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.b();
    final Cursor cursor = roomDatabase.q(room3);
    try {
      // Column positions are resolved once by name before the loop. The physical column order does
      // not matter, but renaming a column means updating its lookup here.
      final int _cursorIndexOfId = d_2.p("id", cursor);
      final int _cursorIndexOfNom = d_2.p("nom", cursor);
      final int _cursorIndexOfUrlStream = d_2.p("urlStream", cursor);
      final int _cursorIndexOfUserId = d_2.p("userId", cursor);
      final int _cursorIndexOfPlaylistId = d_2.p("playlistId", cursor);
      final int _cursorIndexOfGroupId = d_2.p("groupId", cursor);
      final int _cursorIndexOfLogoUrl = d_2.p("logoUrl", cursor);
      final int _cursorIndexOfGroupe = d_2.p("groupe", cursor);
      final int _cursorIndexOfDescription = d_2.p("description", cursor);
      final int _cursorIndexOfNote = d_2.p("note", cursor);
      final int _cursorIndexOfIdGroupe = d_2.p("idGroupe", cursor);
      final int _cursorIndexOfEpisodeProgress = d_2.p("episodeProgress", cursor);
      final int _cursorIndexOfEpisodeDuration = d_2.p("episodeDuration", cursor);
      final int _cursorIndexOfTvgId = d_2.p("tvgId", cursor);
      final int _cursorIndexOfQualite = d_2.p("qualite", cursor);
      final int _cursorIndexOfIsWatched = d_2.p("isWatched", cursor);
      final int _cursorIndexOfBackdropUrl = d_2.p("backdropUrl", cursor);
      final int _cursorIndexOfTrailerUrl = d_2.p("trailerUrl", cursor);
      final int _cursorIndexOfDateAjout = d_2.p("dateAjout", cursor);
      final int _cursorIndexOfExtension = d_2.p("extension", cursor);
      final int _cursorIndexOfCategoryId = d_2.p("category_id", cursor);
      final int _cursorIndexOfGroupOrder = d_2.p("group_order", cursor);
      final int _cursorIndexOfTmdbId = d_2.p("tmdb_id", cursor);
      final int _cursorIndexOfNomSerie = d_2.p("nomSerie", cursor);
      final int _cursorIndexOfSaisonN = d_2.p("saisonN", cursor);
      final int _cursorIndexOfEpisodeN = d_2.p("episodeN", cursor);
      final int _cursorIndexOfTitreEpisode = d_2.p("titreEpisode", cursor);
      final int _cursorIndexOfGenres = d_2.p("genres", cursor);
      final int _cursorIndexOfDateSortie = d_2.p("dateSortie", cursor);
      final int _cursorIndexOfDureeEpisode = d_2.p("dureeEpisode", cursor);
      final int _cursorIndexOfActeurs = d_2.p("acteurs", cursor);
      final int _cursorIndexOfRealisateur = d_2.p("realisateur", cursor);
      final ArrayList<SerieEntity> list = new ArrayList<SerieEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final SerieEntity item_1;
        item_1 = new SerieEntity();
        final int _tmpId;
        // id, userId, playlistId, idGroupe, the progress and duration fields, dateAjout,
        // groupOrder, saisonN, episodeN and dureeEpisode are read with no isNull check. A NULL in
        // any of them is not kept as null.
        _tmpId = cursor.getInt(_cursorIndexOfId);
        item_1.id = _tmpId;
        final String _tmpNom;
        if (cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = cursor.getString(_cursorIndexOfNom);
        }
        item_1.nom = _tmpNom;
        final String _tmpUrlStream;
        if (cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = cursor.getString(_cursorIndexOfUrlStream);
        }
        item_1.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item_1.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item_1.playlistId = _tmpPlaylistId;
        // groupId is a boxed Long, so NULL survives as null here, unlike the primitive groupId on
        // recordings.
        final Long _tmpGroupId;
        if (cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        }
        item_1.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
        }
        item_1.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = cursor.getString(_cursorIndexOfGroupe);
        }
        item_1.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item_1.description = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item_1.note = _tmpNote;
        final int _tmpIdGroupe;
        _tmpIdGroupe = cursor.getInt(_cursorIndexOfIdGroupe);
        item_1.idGroupe = _tmpIdGroupe;
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = cursor.getLong(_cursorIndexOfEpisodeProgress);
        item_1.episodeProgress = _tmpEpisodeProgress;
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = cursor.getLong(_cursorIndexOfEpisodeDuration);
        item_1.episodeDuration = _tmpEpisodeDuration;
        final String _tmpTvgId;
        if (cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = cursor.getString(_cursorIndexOfTvgId);
        }
        item_1.tvgId = _tmpTvgId;
        final String _tmpQualite;
        if (cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = cursor.getString(_cursorIndexOfQualite);
        }
        item_1.qualite = _tmpQualite;
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero stored value reads as true, not just 1.
        _tmpIsWatched = _tmp != 0;
        item_1.isWatched = _tmpIsWatched;
        final String _tmpBackdropUrl;
        if (cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = cursor.getString(_cursorIndexOfBackdropUrl);
        }
        item_1.backdropUrl = _tmpBackdropUrl;
        final String _tmpTrailerUrl;
        if (cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = cursor.getString(_cursorIndexOfTrailerUrl);
        }
        item_1.trailerUrl = _tmpTrailerUrl;
        final int _tmpDateAjout;
        _tmpDateAjout = cursor.getInt(_cursorIndexOfDateAjout);
        item_1.dateAjout = _tmpDateAjout;
        final String _tmpExtension;
        if (cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = cursor.getString(_cursorIndexOfExtension);
        }
        item_1.extension = _tmpExtension;
        final String _tmpCategoryId;
        if (cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
        }
        item_1.categoryId = _tmpCategoryId;
        final int _tmpGroupOrder;
        _tmpGroupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
        item_1.groupOrder = _tmpGroupOrder;
        final String _tmpTmdbId;
        if (cursor.isNull(_cursorIndexOfTmdbId)) {
          _tmpTmdbId = null;
        } else {
          _tmpTmdbId = cursor.getString(_cursorIndexOfTmdbId);
        }
        item_1.setExternalId(_tmpTmdbId);
        final String _tmpNomSerie;
        if (cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = cursor.getString(_cursorIndexOfNomSerie);
        }
        item_1.nomSerie = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = cursor.getInt(_cursorIndexOfSaisonN);
        item_1.saisonN = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = cursor.getInt(_cursorIndexOfEpisodeN);
        item_1.episodeN = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = cursor.getString(_cursorIndexOfTitreEpisode);
        }
        item_1.titreEpisode = _tmpTitreEpisode;
        final String _tmpGenres;
        if (cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = cursor.getString(_cursorIndexOfGenres);
        }
        item_1.genres = _tmpGenres;
        final String _tmpDateSortie;
        if (cursor.isNull(_cursorIndexOfDateSortie)) {
          _tmpDateSortie = null;
        } else {
          _tmpDateSortie = cursor.getString(_cursorIndexOfDateSortie);
        }
        item_1.dateSortie = _tmpDateSortie;
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = cursor.getInt(_cursorIndexOfDureeEpisode);
        item_1.dureeEpisode = _tmpDureeEpisode;
        final String _tmpActeurs;
        if (cursor.isNull(_cursorIndexOfActeurs)) {
          _tmpActeurs = null;
        } else {
          _tmpActeurs = cursor.getString(_cursorIndexOfActeurs);
        }
        item_1.acteurs = _tmpActeurs;
        final String _tmpRealisateur;
        if (cursor.isNull(_cursorIndexOfRealisateur)) {
          _tmpRealisateur = null;
        } else {
          _tmpRealisateur = cursor.getString(_cursorIndexOfRealisateur);
        }
        item_1.realisateur = _tmpRealisateur;
        list.add(item_1);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  /**
   * Returns the favorite films with the most recently added first. It follows the same join rule
   * as findFavoriteSeries: id, userId and playlistId must all match, and favorites with no film
   * row are dropped.
   */
  @Override
  public ArrayList<FilmEntity> findRecentFavorites(long userId, long playlistId) {
    // Selecting f.* keeps the favorites table's userId and playlistId out of the result, so each
    // name resolves to one column.
    final String sql = "SELECT f.* FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ? AND mf.isDeleted = 0 ORDER BY mf.addedDate DESC";
    final w_2 room3 = w_2.a(2, sql);
    int index = 1;
    room3.A(index, userId);
    index++;
    room3.A(index, playlistId);
    r_2 roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.b();
    final Cursor cursor = roomDatabase.q(room3);
    try {
      final int _cursorIndexOfId = d_2.p("id", cursor);
      final int _cursorIndexOfIdGroupe = d_2.p("idGroupe", cursor);
      final int _cursorIndexOfNom = d_2.p("nom", cursor);
      final int _cursorIndexOfUrlStream = d_2.p("urlStream", cursor);
      final int _cursorIndexOfLogoUrl = d_2.p("logoUrl", cursor);
      final int _cursorIndexOfDescription = d_2.p("description", cursor);
      final int _cursorIndexOfNote = d_2.p("note", cursor);
      final int _cursorIndexOfGroupe = d_2.p("groupe", cursor);
      final int _cursorIndexOfCategoryId = d_2.p("category_id", cursor);
      final int _cursorIndexOfType = d_2.p("type", cursor);
      final int _cursorIndexOfTvgId = d_2.p("tvgId", cursor);
      final int _cursorIndexOfQualite = d_2.p("qualite", cursor);
      final int _cursorIndexOfLangue = d_2.p("langue", cursor);
      final int _cursorIndexOfAnnee = d_2.p("annee", cursor);
      final int _cursorIndexOfBackdropUrl = d_2.p("backdropUrl", cursor);
      final int _cursorIndexOfRealisateur = d_2.p("realisateur", cursor);
      final int _cursorIndexOfActeurs = d_2.p("acteurs", cursor);
      final int _cursorIndexOfGenres = d_2.p("genres", cursor);
      final int _cursorIndexOfDuree = d_2.p("duree", cursor);
      final int _cursorIndexOfDateSortie = d_2.p("dateSortie", cursor);
      final int _cursorIndexOfTrailerUrl = d_2.p("trailerUrl", cursor);
      final int _cursorIndexOfDateAjout = d_2.p("dateAjout", cursor);
      final int _cursorIndexOfExtension = d_2.p("extension", cursor);
      final int _cursorIndexOfFilmProgress = d_2.p("film_progress", cursor);
      final int _cursorIndexOfFilmDuration = d_2.p("film_duration", cursor);
      final int _cursorIndexOfIsWatched = d_2.p("is_watched", cursor);
      final int _cursorIndexOfGroupOrder = d_2.p("group_order", cursor);
      final int _cursorIndexOfTmdbId = d_2.p("tmdb_id", cursor);
      final int _cursorIndexOfUserId = d_2.p("userId", cursor);
      final int _cursorIndexOfPlaylistId = d_2.p("playlistId", cursor);
      final int _cursorIndexOfGroupId = d_2.p("groupId", cursor);
      final ArrayList<FilmEntity> list = new ArrayList<FilmEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final FilmEntity item;
        item = new FilmEntity();
        final int _tmpId;
        _tmpId = cursor.getInt(_cursorIndexOfId);
        item.id = _tmpId;
        final int _tmpIdGroupe;
        _tmpIdGroupe = cursor.getInt(_cursorIndexOfIdGroupe);
        item.idGroupe = _tmpIdGroupe;
        final String _tmpNom;
        if (cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = cursor.getString(_cursorIndexOfNom);
        }
        item.nom = _tmpNom;
        final String _tmpUrlStream;
        if (cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = cursor.getString(_cursorIndexOfUrlStream);
        }
        item.urlStream = _tmpUrlStream;
        final String _tmpLogoUrl;
        if (cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
        }
        item.logoUrl = _tmpLogoUrl;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item.description = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item.note = _tmpNote;
        final String _tmpGenre;
        if (cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGenre = null;
        } else {
          _tmpGenre = cursor.getString(_cursorIndexOfGroupe);
        }
        item.setGenre(_tmpGenre);
        final String _tmpCategoryId;
        if (cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
        }
        item.categoryId = _tmpCategoryId;
        final String _tmpType;
        if (cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = cursor.getString(_cursorIndexOfType);
        }
        item.type = _tmpType;
        final String _tmpTvgId;
        if (cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = cursor.getString(_cursorIndexOfTvgId);
        }
        item.tvgId = _tmpTvgId;
        final String _tmpQualite;
        if (cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = cursor.getString(_cursorIndexOfQualite);
        }
        item.qualite = _tmpQualite;
        final String _tmpLangue;
        if (cursor.isNull(_cursorIndexOfLangue)) {
          _tmpLangue = null;
        } else {
          _tmpLangue = cursor.getString(_cursorIndexOfLangue);
        }
        item.langue = _tmpLangue;
        // annee is a boxed Integer, so a NULL year stays null. The other int columns of the film
        // are read as primitives.
        final Integer _tmpAnnee;
        if (cursor.isNull(_cursorIndexOfAnnee)) {
          _tmpAnnee = null;
        } else {
          _tmpAnnee = cursor.getInt(_cursorIndexOfAnnee);
        }
        item.annee = _tmpAnnee;
        final String _tmpBackdropUrl;
        if (cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = cursor.getString(_cursorIndexOfBackdropUrl);
        }
        item.backdropUrl = _tmpBackdropUrl;
        final String _tmpRealisateur;
        if (cursor.isNull(_cursorIndexOfRealisateur)) {
          _tmpRealisateur = null;
        } else {
          _tmpRealisateur = cursor.getString(_cursorIndexOfRealisateur);
        }
        item.realisateur = _tmpRealisateur;
        final String _tmpActeurs;
        if (cursor.isNull(_cursorIndexOfActeurs)) {
          _tmpActeurs = null;
        } else {
          _tmpActeurs = cursor.getString(_cursorIndexOfActeurs);
        }
        item.acteurs = _tmpActeurs;
        final String _tmpGenres;
        if (cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = cursor.getString(_cursorIndexOfGenres);
        }
        item.genres = _tmpGenres;
        // For films the duration is read as a String, while series read dureeEpisode as an int.
        // Callers comparing the two must convert.
        final String _tmpDuree;
        if (cursor.isNull(_cursorIndexOfDuree)) {
          _tmpDuree = null;
        } else {
          _tmpDuree = cursor.getString(_cursorIndexOfDuree);
        }
        item.duree = _tmpDuree;
        final String _tmpDateSortie;
        if (cursor.isNull(_cursorIndexOfDateSortie)) {
          _tmpDateSortie = null;
        } else {
          _tmpDateSortie = cursor.getString(_cursorIndexOfDateSortie);
        }
        item.dateSortie = _tmpDateSortie;
        final String _tmpTrailerUrl;
        if (cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = cursor.getString(_cursorIndexOfTrailerUrl);
        }
        item.trailerUrl = _tmpTrailerUrl;
        final int _tmpDateAjout;
        _tmpDateAjout = cursor.getInt(_cursorIndexOfDateAjout);
        item.dateAjout = _tmpDateAjout;
        final String _tmpExtension;
        if (cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = cursor.getString(_cursorIndexOfExtension);
        }
        item.extension = _tmpExtension;
        final long _tmpFilmProgress;
        _tmpFilmProgress = cursor.getLong(_cursorIndexOfFilmProgress);
        item.filmProgress = _tmpFilmProgress;
        final long _tmpFilmDuration;
        _tmpFilmDuration = cursor.getLong(_cursorIndexOfFilmDuration);
        item.filmDuration = _tmpFilmDuration;
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero is_watched value reads as true.
        _tmpIsWatched = _tmp != 0;
        item.isWatched = _tmpIsWatched;
        final int _tmpGroupOrder;
        _tmpGroupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
        item.groupOrder = _tmpGroupOrder;
        final String _tmpTmdbId;
        if (cursor.isNull(_cursorIndexOfTmdbId)) {
          _tmpTmdbId = null;
        } else {
          _tmpTmdbId = cursor.getString(_cursorIndexOfTmdbId);
        }
        item.setTrailerUrl(_tmpTmdbId);
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item.playlistId = _tmpPlaylistId;
        final Long _tmpGroupId;
        if (cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        }
        item.groupId = _tmpGroupId;
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  /**
   * Returns only recordings in an active status for this user and playlist, soonest effective
   * start first. Ties are broken by the newest createdAt. Parameters arrive as userId then
   * playlistId, matching the bind order below.
   */
  @Override
  public ArrayList<RecordingEntity> findByPlaylistAndUser(long userId, long playlistId) {
    // Status is matched as exact string literals. A new active status shows up here only if it is
    // added to this IN list. Rows with a NULL status never match.
    final String sql = "SELECT * FROM recordings WHERE userId = ? AND playlistId = ? AND status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC";
    final w_2 room3 = w_2.a(2, sql);
    int index = 1;
    // userId goes to position 1 and playlistId to position 2, matching the placeholder order in
    // sql.
    room3.A(index, userId);
    index++;
    room3.A(index, playlistId);
    r_2 roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.b();
    final Cursor cursor = roomDatabase.q(room3);
    try {
      final int _cursorIndexOfId = d_2.p("id", cursor);
      final int _cursorIndexOfUserId = d_2.p("userId", cursor);
      final int _cursorIndexOfPlaylistId = d_2.p("playlistId", cursor);
      final int _cursorIndexOfChannelId = d_2.p("channelId", cursor);
      final int _cursorIndexOfChannelTvgId = d_2.p("channelTvgId", cursor);
      final int _cursorIndexOfGroupId = d_2.p("groupId", cursor);
      final int _cursorIndexOfIsCustomGroupContext = d_2.p("isCustomGroupContext", cursor);
      final int _cursorIndexOfChannelName = d_2.p("channelName", cursor);
      final int _cursorIndexOfChannelLogoUrl = d_2.p("channelLogoUrl", cursor);
      final int _cursorIndexOfTitle = d_2.p("title", cursor);
      final int _cursorIndexOfDescription = d_2.p("description", cursor);
      final int _cursorIndexOfNote = d_2.p("note", cursor);
      final int _cursorIndexOfProgramStartUtcMillis = d_2.p("programStartUtcMillis", cursor);
      final int _cursorIndexOfProgramEndUtcMillis = d_2.p("programEndUtcMillis", cursor);
      final int _cursorIndexOfStartPaddingMinutes = d_2.p("startPaddingMinutes", cursor);
      final int _cursorIndexOfEndPaddingMinutes = d_2.p("endPaddingMinutes", cursor);
      // This column drives the ordering, so it must be filled in for every active recording.
      final int _cursorIndexOfEffectiveStartUtcMillis = d_2.p("effectiveStartUtcMillis", cursor);
      final int _cursorIndexOfEffectiveEndUtcMillis = d_2.p("effectiveEndUtcMillis", cursor);
      final int _cursorIndexOfEpgProgramId = d_2.p("epgProgramId", cursor);
      final int _cursorIndexOfSourceUrl = d_2.p("sourceUrl", cursor);
      final int _cursorIndexOfProgramIconUrl = d_2.p("programIconUrl", cursor);
      final int _cursorIndexOfPlaybackUri = d_2.p("playbackUri", cursor);
      final int _cursorIndexOfOutputPath = d_2.p("outputPath", cursor);
      final int _cursorIndexOfIsHls = d_2.p("isHls", cursor);
      final int _cursorIndexOfStatus = d_2.p("status", cursor);
      final int _cursorIndexOfCreatedAt = d_2.p("createdAt", cursor);
      final int _cursorIndexOfUpdatedAt = d_2.p("updatedAt", cursor);
      final int _cursorIndexOfStartedAt = d_2.p("startedAt", cursor);
      final int _cursorIndexOfCompletedAt = d_2.p("completedAt", cursor);
      final int _cursorIndexOfBytesRecorded = d_2.p("bytesRecorded", cursor);
      final int _cursorIndexOfFailureReason = d_2.p("failureReason", cursor);
      final ArrayList<RecordingEntity> list = new ArrayList<RecordingEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final RecordingEntity item;
        item = new RecordingEntity();
        final long _tmpId;
        // The id, timestamps, padding minutes, epgProgramId and bytesRecorded are read as
        // primitives with no isNull check. A NULL there is not kept as null.
        _tmpId = cursor.getLong(_cursorIndexOfId);
        item.id = _tmpId;
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item.playlistId = _tmpPlaylistId;
        final int _tmpChannelId;
        _tmpChannelId = cursor.getInt(_cursorIndexOfChannelId);
        item.channelId = _tmpChannelId;
        final String _tmpChannelTvgId;
        if (cursor.isNull(_cursorIndexOfChannelTvgId)) {
          _tmpChannelTvgId = null;
        } else {
          _tmpChannelTvgId = cursor.getString(_cursorIndexOfChannelTvgId);
        }
        item.channelTvgId = _tmpChannelTvgId;
        // Here groupId is a primitive long, unlike the Long used for films and series, so a NULL
        // group cannot be told apart from a stored value.
        final long _tmpGroupId;
        _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        item.groupId = _tmpGroupId;
        final boolean _tmpIsCustomGroupContext;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsCustomGroupContext);
        // Any nonzero stored value reads as true.
        _tmpIsCustomGroupContext = _tmp != 0;
        item.isCustomGroupContext = _tmpIsCustomGroupContext;
        final String _tmpChannelName;
        if (cursor.isNull(_cursorIndexOfChannelName)) {
          _tmpChannelName = null;
        } else {
          _tmpChannelName = cursor.getString(_cursorIndexOfChannelName);
        }
        item.channelName = _tmpChannelName;
        final String _tmpChannelLogoUrl;
        if (cursor.isNull(_cursorIndexOfChannelLogoUrl)) {
          _tmpChannelLogoUrl = null;
        } else {
          _tmpChannelLogoUrl = cursor.getString(_cursorIndexOfChannelLogoUrl);
        }
        item.channelLogoUrl = _tmpChannelLogoUrl;
        final String _tmpTitle;
        if (cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = cursor.getString(_cursorIndexOfTitle);
        }
        item.title = _tmpTitle;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item.description = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item.note = _tmpNote;
        final long _tmpProgramStartUtcMillis;
        _tmpProgramStartUtcMillis = cursor.getLong(_cursorIndexOfProgramStartUtcMillis);
        item.programStartUtcMillis = _tmpProgramStartUtcMillis;
        final long _tmpProgramEndUtcMillis;
        _tmpProgramEndUtcMillis = cursor.getLong(_cursorIndexOfProgramEndUtcMillis);
        item.programEndUtcMillis = _tmpProgramEndUtcMillis;
        final int _tmpStartPaddingMinutes;
        _tmpStartPaddingMinutes = cursor.getInt(_cursorIndexOfStartPaddingMinutes);
        item.startPaddingMinutes = _tmpStartPaddingMinutes;
        final int _tmpEndPaddingMinutes;
        _tmpEndPaddingMinutes = cursor.getInt(_cursorIndexOfEndPaddingMinutes);
        item.endPaddingMinutes = _tmpEndPaddingMinutes;
        final long _tmpEffectiveStartUtcMillis;
        _tmpEffectiveStartUtcMillis = cursor.getLong(_cursorIndexOfEffectiveStartUtcMillis);
        item.effectiveStartUtcMillis = _tmpEffectiveStartUtcMillis;
        final long _tmpEffectiveEndUtcMillis;
        _tmpEffectiveEndUtcMillis = cursor.getLong(_cursorIndexOfEffectiveEndUtcMillis);
        item.effectiveEndUtcMillis = _tmpEffectiveEndUtcMillis;
        final long _tmpEpgProgramId;
        _tmpEpgProgramId = cursor.getLong(_cursorIndexOfEpgProgramId);
        item.epgProgramId = _tmpEpgProgramId;
        final String _tmpSourceUrl;
        if (cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = cursor.getString(_cursorIndexOfSourceUrl);
        }
        item.sourceUrl = _tmpSourceUrl;
        final String _tmpProgramIconUrl;
        if (cursor.isNull(_cursorIndexOfProgramIconUrl)) {
          _tmpProgramIconUrl = null;
        } else {
          _tmpProgramIconUrl = cursor.getString(_cursorIndexOfProgramIconUrl);
        }
        item.programIconUrl = _tmpProgramIconUrl;
        final String _tmpPlaybackUri;
        if (cursor.isNull(_cursorIndexOfPlaybackUri)) {
          _tmpPlaybackUri = null;
        } else {
          _tmpPlaybackUri = cursor.getString(_cursorIndexOfPlaybackUri);
        }
        item.playbackUri = _tmpPlaybackUri;
        final String _tmpOutputPath;
        if (cursor.isNull(_cursorIndexOfOutputPath)) {
          _tmpOutputPath = null;
        } else {
          _tmpOutputPath = cursor.getString(_cursorIndexOfOutputPath);
        }
        item.outputPath = _tmpOutputPath;
        final boolean _tmpIsHls;
        final int _tmp_1;
        _tmp_1 = cursor.getInt(_cursorIndexOfIsHls);
        // Any nonzero isHls value reads as true.
        _tmpIsHls = _tmp_1 != 0;
        item.isHls = _tmpIsHls;
        final String _tmpStatus;
        // The WHERE clause admits only the three listed statuses, so for rows from this query
        // status is never null and this null branch does not run.
        if (cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = cursor.getString(_cursorIndexOfStatus);
        }
        item.status = _tmpStatus;
        final long _tmpCreatedAt;
        _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
        item.createdAt = _tmpCreatedAt;
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
        item.updatedAt = _tmpUpdatedAt;
        final long _tmpStartedAt;
        _tmpStartedAt = cursor.getLong(_cursorIndexOfStartedAt);
        item.startedAt = _tmpStartedAt;
        final long _tmpCompletedAt;
        _tmpCompletedAt = cursor.getLong(_cursorIndexOfCompletedAt);
        item.completedAt = _tmpCompletedAt;
        final long _tmpBytesRecorded;
        _tmpBytesRecorded = cursor.getLong(_cursorIndexOfBytesRecorded);
        item.bytesRecorded = _tmpBytesRecorded;
        final String _tmpFailureReason;
        if (cursor.isNull(_cursorIndexOfFailureReason)) {
          _tmpFailureReason = null;
        } else {
          _tmpFailureReason = cursor.getString(_cursorIndexOfFailureReason);
        }
        item.failureReason = _tmpFailureReason;
        list.add(item);
      }
      return list;
    } finally {
      // This runs on both normal return and exception, so a failure while building any
      // RecordingEntity still closes the cursor and releases room3.
      cursor.close();
      room3.release();
    }
  }

}
