/*
 * Pairs an EpgFragment with a PlaybackParams value as a ChannelSelectionHolder; it only stores the
 * two references and has no behaviour of its own.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlaybackParams;

public final class EpgPlayerListener implements ChannelSelectionHolder {

    public final EpgFragment fragment;
    public final PlaybackParams listener;

    public EpgPlayerListener(EpgFragment fragment, PlaybackParams listener) {
        this.fragment = fragment;
        this.listener = listener;
    }
}
