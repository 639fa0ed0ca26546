// Kinds of EpgChannelLookup that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

class EpgChannelLookupUnbuiltKinds(
    private val keys: LinkedHashSet<*>,
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val state: Int
) {
    fun find(): ChaineTVEntity? {
        return when (state) {
            1 -> {
                var result: ChaineTVEntity? = null
                for (key in keys) {
                    result = fragment.database.channelDao().findChannelByKey(startTime, endTime, key as String)
                    if (result != null) break
                }
                result
            }

            else -> null // kinds nothing builds
        }
    }
}
