package epg

import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Reads the stored guide of local (database) playlists. */
object EpgRepository {
    /**
     * The programme of each channel that runs at [atMillis] in its playlist's guide (by tvg id),
     * keyed by ChannelKey(playlist id, channel id); channels with no tvg id or no programme then
     * are left out.
     */
    @JvmStatic
    fun programsAt(atMillis: Long, context: Context, channels: List<ChaineTVEntity>): Map<ChannelKey, EPGEntity> {
        val programs = LinkedHashMap<ChannelKey, EPGEntity>()
        val epgDao = AppDatabase.getInstance(context).epgDao()
        // The guide stores start and stop as "yyyyMMddHHmmss Z" strings and compares them as text.
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).format(Date(atMillis))
        for (channel in channels) {
            val tvgId = channel.tvgId
            if (tvgId.isNullOrBlank()) continue
            val program = epgDao.getEntry(channel.sourceId, tvgId, time) ?: continue
            programs[ChannelKey(channel.sourceId, channel.id)] = program
        }
        return programs
    }
}
