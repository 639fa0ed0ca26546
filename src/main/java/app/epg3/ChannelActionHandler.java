/*
 * Carries a fragment, playback parameters and a channel as an EpgEntryMarker and
 * ProgramLongClickListener; the class body only stores these three references.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlaybackParams;

public final class ChannelActionHandler
    implements
        EpgEntryMarker,
        ProgramLongClickListener {

    public final EpgFragment fragment;
    public final PlaybackParams callback;
    public final ChaineTVEntity channel;

    public ChannelActionHandler(
        EpgFragment fragment,
        PlaybackParams callback,
        ChaineTVEntity channel
    ) {
        this.fragment = fragment;
        this.callback = callback;
        this.channel = channel;
    }
}
