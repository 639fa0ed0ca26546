package com.albevo.wave_iptv.privavia.ui

import account.SessionManager
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.content.CallbackDispatcher
import app.epg3.EpgGroupSelector
import app.epg3.ValueSupplier
import app.privavia.SyncStatus
import app.privavia.sync.DeviceCode
import app.privavia.sync.LongHolder
import app.privavia.sync.PrivaViaImportPreview
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.PrivaViaStatus
import app.privavia.sync.SyncTask
import app.privavia.PrivaViaSettingsErrorHandler
import java.util.concurrent.CompletableFuture

/** ViewModel for [PrivaViaSettingsFragment]: the shown user's PrivaVia status and the work started from the screen. */
class PrivaViaSettingsViewModel(application: Application) : AndroidViewModel(application) {

    @JvmField val repository: PrivaViaRepository = PrivaViaRepository.getInstance(application)
    @JvmField val sessionManager: SessionManager = SessionManager.getInstance(application)
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /** The user whose state the screen shows. */
    @JvmField val store = LongHolder().also { it.value = sessionManager.getActiveUserId() }

    /** Bumped to invalidate results of work started before a reset or user change. */
    @JvmField var generation = 0L
    /** The user of the running connection attempt; -1 when none runs. */
    @JvmField var pendingJobId = -1L
    /** When the device code of the running connection attempt was shown; -1 when none is. */
    @JvmField var deviceCodeTime = -1L

    @JvmField val status = MutableLiveData<PrivaViaStatus?>()
    @JvmField val syncResult = MutableLiveData<SyncStatus?>()
    /** A string resource to show once as a toast; the screen clears it after showing. */
    @JvmField val reportState = MutableLiveData<Int?>()
    @JvmField val deviceCode = MutableLiveData<DeviceCode?>()
    @JvmField val lastResult = MutableLiveData<PrivaViaImportPreview?>()
    @JvmField val syncing = MutableLiveData(false)
    @JvmField val busy = MutableLiveData(false)

    /** Set when syncing turns on, used up by the screen when it opens the sync report. */
    private var pendingSync = false
    private var cleared = false

    /** The shown user and its account session (slug, generation, linked, disconnecting). */
    fun currentKey(): Pair<String, String> {
        val userId = store.value
        val current = repository.getStatus(userId)
        return userId.toString() to
            "${current.profileSlug}:${current.listVersion}:${current.linked}:${current.disconnecting}"
    }

    /** True while the shown user is still the active one and its account session is unchanged since the key was taken. */
    fun isValid(pair: Pair<*, *>?): Boolean =
        !cleared && pair != null && sessionManager.getActiveUserId() == store.value && pair == currentKey()

    /** True while a result started for this user under this generation still belongs to the screen. */
    fun isCurrent(userId: Long, gen: Long): Boolean =
        !cleared && store.value == userId && generation == gen && sessionManager.getActiveUserId() == userId

    /**
     * Picks up a change of the active user, then reloads the status; with force the proxy's
     * feature answer is asked again too.
     */
    fun refresh(force: Boolean) {
        val active = sessionManager.getActiveUserId()
        if (store.value != active) {
            // Reset runs before the user changes, so the attempt it cancels is the left user's.
            resetState()
            store.value = active
            status.setValue(null)
            reportState.setValue(null)
        }
        val userId = store.value
        val gen = generation
        CompletableFuture.supplyAsync(ValueSupplier(this, userId, 4), repository.readExecutor)
            .whenComplete(CallbackDispatcher(PrivaViaSettingsErrorHandler(this, userId, gen, 0), 22))
        if (force) {
            PrivaViaRepository.runAsync(repository.executor, SyncTask(repository, 0))
                .whenComplete(CallbackDispatcher(PrivaViaSettingsErrorHandler(this, userId, gen, 1), 23))
        }
    }

    fun setSyncing(value: Boolean) {
        pendingSync = value
        syncing.setValue(value)
    }

    /** True once after syncing turned on. */
    fun consumePendingSync(): Boolean {
        val pending = pendingSync
        pendingSync = false
        return pending
    }

    /**
     * Ends the connection attempt and drops the results of work still running, so none of them
     * reaches the screen.
     */
    fun cancel() {
        pendingJobId = -1L
        deviceCodeTime = -1L
        generation++
        busy.setValue(false)
        deviceCode.setValue(null)
    }

    /** Cancels as [cancel] does and clears what the screen showed from earlier work. */
    fun resetState() {
        cancel()
        lastResult.setValue(null)
        syncResult.setValue(null)
        setSyncing(false)
    }

    override fun onCleared() {
        cleared = true
        cancel()
        // Drops results already posted, so none runs after the view model is cleared.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Tracks [future] for the screen: busy until it completes, then onComplete gets the
         * result on the main thread, or reportState the error. With flag 2 the result is dropped
         * (and the status reloaded) when the key changed meanwhile; without it (4) it is delivered
         * anyway, for work that changes the key itself (connecting, disconnecting).
         */
        @JvmStatic
        fun launchSync(
            model: PrivaViaSettingsViewModel,
            future: CompletableFuture<*>,
            onComplete: Function1<*, *>,
            flags: Int
        ) {
            val pair = if (flags and 2 != 0) model.currentKey() else null
            val userId = model.store.value
            val gen = model.generation
            model.busy.setValue(true)
            model.reportState.setValue(null)
            @Suppress("UNCHECKED_CAST")
            val callback = onComplete as Function1<String, Unit>
            future.whenComplete(
                CallbackDispatcher(EpgGroupSelector(model, userId, gen, pair == null, pair, callback), 21)
            )
        }
    }
}
