/*
 * Adapter for a strip of tabs, one per Schedule item, that shows each schedule's label and marks
 * the selected one with an indicator and the accent color. selectTab moves the selection, redraws
 * the old and new rows and scrolls to the new one once the adapter is attached; rows receive the
 * shared key listener plus click and focus listeners at every bind.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ActionClickListener;
import app.theme2.ThemeHelper;
import com.albevo.wavetvplayer.R;

import java.util.List;
import androidx.core.content.ContextCompat;

public final class TabStripAdapter extends RecyclerView.Adapter {
    public final List items;
    public final IndexListener listener;
    public RecyclerView recyclerView;
    /**
     * Index of the highlighted tab, starting at the first tab.
     */
    public int selectedIndex = 0;
    public View.OnKeyListener keyListener;

    public TabStripAdapter(List list, IndexListener indexListener) {
        this.items = list;
        this.listener = indexListener;
        setHasStableIds(true);
    }

    public void setOnTabKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    public void selectTab(int index) {
        // Out-of-range indexes are ignored; choosing the current tab again still redraws it and
        // scrolls to it.
        if (index >= 0 && index < items.size()) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
            // Before onAttachedToRecyclerView has run there is no list to scroll, so only the rows
            // are redrawn.
            if (recyclerView != null) recyclerView.smoothScrollToPosition(selectedIndex);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from each schedule's startTime, so two schedules with the same start
        // time would share an id; positions outside the list give NO_ID.
        return (position < 0 || position >= items.size()) ? RecyclerView.NO_ID : ((Schedule) items.get(position)).startTime;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TabTitleViewHolder vh = (TabTitleViewHolder) holder;
        // The key listener is read on each bind, so one set after binding reaches a row only when
        // it rebinds.
        vh.itemView.setOnKeyListener(keyListener);
        TextView titleView = vh.titleView;
        Schedule schedule = (Schedule) items.get(position);
        titleView.setText(schedule.label);
        boolean isSelected = selectedIndex == position;
        Context context = vh.itemView.getContext();
        if (isSelected) {
            titleView.setForeground(ContextCompat.getDrawable(context, R.drawable.selected_indicator));
            titleView.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_accent_color, context));
        } else {
            titleView.setForeground(null);
            titleView.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, context));
        }
        // New click and focus listeners are attached on every bind; the click listener gets this
        // adapter and the holder.
        vh.itemView.setOnClickListener(new ActionClickListener(this, vh, 26));
        vh.itemView.setOnFocusChangeListener(new ViewFocusEffectListener(6));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = InflateAndConcat.inflate(parent, R.layout.item_tab_group_management, parent, false);
        TabTitleViewHolder holder = new TabTitleViewHolder(view);
        holder.titleView = (TextView) view.findViewById(R.id.tabTextView);
        return holder;
    }
}
