// Kinds of DispatchFunction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package dispatch

import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelTab
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.epg3.DialogClickListener3
import app.epg3.SidebarGroupListAdapter
import app.common.media.MediaUtils
import org.json.JSONObject
import kotlinx.coroutines.isActive
import app.core.RequestKey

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
        6 -> {
            // True only while the scope is active and the request key is still the current one; a
            // superseded request yields false.
            if (!(receiver as kotlinx.coroutines.CoroutineScope).isActive ||
                !(value as EpgFragment).requestTracker.isCurrent(extra as RequestKey)
            ) {
                false
            } else {
                true
            }
        }

        5 -> {
            val page = receiver as EpgFragment
            val list = extra as RecyclerView
            val adapterRef = value as SidebarGroupListAdapter
            // -1 when group focus is off or the list has switched to another adapter.
            if (!page.groupFocusEnabled || list.adapter != adapterRef) {
                -1
            } else {
                val first = adapterRef.groups.firstOrNull()
                if (first != null) {
                    adapterRef.indexOfGroupInPlaylist(first.playlistId, first.id)
                } else {
                    // With no groups, position 0 is used.
                    0
                }
            }
        }

        else -> {
            // Every kind other than 0 to 9 asks for confirmation before deleting the list; Cancel
            // has no listener.
            val page = receiver as PrivaViaLibraryDialogFragment
            val builder = DialogUtils.createBuilder(page.requireContext())
                .v(MediaUtils.getTitle(value as JSONObject))
            builder.n(R.string.privavia_delete_list_confirm)
            page.showDialog(
                DialogUtils.buildDialog(
                    builder
                        .s(R.string.ui_delete, DialogClickListener3(page, extra as String, 6))
                        .p(R.string.ui_cancel, null),
                    null,
                ),
            )
            Unit
        }
    }
}
