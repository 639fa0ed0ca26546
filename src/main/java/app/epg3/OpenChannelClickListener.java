package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * Positive button of SearchResultAdapter's programme dialogs. Kind 0 (a programme not started
 * yet) and kind 1 (an ended programme without catch-up) both open the channel live, with no
 * programme.
 */
public final class OpenChannelClickListener implements DialogInterface.OnClickListener {
    public final SearchResultAdapter adapter;
    public final ChaineTVEntity channel;
    public final int kind;

    public OpenChannelClickListener(SearchResultAdapter adapter, ChaineTVEntity channel, int kind) {
        this.adapter = adapter;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
            case 1:
                this.adapter.openChannel(this.channel, null);
                break;
            default:
                break;
        }
    }
}
