package app.epg3;

import com.albevo.wave_iptv.EpisodeEntity;

/**
 * Told when an episode card of the series details screen takes focus.
 */
public interface EpisodeFocusListener {
    void onEpisodeFocused(EpisodeEntity episode, int position);
}
