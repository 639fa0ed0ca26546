/*
 * Lists DownloadTask rows with stable ids and tracks selection by id rather than position, so the
 * selection survives list replacement. setItems always swaps in the new contents but skips the
 * full redraw when ids and names match position by position. setSelectedId redraws only the old
 * and new selected rows. Each bind attaches fresh focus, click and key listeners that capture that
 * row's holder and position.
 */
package app.epg3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.p_2;
import androidx.recyclerview.widget.RecyclerView;

import app.sports.KeyNavListener;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adaptador RecyclerView para la rail de grupos VOD.
 *
 * Mantiene el grupo seleccionado por `selectedId`.
 */
public final class VodGroupAdapter extends RecyclerView.Adapter {
    public final ArrayList items = new ArrayList();
    public final LayoutInflater inflater;
    public final p_2 callback;
    /**
     * -1 means no selection, as long as no item uses id -1.
     */
    public long selectedId = -1L;

    public VodGroupAdapter(ViewGroup parent, p_2 callback) {
        inflater = LayoutInflater.from(parent.getContext());
        this.callback = callback;
        // Stable ids rely on getItemId returning a distinct id for each row.
        setHasStableIds(true);
    }

    public final DownloadTask getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) return null;
        return (DownloadTask) items.get(position);
    }

    public final int findSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            DownloadTask item = (DownloadTask) items.get(i);
            // With duplicate ids, the first matching position wins.
            if (item != null && item.id == selectedId) return i;
        }
        return -1;
    }

    public final void setItems(List newItems) {
        int newSize = newItems == null ? 0 : newItems.size();
        boolean isSame = true;
        // Only id and name are compared, and null entries match only null. Replacing
        // [{1,"Action"}] with an equal list changes no id or name, so no redraw happens even if
        // other fields changed.
        if (items.size() != newSize) {
            isSame = false;
        } else {
            for (int i = 0; i < newSize; i++) {
                DownloadTask a = (DownloadTask) items.get(i);
                DownloadTask b = (DownloadTask) newItems.get(i);
                if (a == null || b == null) {
                    if (a != b) { isSame = false; break; }
                    continue;
                }
                if (a.id != b.id || !Objects.equals(a.name, b.name)) { isSame = false; break; }
            }
        }
        // The stored list is replaced even when nothing is redrawn, so later reads see the new
        // objects.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        if (isSame) return;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() { return items.size(); }

    @Override
    public final long getItemId(int position) {
        DownloadTask item = getItem(position);
        return item != null ? item.id : -1L;
    }

    public final void setSelectedId(long id) {
        if (selectedId == id) return;
        // The old position must be found before selectedId changes; afterwards the search would
        // find the new row instead.
        int oldPos = findSelectedPosition();
        selectedId = id;
        int newPos = findSelectedPosition();
        // A position of -1 means the id is not in the list, and that row is not notified.
        if (oldPos >= 0) notifyItemChanged(oldPos);
        if (newPos >= 0) notifyItemChanged(newPos);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_vod_group_rail, parent, false);
        return new GroupRailViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        GroupRailViewHolder holder = (GroupRailViewHolder) holder0;
        DownloadTask item = (DownloadTask) items.get(position);
        boolean selected = item.id == selectedId;
        TextView titleView = holder.titleView;
        titleView.setText(item.name);
        holder.itemView.setSelected(selected);
        // The title counts as selected while the row is selected or currently holds focus.
        titleView.setSelected(selected || holder.itemView.hasFocus());
        holder.itemView.setContentDescription(item.name);
        // The listeners are recreated on every bind and capture the position at bind time.
        holder.itemView.setOnFocusChangeListener(new FocusSelectListener(holder, selected, position, item));
        holder.itemView.setOnClickListener(new MultiActionClickListener(holder, position, item, 4));
        holder.itemView.setOnKeyListener(new KeyNavListener(holder, position, 3));
    }
}
