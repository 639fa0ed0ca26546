// Kinds of ClickHandler2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.entity.PlaylistEntity

class ClickHandler2UnbuiltKinds(val target: Any?, val payload: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            9 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as RowHolder

                fragment.onRowClicked(row)
            }
            10 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as KeyRowHolder

                fragment.onKeyRowClicked(row)
            }
            11 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as ListRowHolder

                fragment.onListRowClicked(row)
            }
            12 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as MenuRowHolder

                fragment.onMenuRowClicked(row)
            }
            14 -> {
                val activity = target as SerieDetailsActivity
                val season = payload as String

                activity.selectSeason(season)
            }
            0 -> {
                val adapter = target as PlaylistNavigatorAdapter
                val holder = payload as GroupViewHolder
                val dataSource = adapter.dataSource

                if (dataSource != null) {
                    // The position is read at click time, because the row may have moved since it
                    // was bound.
                    val position = holder.bindingAdapterPosition
                    val itemPosition = adapter.toDataPosition(position)

                    // A NO_POSITION result opens no playlist.
                    if (itemPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                        val entity = (adapter.currentList[itemPosition] as PlaylistEntity)

                        EpgFragment.openPlaylist(dataSource.fragment, entity, itemPosition, false, (null), 12)
                    }
                }
            }
        }
    }
}
