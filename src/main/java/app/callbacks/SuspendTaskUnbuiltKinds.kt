// Kinds of SuspendTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import kotlin.coroutines.jvm.internal.SuspendLambda
import android.app.Activity
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import adapters.ActivityFlowSource
import alert.AlertBuilder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import constraints.ConstraintController
import constraints.ConstraintListener
import core.ChannelEntry
import core.CacheRegistry
import core.ClickAction
import core.PickAction
import core.PlaybackWatcher
import core.ProgramInfo
import core.RecordingEditorData
import core.RunAction
import core.Trimmer
import coroutines.CoroutineBuilders
import coroutines.Delays
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import datastore.DataHolder
import datastore.DataMigrations
import datastore.DataStoreImpl
import datastore.DataStoreMessage
import androidx.datastore.core.InitializerApi
import datastore.SimpleActor
import datastore.ValueCollector
import dialogs.DialogThemes
import epg.GuideData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import flow.Flows
import flow.TransformingFlow
import flowinternal.ChannelFlow
import flowinternal.ChannelFlowOperator
import flowinternal.ChannelFlowOperatorImpl
import flowinternal.FlowFusion
import helpers.TaskRunner
import listeners.ActivityListener
import measurement.MeasurementClient
import playback.PlayerReleaser
import player.PlayerHolder
import recorder.HlsRecorder
import recorder.HlsSegment
import recorder.PlaylistSnapshot
import recorder.RecorderLookupTask
import recorder.RecorderTask
import recorder.RecordingSession
import recorder.RecordingStartException
import recording.PaddingInputController
import recording.Recording
import recording.RecordingScheduler
import app.recording.RecordingUtils
import app.namerules.ApplyResult
import rules.NameRulesState
import sports.BackgroundTask
import sports.SportsLoadTask
import sports.SportsRequest
import sports.SportsSelection
import sports.SportsState
import sync.SyncController
import androidx.work.Logger
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.services.RecordingForegroundService
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import app.core.PlaylistUtils

/**
 * A two-argument suspend lambda whose body is chosen by kind. Each kind reads its inputs from
 * target and argument, and create copies them into a fresh instance for every run. invokeSuspend
 * then steps through that kind's body: the first entry runs at label 0 up to a suspending call.
 * The label is set before that call, and COROUTINE_SUSPENDED is returned if the call suspends. A
 * later resume enters the matching label branch and reads the delivered value through
 * result.getOrThrow().
 */
class SuspendTaskUnbuiltKinds : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Fixed at construction. create uses it to pick the constructor for the copy, and
     * invokeSuspend uses it to pick the body.
     */
    val kind: Int
    /**
     * Resume point of the running body. It starts at 0, and each body raises it just before a
     * suspending call so the next resume continues after that call.
     */
    var label: Int = 0
    /**
     * Mutable because create stores its incoming value here for kinds 8, 10, 12, 13 and the
     * default kind. Kinds 11 and 21 also park a value here across a suspension and read it back on
     * resume.
     */
    var target: Any? = null
    /**
     * Second input of the body, set once. Depending on kind it is a list, a session, a view model,
     * a store, a URI, an activity and so on.
     */
    val argument: Any?

    constructor(target: Any?, argument: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Kind 9 constructor. The block is called later with the holder's value and this continuation.
     */
    constructor(function: (Any?, Any?) -> Any?, holder: DataHolder, continuation: Continuation<Any?>?) : super(2, continuation) {
        kind = 9
        target = function
        argument = holder
    }

    /**
     * Kind 0 constructor. It carries the fragment, the loaded list and the generation stamp
     * checked when the body runs.
     */
    constructor(fragment: TvMyWaveFragment, generation: Int, list: List<*>, continuation: Continuation<Any?>?) : super(2, continuation) {
        kind = 0
        target = fragment
        // For kind 0 the label carries the load generation, not a resume point. That body never
        // suspends, so the value is never read as a state.
        label = generation
        argument = list
    }

    /**
     * Kind 3 constructor. It carries the view model and the chosen selection, plus the generation
     * compared against selectionGeneration.
     */
    constructor(generation: Int, model: SportsCenterViewModel, selection: SportsSelection, continuation: Continuation<Any?>?) : super(2, continuation) {
        kind = 3
        // For kind 3 the label carries the selection generation, not a resume point. That body
        // never suspends.
        label = generation
        target = model
        argument = selection
    }

    /**
     * Builds a fresh instance for each invocation, so every run starts from its own label rather
     * than the state of an earlier run. The incoming value is discarded except for kinds 8, 10,
     * 12, 13 and the default, where it becomes the new instance's target.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Any kind not matched below, including 26, yields a kind 26 instance with value as
        // target.
        val task = when (kind) {
            0 -> SuspendTask(target as TvMyWaveFragment, label, argument as List<*>, continuation)
            // Kinds 1, 11, 21 and 22 use the constructor without target, because their bodies read
            // only argument. Kind 11 fills target itself while it runs.
            1 -> SuspendTask(argument, continuation, 1)
            2 -> SuspendTask(target, argument, continuation, 2)
            // Kinds 0 and 3 copy the label into the new instance because it holds their generation
            // stamp.
            3 -> SuspendTask(label, target as SportsCenterViewModel, argument as SportsSelection, continuation)
            4 -> SuspendTask(target, argument, continuation, 4)
            7 -> SuspendTask(target, argument, continuation, 7)
            // For kind 8 the value passed to the lambda is the initializer API that the migrations
            // run against.
            8 -> SuspendTask(argument, continuation, 8).also { it.target = value }
            // Kind 9 goes through its dedicated constructor, which fixes kind to 9 and keeps the
            // block and holder.
            9 -> SuspendTask(target as (Any?, Any?) -> Any?, argument as DataHolder, continuation)
            // For kind 10 the incoming value is the DataStore message to handle.
            10 -> SuspendTask(argument, continuation, 10).also { it.target = value }
            11 -> SuspendTask(argument, continuation, 11)
            // For kind 12 the incoming value is the producer scope that the channel flow is
            // collected into.
            12 -> SuspendTask(argument, continuation, 12).also { it.target = value }
            // For kind 13 the incoming value is the flow collector that receives the upstream
            // values.
            13 -> SuspendTask(argument, continuation, 13).also { it.target = value }
            15 -> SuspendTask(target, argument, continuation, 15)
            16 -> SuspendTask(target, argument, continuation, 16)
            17 -> SuspendTask(target, argument, continuation, 17)
            18 -> SuspendTask(target, argument, continuation, 18)
            19 -> SuspendTask(target, argument, continuation, 19)
            20 -> SuspendTask(target, argument, continuation, 20)
            21 -> SuspendTask(argument, continuation, 21)
            22 -> SuspendTask(argument, continuation, 22)
            23 -> SuspendTask(target, argument, continuation, 23)
            24 -> SuspendTask(target, argument, continuation, 24)
            25 -> SuspendTask(target, argument, continuation, 25)
            else -> SuspendTask(argument, continuation, 26).also { it.target = value }
        }
        // The copy is returned as a Unit continuation, and the coroutine machinery starts it by
        // calling invokeSuspend.
        return task as Continuation<Unit>
    }

    /**
     * Body of kind 25. It collects the activity callback flow into source through a
     * ValueCollector.
     */
    private fun collectActivityFlow(result: Result<Any?>): Any? {
        // The flow source that the collected values are written into through ValueCollector.
        val source = target as ActivityFlowSource
        val suspended = COROUTINE_SUSPENDED
        // A nonzero label is only valid as 1, which means the collect suspended earlier and has
        // now finished.
        if (label != 0) {
            if (label != 1) {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Rethrows a failure delivered by the finished collect. Otherwise the body falls
            // through to return Unit.
            result.getOrThrow()
        } else {
            // On the first entry a failure passed in is rethrown before any flow is built.
            result.getOrThrow()
            val tracker = source.tracker
            val activity = argument as Activity
            // The producer of the callback flow is built from the source's tracker and the given
            // activity, with variant 14.
            val created = Flows.callbackFlow(androidx.lifecycle.SharedSuspendLambda(tracker, activity, null, 14))
            val plain: Flow<Any?> = created
            val mainDispatcher = Dispatchers.Main
            // A dispatcher that carries a Job is rejected, since a flow context must not contain
            // one.
            if (mainDispatcher.get(Job.Key) != null) {
                ThrowHelper.throwIllegalArgumentWithPrefix(mainDispatcher, "Flow context cannot contain job in it. Had ")
                return null
            }
            // Moves the upstream flow onto the main dispatcher unless no context is given.
            val onMain: Flow<Any?> = if (mainDispatcher != EmptyCoroutineContext) FlowFusion.fuse(created, mainDispatcher, 0, null, 6) else plain
            // The flow, now moved to the main dispatcher, is wrapped in a TransformingFlow with
            // variant 5 over the same source.
            val flow = Flows.wrapFlow(TransformingFlow(onMain, source, 5))
            // The collector uses variant 3 and writes each value into source.
            val collector = ValueCollector(source, 3)
            // Set before collect, so a resume after suspension lands in the label 1 branch instead
            // of building the flow again.
            label = 1
            // Collecting keeps this coroutine busy until the flow completes. Suspension is passed
            // straight up to the caller.
            if (flow.collect(collector, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Runs the body selected by kind. Each body checks its label first: 0 is the first entry, and
     * any label a body does not expect is reported through ThrowHelper with the
     * resume-before-invoke message. The return value is Unit, a body-specific result, or
     * COROUTINE_SUSPENDED when a callee suspended.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            // Kind 0 applies a finished games load to a TvMyWaveFragment. It never suspends, so it
            // runs in one pass.
            0 -> {
                // Rethrows any failure handed to the coroutine before the fragment is touched.
                result.getOrThrow()
                val fragment = target as TvMyWaveFragment
                // A stale result is dropped. The generation taken at launch must still equal
                // loadGeneration, and the view must still be ready and the fragment added.
                if (fragment.isViewReady() && fragment.isAdded && label == fragment.loadGeneration) {
                    // The games are cached before the timestamp view is refreshed.
                    fragment.cachedGames = argument as List<Nothing>
                    // -1 means no override timestamp, so the session's current timestamp is used
                    // instead.
                    val finalTimestamp = fragment.overrideTimestamp.takeIf { it != -1L }
                        ?: fragment.sessionManager.currentTimestamp()
                    // Either timestamp path ends in the same display call.
                    fragment.showForTimestamp(finalTimestamp)
                }
                return Unit
            }
            // Kind 1 starts an HLS recording. It loads the playlists, refreshes the segment list,
            // checks that enough media is buffered, then launches the recorder and opens the
            // output.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                // The refreshed block holds both suspending steps. A resume at label 2 leaves it
                // early and goes straight to the buffer check.
                run refreshed@{
                    val fetched: Any?
                    if (label != 0) {
                        if (label != 1) {
                            // Label 2 means refreshSegments suspended and has now completed. Only
                            // its failure matters here.
                            if (label == 2) {
                                result.getOrThrow()
                                return@refreshed
                            }
                            ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 1 means loadPlaylists suspended. The delivered value is the
                        // playlist snapshot.
                        fetched = result.getOrThrow()
                    } else {
                        result.getOrThrow()
                        // Set before loadPlaylists so its resume enters the label 1 branch.
                        label = 1
                        fetched = HlsRecorder.loadPlaylists(argument as RecordingSession, this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    }
                    // The same snapshot handling runs whether loadPlaylists returned at once or
                    // after a resume.
                    val snapshot = fetched as PlaylistSnapshot
                    val session = argument as RecordingSession
                    // The session keeps the multivariant playlist, the chosen media playlist URI
                    // and its content from this snapshot.
                    session.multivariantPlaylist = snapshot.multivariantPlaylist
                    session.mediaPlaylistUri = snapshot.mediaPlaylistUri
                    session.mediaPlaylist = snapshot.mediaPlaylist
                    // Monotonic clock, so wall-clock changes do not shift the recorded refresh
                    // time.
                    session.lastPlaylistRefresh.set(SystemClock.elapsedRealtime())
                    // Set before refreshSegments so its resume skips the playlist load and lands
                    // at label 2.
                    label = 2
                    if (HlsRecorder.INSTANCE.refreshSegments(
                            session, snapshot.mediaPlaylist, snapshot.mediaPlaylistUri, snapshot.timeMs, true, this
                        ) === suspended
                    ) {
                        return suspended
                    }
                }
                // Both the direct path and the label 2 resume reach this check.
                val session = argument as RecordingSession
                // Checked before the buffer is read. An inactive session goes straight to the
                // exception at the end.
                if (HlsRecorder.isActive(session)) {
                    // Recording starts once at least two segments with five seconds in total are buffered.
                    val enoughBuffered = synchronized(session.segmentLock) {
                        // Read under segmentLock so the list cannot change while its durations are
                        // summed.
                        val segments = session.segments
                        // A single segment never suffices, however long it is.
                        if (segments.size >= 2) {
                            var totalUs = 0L
                            // Every buffered segment's duration is added up.
                            for (i in 0 until segments.size) {
                                totalUs += (segments[i] as HlsSegment).durationUs
                            }
                            // Durations are microseconds. Two segments of 2,500,000 reach exactly
                            // 5,000,000 and pass; three of 1,500,000 reach 4,500,000 and fail.
                            totalUs >= 5000000L
                        } else {
                            false
                        }
                    }
                    if (enoughBuffered) {
                        // Cancellation is checked before started is set, so a cancelled call
                        // leaves the session unstarted.
                        CoroutineBuilders.ensureActive(context)
                        session.started.set(true)
                        // Rechecked after marking started, because the session may have stopped
                        // while playlists loaded. An inactive session throws instead of launching
                        // the recorder.
                        if (!HlsRecorder.isActive(session)) {
                            throw RecordingStartException()
                        }
                        // The recorder task with variant 0 runs in the session's own scope, so it
                        // lives with the session rather than with this coroutine.
                        CoroutineBuilders.launch(session.scope, null, RecorderTask(session, null, 0), 3)
                        // The output is opened on the session target. On success that target is
                        // the body's result.
                        val opened = session.output.open(session.target)
                        if (opened) {
                            return session.target
                        }
                        // A failed open clears the started flag and yields null instead of the
                        // target.
                        session.started.set(false)
                        return null
                    }
                }
                // Reached when the session is inactive or too little is buffered.
                throw RecordingStartException()
            }
            // Kind 2 loads sports data by running a SportsLoadTask with variant 0 through
            // TaskRunner, starting from an empty list.
            2 -> {
                var outcome: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        outcome = result.getOrThrow()
                    } else {
                        // An unexpected label logs and leaves outcome null.
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    // A fresh empty list is the starting input for the runner.
                    val list = emptyList<Any?>()
                    // The task is built from the view model and the request, with no continuation
                    // of its own.
                    val task = SportsLoadTask(target as SportsCenterViewModel, argument as SportsRequest, null, 0)
                    label = 1
                    // The runner's result, including COROUTINE_SUSPENDED, is returned as is. On
                    // resume at label 1 the delivered value is returned.
                    outcome = TaskRunner.run(list, task, this)
                }
                return outcome
            }
            // Kind 3 applies a chosen sports selection to the view model without suspending.
            3 -> {
                val selection = argument as SportsSelection
                result.getOrThrow()
                val viewModel = target as SportsCenterViewModel
                // Only the newest selection updates the state. An older launch sees a changed
                // generation and does nothing.
                if (label == viewModel.selectionGeneration) {
                    // The state is first set to the selection with an empty list, and loading then
                    // starts for that selection.
                    viewModel.uiState.setValue(SportsState(selection, emptyList<Any?>()))
                    viewModel.loadSelection(selection)
                }
                return Unit
            }
            // Kind 4 applies the name rules on the IO dispatcher and stores the result in the view
            // model's state, or an error message when any step fails.
            4 -> {
                val viewModel = target as NameRulesViewModel
                // Both the success path and the error path write through this state holder.
                val state = viewModel.state
                val suspended = COROUTINE_SUSPENDED
                // Collects the first exception from the IO call or from its delivered result. A
                // later stage runs only while it is still null.
                var error: Exception? = null
                var applied: Any? = null
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the delivered value is the IO result. A failure in it is rethrown
                    // by getOrThrow and caught as error.
                    try {
                        applied = result.getOrThrow()
                    } catch (e: Exception) {
                        error = e
                    }
                } else {
                    result.getOrThrow()
                    try {
                        // The repository, the rules and their target are read from the state
                        // passed in as argument.
                        val repository = viewModel.repository
                        val rulesState = argument as NameRulesState
                        val ruleTarget = rulesState.target
                        val rules = rulesState.rules
                        label = 1
                        // BackgroundTask with variant 1 runs the rules against the repository on
                        // the IO dispatcher.
                        applied = CoroutineBuilders.withContext(
                            Dispatchers.IO, BackgroundTask(rules, repository, ruleTarget, null, 1), this
                        )
                        if (applied === suspended) {
                            return suspended
                        }
                    } catch (e: Exception) {
                        error = e
                    }
                }
                // A failure in the IO work and a failure while applying its result both end in the
                // error state.
                if (error == null) {
                    try {
                        // A result that is not an ApplyResult fails the cast here, and it is
                        // caught below like any other failure.
                        val applyResult = applied as ApplyResult
                        // The new state is copied from currentState() with the apply result filled
                        // in and the three flags passed as false.
                        state.setValue(
                            NameRulesState.copyWith(
                                viewModel.currentState(), null, null, null, null, null, null, false, false, false, null,
                                applyResult, null, 5631
                            )
                        )
                        // Refresh runs only after the applied result was stored.
                        viewModel.refresh(true)
                    } catch (e: Exception) {
                        error = e
                    }
                }
                if (error != null) {
                    // The error state is also copied from currentState() at this point, not from
                    // the state read at entry.
                    val current = viewModel.currentState()
                    var message = error.message
                    // Falls back to a generic message when the exception carries none.
                    if (message == null) {
                        message = viewModel.appContext.getString(R.string.name_rules_error_apply)
                    }
                    // The message goes into the copied state. The three flags are passed as false
                    // here as well.
                    state.setValue(
                        NameRulesState.copyWith(
                            current, null, null, null, null, null, null, false, false, false, null, null,
                            message, 3583
                        )
                    )
                }
                return Unit
            }
            // Kind 7 schedules a recording through the scheduler's manager, passing the default
            // destination tree URI when one is stored.
            7 -> {
                var outcome: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        outcome = result.getOrThrow()
                    } else {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    val scheduler = target as RecordingScheduler
                    val manager = scheduler.manager
                    val recording = argument as Recording
                    // Mode 0 is Context.MODE_PRIVATE. A missing key yields null.
                    val storedUri = scheduler.context.applicationContext
                        .getSharedPreferences("recording_destination_preferences", 0)
                        .getString("default_tree_uri", null)
                    // A blank stored tree URI counts as none, and null is passed to schedule.
                    val treeUri = if (storedUri != null && !storedUri.isBlank()) storedUri else null
                    // Set before schedule so its resume enters the label 1 branch and returns the
                    // delivered value.
                    label = 1
                    // The schedule result, including COROUTINE_SUSPENDED, is returned directly.
                    outcome = manager.schedule(recording, treeUri, false, this)
                }
                return outcome
            }
            // Kind 8 runs the migration list against the initializer API that create placed in
            // target.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val api = target as InitializerApi<Any?>
                    val migrations = argument as List<*>
                    label = 1
                    // Suspension is passed up. On resume only a failure is rethrown, and the body
                    // returns Unit.
                    if (DataMigrations.runMigrations(migrations, api, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 9 calls the stored block with the holder's current value and this continuation.
            9 -> {
                var outcome: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        outcome = result.getOrThrow()
                    } else {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    val block = target as (Any?, Any?) -> Any?
                    val value = (argument as DataHolder).value
                    label = 1
                    // The block's result, including COROUTINE_SUSPENDED, is returned directly.
                    outcome = block.invoke(value, this)
                }
                return outcome
            }
            // Kind 10 hands a single message to the DataStore implementation and finishes when
            // handling completes.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val message = target as DataStoreMessage
                    val store = argument as DataStoreImpl
                    label = 1
                    // handleMessage gets the store, the message and this continuation. Its result
                    // is ignored apart from suspension.
                    if (DataStoreImpl.handleMessage(store, message, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 11 drains the actor's queue. It receives a message, consumes it and decrements
            // the counter, and stops when the counter reaches zero or a step suspends.
            11 -> {
                val actor = argument as SimpleActor
                val suspended = COROUTINE_SUSPENDED
                // Counts messages not yet consumed. Each consumed message decrements it, and the
                // body returns once it reaches zero.
                val remaining = actor.remainingMessages.counter as AtomicInteger
                // Label 1 means the coroutine is suspended in receive, and label 2 means it is
                // suspended in the consumer.
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 2 means the consumer finished after suspending. The body goes on
                        // to decrement the counter for that message.
                        result.getOrThrow()
                    } else {
                        // Resuming at label 1 means receive delivered a message. The consumer was
                        // parked in target across that suspension.
                        val consume = target as (Any?, Any?) -> Any?
                        val message = result.getOrThrow()
                        // Cleared before consuming, so the consumer is not held here while the
                        // message is handled.
                        target = null
                        label = 2
                        // If the consumer suspends, label 2 brings the resume back to the
                        // decrement.
                        if (consume.invoke(message, this) === suspended) {
                            return suspended
                        }
                    }
                    // For example, starting with 3 counted messages, the third consumed message
                    // brings the counter to 0 and the body returns Unit. At 2 or 1 it keeps
                    // draining.
                    if (remaining.decrementAndGet() == 0) {
                        return Unit
                    }
                } else {
                    result.getOrThrow()
                    // Starting with no counted messages breaks the precondition, and the body
                    // stops with null.
                    if (remaining.get() <= 0) {
                        // The check fails when the counter is zero or negative on the first entry.
                        ThrowHelper.throwIllegalStateMessage("Check failed.")
                        return null
                    }
                }
                // Handles queued messages until none remain.
                while (true) {
                    // Checked before every receive, so a cancelled actor scope stops the drain
                    // between messages.
                    CoroutineBuilders.ensureActive(actor.scope.coroutineContext)
                    val consume = actor.consumeMessage
                    val queue = actor.messageQueue
                    // The consumer is parked in target so a resume at label 1 can use it with the
                    // delivered message.
                    target = consume
                    label = 1
                    // receive either returns a queued message or suspends until one arrives.
                    val message = queue.receive(this)
                    if (message === suspended) {
                        // The loop is left only on suspension, and the function then returns
                        // COROUTINE_SUSPENDED.
                        break
                    }
                    // A message that arrived without suspension is consumed directly, and target
                    // is not needed.
                    target = null
                    label = 2
                    if (consume.invoke(message, this) === suspended) {
                        break
                    }
                    // The counter is decremented once per message consumed within the loop.
                    if (remaining.decrementAndGet() == 0) {
                        return Unit
                    }
                }
                // Reached only by a break, which happens only when receive or the consumer
                // suspended.
                return suspended
            }
            // Kind 12 collects the channel flow into the producer scope that create placed in
            // target.
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = target as ProducerScope<*>
                    val channelFlow = argument as ChannelFlow
                    label = 1
                    // collectTo sends the flow's values into the scope and suspends as needed.
                    if (channelFlow.collectTo(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 13 collects the operator's wrapped upstream flow directly into the given
            // collector.
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val collector = target as FlowCollector<Any?>
                    val operator = argument as ChannelFlowOperator
                    label = 1
                    // The operator is read as ChannelFlowOperatorImpl to reach its upstream flow.
                    if ((operator as ChannelFlowOperatorImpl).flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 15 stops a playback watcher. It cancels the given job, waits for it to finish,
            // then clears the watcher's job and running flag.
            15 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The job to stop comes from target, and the watcher from argument.
                    val job = target as Job
                    label = 1
                    // The job is cancelled and fully joined before the watcher is reset. Running
                    // therefore turns false only after the job has finished.
                    job.cancel(null)
                    if ((Job::join as (Job, Continuation<Any?>) -> Any?)(job, this) === suspended) {
                        return suspended
                    }
                }
                // The watcher's stored job is handled separately from the job in target. It is
                // cancelled but not joined.
                val watcher = argument as PlaybackWatcher
                val watchJob = watcher.watchJob
                if (watchJob != null) {
                    watchJob.cancel(null)
                }
                watcher.watchJob = null
                // running is reset last, after the joined job has finished and watchJob is
                // cleared.
                watcher.running.set(false)
                return Unit
            }
            // Kind 16 switches to the main dispatcher to run a task built from the fragment and
            // the guide data with variant 8. The body waits for it and returns Unit.
            16 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val mainDispatcher = Dispatchers.Main
                    val task = androidx.lifecycle.q_2(target as EpgFragment, argument as GuideData, null, 8)
                    label = 1
                    // The task's own result is dropped. Only suspension and failure matter here.
                    if (CoroutineBuilders.withContext(mainDispatcher, task, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 17 looks up recorder data for a program on the IO dispatcher and returns the
            // lookup's result.
            17 -> {
                var outcome: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        outcome = result.getOrThrow()
                    } else {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    // requireContext throws if the fragment is not attached to a context. The
                    // application context is taken before the work leaves the main path.
                    val appContext = (target as EpgFragment).requireContext().applicationContext
                    val program = argument as ProgramInfo
                    // The channel key, start time and title identify the program for the lookup
                    // task.
                    val channelKey = program.channelKey
                    val startTime = program.startTime
                    val title = program.title
                    label = 1
                    // The lookup result, including COROUTINE_SUSPENDED, is returned directly.
                    outcome = CoroutineBuilders.withContext(
                        Dispatchers.IO,
                        RecorderLookupTask(0, startTime, appContext, channelKey, title, null),
                        this
                    )
                }
                return outcome
            }
            // Kind 18 waits, then starts a guide preview only if the fragment and its view are
            // still current and no player is already showing.
            18 -> {
                val fragment = target as EpgFragment
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    // Waits 7000 ms before trying to start the preview.
                    if (Delays.delay(7000L, this) === suspended) {
                        return suspended
                    }
                }
                // Argument is the view that existed at launch. If the fragment has since made a
                // new view, this delayed call does nothing.
                if (fragment.isAdded && !fragment.isDetached && fragment.view === argument) {
                    // The view lifecycle must be at least STARTED, so a view that is only created
                    // or already stopped gets no preview.
                    if ((fragment.viewLifecycleOwner.lifecycle as LifecycleRegistry).currentState >= Lifecycle.State.STARTED) {
                        val binding = fragment.playerBinding
                        // Continues only when there is no binding or the binding is inactive.
                        if (binding == null || !binding.active) {
                            // Skipped while a preview is pending, a binding is active, or the
                            // player view already has a player.
                            if (fragment.pendingPreview == null) {
                                val view = fragment.playerView
                                if (view?.player == null) {
                                    SystemClock.elapsedRealtime()
                                    val current = fragment.playerBinding
                                    if (current != null) {
                                        var holder: PlayerHolder? = null
                                        // The holder is taken only from an initialized binding
                                        // that still has a current view.
                                        if (current.initialized && current.currentView() != null) {
                                            holder = current.holder as PlayerHolder?
                                        }
                                        // A player held by the binding is released before a new
                                        // preview starts.
                                        if (holder != null) {
                                            PlayerReleaser.release(holder.player)
                                        }
                                    }
                                    SystemClock.elapsedRealtime()
                                    // Runs only after all the checks above pass. Every other path
                                    // ends in Unit without a preview.
                                    fragment.startPreview()
                                    return Unit
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            // Kind 19 finds the previous channel on the IO dispatcher from the given list, then
            // tunes to it while a player binding is active.
            19 -> {
                val fragment = target as EpgFragment
                val suspended = COROUTINE_SUSPENDED
                val found: Any?
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the delivered value is the found entry, or null.
                    found = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The lookup task is built from the fragment and the list with variant 13.
                    val task = androidx.lifecycle.q_2(fragment, argument as List<*>, null, 13)
                    label = 1
                    found = CoroutineBuilders.withContext(Dispatchers.IO, task, this)
                    if (found === suspended) {
                        return suspended
                    }
                }
                // null means no previous channel was found.
                val previous = found as ChannelEntry?
                if (fragment.isAdded) {
                    val binding = fragment.playerBinding
                    // Without an active binding, or once the fragment is detached, the result is
                    // dropped silently.
                    if (binding != null && binding.active) {
                        // A missing previous channel and a failed tune both show the same message.
                        if (previous == null || !fragment.tuneToChannel(previous)) {
                            val fragmentContext = fragment.context
                            // The toast is skipped when the fragment has lost its context.
                            if (fragmentContext != null) {
                                PlaylistUtils.makeToast(fragmentContext, R.string.remote_mapping_no_previous_channel, 0).show()
                            }
                        }
                        return Unit
                    }
                }
                return Unit
            }
            // Kind 20 clears the cache registry, runs an aggressive memory trim, and clears the
            // app's aggressiveTrimInProgress flag once the trim ends.
            20 -> {
                val app = argument as MyApplication
                val suspended = COROUTINE_SUSPENDED
                // Validates the label up front. Label 1 means trimMemory suspended and has now
                // finished.
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    result.getOrThrow()
                }
                try {
                    if (label != 0) {
                        // A failed trim is rethrown here and then swallowed by the Exception catch
                        // below.
                        result.getOrThrow()
                    } else {
                        try {
                            // The shared registry instance is read under the class lock. A null
                            // instance skips clearing.
                            val registry = synchronized(CacheRegistry::class.java) {
                                CacheRegistry.instance
                            }
                            // A failure while clearing the cache registry is ignored, and the trim
                            // still runs.
                            registry?.clear()
                        } catch (e: Exception) {
                        }
                        // Set before the trim so its resume skips the cache clearing.
                        label = 1
                        // trimMemory is passed false. A suspension returns here without touching
                        // the flag, and the resume clears it.
                        if (Trimmer.trimMemory(false, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Exception) {
                    // Trim failures are ignored.
                } catch (e: Throwable) {
                    // Throwables other than Exception still reset the flag before propagating, so
                    // a later trim can start.
                    app.aggressiveTrimInProgress.set(false)
                    throw e
                }
                // Reached after a completed or failed trim; both leave the flag reset.
                app.aggressiveTrimInProgress.set(false)
                return Unit
            }
            // Kind 21 loads the recording editor data, checks whether the recording is
            // unavailable, and then shows either a dialog or the filled-in editor.
            21 -> {
                val activity = argument as TvRecordingEditorActivity
                val suspended = COROUTINE_SUSPENDED
                val details: RecordingEditorData
                val unavailable: Any?
                if (label != 0 && label != 1) {
                    if (label != 2) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume at label 2 the loaded details come back from target, where they
                    // were parked across the availability check.
                    details = target as RecordingEditorData
                    unavailable = result.getOrThrow()
                } else {
                    val loaded: Any?
                    if (label != 0) {
                        // Label 1 means the load suspended. The delivered value is the editor
                        // data, or null.
                        loaded = result.getOrThrow()
                    } else {
                        result.getOrThrow()
                        // RecorderTask with variant 7 loads the editor data for this activity on
                        // the IO dispatcher.
                        val task = RecorderTask(activity, null, 7)
                        label = 1
                        loaded = CoroutineBuilders.withContext(Dispatchers.IO, task, this)
                        if (loaded === suspended) {
                            return suspended
                        }
                    }
                    // Reached with the loaded data whether the load returned at once or after a
                    // resume.
                    val loadedDetails = loaded as RecordingEditorData?
                    if (loadedDetails == null) {
                        // A failed load shows a short error and closes the editor.
                        PlaylistUtils.makeToast(activity, R.string.recording_editor_load_failed, 0).show()
                        activity.finish()
                        return Unit
                    }
                    details = loadedDetails
                    // The availability check is built from the activity and the details with
                    // variant 18 and runs on the IO dispatcher.
                    val task = androidx.lifecycle.q_2(activity, details, null, 18)
                    // The details are parked in target because the resume at label 2 has no other
                    // way to reach them.
                    target = details
                    label = 2
                    unavailable = CoroutineBuilders.withContext(Dispatchers.IO, task, this)
                    if (unavailable === suspended) {
                        return suspended
                    }
                }
                // True means the recording is unavailable. Only the dialog is shown and no field
                // is filled.
                if (unavailable as Boolean) {
                    // The dialog uses themed context variant 0. OK runs ClickAction variant 0, and
                    // dismissing runs ActivityListener variant 3.
                    val builder = AlertBuilder(DialogThemes.themedContext(0, activity))
                    builder.setTitle(R.string.stalker_recording_unavailable_title)
                    val params = builder.params
                    params.message = params.context.getText(R.string.stalker_recording_unavailable_message)
                    val dialog = builder.setPositiveButton(R.string.btn_ok, ClickAction(activity, 0))
                        .setDismissListener(ActivityListener(activity, 3)).create()
                    DialogThemes.style(dialog, null)
                    dialog.show()
                } else {
                    // The activity keeps the recording and its locked flag for the later time and
                    // summary updates.
                    val recording = details.recording
                    activity.recording = recording
                    val locked = details.locked
                    activity.locked = locked
                    // The recording source is resolved from the recording's id.
                    activity.recordingSource = RecordingUtils.resolveSource(activity, recording.id)
                    // A start of 0 or less falls back to the current time.
                    activity.startMillis = recording.startMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
                    // The resolved start is the base for the end fallback below.
                    val start = activity.startMillis
                    // The end must lie after the start, or it becomes start plus one hour. A start
                    // of 1,000,000 with an end of 0 gives 4,600,000.
                    activity.endMillis = recording.endMillis.takeIf { it > start } ?: (3600000L + start)
                    // A positive id marks an existing recording and gets the edit title. Otherwise
                    // the new-recording title is shown.
                    activity.titleView.setText(
                        if (recording.id > 0L) R.string.recording_editor_title_edit else R.string.recording_editor_title_new
                    )
                    // A null channel name is shown as empty text.
                    val channelName = recording.channelName
                    activity.channelValueView.setText(channelName ?: "")
                    activity.playlistValueView.setText(details.playlistName)
                    activity.groupValueView.setText(details.groupName)
                    activity.recordingTitleInput.setText(recording.title)
                    val controller = activity.paddingInputController
                    // The recording's paddings are the defaults that pending text can override.
                    var paddingBefore = recording.paddingBefore
                    var paddingAfter = recording.paddingAfter
                    val beforeInput = controller.beforeInput
                    var beforeText = controller.pendingBefore
                    // Pending text is restored as typed; an empty entry stays empty.
                    if (beforeText == null || beforeText.length != 0) {
                        if (beforeText != null) {
                            // Pending text that is not a number falls back to the recording's
                            // value. Either way the shown value is clamped into
                            // PaddingInputController.range.
                            val parsed = beforeText.toIntOrNull()
                            if (parsed != null) {
                                paddingBefore = parsed
                            }
                        }
                        // For example, pending text "abc" does not parse, so the recording's
                        // padding is clamped and shown. Pending "12" is shown as 12 when range
                        // contains 12, and otherwise as the nearest bound.
                        beforeText = paddingBefore.coerceIn(PaddingInputController.range).toString()
                    }
                    beforeInput.setText(beforeText)
                    val afterInput = controller.afterInput
                    var afterText = controller.pendingAfter
                    // The after padding follows the same rules as the before padding.
                    if (afterText == null || afterText.length != 0) {
                        if (afterText != null) {
                            val parsed = afterText.toIntOrNull()
                            if (parsed != null) {
                                paddingAfter = parsed
                            }
                        }
                        afterText = paddingAfter.coerceIn(PaddingInputController.range).toString()
                    }
                    afterInput.setText(afterText)
                    // Pending texts are used once, so a later load shows the recording's values.
                    controller.pendingBefore = null
                    controller.pendingAfter = null
                    // Marks the controller as filled, and the inputs are enabled only after this.
                    controller.loaded = true
                    beforeInput.isEnabled = true
                    afterInput.isEnabled = true
                    // A locked recording keeps its start. Focus then goes to the end button
                    // instead.
                    activity.startButton.isEnabled = !locked
                    // The locked marker is shown only for a locked recording.
                    activity.startLockedView.visibility = if (locked) View.VISIBLE else View.GONE
                    // Times are shown after startMillis and endMillis are set above.
                    activity.updateTimeViews()
                    val retry = RunAction(activity, 1)
                    // Destinations are loaded with a failure message. PickAction variant 0 handles
                    // a pick and RunAction variant 1 handles a retry.
                    activity.loadDestinations(R.string.recording_smb_load_failed, PickAction(activity, 0), retry)
                    activity.updateSummary()
                    // Glide shows the placeholder icon while loading and on error, and fits the
                    // logo inside the view.
                    val request = com.bumptech.glide.Glide.with(activity).load(recording.channelLogo)
                        .placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder).fitCenter()
                    request.into(activity.channelLogoView)
                    // Focus follows the enabled state set above, so a locked recording focuses the
                    // end button.
                    val focusTarget = if (activity.startButton.isEnabled) activity.startButton else activity.endButton
                    focusTarget.requestFocus()
                }
                return Unit
            }
            // Kind 22 finds the recording the foreground service should handle now. It hands that
            // recording to a main-thread task, or stops the service when idle if none applies.
            22 -> {
                val service = argument as RecordingForegroundService
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val now = System.currentTimeMillis()
                    // Every recording is read, and the loop keeps the first match in list order.
                    val recordings = service.database.recordingDao().findAllRecordings()
                    var active: RecordingEntity? = null
                    // The first recording that has not ended and is either in progress or past its
                    // start wins. With none found, the service stops when idle.
                    for (i in 0 until recordings.size) {
                        val entity = recordings[i] as RecordingEntity
                        // For example, with now at 1000, an entry ending at 2000 that started at
                        // 900 is picked whatever its status. One that starts at 1500 is picked
                        // only if its status counts as active.
                        if (entity.effectiveEndUtcMillis > now &&
                            (RecordingUtils.isActiveStatus(entity.status) || entity.effectiveStartUtcMillis <= now)
                        ) {
                            active = entity
                            break
                        }
                    }
                    if (active != null) {
                        val mainDispatcher = Dispatchers.Main
                        // The handover task is built from the service and the chosen recording
                        // with variant 19 and runs on the main dispatcher.
                        val task = androidx.lifecycle.q_2(service, active, null, 19)
                        label = 1
                        if (CoroutineBuilders.withContext(mainDispatcher, task, this) === suspended) {
                            return suspended
                        }
                    } else {
                        service.stopWhenIdle()
                    }
                } else {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                }
                return Unit
            }
            // Kind 23 refreshes the sync controller for the key given in argument.
            23 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val controller = target as SyncController
                    val key = argument as String
                    label = 1
                    // refresh gets the controller, the key and this continuation. Its result is
                    // ignored apart from suspension.
                    if (SyncController.refresh(controller, key, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 24 registers the given URI with the measurement client's manager.
            24 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val manager = (target as MeasurementClient).manager
                    val uri = argument as Uri
                    label = 1
                    // Suspension is passed up. On resume only a failure is rethrown, and the body
                    // returns Unit.
                    if (manager.register(uri, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 25 has its own method because its flow setup is long.
            25 -> return collectActivityFlow(result)
            else -> {
                // The default kind, 26, turns constraint changes into a producer. It registers a
                // listener with the controller's tracker, delivers the current state, and stays
                // suspended until the producer closes.
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = target as ProducerScope<*>
                    val controller = argument as ConstraintController
                    // The listener forwards constraint changes from the controller into this
                    // producer's scope.
                    val listener = ConstraintListener(controller, scope)
                    val tracker = controller.tracker
                    // Adding the listener, starting tracking and the first callback all happen
                    // under tracker.lock, so no other listener can be added between these steps.
                    synchronized(tracker.lock) {
                        // A listener already present is not added again and gets no state
                        // callback.
                        if (tracker.listeners.add(listener)) {
                            // The first listener starts tracking from a fresh state.
                            if (tracker.listeners.size == 1) {
                                // Only the first listener reads the system state and starts
                                // tracking. Later listeners reuse the stored state.
                                tracker.state = tracker.readSystemState()
                                Logger.get()
                                Objects.toString(tracker.state)
                                tracker.startTracking()
                            }
                            // Each newly added listener receives the current state at once, before
                            // any change.
                            listener.onConstraintChanged(tracker.state)
                        }
                    }
                    val onClose = androidx.navigation.l_2(argument as ConstraintController, listener, 4)
                    // Set before awaitClose. The kotlinx awaitClose suspends until the channel
                    // closes or the producer is cancelled, then runs onClose.
                    label = 1
                    // Keeps the producer suspended until its scope closes. onClose is built from
                    // the same controller and listener.
                    if ((ProducerScope<Any?>::awaitClose as (ProducerScope<*>, () -> Unit, Continuation<Any?>) -> Any?)(scope, onClose, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
