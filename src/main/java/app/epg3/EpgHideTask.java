package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Auto-hide of the live player's controls: posted on the fragment's controlsHandler (EpgScrubListener
 * re-arms it 1500 ms after a scrub stops) and hides the overlay with its fade.
 */
public final class EpgHideTask implements Runnable {
    public final EpgFragment fragment;

    public EpgHideTask(EpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.hideOverlay(true);
    }
}
