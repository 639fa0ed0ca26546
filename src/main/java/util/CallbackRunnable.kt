package util

import account.ValueCallback

/** Delivers a result or an error to a callback on the thread it is posted to; kind picks how. */
class CallbackRunnable(
    @JvmField val callback: Any?,
    @JvmField val value: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // A failed parental code write: the callback learns of the failure with the message.
            21 -> (callback as ValueCallback).onComplete((value as Throwable).message, false)
            // Other kinds: no caller shows their work, so they do nothing.
            else -> {}
        }
    }
}
