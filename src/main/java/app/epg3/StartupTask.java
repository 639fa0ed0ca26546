/*
 * Runs one deferred step of app startup, chosen by kind. Each step first ends the span it was
 * given, then times its own work under a new named span that is ended in a finally block. Kind 0
 * walks the enabled playlists and schedules a rebuild of the film, series and channel indexes for
 * any playlist whose indexes or search index are not ready. Kind 1 schedules automatic updates and
 * then always schedules the update service's next run. Every other kind refreshes premium state
 * and starts the playlist sync at most once.
 */
package app.epg3;

import android.content.Context;

import account.PremiumManager;
import app.core.ContentType;
import core.DeviceProfile;
import app.core.OperationType;
import app.core.SearchIndexManager;
import app.core.UpdateSourceTracker;
import app.core.StringUtils;
import nortador.Monitor;
import nortador.Span;
import app.sync3.PlaylistSyncHelper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A deferred splash-startup step: missing search index check, auto-update scheduling,
 * or background maintenance dispatch. Each step ends the given span and times itself.
 */
public final class StartupTask implements Runnable {
    public final int kind;
    public final Span span;
    public final Context context;

    public StartupTask(Span span, Context context, int kind) {
        this.kind = kind;
        this.span = span;
        this.context = context;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Context context = this.context;
        Span span = this.span;
        switch (kind) {
            case 0:
                {
                    int launchCount = SplashActivity.launchCount;
                    // The incoming span ends before any work is done, so this step's own work is
                    // timed only under the separate span opened next.
                    span.end();
                    Span checkSpan = Monitor.startSpan("splash.fts_index_check");
                    try {
                        // The check is skipped when the device profile defers indexing, or when
                        // the update tracker reports any operation other than NONE.
                        if (!DeviceProfile.shouldDeferIndexing(context) && UpdateSourceTracker.getState() == OperationType.NONE) {
                            ArrayList playlists = AppDatabase.getInstance(context).playlistDao().findAllEnabled();
                            if (!playlists.isEmpty()) {
                                SearchIndexManager indexManager = SearchIndexManager.getInstance(context);
                                playlists.size();
                                int size = playlists.size();
                                for (int i = 0; i < size; i++) {
                                    PlaylistEntity entity = (PlaylistEntity) playlists.get(i);
                                    // Null entries are skipped, and so are playlists whose id or
                                    // owner id is zero or negative.
                                    if (entity == null) {
                                        continue;
                                    }
                                    long playlistId = entity.getPlaylistId();
                                    long userOwnerId = entity.getUserOwnerId();
                                    if (playlistId > 0L && userOwnerId > 0L) {
                                        boolean hasFilms = indexManager.isTypeReady(playlistId, ContentType.FILMS);
                                        boolean hasSeries = indexManager.isTypeReady(playlistId, ContentType.SERIES);
                                        boolean hasChannels = indexManager.isTypeReady(playlistId, ContentType.CHANNELS);
                                        boolean searchReady = indexManager.isSearchReady(playlistId);
                                        boolean missingIndex = !(hasFilms && hasSeries && hasChannels);
                                        // Catalogs are refreshed for every valid playlist, even
                                        // one that is fully indexed. This call comes before the
                                        // readiness decision.
                                        SplashActivity.refreshCatalogs(indexManager, playlistId);
                                        // For example, if films and series are ready but channels
                                        // are not, missingIndex is true and all three types are
                                        // rescheduled. If all three are ready but search is not,
                                        // the refresh is still scheduled.
                                        if (!missingIndex && searchReady) {
                                            continue;
                                        }
                                        indexManager.schedulePlaylistRefresh(userOwnerId, playlistId,
                                                EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS),
                                                "startup_missing_core_index");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Exceptions from the check are swallowed by the empty catch, and the span
                        // still ends here.
                        checkSpan.end();
                    }
                    return;
                }
            case 1:
                {
                    int launchCount = SplashActivity.launchCount;
                    span.end();
                    Span scheduleSpan = Monitor.startSpan("splash.auto_update_scheduling");
                    try {
                        AppDatabase database = AppDatabase.getInstance(context);
                        // If no database instance is returned, scheduleAutoUpdates receives null
                        // instead of a playlist list.
                        StringUtils.scheduleAutoUpdates(context, database != null ? database.playlistDao().findAllEnabled() : null);
                    } catch (Exception e) {
                    } finally {
                        try {
                            // Because this sits in the finally block, the next run is scheduled
                            // even when the scheduling above failed. The inner finally still ends
                            // the span if this call throws, and that exception is not caught.
                            UpdateService.scheduleNextRun(context);
                        } finally {
                            scheduleSpan.end();
                        }
                    }
                    return;
                }
            default:
                {
                    int launchCount = SplashActivity.launchCount;
                    span.end();
                    Span maintenanceSpan = Monitor.startSpan("splash.maintenance_dispatch");
                    try {
                        try {
                            // A failed premium refresh is swallowed on its own, so it cannot stop
                            // the sync dispatch below.
                            PremiumManager.getInstance(context).refresh(true);
                        } catch (Exception e) {
                        }
                        // The playlist sync is dispatched only once per process.
                        if (PlaylistSyncHelper.syncRunning.compareAndSet(false, true)) {
                            // The queued task receives the application context rather than the
                            // given one, so it does not keep the caller's context alive.
                            Context applicationContext = context.getApplicationContext();
                            PlaylistSyncHelper.syncExecutor.execute(new com.google.firebase.functions.d_2(applicationContext, 18));
                        }
                    } finally {
                        maintenanceSpan.end();
                    }
                    return;
                }
        }
    }
}
