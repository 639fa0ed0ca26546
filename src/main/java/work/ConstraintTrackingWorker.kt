package work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.futures.SettableFuture

/**
 * State of a constraint-tracking run: the parameters [e] the inner worker is created with, the
 * inner worker [t], the lock [f] that guards the result, the flag [n] set when the constraints
 * stopped being met, and the future [s] that carries the run's result. SwitchRunnable kind 6 is
 * the setup step and callbacks2.DispatchRunnable kind 12 links the inner worker's result; nothing
 * in the app builds either, so startWork is left to a subclass.
 */
abstract class ConstraintTrackingWorker(
    context: Context,
    @JvmField val e: WorkerParameters,
) : ListenableWorker(context, e), OnConstraintsStateChangedListener {
    @JvmField
    val f: Any = Any()

    @JvmField
    @Volatile
    var n: Boolean = false

    @JvmField
    val s: SettableFuture<ListenableWorker.Result> = SettableFuture.create()

    @JvmField
    var t: ListenableWorker? = null

    /** Constraints that are no longer met set [n] under [f], so the result becomes a retry. */
    override fun onConstraintsStateChanged(workSpec: WorkSpec, state: ConstraintsState) {
        if (state is ConstraintsState.ConstraintsNotMet) {
            synchronized(f) {
                n = true
            }
        }
    }
}
