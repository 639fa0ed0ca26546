/*
 * Delivers the result of a group lookup for a media row. Type 0 receives the group entity, and
 * every other type receives the lookup's error.
 */
package app.epg3;

import android.widget.TextView;
import android.view.View;

import io.reactivex.functions.Consumer;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Callback that applies the group name if the view holder hasn't been
 * rebound to a different item in the meantime.
 */
public final class GroupSubtitleConsumer implements Consumer {
    public final int taskType;
    public final MediaViewHolder holder;
    /**
     * key must be non-null, because accept calls key.equals on it.
     */
    public final String key;
    public final long id;

    public GroupSubtitleConsumer(MediaViewHolder holder, String key, long id, int taskType) {
        this.taskType = taskType;
        this.holder = holder;
        this.key = key;
        this.id = id;
    }

    @Override
    public final void accept(Object value) {
        switch (this.taskType) {
            case 0:
                GroupEntity groupEntity = (GroupEntity) value;
                MediaViewHolder mediaViewHolder = this.holder;
                // The holder counts as still bound only when both its item id and its key equal
                // those captured at request time. Otherwise the late result is ignored and cannot
                // overwrite a recycled row.
                boolean stillBound = this.id == mediaViewHolder.itemId && this.key.equals(mediaViewHolder.itemKey);
                TextView textView = mediaViewHolder.subtitle;
                if (stillBound) {
                    // A null group hides the subtitle instead of leaving earlier text on screen.
                    if (groupEntity != null) {
                        textView.setText(groupEntity.getCustomName());
                        textView.setVisibility(View.VISIBLE);
                        return;
                    }
                    textView.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                // An error only hides the subtitle, and only when the holder is still bound to the
                // same item.
                Throwable error = (Throwable) value;
                MediaViewHolder mediaViewHolder2 = this.holder;
                if (this.id == mediaViewHolder2.itemId && this.key.equals(mediaViewHolder2.itemKey)) {
                    mediaViewHolder2.subtitle.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
