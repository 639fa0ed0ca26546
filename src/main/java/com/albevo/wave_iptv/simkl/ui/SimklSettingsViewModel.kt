/*
 * Holds the screen's sync state for the active user as LiveData and runs its async work.
 * currentKey and isCurrent pair the user id with the stored state revision, so work started under
 * one key can be checked against the present one. trackFuture raises progress, clears errors and
 * hands the generation and key captured at start to SimklPostCallback. schedulePoll posts delayed
 * polls on the main looper, and reset, refresh and onCleared bump the generation or clear those
 * posts.
 */
package com.albevo.wave_iptv.simkl.ui

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable
import account.SessionManager
import actions.SimklPostCallback
import app.dao.AppDaoImpl
import app.dao.DeviceCodeResponse
import app.dao.SimklDeviceCodeState
import app.dao.SyncManager
import java.util.concurrent.CompletableFuture

/** ViewModel for [SimklSettingsFragment]. */
class SimklSettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both managers come from getInstance, so this model shares them with the rest of the app.
     */
    val syncManager = SyncManager.getInstance(application)
    val sessionManager = SessionManager.getInstance(application)
    /** User whose state the screen currently shows. */
    var activeUserId = sessionManager.getActiveUserId()

    /** Bumped to invalidate callbacks started before a reset or user change. */
    var generation = 0L
    var pending = false

    val state = MutableLiveData<SimklDeviceCodeState?>()
    val progress = MutableLiveData(false)
    val actionResult = MutableLiveData<Any?>()
    val errorRes = MutableLiveData<Int?>()
    val pendingNotice = MutableLiveData<Any?>()

    /**
     * Polls are posted on the main looper, so their runnables run on the UI thread where setValue
     * is allowed.
     */
    val handler = Handler(Looper.getMainLooper())

    /** User id and state revision the screen was built from. */
    fun currentKey(): Pair<Long, Long> =
        activeUserId to syncManager.loadSyncState(activeUserId).revision

    /** Picks up a change of the active user and reloads the state. */
    fun refresh() {
        // reset runs before activeUserId is replaced, so its counter reset applies to the previous
        // user.
        if (activeUserId != sessionManager.getActiveUserId()) {
            reset()
            activeUserId = sessionManager.getActiveUserId()
            generation++
            progress.setValue(false)
            errorRes.setValue(null)
            pendingNotice.setValue(null)
        }
        state.setValue(syncManager.loadSyncState(activeUserId))
    }

    /**
     * A key like (7, 3) stops matching once another user becomes active or user 7's revision moves
     * past 3.
     */
    fun isCurrent(key: Pair<Long, Long>): Boolean =
        sessionManager.getActiveUserId() == key.first &&
            syncManager.loadSyncState(key.first).revision == key.second

    fun trackFuture(future: CompletableFuture<*>, refreshOnSuccess: Boolean, destination: (Any?) -> Unit) {
        val key = currentKey()
        val gen = generation
        // setValue must be called on the main thread, so trackFuture must be too.
        progress.setValue(true)
        errorRes.setValue(null)
        val callback = SimklPostCallback(this,
            gen, key, refreshOnSuccess, destination
        )
        // whenComplete fires on both success and failure, on whichever thread completes the
        // future.
        future.whenComplete(callback::invoke)
    }

    /** Posts the next poll after the interval (in seconds) given by [auth]. */
    fun schedulePoll(auth: DeviceCodeResponse, userId: Long, gen: Long) {
        // The interval is in seconds, so 5 becomes a 5000 ms delay.
        handler.postDelayed(TwoIdTaskRunnable(this, userId, gen, auth, 20), auth.pollIntervalSeconds * 1000L)
    }

    override fun onCleared() {
        reset()
        // Clears every queued poll so none runs after the model is gone.
        handler.removeCallbacksAndMessages(null)
    }

    fun reset() {
        (syncManager.auth as AppDaoImpl).resetRecordingCounter(activeUserId)
        pending = false
        // refresh also increments the generation after calling reset, so a user change advances it
        // by two.
        generation++
        actionResult.setValue(null)
        progress.setValue(false)
    }
}
