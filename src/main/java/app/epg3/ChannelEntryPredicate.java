package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.function.Predicate;

/**
 * Matches the stored history entries that are the given channel: same id, playlist and source
 * (the rule of ChannelHistoryManager.removeMatching). Kind 0 is the add path, kind 1 the remove
 * path; both drop the same entries.
 */
public final class ChannelEntryPredicate implements Predicate<Object> {
    public final ChaineTVEntity channel;
    public final int kind;

    public ChannelEntryPredicate(ChaineTVEntity channel, int kind) {
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public boolean test(Object item) {
        if (!(item instanceof ChaineTVEntity)) {
            return false;
        }
        ChaineTVEntity existing = (ChaineTVEntity) item;
        return existing.id == channel.id
                && existing.playlistId == channel.playlistId
                && existing.sourceId == channel.sourceId;
    }
}
