package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

/**
 * The player top bar's link to its EpgFragment: the top-bar buttons act on {@link #fragment}.
 */
public final class EpgRefresher {
    public final EpgFragment fragment;

    public EpgRefresher(EpgFragment fragment) {
        this.fragment = fragment;
    }
}
