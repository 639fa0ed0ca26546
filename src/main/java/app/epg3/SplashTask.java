/*
 * Carries out one of several splash-screen steps for SplashActivity, chosen by kind. Kind 0 shuts
 * down the activity's three executors, kind 1 reacts to a running database migration, kinds 2 to 4
 * arm the timeout and launch from the intent, and kind 5 decides whether to queue a startup
 * playlist update. Kind 6 schedules a poster preload on retryExecutor as kind 7, or on a new
 * thread as the default kind when that executor is unusable. Both preload paths read the active
 * user's films for the active playlist and preload each non-empty releaseDate value through Glide.
 */
package app.epg3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wavetvplayer.R;

import account.SessionManager;
import app.core.BackgroundExecutor;
import app.core.PlaylistUtils;
import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.content.DispatchTask;
import nortador.Monitor;
import nortador.Span;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashTask(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        // Low priority and RESOURCE disk caching are used only by the preload requests in kind 7
        // and the default kind, so those loads yield to higher-priority requests and keep the
        // decoded result on disk.
        Priority priority = Priority.LOW;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        int i2 = 0;
        SplashActivity activity = this.activity;
        switch (i) {
            case 0:
                int i3 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                try {
                    ExecutorService executorService = activity.retryExecutor;
                    // Each executor is skipped if it is null or already shut down; shutdownNow
                    // interrupts running tasks and drops queued ones, and any exception is
                    // ignored.
                    if (executorService != null && !executorService.isShutdown()) {
                        activity.retryExecutor.shutdownNow();
                    }
                    ExecutorService executorService2 = activity.resolveExecutor;
                    if (executorService2 != null && !executorService2.isShutdown()) {
                        activity.resolveExecutor.shutdownNow();
                    }
                    ExecutorService executorService3 = activity.scheduler;
                    if (executorService3 != null && !executorService3.isShutdown()) {
                        activity.scheduler.shutdownNow();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                // transitionBusy is released first, on every path of this kind, before the
                // migration check.
                activity.transitionBusy.set(false);
                // The message is shown only while the activity is alive and
                // AppDatabase.activeMigrationCount is above zero.
                if (!activity.isFinishing() && !activity.isDestroyed() && AppDatabase.activeMigrationCount.get() > 0) {
                    TextView textView = (TextView) activity.findViewById(R.id.tvLoadingMessage);
                    if (textView != null) {
                        String string = activity.getString(R.string.splash_migration_in_progress_message);
                        // The text is compared first so that a repeated post does not reset an
                        // identical label.
                        if (!TextUtils.equals(textView.getText(), string)) {
                            textView.setText(string);
                        }
                    }
                    // routeResolved is set only on the path that shows the migration message.
                    activity.routeResolved = true;
                    return;
                }
                return;
            case 2:
                int i4 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                // Kind 2 differs from kinds 3 and 4 only by setting launch mode 2 before
                // launching; all three arm the timeout first.
                activity.armTimeout();
                activity.setLaunchMode(2);
                activity.launchFromIntent(true);
                return;
            case 3:
                int i5 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                activity.armTimeout();
                activity.launchFromIntent(true);
                return;
            case 4:
                int i6 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                activity.armTimeout();
                activity.launchFromIntent(true);
                return;
            case 5:
                // Every exit that skips the update clears timeoutArmed; the queuing path leaves it
                // unchanged.
                AtomicBoolean atomicBoolean = activity.timeoutArmed;
                // Only a foreground or visible process goes on with the startup update
                boolean foreground = false;
                try {
                    ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(runningAppProcessInfo);
                    int importance = runningAppProcessInfo.importance;
                    // 100 and 200 are RunningAppProcessInfo.IMPORTANCE_FOREGROUND and
                    // IMPORTANCE_VISIBLE; if getMyMemoryState throws, foreground stays false and
                    // the update is skipped.
                    foreground = importance == 100 || importance == 200;
                } catch (Throwable unused2) {
                }
                if (!foreground) {
                    atomicBoolean.set(false);
                    return;
                }
                Context applicationContext = activity.getApplicationContext();
                SessionManager sessionManager = activity.sessionStore;
                // Falls back to the SessionManager singleton when the activity has none yet; with
                // no manager at all, the playlist ID becomes -1.
                if (sessionManager == null) {
                    sessionManager = SessionManager.getInstance(applicationContext);
                }
                long sessionPlaylistId = sessionManager != null ? sessionManager.getActivePlaylistId() : -1;
                // -1 means there is no active playlist, so there is nothing to update.
                if (sessionPlaylistId == -1) {
                    atomicBoolean.set(false);
                    return;
                }
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                if (!sharedPreferences.getBoolean("update_on_startup", false)) {
                    atomicBoolean.set(false);
                    return;
                } else if (PlaylistUtils.isUpdateRunning(sharedPreferences) || UpdateSourceTracker.getState() != OperationType.NONE) {
                    atomicBoolean.set(false);
                    return;
                } else {
                    // The span starts before queuing so it covers the wait in the executor queue;
                    // DispatchTask kind 9 receives it with the context, playlist ID and prefs.
                    Span span = Monitor.startSpan("splash.startup_update_executor_queue");
                    BackgroundExecutor.execute(new DispatchTask(activity, span, applicationContext, sessionPlaylistId, sharedPreferences, 9));
                    return;
                }
            case 6:
                int i8 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                try {
                    ExecutorService executorService4 = activity.retryExecutor;
                    // A missing, shut-down or terminated retryExecutor, as left by kind 0, falls
                    // back to a plain thread running the default kind, which does the same preload
                    // as kind 7.
                    if (executorService4 == null || executorService4.isShutdown() || activity.retryExecutor.isTerminated()) {
                        new Thread(new SplashTask(activity, 8)).start();
                        return;
                    } else {
                        activity.retryExecutor.submit(new SplashTask(activity, 7));
                        return;
                    }
                } catch (Exception unused3) {
                    return;
                }
            case 7:
                int i9 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                try {
                    AppDatabase database = AppDatabase.getDatabase(activity.getApplicationContext());
                    // An ID of -1 means no active user or playlist and ends the preload; any
                    // exception, including one from sessionStore, also ends it quietly.
                    long activeUserId = activity.sessionStore.getActiveUserId();
                    long activePlaylistId = activity.sessionStore.getActivePlaylistId();
                    if (activeUserId == -1 || activePlaylistId == -1) {
                        return;
                    }
                    List<FilmEntity> filmsForUserPlaylist = database.filmDao().findByPlaylist(activeUserId, activePlaylistId);
                    int size = filmsForUserPlaylist.size();
                    while (i2 < size) {
                        FilmEntity filmEntity = filmsForUserPlaylist.get(i2);
                        i2++;
                        FilmEntity filmEntity2 = filmEntity;
                        String releaseDate = filmEntity2.releaseDate;
                        // Films with a null or empty releaseDate are skipped; the field's value is
                        // what gets passed to Glide.load.
                        if (releaseDate != null && !releaseDate.isEmpty()) {
                            RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(activity.getApplicationContext()).load(filmEntity2.releaseDate).diskCacheStrategy(diskCacheStrategy)).priority(priority);
                            // preload() fetches into Glide's caches without a target view, so
                            // later displays of the same source can be served from the cache.
                            request.preload();
                        }
                    }
                    return;
                } catch (Exception unused4) {
                    return;
                }
            default:
                int i10 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                try {
                    AppDatabase database2 = AppDatabase.getDatabase(activity.getApplicationContext());
                    long activeUserId2 = activity.sessionStore.getActiveUserId();
                    long activePlaylistId2 = activity.sessionStore.getActivePlaylistId();
                    if (activeUserId2 == -1 || activePlaylistId2 == -1) {
                        return;
                    }
                    // Same preload as kind 7, run when this task executes on its own thread
                    // instead of on retryExecutor.
                    List<FilmEntity> filmsForUserPlaylist2 = database2.filmDao().findByPlaylist(activeUserId2, activePlaylistId2);
                    int size2 = filmsForUserPlaylist2.size();
                    while (i2 < size2) {
                        FilmEntity filmEntity3 = filmsForUserPlaylist2.get(i2);
                        i2++;
                        FilmEntity filmEntity4 = filmEntity3;
                        String releaseDate2 = filmEntity4.releaseDate;
                        if (releaseDate2 != null && !releaseDate2.isEmpty()) {
                            RequestBuilder request2 = (RequestBuilder) ((RequestBuilder) Glide.with(activity.getApplicationContext()).load(filmEntity4.releaseDate).diskCacheStrategy(diskCacheStrategy)).priority(priority);
                            request2.preload();
                        }
                    }
                    return;
                } catch (Exception unused5) {
                    return;
                }
        }
    }
}
