/*
 * Acts as the process-wide Application: it localizes the base context before anything else runs,
 * then performs timed start-up phases on the main thread and hands Firebase Crashlytics, time-zone
 * start-up and Trakt preference loading to a separate thread. When onCreate sees it is running in
 * the restore_restart process, it returns right after the superclass call.
 * schedulePostFirstContentWork, called from outside, runs deferred maintenance, registers the
 * session observers that drive TV home sync and the debounced integration refresh, and schedules
 * periodic storage work. Memory callbacks clear caches in tiers by trim level, and atomic flags
 * keep observer registration and aggressive trims from overlapping or repeating.
 */
package com.albevo.wave_iptv

import account.PremiumManager
import account.SessionManager
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.albevo.wave_iptv.privavia.PrivaViaSyncWorker
import com.albevo.wave_iptv.simkl.SimklSyncWorker
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable
import com.albevo.wave_iptv.workers.StorageMaintenanceWorker
import androidx.appcompat.app.AppCompatDelegate
import app.epg3.AppActivityCallbacks
import app.epg3.EpgCache
import app.epg3.SeriesInfoCache
import dagger.hilt.android.HiltAndroidApp
import integration.SyncStatus
import nortador.Monitor
import app.player.AudioCapabilitiesCache
import trakt.sync.SessionRefresher
import trakt.sync.TraktAuthStore
import util.AppHolder
import app.core.AppInitializer
import app.core.AppScope
import app.core.AppUtils
import app.core.AutoWakeManager
import app.core.BackgroundExecutor
import util.BackgroundWarmup
import app.core.CacheHolder
import app.core.FontApplier
import app.recording.RecordingUtils
import util.RestartHelperCache
import app.core.StorageMaintenance
import app.core.StringUtils
import util.SupportState
import app.core.SurfaceSwapProbe
import app.watchnext.TvHomeSync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hilt generates Hilt_MyApplication as the superclass, so dependency injection for the application
 * happens inside super.onCreate.
 */
@HiltAndroidApp
class MyApplication : Hilt_MyApplication() {
    /**
     * Exposed to Java callers as a SyncStatus whose foreground flag is already set at
     * construction.
     */
    @JvmField val integrationForeground: SyncStatus = SyncStatus().apply { foreground = true }
    /**
     * Registered in onCreate after the restore_restart check, so activities in that process never
     * get these callbacks.
     */
    private val fontLifecycleCallbacks = AppActivityCallbacks(this)
    /**
     * SupervisorJob keeps one failed trim coroutine from cancelling the scope, so later trims can
     * still launch in it.
     */
    private val memoryTrimScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun applyGlobalFontPreference(activity: Activity) {
        try {
            val decorView = activity.window?.decorView
            // Posting defers the font pass to the decor view's message queue. If the window or
            // decor view is null, nothing is posted. Exceptions from the lookup or the font pass
            // are swallowed, so a bad font id cannot crash the activity.
            decorView?.post {
                try {
                    FontApplier.applyFontToView(AppUtils.getTextFontId(activity), decorView)
                } catch (_: Exception) { }
            }
        } catch (_: Exception) { }
    }

    private fun applyLanguage() {
        val language = getCurrentLanguage(this)
        // A stored "sys_def" leaves the process locale and resources untouched.
        if (language == "sys_def") {
            return
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(Locale.ROOT)
        // Rewrites the application resources in place, unlike updateBaseContextLocale, which
        // returns a new context. Strings loaded later from this Resources object use the chosen
        // locale.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun clearModerateCaches() {
        // Superset of the UI-hidden trim: the non-critical caches first, then series info and EPG.
        // Each cache has its own try, so one failure does not skip the others.
        clearNonCriticalCaches()
        try {
            SeriesInfoCache.instance?.trimCaches()
        } catch (_: Exception) { }
        try {
            EpgCache.clearAll()
        } catch (_: Exception) { }
    }

    private fun clearNonCriticalCaches() {
        try {
            val cache = RestartHelperCache.getInstance()
            // Locking the LRU cache while it is evicted and the entry list is cleared keeps the
            // two in step for any code that synchronizes on the same object.
            synchronized(cache.lruCache) {
                cache.lruCache.evictAll()
                cache.entries.clear()
            }
        } catch (_: Exception) { }
        try {
            val holder = CacheHolder.INSTANCE
            // Cleared independently of the restart cache, so an exception there still lets this
            // cache be evicted.
            synchronized(holder.cache) { holder.cache.evictAll() }
        } catch (_: Exception) { }
    }

    private fun configureFirebaseAppCheck() {
    }

    private fun configureFirebaseCrashlyticsCollection(firebaseApp: FirebaseApp?) {
        // No Firebase app means Crashlytics was never set up, so the custom keys are not written.
        if (firebaseApp == null) {
            return
        }
        try {
            FirebaseCrashlytics.getInstance().apply {
                setCrashlyticsCollectionEnabled(true)
                setCustomKey("build_type", "release")
                setCustomKey("flavor", "fire")
            }
        } catch (_: Exception) { }
    }

    private fun configureFirebaseEndpoints() {
    }

    private fun configureFirebasePerformanceCollection(firebaseApp: FirebaseApp?) {
        if (firebaseApp == null) {
            return
        }
        // Performance collection is on only when the build is neither debug nor test. For example,
        // a test build gives enabled = false.
        val enabled = !StringUtils.isDebugBuild && !StringUtils.isTestBuild
        try {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled)
        } catch (_: Exception) { }
    }

    private fun ensureFirebaseAppInitialized(): FirebaseApp? {
        return try {
            // getInstance throws IllegalStateException when the default app does not exist yet.
            // Only then does this fall back to initializeApp. A null result tells callers to skip
            // Firebase configuration.
            FirebaseApp.getInstance()
        } catch (_: IllegalStateException) {
            try {
                FirebaseApp.initializeApp(this)
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun getCurrentLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
        val saved = prefs.getString("selected_language", "") ?: ""
        // An explicit saved choice, including "sys_def", wins over the system language.
        if (saved.isNotEmpty()) {
            return saved
        }
        val systemLang = Locale.getDefault().language
        // Only these eleven system languages are passed through. Any other falls back to English,
        // so a device set to "ja" resolves to "en".
        return if (systemLang in listOf("fr", "en", "es", "it", "pt", "pl", "de", "tr", "nl", "ar", "hr")) {
            systemLang
        } else {
            "en"
        }
    }

    private fun isRestoreRestartProcess(): Boolean {
        // Application.getProcessName exists only from API 28. Older devices look up this pid among
        // the running processes, and if that fails they read /proc.
        val processName = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            val activityManager = getSystemService("activity") as? ActivityManager
            activityManager?.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }
                ?.processName
                ?: readProcessNameFromProc()
        }
        // Exact match against the package name plus ":restore_restart". The main process, whose
        // name has no suffix, returns false, and so does a null name.
        return processName == packageName + ":restore_restart"
    }

    private fun logApiKeyPresence() {
    }

    private fun logHotSwapDecision() {
        val stage = when (SurfaceSwapProbe.isSwapSupported(this)) {
            true -> SupportState.SUPPORTED
            false -> SupportState.UNSUPPORTED
            null -> SupportState.UNKNOWN
        }
        when (stage) {
            SupportState.SUPPORTED -> SurfaceSwapProbe.buildSignature()
            SupportState.UNSUPPORTED -> SurfaceSwapProbe.buildSignature()
            SupportState.UNKNOWN -> SurfaceSwapProbe.buildSignature()
        }
    }

    private fun observeSessionState() {
        // Only the first caller registers observers. The flag is reset on failure so a later
        // schedulePostFirstContentWork call can retry.
        if (!sessionObserversRegistered.compareAndSet(false, true)) {
            return
        }
        try {
            val sessionManager = SessionManager.getInstance(this)
            val premiumManager = PremiumManager.getInstance(this)
            // LiveData observers have to be registered on the main thread.
            mainHandler.post {
                try {
                    // These locals are captured by the observers and hold the last value each one
                    // saw. They are touched only on the main thread, where LiveData delivers.
                    var lastUserId: Long? = null
                    var lastPlaylistId: Long? = null
                    var lastPremiumActive: Boolean? = null

                    // Every emission requests a home sync, but a session refresh runs only when
                    // the user id actually changes. The first non-null id counts as a change from
                    // null, while an initial null does not.
                    sessionManager.activeUserIdLive.observeForever(Observer<Long?> { next ->
                        TvHomeSync.requestSync(applicationContext, "session_user_changed", false, false)
                        if (lastUserId != next) {
                            lastUserId = next
                            requestIntegrationSessionRefresh()
                        }
                    })
                    sessionManager.activePlaylistIdLive.observeForever(Observer<Long?> { next ->
                        TvHomeSync.requestSync(applicationContext, "session_playlist_changed", false, false)
                        if (lastPlaylistId != next) {
                            lastPlaylistId = next
                            requestIntegrationSessionRefresh()
                        }
                    })
                    // The refresh fires only on a transition into premium, such as null to true or
                    // false to true. A repeated true or a drop to false only updates
                    // lastPremiumActive.
                    premiumManager.premiumActiveLive.observeForever(Observer<Boolean?> { premiumActive ->
                        RecordingUtils.startBackgroundWork(applicationContext)
                        TvHomeSync.requestSync(applicationContext, "entitlement_changed", false, false)
                        if (premiumActive == true && lastPremiumActive != true) {
                            requestIntegrationSessionRefresh()
                        }
                        lastPremiumActive = premiumActive
                    })
                    // One start-up sync is requested after the three observers are attached.
                    TvHomeSync.requestSync(applicationContext, "app_started", false, false)
                } catch (_: Exception) {
                    sessionObserversRegistered.set(false)
                }
            }
        } catch (_: Exception) {
            sessionObserversRegistered.set(false)
        }
    }

    private fun readProcessNameFromProc(): String? {
        // cmdline ends with NUL bytes, which the trim removes together with whitespace.
        return runCatching {
            // readLine stops at a newline or end of stream. Any I/O failure becomes null through
            // runCatching, and a blank result is also returned as null.
            FileInputStream("/proc/self/cmdline").bufferedReader().use { it.readLine() }
                ?.trim { it <= ' ' }
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    private fun requestIntegrationSessionRefresh() {
        val context = applicationContext
        val refresher = SessionRefresher.lock.getInstance(context)
        val refreshHandler = refresher.handler as Handler
        // Removing the pending task before posting it again debounces refreshes. Three calls 100
        // ms apart leave a single run, 300 ms after the last call.
        refreshHandler.removeCallbacks(refresher.refreshTask as Runnable)
        refreshHandler.postDelayed(refresher.refreshTask as Runnable, 300L)
        BackgroundExecutor.execute {
            val syncContext = applicationContext
            // Each sync has its own try, so a RuntimeException from one integration does not stop
            // the other.
            try {
                PrivaViaSyncWorker.enqueueAllUsers(syncContext)
            } catch (_: RuntimeException) { }
            try {
                SimklSyncWorker.forceSync(
                    syncContext,
                    SessionManager.getInstance(syncContext).getActiveUserId()
                )
            } catch (_: RuntimeException) { }
        }
    }

    private fun resolveDebugAppCheckProvider(): AppCheckProviderFactory? {
        try {
            // Reflection lets this compile and run without a direct reference to the App Check
            // debug class. A missing class or a result of the wrong type yields null.
            val provider = Class.forName("com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory")
                .getMethod("getInstance")
                .invoke(null)
            if (provider is AppCheckProviderFactory) {
                return provider
            }
        } catch (_: Exception) { }
        return null
    }

    fun schedulePostFirstContentWork() {
        // This span covers only the time the task waits in BackgroundExecutor. It ends as soon as
        // the task starts.
        val metricsSpan = Monitor.startSpan("app.post_content_maintenance.queue")
        BackgroundExecutor.execute {
            metricsSpan.end()
            traceStartupPhase("app.post_content_maintenance.work") {
                try {
                    StorageMaintenance.runMaintenance(applicationContext, false)
                    (SessionRefresher.lock.getInstance(applicationContext).refreshTask as Runnable).run()
                } catch (_: Exception) {
                } finally {
                    // Marked ready in finally, so the hooks are released even when maintenance or
                    // the refresh throws.
                    deferredForegroundHooksReady.set(true)
                }
                observeSessionState()
                val warmupContext = applicationContext
                // The warmup gets its own thread so it does not occupy the BackgroundExecutor.
                Thread { BackgroundWarmup.run(warmupContext) }.start()

                // The storage worker runs only while the device is idle and the battery is not
                // low.
                val constraints = Constraints.Builder()
                    .setRequiresDeviceIdle(true)
                    .setRequiresBatteryNotLow(true)
                    .build()
                val request = PeriodicWorkRequest.Builder(
                    StorageMaintenanceWorker::class.java,
                    14L,
                    TimeUnit.DAYS
                )
                    .setConstraints(constraints)
                    .addTag("storage_maintenance_work")
                    .build()
                // The unique name plus the UPDATE policy means repeat calls update the existing
                // 14-day schedule instead of adding a second worker.
                WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
                    "storage_maintenance_work",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request
                )
            }
        }
    }

    /**
     * Being inline, the block runs in the caller's context and its value is returned unchanged.
     * The span ends even if the block throws.
     */
    private inline fun <T> traceStartupPhase(
        phase: String,
        block: () -> T,
    ): T {
        val span = Monitor.startSpan(phase)
        return try {
            block()
        } finally {
            span.end()
        }
    }

    private fun triggerAggressiveMemoryTrim(reason: String) {
        // A trim requested while another is still running is dropped, not queued.
        if (!aggressiveTrimInProgress.compareAndSet(false, true)) {
            return
        }
        memoryTrimScope.launch(Dispatchers.IO) {
            try {
                Log.w(TAG, "Aggressive memory trim: $reason")
            } finally {
                // The flag is cleared in finally, so a failure inside the coroutine cannot block
                // later trims.
                aggressiveTrimInProgress.set(false)
            }
        }
    }

    private fun updateBaseContextLocale(context: Context): Context {
        val language = getCurrentLanguage(context)
        if (language == "sys_def") {
            return context
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(Locale.ROOT)
        // Returns a new context carrying the locale and leaves the passed one unmodified.
        // Locale.setDefault also changes the JVM default for the whole process.
        return context.createConfigurationContext(configuration)
    }

    override fun attachBaseContext(base: Context) {
        val span = Monitor.startSpan("app.attach_base_context")
        try {
            // The locale is applied before super so the application's base context, and the
            // resources read from it, are localized from the start.
            super.attachBaseContext(updateBaseContextLocale(base))
        } finally {
            span.end()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after the superclass has handled the new configuration, so the app's chosen
        // language is applied again on top of it.
        applyLanguage()
    }

    override fun onCreate() {
        val onCreateSpan = Monitor.startSpan("app.onCreate")
        try {
            traceStartupPhase("app.super_onCreate") {
                super.onCreate()
            }
            // The restore_restart process stops here. The finally block still ends the onCreate
            // span.
            if (isRestoreRestartProcess()) {
                return
            }

            var hasRecordingRescheduleRequest = false
            try {
                // This flag is read early but acted on only at the end of onCreate, after the
                // language has been applied.
                hasRecordingRescheduleRequest = applicationContext
                    .getSharedPreferences("restore_restart_state", Context.MODE_PRIVATE)
                    .getBoolean("recording_reschedule_required", false)
            } catch (_: RuntimeException) { }

            // appContext() throws IllegalStateException through checkNotNull until this line runs,
            // and this line is never reached in the restore_restart process.
            instanceRef = this
            AudioCapabilitiesCache.request(this, null, false)
            registerActivityLifecycleCallbacks(fontLifecycleCallbacks)
            traceStartupPhase("app.auto_wake_init") {
                AutoWakeManager.syncState(this)
            }
            traceStartupPhase("app.device_capabilities") {
                StringUtils.initDeviceCapabilities(this)
            }

            traceStartupPhase("app.surface_probe_dispatch") {
                SurfaceSwapProbe.startProbe(this)
                logHotSwapDecision()
            }
            traceStartupPhase("app.api_config_diagnostic") {
                logApiKeyPresence()
            }
            traceStartupPhase("app.firebase_endpoints") {
                configureFirebaseEndpoints()
            }
            traceStartupPhase("app.firebase_performance") {
                val appEnsured = traceStartupPhase("app.firebase_app_ensure") {
                    ensureFirebaseAppInitialized()
                }
                traceStartupPhase("app.firebase_performance_configure") {
                    configureFirebasePerformanceCollection(appEnsured)
                }
            }
            traceStartupPhase("app.firebase_appcheck") {
                configureFirebaseAppCheck()
            }
            traceStartupPhase("app.night_mode") {
                // Forces dark mode for every activity, whatever the system setting is.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }

            // Measures the delay between creating the thread and the moment it starts running.
            val backgroundInitSpan = Monitor.startSpan("app.background_init.queue")
            Thread {
                backgroundInitSpan.end()
                traceStartupPhase("app.background_init.work") {
                    traceStartupPhase("app.firebase_crashlytics") {
                        try {
                            // If initializeApp throws IllegalStateException or returns null, the
                            // code falls back to getInstance. If both fail, the Crashlytics
                            // configuration receives null and does nothing.
                            var firebaseApp: FirebaseApp? = try {
                                FirebaseApp.initializeApp(this)
                            } catch (_: IllegalStateException) {
                                null
                            }
                            if (firebaseApp == null) {
                                firebaseApp = runCatching {
                                    FirebaseApp.getInstance()
                                }.getOrNull()
                            }
                            configureFirebaseCrashlyticsCollection(firebaseApp)
                        } catch (_: IllegalStateException) { }
                    }

                    traceStartupPhase("app.timezone_init") {
                        // Sets AppInitializer.initialized only when the start-up succeeds, so a
                        // failure leaves it false and a later call retries.
                        AppInitializer.initialize(this)
                    }

                    traceStartupPhase("app.trakt_auth_prewarm") {
                        val context = applicationContext
                        // Preferences are loaded only when they are still unset, and the load runs
                        // on TraktAuthStore's own executor, so this thread does not wait for it.
                        if (TraktAuthStore.sharedPrefs == null) {
                            TraktAuthStore.prefsExecutor.execute { TraktAuthStore.loadPrefs(context) }
                        }
                    }

                    // Assigned last on this thread, after the Firebase, time-zone and Trakt phases
                    // have finished.
                    AppHolder.context = applicationContext
                }
            }.start()
            traceStartupPhase("app.apply_language") {
                applyLanguage()
            }

            if (hasRecordingRescheduleRequest) {
                // Background work for recordings starts only when the restore state asked for a
                // reschedule.
                RecordingUtils.startBackgroundWork(applicationContext)
            }
        } finally {
            onCreateSpan.end()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Low memory takes the heaviest path: the raster cache, the moderate caches, Glide's
        // memory cache, and an aggressive trim.
        DitheredGradientDrawable.releaseRasterCache()
        clearModerateCaches()
        try {
            Glide.get(this).clearMemory()
        } catch (_: Exception) { }
        triggerAggressiveMemoryTrim("on_low_memory")
    }

    override fun onTerminate() {
        // Holding AutoWakeManager.lock while the fields are read and nulled means code
        // synchronized on the same lock sees either the full state or none of it.
        synchronized(AutoWakeManager.lock) {
            val receiver = AutoWakeManager.receiver
            val context = AutoWakeManager.appContext
            AutoWakeManager.receiver = null
            AutoWakeManager.appContext = null
            AutoWakeManager.pendingCallback?.let(
                AutoWakeManager.handler::removeCallbacks
            )
            AutoWakeManager.pendingCallback = null
            if (receiver != null && context != null) {
                try {
                    context.unregisterReceiver(receiver)
                } catch (_: IllegalArgumentException) { }
            }
            val wm = AutoWakeManager.windowManager
            val overlay = AutoWakeManager.overlayView
            AutoWakeManager.windowManager = null
            AutoWakeManager.overlayView = null
            if (wm != null && overlay != null) {
                try {
                    wm.removeViewImmediate(overlay)
                } catch (_: RuntimeException) { }
            }
        }
        // Cancelling the shared scope after the auto-wake teardown stops any coroutines still
        // running in it.
        AppScope.scope.cancel()
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels from RUNNING_LOW (10) upward release the gradient raster cache before the tier
        // checks below.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            DitheredGradientDrawable.releaseRasterCache()
        }
        try {
            Glide.get(this).trimMemory(level)
        } catch (_: Exception) { }
        // Branches are tested from the highest constant down, after the UI_HIDDEN (20) special
        // case. For example, 40 matches BACKGROUND and clears the moderate caches, 15 matches
        // RUNNING_CRITICAL and also clears Glide, and 5 only reaches Glide's own trim.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            clearNonCriticalCaches()
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            clearModerateCaches()
            try {
                Glide.get(this).clearMemory()
            } catch (_: Exception) { }
            triggerAggressiveMemoryTrim("trim_complete")
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearModerateCaches()
            triggerAggressiveMemoryTrim("trim_moderate")
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearModerateCaches()
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            clearModerateCaches()
            try {
                Glide.get(this).clearMemory()
            } catch (_: Exception) { }
            triggerAggressiveMemoryTrim("running_critical")
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            clearModerateCaches()
        }
    }

    companion object {
        private const val TAG = "MyApplication"

        private const val RELEASE_BUILD_TYPE = "release"

        private const val POST_FIRST_CONTENT_DELAY_MS = 1500L

        @Volatile
        @JvmField
        var instanceRef: MyApplication? = null

        /** Runs the application's debounced integration session refresh (for the Java task classes). */
        @JvmStatic
        fun runRequestIntegrationSessionRefresh(app: MyApplication) {
            app.requestIntegrationSessionRefresh()
        }

        @JvmStatic
        fun appContext(): Context {
            // Throws IllegalStateException when no instance has been recorded yet.
            return checkNotNull(instanceRef).applicationContext
        }
    }

    /**
     * Bound to the main looper. observeSessionState posts its LiveData registration through this
     * handler.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var lastContentBackgroundElapsedMs: Long = 0

    @JvmField val postFirstContentWorkScheduled = AtomicBoolean(false)
    /**
     * Becomes true once post-first-content maintenance has finished or failed, and it is never set
     * back to false in this class.
     */
    @JvmField val deferredForegroundHooksReady = AtomicBoolean(false)
    private val sessionObserversRegistered = AtomicBoolean(false)
    /**
     * Guards triggerAggressiveMemoryTrim so that only one trim coroutine runs at a time.
     */
    val aggressiveTrimInProgress = AtomicBoolean(false)
}
