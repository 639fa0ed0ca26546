/*
 * Adds or removes one media item on a remote list for the account that was active at construction,
 * and shows a choice dialog for that flow. The account id and list version are captured once, and
 * isSyncAllowed compares them with current values before each dialog and each request. A switch of
 * account, an unlink or a list change therefore turns later steps into no-ops. Requests run on the
 * repository's rating executor, and cancel tears down the dialog, pending handler work and the
 * lifecycle observer; onStop calls it.
 */
package app.privavia

import account.SessionManager
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.content.CallbackDispatcher
import app.privavia.sync.AuthStore
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.MediaId
import app.onboarding.callbacks.DialogCancelListener
import app.sports.ClickDispatcher
import ui.DialogUtils
import com.google.firebase.remoteconfig.internal.DispatchCallback
import com.albevo.wavetvplayer.R
import androidx.appcompat.app.AlertDialog
import listeners.ListChoiceDispatcher
import org.json.JSONArray
import org.json.JSONObject
import trakt.sync.TraktSyncUtils
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService

class PrivaViaSyncController(
    @JvmField val fragment: Fragment,
    @JvmField val item: MediaId,
    listSlug: String,
    @JvmField val isMovie: Boolean,
    @JvmField val slug: String?,
    val extras: JSONObject?,
) : DefaultLifecycleObserver {
    /**
     * Application context keeps the fields independent of the activity; requireContext throws if
     * the fragment is not attached at construction.
     */
    @JvmField val context = fragment.requireContext().applicationContext
    @JvmField val repository = PrivaViaRepository.getInstance(context)
    @JvmField val accountId = SessionManager.getInstance(context).activeUserId
    /**
     * Snapshot of the list version at construction; isSyncAllowed rejects every later step once
     * the stored version differs.
     */
    val syncVersion = repository.getStatus(accountId).listVersion
    @JvmField val handler = Handler(Looper.getMainLooper())
    
    /**
     * Only one choice dialog is tracked at a time; showing another replaces this reference.
     */
    var dialog: AlertDialog? = null
    /**
     * Set only by cancel and never reset, so a cancelled controller refuses all further sync.
     */
    var cancelled = false

    fun showChoiceDialog(title: String, labels: List<String>, values: List<*>) {
        // When sync is no longer allowed the whole controller is cancelled, not just this dialog
        // skipped.
        if (!isSyncAllowed()) {
            cancel()
            return
        }
        
        val prevDialog = dialog
        if (prevDialog != null) {
            // The replaced dialog loses its cancel listener before dismissal, so it can no longer
            // call back into this controller.
            prevDialog.setOnCancelListener(null)
            prevDialog.dismiss()
        }
        
        val config = DialogUtils.createBuilder(fragment.requireContext()).setTitle(title)
        config.setItems(labels.toTypedArray(), ListChoiceDispatcher(this@PrivaViaSyncController, values, 5))
        
        val newDialog = DialogUtils.buildDialog(
            config.setNegativeButton(R.string.ui_cancel, ClickDispatcher(this@PrivaViaSyncController, 15)),
            null
        )
        dialog = newDialog
        newDialog.setOnCancelListener(DialogCancelListener(this@PrivaViaSyncController, 4))
        newDialog.show()
        DialogUtils.prepareDialogViews(newDialog)
    }

    fun observeFuture(future: CompletableFuture<*>) {
        future.whenComplete(
            CallbackDispatcher(
                PrivaViaSyncErrorHandler(this@PrivaViaSyncController, 1),
                13
            )
        )
    }

    fun syncItem(listId: String, add: Boolean) {
        val imdbId = item.imdbId
        val tmdbId = item.tmdbId
        
        if (!isSyncAllowed()) return
        // List ids must parse as a Long; a non-numeric or empty id sends nothing.
        if (listId.toLongOrNull() == null) return
        
        val ids = JSONObject()
        
        // Each id is added only when non-empty, and tmdb is sent as a JSON number parsed with
        // toLong; with both ids empty the ids object stays empty.
        if (tmdbId.isNotEmpty()) {
            ids.put("tmdb", tmdbId.toLong())
        }
        if (imdbId.isNotEmpty()) {
            ids.put("imdb", imdbId)
        }
        
        // Any media type other than "movie" counts as a show, e.g. tmdbId "1399" on a show gives
        // {"shows":[{"tmdb":1399}]}.
        val type = if (item.mediaType == "movie") "movies" else "shows"
        val payload = JSONObject().put(type, JSONArray().put(ids))
        
        // The request key joins the list id and item key, and the path ends in add or remove, e.g.
        // /lists/42/items/add.
        observeFuture(
            repository.fetchAsync(
                repository.ratingExecutor as ExecutorService,
                accountId,
                DispatchCallback(
                    repository,
                    "POST",
                    "list_${listId}_${item.key()}",
                    "/lists/$listId/items/${if (add) "add" else "remove"}",
                    payload.toString(),
                    10
                )
            )
        )
    }

    // the same account must still be active and linked, with unchanged list state
    fun isSyncAllowed(): Boolean {
        // Cheap local checks come first; the repository and session are queried only for a live,
        // attached controller.
        if (cancelled || !fragment.isAdded) return false
        val currentAccountId = SessionManager.getInstance(context).activeUserId
        if (currentAccountId != accountId) return false
        
        val status = repository.getStatus(accountId)
        if (!status.linked || status.listVersion != syncVersion) return false
        
        // Besides the link and version checks, the session's feature status must report premium
        // and a timestamp.
        val premium = (repository.session as AuthStore).getFeatureStatus()
        if (!premium.premium || !premium.hasTimestamp) return false
        
        return TraktSyncUtils.isTraktLoggedIn(context)
    }

    fun cancel() {
        cancelled = true
        dialog?.dismiss()
        dialog = null
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        // Unregistering stops further lifecycle events from reaching a cancelled controller.
        fragment.lifecycle.removeObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        cancel()
    }
}
