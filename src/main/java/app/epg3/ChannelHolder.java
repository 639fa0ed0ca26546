package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * Wraps a channel for a list row.
 */
public final class ChannelHolder {
    public final ChaineTVEntity channel;

    /**
     * Keeps the channel exactly as passed, with no null check.
     */
    public ChannelHolder(ChaineTVEntity channel) {
        this.channel = channel;
    }
}
