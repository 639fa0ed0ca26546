package androidx.leanback.widget;

import androidx.recyclerview.widget.DiffUtil;

import app.ui.adapter.ContentPreviewItem;
import app.ui.adapter.MixedRowAdapter;

import java.util.List;

/**
 * Diff between the content rows a MixedRowAdapter holds now (its {@code secondary} list) and a new
 * list of ContentPreviewItem. Rows are the same item when type, id and playlist match (the key of
 * the adapter's stable ids); their contents are the same when the items are equal.
 */
public final class ContentPreviewDiffCallback extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public ContentPreviewDiffCallback(MixedRowAdapter adapter, List newItems) {
        // Read when the diff is calculated, before the caller replaces the adapter's rows.
        this.oldItems = (List) adapter.secondary;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ContentPreviewItem oldItem = (ContentPreviewItem) oldItems.get(oldItemPosition);
        ContentPreviewItem newItem = (ContentPreviewItem) newItems.get(newItemPosition);
        return oldItem.getId() == newItem.getId()
                && oldItem.getType().equals(newItem.getType())
                && oldItem.getPlaylistId() == newItem.getPlaylistId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}
