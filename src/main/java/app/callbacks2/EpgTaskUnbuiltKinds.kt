// Kinds of EpgTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import androidx.core.view.OneShotPreDrawListener
import app.epg3.ProgramPublishCheck
import app.ui.DispatchTask
import kotlin.jvm.internal.Ref
import com.albevo.wave_iptv.EpgFragment

class EpgTaskUnbuiltKinds private constructor(
    private val kind: Int,
    private val owner: Any,
    private val arg1: Long,
    private val arg2: Any,
    private val arg3: Any?,
) : () -> Unit {
    /**
     * The Long parameter comes last here but is stored in arg1; the ref and the check shift to
     * arg2 and arg3.
     */
    constructor(
        owner: EpgFragment,
        arg1: Ref.ObjectRef<*>,
        arg2: ProgramPublishCheck,
        arg3: Long,
    ) : this(
        1,
        owner,
        arg3,
        arg1,
        arg2,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Unit {
        when (kind) {
            1 -> {
                val fragment = owner as EpgFragment
                val ref = arg2 as Ref.ObjectRef<*>
                val check = arg3 as ProgramPublishCheck
                val view = fragment.view
                // fragment.view is null before the view is created or after it is destroyed; then
                // nothing is scheduled.
                if (view != null) {
                    // The listener fires once, on the next pre-draw, then removes itself.
                    OneShotPreDrawListener.add(view, DispatchTask(fragment, ref, check, arg1, 11))
                }
                // Invalidating requests a draw, so that pre-draw pass actually happens.
                view?.invalidate()
                return Unit
            }
        }
    }
}
