/*
 * Lifecycle callbacks that keep a count of started activities in the shared SyncStatus and run
 * per-start work from it. onActivityStarted raises attemptCount and onActivityStopped lowers it.
 * When the count reaches zero on a stop that is not the splash screen and not a configuration
 * change, inBackground and lastContentBackgroundElapsedMs are set. The next non-splash start reads
 * both to decide on a new Monitor session and on clearing the sync client's map.
 * PairingRetryScheduler.startCount is raised and lowered in the same pairs, so the counts are only
 * right if every start is matched by a stop.
 */
package app.epg3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import kotlinx.coroutines.CoroutineScope;
import app.core.AppScope;
import app.core.AppUtils;
import app.core.AutoWakeManager;
import app.core.BackgroundExecutor;
import app.core.RestartHelper;
import app.playback.PlayerViewHelper;
import app.jalmevan.CloneManager;
import app.sync3.PlaylistSyncUtils;
import app.sync3.PairingRetryScheduler;
import app.ui3.PrivaViaSyncClient;
import app.util.InstanceHolder;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import integration.SyncStatus;
import kotlin.Unit;
import nortador.Monitor;
import nortador.Span;
import nortador.WatchWindow;

import java.util.HashMap;

public final class AppActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final MyApplication m_app;

    public AppActivityCallbacks(MyApplication myApplication) {
        this.m_app = myApplication;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Reading the class makes a null activity throw NullPointerException here; the result
        // itself is unused.
        activity.getClass();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activity.getClass();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        activity.getClass();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        activity.getClass();
        boolean isSplash = activity instanceof SplashActivity;
        Monitor.recordCurrent();
        if (!(activity instanceof BaseActivity)) {
            this.m_app.applyGlobalFontPreference(activity);
        }
        // Splash resumes return before the flag is touched. After that, compareAndSet succeeds
        // only for the first non-splash resume, so the startup task is posted at most once while
        // the flag stays set.
        if (isSplash || !this.m_app.postFirstContentWorkScheduled.compareAndSet(false, true)) {
            return;
        }
        this.m_app.mainHandler.postDelayed(new AppStartupTask(this.m_app, 1), 1500L);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        activity.getClass();
        bundle.getClass();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        activity.getClass();
        // While a clone is running, any other activity that starts and is not finishing is sent to
        // JalmeVanActivity with the source id. CLEAR_TOP closes activities above an existing
        // JalmeVanActivity in the task, and SINGLE_TOP reuses it if it is on top.
        if (CloneManager.running.get() && !(activity instanceof JalmeVanActivity) && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, JalmeVanActivity.class).putExtra("clone_source_user", CloneManager.cloneSourceId).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // The count is read before this start adds to it, so a value of zero or less means no
        // activity was started, as on a cold start or a return from background.
        if (this.m_app.integrationForeground.attemptCount <= 0 && !(activity instanceof SplashActivity)) {
            long lastBackgroundMs = this.m_app.lastContentBackgroundElapsedMs;
            WatchWindow watchWindow = Monitor.current;
            // A new session starts when there is none (id 0) or the current window began before
            // the app last went to background. For example, a window started at 10000 ms with
            // background at 25000 ms gets a new session.
            if (watchWindow.sessionId == 0 || lastBackgroundMs > watchWindow.startMillis) {
                Monitor.startSession("");
            }
            Monitor.watchActivityDraw("activity.content.first_draw", activity);
        }
        SyncStatus syncStatus = this.m_app.integrationForeground;
        boolean isSplash = activity instanceof SplashActivity;
        // Splash activities are counted too, but they never set inBackground in onActivityStopped.
        syncStatus.attemptCount++;
        // True only for the first non-splash start after the app went to the background
        boolean returnedToForeground;
        if (!isSplash && syncStatus.inBackground) {
            syncStatus.inBackground = false;
            returnedToForeground = true;
        } else {
            returnedToForeground = false;
        }
        Monitor.recordCurrent();
        Span pairingSpan = Monitor.startSpan("activity.start.pairing");
        try {
            PairingRetryScheduler pairingRetryScheduler = PairingRetryScheduler.getInstance(activity.getApplicationContext());
            // Only the first of several overlapping starts schedules a check; later starts just
            // raise the count.
            if (++pairingRetryScheduler.startCount == 1) {
                long lastRunMs = pairingRetryScheduler.lastCheckMillis;
                // step is always 0, so the delay is RETRY_DELAYS_MS[0] measured from
                // lastCheckMillis on the elapsedRealtime clock, but never under 350 ms. If that
                // delay were 5000 with the last check at 100000, now 103000 gives 2000, and now
                // 106000 gives -1000, which becomes 350.
                int step = Math.max(0, 0);
                pairingRetryScheduler.scheduleCheck(Math.max(350L, PlaylistSyncUtils.RETRY_DELAYS_MS[Math.min(step, 8)] + lastRunMs - SystemClock.elapsedRealtime()));
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            pairingSpan.end();
        }
        Span restoreSpan = Monitor.startSpan("activity.start.restore_check");
        boolean isRestartRequired;
        try {
            // When a restart is required, restartApp is called and the player settings, wake
            // refresh and foreground hooks below are skipped for this start.
            isRestartRequired = RestartHelper.isRestartRequired(activity);
            if (isRestartRequired) {
                RestartHelper.restartApp(activity.getApplicationContext(), true);
            }
        } finally {
            restoreSpan.end();
        }
        if (!isRestartRequired) {
            Span entitlementsSpan = Monitor.startSpan("activity.start.entitlements");
            try {
                AppUtils.applyPlayerSettings(activity.getApplicationContext());
            } finally {
                entitlementsSpan.end();
            }
            Span wakeSpan = Monitor.startSpan("activity.start.wake_and_memory");
            try {
                AutoWakeManager.refresh(activity);
                CoroutineScope scope = AppScope.scope;
            } finally {
                wakeSpan.end();
            }
            if (returnedToForeground) {
                InstanceHolder holder = PlayerViewHelper.holder;
                Context applicationContext = activity.getApplicationContext();
                PrivaViaSyncClient privaViaSyncClient = (PrivaViaSyncClient) holder.getInstance(applicationContext).syncClient;
                // The delegate map is cleared while holding the client's monitor, and only on a
                // return to the foreground.
                synchronized (privaViaSyncClient) {
                    ((HashMap) privaViaSyncClient.delegate).clear();
                }
            }
            // If the hooks are not ready yet, this return skips the refresh task, and nothing here
            // runs it later.
            if (returnedToForeground && this.m_app.deferredForegroundHooksReady.get()) {
                BackgroundExecutor.execute(new androidx.core.app.ForegroundRefreshTask(activity, 1));
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        activity.getClass();
        MyApplication app = this.m_app;
        SyncStatus syncStatus = app.integrationForeground;
        boolean isSplash = activity instanceof SplashActivity;
        boolean changingConfigurations = activity.isChangingConfigurations();
        int startedCount = syncStatus.attemptCount;
        // An unmatched stop finds the count at 0 and leaves it there. Background is marked only
        // when the count drops to zero from a non-splash activity that is not being recreated. A
        // stop during rotation therefore does not count as leaving the app.
        if (startedCount != 0 && (syncStatus.attemptCount = startedCount - 1) == 0 && !isSplash && !changingConfigurations) {
            syncStatus.inBackground = true;
            app.lastContentBackgroundElapsedMs = SystemClock.elapsedRealtime();
        }
        PairingRetryScheduler pairingRetryScheduler = PairingRetryScheduler.getInstance(activity.getApplicationContext());
        // The count is held at 0 or above. At 0 the pending retry runnable is removed from the
        // scheduler's handler, so no check runs while no activity is started.
        pairingRetryScheduler.startCount = Math.max(0, pairingRetryScheduler.startCount - 1);
        if (pairingRetryScheduler.startCount == 0) {
            pairingRetryScheduler.mainHandler.removeCallbacks(pairingRetryScheduler.retryRunnable);
        }
        CoroutineScope scope = AppScope.scope;
    }
}
