package util

import android.os.Handler
import android.os.Looper

/** A handler on the main thread. */
object MainThread {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())
}
