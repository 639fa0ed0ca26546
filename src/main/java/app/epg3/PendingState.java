package app.epg3;

import app.content.StreamOptions;

/**
 * Mutable holder for a changed flag and stream options; it starts with fresh options.
 */
public final class PendingState {
    public boolean changed;
    public StreamOptions stateHolder = new StreamOptions();
}
