/*
 * Runs one of several unrelated callbacks from a single Runnable type. run() switches on caseId
 * and casts the five untyped constructor arguments to the types that branch expects. The caller
 * must therefore pass values in exactly the order and types the chosen branch reads, or the cast
 * throws ClassCastException. The branches cover UI follow-ups after background loads (actor
 * details, MyWave rows, series details, library dialogs), a profile clone that inserts a user row
 * and then copies data, and a WorkManager unique-work update. Ids 1 and 5, negative ids and ids
 * above 16 all fall to the else branch.
 */
package app.sports

import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import com.google.android.gms.tasks.TaskCompletionSource
import app.history.ChannelSyncManager
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.UserEntity
import app.mywave.MyWaveUtils
import app.ui.CloneSyncTask
import app.jalmevan.CloneManager
import app.jalmevan.CloneSettings
import app.dao.SessionUpdateHelper
import java.util.Date
import android.support.v4.media.e_2
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.d_2
import com.google.firebase.crashlytics.internal.common.DispatchRunnable
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import app.ui.MediaItem2
import app.ui.ContentType
import app.ui.StreamKey
import ui.DialogUtils
import app.jalmevan.ResultMapper
import app.content.ChannelLoader
import app.content.PersonCreditsLoader
import app.epg3.ActorResultConsumer
import app.epg3.EpisodeAdapter
import app.epg3.PosterRequestListener
import app.epg3.PreferencesCallback
import app.epg3.SearchResult
import app.epg3.SerieDetailsTask
import app.epg3.SerieUpdateTask
import app.epg3.WatchlistController
import app.dao.SyncApiException
import app.dao.MediaRef
import app.dao.SyncFlags
import app.dao.SyncManager
import app.support.AppUtils
import app.privavia.Page
import app.privavia.HttpException as DeferredAction
import app.privavia.sync.ListSession
import app.privavia.sync.LookupResult
import actions.MultiChoiceToggleListener
import androidx.leanback.widget.GeneralHelpers
import entitlement.TrialManager
import app.core.PlaylistUtils
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.util.ArrayUtils

/**
 * Runnable that carries up to five captured values and runs the task selected by [caseId].
 */
class CaseDispatchRunnable(val arg1: Any?, val arg2: Any?, val arg3: Any?, val arg4: Any?, val arg5: Any?, val caseId: Int) : Runnable {
    /**
     * No branch checks types before casting. Several branches use return to leave run() itself,
     * which skips any code after the return in that branch.
     */
    override fun run() {
        when (caseId) {
            // Does nothing once the dialog has been dismissed. previewControllerRef.element is
            // read when this runs, not when it was posted, so the controller stored in the ref by
            // then is the one attached.
            0 -> {
                val dialog = arg1 as AlertDialog
                val previewControllerRef = arg2 as Ref.ObjectRef<*>
                val keepPlaying = arg3 as Ref.BooleanRef
                val playButton = arg4 as TextView
                val listButton = arg5 as TextView
                if (dialog.isShowing) {
                    val controller = previewControllerRef.element as SportsPreviewController
                    controller.attachPlayer()
                    // Example: keepPlaying true puts focus on playButton, and false puts it on
                    // listButton.
                    if (keepPlaying.element) playButton.requestFocus() else listButton.requestFocus()
                }
            }
            // The clone runs in a fixed order: cancellation check, validation, insert of the new
            // UserEntity, then copying of catalog, EPG and personal data under that user's id.
            2 -> {
                val pendingJob = arg1 as e_2
                val context = arg2 as Context
                val database = arg3 as AppDatabase
                val settings = arg4 as CloneSettings
                val cloneTaskRef = arg5 as Array<CloneSyncTask>
                // Checked before any write, so a job cancelled while still queued inserts no user
                // row.
                pendingJob.throwIfCancelled()
                CloneManager.validate(context, database, settings)
                val entity = UserEntity()
                entity.name = settings.name
                entity.avatar = settings.avatar
                // The row is inserted with clonePending set and lastActiveAt null, and this branch
                // never clears clonePending itself.
                entity.createdAt = Date()
                entity.lastActiveAt = null
                entity.clonePending = true
                // The id returned by insertUser is stored in CloneManager.lastStarted before any
                // copying, so it stays set even if a later step throws. The same id is handed to
                // CloneSyncTask.
                CloneManager.lastStarted = database.userDao().insertUser(entity)
                val session = SessionUpdateHelper(database.openHelper.writableDatabase, pendingJob, false, 10)
                val cloneTask = CloneSyncTask(session, settings, CloneManager.lastStarted)
                // Published through the one-element array so the caller can reach the task. It is
                // assigned before the try, so it is set even when a copy step fails.
                cloneTaskRef[0] = cloneTask
                try {
                    // Progress is posted before each phase: catalog (playlists, groups, streams),
                    // then EPG, then personal data. The phases follow the order of these calls.
                    CloneManager.postProgress(pendingJob, R.string.clone_phase_catalog)
                    cloneTask.clonePlaylists()
                    cloneTask.cloneGroups()
                    cloneTask.cloneStreams()
                    CloneManager.postProgress(pendingJob, R.string.clone_phase_epg)
                    cloneTask.cloneEpgData()
                    CloneManager.postProgress(pendingJob, R.string.clone_phase_personal)
                    MyWaveUtils.cloneUserData(cloneTask)
                    // Cancellation is checked again after the last copy step.
                    pendingJob.throwIfCancelled()
                } finally {
                    // Runs on success, failure and cancellation alike, so the clone tables are
                    // always dropped. The inserted user row is not removed here.
                    cloneTask.dropCloneTables()
                }
            }
            // Handles the result of a MyWave lookup on the actor screen. The loading flag and
            // container are cleared first, even when the activity is finishing.
            3 -> {
                val activity = arg1 as ActorDetailsActivity
                val loadedItem = arg2 as MediaItem2?
                val fallbackItem = arg3 as MediaItem2?
                val thrown = arg4 as Throwable?
                val result = arg5 as SearchResult?
                activity.myWaveLoading = false
                activity.loadingContainer?.visibility = View.GONE
                // All UI work below is skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // loadedItem wins over fallbackItem when both are non-null.
                    val item = loadedItem ?: fallbackItem
                    if (thrown == null && item != null) {
                        val found = item.playable
                        val results = item.genres
                        // An item is opened only when playable is true and genres is non-empty.
                        // The entry opened is the first element of genres.
                        if (found && !results.isEmpty()) {
                            val first = results[0]
                            val tmdbId = item.tmdbId
                            // Fill in the TMDB id (films: trailerUrl, series: externalId, the tmdb_id
                            // columns) only where the entity has none yet.
                            if (!TextUtils.isEmpty(tmdbId)) {
                                // Example: with tmdbId "123", a FilmEntity whose trailerUrl is
                                // empty gets "123". A FilmEntity that already has a trailerUrl
                                // falls to the else-if, which does not match SerieEntity, so it
                                // stays unchanged.
                                if (first is FilmEntity && TextUtils.isEmpty(first.trailerUrl)) {
                                    first.setTrailerUrl(tmdbId)
                                } else if (first is SerieEntity) {
                                    if (TextUtils.isEmpty(first.externalId)) first.setExternalId(tmdbId)
                                }
                            }
                            // result is optional. When present, its payload and id are filled
                            // before the item is opened.
                            if (result != null) {
                                result.payload = first
                                // Films are keyed by type and series by providerId.
                                if (first is FilmEntity) result.id = first.type.toString()
                                else if (first is SerieEntity) result.id = first.providerId.toString()
                            }
                            activity.sectionAdapter?.openItem(first, true)
                            // Leaves run() so that the toast below is shown only for an error, a
                            // null item, a non-playable item or empty genres.
                            return
                        }
                    }
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.ui_my_wave_unavailable), 0).show()
                }
            }
            // Applies freshly loaded rows, settles the playlist scope, then starts the
            // person-credits search.
            4 -> {
                val activity = arg1 as ActorDetailsActivity
                val groups = arg2 as HashMap<*, *>
                val bundles = arg3 as HashMap<*, *>
                val targetPlaylistIds = arg4 as ArrayList<Long>
                val personId = arg5 as String
                val requestedPlaylistIds = activity.searchPlaylistIds
                // Both maps are replaced wholesale, not merged.
                activity.rowItems.clear()
                activity.rowItems.putAll(groups)
                activity.rowStates.clear()
                activity.rowStates.putAll(bundles)
                // In all-playlists mode the id list is reset to targetPlaylistIds. In single mode
                // the search widens to all playlists when no playlist is chosen (-1), or when the
                // loaded rows are non-empty and lack the chosen id. Example: with searchPlaylistId
                // 7 and rows keyed 3 and 5, it switches to all playlists; with no rows, it stays
                // on 7.
                if (activity.searchAllPlaylists) {
                    requestedPlaylistIds.clear()
                    requestedPlaylistIds.addAll(targetPlaylistIds)
                } else if (activity.searchPlaylistId == -1L || (!activity.rowItems.isEmpty() && !activity.rowItems.containsKey(activity.searchPlaylistId))) {
                    activity.searchAllPlaylists = true
                    activity.searchPlaylistId = -1L
                    requestedPlaylistIds.clear()
                    requestedPlaylistIds.addAll(targetPlaylistIds)
                }
                // Called after the scope is settled, so the adapter flags match the final
                // searchAllPlaylists value.
                activity.updateAdapterFlags()
                // Single mode always yields exactly one target, so the empty state can appear only
                // in all-playlists mode with an empty id list.
                val pendingTargets = if (activity.searchAllPlaylists) ArrayList(requestedPlaylistIds) else listOf(activity.searchPlaylistId)
                val pendingUserId = activity.searchUserId
                if (pendingTargets.isEmpty()) activity.showEmptyState(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur))
                else {
                    activity.setLoading(true)
                    val requestedLocale = activity.getCurrentLocale()
                    // The loader runs on the contentMatcher executor. A result goes to
                    // ActorResultConsumer and any exception goes to ResultMapper, and both receive
                    // the activity.
                    CompletableFuture.supplyAsync(PersonCreditsLoader(activity.contentMatcher, personId, requestedLocale.toLanguageTag(), pendingTargets, pendingUserId), activity.contentMatcher.executor as ExecutorService).thenAccept(ActorResultConsumer(activity, 0)).exceptionally(ResultMapper(activity, 3) as java.util.function.Function<Throwable, Void>)
                }
            }
            // Loads the poster only if EpisodeAdapter.isActivityAlive is true for the ImageView.
            // poster, secondary and fallback may each be null and are passed through unchanged.
            6 -> {
                val listener = arg1 as PosterRequestListener
                val target = arg2 as ImageView
                val poster = arg3 as String?
                val secondary = arg4 as String?
                val fallback = arg5 as String?
                if (EpisodeAdapter.isActivityAlive(target)) listener.owner.loadImage(target, poster, 1, null, secondary, fallback)
            }
            // Hands the group, the server group id and both callbacks to checkGroupAndRun with the
            // flag set to true.
            7 -> {
                val activity = arg1 as FilmsActivity
                val groupEntity = arg2 as GroupEntity
                val serverGroupIdFinal = arg3 as Long?
                val continuation = arg4 as Runnable
                val onNoMatch = arg5 as Runnable
                val interpolator = FilmsActivity.DECELERATE_INTERPOLATOR
                activity.checkGroupAndRun(groupEntity, true, serverGroupIdFinal, continuation, onNoMatch)
            }
            // Completes a subtitle fetch for one MyWave row, caching the outcome under fetchKey.
            8 -> {
                val rowFragment = arg1 as MyWaveFragment
                val item = arg2 as MediaItem2
                val fetchKey = arg3 as String
                val loader = arg4 as ChannelLoader?
                val thrown = arg5 as Throwable?
                rowFragment.inFlightKeys.remove(fetchKey)
                if (rowFragment.isAdded) {
                    var subtitle: String? = null
                    val rawSubtitle = loader?.imageUrl
                    if (!TextUtils.isEmpty(rawSubtitle)) {
                        // Trimming with it <= ' ' strips spaces and control characters from both
                        // ends, as String.trim does.
                        val trimmed = rawSubtitle!!.trim { it <= ' ' }
                        // An http(s) value without a host is rejected.
                        if (trimmed.isNotEmpty()) try {
                            val uri = Uri.parse(trimmed)
                            val scheme = uri.scheme
                            // Values with another scheme, or with no scheme at all, are kept
                            // whatever their host.
                            if (!TextUtils.isEmpty(scheme) && ("http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)) && TextUtils.isEmpty(uri.host)) {
                                subtitle = null
                            } else subtitle = trimmed
                        } catch (_: Exception) {
                            // Any exception while parsing also leaves the row without a subtitle.
                            subtitle = null
                        }
                    }
                    val finalSubtitle = subtitle
                    // A failure or an empty result is still cached, under subtitleCacheLock, so
                    // the key gets an entry while the row is left unchanged.
                    if (thrown != null || TextUtils.isEmpty(finalSubtitle)) synchronized(rowFragment.subtitleCacheLock) {
                        rowFragment.subtitleCache.put(fetchKey, "")
                    } else {
                        synchronized(rowFragment.subtitleCacheLock) { rowFragment.subtitleCache.put(fetchKey, finalSubtitle ?: "") }
                        // The row is updated only on success, after the cache write. finalSubtitle
                        // is non-null here because TextUtils.isEmpty is true for null.
                        rowFragment.replaceItemField(item, finalSubtitle!!)
                    }
                }
            }
            // importTriggered[0] picks the path: true opens the backup selection dialog with a
            // PreferencesCallback, while false defers a DispatchRunnable with case 5 through
            // runWhenReady. exportTriggered[0] is read now, not when that deferred runnable runs.
            9 -> {
                val prefsFragment = arg1 as PreferencesFragment
                val importTriggered = arg2 as BooleanArray
                val cancelRequested = arg3 as SharedPreferences
                val etBackupUrl = arg4 as TextView
                val exportTriggered = arg5 as BooleanArray
                if (importTriggered[0]) {
                    prefsFragment.showBackupSelectionDialog(null, PreferencesCallback(prefsFragment, cancelRequested))
                } else prefsFragment.runWhenReady(DispatchRunnable(5, prefsFragment, cancelRequested, etBackupUrl, exportTriggered[0]))
            }
            // Applies series data loaded elsewhere. Episode progress is replaced wholesale, and
            // only the favorite flag is copied from loadedSerie, and only when both series are
            // non-null.
            10 -> {
                val activity = arg1 as SerieDetailsActivity
                val handler = activity.mainHandler
                val updatedProgressMap = arg2 as HashMap<*, *>
                val loadedSerie = arg3 as SerieEntity?
                val parsedSections = arg4 as HashMap<*, *>
                val fetchedPlot = arg5 as String?
                activity.progressByEpisodeId.clear()
                activity.progressByEpisodeId.putAll(updatedProgressMap)
                if (loadedSerie != null && activity.serie != null) activity.serie!!.favorite = loadedSerie.favorite
                // Sections are posted first and the plot, if any, 180 ms later, so the plot update
                // always follows the section update.
                handler.post(SerieUpdateTask(activity, parsedSections, 6))
                if (!TextUtils.isEmpty(fetchedPlot)) handler.postDelayed(SerieDetailsTask(activity, fetchedPlot, 1), 180)
            }
            // Reports a failed sync call, and does nothing when thrown is null.
            11 -> {
                val thrown = arg1 as Throwable?
                val viewContext = arg2 as Context
                val owner = arg3 as LifecycleOwner
                val syncManager = arg4 as SyncManager
                val requestKey = arg5 as StreamKey
                // A toast is shown only for a failure, and only when GeneralHelpers.isActiveAccount returns true.
                if (thrown != null && GeneralHelpers.isActiveAccount(viewContext, owner, syncManager, requestKey)) {
                    // The message resource is looked up from the error code that
                    // SyncApiException.errorCodeOf extracts from thrown.
                    val msgRes = d_2.getErrorMessageRes(SyncApiException.errorCodeOf(thrown))
                    val str = viewContext.getString(msgRes)
                    val duration = 0
                    PlaylistUtils.makeWaveToast(viewContext, str, duration).show()
                }
            }
            // Starts the async catalog load for catalogType and query only if
            // AppUtils.isFragmentReady accepts this fragment and account key.
            12 -> {
                val invoker = arg1 as Fragment
                val syncManager = arg2 as SyncManager
                val accountKey = arg3 as StreamKey
                val catalogType = arg4 as ContentType
                val query = arg5 as String
                if (AppUtils.isFragmentReady(invoker, syncManager, accountKey)) {
                    AppUtils.loadCatalogAsync(invoker, catalogType, query)
                }
            }
            // Shows the library-list chooser. The fragment must be added and have a view, because
            // requireContext and viewLifecycleOwner throw otherwise; it must also still belong to
            // the active account.
            13 -> {
                val fragment = arg1 as Fragment
                val syncManager: SyncManager = arg2 as SyncManager
                val requestKey: StreamKey = arg3 as StreamKey
                val remoteLists = arg4 as List<JSONObject>
                val selectedLists = arg5 as List<JSONObject>
                if (fragment.isAdded && fragment.view != null && GeneralHelpers.isActiveAccount(fragment.requireContext(), fragment.viewLifecycleOwner, syncManager, requestKey)) {
                    // With no remote lists, only an informational dialog with an OK button is
                    // shown.
                    if (remoteLists.isEmpty()) {
                        val builder = DialogUtils.createBuilder(fragment.requireContext())
                        builder.setTitle(R.string.privavia_library)
                        builder.setMessage(R.string.simkl_lists_empty)
                        val emptyDialog = DialogUtils.createDialog(builder.setPositiveButton(R.string.ui_ok, null), null)
                        GeneralHelpers.showDialogWhileStarted(fragment.viewLifecycleOwner, emptyDialog)
                    } else {
                        val selectedIds = HashSet<String?>()
                        // Remote lists count as selected when their "id" field matches the id of a
                        // selected list.
                        for (jo in selectedLists) selectedIds.add(jo.optString("id"))
                        val items = arrayOfNulls<CharSequence>(remoteLists.size)
                        val checked = BooleanArray(remoteLists.size)
                        for (i in remoteLists.indices) {
                            // The label is "name", falling back to "title". Example:
                            // {"title":"Watched"} is shown as Watched.
                            items[i] = remoteLists[i].optString("name", remoteLists[i].optString("title", ""))
                            checked[i] = selectedIds.contains(remoteLists[i].optString("id"))
                        }
                        val builder = DialogUtils.createBuilder(fragment.requireContext())
                        builder.setTitle(R.string.privavia_library)
                        // The listener receives the full remoteLists, so item index i maps to
                        // remoteLists[i] and checked[i].
                        builder.setMultiChoiceItems(items, checked, MultiChoiceToggleListener(syncManager, requestKey, remoteLists, fragment))
                        val multiChoiceDialog = DialogUtils.createDialog(builder.setPositiveButton(R.string.ui_ok, null), null)
                        GeneralHelpers.showDialogWhileStarted(fragment.viewLifecycleOwner, multiChoiceDialog)
                    }
                }
            }
            // For the active account only, applies the inverse of status.playbackSynced through
            // applyBinding. Example: playbackSynced true applies false.
            14 -> {
                val fragment: WatchlistController = arg1 as WatchlistController
                val syncManager: SyncManager = arg2 as SyncManager
                val requestKey: StreamKey = arg3 as StreamKey
                val remoteId: MediaRef = arg4 as MediaRef
                val status: SyncFlags = arg5 as SyncFlags
                val context = fragment.context as Context
                // The lifecycle owner comes from fragment.onClear, and the check and the binding
                // both use it.
                val owner = fragment.onClear as LifecycleOwner
                if (GeneralHelpers.isActiveAccount(context, owner, syncManager, requestKey)) {
                    val nextFavorite = !status.playbackSynced
                    GeneralHelpers.applyBinding(context, owner, remoteId, nextFavorite)
                }
            }
            // Performs a unique-work UPDATE for uniqueWorkName, reporting the outcome through
            // completer.dispatchEvent. Checks run in this order: a chain fails, no existing work
            // enqueues fresh, a missing spec fails, a one-time spec fails, cancelled work is
            // replaced, and anything else is updated in place.
            15 -> {
                val helper: WorkManagerImpl = arg1 as WorkManagerImpl
                val uniqueWorkName: String = arg2 as String
                val completer: ChannelSyncManager = arg3 as ChannelSyncManager
                val scheduleWorkRequest: Function0<*> = arg4 as Function0<*>
                val operation: WorkRequest = arg5 as WorkRequest
                val workDatabase: WorkDatabase = helper.workDatabase
                val workSpecDao = workDatabase.workSpecDao()
                val idAndStates = workSpecDao.getWorkSpecIdAndStatesForName(uniqueWorkName)
                // More than one spec under the name means a chain, which this path rejects.
                if (idAndStates.size > 1) {
                    val error = UnsupportedOperationException("Can't apply UPDATE policy to the chains of work.")
                    completer.dispatchEvent(Operation.State.FAILURE(error))
                } else {
                    // With no existing work, scheduleWorkRequest enqueues the request and this
                    // branch dispatches no event itself.
                    val current = idAndStates.firstOrNull() as WorkSpec.IdAndState?
                    if (current == null) scheduleWorkRequest.invoke()
                    else {
                        val newWorkSpec = workSpecDao.getWorkSpec(current.id)
                        if (newWorkSpec == null) {
                            val error = IllegalStateException(
                                "WorkSpec with " + current.id + ", " + "that matches a name \"" + uniqueWorkName + "\", wasn't found")
                            completer.dispatchEvent(Operation.State.FAILURE(error))
                        } else if (!newWorkSpec.isPeriodic) {
                            // Only an existing periodic spec can be updated; a one-time spec fails
                            // the operation.
                            val error = UnsupportedOperationException("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.")
                            completer.dispatchEvent(Operation.State.FAILURE(error))
                        } else {
                            // Cancelled work is removed and enqueued afresh instead of updated.
                            if (current.state == WorkInfo.State.CANCELLED) {
                                // The return leaves run() and skips the update below, and this
                                // branch dispatches no event.
                                workSpecDao.delete(current.id)
                                scheduleWorkRequest.invoke()
                                return
                            }
                            // The new request's spec takes over the existing id, so the stored
                            // work is replaced under the same id.
                            val newWorkSpecFinally = operation.workSpec.copy(id = current.id)
                            try {
                                val scheduler = helper.processor
                                val schedulingConfig = helper.configuration
                                val extras = helper.schedulers
                                // Any throwable from updateWork becomes a FAILURE. SUCCESS is sent
                                // only after updateWork returns normally.
                                AppUtils.updateWork(scheduler, workDatabase, schedulingConfig, extras, newWorkSpecFinally, operation.tags)
                                val success = Operation.SUCCESS
                                completer.dispatchEvent(success)
                            } catch (throwable: Throwable) {
                                completer.dispatchEvent(Operation.State.FAILURE(throwable))
                            }
                        }
                    }
                }
            }
            // Restores focus in the library list only while the fragment is added, its session is
            // active, its title still equals activeTitle, dismissable is set and the list is
            // non-empty. A callback meant for another title therefore does nothing.
            16 -> {
                val fragment: PrivaViaLibraryDialogFragment = arg1 as PrivaViaLibraryDialogFragment
                val activeTitle: String = arg2 as String
                val localMappings: ArrayList<*> = arg3 as ArrayList<*>
                val expectedState: Page = arg4 as Page
                val recyclerView: RecyclerView = arg5 as RecyclerView
                if (fragment.isAdded && fragment.model.isSessionActive() && fragment.title == activeTitle && fragment.dismissable && !localMappings.isEmpty()) {
                    // Example: focused 12 with 5 items gives index 4, and -1 gives 0.
                    val targetIndex = expectedState.focused.coerceIn(0, localMappings.size - 1)
                    val activeLayoutManager = recyclerView.layoutManager
                    val stickyLayoutManager = activeLayoutManager as? StickyFocusLinearLayoutManager
                    // The sticky scroll happens only with a StickyFocusLinearLayoutManager; with
                    // any other layout manager, only the posted action runs.
                    stickyLayoutManager?.scrollToPositionSticky(recyclerView, targetIndex)
                    // Posted to the RecyclerView's queue, so it runs later with the same title and
                    // index.
                    recyclerView.post(DeferredAction(fragment, activeTitle, recyclerView, targetIndex))
                }
            }
            else -> {
                // Ignored unless the widget is active, activeTrial is the same object as
                // currentRequest (identity, ===), and the session is still valid. A reply to an
                // older request is therefore dropped.
                val widget = arg1 as TrialManager
                val activeTrial = arg2
                val callbackBundle = arg3 as ListSession
                val thrown = arg4 as Throwable?
                val parsedLookup = arg5 as LookupResult?
                if (widget.isActive() && activeTrial === widget.currentRequest && callbackBundle.isSessionValid()) {
                    // An error shows a toast whose text comes from ArrayUtils.errorMessageRes.
                    // Otherwise applyLookup receives the session and parsedLookup, which may be
                    // null.
                    if (thrown != null) {
                        val resId = ArrayUtils.errorMessageRes(thrown)
                        PlaylistUtils.makeWaveToast(widget.context, widget.context.getString(resId), 0).show()
                    } else widget.applyLookup(callbackBundle, parsedLookup)
                }
            }
        }
    }
}
