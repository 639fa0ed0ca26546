package app.film;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;

import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;
import app.content.PlaylistSyncRepository;

import app.epg3.CachedPosition;
import app.epg3.ProgressRecord;

import app.support.AppUtils;

import app.sync3.PlaylistSyncSnapshotTask;
import app.sync3.PlaylistSyncUtils;
import app.sync3.PullCompletionContinuation;
import app.sync3.PullRequestTask;
import app.sync3.PushPayloadContinuation;
import app.sync3.SyncExecutors;
import app.sync3.SyncManager;
import app.sync3.SyncStateCollector;
import app.sync3.SyncStore;

import app.text.ActionCodes;

import app.upload.UploadContinuation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Film queries and playlist sync share one class. Every field is typed Object and cast where used,
 * so what each holds depends on which constructor built the instance.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
    public Object executor;
    // Application context for the sync side, the Room database when used as a DAO.
    public Object database;
    public Object functions;
    public Object syncStore;
    public Object syncRepository;
    public Object serverUrls;
    public Object channelMatcher;
    public Object syncDao;

    @Override
    public final ArrayList findByStatus(long userId, long playlistId, long afterId, int limit) {
        // Columns are read by position below, so the SELECT order must stay id, userId,
        // playlistId, groupId, nom. The 4 equals the number of ? placeholders.
        u2.w_2 query = u2.w_2.a(4, "SELECT id, userId, playlistId, groupId, nom, description, acteurs FROM films WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?");
        query.A(1, userId);
        query.A(2, playlistId);
        query.A(3, afterId);
        query.A(4, limit);
        // The cast needs database to hold an AppDatabase_Impl, and the same holds for every query
        // method here. An instance built with the Context constructor holds a Context in that
        // field and throws ClassCastException.
        u2.r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ProgressRecord channelStatusRecord = new ProgressRecord();
                channelStatusRecord.id = cursor.getInt(0);
                channelStatusRecord.userId = cursor.getLong(1);
                channelStatusRecord.playlistId = cursor.getLong(2);
                if (cursor.isNull(3)) {
                    channelStatusRecord.groupId = null;
                } else {
                    channelStatusRecord.groupId = Long.valueOf(cursor.getLong(3));
                }
                channelStatusRecord.nom = cursor.getString(4);
                cursor.getString(5);
                cursor.getString(6);
                arrayList.add(channelStatusRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList findByCategory(String genre) {
        // With no ORDER BY, SQL leaves open which 30 matching rows come back. The filter is on the
        // groupe column, not on genres.
        u2.w_2 query = u2.w_2.a(2, "SELECT * FROM films WHERE groupe = ? LIMIT ?");
        query.y(1, genre);
        query.A(2, 30);
        u2.r_2 db = (AppDatabase_Impl) this.database;
        db.b();
        Cursor cursor = db.q(query);
        try {
            // SELECT * returns columns in table order, so each index is looked up by name rather
            // than fixed.
            int idIndex = AppUtils.columnIndex("id", cursor);
            int idGroupeIndex = AppUtils.columnIndex("idGroupe", cursor);
            int nomIndex = AppUtils.columnIndex("nom", cursor);
            int urlStreamIndex = AppUtils.columnIndex("urlStream", cursor);
            int logoUrlIndex = AppUtils.columnIndex("logoUrl", cursor);
            int descriptionIndex = AppUtils.columnIndex("description", cursor);
            int noteIndex = AppUtils.columnIndex("note", cursor);
            int groupeIndex = AppUtils.columnIndex("groupe", cursor);
            int categoryIdIndex = AppUtils.columnIndex("category_id", cursor);
            int typeIndex = AppUtils.columnIndex("type", cursor);
            int tvgIdIndex = AppUtils.columnIndex("tvgId", cursor);
            int qualiteIndex = AppUtils.columnIndex("qualite", cursor);
            int langueIndex = AppUtils.columnIndex("langue", cursor);
            int anneeIndex = AppUtils.columnIndex("annee", cursor);
            int backdropUrlIndex = AppUtils.columnIndex("backdropUrl", cursor);
            int realisateurIndex = AppUtils.columnIndex("realisateur", cursor);
            int acteursIndex = AppUtils.columnIndex("acteurs", cursor);
            int genresIndex = AppUtils.columnIndex("genres", cursor);
            int dureeIndex = AppUtils.columnIndex("duree", cursor);
            int dateSortieIndex = AppUtils.columnIndex("dateSortie", cursor);
            int trailerUrlIndex = AppUtils.columnIndex("trailerUrl", cursor);
            int dateAjoutIndex = AppUtils.columnIndex("dateAjout", cursor);
            int extensionIndex = AppUtils.columnIndex("extension", cursor);
            int filmProgressIndex = AppUtils.columnIndex("film_progress", cursor);
            int filmDurationIndex = AppUtils.columnIndex("film_duration", cursor);
            int isWatchedIndex = AppUtils.columnIndex("is_watched", cursor);
            int groupOrderIndex = AppUtils.columnIndex("group_order", cursor);
            int tmdbIdIndex = AppUtils.columnIndex("tmdb_id", cursor);
            int userIdIndex = AppUtils.columnIndex("userId", cursor);
            int playlistIdIndex = AppUtils.columnIndex("playlistId", cursor);
            int groupIdIndex = AppUtils.columnIndex("groupId", cursor);
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmsEntity = new FilmEntity();
                filmsEntity.id = cursor.getInt(idIndex);
                filmsEntity.idGroupe = cursor.getInt(idGroupeIndex);
                if (cursor.isNull(nomIndex)) {
                    filmsEntity.nom = null;
                } else {
                    filmsEntity.nom = cursor.getString(nomIndex);
                }
                if (cursor.isNull(urlStreamIndex)) {
                    filmsEntity.urlStream = null;
                } else {
                    filmsEntity.urlStream = cursor.getString(urlStreamIndex);
                }
                if (cursor.isNull(logoUrlIndex)) {
                    filmsEntity.logoUrl = null;
                } else {
                    filmsEntity.logoUrl = cursor.getString(logoUrlIndex);
                }
                if (cursor.isNull(descriptionIndex)) {
                    filmsEntity.description = null;
                } else {
                    filmsEntity.description = cursor.getString(descriptionIndex);
                }
                if (cursor.isNull(noteIndex)) {
                    filmsEntity.note = null;
                } else {
                    filmsEntity.note = cursor.getString(noteIndex);
                }
                if (cursor.isNull(groupeIndex)) {
                    filmsEntity.setGenre(null);
                } else {
                    filmsEntity.setGenre(cursor.getString(groupeIndex));
                }
                if (cursor.isNull(categoryIdIndex)) {
                    filmsEntity.categoryId = null;
                } else {
                    filmsEntity.categoryId = cursor.getString(categoryIdIndex);
                }
                if (cursor.isNull(typeIndex)) {
                    filmsEntity.type = null;
                } else {
                    filmsEntity.type = cursor.getString(typeIndex);
                }
                if (cursor.isNull(tvgIdIndex)) {
                    filmsEntity.tvgId = null;
                } else {
                    filmsEntity.tvgId = cursor.getString(tvgIdIndex);
                }
                if (cursor.isNull(qualiteIndex)) {
                    filmsEntity.qualite = null;
                } else {
                    filmsEntity.qualite = cursor.getString(qualiteIndex);
                }
                if (cursor.isNull(langueIndex)) {
                    filmsEntity.langue = null;
                } else {
                    filmsEntity.langue = cursor.getString(langueIndex);
                }
                if (cursor.isNull(anneeIndex)) {
                    filmsEntity.annee = null;
                } else {
                    // Boxing keeps a NULL year as null instead of turning it into 0.
                    filmsEntity.annee = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                if (cursor.isNull(backdropUrlIndex)) {
                    filmsEntity.backdropUrl = null;
                } else {
                    filmsEntity.backdropUrl = cursor.getString(backdropUrlIndex);
                }
                if (cursor.isNull(realisateurIndex)) {
                    filmsEntity.realisateur = null;
                } else {
                    filmsEntity.realisateur = cursor.getString(realisateurIndex);
                }
                if (cursor.isNull(acteursIndex)) {
                    filmsEntity.acteurs = null;
                } else {
                    filmsEntity.acteurs = cursor.getString(acteursIndex);
                }
                if (cursor.isNull(genresIndex)) {
                    filmsEntity.genres = null;
                } else {
                    filmsEntity.genres = cursor.getString(genresIndex);
                }
                if (cursor.isNull(dureeIndex)) {
                    filmsEntity.duree = null;
                } else {
                    filmsEntity.duree = cursor.getString(dureeIndex);
                }
                if (cursor.isNull(dateSortieIndex)) {
                    filmsEntity.dateSortie = null;
                } else {
                    filmsEntity.dateSortie = cursor.getString(dateSortieIndex);
                }
                if (cursor.isNull(trailerUrlIndex)) {
                    filmsEntity.trailerUrl = null;
                } else {
                    filmsEntity.trailerUrl = cursor.getString(trailerUrlIndex);
                }
                filmsEntity.dateAjout = cursor.getInt(dateAjoutIndex);
                if (cursor.isNull(extensionIndex)) {
                    filmsEntity.extension = null;
                } else {
                    filmsEntity.extension = cursor.getString(extensionIndex);
                }
                filmsEntity.filmProgress = cursor.getLong(filmProgressIndex);
                filmsEntity.filmDuration = cursor.getLong(filmDurationIndex);
                // Any nonzero value counts as watched.
                filmsEntity.isWatched = cursor.getInt(isWatchedIndex) != 0;
                filmsEntity.groupOrder = cursor.getInt(groupOrderIndex);
                if (cursor.isNull(tmdbIdIndex)) {
                    filmsEntity.setTmdbId(null);
                } else {
                    filmsEntity.setTmdbId(cursor.getString(tmdbIdIndex));
                }
                filmsEntity.userId = cursor.getLong(userIdIndex);
                filmsEntity.playlistId = cursor.getLong(playlistIdIndex);
                if (cursor.isNull(groupIdIndex)) {
                    filmsEntity.groupId = null;
                } else {
                    // A NULL groupId stays null, which is distinct from group 0.
                    filmsEntity.groupId = Long.valueOf(cursor.getLong(groupIdIndex));
                }
                arrayList.add(filmsEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList findByIdsAndPlaylist(List ids, long userId, long playlistId) {
        u2.r_2 db = (AppDatabase_Impl) this.database;
        StringBuilder sql = ActionCodes.newBuilder("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND tmdb_id IN (");
        // A null list still gets one placeholder, bound to null below.
        int count = ids == null ? 1 : ids.size();
        com.bumptech.glide.d_2.a(count, sql);
        sql.append(")");
        // The IN list must get exactly count placeholders, because the statement is sized to count
        // + 2. userId and playlistId take positions 1 and 2, and the ids start at 3. Three ids
        // give 5 arguments, with the ids at 3, 4 and 5.
        u2.w_2 query = u2.w_2.a(count + 2, sql.toString());
        query.A(1, userId);
        query.A(2, playlistId);
        int index = 3;
        // In SQL, IN with only NULL is never true, so a null list returns an empty list.
        if (ids == null) {
            query.J(3);
        } else {
            // Every element must be a String, or the loop throws ClassCastException. Duplicate ids
            // don't duplicate rows, since IN only tests membership.
            for (String tmdbId : (List<String>) ids) {
                query.y(index, tmdbId);
                index++;
            }
        }
        db.b();
        Cursor cursor = db.q(query);
        try {
            int idIndex = AppUtils.columnIndex("id", cursor);
            int idGroupeIndex = AppUtils.columnIndex("idGroupe", cursor);
            int nomIndex = AppUtils.columnIndex("nom", cursor);
            int urlStreamIndex = AppUtils.columnIndex("urlStream", cursor);
            int logoUrlIndex = AppUtils.columnIndex("logoUrl", cursor);

            int descriptionIndex = AppUtils.columnIndex("description", cursor);
            int noteIndex = AppUtils.columnIndex("note", cursor);

            int groupeIndex = AppUtils.columnIndex("groupe", cursor);
            int categoryIdIndex = AppUtils.columnIndex("category_id", cursor);

            int typeIndex = AppUtils.columnIndex("type", cursor);
            int tvgIdIndex = AppUtils.columnIndex("tvgId", cursor);

            int qualiteIndex = AppUtils.columnIndex("qualite", cursor);
            int langueIndex = AppUtils.columnIndex("langue", cursor);

            int anneeIndex = AppUtils.columnIndex("annee", cursor);
            int backdropUrlIndex = AppUtils.columnIndex("backdropUrl", cursor);

            int realisateurIndex = AppUtils.columnIndex("realisateur", cursor);
            int acteursIndex = AppUtils.columnIndex("acteurs", cursor);

            int genresIndex = AppUtils.columnIndex("genres", cursor);
            int dureeIndex = AppUtils.columnIndex("duree", cursor);

            int dateSortieIndex = AppUtils.columnIndex("dateSortie", cursor);
            int trailerUrlIndex = AppUtils.columnIndex("trailerUrl", cursor);

            int dateAjoutIndex = AppUtils.columnIndex("dateAjout", cursor);
            int extensionIndex = AppUtils.columnIndex("extension", cursor);

            int filmProgressIndex = AppUtils.columnIndex("film_progress", cursor);
            int filmDurationIndex = AppUtils.columnIndex("film_duration", cursor);

            int isWatchedIndex = AppUtils.columnIndex("is_watched", cursor);
            int groupOrderIndex = AppUtils.columnIndex("group_order", cursor);

            int tmdbIdIndex = AppUtils.columnIndex("tmdb_id", cursor);
            int userIdIndex = AppUtils.columnIndex("userId", cursor);

            int playlistIdIndex = AppUtils.columnIndex("playlistId", cursor);
            int groupIdIndex = AppUtils.columnIndex("groupId", cursor);
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.id = cursor.getInt(idIndex);
                entity.idGroupe = cursor.getInt(idGroupeIndex);
                if (cursor.isNull(nomIndex)) {
                    entity.nom = null;
                } else {
                    entity.nom = cursor.getString(nomIndex);
                }
                if (cursor.isNull(urlStreamIndex)) {
                    entity.urlStream = null;
                } else {
                    entity.urlStream = cursor.getString(urlStreamIndex);
                }
                if (cursor.isNull(logoUrlIndex)) {
                    entity.logoUrl = null;
                } else {
                    entity.logoUrl = cursor.getString(logoUrlIndex);
                }
                if (cursor.isNull(descriptionIndex)) {
                    entity.description = null;
                } else {
                    entity.description = cursor.getString(descriptionIndex);
                }
                if (cursor.isNull(noteIndex)) {
                    entity.note = null;
                } else {
                    entity.note = cursor.getString(noteIndex);
                }
                if (cursor.isNull(groupeIndex)) {
                    entity.setGenre(null);
                } else {
                    entity.setGenre(cursor.getString(groupeIndex));
                }
                if (cursor.isNull(categoryIdIndex)) {
                    entity.categoryId = null;
                } else {
                    entity.categoryId = cursor.getString(categoryIdIndex);
                }
                if (cursor.isNull(typeIndex)) {
                    entity.type = null;
                } else {
                    entity.type = cursor.getString(typeIndex);
                }
                if (cursor.isNull(tvgIdIndex)) {
                    entity.tvgId = null;
                } else {
                    entity.tvgId = cursor.getString(tvgIdIndex);
                }
                if (cursor.isNull(qualiteIndex)) {
                    entity.qualite = null;
                } else {
                    entity.qualite = cursor.getString(qualiteIndex);
                }
                if (cursor.isNull(langueIndex)) {
                    entity.langue = null;
                } else {
                    entity.langue = cursor.getString(langueIndex);
                }
                if (cursor.isNull(anneeIndex)) {
                    entity.annee = null;
                } else {
                    entity.annee = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                if (cursor.isNull(backdropUrlIndex)) {
                    entity.backdropUrl = null;
                } else {
                    entity.backdropUrl = cursor.getString(backdropUrlIndex);
                }
                if (cursor.isNull(realisateurIndex)) {
                    entity.realisateur = null;
                } else {
                    entity.realisateur = cursor.getString(realisateurIndex);
                }
                if (cursor.isNull(acteursIndex)) {
                    entity.acteurs = null;
                } else {
                    entity.acteurs = cursor.getString(acteursIndex);
                }
                if (cursor.isNull(genresIndex)) {
                    entity.genres = null;
                } else {
                    entity.genres = cursor.getString(genresIndex);
                }
                if (cursor.isNull(dureeIndex)) {
                    entity.duree = null;
                } else {
                    entity.duree = cursor.getString(dureeIndex);
                }
                if (cursor.isNull(dateSortieIndex)) {
                    entity.dateSortie = null;
                } else {
                    entity.dateSortie = cursor.getString(dateSortieIndex);
                }
                if (cursor.isNull(trailerUrlIndex)) {
                    entity.trailerUrl = null;
                } else {
                    entity.trailerUrl = cursor.getString(trailerUrlIndex);
                }
                entity.dateAjout = cursor.getInt(dateAjoutIndex);
                if (cursor.isNull(extensionIndex)) {
                    entity.extension = null;
                } else {
                    entity.extension = cursor.getString(extensionIndex);
                }
                entity.filmProgress = cursor.getLong(filmProgressIndex);
                entity.filmDuration = cursor.getLong(filmDurationIndex);
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0;
                entity.groupOrder = cursor.getInt(groupOrderIndex);
                if (cursor.isNull(tmdbIdIndex)) {
                    entity.setTmdbId(null);
                } else {
                    entity.setTmdbId(cursor.getString(tmdbIdIndex));
                }
                entity.userId = cursor.getLong(userIdIndex);
                entity.playlistId = cursor.getLong(playlistIdIndex);
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null;
                } else {
                    entity.groupId = Long.valueOf(cursor.getLong(groupIdIndex));
                }
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final ArrayList findExcluding(long userId, ArrayList groupIds) {
        u2.r_2 db = (AppDatabase_Impl) this.database;
        // Counts VOD films per custom group for userId. UPPER makes the contentType match
        // case-insensitive, so 'vod' counts too. The join also requires both sides to have the
        // same userId and playlistId.
        StringBuilder sql = ActionCodes.newBuilder("SELECT c.groupId AS groupId, COUNT(*) AS count FROM films f INNER JOIN custom_group_entries c ON c.contentId = f.id AND c.userId = f.userId AND c.playlistId = f.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'VOD' AND c.groupId IN (");
        // groupIds must not be null. The statement has count + 1 arguments, with userId at 1 and
        // the group ids from 2. For [7, 9] that gives 3 arguments: 7 at 2 and 9 at 3.
        int count = groupIds.size();
        com.bumptech.glide.d_2.a(count, sql);
        sql.append(") GROUP BY c.groupId");
        u2.w_2 query = u2.w_2.a(count + 1, sql.toString());
        query.A(1, userId);
        int index = 2;
        for (Object item : groupIds) {
            Long groupId = (Long) item;
            // A null element is bound as null, and since IN never matches NULL it adds no row.
            if (groupId == null) {
                query.J(index);
            } else {
                query.A(index, groupId.longValue());
            }
            index++;
        }
        db.b();
        Cursor cursor = db.q(query);
        try {
            // Groups without matching films are absent, not returned with count 0, so the list can
            // be shorter than groupIds. With no ORDER BY the group order is unspecified.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                CachedPosition tmdbGroupCount = new CachedPosition();
                // Column 0 is groupId and column 1 the count, in SELECT order.
                if (cursor.isNull(0)) {
                    tmdbGroupCount.groupId = null;
                } else {
                    tmdbGroupCount.groupId = Long.valueOf(cursor.getLong(0));
                }
                tmdbGroupCount.count = cursor.getInt(1);
                arrayList.add(tmdbGroupCount);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public Task pushPlaylistSync(long playlistId, String sessionId, String remotePlaylistUuid, boolean force) {
        // The cast needs database to hold a Context, as the Context constructor sets it.
        SyncStateCollector state = PlaylistSyncUtils.loadState((Context) database, playlistId);
        HashSet set = new HashSet<>();
        // Null and blank uuids both become "", which keeps remotePlaylistUuid out of the map. A
        // non-blank uuid is stored trimmed.
        String uuid = remotePlaylistUuid != null ? remotePlaylistUuid.trim() : "";
        // The generation is read once, when the push is requested, and the value from that moment
        // is handed to the last stage.
        long generation = PlaylistSyncRepository.generation.get();
        hasText(sessionId);
        HashMap map = new HashMap<>();
        // sessionId is checked trimmed but stored as given, so surrounding spaces reach the map.
        if (sessionId != null && !sessionId.trim().isEmpty()) {
            map.put("sessionId", sessionId);
        }
        if (!uuid.isEmpty()) {
            map.put("remotePlaylistUuid", uuid);
        }
        ExecutorService background = SyncExecutors.background;
        // The snapshot and upload stages run on the shared background pool, and the last stage
        // runs on this object's single-thread executor. onSuccessTask skips the upload when the
        // snapshot fails. continueWithTask still runs PushPayloadContinuation after a failure in
        // either earlier stage. The same set and map instances reach both the first and the last
        // stage.
        return Tasks.call(background, new PlaylistSyncSnapshotTask(this, map, playlistId, uuid, state, set)).onSuccessTask(background, new UploadContinuation(this, uuid))
                .continueWithTask((ExecutorService) executor, new PushPayloadContinuation(this, playlistId, generation, uuid, state, set, force, map));
    }

    public Task pullPlaylistSync(String sessionId, long playlistId, Long lastId, boolean fullSync, boolean reportResult) {
        hasText(sessionId);
        long currentTimeMillis = System.currentTimeMillis();
        // The generation and start time are fixed when the pull is requested, not when the request
        // task runs.
        long generation = PlaylistSyncRepository.generation.get();
        ExecutorService executor = (ExecutorService) this.executor;
        // Both stages run on the single-thread executor, so pulls and the last stage of pushes
        // from this instance never overlap and keep submission order. The request task gets the
        // inverse of fullSync. PullCompletionContinuation runs even when the request failed.
        return Tasks.call(executor, new PullRequestTask(this, playlistId, lastId, !fullSync))
                .continueWithTask(executor, new PullCompletionContinuation(this, sessionId, playlistId, reportResult, lastId, generation, currentTimeMillis));
    }

    public void syncIfRemoteMatches(long playlistId, long userId, String remoteUuid) {
        // isRemotePlaylistMatch takes userId before playlistId, while requestSync takes playlistId
        // first, so keep the two orders apart. Nothing is requested when the uuid doesn't match.
        if (isRemotePlaylistMatch(userId, playlistId, remoteUuid)) {
            SyncManager.getInstance((Context) database).requestSync(playlistId, userId);
        }
    }

    /**
     * Only the application context is kept, so a passed Activity is not retained past its
     * lifetime.
     */
    public FilmDaoImpl(Context context) {
        // A single thread makes the tasks submitted here run one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
        Context applicationContext = context.getApplicationContext();
        database = applicationContext;
        // Callable functions are looked up in the europe-west1 region, so a function deployed only
        // in another region won't be reached.
        functions = FirebaseFunctions.getInstance("europe-west1");
        syncStore = new SyncStore(applicationContext);
        syncRepository = new PlaylistSyncRepository(applicationContext);
        serverUrls = new PlaylistServerUrls(applicationContext);
        channelMatcher = new EpgChannelMatcher(applicationContext);
        syncDao = AppDatabase.getInstance(applicationContext).syncDao();
    }

    /**
     * Every field stays null until assigned. The query methods then need database set to an
     * AppDatabase_Impl. The sync methods need database to hold a Context and executor to be set.
     */
    public FilmDaoImpl() {}
}
