/*
 * Keeps one insertion-ordered map, used either as a table of per-key times capped at 256 entries,
 * read and written under the instance lock, or as migrations grouped by start version into
 * TreeMaps ordered by end version.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.TreeMap;

public final class CacheIndex {
    public final LinkedHashMap entries;

    public CacheIndex(int index) {
        switch (index) {
            case 1:
                this.entries = new LinkedHashMap<>();
                return;
            default:
                this.entries = new LinkedHashMap<>();
                return;
        }
    }

    /**
     * A positive month always answers false; otherwise a refresh is due when key has no time, the
     * time went backwards, or 300000 has passed, e.g. last 1000 and entry 301000 gives true.
     */
    public synchronized boolean shouldRefresh(int month, String key, long entry) {
        if (month > 0) {
            return false;
        }
        Long last = (Long) this.entries.get(key);
        return last == null || entry < last.longValue() || entry - last.longValue() >= 300000L;
    }

    // Keeps at most 256 timestamps, evicting the oldest one
    public synchronized void recordTime(long entry, String key) {
        // Removing before putting moves an existing key to the end, so the first key is the least
        // recently recorded one.
        this.entries.remove(key);
        this.entries.put(key, Long.valueOf(entry));
        if (this.entries.size() > 256) {
            this.entries.remove(this.entries.keySet().iterator().next());
        }
    }

    // Groups migrations by start version, each bucket keyed by end version
    public void putEntries(androidx.room.migration.Migration... migrations) {
        for (androidx.room.migration.Migration migration : migrations) {
            int start = migration.startVersion;
            int end = migration.endVersion;
            Object bucket = this.entries.get(Integer.valueOf(start));
            if (bucket == null) {
                bucket = new TreeMap<>();
                this.entries.put(Integer.valueOf(start), bucket);
            }
            TreeMap bucket2 = (TreeMap) bucket;
            if (bucket2.containsKey(Integer.valueOf(end))) {
                Objects.toString(bucket2.get(Integer.valueOf(end)));
                migration.toString();
            }
            // A later migration with the same start and end replaces the earlier one.
            bucket2.put(Integer.valueOf(end), migration);
        }
    }
}
