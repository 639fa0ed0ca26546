package app.sports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import app.core.AppUtils;
import app.core.FontApplier;
import com.albevo.wavetvplayer.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The visible-sports row of the sports settings dialog: one option per sport, checked while the
 * sport is shown. An empty selected set means no filter, so every sport is checked. A click hands
 * the sport and its new checked state to the toggle callback (ChannelFilterLambda), which saves the
 * filter and updates this adapter through TvMyWaveSportsFragment.applySettings.
 */
public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SportViewHolder> {
    public final Function2<? super NamedItem, ? super Boolean, Unit> toggleCallback;
    /** Focuses the sports section's header (SectionRefresher kinds 2 and 3). */
    public final SectionRefresher headerFocus;
    public final SectionRefresher headerFocusAlt;
    private final ArrayList<NamedItem> items = new ArrayList<>();
    private Set<String> selectedSet = Collections.emptySet();
    /** Key (or name) of the sport whose row takes focus on its next bind; cleared by that bind. */
    public String focusedKey;

    public SettingsAdapter(Function2<? super NamedItem, ? super Boolean, Unit> toggleCallback,
                           SectionRefresher headerFocus, SectionRefresher headerFocusAlt) {
        this.toggleCallback = toggleCallback;
        this.headerFocus = headerFocus;
        this.headerFocusAlt = headerFocusAlt;
        setHasStableIds(true);
    }

    /**
     * Saved selections hold sport keys (TvMyWaveSportsFragment.sanitizeSettings) or names
     * (ChannelFilterLambda), compared without case.
     */
    public static boolean isChecked(NamedItem item, Set<String> selected) {
        if (selected.isEmpty()) {
            return true;
        }
        for (String value : selected) {
            if (value != null && (value.equalsIgnoreCase(item.key) || value.equalsIgnoreCase(item.name))) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<NamedItem> getItems() {
        return items;
    }

    public Set<String> getSelectedSet() {
        return selectedSet;
    }

    public void setSelectedSet(Set<String> selectedSet) {
        this.selectedSet = selectedSet;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).key.hashCode();
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tv_my_wave_sports_window_option, parent, false);
        return new SportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SportViewHolder holder, int position) {
        NamedItem item = items.get(position);
        Context context = holder.itemView.getContext();
        FontApplier.applyFontToView(AppUtils.getTextFontId(context), holder.itemView);
        holder.label.setText(SportLocalizer.localizeSportName(context, item.name));
        boolean checked = isChecked(item, selectedSet);
        holder.itemView.setSelected(checked);
        holder.label.setSelected(checked);
        // The pending key is cleared on the first matching bind, so focus is requested once,
        // after this bind returns.
        String pending = focusedKey;
        if (pending != null && (pending.equalsIgnoreCase(item.key) || pending.equalsIgnoreCase(item.name))) {
            focusedKey = null;
            holder.itemView.post(holder.itemView::requestFocus);
        }
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                NamedItem clicked = items.get(index);
                toggleCallback.invoke(clicked, !isChecked(clicked, selectedSet));
            }
        });
    }

    public static final class SportViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public SportViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tvSportsWindowOption);
        }
    }
}
