/*
 * Dialog click handler that opens a channel from a search result: on any button press it asks the
 * SearchResultAdapter to open the stored channel entity.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChaineTVEntity;

public final class ChannelDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SearchResultAdapter actions;
    public final ChaineTVEntity entity;

    public ChannelDialogListener(SearchResultAdapter actions, ChaineTVEntity entity, int mode) {
        this.mode = mode;
        this.actions = actions;
        this.entity = entity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every mode value, the listed ones and any other, ends in the same openChannel call with
        // a null second argument, and the clicked index i is not used.
        switch (mode) {
            case 0: {
                this.actions.openChannel(this.entity, null);
                return;
            }
            case 1: {
                this.actions.openChannel(this.entity, null);
                return;
            }
            case 2: {
                this.actions.openChannel(this.entity, null);
                return;
            }
            default: {
                this.actions.openChannel(this.entity, null);
                return;
            }
        }
    }
}
