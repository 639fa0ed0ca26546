/*
 * Caches EPG schedule lists for each channel under a key made of channel id, date, start and end.
 * Each entry goes into two stores: a ConcurrentHashMap read by findCachedEntry, and a bounded
 * MultiLruCache read by getCachedEntries. Entries hold their list through a WeakReference together
 * with a write token and a store time. An entry counts only while its list is still reachable, its
 * token passes EpgCache.isSnapshotValid and it is younger than 1800000 ms. The shared lock covers
 * only storing and the LRU reads, while findCachedEntry relies on the concurrent map alone.
 */
package app.epg3;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.collection.LruCache;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import org.threeten.bp.LocalDate;

public abstract class ProgramCache {
    public static final Object lock = new Object();
    /**
     * Entries are added here but never removed, so stale entries stay in the map until a later
     * store replaces the same key.
     */
    public static final ConcurrentHashMap<EpgKey, CacheEntry> cache = new ConcurrentHashMap<>();
    /**
     * Values tried, in this order, as the last key part by findCachedEntry.
     */
    public static final int[] tryOffsets = {3, 0, 6};
    public static final MultiLruCache ttlPolicy = new MultiLruCache(1200, 2);

    /**
     * The result keeps the order of channelIds and leaves out channels with no usable entry. For
     * example, with entries stored at 10:00:00, a call at 10:29:59 has an age of 1799000 ms and
     * returns them, but at 10:30:00 the age is 1800000 ms, so they are removed from the LRU only.
     */
    public static LinkedHashMap<String, List<ProgramGuideSchedule>> getCachedEntries(Collection<String> channelIds, LocalDate date, int start, int end) {
        LinkedHashMap<String, List<ProgramGuideSchedule>> result;
        synchronized (lock) {
            result = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            Iterator<String> it = channelIds.iterator();
            while (it.hasNext()) {
                String channelId = it.next();
                EpgKey key = new EpgKey(channelId, date, start, end);
                LruCache lru = ttlPolicy;
                CacheEntry entry1 = (CacheEntry) lru.get(key);
                if (entry1 != null) {
                    List schedules = (List) entry1.schedules.get();
                    if (schedules != null && EpgCache.isSnapshotValid(entry1.token) && now - entry1.storedAt < 1800000L) {
                        result.put(channelId, schedules);
                    } else {
                        // stale or collected entries are dropped from the bounded cache
                        lru.remove(key);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The key is built as channel, date, start and offset, so the offset is the last key part. The
     * first offset whose list holds a program covering currentTime wins, and if none covers it the
     * result is null.
     */
    public static ProgramGuideSchedule findCachedEntry(String channelId, LocalDate date, int start, long currentTime) {
        int[] offsets = tryOffsets;
        int length = offsets.length;
        for (int i = 0; i < length; i++) {
            int offset = offsets[i];
            EpgKey key = new EpgKey(channelId, date, start, offset);
            CacheEntry entry = cache.get(key);
            if (entry != null) {
                CacheWriteToken token = entry.token;
                if (EpgCache.isSnapshotValid(token) && currentTime - entry.storedAt < 1800000L) {
                    List schedules = (List) entry.schedules.get();
                    if (schedules != null) {
                        // binary search for the schedule covering currentTime
                        int lastIndex = CollectionsKt.getLastIndex(schedules);
                        int low = 0;
                        while (low <= lastIndex) {
                            int index = (low + lastIndex) >>> 1;
                            ProgramGuideSchedule schedule = (ProgramGuideSchedule) schedules.get(index);
                            if (currentTime < schedule.startsAtMillis) {
                                lastIndex = index - 1;
                            } else if (currentTime >= schedule.endsAtMillis) {
                                low = index + 1;
                            } else if (EpgCache.isSnapshotValid(token)) {
                                return schedule;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A token that fails isSnapshotValid causes the whole map to be dropped, and nothing is
     * written.
     */
    public static void storeEntries(Map map, LocalDate date, int start, int end, CacheWriteToken token, boolean except) {
        synchronized (lock) {
            if (EpgCache.isSnapshotValid(token)) {
                long now = System.currentTimeMillis();
                Iterator it = map.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    String channelId = (String) entry.getKey();
                    List schedules = (List) entry.getValue();
                    // Channel ids are read as index_playlistId: the part after the first
                    // underscore must parse as a long equal to token.playlistId, and the part
                    // before it as an int. For example, 12_5 with playlistId 5 is stored. An id
                    // with no underscore uses the whole string for both parts.
                    Long longId = StringsKt.toLongOrNull(StringsKt.substringAfter(channelId, '_', channelId));
                    if (longId != null && longId.longValue() == token.playlistId) {
                        Integer index = StringsKt.toIntOrNull(StringsKt.substringBefore(channelId, '_', channelId));
                        if (index != null) {
                            List list = schedules;
                            // Empty lists are skipped, and so are lists made only of gaps, because
                            // the loop below stores only on finding a non-gap entry.
                            if (list instanceof Collection && list.isEmpty()) {
                                continue;
                            } else {
                                for (Object o : list) {
                                    ProgramGuideSchedule schedule = (ProgramGuideSchedule) o;
                                    if (!schedule.isGap) {
                                        EpgKey key = new EpgKey(channelId, date, start, end);
                                        LruCache lru = ttlPolicy;
                                        CacheEntry existing = (CacheEntry) lru.get(key);
                                        // keep a still fresh entry when asked to
                                        if (except && existing != null && EpgCache.isSnapshotValid(existing.token)
                                                && existing.schedules.get() != null
                                                && now - existing.storedAt < 1800000L) {
                                            break;
                                        }
                                        // The last argument is size/48 + 1; for example, 100
                                        // schedules give 100/48 + 1 = 3. The list itself is held
                                        // only weakly, so it stays cached only while the caller
                                        // keeps a reference to it.
                                        CacheEntry newEntry = new CacheEntry(new WeakReference(schedules), token, now, schedules.size() / 48 + 1);
                                        cache.put(key, newEntry);
                                        lru.put(key, newEntry);
                                        // The whole list is stored once, under one key, at the
                                        // first non-gap entry; the break ends the scan of that
                                        // channel.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }
}
