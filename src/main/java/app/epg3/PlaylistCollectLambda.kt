/*
 * Starts suspend collection of a PlaylistContentManagementFragment's status and event flows
 * through PlaylistCollector instances built with 0 and 1. It also passes a fragment's
 * viewLifecycleOwner and a q_2 to z0_2.i.
 */
package app.epg3

import androidx.fragment.app.Fragment
import androidx.lifecycle.q_2
import androidx.lifecycle.z0_2
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import lf.l0_2

internal suspend fun PlaylistContentManagementFragment.collectStatus() {
    viewModel.statusFlow.collect(PlaylistCollector(this, 0))
}

internal suspend fun PlaylistContentManagementFragment.collectEvents() {
    l0_2.h(
        viewModel.eventFlow,
        PlaylistCollector(this, 1)
    )
}

internal suspend fun Fragment.collectLifecycle() {
    z0_2.i(
        viewLifecycleOwner,
        q_2(this, null, 17)
    )
}
