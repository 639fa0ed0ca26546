/*
 * Turns a guide item action into a channel action on the EPG fragment. Every kind takes the same
 * path: it casts the item to SimpleChannel, reads its channelId and passes it, with the view and
 * schedule, to onChannelItemAction. Kind only tells instances apart.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgItemClickHandler implements ItemActionListener {

    public final int kind;

    public final EpgFragment fragment;

    public EpgItemClickHandler(EpgFragment epgFragment, int kind) {
        this.kind = kind;
        this.fragment = epgFragment;
    }

    @Override
    public final void onItemAction(View view, GuideChannelItem baseItem, ProgramGuideSchedule programGuideSchedule) {
        switch (this.kind) {
            case 0: {
                // The cast throws ClassCastException if the item is not a SimpleChannel. The
                // fragment receives only the channel id string, not the item itself.
                String channelId = ((SimpleChannel) baseItem).channelId;
                Regex regex = EpgFragment.PATTERN;
                this.fragment.onChannelItemAction(view, channelId, programGuideSchedule);
                return;
            }
            case 1: {
                String channelId = ((SimpleChannel) baseItem).channelId;
                Regex regex = EpgFragment.PATTERN;
                this.fragment.onChannelItemAction(view, channelId, programGuideSchedule);
                return;
            }
            case 2: {
                String channelId = ((SimpleChannel) baseItem).channelId;
                Regex regex = EpgFragment.PATTERN;
                this.fragment.onChannelItemAction(view, channelId, programGuideSchedule);
                return;
            }
            default: {
                String channelId = ((SimpleChannel) baseItem).channelId;
                Regex regex = EpgFragment.PATTERN;
                this.fragment.onChannelItemAction(view, channelId, programGuideSchedule);
                return;
            }
        }
    }
}
