/*
 * Runs one of three small coroutine bodies, chosen by kind, as a two-argument suspend lambda. Each
 * call to invoke goes through create to build a fresh task, then starts it through invokeSuspend.
 * Each body has a single suspension point. Label 0 marks the first entry and label 1 marks a
 * resume. Kind 5 loads selected keys and then reruns the activity's search. Kind 6 looks up a
 * profile id off the main thread and either sets up the UI or asks for a PIN. Kind 14 emits one
 * value to a FlowCollector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.callbacks

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

import app.support.AppUtils
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import core.ChannelEntry
import core.ClickAction
import coroutines.CoroutineBuilders
import coroutines.CoroutineLauncher
import coroutines.Delays
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import androidx.datastore.core.InitializerApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.ui.adapter.CustomGroupPreviewItem as CustomGroup
import app.callbacks2.GroupPinPromptCallbacks
import app.callbacks2.SuspendWorker
import helpers.TaskRunner
import listeners.ActivityListener
import androidx.work.Logger

import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** One coroutine body out of several, selected by [kind]. */
class SuspendTask : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Picks both the constructor used in create and the branch taken in invokeSuspend; only 5, 6
     * and 14 have bodies.
     */
    val kind: Int

    /** State machine label; kinds 0 and 3 start with a generation number in it. */
    var label: Int = 0
    /**
     * For kinds 5 and 6 this holds the CustomGroupManagementActivity; for kind 14, create stores
     * the value to emit here.
     */
    var target: Any? = null
    /**
     * Holds a CustomGroup for kind 5, a nullable Bundle of extras for kind 6, and a FlowCollector
     * for kind 14.
     */
    val argument: Any?

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // A new task is built for every start so each run keeps its own label; the value parameter
        // is used only by kind 14.
        val continuation = completion as Continuation<Any?>
        val task = when (kind) {
            5 -> SuspendTask(target, argument, continuation, 5)
            6 -> SuspendTask(target, argument, continuation, 6)
            14 -> SuspendTask(argument, continuation, 14).also { it.target = value }
            else -> throw IllegalArgumentException("kind $kind: nothing builds it") // kinds nothing builds
        }
        return task as Continuation<Unit>
    }

    /**
     * Returns COROUTINE_SUSPENDED when the body suspends, otherwise the body's final result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success<Any?>(Unit))

    /**
     * A label other than 0 or 1 leads to the illegal-state call followed by a null return.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            5 -> {
                val activity = target as CustomGroupManagementActivity
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume this rethrows any failure from loadSelectedKeys, so the search
                    // below runs only after the keys have loaded.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val groupId: Long? = (argument as CustomGroup).id
                    // The label is set before the call so that a later resume enters the label 1
                    // branch instead of starting again.
                    label = 1
                    if ((CustomGroupManagementActivity::loadSelectedKeys as (CustomGroupManagementActivity, Long?, Continuation<Any?>) -> Any?)(activity, groupId, this) === suspended) {
                        return suspended
                    }
                }
                // A null query is searched as the empty string.
                val query = activity.searchView.query
                activity.search(query?.toString() ?: "", false)
                return Unit
            }
            6 -> {
                val extras = argument as Bundle?
                val activity = target as CustomGroupManagementActivity
                val suspended = COROUTINE_SUSPENDED
                val lookedUp: Any?
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    lookedUp = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val task = SuspendWorker(activity, null, 0)
                    label = 1
                    // The SuspendWorker result is the profile id, whether it is returned at once
                    // or delivered on resume.
                    lookedUp = CoroutineLauncher.runOn(Dispatchers.IO, task, this)
                    if (lookedUp === suspended) {
                        return suspended
                    }
                }
                // Nothing is shown once the activity is finishing or destroyed.
                val profileId = (lookedUp as Number).toLong()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // A profile id of 0 or below sets up the UI straight away, so 0 calls
                    // setupUi(extras), while 7 opens the PIN dialog for profile 7.
                    if (profileId <= 0L) {
                        activity.setupUi(extras)
                    } else if (!activity.pinDialogShown && !activity.isFinishing && !activity.isDestroyed) {
                        // The flag is set before the dialog opens, so a second run while it is set
                        // does not show another dialog.
                        activity.pinDialogShown = true
                        AppUtils.showPinConfirmDialog(
                            activity, activity, profileId,
                            activity.getString(R.string.dialog_parental_verify_title),
                            activity.getString(R.string.dialog_profile_pin_settings_message),
                            activity.getString(R.string.dialog_parental_verify_button),
                            CallbackLambda(activity, extras, 25), GroupPinPromptCallbacks(activity), GroupPinPromptCallbacks(activity)
                        )
                    }
                }
                return Unit
            }
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The value was placed in target by create; for example, invoke(x, cont) emits
                    // x.
                    val value = target
                    val collector = argument as FlowCollector<Any?>
                    label = 1
                    if ((FlowCollector<Any?>::emit as (FlowCollector<Any?>, Any?, Continuation<Any?>) -> Any?)(collector, value, this) === suspended) {
                        return suspended
                    }
                }
                // Unit is returned whether emit finished at once or after a resume.
                return Unit
            }
            else -> return null // kinds nothing builds
        }
    }

    /**
     * The superclass gets arity 2, matching the two invoke parameters.
     */
    constructor(target: Any?, argument: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Leaves target null; for kind 14, create sets it afterwards.
     */
    constructor(argument: Any?, continuation: Continuation<Any?>?, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.argument = argument
    }
}
