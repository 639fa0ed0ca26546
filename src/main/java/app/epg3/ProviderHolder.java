/*
 * Holds one PlaybackParams reference in a final field set once.
 */
package app.epg3;

import app.playback.PlaybackParams;

public final class ProviderHolder {
    public final PlaybackParams provider;

    public ProviderHolder(PlaybackParams provider) {
        this.provider = provider;
    }
}
