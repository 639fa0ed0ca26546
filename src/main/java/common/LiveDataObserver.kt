package common

import androidx.lifecycle.Observer

/** Hands each value of a LiveData to a function. */
class LiveDataObserver(
    @JvmField val kind: Int,
    @JvmField val function: Function1<*, *>,
) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            1 -> (function as (Any?) -> Any?).invoke(value)
            else -> {} // no caller builds another kind; it does nothing (W4)
        }
    }
}
