/*
 * Packages one of three jobs as a Callable, picked by the constructor that built it: grouping a
 * series list through EpgGroupingJob, making a user's synced playlist active, or merging stored
 * Trakt section snapshots with queued Trakt actions. Each constructor fixes taskType together with
 * source, extra and ownerId. call then switches on taskType and casts source and extra back to the
 * types that constructor stored. The result comes back as a plain Object: a Map, a Long, or
 * whatever mergeWatchlistActions returns.
 */
package app.epg3;

import android.content.Context;

import account.SessionManager;
import app.sports.WatchSyncHelper;
import app.sync3.SyncSnapshot;
import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import trakt.sync.TraktSectionBuilder;
import trakt.sync.TraktSyncUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Tâche de background transverse — identifiée par {@link #taskType}.
 *
 *   0 → SearchResultAdapter : regroupement via EpgGroupingJob
 *   1 → WatchSyncHelper : activation de la playlist de l'utilisateur
 *   2 → TraktSectionBuilder : construction de la section Trakt
 */
public final class BackgroundTask implements Callable {

    /**
     * Only the constructors set this, to 0, 1 or 2; call's default branch serves 2.
     */
    public final int taskType;
    public final Object source;
    public final Object extra;
    /**
     * User id that scopes every lookup and update made in call.
     */
    public final long ownerId;

    // ── Constructeurs ────────────────────────────────────────────────────────

    public BackgroundTask(SearchResultAdapter adapter,
                                 ArrayList series, long userId) {
        this.taskType = 0;
        this.source = adapter;
        this.extra = series;
        this.ownerId = userId;
    }

    public BackgroundTask(WatchSyncHelper downloadHelper,
                                 long userId,
                                 SyncSnapshot snapshot,
                                 String m3u) {
        this.taskType = 1;
        this.source = downloadHelper;
        this.extra = snapshot;
        this.ownerId = userId;
    }

    public BackgroundTask(TraktSectionBuilder builder,
                                 long userId,
                                 ContentType contentType) {
        this.taskType = 2;
        this.source = builder;
        this.extra = contentType;
        this.ownerId = userId;
    }

    // ── Callable ─────────────────────────────────────────────────────────────

    @Override
    public final Object call() {
        switch (taskType) {
            case 0: {
                SearchResultAdapter adapter = (SearchResultAdapter) source;
                ArrayList series = (ArrayList) extra;
                Context ctx = adapter.appContext;
                ChannelEpgRepository clientHelper = ChannelEpgRepository.INSTANCE;
                kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
                // Runs EpgGroupingJob with the adapter's appContext, the series list and ownerId
                // through runBlocking on the IO dispatcher, and casts its result to Map.
                return (Map) coroutines.CoroutineLauncher.runBlocking(
                        kotlinx.coroutines.Dispatchers.getIO(),
                        (scope, cont) -> new EpgGroupingJob(ctx, series, ownerId).run((kotlin.coroutines.Continuation) cont)
                );
            }
            case 1: {
                WatchSyncHelper helper = (WatchSyncHelper) source;
                SyncSnapshot snapshot = (SyncSnapshot) extra;
                PlaylistDao playlistDao = helper.playlistDao;
                // Stays -1 unless a playlist was activated. Any exception is swallowed and also
                // yields -1, even when setActivePlaylist had already run.
                Long playlistId = -1L;

                try {
                    long playlistKey = -1L;
                    // A null snapshot or a playlistKey of -1 skips the lookup entirely.
                    if (snapshot != null && snapshot.playlistKey != -1L) {
                        PlaylistEntity entity = playlistDao.findByKey(snapshot.playlistKey);
                        // The stored playlist counts only when it belongs to ownerId, and its
                        // getPlaylistId, not the snapshot key, is what gets activated.
                        if (entity != null && entity.getUserOwnerId() == ownerId) {
                            playlistKey = entity.getPlaylistId();
                        }
                    }
                    if (playlistKey != -1L) {
                        // The DAO is updated before the session, and playlistId is assigned only
                        // after both calls return.
                        playlistDao.setActivePlaylist(ownerId, playlistKey);
                        SessionManager.getInstance(helper.context).activateSession(ownerId, playlistKey);
                        playlistId = playlistKey;
                    }
                } catch (Exception ignored) {}
                return playlistId;
            }
            // Serves taskType 2. The snapshots stored for ownerId and this content type's name are
            // merged with the queued actions for the same user and type.
            default: {
                TraktSectionBuilder builder = (TraktSectionBuilder) source;
                ContentType contentType = (ContentType) extra;
                AppDatabase db = builder.database;
                TraktSectionSnapshotDao snapshotDao = db.traktSectionSnapshotDao();
                String typeName = contentType.name();
                return TraktSyncUtils.mergeWatchlistActions(
                        snapshotDao.findByType(ownerId, typeName),
                        db.traktActionQueueDao().findByContentType(ownerId, contentType.name()));
            }
        }
    }
}
