/*
 * Loads one page of the sync report for the user who was active when the model was created and
 * publishes the result through LiveData for the report dialog. refresh runs at most one fetch at a
 * time on the repository's executor and handles the result on the main thread. If calls overlap,
 * they are merged into one follow-up reload. While the report is still running, it polls every two
 * seconds. isSessionValid gates every step, so a change of user, account or list version stops all
 * further loading.
 */
package com.albevo.wave_iptv.privavia.ui

import account.SessionManager
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.albevo.wavetvplayer.R
import java.util.concurrent.ExecutorService
import app.cache2.EpgProgressCallback
import app.privavia.sync.AuthStore
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.ReportState

class PrivaViaSyncReportViewModel(application: Application) : AndroidViewModel(application) {
    val syncRepository = PrivaViaRepository.getInstance(application)
    val stateData = MutableLiveData<ReportState>()
    val errorData = MutableLiveData<Int?>()
    val loadingData = MutableLiveData(false)
    val scopeData = MutableLiveData("all")
    val pageSize = 100
    private val sessionManager = SessionManager.getInstance(application)
    val sessionId = sessionManager.getActiveUserId()
    /**
     * Captured once at construction. Any later change to the list version makes isSessionValid
     * false for the rest of the model's life.
     */
    private val baseVersion = syncRepository.getStatus(sessionId).listVersion
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    var pageIndex = 0
    val refreshTask = Runnable { refresh() }
    var loading = false
    /**
     * Records a refresh requested during a load. Many such calls still produce only one reload.
     */
    var reloadRequested = false
    private var cleared = false

    override fun onCleared() {
        cleared = true
        // Removes the pending poll and any completion posted but not yet run. cleared also makes
        // every later isSessionValid check fail.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun isSessionValid(): Boolean =
        !cleared &&
            sessionManager.getActiveUserId() == sessionId &&
            (syncRepository.session as AuthStore).hasAccount(sessionId) &&
            syncRepository.getStatus(sessionId).listVersion == baseVersion

    fun refresh() {
        if (!isSessionValid()) return
        if (loading) {
            // Another load is running; reload once it completes.
            reloadRequested = true
            return
        }
        // A manual refresh cancels a queued poll, so two fetches are not started.
        mainHandler.removeCallbacks(refreshTask)
        loading = true
        loadingData.setValue(true)
        val scope = scopeData.value ?: "all"
        // pageIndex is used directly as the item offset, for example 200 for the third page of
        // 100.
        val offset = pageIndex
        // The repository takes an empty filter for "all".
        val filter = if (scope == "all") "" else scope
        syncRepository.fetchAsync(
            syncRepository.executor as ExecutorService,
            sessionId,
            EpgProgressCallback(syncRepository, filter, offset, pageSize),
        ).whenComplete { report, throwable ->
            mainHandler.post {
                // The flags reset before the session check, so loading never stays stuck at true.
                loading = false
                loadingData.setValue(false)
                if (!isSessionValid()) return@post
                // A requested reload discards this result and fetches again with the current
                // filter and offset.
                if (reloadRequested) {
                    reloadRequested = false
                    refresh()
                    return@post
                }
                // On failure, errorData is set but stateData keeps the last good report.
                if (throwable != null || report == null) {
                    errorData.setValue(if (scope == "all") R.string.privavia_report_load_failed else R.string.privavia_report_filter_failed)
                    return@post
                }
                errorData.setValue(null)
                stateData.setValue(report as ReportState)
                // Polls again in 2 seconds while the report is running. A manual refresh cancels
                // that pending poll.
                if (report.running && isSessionValid()) {
                    mainHandler.postDelayed(refreshTask, 2_000L)
                }
            }
        }
    }
}
