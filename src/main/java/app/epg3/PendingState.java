package app.epg3;

import app.model.ChannelProposal;

/**
 * Mutable holder for a changed (selected) flag and a channel proposal; it starts with a fresh one.
 */
public final class PendingState {
    public boolean changed;
    public ChannelProposal stateHolder = new ChannelProposal();
}
