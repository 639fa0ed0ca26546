// Kinds of SwitchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
// Kind 18 focuses the first row of NameRulesPreviewFragment, which only set-apart code creates (LambdaDispatcherUnbuiltKinds) and which cannot compile here.
package app.dispatch2

import app.callbacks.DelayedAction
import com.airbnb.lottie.LottieDrawable
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment
import com.albevo.wave_iptv.ui.views.FadeEdgeImageView

class SwitchRunnableUnbuiltKinds(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val controller = (target as ControllerHolder).controller
                controller.scheduler.post(DelayedAction(controller, 20))
            }

            9 -> {
                val parallelAnimatableLoader = target as LottieDrawable
                val localPool2 = parallelAnimatableLoader.progressLock
                val lazyCacheAnimatable = parallelAnimatableLoader.compositionLayer
                // With no composition layer, the lock is never taken.
                if (lazyCacheAnimatable != null) {
                    try {
                        localPool2.acquire()
                        lazyCacheAnimatable.setProgress(parallelAnimatableLoader.animator.currentValue())
                    } catch (ignored: InterruptedException) {
                    } finally {
                        localPool2.release()
                    }
                }
            }

            18 -> {
                val frag = target as NameRulesPreviewFragment
                frag.previewRecyclerView.scrollToPosition(0)
                val holder = frag.previewRecyclerView.findViewHolderForAdapterPosition(0)
                holder?.itemView?.requestFocus()
            }

            20 -> {
                val holder2 = target as FadeEdgeImageView
                val flags = FadeEdgeImageView.DEFAULT_FLAGS
                holder2.invalidate()
            }
        }
    }
}
