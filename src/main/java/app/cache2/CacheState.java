/*
 * Carries the series, episode, film and channel index maps together with a force flag and a
 * revision counter.
 */
package app.cache2;

import java.util.HashMap;

public final class CacheState {

    /**
     * Only revision can be reassigned after construction; the maps stay the same instances, though
     * their contents can still change.
     */
    public int revision;
    public final HashMap episodeIndex;
    public final HashMap channelIndex;
    public final boolean force;
    public final HashMap filmIndex;
    public final HashMap seriesIndex;

    public CacheState(HashMap seriesIndex, HashMap episodeIndex, HashMap filmIndex, HashMap channelIndex,
            boolean force, int revision) {
        this.seriesIndex = seriesIndex;
        this.episodeIndex = episodeIndex;
        this.filmIndex = filmIndex;
        this.channelIndex = channelIndex;
        this.force = force;
        this.revision = revision;
    }
}
