/*
 * A suspend function of a CoroutineScope whose action is chosen by kind, with the single target
 * cast to whatever that kind needs. It can find a PIN-protected profile id, remove a key from the
 * EPG caches under their shared lock, hide a text view, run a plain function, or build update
 * options and launch the update. invoke returns the chosen branch's value: a Long for kind 0, and
 * Unit for kind 2 and for the fallback.
 */
package app.callbacks2

import androidx.lifecycle.viewModelScope
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import app.content.PlaylistContentPolicy
import app.ui.state.UpdateOptions
import app.epg3.EpgCache
import account.SessionManager
import account.ParentalLockManager
import coroutines.CoroutineLauncher

class SuspendWorker(
    val target: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    /** The callers' (target, completion, kind) shape; the continuation comes from the coroutine that invokes this. */
    constructor(target: Any?, completion: Continuation<*>?, kind: Int) : this(target, kind)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                val activity = target as CustomGroupManagementActivity
                // A result of 0 means no protected profile was found.
                var profileId = 0L
                try {
                    val lockManager = ParentalLockManager.getInstance(activity.applicationContext)
                    val activeId = activity.sessionManager.activeUserId
                    // The active user is chosen when it is set and protected. Otherwise the stored
                    // users are scanned: with active user 5 unprotected and users 3 unprotected, 7
                    // protected and 9 protected, the result is 7.
                    if (activeId > 0L && lockManager.isPinProtected(activeId)) {
                        profileId = activeId
                    } else {
                        // Fall back to the first stored user whose profile is protected.
                        val users = AppDatabase.getInstance(activity.applicationContext).userDao().findAll()
                        for (item in users) {
                            // Null rows are skipped.
                            val entity = item as UserEntity?
                            if (entity != null) {
                                val userId = entity.userId
                                if (userId > 0L && lockManager.isPinProtected(userId)) {
                                    profileId = userId
                                    // The first match in `findAll` order is returned.
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                // Exceptions are swallowed above, so this returns the id found so far, or 0 if
                // none was found.
                profileId
            }
            1 -> {
                val key = target as String
                // All three maps are updated under one lock, so code synchronizing on
                // `EpgCache.cacheLock` never sees the key in only some of them.
                synchronized(EpgCache.cacheLock) {
                    EpgCache.hotCache.remove(key)
                    EpgCache.timestamps.remove(key)
                    // The block's value, the result of this last removal, is what invoke returns
                    // for this kind.
                    EpgCache.activeKeys.remove(key)
                }
            }
            2 -> {
                (target as TextView?)?.visibility = View.GONE
                // A null target is ignored, and Unit is returned either way.
                Unit
            }
            // The function's result becomes this worker's result.
            3 -> (target as () -> Any?).invoke()
            else -> {
                val viewModel = target as UpdateViewModel
                val ctx: Context = viewModel.getApplication<Application>()
                val activeId = SessionManager.getInstance(ctx).activePlaylistId
                // keep_favorites defaults to true when the preference has never been written.
                val keepFavorites = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("keep_favorites", true)
                // The effective selection for the active playlist decides which content types the
                // update covers.
                val selection = PlaylistContentPolicy(ctx).readEffective(activeId)
                val options = UpdateOptions(
                    selection.films,
                    selection.series,
                    selection.channels,
                    selection.epg,
                    keepFavorites
                )
                // The update runs in viewModelScope through CoroutineLauncher rather than in the
                // caller's scope, so it is cancelled along with the view model.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, androidx.lifecycle.MutexSuspendLambda(viewModel, options, null, 8), 3)
                Unit
            }
        }
    }
}
