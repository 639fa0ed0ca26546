package mywave

import androidx.lifecycle.Observer

/**
 * LiveData observer that hands each value to a function; kind 0 is the only variant its callers
 * create.
 */
class FunctionObserver(
    @JvmField val kind: Int,
    @JvmField val function: Function1<Any?, Any?>,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
