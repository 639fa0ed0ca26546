package app.epg3

import android.content.Context
import android.text.SpannedString
import app.epg2.EpgSortComparator
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.core.EpgTimezone
import app.core.StringUtils
import app.core.PlaylistAuthCache
import java.util.Locale
import kotlin.coroutines.coroutineContext

/**
 * Every member is stateless apart from the two formatters; all shared cache state lives in
 * EpgCache and is guarded by EpgCache.cacheLock.
 */
object ChannelEpgRepository {
    /**
     * Formatting an Instant needs a zone, so the zone is fixed to UTC and every formatted value
     * ends in +0000, as in "yyyyMMddHHmmss +0000".
     */
    internal val timestampFormatUtc = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
    /**
     * Has no zone and is used only for parsing, where the offset comes from the text itself
     * through the Z pattern.
     */
    private val timestampFormat = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")

    /**
     * Returns one channel's programs for one day. A per-key memory entry is used only when the
     * global cache already holds non-gap entries for this channel and the entry is under two hours
     * old. Otherwise the method fetches, filters, sorts and converts the programs, then stores a
     * copy. The returned list and the cached list are separate copies.
     */
    suspend fun getChannelEpg(
        context: Context,
        playlistId: Long,
        sourceId: Long,
        chaine: ChaineTVEntity,
        dateCible: LocalDate,
        organisateurId: Int,
        accessStatus: CacheWriteToken?
    ): List<EPGEntity> {

        // Any failure reading the offset becomes 0, so the key and cache lookups then use an
        // offset of 0 minutes.
        val offsetMinutes = try {
            EpgTimezone.getEffectiveOffsetMinutes(context)
        } catch (e: Exception) {
            0
        }

        val dateStr = DateTimeFormatter.ISO_LOCAL_DATE.format(dateCible)
        val channelKey = buildCacheKey(chaine)

        // Lowercasing uses Locale.ROOT so the key does not change with the device locale. A null
        // tvgId becomes an empty segment.
        val tvgNorm = chaine.tvgId?.trim()
            ?.lowercase(Locale.ROOT)
            .orEmpty()

        // Every input that changes the result is part of the key. For example, with playlist 5,
        // source 2, offset 60, organiser 0, channel 12 and tvg "abc", the key is
        // "channel_epg|5|2|<date>|60|0|12_2|abc". Changing only the offset gives a separate entry.
        val finalKey =
            ("channel_epg|" + playlistId + "|" + sourceId + "|" + dateStr + "|" + offsetMinutes + "|" + organisateurId + "|" + channelKey + "|" + tvgNorm)

        // ✅ toujours un cache global
        val cached =
            EpgCache.getCachedEpg(playlistId, sourceId, dateCible, offsetMinutes, false, organisateurId)

        // A null result means the channel is absent from the global cache or has only gaps; the
        // memory lookup is then skipped and a fetch follows.
        val cachedEntries = cached?.let { findValidEntries(it, chaine) }

        if (cachedEntries != null) {


            // sharedMap holds the write time and pendingCache holds the list under the same key,
            // so both are read and removed together under the lock.
            val cachedFromMemory = synchronized(EpgCache.cacheLock) {
                val ts = EpgCache.sharedMap[finalKey]
                if (ts != null) {
                    val cacheAge = System.currentTimeMillis() - ts
                    // 7_200_000 ms is two hours; older entries are dropped from both maps and a
                    // fresh fetch follows.
                    if (cacheAge > 7_200_000L) {

                        // ✅ cache expiré → on supprime et on force le rechargement
                        EpgCache.pendingCache.remove(finalKey)
                        EpgCache.sharedMap.remove(finalKey)

                        // ⚠️ signal "expiré"
                        return@synchronized CachedLookup(findActiveProgramForLog = null, expired = true)
                    } else {

                        // A timestamp can exist without a list; a null list here also falls
                        // through to the fetch below.
                        return@synchronized CachedLookup(
                            findActiveProgramForLog = EpgCache.pendingCache[finalKey],
                            expired = false
                        )
                    }
                } else {

                    return@synchronized CachedLookup(null, expired = false)
                }
            }

            // ✅ si expiré -> on n'utilise PAS le cache, on recharge
            if (!cachedFromMemory.expired) {
                val cachedList = cachedFromMemory.findActiveProgramForLog
                if (cachedList != null) {
                    // The token is checked before cached data is handed out, so a stale token gets
                    // SnapshotInvalidException instead of data.
                    ensureValid(accessStatus)

                    // Callers get copies, so changing the returned entities does not alter the
                    // cached ones.
                    return copyEntities(cachedList)
                }
            }

        }

        // Reached on a global-cache miss, an expired entry or a missing memory list.
        val entries = fetchChannelEpg(
            context = context,
            playlistId = playlistId,
            sourceId = sourceId,
            chaine = chaine,
            dateCible = dateCible,
            organisateurId = organisateurId,
            accessStatus = accessStatus
        )

        // The final order comes from AscendingFieldComparator(3); sortedWith is stable, so ties keep the
        // order from filterAndSortEntries.
        val finalList = filterAndSortEntries(entries)
            .sortedWith(AscendingFieldComparator(3))
            .map { toEpgEntity(it, chaine, playlistId) }

        // The cache keeps its own copies while finalList goes to the caller.
        val toCache = copyEntities(finalList)

        // The validity check and both writes run under one lock. A null token always writes; an
        // invalid token writes nothing and throws.
        synchronized(EpgCache.cacheLock) {
            // ✅ IMPORTANT : vérifier avant d'écrire
            if (accessStatus == null || EpgCache.isSnapshotValid(accessStatus)) {
                EpgCache.pendingCache[finalKey] = toCache
                EpgCache.sharedMap[finalKey] = System.currentTimeMillis()
            } else {
                // ✅ snapshot invalide -> on annule
                throw SnapshotInvalidException()
            }
        }

        // This is checked again after the lock is released, so a token invalidated after the write
        // still makes the call throw, while the written entry stays.
        ensureValid(accessStatus)

        return finalList
    }

    /**
     * 🔎 Validation centrale du snapshot
     */
    internal fun ensureValid(accessStatus: CacheWriteToken?) {
        // A null token disables the check; only a non-null token that EpgCache reports invalid
        // throws.
        if (accessStatus != null && !EpgCache.isSnapshotValid(accessStatus)) {
            throw SnapshotInvalidException()
        }
    }

    /**
     * Exécute [block] avec un snapshot frais ; un seul nouvel essai si le snapshot est invalidé.
     */
    suspend fun <T> runWithSnapshotRetry(playlistId: Long, block: suspend (CacheWriteToken) -> T): T {
        // Each attempt takes a fresh token, and at most two attempts run: the first
        // SnapshotInvalidException raises attempt to 1, and the second is rethrown. Other
        // exceptions propagate at once.
        var attempt = 0
        while (true) {
            val token = EpgCache.getUsageSnapshot(playlistId)
            try {
                return block(token)
            } catch (e: SnapshotInvalidException) {
                // This throws if the coroutine was cancelled, so a cancelled caller does not
                // retry.
                coroutineContext.ensureActive()
                if (attempt >= 1) throw e
                attempt++
            }
        }
    }

    /**
     * Wraps the single channel in a list for fetchEpgMap. It returns an empty list when the
     * channel still has no non-gap entries after the fetch.
     */
    internal suspend fun fetchChannelEpg(
        context: Context,
        playlistId: Long,
        sourceId: Long,
        chaine: ChaineTVEntity,
        dateCible: LocalDate,
        organisateurId: Int,
        accessStatus: CacheWriteToken?
    ): List<ProgramGuideSchedule> {
        // ✅ IMPORTANT :
        // - si snapshot/cache global dispo => on réutilise
        // - sinon => fetch INCRÉMENTAL pour CETTE chaîne
        val p = listOf(chaine)

        val epgMap = fetchEpgMap(context, playlistId, sourceId, p, dateCible, organisateurId, accessStatus)

        val result = findValidEntries(epgMap, chaine) ?: emptyList()

        ensureValid(accessStatus)

        return result
    }

    /**
     * Builds a map from channel key to programs. Channels already valid in the global cache are
     * reused; only the rest are fetched and merged over a fresh read of the cache.
     */
    internal suspend fun fetchEpgMap(
        context: Context,
        playlistId: Long,
        sourceId: Long,
        channels: List<ChaineTVEntity>,
        dateCible: LocalDate,
        organisateurId: Int,
        accessStatus: CacheWriteToken?
    ): Map<String, List<ProgramGuideSchedule>> {
        // An empty input returns without checking the token.
        if (channels.isEmpty()) return emptyMap()

        ensureValid(accessStatus)

        val offsetMinutes = try {
            EpgTimezone.getEffectiveOffsetMinutes(context)
        } catch (e: Exception) {
            0
        }

        // 1) cache global
        val cached =
            EpgCache.getCachedEpg(playlistId, sourceId, dateCible, offsetMinutes, false, organisateurId)

        // 2) manquants uniquement
        val missing = ArrayList<ChaineTVEntity>()
        // A channel counts as missing when its key is absent or all of its entries are gaps.
        if (cached == null) {
            missing.addAll(channels)
        } else {
            for (c in channels) {
                val found = findValidEntries(cached, c)
                if (found == null) missing.add(c)
            }
        }

        // When nothing is missing, the whole cached map is returned, including entries for
        // channels not requested.
        if (missing.isEmpty()) {
            ensureValid(accessStatus)
            return cached ?: emptyMap()
        }

        // 3) fetch incrémental des manquants
        val newlyFetched = withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher and receives this CoroutineScope. It fetches only the
            // missing channels, passing along the token and cache parameters.
            ChannelLoadCoroutine( // fetch pur -> Map<channelKey, List<ProgramGuideSchedule>>
                missing,
                context,
                accessStatus,
                playlistId,
                dateCible,
                offsetMinutes,
                organisateurId,
                sourceId
            ).invoke(this)

        }

        // 4) relire global
        val latest =  EpgCache.getCachedEpg(playlistId, sourceId, dateCible, offsetMinutes, false, organisateurId)
        // The cache is read again because it may have changed during the fetch. Newly fetched
        // lists replace same-key lists from that read. If nothing was fetched, the read is
        // returned as is, and a null read becomes an empty map.
        val merged = if (newlyFetched.isNotEmpty()) {
            (latest ?: emptyMap()).toMutableMap().apply { putAll(newlyFetched) }
        } else {
            latest
        }

        ensureValid(accessStatus)

        return merged ?: emptyMap()
    }
    /**
     * The lookup key is "<id>_<sourceId>". Because all() is true on an empty list, an empty list
     * is treated as missing, just like a list made only of gaps.
     */
    internal fun findValidEntries(
        epgMap: Map<String, List<ProgramGuideSchedule>>,
        channel: ChaineTVEntity
    ): List<ProgramGuideSchedule>? {
        val key = buildCacheKey(channel)
        return epgMap[key]?.takeUnless { list -> list.all { it.isGap } }
    }

    /**
     * Builds a new list presized to the source, with a new entity for each element.
     */
    private fun copyEntities(source: List<EPGEntity>): ArrayList<EPGEntity> {
        val dest = ArrayList<EPGEntity>(source.size)
        for (entity in source) {
            dest += copyEpgEntity(entity)
        }
        return dest
    }

    /**
     * Copies field by field onto a new EPGEntity. A field not listed here keeps its default value
     * in every copy, including cached copies.
     */
    internal fun copyEpgEntity(src: EPGEntity): EPGEntity {
        val dst = EPGEntity()

        dst.id = src.id
        dst.channelId = src.channelId
        dst.index = src.index
        dst.hidden = src.hidden

        dst.channelKey = src.channelKey

        dst.programName = src.programName
        dst.description = src.description
        dst.extra = src.extra

        dst.startTime = src.startTime
        dst.endTime = src.endTime

        dst.favorite = src.favorite
        dst.searchTitle = src.searchTitle
        dst.durationMinutes = src.durationMinutes

        dst.timestamp = src.timestamp
        dst.subtitle = src.subtitle
        dst.flags = src.flags

        return dst
    }
    // =========================================================================
    // ✅ HELPERS INTERNES
    // =========================================================================

    fun buildCacheKey(chaine: ChaineTVEntity): String = "${chaine.id}_${chaine.sourceId}"

    /**
     * Empty input skips grouping. Otherwise programs are grouped by ProgramUtils, those outside
     * the window are dropped, and the rest are ordered with AscendingFieldComparator(4).
     */
    internal fun filterAndSortEntries(all: List<ProgramGuideSchedule>): List<ProgramGuideSchedule> {
        if (all.isEmpty()) return emptyList()
        val grouped = ProgramUtils.groupPrograms(all)
        return grouped
            .asSequence()
            .filter { it.isWithinWindow }
            .sortedWith(AscendingFieldComparator(4))
            .toList()
    }

    /**
     * Field reuse here: channelId holds the playlist id, index holds the channel id, favorite
     * holds the gap flag, and hidden is always true. channelKey is the trimmed tvgId, or the
     * id_source key when that is blank.
     */
    internal fun toEpgEntity(entry: ProgramGuideSchedule, chaine: ChaineTVEntity, playlistId: Long): EPGEntity {
        val epg = EPGEntity()
        val sourceId = entry.id
        val program = entry.program as? SimpleProgram
        epg.id = sourceId
        epg.channelId = playlistId
        epg.index = chaine.id
        epg.hidden = true
        epg.channelKey = chaine.tvgId?.trim()?.takeIf { it.isNotEmpty() } ?: buildCacheKey(chaine)

        // The title falls back from the display title to the program's channel name to an empty
        // string. A non-SimpleProgram program leaves the description and icon empty.
        epg.programName = entry.displayTitle ?: program?.channelName ?: ""
        epg.description = program?.description?:""
        epg.extra = program?.iconUrl ?: ""

        // Both times go through the fallback chain below before formatting.
        val absStart = getStartTime(entry)
        val absEnd = getEndTime(entry)

        epg.startTime = timestampFormatUtc.format(org.threeten.bp.Instant.ofEpochMilli(absStart))
        epg.endTime = timestampFormatUtc.format(org.threeten.bp.Instant.ofEpochMilli(absEnd))
        epg.favorite = entry.isGap
        epg.timestamp = null
        // Integer division then a floor of 1: 90 s gives 1, 30 s gives 0 which becomes 1, and a
        // negative span also becomes 1.
        epg.durationMinutes = ((absEnd - absStart) / 60000L).toInt().coerceAtLeast(1)
        return epg
    }



    /**
     * A blank or unparsable value returns 0. The offset in the text is applied, so digits ending
     * in +0100 give an instant one hour earlier than the same digits with +0000.
     */
    internal fun parseTimestamp(value: String?): Long {
        if (value.isNullOrBlank()) return 0L
        return try {
            val instantUtc = org.threeten.bp.OffsetDateTime.parse(value.trim(), timestampFormat)
            instantUtc.toInstant().toEpochMilli()
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Returns null for a blank normalized tvg id, a non-positive id, or an EPG channelId that
     * differs from sourceId. Lookup order: direct lookup by index, then the manual mapping, then
     * the tvg id.
     */
    @JvmStatic
    fun findChannelForEpg(context: Context, epg: EPGEntity, channelId: Long, sourceId: Long): ChaineTVEntity? {
        val normalizedTvgId = StringUtils.normalizeTvgId(epg.channelKey).takeIf { it.isNotEmpty() } ?: return null
        if (channelId <= 0L || sourceId <= 0L) return null
        val epgSourceId = epg.channelId
        if (epgSourceId != null && epgSourceId != sourceId) return null

        val db = AppDatabase.getInstance(context.applicationContext)
        val channelDao = db.chaineTVDao()

        if (epg.index > 0) {
            // A positive index returns this lookup's result even when it is null, with no further
            // fallback.
            return channelDao.findChannel(epg.index, channelId, sourceId)
        }

        // Only positive timestamps use the mapping; toEpgEntity sets timestamp to null, so its
        // entities skip this step.
        val timestampKey = epg.timestamp?.takeIf { it > 0 }
        if (timestampKey != null) {
            val mappingDao = db.epgManualChannelMapDao()
            // A blank search title falls back to the normalized tvg id as the hint.
            val titleHint = epg.searchTitle.ifBlank { null } ?: normalizedTvgId
            val mapped = mappingDao.findChannelForMapping(
                channelId,
                sourceId,
                timestampKey,
                titleHint,
            )
            if (mapped != null) return mapped
        }

        return channelDao.findByTvgId(channelId, sourceId, normalizedTvgId)
    }


    /**
     * Blocks the calling thread until syncPrograms finishes on the IO dispatcher.
     */
    @JvmStatic
    fun loadEpgSummaryBlocking(
        playlistId: Long,
        context: Context,
        channels: List<ChaineTVEntity>
    ): CurrentProgramsBatchResult {
        return runBlocking(Dispatchers.IO) {
            with(ChannelSyncCoroutine(context, channels, playlistId)) { syncPrograms() }
        }
    }


    /**
     * Blocks the caller while EpgHistoryUpdate runs on IO. The cast is unchecked: a non-List
     * result throws, and element types are not checked here.
     */
    fun loadEpgListBlocking(
        context: Context,
        playlistId: Long,
        sourceId: Long,
        chaine: ChaineTVEntity,
        dateSelectionnee: LocalDate,
        organisateurId: Int
    ): List<EPGEntity> {
        return runBlocking(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            (EpgHistoryUpdate(0, organisateurId, playlistId, sourceId, chaine, context, dateSelectionnee).invoke() as List<EPGEntity>)
        }
    }
    /**
     * A null name becomes empty, and a blank displayName falls back to it. An unresolved stream
     * URL becomes an empty string.
     */
    fun toChannelItem(context: Context, chaine: ChaineTVEntity): SimpleChannel {
        val name = chaine.name ?: ""
        val displayName = if (chaine.displayName.isNotBlank()) chaine.displayName else name

        val streamUrl = PlaylistAuthCache.resolveChannelUrl(context.applicationContext, chaine) ?: ""

        // Entity pairing: sourceId is the playlist, playlistId the user, lastSeen the group,
        // category the EPG logo and scaleMode the logo mode; isVisible is the tv_archive flag.
        return SimpleChannel(
            channelId = buildCacheKey(chaine),
            name = SpannedString(displayName),
            logoUrl = StringUtils.resolveLogoUrl(context.applicationContext, chaine),
            videoUrl = streamUrl,
            tvgId = chaine.tvgId ?: "",
            hasTimeshift = chaine.isVisible,
            localChannelId = chaine.id,
            sourcePlaylistId = chaine.sourceId,
            sourceUserId = chaine.playlistId,
            sourceGroupId = chaine.lastSeen,
            providerLogoUrl = chaine.logoUrl,
            epgLogoUrl = chaine.category,
            logoSourceMode =  chaine.scaleMode
            )
    }

    /**
     * A non-positive startsAtMillis switches to the fallback chain.
     */
    fun getStartTime(entry: ProgramGuideSchedule): Long =
        if (entry.startsAtMillis > 0L) entry.startsAtMillis else getFallbackStartTime(entry)

    /**
     * The end is used only when it is strictly after the start; for example, start 1000 and end
     * 1000 go to the fallback.
     */
    fun getEndTime(entry: ProgramGuideSchedule): Long =
        if (entry.endsAtMillis > getStartTime(entry)) entry.endsAtMillis else getFallbackEndTime(entry)

    /**
     * Takes the first positive value among the provider start and the original start, else
     * startsAtMillis, which may itself be 0 or negative.
     */
    fun getFallbackStartTime(entry: ProgramGuideSchedule): Long =
        (entry.providerStartUtcMillis?.takeIf { it > 0L }
            ?: entry.originalTimes.startsAtMillis.takeIf { it > 0L }
            ?: entry.startsAtMillis)

    /**
     * The end must exceed the fallback start, not getStartTime; otherwise endsAtMillis is returned
     * unconditionally.
     */
    fun getFallbackEndTime(entry: ProgramGuideSchedule): Long {
        val start = getFallbackStartTime(entry)
        return entry.providerEndUtcMillis?.takeIf { it > start }
            ?: entry.originalTimes.endsAtMillis.takeIf { it > start }
            ?: entry.endsAtMillis
    }

    /**
     * Drops gaps after the window filter, then re-sorts with nested comparators. sortedWith is
     * stable, so the earlier order survives only among ties.
     */
    fun filterAndSortVisible(programs: List<ProgramGuideSchedule>): List<ProgramGuideSchedule> =
        filterAndSortEntries(programs)
            .asSequence()
            .filterNot { it.isGap }
            .sortedWith(EpgSortComparator(EpgSortComparator(AscendingFieldComparator(5), 9), 10))
            .toList()
    /**
     * A missing or non-numeric program id falls back to the schedule entry's id.
     */
    fun getEntryId(entry: ProgramGuideSchedule): Long {
        val p = entry.program as? SimpleProgram
        return p?.id?.toLongOrNull() ?: entry.id
    }

}
