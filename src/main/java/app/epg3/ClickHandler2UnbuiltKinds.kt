// Kinds of ClickHandler2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity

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
        }
    }
}
