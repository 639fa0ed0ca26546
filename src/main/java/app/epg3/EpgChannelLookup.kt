/*
 * Resolves one channel for a time window from an ordered set of keys, trying each key in insertion
 * order and stopping at the first match; state 0 treats the keys as numeric ids passed to the
 * fragment, and any other state treats them as names queried through the channel DAO.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

class EpgChannelLookup(
    private val keys: LinkedHashSet<*>,
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val state: Int
) {
    /**
     * Returns null when keys is empty or no key matches; an element of the wrong type for the
     * chosen state throws ClassCastException.
     */
    fun find(): ChaineTVEntity? {
        return when (state) {
            0 -> {
                var result: ChaineTVEntity? = null
                for (key in keys) {
                    val keyInt = (key as Number).toInt()
                    result = fragment.findChannel(keyInt, startTime, endTime)
                    if (result != null) break
                }
                result
            }

            else -> {
                var result: ChaineTVEntity? = null
                for (byName in keys) {
                    val keyStr = byName as String
                    result = fragment.database.channelDao().findByName(startTime, endTime, keyStr)
                    if (result != null) break
                }
                result
            }
        }
    }
}
