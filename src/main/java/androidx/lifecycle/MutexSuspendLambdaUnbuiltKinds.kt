// Kinds of MutexSuspendLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST",
    "ClassName",
)

package androidx.lifecycle

import android.content.Context
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import com.albevo.wavetvplayer.R
import common.UiTask
import contentstate.ContentMessage
import contentstate.ContentTypeItem
import core.ContentTypeTask
import core.GroupOpenTask
import core.ItemFilter
import core.ItemMapper
import core.SourceItem
import guide.ChannelQuery
import guide.EpgProvider
import guide.FragmentUiTask
import guide.GroupShowTask
import coroutines.CoroutineBuilders
import coroutines.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeout
import selection.GroupSelection
import setup.SmbSetupController
import smb.SmbBrowseState
import smb.SmbBrowseTask
import smb.SmbCheckTask
import u2.b_2
import app.recording.SmbConfig
import app.recording.SmbBrowseUtils
import app.recording.ChannelNameFilter
import java.util.concurrent.CancellationException
import java.util.logging.Level
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * caseIndex picks which body an instance runs, and the four values carry that body's inputs.
 * firstValue is writable because browseSmbPath and connectSmb keep a caught exception in it across
 * a suspension.
 */
class MutexSuspendLambdaUnbuiltKinds private constructor(
    @JvmField val caseIndex: Int,
    @JvmField var firstValue: Any?,
    @JvmField var secondValue: Any?,
    @JvmField val thirdValue: Any?,
    @JvmField val fourthValue: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the running body. It is 0 on first entry, then set just before each
     * suspending call, so a resumed invokeSuspend continues after that call instead of repeating
     * earlier steps.
     */
    @JvmField
    var label: Int = 0

    /**
     * Takes caseIndex last, the argument order create uses when it builds MutexSuspendLambda.
     */
    constructor(
        firstValue: Any?,
        secondValue: Any?,
        thirdValue: Any?,
        fourthValue: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int,
    ) : this(caseIndex, firstValue, secondValue, thirdValue, fourthValue, completion)

    /**
     * invoke builds a fresh continuation through create and starts it at once with a success
     * value, so invokeSuspend runs on that new object, not on this one.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as MutexSuspendLambda).invokeSuspend(Result.success(Unit))

    /**
     * Each case builds a MutexSuspendLambda with the same case index and only the values its body
     * needs. Case 1 stores the lambda's argument as firstValue, and case 9 stores it as
     * secondValue. Indices with no branch here, 10 among them, go to the base SuspendLambda
     * create.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            1 -> MutexSuspendLambda(secondValue, thirdValue, fourthValue, continuation, 1).also { it.firstValue = value }
            2 -> MutexSuspendLambda(firstValue, secondValue, thirdValue, fourthValue, continuation, 2)
            3 -> MutexSuspendLambda(secondValue, thirdValue, fourthValue, continuation, 3)
            4 -> MutexSuspendLambda(secondValue, thirdValue, fourthValue, continuation, 4)
            5 -> MutexSuspendLambda(firstValue, secondValue, thirdValue, fourthValue, continuation, 5)
            6 -> MutexSuspendLambda(thirdValue, fourthValue, continuation, 6)
            7 -> MutexSuspendLambda(thirdValue, fourthValue, continuation, 7)
            9 -> MutexSuspendLambda(thirdValue, fourthValue, continuation, 9).also { it.secondValue = value }
            else -> super.create(value, completion)
        }
    }

    /**
     * Dispatches on caseIndex to one state-machine body; an index with no body returns null. A
     * body returns COROUTINE_SUSPENDED when a call it makes suspends. It is later re-entered with
     * that call's result, and its label picks the branch.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            1 -> {
                return deliverFiltered(result)
            }
            2 -> {
                return checkSmbAccess(result)
            }
            3 -> {
                return browseSmbPath(result)
            }
            4 -> {
                return connectSmb(result)
            }
            5 -> {
                return loadChannels(result)
            }
            6 -> {
                return openSelectedGroup(result)
            }
            7 -> {
                return openGroup(result)
            }
            9 -> {
                return reenableContentType(result)
            }
            10 -> {
                return observeTables(result)
            }
        }
        return null
    }

    /** Keeps the accepted items, converts them and hands the list to the callback. */
    private fun deliverFiltered(result: Result<Any?>): Any? {
        val items = firstValue as List<*>
        val suspended = COROUTINE_SUSPENDED
        // Example: items [x, y, z] with only x and z accepted gives onItems [convert(x),
        // convert(z)]. An empty or fully rejected list still calls onItems, with an empty list.
        when (label) {
            0 -> {
                result.getOrThrow()
                val onItems = secondValue as Function2<Any?, Any?, Any?>
                val filter = thirdValue as ItemFilter
                val accepted = items.filter { filter.accepts(it as SourceItem) }
                val mapper = fourthValue as ItemMapper
                val converted = accepted.map { mapper.convert(it as SourceItem) }
                // label is set before the call so that, if onItems suspends, the resume lands in
                // branch 1 and only rethrows a failure instead of filtering again.
                label = 1
                if (onItems.invoke(converted, this) === suspended) {
                    return suspended
                }
            }
            1 -> {
                result.getOrThrow()
            }
            else -> {
                // Only labels 0 and 1 are valid here. Any other label reaches the
                // resume-before-invoke guard, and null is returned after it.
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * Runs SmbCheckTask on the IO dispatcher with the context in fourthValue, then reports to the
     * controller. true leads to setResult(true, null); false opens the browser with thirdValue's
     * context.
     */
    private fun checkSmbAccess(result: Result<Any?>): Any? {
        val controller = firstValue as SmbSetupController
        val suspended = COROUTINE_SUSPENDED
        // The incoming result is rethrown only on first entry; on resume it carries the task's
        // value instead.
        if (label != 0 && label != 1) {
            ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        if (label == 0) {
            result.getOrThrow()
        }
        try {
            val value = if (label == 0) {
                label = 1
                val checked = CoroutineBuilders.withContext(Dispatchers.IO, SmbCheckTask(fourthValue as Context, null, 0), this)
                if (checked === suspended) {
                    return suspended
                }
                checked
            } else {
                result.getOrThrow()
            }
            // A value that is not a Boolean throws here and is handled by the generic catch below
            // as a failed load.
            val reachable = value as Boolean
            // A newer request replaced the callback; this result is stale
            if (controller.pendingCallback !== secondValue) {
                // The check compares identity, so an equal but distinct callback object still
                // counts as stale.
                return Unit
            }
            if (reachable) {
                controller.setResult(true, null)
            } else {
                SmbSetupController.openBrowser(controller, thirdValue as Context)
            }
            return Unit
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            controller.setResult(false, R.string.recording_smb_load_failed)
        }
        return Unit
    }

    /**
     * Lists path: logs a START line, runs SmbBrowseTask with kind 0 under a timeout, and publishes
     * the entries on success. Any exception first goes to the model's handleError, then becomes an
     * error state.
     */
    private fun browseSmbPath(result: Result<Any?>): Any? {
        val path = fourthValue as String
        val model = thirdValue as RecordingSmbBrowserViewModel
        val state = model.state
        val target = secondValue as SmbConfig
        val suspended = COROUTINE_SUSPENDED
        // Label 2 means handleError suspended. The exception is taken back from firstValue, since
        // locals do not survive the suspension.
        val error: Exception = when (label) {
            2 -> {
                val saved = firstValue as Exception
                result.getOrThrow()
                saved
            }
            0, 1 -> {
                if (label == 0) {
                    result.getOrThrow()
                }
                val caught = try {
                    val value = if (label == 0) {
                        val message = SmbBrowseUtils.describeOperation(target, false) + " result=START"
                        // Logging failures are ignored
                        try {
                            SmbBrowseUtils.LOG.log(Level.INFO, message)
                        } catch (ignored: RuntimeException) {
                        }
                        label = 1
                        // withTimeout raises TimeoutCancellationException after 30000 ms. That is
                        // an Exception, so a slow listing ends in the catch below as an ordinary
                        // browse error.
                        val listed = suspend { withTimeout(30000L, SmbBrowseTask(model, target, null, 0) as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(this)
                        if (listed === suspended) {
                            return suspended
                        }
                        listed
                    } else {
                        result.getOrThrow()
                    }
                    val entries = value as List<*>
                    SmbBrowseUtils.logSuccess(target, false, entries.size)
                    // An empty listing is still a success: it is logged with a count of 0 and
                    // published with an empty list.
                    state.i(null, SmbBrowseState(path, entries, null, 508))
                    return Unit
                } catch (e: Exception) {
                    e
                }
                // The exception is saved and the label set before handleError runs, so a resume
                // after its suspension takes branch 2 with the exception still at hand.
                firstValue = caught
                label = 2
                if (RecordingSmbBrowserViewModel.handleError(model, caught, this) === suspended) {
                    return suspended
                }
                caught
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        SmbBrowseUtils.logFailure(error, target, false)
        // isBlank is true for an empty or all-whitespace username, so both count as having no
        // username.
        val guest = target.username.isBlank()
        // The message depends on whether no username was given and whether the path has no parent
        // (a share listing). Browsing always passes false where connectSmb passes !model.connected.
        val messageRes = SmbBrowseUtils.failureMessageRes(error, guest, false, ChannelNameFilter.parentSmbUrl(path) == null)
        state.i(null, SmbBrowseState(path, null, messageRes, 462))
        return Unit
    }

    /**
     * Same shape as browseSmbPath, but runs SmbBrowseTask with kind 1. On success it copies
     * browseState with the target; on failure it copies it with the message and a null target.
     */
    private fun connectSmb(result: Result<Any?>): Any? {
        val browseState = fourthValue as SmbBrowseState
        val target = secondValue as SmbConfig
        val model = thirdValue as RecordingSmbBrowserViewModel
        val state = model.state
        val suspended = COROUTINE_SUSPENDED
        val error: Exception = when (label) {
            2 -> {
                val saved = firstValue as Exception
                result.getOrThrow()
                saved
            }
            0, 1 -> {
                if (label == 0) {
                    result.getOrThrow()
                }
                val caught = try {
                    if (label == 0) {
                        // model.connected is read again at each later use rather than kept from
                        // here, so the success and failure logs see its value after the task.
                        val connecting = !model.connected
                        val message = SmbBrowseUtils.describeOperation(target, connecting) + " result=START"
                        // Logging failures are ignored
                        try {
                            SmbBrowseUtils.LOG.log(Level.INFO, message)
                        } catch (ignored: RuntimeException) {
                        }
                        label = 1
                        // The task's returned value is not used; only whether it completes or
                        // throws matters.
                        if (suspend { withTimeout(30000L, SmbBrowseTask(model, target, null, 1) as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    } else {
                        result.getOrThrow()
                    }
                    SmbBrowseUtils.logSuccess(target, !model.connected, null)
                    state.i(null, SmbBrowseState.copyOf(browseState, false, false, null, target, 447))
                    return Unit
                } catch (e: Exception) {
                    e
                }
                firstValue = caught
                label = 2
                if (RecordingSmbBrowserViewModel.handleError(model, caught, this) === suspended) {
                    return suspended
                }
                caught
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        SmbBrowseUtils.logFailure(error, target, !model.connected)
        // Unlike browsing, the third argument follows !model.connected, and the no-parent flag is
        // always false.
        val messageRes = SmbBrowseUtils.failureMessageRes(error, target.username.isBlank(), !model.connected, false)
        state.i(null, SmbBrowseState.copyOf(browseState, false, false, messageRes, null, 495))
        return Unit
    }

    /**
     * Returns whatever buildChannelList returns, so this case yields that value rather than Unit.
     * If the call suspends, branch 1 returns the value it resumes with.
     */
    private fun loadChannels(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val fragment = firstValue as EpgFragment
                val provider = secondValue as EpgProvider
                val group = thirdValue as GroupEntity
                val channel = fourthValue as ChaineTVEntity
                label = 1
                return fragment.buildChannelList(provider, group, channel)
            }
            1 -> {
                return result.getOrThrow()
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
    }

    /**
     * Finds the selected group and shows it on the main dispatcher; a missing group gets
     * FragmentUiTask 16 instead. An exception in the lookup, or a failed resume at label 1 or 2,
     * falls through to the FragmentUiTask 17 report below.
     */
    private fun openSelectedGroup(result: Result<Any?>): Any? {
        val selection = fourthValue as GroupSelection
        val fragment = thirdValue as EpgFragment
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                try {
                    val group = fragment.findGroup(selection.playlistId, selection.groupId)
                    if (group != null) {
                        // Example: a null customName with originalName "News" gives "News"; a
                        // non-null customName always wins.
                        val name = group.customName ?: group.originalName
                        label = 1
                        if (CoroutineBuilders.withContext(Dispatchers.Main, GroupShowTask(fragment, selection, name, group, null, 2), this) === suspended) {
                            return suspended
                        }
                        return Unit
                    }
                    label = 2
                    if (CoroutineBuilders.withContext(Dispatchers.Main, FragmentUiTask(fragment, null, 16), this) === suspended) {
                        return suspended
                    }
                    return Unit
                } catch (ignored: Exception) {
                }
            }
            1, 2 -> {
                try {
                    result.getOrThrow()
                    return Unit
                } catch (ignored: Exception) {
                }
            }
            // Label 3 is the resume after the failure report. Its failure is not caught, so a
            // failing report is not reported again.
            3 -> {
                result.getOrThrow()
                return Unit
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Any failure above is reported on the main dispatcher
        label = 3
        if (CoroutineBuilders.withContext(Dispatchers.Main, FragmentUiTask(fragment, null, 17), this) === suspended) {
            return suspended
        }
        return Unit
    }

    /**
     * Looks up groupId in the active playlist. The labels mark the outcome: 3 for a missing group,
     * 2 when the group opens, 1 for a custom group that may not open, and 4 for the failure
     * report.
     */
    private fun openGroup(result: Result<Any?>): Any? {
        val groupId = fourthValue as Long?
        val fragment = thirdValue as EpgFragment
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                try {
                    val group = fragment.findGroup(fragment.sessionManager.getActivePlaylistId(), groupId)
                    if (group == null) {
                        label = 3
                        if (CoroutineLauncher.runOn(Dispatchers.Main, UiTask(2, null, 3), this) === suspended) {
                            return suspended
                        }
                        return Unit
                    }
                    // A non-custom group always opens. A custom group opens only when
                    // isCustomGroupAllowed() is true; otherwise it gets FragmentUiTask 21.
                    if (!group.isCustom || EpgFragment.isCustomGroupAllowed()) {
                        val name = group.customName ?: group.originalName
                        val task = GroupOpenTask(fragment, groupId, name, null, 6)
                        label = 2
                        if (CoroutineBuilders.withContext(Dispatchers.Main, task, this) === suspended) {
                            return suspended
                        }
                        return Unit
                    }
                    label = 1
                    if (CoroutineBuilders.withContext(Dispatchers.Main, FragmentUiTask(fragment, null, 21), this) === suspended) {
                        return suspended
                    }
                    return Unit
                } catch (ignored: Exception) {
                }
            }
            // A failed resume after any of the three calls is swallowed here and leads to the
            // UiTask with 4 below. A failure at label 4 itself propagates.
            1, 2, 3 -> {
                try {
                    result.getOrThrow()
                    return Unit
                } catch (ignored: Exception) {
                }
            }
            4 -> {
                result.getOrThrow()
                return Unit
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Any failure above is reported on the main dispatcher
        label = 4
        if (CoroutineLauncher.runOn(Dispatchers.Main, UiTask(2, null, 4), this) === suspended) {
            return suspended
        }
        return Unit
    }

    /**
     * Runs ContentTypeTask on IO for the item in fourthValue, then posts exactly one message. On
     * success it calls refreshSize and sends the success text flagged false; on failure it sends
     * the error text flagged true.
     */
    private fun reenableContentType(result: Result<Any?>): Any? {
        val model = thirdValue as PlaylistContentManagementViewModel
        val context = model.appContext
        val messages = model.messages
        val suspended = COROUTINE_SUSPENDED
        val outcome: Result<Unit>
        when (label) {
            0 -> {
                result.getOrThrow()
                val item = fourthValue as ContentTypeItem
                // Catching Throwable turns any failure, including one thrown before the task
                // suspends, into a failed Result. A failed resume at label 1 is handled the same
                // way.
                outcome = try {
                    val repository = model.repository
                    val playlistId = PlaylistContentManagementViewModel.resolveSize(model)
                    label = 1
                    val task = ContentTypeTask(item, repository, playlistId, null, 3)
                    if (CoroutineBuilders.withContext(Dispatchers.IO, task, this) === suspended) {
                        return suspended
                    }
                    Result.success(Unit)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            }
            1 -> {
                outcome = try {
                    result.getOrThrow()
                    Result.success(Unit)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (outcome.isSuccess) {
            model.refreshSize()
            val text = context.getString(R.string.content_management_success_reenabled_type)
            messages.n(ContentMessage(text, false))
        }
        if (outcome.exceptionOrNull() != null) {
            val text = context.getString(R.string.content_management_error_reenable)
            messages.n(ContentMessage(text, true))
        }
        return Unit
    }

    /**
     * Runs the b_2 block built from the database, collector, table names and query inside
     * coroutineScope. That call returns only after every child coroutine the block starts has
     * finished. A failed resume at label 1 is rethrown.
     */
    private fun observeTables(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                val collector = firstValue as FlowCollector<Any?>
                val database = secondValue as AppDatabase_Impl
                val tableNames = thirdValue as Array<String>
                val query = fourthValue as ChannelQuery
                val block = b_2(database, collector, tableNames, query, null)
                label = 1
                if (suspend { coroutineScope(block as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
            }
            1 -> {
                result.getOrThrow()
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }
}
