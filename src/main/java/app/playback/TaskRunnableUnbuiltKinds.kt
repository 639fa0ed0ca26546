// Kinds of TaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.playback

import android.view.View

class TaskRunnableUnbuiltKinds(
    val target: Any,
    val taskId: Int,
) : Runnable {
    override fun run() {
        when (taskId) {
            1 -> {
                val handler = target as com.bumptech.glide.m_2
                val view = handler.e as View?
                handler.d = null
                if (view != null && view.isAttachedToWindow && view.parent != null) {
                    handler.b = true
                    view.performLongClick()
                } else {
                    handler.g()
                }
            }
            7 -> {
                (target as com.google.firebase.remoteconfig.internal.DispatchCallback).c(false)
            }
        }
    }
}
