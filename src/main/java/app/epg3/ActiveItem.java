package app.epg3;

import app.model.ChannelProposal;

/**
 * Pairs a channel proposal with a mutable enabled (selected) flag; the entry itself is fixed.
 */
public final class ActiveItem {

    public final ChannelProposal entry;
    public boolean enabled;

    public ActiveItem(ChannelProposal proposal, boolean enabled) {
        this.entry = proposal;
        this.enabled = enabled;
    }
}
