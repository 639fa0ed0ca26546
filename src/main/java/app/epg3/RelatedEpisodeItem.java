package app.epg3;

import com.albevo.wave_iptv.EpisodeEntity;

/**
 * One row of RelatedEpisodeAdapter: the episode and the texts, image and states its row shows,
 * with the stable key and id the adapter gives it.
 */
public final class RelatedEpisodeItem {
    public final EpisodeEntity episode;
    public final EntityKey key;
    public final long stableId;
    public final String numberText;
    public final String title;
    public final String imageUrl;
    public final boolean current;
    public final boolean watched;
    public final boolean watchedBadge;
    /** Per-mille progress, or -1 for no progress bar. */
    public final int progress;
    public final int textSizeId;

    public RelatedEpisodeItem(EpisodeEntity episode, EntityKey key, long stableId, String numberText,
                              String title, String imageUrl, boolean current, boolean watched,
                              boolean watchedBadge, int progress, int textSizeId) {
        this.episode = episode;
        this.key = key;
        this.stableId = stableId;
        this.numberText = numberText;
        this.title = title;
        this.imageUrl = imageUrl;
        this.current = current;
        this.watched = watched;
        this.watchedBadge = watchedBadge;
        this.progress = progress;
        this.textSizeId = textSizeId;
    }
}
