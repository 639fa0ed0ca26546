// Kinds of DispatchFunction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package dispatch

import app.callbacks.ChannelTab
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class DispatchFunctionUnbuiltKinds(
    @JvmField val receiver: Any?,
    @JvmField val value: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        1 -> {
            val item = value as ChannelTab
            if ((receiver as TvMyWaveFragment).H()) {
                receiver.channelTabs.remove(item)
                (extra as (() -> Unit)?)?.invoke()
            }
            Unit
        }
        else -> null // kinds nothing builds
    }
}
