/*
 * Acts as a hash key that identifies an EPG item by its channel, so items of the same channel
 * collapse into one entry; each key counts as one.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.Objects;

public final class ChannelKey extends CountSource {
    public final EpgItem currentItem;

    public ChannelKey(EpgItem epgItem) {
        this.currentItem = epgItem;
    }

    @Override
    public final int count() {
        return 1;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two keys match only when both items have a channel and the channels share the same id
        // and source id; a key whose item has no channel matches no key.
        if (obj instanceof ChannelKey) {
            EpgItem otherItem = ((ChannelKey) obj).currentItem;
            ChaineTVEntity chaineTVEntity = this.currentItem.channel;
            if (chaineTVEntity != null) {
                ChaineTVEntity otherChannel = otherItem.channel;
                if (otherChannel != null && chaineTVEntity.id == otherChannel.id && chaineTVEntity.sourceId == otherChannel.sourceId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        ChaineTVEntity chaineTVEntity = this.currentItem.channel;
        // Hashes the same two fields that equals compares, and uses 0 when there is no channel.
        if (chaineTVEntity != null) {
            return Objects.hash(Long.valueOf(chaineTVEntity.sourceId), Integer.valueOf(chaineTVEntity.id));
        }
        return 0;
    }
}
