package app.epg3;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The EPG ids of one channel with the channel names given at the same positions: entries maps each
 * EPG id to its names. An id without a name at its position (names shorter than ids, or a null
 * name) gives no entry.
 */
public final class EpgChannelEntries {
    public final long channelId;
    public final Map<Long, Set<String>> entries = new LinkedHashMap<>();

    public EpgChannelEntries(long channelId, int[] epgIds, String[] channelNames) {
        this.channelId = channelId;
        int count = Math.min(epgIds.length, channelNames.length);
        for (int i = 0; i < count; i++) {
            String name = channelNames[i];
            if (name != null) {
                Set<String> names = entries.get((long) epgIds[i]);
                if (names == null) {
                    names = new LinkedHashSet<>();
                    entries.put((long) epgIds[i], names);
                }
                names.add(name);
            }
        }
    }

    /** Whether name was given for EPG id epgId. */
    public boolean hasEntry(long epgId, String name) {
        Set<String> names = entries.get(epgId);
        return names != null && names.contains(name);
    }
}
