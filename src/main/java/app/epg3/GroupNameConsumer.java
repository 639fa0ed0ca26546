/*
 * Consumer that shows a looked-up group's custom name on a channel row, once the lookup delivers
 * the group. The target holder may have been rebound to another item by then. So before any
 * change, the holder is asked whether it still matches the item id and key captured at
 * construction, and stale results are dropped. The three mode values take the same steps.
 */
package app.epg3;

import android.widget.TextView;

import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.functions.Consumer;

public final class GroupNameConsumer implements Consumer {

    /**
     * Selects a switch branch; all branches behave alike.
     */
    public final int mode;
    public final ChannelViewHolder holder;
    public final String itemKey;
    public final long itemId;

    public GroupNameConsumer(ChannelViewHolder channelViewHolder, String itemKey, long itemId, int mode) {
        this.mode = mode;
        this.holder = channelViewHolder;
        this.itemKey = itemKey;
        this.itemId = itemId;
    }

    /**
     * A non-null group sets the text and makes the view VISIBLE (0), while a null group hides it
     * with GONE (8). Both happen only when matchesKey confirms the holder still shows this item.
     */
    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        GroupEntity groupEntity = (GroupEntity) obj;
        switch (this.mode) {
            case 0:
                if (this.holder.matchesKey(this.itemId, this.itemKey)) {
                    TextView textView = this.holder.logoView;
                    if (groupEntity != null) {
                        textView.setText(groupEntity.getCustomName());
                        textView.setVisibility(0);
                        return;
                    } else {
                        textView.setVisibility(8);
                        return;
                    }
                }
                return;
            case 1:
                if (this.holder.matchesKey(this.itemId, this.itemKey)) {
                    TextView textView2 = this.holder.logoView;
                    if (groupEntity != null) {
                        textView2.setText(groupEntity.getCustomName());
                        textView2.setVisibility(0);
                        return;
                    } else {
                        textView2.setVisibility(8);
                        return;
                    }
                }
                return;
            default:
                if (this.holder.matchesKey(this.itemId, this.itemKey)) {
                    TextView textView3 = this.holder.logoView;
                    if (groupEntity != null) {
                        textView3.setText(groupEntity.getCustomName());
                        textView3.setVisibility(0);
                        return;
                    }
                    else {
                        textView3.setVisibility(8);
                        return;
                    }
                }
                return;
        }
    }
}
