/*
 * Loads one playlist's stored content for the content-management view model and publishes the
 * outcome into its UI state flow. invoke builds a fresh instance through create and runs
 * invokeSuspend, which marks the state as loading and runs the storage load on Dispatchers.IO with
 * itself as the continuation. If that load suspends, the body returns COROUTINE_SUSPENDED and is
 * re-entered later with label 1 and the load's result. Either way, success replaces the whole
 * state, while failure writes an error status and emits a user message. Every state write goes
 * through a compareAndSet retry loop on viewModel.statusState.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.timeshift

import androidx.recyclerview.widget.RecyclerView
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wavetvplayer.R
import app.contentmanagement.DeleteSelection
import app.contentmanagement.PlaylistContentManagementUiState
import app.contentmanagement.PlaylistStorageSnapshot
import app.contentmanagement.ShowMessage
import app.sports.StatefulSuspendLambda
import app.recording.SaveResult
import java.io.IOException
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * caseId picks the behaviour, and only 7 is handled; thirdArg carries the view model, and keyValue
 * is the key handed to the storage load.
 */
internal class CoroutineTaskLambda private constructor(
    @JvmField val caseId: Int,
    // State-machine label; for case 1 it holds the request generation instead.
    @JvmField var label: Int,
    @JvmField var firstArg: Any?,
    @JvmField var secondArg: Any?,
    @JvmField val keyValue: Long,
    @JvmField val thirdArg: Any?,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Starts at label 0, so the first invokeSuspend runs from the top.
     */
    constructor(viewModel: PlaylistContentManagementViewModel, keyValue: Long, completion: Continuation<*>?) :
        this(7, 0, null, null, keyValue, viewModel, completion)

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each invocation gets its own instance, so the label and arguments of one run are never
        // shared with another; the bound value lands in secondArg.
        val task: CoroutineTaskLambda = when (caseId) {
            7 -> CoroutineTaskLambda(thirdArg as PlaylistContentManagementViewModel, keyValue, completion).also {
                it.secondArg = value
            }
            else -> throw IllegalArgumentException("kind $caseId: nothing builds it") // kinds nothing builds
        }
        return task as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as kotlinx.coroutines.CoroutineScope
        val continuation = p2 as Continuation<*>
        // Starting with a successful Unit lets the label-0 getOrThrow pass through.
        return (create(scope, continuation) as CoroutineTaskLambda).invokeSuspend(Result.success(Unit))
    }

    /**
     * Label 0 is the first entry. Labels 1 and 2 are resumptions after a suspension. Any other
     * label calls ThrowHelper.throwIllegalStateMessage and returns null.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            7 -> {
                val viewModel = thirdArg as PlaylistContentManagementViewModel
                val context = viewModel.appContext
                val snapshot = viewModel.statusState
                var failure: Throwable? = null
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = try {
                        // On resumption the result carries the load's value or its exception;
                        // getOrThrow rethrows a failure so the catch below records it.
                        result.getOrThrow()
                    } catch (refreshException: Throwable) {
                        // Cancellation is rethrown so it ends the coroutine instead of being shown
                        // as a loading error.
                        if (refreshException is CancellationException) throw refreshException
                        failure = refreshException
                        null
                    }
                } else {
                    // Rethrows a failure passed in on first entry; a success Unit is discarded.
                    result.getOrThrow()
                    // Retries until compareAndSet accepts the update built from the latest value.
                    // A change made by another writer in between is not overwritten.
                    while (true) {
                        val current = snapshot.value
                        // Sets loading, clears any operation state and unblocks navigation,
                        // keeping every other field of the current value.
                        if (snapshot.compareAndSet(current, current.copy(isLoading = true, operationState = null, isNavigationBlocked = false))) {
                            break
                        }
                    }
                    // Every Throwable from the load, except a cancellation, goes to the failure
                    // path below rather than leaving this body.
                    loaded = try {
                        val repository = viewModel.storageManager
                        // Set before the call, so that when runOn suspends and later resumes this
                        // continuation, invokeSuspend takes the label-1 branch.
                        label = 1
                        val value = coroutines.CoroutineLauncher.runOn(kotlinx.coroutines.Dispatchers.IO, StatefulSuspendLambda(repository, keyValue, null), this)
                        if (value === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value
                    } catch (refreshException: Throwable) {
                        if (refreshException is CancellationException) throw refreshException
                        failure = refreshException
                        null
                    }
                }
                // A recorded exception wins; otherwise the loaded value is cast to the snapshot
                // type.
                val loadResult: Result<PlaylistStorageSnapshot> = if (failure != null) {
                    Result.failure(failure)
                } else {
                    try {
                        // If the load produced null without an exception, this cast throws, and
                        // the result becomes a failure, so the error path runs.
                        Result.success(loaded as PlaylistStorageSnapshot)
                    } catch (castException: Throwable) {
                        Result.failure(castException)
                    }
                }
                // Success replaces the whole UI state: a fresh filter and the idle status.
                // lastSize, the id of the playlist the screen measures, is set first.
                loadResult.onSuccess { loadedContent ->
                    viewModel.lastSize = loadedContent.playlistId
                    while (true) {
                        val current = snapshot.value
                        val filter = DeleteSelection(31)
                        val idleStatus = context.getString(R.string.content_management_status_idle)
                        // Built from scratch, not copied from current, so every field of the
                        // previous state is dropped: loading off, the loaded content, the new
                        // filter, the idle status.
                        if (snapshot.compareAndSet(current, PlaylistContentManagementUiState(false, loadedContent, filter, null, null, idleStatus, false))) {
                            break
                        }
                    }
                }
                loadResult.onFailure {
                    while (true) {
                        val current = snapshot.value
                        // The string is read again on each retry, and only the status and loading
                        // fields change; the loaded content stays.
                        val errorStatus = context.getString(R.string.content_management_status_error)
                        if (snapshot.compareAndSet(current, current.copy(isLoading = false, operationState = null, statusLine = errorStatus, isNavigationBlocked = false))) {
                            break
                        }
                    }
                    val message = context.getString(R.string.content_management_error_loading)
                    // The message is emitted only after the state already shows the error status;
                    // requireNonNull throws if getString yields null.
                    viewModel.eventChannel.tryEmit(ShowMessage(Objects.requireNonNull(message), true))
                }
                // Returning Unit completes the coroutine, rather than COROUTINE_SUSPENDED.
                return Unit
            }
            else -> return null // kinds nothing builds
        }
    }
}
