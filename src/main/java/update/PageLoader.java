package update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cache2.ChannelLoader;
import app.cache2.PlaylistUpdateReporter;
import app.core.AppUtils;
import app.core.ContentType;
import app.dispatch2.PlaylistUpdater;
import app.ratings.XtreamApiClient;
import app.ui.state.UpdateOptions;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import sync.SyncRequest;

/**
 * The session of UpdateWorker's run for one playlist. Its resumable state (active flag, start type,
 * token, the content types already applied and the report run) lives in "UpdateProgressPrefs" under
 * keys scoped to the user and playlist, so a follow-up run of the same playlist resumes it. runStep
 * runs one content type and answers a result code (1 type done, 2 all done, 3 retry, 4 permanent
 * error, 5 critical error); the run is recorded in the update report: a hidden run row while it
 * runs, a row per content type, published by finishReport. Progress goes out as UPDATE_STATUS and
 * the end as UPDATE_COMPLETE, as UpdateService sends them.
 */
public final class PageLoader {

    /** Held while a session starts, so two runs of one playlist do not both open a report run. */
    public static final Object LOCK = new Object();

    public final Context context;
    public final long userId;
    public final long playlistId;
    public volatile boolean closed;
    public int progress;

    public PageLoader(Context context, long userId, long playlistId) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.playlistId = playlistId;
    }

    public String scopedKey(String key) {
        return "u" + userId + "_p" + playlistId + "_" + key;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString(scopedKey("token"), null);
    }

    public void setToken(String token) {
        prefs().edit().putString(scopedKey("token"), token).apply();
    }

    /** A begun run that has not finished: a follow-up resumes it. */
    public boolean isResumable() {
        return prefs().getBoolean(scopedKey("session_active"), false);
    }

    public void setActive(boolean active) {
        prefs().edit().putBoolean(scopedKey("session_active"), active).apply();
    }

    /** The type a run starts from: the stored one, else films (the first of the chain). */
    public ContentType getStartType() {
        String name = prefs().getString(scopedKey("start_type"), null);
        try {
            return name != null ? ContentType.valueOf(name) : ContentType.FILMS;
        } catch (IllegalArgumentException e) {
            return ContentType.FILMS;
        }
    }

    public void setStartType(ContentType type) {
        prefs().edit().putString(scopedKey("start_type"), type.name()).apply();
    }

    /** Forgets the resumable state: start type, token, applied types and the open report run. */
    public void clearProgress() {
        SharedPreferences.Editor editor = prefs().edit()
                .remove(scopedKey("start_type"))
                .remove(scopedKey("token"))
                .remove(scopedKey("report_run_id"));
        for (ContentType type : ContentType.values()) {
            editor.remove(scopedKey("applied_" + type.key));
        }
        editor.apply();
    }

    /** Starts (or, for a follow-up, goes on with) the session and its report run. */
    public void begin() {
        synchronized (LOCK) {
            if (getToken() == null) {
                setToken(UUID.randomUUID().toString());
            }
            setActive(true);
            long runId = prefs().getLong(scopedKey("report_run_id"), -1L);
            AppDatabase db = AppDatabase.getInstance(context);
            UpdateReportRunEntity open = db.updateReportDao().findRun(userId, playlistId);
            if (open != null && open.runId == runId) {
                return;
            }
            PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
            UpdateReportRunEntity run = new UpdateReportRunEntity();
            run.userId = userId;
            run.playlistId = playlistId;
            run.playlistName = playlist != null && playlist.getName() != null ? playlist.getName() : "";
            run.mode = "auto";
            run.status = "running";
            run.startedAt = System.currentTimeMillis();
            run.visible = false;
            prefs().edit().putLong(scopedKey("report_run_id"), db.updateReportDao().insertRun(run)).apply();
        }
    }

    /**
     * Runs one content type. M3U content comes from one list: the first content step downloads it
     * once and applies every allowed type from this one on; the later types of the run find
     * themselves applied. EPG reads the playlist's guide sources.
     */
    public int runStep(ContentType type, UpdateOptions opts, AtomicBoolean abort) {
        if (closed || abort.get()) {
            return 3;
        }
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
            if (playlist == null) {
                reportStep(type, "failed", "playlist not found");
                return 4;
            }
            Progress reporter = new Progress(this, abort);
            boolean ok;
            if (type == ContentType.EPG) {
                ok = UpdateService.refreshEpg(context, db, userId, playlistId, playlist, reporter, progress);
            } else if (prefs().getBoolean(scopedKey("applied_" + type.key), false)) {
                ok = true;
            } else if (AppUtils.isM3uType(playlist.getType())) {
                boolean films = opts.updateFilms && type == ContentType.FILMS;
                boolean series = opts.updateSeries && type.ordinal() <= ContentType.SERIES.ordinal();
                boolean channels = opts.updateChannels;
                ok = new PlaylistUpdater(userId, playlistId, context, db)
                        .updatePlaylist(playlist.getServerUrl(), new SyncRequest(films, series, channels), reporter);
                if (ok) {
                    SharedPreferences.Editor editor = prefs().edit();
                    if (films) editor.putBoolean(scopedKey("applied_films"), true);
                    if (series) editor.putBoolean(scopedKey("applied_series"), true);
                    if (channels) editor.putBoolean(scopedKey("applied_channels"), true);
                    editor.apply();
                }
            } else if (AppUtils.isXtreamPlaylist(playlist)) {
                ok = runXtreamStep(type, opts, db, playlist, abort);
            } else {
                reportStep(type, "failed", "no update step for playlist type " + playlist.getType());
                return 4;
            }
            if (abort.get()) {
                return 3;
            }
            reportStep(type, ok ? "success" : "failed", ok ? null : reporter.lastMessage);
            if (!ok) {
                return 4;
            }
            ContentType next = type.next();
            if (next != null) {
                setStartType(next);
            }
            return 1;
        } catch (Exception e) {
            reportStep(type, "failed", e.getMessage());
            return 5;
        }
    }

    /**
     * An Xtream playlist's content type through UpdateService's Xtream steps, on a service object
     * of this session's context whose run goes on until the worker stops it. True when the type ran
     * through, or was not asked for.
     */
    private boolean runXtreamStep(ContentType type, UpdateOptions opts, AppDatabase db, PlaylistEntity playlist,
                                  final AtomicBoolean abort) throws Exception {
        boolean wanted = type == ContentType.FILMS ? opts.updateFilms : type == ContentType.SERIES ? opts.updateSeries : opts.updateChannels;
        if (!wanted) {
            return true;
        }
        UpdateService service = new UpdateService() {
            {
                attachBaseContext(context);
            }

            @Override
            public boolean isActive() {
                return !abort.get();
            }
        };
        service.database = db;
        service.userId = userId;
        service.playlistId = playlistId;
        service.apiClient = new XtreamApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword(), true, true);
        service.channelLoader = new ChannelLoader(context, db, userId, playlistId);
        service.channelLoader.client = service.apiClient;
        try {
            if (type == ContentType.CHANNELS) {
                service.updateXtreamChannels(db.contentHashDao());
            } else {
                service.updateXtreamContent(db.contentHashDao(), type == ContentType.SERIES ? 0 : 1);
            }
            return service.isActive();
        } catch (RuntimeException e) {
            // A block stopped by the worker ends the step as stopped, not as an error.
            if (abort.get()) {
                return false;
            }
            throw e;
        } finally {
            service.databaseExecutor.shutdown();
            service.updateExecutor.shutdown();
        }
    }

    public void reportSkipped(ContentType type, String reason) {
        reportStep(type, "skipped", reason);
    }

    private void reportStep(ContentType type, String status, String reason) {
        long runId = prefs().getLong(scopedKey("report_run_id"), -1L);
        if (runId <= 0L) {
            return;
        }
        UpdateReportContentEntity content = new UpdateReportContentEntity();
        content.runId = runId;
        content.userId = userId;
        content.playlistId = playlistId;
        content.contentType = type.key;
        content.status = status;
        content.statusReason = reason;
        content.completedAt = System.currentTimeMillis();
        AppDatabase.getInstance(context).updateReportDao().insertContent(content);
    }

    /** Publishes the report run, ends the resumable state and tells the UI the update ended. */
    public void finishReport(String error, boolean success) {
        long runId = prefs().getLong(scopedKey("report_run_id"), -1L);
        if (runId > 0L) {
            long now = System.currentTimeMillis();
            AppDatabase.getInstance(context).updateReportDao()
                    .updateRunSummary(runId, now, now, success ? "success" : "failed", error);
        }
        setActive(false);
        clearProgress();
        Intent intent = new Intent(UpdateService.ACTION_UPDATE_COMPLETE);
        intent.putExtra("success", success);
        intent.putExtra("message", success ? "" : error);
        intent.putExtra("content_completed", true);
        broadcast(intent);
    }

    /** No step runs on a closed session; its stored state stays for a follow-up. */
    public void close() {
        closed = true;
    }

    void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Intent global = new Intent(intent);
        global.setPackage(context.getPackageName());
        context.sendBroadcast(global);
    }

    /**
     * A step's progress as UPDATE_STATUS (and IPTVPrefs' status). isActive is true while the run
     * may go on, the sense PlaylistUpdater reads.
     */
    static final class Progress implements PlaylistUpdateReporter {
        final PageLoader session;
        final AtomicBoolean abort;
        String lastMessage;

        Progress(PageLoader session, AtomicBoolean abort) {
            this.session = session;
            this.abort = abort;
        }

        @Override
        public void onStatus(int progress, String message) {
            lastMessage = message;
            session.progress = progress;
            session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putString("last_update_status", message).putInt("last_update_progress", progress).apply();
            Intent intent = new Intent(UpdateService.ACTION_UPDATE_STATUS);
            intent.putExtra("status", message);
            intent.putExtra("progress", progress);
            session.broadcast(intent);
        }

        @Override
        public boolean isActive() {
            return !abort.get();
        }

        @Override
        public void onFinished(String message, boolean done) {
            if (!TextUtils.isEmpty(message)) {
                onStatus(done ? 100 : session.progress, message);
            }
        }
    }
}
