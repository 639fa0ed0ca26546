package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Reloads the guide for one channel: the channel's cached EPG is dropped so the next load reads it
 * fresh, then the fragment fetches the guide again.
 */
public final class GuideReloader {
    private final EpgFragment fragment;

    public GuideReloader(EpgFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * channelId is the selected channel; itemId is the focused channel row's id, which the caller
     * has already matched against the row it asked for.
     */
    public void reload(int channelId, long itemId) {
        EpgCache.INSTANCE.removeChannelEpg(channelId);
        fragment.reloadGuide(true);
    }
}
