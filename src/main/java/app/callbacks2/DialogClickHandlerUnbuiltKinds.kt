// Kinds of DialogClickHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import app.epg3.EpgRefresher
import app.playback.PlaybackParams
import app.recording.PlaybackHolder
import app.recording.RequestSnapshot
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class DialogClickHandlerUnbuiltKinds private constructor(
    private val kind: Int,
    private val owner: Any,
    private val arg1: Any,
    private val arg2: Any,
    private val arg3: Any,
    private val arg4: Any,
    private val arg5: Any,
    private val arg6: Any,
) : (Any) -> Any? {
    constructor(
        owner: EpgFragment,
        arg1: RequestSnapshot,
        arg2: Ref.LongRef,
        arg3: PlaybackHolder,
        arg4: Long,
        arg5: PlaybackParams,
        arg6: String,
    ) : this(
        1,
        owner,
        arg1,
        arg2,
        arg3,
        arg4,
        arg5,
        arg6,
    )

    override fun invoke(p1: Any): Any? {
        when (kind) {
            else -> {
                val owner = owner as EpgFragment
                val arg1 = arg1 as RequestSnapshot
                val arg2 = arg2 as Ref.LongRef
                val arg3 = arg3 as PlaybackHolder
                val arg4 = arg4 as Long
                val arg5 = arg5 as PlaybackParams
                val arg6 = arg6 as String
                // In branch 1 the argument is a Boolean; when false, refresh is skipped but the
                // finally block still runs.
                val p1 = p1 as Boolean
                try {
                    if (p1 && EpgRefresher.refresh(owner, arg1, arg2, arg3, arg4, arg5, arg6)) {
                        // arg3 is closed only when refresh reports true; otherwise it is left
                        // open.
                        arg3.close()
                    }
                } finally {
                    // Always runs, even if refresh throws, and reads arg2.element only now, so any
                    // value refresh stored in it is seen.
                    EpgFragment.finishRefresh(arg2.element, owner)
                }
                return Unit
            }
        }
    }
}
