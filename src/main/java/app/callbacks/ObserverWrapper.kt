package app.callbacks

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Equality follows the wrapped function, so two wrappers of the same lambda count as one observer.
 */
class ObserverWrapper<T>(private val function: (t: T?) -> Unit) : Observer<T>, FunctionAdapter {

    /**
     * The merged-class form: kind only told the R8-merged adapter classes apart, so every kind
     * wraps the function the same way.
     */
    constructor(kind: Int, function: (t: T?) -> Unit) : this(function)

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter &&
            this.function == other.getFunctionDelegate()

    override fun hashCode(): Int {
        return this.function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function

}
