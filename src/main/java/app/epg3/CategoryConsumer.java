package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.functions.Consumer;

/**
 * Shows a loaded group's name as a search row's group label. Kind 0 is for channel rows, 1 for
 * series and 2 for films; all three fill the label the same way. The row is changed only while
 * the holder is still bound to the key and generation it had when the lookup started, so a
 * recycled row keeps its own label. A group without a name hides the label.
 */
public final class CategoryConsumer implements Consumer {
    public final int kind;
    public final SearchResultViewHolder holder;
    public final String boundKey;
    public final long bindGeneration;

    public CategoryConsumer(SearchResultViewHolder holder, String boundKey, long bindGeneration, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.boundKey = boundKey;
        this.bindGeneration = bindGeneration;
    }

    @Override
    public final void accept(Object value) {
        TextView label = this.holder.groupName;
        if (label == null || !this.holder.matchesKey(this.bindGeneration, this.boundKey)) {
            return;
        }
        String name = value instanceof GroupEntity ? ((GroupEntity) value).getCustomName() : null;
        if (name != null && !name.isEmpty()) {
            label.setText(name);
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }
}
