/*
 * Holds the library page being shown, a back stack of earlier pages, and a request token that
 * invalidates loads still in flight. Each new load or page change raises the token. The
 * repository's read executor does the fetch, and completion handlers receive the token and page
 * snapshot so results for an older token can be dropped. The user id and list version are captured
 * once at construction; isSessionActive compares them with live values, so the model goes stale
 * after a user or list change. List edits run on the write executor and block other loads while
 * pending.
 */
package com.albevo.wave_iptv.privavia.ui

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.content.CallbackDispatcher
import app.privavia.PrivaViaCallbackFactory
import app.privavia.PrivaViaLibraryErrorHandler
import app.privavia.PrivaViaLibraryRefreshHandler
import app.privavia.PageLoadContinuation
import app.privavia.Page
import app.playback.TaskRunnable
import app.jalmevan.ResultMapper
import app.privavia.sync.AuthStore
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.TraktSyncTask
import account.SessionManager
import trakt.sync.TraktSyncUtils
import com.google.firebase.remoteconfig.internal.DispatchCallback
import org.json.JSONObject
import java.util.ArrayDeque
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService

class PrivaViaLibraryViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Used to chain page fetches. If the token or session is out of date, it returns an
         * already failed future ("stale_session") so the chain stops. Otherwise it fetches the
         * page path at the cursor and hands the result, together with the index, offset, token and
         * accumulated records, to PageLoadContinuation.
         */
        @JvmStatic
        fun fetchIfCurrent(
            index: Int,
            requestToken: Long,
            offset: Long,
            viewModel: PrivaViaLibraryViewModel,
            cursor: String?,
            records: List<Any?>,
            state: Page
        ): CompletableFuture<*> {
            if (!viewModel.isCurrent(requestToken)) {
                return CompletableFuture<Any?>().also { it.completeExceptionally(IllegalStateException("stale_session")) }
            }
            val repository = viewModel.repository
            return repository.fetchAsync(
                repository.readExecutor as ExecutorService,
                viewModel.sessionId,
                TraktSyncTask(repository, state.path, cursor, 1)
            ).thenCompose(
                ResultMapper(
                    PageLoadContinuation(index, offset, requestToken, viewModel, cursor, records, state),
                    13
                )
            )
        }
    }
    var loading = false
    /**
     * Example: a load starts with token 3, then openList raises it to 4; isCurrent(3) is now
     * false, so handlers holding 3 can ignore their result.
     */
    var requestToken = 0L
    val repository: PrivaViaRepository = PrivaViaRepository.getInstance(application)
    val pageState = MutableLiveData<Page>()
    val messages = MutableLiveData<Any>()
    val history = ArrayDeque<Page>()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    val session: SessionManager = SessionManager.getInstance(application)
    val sessionId: Long = session.getActiveUserId()
    /**
     * The name profileId stands, but it holds the list version, which isSessionActive checks
     * against the current status.
     */
    val profileId: Long = repository.getStatus(sessionId).listVersion
    var stateKey: String = repository.getStateKey(sessionId)
    val refreshTask = TaskRunnable(this, 15)
    override fun onCleared() {
        // Raising the token makes pending callbacks fail isCurrent. Removing all messages drops
        // anything posted to the main handler.
        requestToken += 1
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun isSessionActive(): Boolean {
        if (session.getActiveUserId() != sessionId) return false
        val status = repository.getStatus(sessionId)
        val premiumState = repository.session as AuthStore
        // The session counts as active only when every condition holds: the account is linked, the
        // list version is unchanged, the feature status reports both premium and hasTimestamp, and
        // Trakt is logged in.
        return status.linked &&
            status.listVersion == profileId &&
            premiumState.getFeatureStatus().premium &&
            premiumState.getFeatureStatus().hasTimestamp &&
            TraktSyncUtils.isTraktLoggedIn(getApplication<Application>())
    }

    fun isCurrent(token: Long): Boolean = requestToken == token && isSessionActive()

    /**
     * When append is false, the page is fetched from its start; when true, the next page is
     * appended. The new token is stored before loading is set, so any earlier request becomes
     * stale at once.
     */
    fun loadNextPage(append: Boolean) {
        val state = pageState.getValue() ?: return
        val offset = state.offset
        val cursor = state.cursor
        var path = state.path
        if (path.isBlank() || state.loading || !isSessionActive()) return
        val token = requestToken + 1
        requestToken = token
        pageState.setValue(state.copy(loading = true, error = null))
        // Offset paging is used only when appending without a cursor. For example, offset 40 on
        // "/lists/x" becomes "/lists/x?offset=40".
        if (append && (cursor.isNullOrBlank()) && offset > 0) {
            path = Uri.parse(path)
                .buildUpon()
                .appendQueryParameter("offset", offset.toString())
                .build()
                .toString()
        }
        // The note is sent only on a fresh load of a page that has no records yet. Its error
        // handler gets the same token and snapshot.
        if (!append && state.records.isEmpty()) {
            repository.sendNote(sessionId, "page:$path:")
                .whenComplete(
                    CallbackDispatcher(
                        PrivaViaLibraryErrorHandler(this, token, state, 0),
                        17
                    )
                )
        }
        // A cursor is passed only when appending, so a fresh load always starts from the first
        // page.
        repository.fetchAsync(
            repository.readExecutor as ExecutorService,
            sessionId,
            TraktSyncTask(repository, path, if (append) cursor else null, 1)
        ).whenComplete(
            CallbackDispatcher(
                PrivaViaLibraryRefreshHandler(this, token, state, append),
                18
            )
        )
    }

    fun openList(
        path: String,
        title: String,
        kind: String,
        writableListId: String? = null
    ) {
        // The stored copy has loading cleared, so going back does not restore a page stuck
        // mid-load.
        pageState.getValue()?.let { history.push(it.copy(loading = false)) }
        // The token is raised before the new page is set, so results still pending for the old
        // page become stale.
        requestToken += 1
        pageState.setValue(Page(path, title, kind, writableListId = writableListId))
        if (path.length > 0) {
            loadNextPage(false)
        }
    }

    fun setQueryParam(key: String, value: String?) {
        val state = pageState.getValue() ?: return
        val builder = Uri.parse(state.path)
        val uri = builder.buildUpon().clearQuery()
        // Paging parameters are dropped so the list restarts from the first page
        for (name in builder.getQueryParameterNames()) {
            if (name == key || name == "offset" || name == "cursor") continue
            for (item in builder.getQueryParameters(name)) {
                uri.appendQueryParameter(name, item)
            }
        }
        // A null or blank value simply removes the key. For example, "/x?genre=a&offset=20" with
        // genre set to b becomes "/x?genre=b". Parameters that repeat keep all of their values.
        if (!value.isNullOrBlank()) {
            uri.appendQueryParameter(key, value)
        }
        requestToken += 1
        pageState.setValue(
            Page(
                Objects.requireNonNull(uri.build().toString()),
                state.title,
                state.kind,
                writableListId = state.writableListId
            )
        )
        loadNextPage(false)
    }

    fun updateList(kind: String, id: String, action: String, body: JSONObject, refresh: () -> Unit) {
        // List edits are refused while the session is inactive or a load is running.
        if (!isSessionActive() || (pageState.getValue()?.loading ?: false)) return
        // The token is read but not raised. A page change during the write raises it, and the
        // callback factory receives this value.
        val token = requestToken
        // Setting loading here blocks loadNextPage and any further updateList calls until the
        // write's completion handler runs.
        pageState.setValue(pageState.getValue()?.copy(loading = true))
        repository.fetchAsync(
            repository.writeExecutor as ExecutorService,
            sessionId,
            DispatchCallback(repository, id, kind, action, body.toString(), 10)
        ).whenComplete(
            CallbackDispatcher(
                PrivaViaCallbackFactory(this, token, refresh, 2),
                16
            )
        )
    }
}
