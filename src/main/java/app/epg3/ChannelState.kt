/*
 * Keeps one process-wide channel list and its selection for a single provider/account pair, and
 * publishes every change through LiveData postValue, so observers see it asynchronously. Call
 * setProvider with real ids first: until both ids differ from -1, isReady is false and most
 * methods return early. Selection is held both as a string key in the keyOf/parseKey format and as
 * an index; indexOfChannel reconciles the two whenever updateChannels replaces the list.
 * selectGroup and applyPendingGroup open and close a temporary group view, saving and then
 * restoring the previous groupKey.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

/** Channel list and selection state, with lookup maps keyed by tvg id and per-channel caches. */
object ChannelState {
    /**
     * -1 marks an unset id; isReady needs both providerId and accountId set.
     */
    var providerId: Long = -1L
    var accountId: Long = -1L

    var groupKey: String? = null
    /**
     * Holds a key in keyOf format, or a bare id string as a caller passed it to selectChannel.
     */
    var selectedKey: String? = null
    /**
     * groupPending and pendingGroupKey are set together by selectGroup, so applyPendingGroup can
     * restore the groupKey that was active before the first pending selection.
     */
    var groupPending: Boolean = false
    var pendingGroupKey: String? = null

    private var channels: List<ChaineTVEntity> = emptyList()
    var selectedIndex: Int = -1
    /**
     * -1 means no group, and getSelectedGroupId reports it as null; the values -999 and -1001 make
     * updateGroupKey ignore its argument.
     */
    private var selectedGroupId: Long? = -1L
    /**
     * selectGroup sets this only to -1001 or -999, and applyPendingGroup resets it to -999.
     */
    var pendingGroupId: Long = -999L

    val groupKeyLive = androidx.lifecycle.MutableLiveData<String?>()
    val channelsLive = androidx.lifecycle.MutableLiveData<List<ChaineTVEntity>>()
    val indexLive = androidx.lifecycle.MutableLiveData<Int>()
    val nameLive = androidx.lifecycle.MutableLiveData<String?>()

    /**
     * The three maps are rebuilt by updateChannels and mergeDuplicates and are keyed by non-blank
     * tvgId; when two channels share a tvgId, the later one in the list wins.
     */
    val byName = mutableMapOf<String, ChaineTVEntity>()
    val indexByName = mutableMapOf<String, Int>()
    val idByName = mutableMapOf<String, Int>()
    /**
     * Entries are keyed "providerId_accountId_tvgId". mergeDuplicates removes only the tvgIds it
     * replaced, and reset clears everything. The LruCache holds up to 100 entries.
     */
    val entryCache = android.util.LruCache<String, Any>(100)
    val mergedCache = mutableMapOf<String, Any>()

    /**
     * The same pair is a no-op, so state survives. A different pair wipes all state through reset
     * before the new ids are stored.
     */
    fun setProvider(newProviderId: Long, newAccountId: Long) {
        if (providerId == newProviderId && accountId == newAccountId) return
        reset()
        providerId = newProviderId
        accountId = newAccountId
    }

    fun getChannels(): List<ChaineTVEntity> {
        channels.count()
        return channels
    }

    fun isReady(): Boolean = providerId != -1L && accountId != -1L

    /**
     * Scoped keys join sourceId and id with an underscore, as parseKey reads them: id 42 with
     * sourceId 7 gives "7_42". A sourceId of 0 or less gives just "42".
     */
    fun keyOf(entity: ChaineTVEntity): String {
        val entityId = entity.id.toInt()
        return if (entity.sourceId > 0L)
            "${entity.sourceId}${"_"}${entityId}"
        else entityId.toString()
    }

    /**
     * Splits at the first underscore only: "7_42" gives (7, 42), "42" gives (null, 42), "_42" and
     * "7_4_2" fail the split and give (null, null).
     */
    fun parseKey(key: String?): ParsedChannelId? {
        val s = key?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val idx = s.indexOf('_')
        if (idx > 0 && idx < s.length - 1) {
            val playlistId = s.substring(0, idx).toLongOrNull()
            val localId = s.substring(idx + 1).toIntOrNull()
            if (playlistId != null && localId != null) {
                return ParsedChannelId(
                    playlistId = playlistId,
                    localId = localId
                )
            }
        }
        return ParsedChannelId(null, s.toIntOrNull())
    }

    /**
     * Tries three passes. First, a scoped key must match both id and sourceId, or the result is
     * -1. Second, a bare id checks the cached selectedIndex, then channels whose sourceId equals
     * accountId. Third, the key is compared loosely against every channel's keyOf.
     */
    fun indexOfChannel(key: String?, list: List<ChaineTVEntity>): Int {
        if (key.isNullOrBlank()) return -1
        val parsed = parseKey(key)
        if (parsed?.playlistId != null && parsed.localId != null) {
            list.forEachIndexed { i, c ->
                if (c.id.toInt() == parsed.localId && c.sourceId == parsed.playlistId) return i
            }
            return -1
        }
        if (parsed?.localId != null) {
            val currentAtCachedIndex = list.getOrNull(selectedIndex)
            // This shortcut compares only the id and ignores sourceId.
            if (currentAtCachedIndex?.id?.toInt() == parsed.localId) return selectedIndex
            list.forEachIndexed { i, c ->
                if (c.id.toInt() == parsed.localId  && c.sourceId == accountId) return i
            }
        }
        list.forEachIndexed { i, c ->
            val k = keyOf(c)
            val match = when {
                k.isBlank() || key.isBlank() -> false
                k == key -> true
                else -> {
                    val k1 = parseKey(k)
                    val k2 = parseKey(key)
                    when {
                        // Equal local ids match when either side lacks a playlist part, so "42"
                        // matches "7_42".
                        k1?.localId != null && k2?.localId != null -> {
                            k1.localId == k2.localId &&
                                (k1.playlistId == null || k2.playlistId == null ||
                                    k1.playlistId == k2.playlistId)
                        }
                        else -> extractNumericSuffix(k) == extractNumericSuffix(key)
                    }
                }
            }
            if (match) return i
        }
        return -1
    }

    /**
     * "7_42" gives "42". "abc_x" and "42" are returned unchanged because there is no all-digit
     * part after an underscore.
     */
    fun extractNumericSuffix(s: String?): String? {
        if (s.isNullOrBlank()) return null
        val idx = s.indexOf('_')
        if (idx <= 0 || idx >= s.length - 1) return s
        val after = s.substring(idx + 1)
        return if (after.all { it.isDigit() }) after else s
    }

    /**
     * Searches only the current filtered list, and returns null before setProvider.
     */
    fun findById(id: Int): ChaineTVEntity? {
        if (!isReady()) return null
        return channels.find { it.id.toInt() == id }
    }

    fun findByIdAndOffset(id: Int, sourceId: Long): ChaineTVEntity? {
        if (!isReady()) return null
        return channels.find { it.id.toInt() == id && it.sourceId == sourceId }
    }

    /**
     * Hidden channels are dropped. The selection follows the previous key if it is still present.
     * Otherwise the previous index is kept when still in range and takes that channel's key;
     * failing that, index 0 is chosen. An empty list clears the selection.
     */
    fun updateChannels(list: List<ChaineTVEntity>) {
        list.count()
        if (!isReady()) return
        val filtered = list.filter { !it.hidden }.toMutableList()
        if (filtered.size != list.size) {
            list.size
            filtered.size
        }
        if (filtered.isNotEmpty()) {
            val first = filtered[0]
            val firstId = first.id
            val firstEpgId = first.epgName
            val firstTvgId = first.tvgId
            if (filtered.size > 1) {
                val last = filtered.last()
                val lastId = last.id
                val lastEpgId = last.epgName
                val lastTvgId = last.tvgId
            }
        }
        filtered.count()
        val newChannels: List<ChaineTVEntity> = filtered
        channels = newChannels
        if (newChannels.isEmpty()) {
            selectedIndex = -1
            indexLive.postValue(-1)
            // This returns early if selectedKey is already null, so nameLive is not posted twice.
            selectChannel(null)
        } else {
            val prevKey = selectedKey
            val foundIdx = indexOfChannel(prevKey, newChannels)
            if (foundIdx >= 0) {
                if (selectedIndex != foundIdx) {
                    selectedIndex = foundIdx
                    indexLive.postValue(foundIdx)
                }
                // The key is reposted even when unchanged, so nameLive observers resync after a
                // list change.
                if (prevKey != null) nameLive.postValue(prevKey)
            } else {
                val newSize = newChannels.size
                val prevIdx = selectedIndex
                // For example, previous index 5 with a new list of 3 falls through to index 0.
                if (prevIdx in 0 until newSize) {
                    val atIndex = keyOf(newChannels[prevIdx])
                    if (selectedKey != atIndex) {
                        selectedKey = atIndex
                        nameLive.postValue(atIndex)
                    } else nameLive.postValue(selectedKey ?: atIndex)
                } else {
                    newChannels.count()
                    selectedIndex = 0
                    indexLive.postValue(0)
                    val k = keyOf(newChannels[0])
                    if (selectedKey != k) { selectedKey = k; nameLive.postValue(k) }
                    else nameLive.postValue(selectedKey ?: k)
                }
            }
        }
        // The list is posted before the tvgId maps are rebuilt.
        channelsLive.postValue(newChannels)
        byName.clear()
        indexByName.clear()
        idByName.clear()
        newChannels.forEachIndexed { i, c ->
            val name = c.tvgId?.takeIf { it.isNotBlank() }
            if (name != null) {
                byName[name] = c
                indexByName[name] = i
                idByName[name] = c.id.toInt()
            }
        }
        byName.count()
    }

    /**
     * While a group is pending, or selectedGroupId is -999 or -1001, newKey is ignored and
     * groupKey becomes "groupId:<id>". Otherwise a changed key also empties the channel list.
     */
    fun updateGroupKey(newKey: String?) {
        if (!isReady()) return
        if (groupPending || selectedGroupId == -999L || selectedGroupId == -1001L) {
            // Uses pendingGroupId while pending, otherwise -1001 if that is the selected id, else
            // -999.
            val keyId = if (groupPending) pendingGroupId else if ((selectedGroupId ?: -999L) == -1001L) -1001L else -999L
            val groupKeyValue = "groupId:$keyId"
            if (groupKey != groupKeyValue) {
                groupKey = groupKeyValue
                groupKeyLive.postValue(groupKeyValue)
            }
        } else {
            if (groupKey != newKey) {
                groupKey = newKey
                groupKeyLive.postValue(newKey)
                updateChannels(emptyList())
            }
        }
    }

    /**
     * Only the first call while not pending saves groupKey, so repeated calls keep the original
     * key for applyPendingGroup. Any groupId other than -1001 is recorded as -999.
     */
    fun selectGroup(groupId: Long, newList: List<ChaineTVEntity>) {
        newList.count()
        if (!isReady()) return
        if (!groupPending) pendingGroupKey = groupKey
        pendingGroupId = if (groupId == -1001L) -1001L else -999L
        groupPending = true
        val groupKeyValue = "groupId:$pendingGroupId"
        groupKey = groupKeyValue
        groupKeyLive.postValue(groupKeyValue)
        updateChannels(newList)
        try { setSelectedGroupId(pendingGroupId) } catch (e: Exception) {}
        newList.count()
    }

    /**
     * Replaces, in place, each channel whose (sourceId, id) pair matches a raw entry with positive
     * sourceId and id. List order and size stay the same, raw entries with no match are ignored,
     * and for duplicate raw pairs the last one wins.
     */
    fun mergeDuplicates(raw: Collection<ChaineTVEntity>) {
        if (!isReady()) return
        if (raw.isEmpty()) return
        val rawById = raw.asSequence()
            .filter { it.sourceId > 0L && it.id > 0 }
            .associateBy { it.sourceId to it.id }
        if (rawById.isEmpty()) return
        var didMerge = false
        val allTvgIds = mutableSetOf<String>()
        val merged = channels.map { current ->
            val replacement = rawById[current.sourceId to current.id]
            if (replacement != null) {
                didMerge = true
                current.tvgId?.takeIf { it.isNotBlank() }?.let { allTvgIds.add(it) }
                replacement.tvgId?.takeIf { existingTvgId ->
                    existingTvgId.isNotBlank()
                }?.let { allTvgIds.add(it) }
                replacement
            } else {
                current
            }
        }
        // The list is reassigned even when nothing matched, but LiveData, maps and caches are
        // touched only after a real replacement.
        channels = merged
        if (!didMerge) return
        channelsLive.postValue(merged)

        byName.clear()
        indexByName.clear()
        idByName.clear()
        merged.forEachIndexed { i, c ->
            c.tvgId?.takeIf { it.isNotBlank() }?.let { name ->
                byName[name] = c
                indexByName[name] = i
                idByName[name] = c.id.toInt()
            }
        }
        // Both the old and the new tvgIds of each replaced channel are evicted, so no stale entry
        // remains under either name.
        allTvgIds.forEach { tvgId ->
            val cacheKey = "${providerId}_${accountId}_${tvgId}"
            entryCache.remove(cacheKey)
            mergedCache.remove(cacheKey)
        }
    }

    /**
     * Stores the key first, then resolves its index. The equality check at the top stops the
     * recursive call below from repeating work.
     */
    fun selectChannel(typeOrKey: String?) {
        if (!isReady()) return
        if (selectedKey == typeOrKey) return
        selectedKey = typeOrKey
        nameLive.postValue(typeOrKey)
        if (typeOrKey != null) {
            val idx = indexOfChannel(typeOrKey, channels)
            if (idx != -1 && selectedIndex != idx) {
                channels.count()
                if (isReady()) {
                    if (idx in 0 until channels.size) {
                        if (selectedIndex != idx) {
                            selectedIndex = idx
                            indexLive.postValue(idx)
                            val c = channels[idx]
                            val pid = c.id.toInt()
                            // selectedIndex already equals idx here, so the nested call only swaps
                            // in the keyOf form of the key and posts it.
                            selectChannel(keyOf(c))
                            if (groupPending) {
                                try { setSelectedGroupId(pendingGroupId) } catch (e: Exception) {}
                            } else {
                                // Takes the channel's lastSeen as the group only when no group is
                                // selected yet.
                                if (selectedGroupId == null || selectedGroupId == -1L)
                                    setSelectedGroupId(c.lastSeen)
                            }
                        }
                    } else if (idx == -1 && channels.isEmpty()) {
                        if (selectedIndex != -1) {
                            selectedIndex = -1
                            indexLive.postValue(-1)
                            selectChannel(null)
                            setSelectedGroupId(null)
                        }
                    } else {
                        channels.count()
                    }
                }
            } else if (idx == -1) {
                channels.isEmpty()
            }
            // A key without a playlist part, such as "42", is replaced by the matched channel's
            // keyOf, which is scoped ("7_42") when that channel's sourceId is positive.
            if (idx >= 0) {
                val parsed = parseKey(typeOrKey)
                val playlistInKey = parsed?.playlistId
                if (playlistInKey == null) {
                    val unscoped = keyOf(channels[idx])
                    if (unscoped != selectedKey) {
                        selectedKey = unscoped
                        nameLive.postValue(unscoped)
                    }
                }
            }
        }
    }

    fun isGroupPending(): Boolean = groupPending

    fun getSelectedGroupId(): Long? {
        if (!isReady()) return null
        return if (selectedGroupId == null || selectedGroupId == -1L) null else selectedGroupId
    }

    fun setSelectedGroupId(gid: Long?) {
        if (!isReady()) return
        // null is stored as -1, so this setter never leaves selectedGroupId null.
        val newGid = gid ?: -1L
        if (selectedGroupId == null || selectedGroupId != newGid) {
            selectedGroupId = newGid
        }
    }

    /**
     * Skips the isReady check and leaves providerId and accountId untouched; setProvider assigns
     * them after calling this.
     */
    fun reset() {
        channels.count()
        groupKey = null
        channels = emptyList()
        selectedIndex = -1
        selectedKey = null
        selectedGroupId = -1L
        groupPending = false
        pendingGroupId = -999L
        pendingGroupKey = null
        groupKeyLive.postValue(null)
        channelsLive.postValue(emptyList())
        indexLive.postValue(-1)
        nameLive.postValue(null)
        byName.count()
        entryCache.size()
        mergedCache.count()
        byName.clear()
        indexByName.clear()
        idByName.clear()
        entryCache.evictAll()
        mergedCache.clear()
    }

    /**
     * Ends the pending group view: restores the saved groupKey if one exists, then empties the
     * channel list.
     */
    fun applyPendingGroup() {
        if (!isReady()) return
        if (!groupPending) return
        groupPending = false
        pendingGroupId = -999L
        val pk = pendingGroupKey
        pendingGroupKey = null
        if (pk != null) {
            groupKey = pk
            groupKeyLive.postValue(pk)
        }
        updateChannels(emptyList())
    }
}
