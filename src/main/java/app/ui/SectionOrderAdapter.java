/*
 * RecyclerView adapter that lists SortOption rows. Each row shows its title with an optional
 * smaller subtitle, an optional enable switch, and a highlight when it is the one selected row.
 * Row ids come from the hash of each option's order key, so an id follows its option rather than
 * its position. Selection changes are sent as partial updates carrying SelectionMode.SELECTION.
 * The payload overload of onBindViewHolder handles these by toggling only the highlight instead of
 * rebinding the whole row.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.FocusChangeListener;
import app.playback.DialogStyler;
import app.theme2.ThemeHelper;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class SectionOrderAdapter extends RecyclerView.Adapter {
    public final FocusNavigator dragStartListener;
    public final ArrayList<SortOption> items;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * When false, the switch and the disabled status text are hidden on every row.
     */
    public final boolean showSelection;

    public SectionOrderAdapter(ArrayList<SortOption> items, FocusNavigator dragStartListener, boolean showSelection) {
        this.items = items;
        this.dragStartListener = dragStartListener;
        this.showSelection = showSelection;
        setHasStableIds(true);
    }

    /**
     * Refreshes both the previously and the newly selected rows; passing -1 only clears the old
     * highlight.
     */
    public final void setSelectedPosition(int i) {
        int previous = this.selectedPosition;
        this.selectedPosition = i;
        if (previous != -1) {
            notifyItemChanged(previous, SelectionMode.SELECTION);
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition, SelectionMode.SELECTION);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int i) {
        // An out-of-range position returns -1 instead of reaching items.get, which would throw.
        if (i < 0 || i >= this.items.size()) {
            return -1L;
        }
        return this.items.get(i).order.toKey().hashCode();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyWaveOrderViewHolder holder = (MyWaveOrderViewHolder) viewHolder;
        SortOption sortOption = this.items.get(i);
        boolean z = i == this.selectedPosition;
        TextView statusView = holder.statusView;
        SwitchCompat enabledSwitch = holder.enabledSwitch;
        TextView nameView = holder.nameView;
        // The option's key is the title and its label is the optional subtitle.
        CharSequence text = sortOption.key;
        String subtitle = sortOption.label;
        // Append the subtitle in a slightly smaller size after the title
        if (subtitle != null && !subtitle.trim().isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text);
            builder.append(" ");
            int length = builder.length();
            builder.append(sortOption.label);
            // The span covers only the subtitle. Example: title News and subtitle Local span
            // positions 5 to 10.
            builder.setSpan(new RelativeSizeSpan(0.85F), length, builder.length(), 33);
            text = builder;
        }
        nameView.setText(text);
        if (holder.adapter.showSelection) {
            enabledSwitch.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked, so restoring a recycled row's state does
            // not fire the listener left by an earlier bind.
            enabledSwitch.setOnCheckedChangeListener(null);
            enabledSwitch.setChecked(sortOption.enabled);
            enabledSwitch.setOnCheckedChangeListener(new CheckedChangeListener(holder, 0));
            if (statusView != null) {
                statusView.setText(holder.itemView.getContext().getString(R.string.prefs_my_wave_source_disabled));
                // The disabled text is shown only for options that are switched off.
                statusView.setVisibility(sortOption.enabled ? View.GONE : View.VISIBLE);
            }
        } else {
            enabledSwitch.setVisibility(View.GONE);
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
        }
        // New listeners are created on every bind, replacing those of any earlier item bound to
        // this recycled view.
        holder.itemView.setOnClickListener(new TargetClickDispatcher(holder, 0));
        holder.itemView.setOnKeyListener(new ActionQueueHolder(holder, 0));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(holder, 3));
        if (holder.selectionView != null) {
            holder.selectionView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setSelected(z);
        boolean z2 = sortOption.enabled;
        int color = ThemeHelper.resolveColorResource(R.color.Settings_text_primary, holder.itemView.getContext());
        int color2 = ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, holder.itemView.getContext());
        // Enabled options use the primary text color; disabled ones use the secondary.
        nameView.setTextColor(z2 ? color : color2);
        DialogStyler.padCompactRow(holder.itemView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_my_wave_section_order, viewGroup, false);
        return new MyWaveOrderViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        MyWaveOrderViewHolder holder = (MyWaveOrderViewHolder) viewHolder;
        // Only a payload list containing the selection marker takes this short path. Any other
        // payload, or none, goes to the superclass, which performs a full bind through the
        // two-argument overload.
        if (!list.isEmpty() && list.contains(SelectionMode.SELECTION)) {
            boolean z = i == this.selectedPosition;
            if (holder.selectionView != null) {
                holder.selectionView.setVisibility(z ? View.VISIBLE : View.GONE);
            }
            holder.itemView.setSelected(z);
            return;
        }
        super.onBindViewHolder(holder, i, list);
    }
}
