// Kinds of j_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio

import app.epg3.HomeAdapter
import com.albevo.wave_iptv.GlobalSearchActivity
import java.util.HashMap

class j_2UnbuiltKinds(
    val target: Any?,
    val argument: Any?,
    val userId: Long,
    val playlistId: Long,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                val globalSearchActivity = target as GlobalSearchActivity
                val map = argument as HashMap<*, *>
                val groupNames = globalSearchActivity.groupNames
                if (globalSearchActivity.matchesRequest(userId, playlistId)) {
                    // The whole group-name map is replaced, not merged, and only for the current
                    // request.
                    groupNames.clear()
                    groupNames.putAll(map)
                    val homeAdapter: HomeAdapter? = globalSearchActivity.adapter
                    if (homeAdapter != null) {
                        homeAdapter.setStateFilters(groupNames)
                    }
                }
            }
        }
    }
}
