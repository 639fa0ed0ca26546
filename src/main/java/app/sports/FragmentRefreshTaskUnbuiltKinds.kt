// Kinds of FragmentRefreshTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.view.View
import app.player.EpgLayout
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R

/**
 * Shows a group as locked. It clears every channel and programme the EPG screen holds, then puts a
 * placeholder naming the group where the programme info goes. invoke has only one branch, so every
 * mode runs the same reset.
 */
class FragmentRefreshTaskUnbuiltKinds(val mode: Int, val fragment: Any?, val first: Any?, val second: Any?, val index: Int) : Function0<Unit> {
    constructor(fragment: EpgFragment, first: EpgLayout, second: GroupEntity, index: Int) {
        this.mode = 1
        this.fragment = fragment
        this.first = first
        this.second = second
        this.index = index
    }

    override fun invoke() {
        when (this.mode) {
            else -> {
                val fragment = fragment as EpgFragment
                val layout = first as EpgLayout
                val groupEntity = second as GroupEntity
                // Preview, channel list and programme state are reset first, so nothing of the
                // previous group stays on screen.
                fragment.setPreviewChannel(null)
                fragment.resetChannels(true)
                fragment.resetPrograms()
                // The running load is cancelled and dropped before currentGroup changes, so no job
                // stays tied to the previous group.
                fragment.loadJob?.cancel(null)
                fragment.loadJob = null
                fragment.currentGroup = groupEntity
                fragment.channels = emptyList<Any?>()
                fragment.programs = emptyList<Any?>()
                fragment.currentChannel = null
                fragment.updateHeader()
                fragment.focusedProgram = null
                val view = layout.root
                val epgFragment = fragment.channelAdapter
                // Both adapters get null lists and then selection -1, so no row stays highlighted
                // once the lists are empty.
                epgFragment?.submitChannels(null)
                val epgEntity = fragment.epgAdapter
                epgEntity?.submitList(null, null)
                fragment.channelAdapter?.setSelectedPosition(-1)
                val epgAdapter = fragment.epgAdapter
                epgAdapter?.setSelectedPosition(-1)
                // Both loading spinners are hidden (8 is View.GONE), because the load job was
                // cancelled above and no load is running.
                val iterator = listOf(
                    R.id.channelsProgressBar,
                    R.id.epgProgressBar
                ).iterator()
                while (iterator.hasNext()) {
                    val id = iterator.next()
                    view?.findViewById<View>(id)?.setVisibility(8)
                }
                fragment.epgViewBinder.bind(layout)
                // There is no programme, and the start and end times are -1L, so only the
                // placeholder text built from the group's title is shown.
                fragment.showProgramInfo(
                    null,
                    fragment.getString(
                        R.string.text_group_locked_placeholder,
                        fragment.groupTitle(groupEntity)),
                    null,
                    null,
                    -1L,
                    -1L)
                // Focus moves to area 2 at index only in layout modes 3 and 4. In other modes
                // focus stays where it is.
                if (fragment.isLayoutMode(3) || fragment.isLayoutMode(4)) {
                    fragment.requestFocusArea(2, index)
                }
                Unit
            }
        }
    }
}
