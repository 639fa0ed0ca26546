package app.sports

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import app.epg3.CacheWriteToken
import app.epg3.EpgCache
import app.epg3.FavoriteShortcutTarget
import app.epg3.IntegratedChannelFavoriteTarget
import app.namerules.NameRuleContext
import app.namerules.NameRulePreset
import app.namerules.ContextScope
import app.namerules.NameRules
import app.adapter.AdapterHolder

/**
 * Bodies of the background blocks used by [EpgFragment], the name rule screen
 * and the sports view model, chosen by [caseIndex].
 */
class EpgCoroutineTask(
    private val caseIndex: Int,
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
) {

    // The favorite lookups (cases 3 and 7) carry the fragment and the target in the second and third slots.
    constructor(fragment: EpgFragment, target: Any?, caseIndex: Int) : this(caseIndex, null, fragment, target)

    /**
     * Each case reads its own slot types. A task built with the wrong types throws
     * ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    fun run(): Any? {
        return when (caseIndex) {
            0 -> SportsCenterViewModel.filterEventRows(captured1 as SportsUiState, captured2 as AdapterHolder?)
            2 -> {
                val token = captured0 as CacheWriteToken
                val key = captured1 as String
                val value = captured2 as String
                // The validity check and both cache writes run under one lock, so an invalidated
                // token can't write after the snapshot is dropped. Returns true only when the
                // value was stored.
                synchronized(EpgCache.snapshotLock) {
                    if (EpgCache.isSnapshotValid(token)) {
                        EpgCache.memorySnapshotCache.put(key, value)
                        // The expiry map records the write time, not an expiry time.
                        EpgCache.expiryCache.put(key, System.currentTimeMillis())
                        true
                    } else {
                        false
                    }
                }
            }
            3 -> {
                val fragment = captured1 as EpgFragment
                val target = captured2 as FavoriteShortcutTarget
                // Any failure in the lookup yields null, the same result as when no answer is
                // available.
                runCatching {
                    fragment.database.chaineFavoriteDao().isFavorite(target.channelId, target.userId, target.playlistId)
                }.getOrNull()
            }
            else -> {
                // case 7
                val fragment = captured1 as EpgFragment
                val target = captured2 as IntegratedChannelFavoriteTarget
                runCatching {
                    fragment.database.chaineFavoriteDao().isFavorite(target.channelId, target.userId, target.playlistId)
                }.getOrNull()
            }
        }
    }
}
