package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Predicate over cached data. Kind 0 asks EpgFragment whether a group is expired at a given time. Kind
 * 1 tests a cache map entry's age against `nowMs` used as the current time.
 */
public final class GroupCutoffFunction implements Function1 {
    public final int kind;
    public final long nowMs;

    @Override
    public final Object invoke(Object object) {
        int selectedKind = this.kind;
        long nowMs = this.nowMs;
        switch (selectedKind) {
            default:
                // The comparison is strict, so an entry exactly 2700000 ms old still counts as
                // fresh.
                Map.Entry entry = (Map.Entry)object;
                entry.getClass();
                // true when the cache entry is older than 45 minutes
                return nowMs - ((GroupChannelsCacheEntry)entry.getValue()).getLoadedAtMs() > 2700000;
        }
    }

    public GroupCutoffFunction(long nowMs) {
        this.kind = 1;
        this.nowMs = nowMs;
    }
}
