/*
 * Wraps one ProgramProgress as a list item that always counts as one entry. Equality goes only by
 * the id of the wrapped channel entity, so two items for the same channel are equal even when
 * their program data differs.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

public final class ChannelListItem extends IntProvider {
    public final ProgramProgress channel;

    public ChannelListItem(ProgramProgress channel) {
        this.channel = channel;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ChannelListItem)) {
            return false;
        }
        ChannelListItem channelListItem = (ChannelListItem) obj;
        ProgramProgress channelEntry = this.channel;
        // Any null wrapper or channel makes the items unequal, even an item compared with itself.
        // hashCode returns 0 in those same cases.
        if (channelEntry == null || channelListItem.channel == null) {
            return false;
        }
        ChaineTVEntity chaineTVEntity = channelEntry.channel;
        ChaineTVEntity otherChaineTVEntity = channelListItem.channel.channel;
        return (chaineTVEntity == null || otherChaineTVEntity == null || chaineTVEntity.id != otherChaineTVEntity.id) ? false : true;
    }

    @Override
    public final int hashCode() {
        ProgramProgress channelEntry = this.channel;
        if (channelEntry != null && channelEntry.channel != null) {
            // Long.hashCode folds the 64-bit id into an int, so items that equals treats as equal
            // get the same hash.
            return Long.hashCode(channelEntry.channel.id);
        }
        return 0;
    }
}
