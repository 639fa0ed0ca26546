package app.epg3;

import app.content.StreamOptions;

/**
 * Pairs stream options with a mutable enabled flag; the entry itself is fixed.
 */
public final class ActiveItem {

    public final StreamOptions entry;
    public boolean enabled;

    public ActiveItem(StreamOptions streamOptions, boolean enabled) {
        this.entry = streamOptions;
        this.enabled = enabled;
    }
}
