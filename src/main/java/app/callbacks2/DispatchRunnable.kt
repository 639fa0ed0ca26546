/*
 * Runs one of many small tasks chosen by an integer kind, with two untyped inputs that each branch
 * casts to the types it expects. Callers build an instance with a target, an argument and a kind,
 * then post it to a handler, a view or an executor. Several branches post further instances of
 * this class or of related runnable classes, so one user action can pass through two or three
 * kinds in a row. For example, kind 4 restores a backup and posts kind 6, which runs kind 5 only
 * while the activity is still alive. Each cast fails with a ClassCastException if a caller pairs a
 * kind with the wrong input types.
 */
package app.callbacks2

import android.app.Activity
import android.graphics.Typeface
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import work.ConstraintTrackingWorker
import androidx.activity.OnBackPressedDispatcher
import activity.windowtracker.BackupParserFactory
import app.sports.CaseDispatchRunnable
import app.ui.MediaItem2
import app.ui.ContentType
import app.support.AppUtils
import wave.epg.EpgRoomDao
import app.epg3.ActorDetailsRunnable
import app.epg3.PagingState
import app.epg3.HomeSection
import app.epg3.UiTaskRunnable
import app.epg3.ThrowHelper
import app.epg3.SearchResult
import app.core.BackupRestore
import app.core.PlaylistResult
import app.core.PlaylistUtils
import app.core.RestartHelper
import app.core.RestoreRefusedException
import app.core.StringUtils
import app.content.PlaylistServerUrls
import androidx.appcompat.app.AlertDialog
import app.dispatch2.PlaylistUpdater
import app.cache2.DaoOperations
import app.groupmenu.DaemonThreadFactory
import app.process.ResourceGuard
import app.settings.PrefsMenu
import app.onboarding.callbacks.AppIntroTask
import app.onboarding.callbacks.CloudSyncItem
import app.onboarding.callbacks.PlaylistException
import app.onboarding.callbacks.IntroPlaylistImportTask
import app.onboarding.callbacks.IntroCallbacks
import app.database.dao.MultiCallback
import app.ui2.BackupSelectionDialog
import app.callbacks.PostedTask
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseError
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistServerUrlEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wavetvplayer.R
import java.io.File
import java.util.Collections
import androidx.core.content.res.ResourcesCompat.FontCallback

/**
 * Runs one of several posted UI or background tasks; [kind] selects the task,
 * [target] and [argument] are its two inputs.
 */
class DispatchRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : Runnable {
    /**
     * The unchecked casts below are on the generic argument types (futures, lambdas, lists, sets
     * and arrays), which cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kinds 9 and 26 have no branch of their own, so they fall through to the else branch with
        // the actor-details results.
        when (this.kind) {
            0 -> {
                val activity = this.target as SubscriptionActivity
                val dialog = this.argument as AlertDialog
                // A finishing or destroyed activity is skipped, so focus is never moved inside a
                // window that is going away.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // -1 is the platform's positive-button constant, so focus moves to the
                    // dialog's confirm button.
                    dialog.getButton(-1).requestFocus()
                }
            }
            1 -> BackInvokerObserver.addObserverForBackInvoker(
                this.target as ComponentActivity,
                this.argument as OnBackPressedDispatcher
            )
            2 -> {
                val activity = this.target as AppIntroActivity
                val dialog = this.argument as AlertDialog
                // Both the dismiss and the activity callback are skipped if the dialog is no
                // longer showing, so the callback runs at most once per showing dialog.
                if (dialog.isShowing) {
                    dialog.dismiss()
                    activity.onDialogDismissed()
                }
            }
            3 -> {
                val activity = this.target as AppIntroActivity
                val items = arrayOfNulls<CloudSyncItem>(1)
                val item = this.argument as CloudSyncItem
                try {
                    // Any running import is cancelled before a new task replaces it, so two
                    // imports never share the importTask field.
                    activity.cancelRunningTask()
                    activity.importTask = IntroPlaylistImportTask(activity)
                    val name = item.name
                    items[0] = item
                    activity.showImportProgress(name)
                    // The task receives a one-element array holding the chosen cloud item.
                    activity.importTask.execute(*items)
                } catch (e: Exception) {
                    // Any failure while cancelling, creating or starting the task only shows a
                    // short generic toast; the old task may already have been cancelled by then.
                    PlaylistUtils.makeToast(activity, R.string.cloud_sync_error_generic, 0).show()
                }
            }
            4 -> {
                val activity = this.target as AppIntroActivity
                val handler = activity.mainHandler
                val uri = this.argument as Uri
                // Restore failures and other errors report different messages
                try {
                    // The restore runs in this runnable, and its outcome reaches the activity only
                    // through the main handler.
                    val result = BackupRestore.restoreFromUri(
                        activity.applicationContext, uri, IntroCallbacks(activity, 1), BackupParserFactory()
                    )
                    // The result is wrapped twice: kind 6 checks that the activity is alive, then
                    // runs kind 5, which shows the outcome and restarts the app.
                    handler.post(DispatchRunnable(activity, DispatchRunnable(activity, result, 5), 6))
                } catch (e: RestoreRefusedException) {
                    // RestoreRefusedException is caught ahead of the general handler, so restore failures
                    // get their own message task (14) instead of the generic one (15).
                    handler.post(DispatchRunnable(activity, AppIntroTask(activity, 14), 6))
                } catch (e: Exception) {
                    // Any other exception posts the generic failure message through the same
                    // kind-6 liveness check.
                    handler.post(DispatchRunnable(activity, AppIntroTask(activity, 15), 6))
                }
            }
            5 -> {
                val activity = this.target as AppIntroActivity
                val result = this.argument as PlaylistResult
                // The restoring flag is cleared and the progress hidden before the message is
                // built, since the app is restarted at the end of this branch.
                activity.isRestoring = false
                activity.hideProgress()
                // For example, 1 skipped, 2 failed and 0 errors gives 3, the count shown in the
                // partial-success message.
                val failed = result.skippedCount + result.failedCount + result.errorCount
                PlaylistUtils.makeWaveToast(
                    activity,
                    if (result.partial) {
                        activity.getString(R.string.restore_success_partial, result.itemsRestored, failed)
                    } else if (result.fallbackToSession && result.playlistsRestored == 0 && result.itemsRestored == 0) {
                        activity.getString(R.string.restore_success_simple)
                    } else {
                        activity.getString(R.string.restore_success, result.playlistsRestored, result.itemsRestored)
                    },
                    1
                ).show()
                // The restart follows the toast directly, so the toast is the last feedback before
                // the app starts over.
                RestartHelper.restartApp(activity.applicationContext, true)
            }
            6 -> {
                val activity = this.target as Activity
                val task = this.argument as Runnable
                // The wrapped task is dropped, not deferred, when the activity is finishing or
                // destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    task.run()
                }
            }
            7 -> {
                val activity = this.target as AppIntroActivity
                var error = this.argument as Throwable?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    var cause = error
                    var playlistError: PlaylistException? = null
                    // The cause chain is searched from the outermost error down, and the first
                    // PlaylistException found is used.
                    while (cause != null) {
                        if (cause is PlaylistException) {
                            playlistError = cause
                            break
                        }
                        cause = cause.cause
                    }
                    // A PlaylistException carries a message meant for the user, so it is shown as
                    // is and logged as a validation error.
                    if (playlistError != null) {
                        val message = playlistError.message
                        activity.analytics.logConnectionFailure("m3u", "network_validation_error", message)
                        activity.showValidationError(message, true)
                        return
                    }
                    // Walk down to the root cause
                    while (error != null && error.cause != null && error.cause !== error) {
                        error = error.cause
                    }
                    // Only the simple class name of the root cause goes into the message, for
                    // example an IOException wrapping a timeout exception shows the timeout
                    // exception's name; a null error shows "unknown".
                    val message = activity.getString(
                        R.string.text_erreur_technique_lors_de_la_validation,
                        if (error != null) error.javaClass.simpleName else "unknown"
                    )
                    activity.analytics.logConnectionFailure("m3u", "network_validation_error_unexpected", message)
                    activity.showValidationError(message, true)
                }
            }
            8 -> {
                val activity = this.target as AppIntroActivity
                val playlistId = this.argument as Long?
                val slide = activity.connectionMenuFragment
                // The success text appears on the connection slide only when the slide exists and
                // a real id (not null and not -1) arrived.
                if (slide != null && playlistId != null && playlistId != -1L) {
                    slide.showCloudSyncResult(activity.getString(R.string.cloud_sync_import_success), true)
                }
                try {
                    // A null id is treated as -1, the failure value.
                    val value = playlistId ?: -1L
                    // On failure the four cloud-import fields are reset together, so no
                    // half-finished import state is left behind.
                    if (value == -1L) {
                        PlaylistUtils.makeToast(activity, R.string.cloud_sync_error_generic, 0).show()
                        activity.cloudImportPending = false
                        activity.cloudImportPlaylistId = -1L
                        activity.cloudImportTargetId = -1L
                        activity.cloudImportConfirmed = false
                    } else {
                        // A valid id hands the follow-up work for that playlist to the activity's
                        // background runner.
                        activity.runInBackground(androidx.media3.exoplayer.audio.SharedTaskRunnable(activity, value, 4))
                    }
                } catch (e: Exception) {
                    PlaylistUtils.makeToast(activity, R.string.cloud_sync_error_generic, 0).show()
                    activity.cloudImportPending = false
                    activity.cloudImportPlaylistId = -1L
                    activity.cloudImportTargetId = -1L
                    activity.cloudImportConfirmed = false
                }
            }
            10 -> {
                val holder = this.target as androidx.leanback.app.p_2
                val error = this.argument as DatabaseError
                // The holder's target must be the connection slide fragment; the QR status text is
                // set to the error text even when the fragment has no intro activity.
                val fragment = holder.target as ConnectionMenuSlideFragment
                val statusText: TextView? = fragment.qrStatusText
                statusText?.setText(R.string.qr_status_error)
                // The toast text is built and shown only while the fragment still has its intro
                // activity.
                if (fragment.introActivity != null) {
                    val message = fragment.getString(
                        R.string.toast_erreur_de_connexion_a_la_base_de_donnees,
                        error.message
                    )
                    // From the third retry on, the retry count and "/3)" are appended to the
                    // message, e.g. loadAttempt 3 ends it with "3/3)".
                    val text = if (fragment.loadAttempt >= 3) {
                        androidx.media3.exoplayer.analytics.ConcatAndHash.appendAndBuild(
                            StringBuilder(message).append(" (Tentatives \u00c3\u00a9puis\u00c3\u00a9es: "),
                            fragment.loadAttempt,
                            "/3)"
                        )
                    } else {
                        message
                    }
                    fragment.introActivity.showError(text)
                }
            }
            11 -> {
                val holder = this.target as androidx.leanback.app.p_2
                val error = this.argument as Exception
                val activity = (holder.target as ConnectionMenuSlideFragment).introActivity
                // Errors are reported only while the fragment is attached to an intro activity;
                // otherwise the exception is dropped.
                if (activity != null) {
                    activity.showError("Error processing QR code data: " + error.message)
                }
            }
            12 -> {
                val worker = this.target as ConstraintTrackingWorker
                val pending = this.argument as com.google.common.util.concurrent.ListenableFuture<androidx.work.ListenableWorker.Result>
                // The two fields are read and the future completed while holding one monitor, so
                // code that locks on the same object sees the read and the completion as one step.
                synchronized(worker.f) {
                    val constraintsUnmet = worker.n
                    val future = worker.s
                    // When the flag is set, the future completes with a retry result and pending is
                    // ignored. Otherwise the future is linked to pending's outcome.
                    if (constraintsUnmet) {
                        future.set(androidx.work.ListenableWorker.Result.retry())
                    } else {
                        future.setFuture(pending)
                    }
                }
            }
            13 -> {
                val activity = this.target as FragmentActivity
                // The action's return value is ignored; it is only invoked while the activity is
                // alive.
                val action = this.argument as () -> Any?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    action.invoke()
                }
            }
            14 -> {
                val field = this.target as EditText
                val dialog = this.argument as AlertDialog
                // The keyboard is hidden from the field before the dialog is dismissed.
                AppUtils.hideKeyboard(field)
                // Dismissal is skipped when the dialog has already closed.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            15 -> {
                val activity = this.target as FragmentActivity
                val view = this.argument as View?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    var focused = false
                    // Focus counts as moved only if the view ends up actually holding it; a hidden
                    // or unfocusable view is not tried.
                    try {
                        if (view != null && view.isShown && view.isFocusable) {
                            view.requestFocus()
                            focused = view.hasFocus()
                        }
                    } catch (e: Exception) {
                    }
                    // A failed request or an exception during the attempt both leave focused false
                    // and lead to the fallback.
                    if (!focused) {
                        // Fall back to the content view, then to the window's decor view
                        val content = activity.findViewById<View>(android.R.id.content)
                        if (content != null) {
                            content.requestFocus()
                        } else if (activity.window != null) {
                            activity.window.decorView.requestFocus()
                        }
                    }
                }
            }
            16 -> {
                val dialog = this.target as BackupSelectionDialog
                val menu = this.argument as PrefsMenu?
                // The generation is read now, before posting, so the posted task gets the value as
                // it was at this moment.
                val position = dialog.generation
                dialog.rowsContainer.post(PostedTask(dialog, position, menu, 13))
            }
            // The set is passed straight to the callback; its element type is not checked.
            17 -> (this.target as MultiCallback).onSelectionChanged(this.argument as Set<Nothing>)
            18 -> {
                val holder = this.target as androidx.leanback.app.p_2
                val file = this.argument as File
                val fragment = holder.target as PreferencesFragment
                // Nothing happens once the fragment is detached, so no permission request is made
                // for a fragment without a host.
                if (fragment.isAdded) {
                    val path = file.absolutePath
                    // The absolute path is passed both to the permission request and to the
                    // kind-25 task that runs after it.
                    fragment.requestStoragePermission(path, UiTaskRunnable(holder, path, 25))
                }
            }
            19 -> {
                val store = this.target as PlaylistServerUrls
                val out = this.argument as Array<EpgRoomDao?>
                // Server URL rows are grouped by playlist id, keeping the order the DAO returned
                // them in; null rows are skipped.
                val urlsByPlaylist = LinkedHashMap<Long?, MutableList<PlaylistServerUrlEntity>>()
                for (item in store.serverUrlDao.getAll()) {
                    // A null row is skipped before its playlist id is read.
                    val entity = item as PlaylistServerUrlEntity? ?: continue
                    var list = urlsByPlaylist[entity.playlistId]
                    if (list == null) {
                        list = ArrayList()
                        urlsByPlaylist[entity.playlistId] = list
                    }
                    list.add(entity)
                }
                val playlists = ArrayList<PlaylistEntity>()
                val urlsById = LinkedHashMap<Long, List<String>>()
                val serversById = LinkedHashMap<Long, Any?>()
                // Each playlist appears in the output only if it is an Xtream playlist and ends up
                // with at least one URL.
                for (item in store.playlistDao.findAll()) {
                    val entity = item as PlaylistEntity
                    // Playlists that are not Xtream playlists never appear in any of the three
                    // result maps.
                    if (!app.core.AppUtils.isXtreamPlaylist(entity)) {
                        continue
                    }
                    val playlistId = entity.playlistId
                    // The stored URLs of the playlist are turned into strings; a playlist with no
                    // stored rows passes a null list here.
                    var urls: List<String> = PlaylistServerUrls.toUrlStrings(urlsByPlaylist[playlistId]) as List<String>
                    if (urls.isEmpty()) {
                        // No stored server URLs: fall back to the playlist's own server URL
                        val url = PlaylistUtils.normalizeServerUrl(entity.serverUrl)
                        // For example, a playlist with no stored rows whose own server URL
                        // normalizes to null gets an empty list and is left out below.
                        urls = if (url != null) Collections.singletonList(url) else Collections.emptyList()
                    }
                    if (urls.isEmpty()) {
                        continue
                    }
                    playlists.add(entity)
                    // All three outputs use the same playlist id as key, and entries go in for
                    // each kept playlist in DAO order.
                    urlsById[playlistId] = urls
                    serversById[playlistId] = PlaylistServerUrls.buildUrlList(entity, urls)
                }
                // The result is written into the first slot of the caller's array instead of being
                // returned; the lists and maps are read-only wrappers.
                out[0] = EpgRoomDao(
                    Collections.unmodifiableList(playlists),
                    Collections.unmodifiableMap(urlsById),
                    Collections.unmodifiableMap(serversById),
                    4
                )
            }
            20 -> {
                val fragment = this.target as CloudSyncFragment
                val task = this.argument as Runnable
                // The task runs only while the fragment is added and still has a view, so it never
                // touches a destroyed view.
                if (fragment.isAdded && fragment.view != null) {
                    task.run()
                }
            }
            21 -> {
                val fragment = this.target as CloudSyncFragment
                val task = this.argument as Task<*>
                // The message depends only on whether the task succeeded; the busy state is
                // cleared in both cases.
                fragment.showStatusMessageRes(
                    if (task.isSuccessful) R.string.cloud_playlist_link_updated else R.string.cloud_playlist_link_error
                )
                fragment.setBusy(false)
            }
            22 -> {
                val guard = this.target as ResourceGuard
                val task = this.argument as Runnable
                try {
                    task.run()
                } finally {
                    // The guard is released even when the task throws, and the exception still
                    // reaches the caller.
                    guard.release()
                }
            }
            23 -> {
                val factory = this.target as DaemonThreadFactory
                val task = this.argument as Runnable
                // The factory's priority is applied to the thread that runs this runnable, before
                // the task starts.
                Process.setThreadPriority(factory.priority)
                task.run()
            }
            24 -> {
                val updater = this.target as PlaylistUpdater
                val channels = this.argument as ArrayList<ChaineTVEntity?>
                val userId = updater.userId
                val playlistId = updater.playlistId
                val database = updater.database as AppDatabase
                // Ids of the non-null incoming channels are collected to look up the channels
                // already stored.
                val ids = ArrayList<Int>(channels.size)
                for (entity in channels) {
                    if (entity != null) {
                        ids.add(entity.id)
                    }
                }
                // The result is looked up by channel id below to find each channel's stored
                // version.
                val existing = com.bumptech.glide.e_2.F(ids, DaoOperations(updater, 0), ThrowHelper(3))
                val tvgIdOverrides = HashMap<Any?, Any?>()
                // Overrides are keyed by local channel id; a later row with the same id replaces
                // an earlier one.
                for (item in database.channelTvgIdOverrideDao().getTvgIdOverrides(userId, playlistId)) {
                    val entity = item as ChannelTvgIdOverrideEntity
                    tvgIdOverrides[entity.localChannelId] = entity.tvgId
                }
                // Channels whose tvg id was mapped by hand keep their previous tvg id
                val manualChannels = HashSet<Any?>()
                // Channels with a manual EPG mapping or an EPG source override both count as
                // hand-mapped.
                for (item in database.epgManualChannelMapDao().getMappings(userId, playlistId)) {
                    manualChannels.add((item as EpgManualChannelMapEntity).localChannelId)
                }
                for (item in database.epgChannelSourceOverrideDao().getOverrides(userId, playlistId)) {
                    manualChannels.add((item as EpgChannelSourceOverrideEntity).localChannelId)
                }
                for (entity in channels) {
                    if (entity == null) {
                        continue
                    }
                    // A channel with no stored version keeps all its incoming values except a tvg
                    // id override.
                    val previous = existing[entity.id] as ChaineTVEntity?
                    if (previous != null) {
                        // User choices such as custom name, hidden, favorite, position, category
                        // and scale mode are copied from the stored channel, so a playlist refresh
                        // does not undo them.
                        entity.setCustomName(previous.getCustomName())
                        entity.hidden = previous.hidden
                        entity.favorite = previous.favorite
                        entity.position = previous.position
                        entity.setCategory(previous.getCategory())
                        entity.setScaleMode(StringUtils.sanitizeScaleMode(previous.scaleMode))
                        if (manualChannels.contains(entity.id)) {
                            entity.setTvgId(previous.tvgId)
                        }
                    }
                    // The override is applied last, so it wins over both the incoming and the kept
                    // tvg id; for example, a hand-mapped channel with stored id "a" and override
                    // "b" ends with "b".
                    if (tvgIdOverrides.containsKey(entity.id)) {
                        entity.setTvgId(tvgIdOverrides[entity.id] as String?)
                    }
                }
                (updater.pingTask as ChaineTVDao).updateAll(channels)
            }
            25 -> {
                val fragment = this.target as OpenSubtitlesSettingsFragment
                val button = this.argument as Button
                // Focus is requested only when the fragment is added and the button is visible and
                // enabled.
                if (fragment.isAdded && button.isShown && button.isEnabled) {
                    button.requestFocus()
                }
            }
            27 -> (this.target as FontCallback).onFontRetrieved(this.argument as Typeface)
            28 -> {
                val activity = this.target as ActorDetailsActivity
                val query = this.argument as String
                var playlists: List<*>?
                try {
                    // A failed playlist query is treated as an empty list, so the search still
                    // runs with no names.
                    playlists = activity.database.playlistDao().findByUser(activity.searchUserId)
                } catch (e: Exception) {
                    playlists = Collections.EMPTY_LIST
                }
                val playlistNames = HashMap<Long, String>()
                val groupNames = HashMap<Any?, String>()
                val playlistIds = ArrayList<Long>()
                if (playlists != null) {
                    for (item in playlists) {
                        val entity = item as PlaylistEntity?
                        if (entity != null && entity.playlistId > 0L) {
                            val playlistId = entity.playlistId
                            var name: String? = entity.name
                            // A null or blank name is replaced by the default label that includes
                            // the playlist id.
                            if (name == null || name.trim { it <= ' ' }.isEmpty()) {
                                name = activity.getString(R.string.text_playlist_default, playlistId)
                            }
                            playlistNames[playlistId] = name
                            try {
                                // Group names from every playlist go into one map keyed by group
                                // id.
                                for (groupItem in activity.database.groupDao().getAllGroups(playlistId)) {
                                    val group = groupItem as GroupEntity? ?: continue
                                    // Prefer the custom group name, then the original one
                                    val customName = group.customName
                                    var label: String? =
                                        if (customName == null) null else customName.trim { it <= ' ' }.ifEmpty { null }
                                    // A custom name that is null or blank after trimming falls
                                    // back to the trimmed original name; groups with neither get
                                    // no entry.
                                    if (label == null) {
                                        val originalName = group.originalName
                                        label = originalName?.trim { it <= ' ' }?.ifEmpty { null }
                                    }
                                    if (label != null) {
                                        groupNames[group.id] = label
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            playlistIds.add(playlistId)
                        }
                    }
                }
                // The collected names, ids and query are handed to the UI thread, where the next
                // step runs.
                activity.runOnUiThread(CaseDispatchRunnable(activity, playlistNames, groupNames, playlistIds, query, 4))
            }
            else -> {
                val activity = this.target as ActorDetailsActivity
                val results = this.argument as List<*>?
                activity.setLoading(false)
                // A null or empty list shows the empty state instead of the credits list.
                if (results != null && !results.isEmpty()) {
                    activity.emptyStateContainer.visibility = View.GONE
                    activity.creditsList.visibility = View.VISIBLE
                    // Without an adapter the list is made visible but no sections are built.
                    if (activity.sectionsListAdapter != null) {
                        val movies = ArrayList<Any?>()
                        val series = ArrayList<Any?>()
                        for (result in results) {
                            // A SearchResult is unwrapped only to decide its type; the original
                            // result is what goes into the section.
                            val content = if (result is SearchResult) result.payload else result
                            if (content is FilmEntity) {
                                movies.add(result)
                                continue
                            }
                            if (content is SerieEntity) {
                                series.add(result)
                                continue
                            }
                            // MediaItem2 entries are sorted by their content type; entries of any
                            // other type are left out of both sections.
                            if (content is MediaItem2) {
                                val mediaType = content.type
                                if (mediaType == ContentType.MOVIE) {
                                    movies.add(result)
                                    continue
                                }
                                if (mediaType == ContentType.TV) {
                                    series.add(result)
                                }
                            }
                        }
                        // Exactly two sections are built, movies first then series, even when one
                        // of them is empty.
                        val sections = ArrayList<PagingState>(2)
                        val movieSection = PagingState(HomeSection.MOVIES, movies.size)
                        val movieItems = movieSection.items
                        movieItems.clear()
                        movieItems.addAll(movies)
                        // Both sections are marked as not loading and not enabled with offset 0,
                        // so they hold exactly the given items.
                        movieSection.loading = false
                        movieSection.enabled = false
                        movieSection.offset = Math.max(0, 0)
                        sections.add(movieSection)
                        val seriesSection = PagingState(HomeSection.SERIES, series.size)
                        val seriesItems = seriesSection.items
                        seriesItems.clear()
                        seriesItems.addAll(series)
                        seriesSection.loading = false
                        seriesSection.enabled = false
                        seriesSection.offset = Math.max(0, 0)
                        sections.add(seriesSection)
                        activity.sectionsListAdapter.setItems(sections)
                    }
                    val view = activity.creditsList
                    // The follow-up task is posted to the list view, so it runs after the new
                    // items have been handed to the adapter.
                    if (view != null && activity.sectionsListAdapter != null) {
                        view.post(ActorDetailsRunnable(activity, 1))
                    }
                } else {
                    activity.showEmptyState(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur))
                }
            }
        }
    }
}
