// Kinds of CoroutineTaskLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.timeshift

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import browse.Category
import browse.EditSession
import browse.FavoritesViewHolder
import cache.InvalidationScope
import callbacks.ResultCallback
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import data.CommitState
import data.ResultState
import data.SportsContent
import data.SportsQuery
import epg.EpgAction
import epg.EpgCallback
import app.epg3.FavoritesAdapter
import epg.FavoritesKey
import epg.FavoritesLoadBlock
import epg.FavoritesResult
import epg.PreviewRequest
import epg.StatusCache
import focus.FocusHelper
import groupdata.GroupUpdateBlock
import groups.GroupSelection
import hf.w1_2
import recording.RecordingPresenter
import recording.RecordingSettings
import app.recording.SaveResult
import runnables.DelayedAction
import shared.ChangeSet
import shared.SuspendBlock
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import app.epg3.EpgItem
import kotlin.coroutines.Continuation

/**
 * Holds the captured values of one kind of suspend task, chosen by caseId, in three untyped slots
 * plus keyValue. label records where invokeSuspend resumes: 0 is the first run, and 1 or 2 follow
 * a suspension. Each kind casts firstArg, secondArg and thirdArg to its own types, so a slot
 * holding the wrong type fails with ClassCastException only when create or invokeSuspend reads it.
 */
internal class CoroutineTaskLambdaUnbuiltKinds(
    @JvmField val caseId: Int,
    @JvmField var label: Int,
    @JvmField var firstArg: Any?,
    @JvmField var secondArg: Any?,
    @JvmField val keyValue: Long,
    @JvmField val thirdArg: Any?,
) {

    /**
     * Kind 1: generation goes into label, where it serves as a search generation rather than a
     * resume point. model, state and query fill firstArg, secondArg and thirdArg. invokeSuspend
     * later compares this generation with the view model's searchCounter.
     */
    constructor(
        generation: Int,
        model: SportsCenterViewModel,
        state: SportsContent,
        query: SportsQuery,
        keyValue: Long,
        completion: Continuation<*>?,
    ) : this(1, generation, model, state, keyValue, query, completion)

    /**
     * Starts at label 0 with the three values stored in slot order, so the caller must pass them
     * in the order that the chosen kind casts them back.
     */
    constructor(
        caseId: Int,
        keyValue: Long,
        firstArg: Any?,
        secondArg: Any?,
        thirdArg: Any?,
        completion: Continuation<*>?,
    ) : this(caseId, 0, firstArg, secondArg, keyValue, thirdArg, completion)

    /**
     * Kind 4: only the invalidation scope is captured, in thirdArg. firstArg stays null until the
     * first run stores there the set of ids it began updating, just before it suspends.
     */
    constructor(keyValue: Long, scope: InvalidationScope, completion: Continuation<*>?) :
        this(4, 0, null, null, keyValue, scope, completion)

    /**
     * Fragment form for kinds 5 and 6. The caller passes caseId, and request must be a
     * FavoritesKey for 5 or a PreviewRequest for 6, because create and invokeSuspend cast thirdArg
     * to that type.
     */
    constructor(
        fragment: EpgFragment,
        keyValue: Long,
        category: Category,
        request: Any?,
        completion: Continuation<*>?,
        caseId: Int,
    ) : this(caseId, 0, fragment, category, keyValue, request, completion)

    /**
     * Kind 3: firstArg stays null, presenter goes in secondArg and settings in thirdArg. keyValue
     * is the presenter session that the save belongs to.
     */
    constructor(
        presenter: RecordingPresenter,
        keyValue: Long,
        settings: RecordingSettings,
        completion: Continuation<*>?,
    ) : this(3, 0, null, presenter, keyValue, settings, completion)
    /**
     * Builds a new CoroutineTaskLambda of the same kind from the captured slots and the given
     * completion; value is ignored. Only kind 1 carries label over, because there it holds the
     * search generation. The other kinds pass their slots and keyValue, plus a fixed case number
     * where their constructor takes one.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task: CoroutineTaskLambda = when (caseId) {
            // Kind 0 slots: Context, the epg id and a log context, in that order.
            0 -> CoroutineTaskLambda(0, keyValue, firstArg as Context, secondArg as String, thirdArg as String, completion)
            1 -> CoroutineTaskLambda(
                label,
                firstArg as SportsCenterViewModel,
                secondArg as SportsContent,
                thirdArg as SportsQuery,
                keyValue,
                completion,
            )
            2 -> CoroutineTaskLambda(
                2,
                keyValue,
                firstArg as CustomGroupManagementActivity,
                secondArg as Long?,
                thirdArg as GroupSelection,
                completion,
            )
            // Kind 3 leaves firstArg null, so only secondArg and thirdArg are passed on.
            3 -> CoroutineTaskLambda(secondArg as RecordingPresenter, keyValue, thirdArg as RecordingSettings, completion)
            4 -> CoroutineTaskLambda(keyValue, thirdArg as InvalidationScope, completion)
            5 -> CoroutineTaskLambda(firstArg as EpgFragment, keyValue, secondArg as Category, thirdArg as FavoritesKey, completion, 5)
            6 -> CoroutineTaskLambda(firstArg as EpgFragment, keyValue, secondArg as Category, thirdArg as PreviewRequest, completion, 6)
            else -> CoroutineTaskLambda(8, keyValue, firstArg as EditSession, secondArg as ChangeSet, thirdArg as ResultCallback, completion)
        }
        return task as Continuation<Unit>
    }

    /**
     * Runs one step of the selected kind. result carries the value or the failure of the previous
     * suspension, and label says which step comes next. A return of COROUTINE_SUSPENDED means this
     * object was handed on as the continuation and will be called again with label already
     * advanced. Any other return is the task's final result.
     */
    fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            // Kind 0 loads a preview session. IO and runtime failures, on the first call and on
            // resume alike, end the task with null. CancellationException is rethrown, so
            // cancellation still propagates.
            0 -> {
                val loaded: Any? = if (label != 0) {
                    if (label != 1) {
                        // Any label other than 0 or 1 is reported through ThrowHelper, and the
                        // step gives null.
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        // Resumed after PreviewLoader.load suspended: the loaded value, or its
                        // failure, arrives here in result.
                        result.getOrThrow()
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (_: IOException) {
                        return null
                    } catch (_: RuntimeException) {
                        return null
                    }
                } else {
                    // A failure passed in at the start is thrown here, outside the try, so it
                    // propagates instead of becoming null.
                    result.getOrThrow()
                    try {
                        val context = firstArg as Context
                        val epgId = secondArg as String
                        val logContext = thirdArg as String
                        // label is set before the call, so that a resume lands in the label 1
                        // branch above.
                        label = 1
                        val value = PreviewLoader.load(context, epgId, keyValue, logContext, this)
                        if (value === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (_: IOException) {
                        return null
                    } catch (_: RuntimeException) {
                        return null
                    }
                }
                // A value that is not a PreviewSession fails the cast with a ClassCastException,
                // which is a RuntimeException, so it yields null.
                return try {
                    loaded as PreviewSession?
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (_: RuntimeException) {
                    null
                }
            }
            // Kind 1 never suspends. It publishes the search result only while label, the
            // generation captured at the start, still equals the view model's searchCounter.
            // Example: a search started with generation 3 while the counter is now 4 posts
            // nothing, so an overtaken search leaves both live data values untouched.
            1 -> {
                val state = secondArg as SportsContent
                result.getOrThrow()
                val vm = firstArg as SportsCenterViewModel
                if (label == vm.searchCounter) {
                    vm._searchingLiveData.value = false
                    vm.searchLiveData.value = state
                    val queryId = (thirdArg as SportsQuery).id
                    state.events.size
                }
                return Unit
            }
            // Kind 2 returns false, without launching anything, when the activity has no
            // selection.
            2 -> {
                val activity = firstArg as CustomGroupManagementActivity
                if (label != 0) {
                    if (label == 1) {
                        // Resumed after the group update: the block's result is returned
                        // unchanged.
                        return result.getOrThrow()
                    }
                    ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                result.getOrThrow()
                if (!activity.hasSelection()) return false
                // A null repository throws the same UninitializedPropertyAccessException that
                // reading an uninitialised lateinit property would throw.
                val repository = activity.repository
                    ?: throw UninitializedPropertyAccessException("lateinit property repository has not been initialized")
                val playlistId = secondArg as Long
                val selection = thirdArg as GroupSelection
                // label becomes 1 before the launch, so the resumed call takes the branch that
                // returns the block's result.
                label = 1
                // runOn's return value is passed straight up, whether it is COROUTINE_SUSPENDED or
                // a finished result.
                return coroutines.CoroutineLauncher.runOn(
                    kotlinx.coroutines.Dispatchers.IO,
                    GroupUpdateBlock(repository, playlistId, keyValue, selection.targetId, selection.name, selection.id, null),
                    this,
                )
            }
            // Kind 3 saves a recording and then resets the presenter. Label 0 starts the save,
            // label 1 resumes after the save, and label 2 resumes after the 300 ms pause that
            // follows a successful save.
            3 -> {
                val presenter = secondArg as RecordingPresenter
                val recordingKeyId = keyValue
                if (label != 2) {
                    if (label != 0 && label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    if (label == 0) {
                        result.getOrThrow()
                    }
                    // Any exception other than cancellation, including a result of the wrong type,
                    // becomes a SaveResult that carries the generic save error.
                    val saveResult = try {
                        val saved = if (label == 0) {
                            label = 1
                            // The save block runs through CoroutineLauncher.runOn with this object
                            // as continuation, so its result comes back through the label 1 path.
                            val value = coroutines.CoroutineLauncher.runOn(w1_2.a, SuspendBlock(presenter, thirdArg as RecordingSettings, null, 7), this)
                            if (value === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            value
                        } else {
                            result.getOrThrow()
                        }
                        saved as SaveResult
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (exception: Exception) {
                        SaveResult(errorResId = R.string.recording_error_save_failed)
                    }
                    // A disposed presenter gets no further calls.
                    if (presenter.isDisposed) return Unit
                    // If the presenter has moved on to another session since the save started, the
                    // pending job is dropped and the state reset without any message, so an old
                    // save never reports into the new session.
                    if (recordingKeyId != presenter.sessionId) {
                        presenter.pendingJob = null
                        presenter.updateState(0, true)
                        return Unit
                    }
                    // On failure, the save result's own error text is shown, or the generic one
                    // when errorResId is null.
                    if (!saveResult.isSuccess()) {
                        presenter.pendingJob = null
                        presenter.messages.show(saveResult.errorResId ?: R.string.recording_error_save_failed)
                        presenter.updateState(0, true)
                        return Unit
                    }
                    presenter.messages.show(R.string.recording_saved_success)
                    // Short pause before the recorder state is reset.
                    label = 2
                    // The pause runs as a nested suspend lambda started with this object as its
                    // completion, so its end resumes invokeSuspend at label 2.
                    val pause: suspend () -> Unit = { kotlinx.coroutines.delay(300L) }
                    if (pause.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } else {
                    result.getOrThrow()
                }
                // The disposal and session checks are repeated after the pause, because either may
                // have changed during those 300 ms.
                if (presenter.isDisposed) return Unit
                if (recordingKeyId != presenter.sessionId) {
                    presenter.pendingJob = null
                    presenter.updateState(0, true)
                } else {
                    presenter.pendingJob = null
                    presenter.updateState(0, true)
                }
                return Unit
            }
            // Kind 4 drops the cached status, channel and group entries that the scope matches,
            // then starts a refresh on Dispatchers.IO. Each id in selection is marked with
            // StatusCache.beginUpdate once and released with endUpdate once, whether the step ends
            // normally or by throwing. The set travels across the suspension in firstArg.
            4 -> {
                val selection: LinkedHashSet<Long>
                if (label == 0) {
                    result.getOrThrow()
                    // keyValue is the first id held. The linked set keeps insertion order and
                    // ignores duplicates, so no id is begun twice.
                    selection = linkedSetOf(keyValue)
                    StatusCache.beginUpdate(keyValue)
                } else {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Resumed call: the ids begun before the suspension come back from firstArg,
                    // so the release below can cover them.
                    selection = firstArg as LinkedHashSet<Long>
                }
                // Every id passed to beginUpdate is released with endUpdate, also when the refresh fails.
                val outcome: Any? = try {
                    if (label == 0) {
                        val predicate = thirdArg as InvalidationScope
                        synchronized(StatusCache.statusLock) {
                            // The loop removes and replaces statusEntries entries while it goes
                            // through the result of snapshot(). The whole pass holds statusLock.
                            for ((statusKey, scopedStatuses) in StatusCache.statusEntries.snapshot()) {
                                val groupKey = statusKey as String
                                val statuses = scopedStatuses as Map<*, *>
                                // Keys without a group definition, and groups with no category
                                // keys, are skipped.
                                val definition = StatusCache.findGroup(groupKey) ?: continue
                                val groupId = definition.id
                                val categoryKeys = statuses.keys
                                if (categoryKeys.isEmpty()) continue
                                for (categoryId in categoryKeys) {
                                    // At the first category the scope matches, the group joins
                                    // selection. beginUpdate runs only when add returns true, so a
                                    // group that is already held, such as keyValue itself, is not
                                    // begun again.
                                    if (predicate.matchesStatus(groupId, categoryId as String)) {
                                        if (selection.add(groupId)) {
                                            StatusCache.beginUpdate(groupId)
                                        }
                                        // Rebuilds the group's statuses without every category the
                                        // scope matches. Example: with categories a, b and c, and
                                        // a and c matched, only b is kept. If every category
                                        // matches, the entry is removed rather than stored empty.
                                        // In both cases the group's timestamp, request and error
                                        // entries are dropped.
                                        val nextStatuses = LinkedHashMap<Any?, Any?>()
                                        for ((otherCategoryId, status) in statuses) {
                                            if (!predicate.matchesStatus(groupId, otherCategoryId as String)) {
                                                nextStatuses[otherCategoryId] = status
                                            }
                                        }
                                        if (nextStatuses.isEmpty()) {
                                            StatusCache.statusEntries.remove(groupKey)
                                        } else {
                                            StatusCache.statusEntries.put(groupKey, nextStatuses)
                                        }
                                        StatusCache.statusTimestamps.remove(groupKey)
                                        StatusCache.statusRequests.remove(groupKey)
                                        StatusCache.statusErrors.remove(groupKey)
                                        // One match handles the whole group, so the scan of its
                                        // categories stops here.
                                        break
                                    }
                                }
                            }
                        }
                        val channelPredicate = thirdArg as InvalidationScope
                        synchronized(StatusCache.channelLock) {
                            // Matching keys are collected first and removed after the scan, so the
                            // removals do not run inside the iteration.
                            val cachedStatusesToRemove = ArrayList<String>()
                            for (channelKey in StatusCache.channelEntries.snapshot().keys) {
                                val cacheKey = channelKey as String
                                if (channelPredicate.matchesChannel(cacheKey)) {
                                    cachedStatusesToRemove.add(cacheKey)
                                }
                            }
                            for (cacheKey in cachedStatusesToRemove) {
                                StatusCache.channelEntries.remove(cacheKey)
                                StatusCache.channelTimestamps.remove(cacheKey)
                            }
                        }
                        val groupPredicate = thirdArg as InvalidationScope
                        synchronized(StatusCache.groupLock) {
                            // Every group key and channel key listed by the scope is removed from
                            // the group cache outright, with no predicate test.
                            for (groupKey in groupPredicate.groupKeys + groupPredicate.channelKeys) {
                                StatusCache.groupEntries.remove(groupKey)
                                StatusCache.groupTimestamps.remove(groupKey)
                            }
                        }
                        // Without an app context no refresh starts. The outcome is null and the
                        // ids are released at once.
                        val appContext = StatusCache.appContext()
                        if (appContext == null) {
                            null
                        } else {
                            // The set is stored and label moved to 1 before the launch, so the
                            // resumed call releases exactly these ids.
                            firstArg = selection
                            label = 1
                            val value = coroutines.CoroutineLauncher.runOn(
                                kotlinx.coroutines.Dispatchers.IO,
                                androidx.lifecycle.q_2(appContext, thirdArg as InvalidationScope, null, 16),
                                this,
                            )
                            // Returning here skips the release below, so the ids stay marked until
                            // the resumed call reaches it.
                            if (value === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            Unit
                        }
                    } else {
                        result.getOrThrow()
                        Unit
                    }
                } catch (failure: Throwable) {
                    // Any failure, cancellation included, releases every held id and is then
                    // rethrown.
                    for (contentTypeId in selection) {
                        StatusCache.endUpdate(contentTypeId)
                    }
                    throw failure
                }
                for (contentTypeId in selection) {
                    StatusCache.endUpdate(contentTypeId)
                }
                return outcome
            }
            // Kind 5 loads favourites on Dispatchers.IO, then fills the favourites panel. This
            // happens only if the request is still the fragment's current one for this keyValue
            // and category, and the panel and its holder still exist.
            5 -> {
                val category = secondArg as Category
                val fragment = firstArg as EpgFragment
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    loaded = coroutines.CoroutineLauncher.runOn(kotlinx.coroutines.Dispatchers.IO, FavoritesLoadBlock(fragment, thirdArg as FavoritesKey, null, 0), this)
                    if (loaded === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val favoritesResult = loaded as FavoritesResult?
                if (!fragment.isFavoritesRequestCurrent(keyValue, category)) return Unit
                val binding = fragment.categoryPanel ?: return Unit
                val categoryView = binding.favoritesHolder as FavoritesViewHolder? ?: return Unit
                // With favourites disabled, the sections are cleared and the empty state is shown,
                // whatever was loaded.
                if (!EpgFragment.favoritesEnabled()) {
                    fragment.favoriteSections = emptyList()
                    fragment.showEmptyFavorites(categoryView)
                    return Unit
                }
                // A null load result shows the loading-error toast together with the empty state.
                if (favoritesResult == null) {
                    fragment.showToast(R.string.toast_erreur_chargement_favoris, null)
                    fragment.showEmptyFavorites(categoryView)
                    return Unit
                }
                val favoriteChannels = favoritesResult.items
                fragment.favoriteSections = favoritesResult.sections
                if (favoriteChannels.isEmpty()) {
                    fragment.showEmptyFavorites(categoryView)
                    return Unit
                }
                if (!EpgFragment.favoritesEnabled()) return Unit
                val appContext = fragment.context ?: return Unit
                val epgDataVersion = fragment.favoritesKeyFor(category) ?: return Unit
                val focusAdapter = fragment.favoritesAdapter
                val currentFavoritesList = categoryView.contentView?.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
                // Finds the focused channel: the row holding focus in the current list, then its
                // adapter position, then the old adapter's channel at that position, then its
                // channelKey. Any missing step, or a position of -1, gives null.
                val focusedChannelId = focusAdapter
                    ?.let { adapter ->
                        val focused = currentFavoritesList?.focusedChild ?: return@let null
                        val position = (focused.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                        if (position == -1) {
                            return@let null
                        }
                        adapter.getChannelAt(position)?.channel
                    }
                    ?.let { EpgFragment.channelKey(it) }
                // focusedPosition is 1-based: the focused channel's index in the new list plus 1,
                // or fallbackIndex when it is absent. Example: a focused channel that is now at
                // index 2 gives 3.
                val focusedPosition = if (focusedChannelId != null) {
                    favoriteChannels.indexOfFirst { item ->
                        EpgFragment.channelKey(item.channel) == focusedChannelId
                    }.takeIf { it >= 0 }?.plus(1) ?: fallbackIndex(fragment, category, favoriteChannels)
                } else {
                    fallbackIndex(fragment, category, favoriteChannels)
                }
                fragment.favoritesCategory = category
                // The old adapter is reused only when the fragment's stored key equals this
                // category's key and the list still shows that adapter. Otherwise a new adapter
                // replaces it.
                if (focusAdapter != null && fragment.favoritesKey == epgDataVersion && currentFavoritesList?.adapter === focusAdapter) {
                    focusAdapter.submitItems(
                        favoriteChannels,
                        androidx.media3.exoplayer.drm.BundledTaskRunnable(fragment, focusAdapter, epgDataVersion, categoryView, focusedPosition, 4),
                    )
                } else {
                    // The new adapter gets its items before bindFavorites runs, with stable ids on
                    // and its own auto focus off.
                    val adapter = FavoritesAdapter(appContext, EpgAction(fragment, category, 21)).apply {
                        autoFocusEnabled = false
                        setHasStableIds(true)
                        submitItems(favoriteChannels, null)
                    }
                    fragment.favoritesAdapter = adapter
                    fragment.favoritesKey = epgDataVersion
                    // When bindFavorites applies focus, an action is posted to run 180 ms later.
                    // When it does not, and the fragment still holds this adapter, the adapter,
                    // key and category are cleared, so the next load builds a fresh adapter rather
                    // than reusing this one.
                    val focusApplied = FocusHelper.bindFavorites(categoryView, adapter, EpgCallback(fragment, 12), focusedPosition)
                    fragment.epgViewModel().setFavoritesShown(focusApplied)
                    if (focusApplied) {
                        categoryView.root.postDelayed(DelayedAction(fragment, adapter, categoryView, 24), 180L)
                    }
                    if (!focusApplied && fragment.favoritesAdapter === adapter) {
                        fragment.favoritesAdapter = null
                        fragment.favoritesKey = null
                        fragment.favoritesCategory = null
                    }
                }
                return Unit
            }
            // Kind 6 loads a preview with a limit of 15000 ms. withTimeoutOrNull gives null when
            // the limit passes, and null is handled like a missing preview.
            6 -> {
                val category = secondArg as Category
                val load = thirdArg as PreviewRequest
                val channels = load.channelKey
                val fragment = firstArg as EpgFragment
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    val timed: suspend () -> Any? = {
                        kotlinx.coroutines.withTimeoutOrNull(15000L, SuspendBlock(fragment, load, null, 17) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
                    }
                    loaded = timed.startCoroutineUninterceptedOrReturn(this)
                    if (loaded === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val focusRequest = loaded as PreviewSession?
                if (fragment.isPreviewRequestCurrent(keyValue, category, channels)) {
                    fragment.preview = focusRequest
                    fragment.previewChannelKey = if (focusRequest != null) channels else null
                    if (focusRequest != null) {
                        when {
                            // An expanded preview is shown. Otherwise playback starts only when
                            // the panel is active, not paused, and the category is visible and
                            // unlocked. If neither case holds, the session is stored but not
                            // started.
                            fragment.isPreviewExpanded() -> fragment.showPreview()
                            fragment.categoryPanel?.isActive == true &&
                                !fragment.previewPaused &&
                                fragment.isCategoryVisible(category) &&
                                !fragment.isCategoryLocked(category) -> fragment.startPreview()
                        }
                    }
                } else {
                    // For a request that is no longer current, the session is released unless the
                    // category selected now maps to the same preview key.
                    val visibleLoad = fragment.epgViewModel().selectedCategory.d() as Category?
                    val visibleChannels = visibleLoad?.let { EpgFragment.previewKeyFor(it) }
                    if (visibleChannels != channels && focusRequest != null) {
                        PreviewLoader.release(focusRequest)
                    }
                }
                return Unit
            }
            else -> {
                // The default kind commits the change set through viewModel.committer. Any
                // exception other than cancellation, including a non-Boolean result, counts as a
                // failed commit.
                val viewModel = firstArg as EditSession
                if (label != 0 && label != 1) {
                    ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    result.getOrThrow()
                }
                val playbackResult = try {
                    val committed = if (label == 0) {
                        val committer = viewModel.committer
                        label = 1
                        val value = committer.commit(secondArg as ChangeSet, this)
                        if (value === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value
                    } else {
                        result.getOrThrow()
                    }
                    committed as Boolean
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (buildException: Exception) {
                    false
                }
                // The outcome is applied only while keyValue is still the tracker's current
                // request and the committer is active; otherwise the state and the callback are
                // left untouched.
                if (viewModel.requestTracker.isCurrent(keyValue) && viewModel.committer.isActive()) {
                    viewModel.isCommitting = false
                    // Success clears the pending change and sets COMMITTED. Failure clears
                    // lastError and sets ERROR. In both cases the callback then receives the
                    // Boolean.
                    if (playbackResult) {
                        viewModel.pendingChange = null
                        viewModel.setCommitState(CommitState.COMMITTED)
                    } else {
                        viewModel.lastError = null
                        viewModel.setResultState(ResultState.ERROR)
                    }
                    (thirdArg as ResultCallback).invoke(playbackResult)
                }
                return Unit
            }
        }
    }

    /**
     * Picks a 1-based list position when focus cannot be carried over. The channel number comes
     * from the category, or is parsed from its reference when the number is 0 or less. The server
     * id comes from the category, or is parsed from the reference when it is -1. The first
     * favourite with that number, and with that server when one is known, wins. Example: channel 7
     * on server 2 found at index 4 gives 5. No match, or no channel number, gives 1.
     */
    private fun fallbackIndex(fragment: EpgFragment, result: Category, favoriteChannels: List<EpgItem>): Int {
        val fallbackChannelId = result.channelNumber.takeIf { it > 0 } ?: EpgFragment.parseChannelNumber(result.reference)
        val fallbackServerId = result.serverId.takeIf { it != -1L } ?: EpgFragment.parsePlaylistId(result.reference)
        val fallbackPosition = fallbackChannelId?.let { channelId ->
            favoriteChannels.indexOfFirst { item ->
                item.channel.number == channelId &&
                    (fallbackServerId == null || fallbackServerId == -1L || item.channel.serverId == fallbackServerId)
            }.takeIf { it >= 0 }?.plus(1)
        }
        return fallbackPosition ?: 1
    }
}
