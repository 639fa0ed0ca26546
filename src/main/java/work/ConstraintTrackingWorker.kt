package work

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

/**
 * State of a constraint-tracking run: the lock [f] that guards the result, the flag [n] set when
 * the constraints stopped being met, and the future [s] that carries the run's result.
 */
class ConstraintTrackingWorker {
    @JvmField
    val f: Any = Any()

    @JvmField
    @Volatile
    var n: Boolean = false

    @JvmField
    val s: SettableFuture<ListenableWorker.Result> = SettableFuture.create()
}
