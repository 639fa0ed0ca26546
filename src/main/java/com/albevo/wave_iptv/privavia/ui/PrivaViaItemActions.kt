/*
 * Runs one item's action session for a fragment: a styled dialog lists labelled actions, and each
 * action re-checks isActive before it runs. The list add/remove action builds a JSON body and
 * sends it through the repository's mutate on its IO executor. release ends the session by setting
 * stopped, dismissing the dialog, clearing the handler's posts and detaching the lifecycle
 * observer. Once a request completes, or the host is destroyed, release runs.
 */
package com.albevo.wave_iptv.privavia.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import auth.TraktAuth
import com.albevo.wavetvplayer.R
import data.ServerReference
import data.XCPlayerRepository
import dialogs.MdbListAuth
import java.util.concurrent.CompletableFuture
import org.json.JSONArray
import org.json.JSONObject
import account.SessionManager

internal object PrivaViaItemActions {

    private class Actions(
        val host: Fragment,
        val reference: ServerReference,
        title: String,
        val interactive: Boolean,
        val label: String?,
        val details: JSONObject?
    ) : DefaultLifecycleObserver {

        /**
         * Application context, so later checks do not need the fragment's own context.
         */
        val ctx: Context = host.requireContext().applicationContext
        val repo: XCPlayerRepository = XCPlayerRepository.getInstance(ctx)
        /**
         * The user and provider group are captured once, and isActive compares against them, so
         * switching either turns later actions into no-ops.
         */
        val watchedUid = SessionManager.getInstance(ctx).getActiveUserId()
        val watchedGroup = repo.getProviderSnapshot(watchedUid).groupId
        val handler = Handler(Looper.getMainLooper())

        var dialog: AlertDialog? = null
        /**
         * Only release sets this, and once it is true isActive always fails.
         */
        var stopped = false

        init {
            host.lifecycle.addObserver(this)
        }

        // Replaces any open dialog with a titled list; each label runs the action at the same index.
        fun showActions(title: String, labels: List<String>, actions: List<() -> Unit>) {
            if (!isActive()) { release(); return }
            // The replaced dialog's cancel listener is detached first, so it cannot release this
            // session.
            dialog?.setOnCancelListener(null)
            dialog?.dismiss()
            val builder = MdbListAuth.builder(host.requireContext()).setTitle(title)
            // The click re-checks isActive, because state can change while the dialog is open.
            builder.setItems(labels.toTypedArray()) { _, which -> if (isActive()) actions[which]() }
            val created = MdbListAuth.createStyled(builder.setNegativeButton(R.string.ui_cancel) { _, _ -> release() }, null)
            dialog = created
            created.setOnCancelListener { release() }
            created.show()
            MdbListAuth.styleDialog(created)
        }

        fun release() {
            stopped = true
            dialog?.dismiss()
            dialog = null
            handler.removeCallbacksAndMessages(null)
            host.lifecycle.removeObserver(this)
        }

        fun isActive(): Boolean {
            // Every condition must hold, including that the user ID has not changed since
            // construction.
            if (stopped || !host.isAdded || SessionManager.getInstance(ctx).getActiveUserId() != watchedUid) return false
            val snapshot = repo.getProviderSnapshot(watchedUid)
            if (!snapshot.active || snapshot.groupId != watchedGroup) return false
            val session = repo.sessionStore.getSession()
            return session.signedIn && session.enabled && TraktAuth.hasBackendSession(ctx)
        }

        fun <T> onCompleteOnMain(future: CompletableFuture<T>) {
            // The result is handled on the main thread once the request finishes.
            val onDone: (T?, Throwable?) -> Unit = { _, _ -> handler.post { release() } }
            // Success and failure both reach onDone, which ignores them and posts release to the
            // main thread, so one request ends the session.
            future.whenComplete { result, error -> onDone(result, error) }
        }

        fun updateListItem(listId: String, add: Boolean) {
            // A non-numeric list ID such as "abc" returns without a request, while "42" passes.
            if (!isActive() || listId.toLongOrNull() == null) return
            val item = JSONObject().apply {
                // toLong throws if tmdbId is non-numeric.
                if (reference.tmdbId.isNotEmpty()) put("tmdb", reference.tmdbId.toLong())
                if (reference.imdbId.isNotEmpty()) put("imdb", reference.imdbId)
            }
            val body = JSONObject()
                .put(if (reference.kind == "movie") "movies" else "shows", JSONArray().put(item))
            val cacheKey = "list_" + listId + "_" + reference.cacheKey()
            // For example, listId 42 with add gives "/lists/42/items/add".
            val path = "/lists/$listId/items/" + if (add) "add" else "remove"
            val bodyText = body.toString()
            val future = repo.mutate(repo.ioExecutor, watchedUid) {
                repo.sendRequest("POST", cacheKey, path, bodyText)
            }
            onCompleteOnMain(future)
        }

        /**
         * Destroying the host releases the session even if no action ran.
         */
        override fun onDestroy(owner: LifecycleOwner) = release()
    }
}
