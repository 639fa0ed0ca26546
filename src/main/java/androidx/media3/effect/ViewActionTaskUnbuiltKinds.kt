// Kinds of ViewActionTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.effect

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior

class ViewActionTaskUnbuiltKinds(val target: Any, val position: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val h = target as DefaultGlFrameProcessor
                DefaultGlFrameProcessor.e(h, position)
            }
            9 -> {
                val b = target as SideSheetBehavior<*>
                // Nothing happens if the reference no longer yields a view.
                val view1 = b.A.get() as View?
                if (view1 != null) {
                    b.z(position, view1, false)
                }
            }
        }
    }
}
