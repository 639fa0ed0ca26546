package tv

import com.albevo.wave_iptv.ChannelVisibilityListFragment

/**
 * A step run on a fragment's UI thread; kind picks the step. Kind 2: the channel visibility list
 * reloads its channels (DispatchHolder.onVisibilityChanged, when no pending change is applied).
 */
class FragmentTask(
    @JvmField val fragment: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (fragment as ChannelVisibilityListFragment).reloadChannels()
            // Other kinds: no caller shows their work, so they do nothing.
            else -> {}
        }
    }
}
