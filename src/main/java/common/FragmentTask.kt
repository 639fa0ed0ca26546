package common

import com.albevo.wave_iptv.ChannelVisibilityListFragment

/**
 * A step posted to a fragment's main thread handler; kind picks the step. Kind 2: the channel
 * visibility list reloads its channels (DispatchHolder, when no pending change is applied). Kinds
 * that no caller's code shows the step of do nothing.
 */
class FragmentTask(
    @JvmField val fragment: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (fragment as ChannelVisibilityListFragment).reloadChannels()
        }
    }
}
