/*
 * RecyclerView adapter whose behaviour depends on which constructor built it. It shows channel
 * visibility rows, static menu sections with a switch and reorder handle, or settings panel
 * entries with an icon and chevron. Every mode shares the items list, the selected index and
 * stable ids from getItemId. setSelectedPosition changes the selection with a SELECTION payload,
 * so the payload onBindViewHolder only toggles the highlight. selectItem changes it with a full
 * bind. setItems replaces the list in place and keeps the selection on the entry with the same id.
 */
package app.epg3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.dispatch.FocusChangeListener;
import app.settings.panel.EntryViewHolder;
import app.settings.panel.SettingsEntry;
import app.sports.LongClickHandler;
import app.theme2.ThemeHelper;
import app.ui.CheckedChangeListener;
import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;
import app.ui.SwitchingFocusListener;
import ui.DialogUtils;
import app.ui3.PrivaViaSyncClient;
import app.wave.util.WaveUtils;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter shared by three owners.
 *
 * mode=0 → ChannelVisibilityListFragment owner
 * mode=1 → StaticMenuPreferencesFragment owner
 * mode=2 → PrivaViaSyncClient owner
 */
public final class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Mode is fixed by the constructor used and picks the item type: ChannelVisibilityItem,
     * StaticMenuItem or SettingsEntry.
     */
    public final int mode;
    /**
     * The owner is held as Object so that one field serves all three constructors.
     */
    public final Object owner;
    /**
     * The list passed to a constructor is kept as given, not copied. Later changes made through
     * either reference are seen by both.
     */
    public final List items;
    /**
     * Adapter position of the highlighted row. -1 means no row is selected, and every constructor
     * starts that way.
     */
    public int selected = -1;


    /**
     * Stable ids are turned on in each constructor, before the adapter can be attached. This lets
     * RecyclerView match rows by getItemId across changes.
     */
    public SettingsAdapter(ArrayList items, ChannelVisibilityListFragment owner) {
        this.mode     = 0;
        this.items    = items;
        this.owner    = owner;
        setHasStableIds(true);
    }


    public SettingsAdapter(ArrayList items, StaticMenuPreferencesFragment owner) {
        this.mode     = 1;
        this.items    = items;
        this.owner    = owner;
        setHasStableIds(true);
    }


    /**
     * Starts with its own empty list. Rows appear only after setItems is called.
     */
    public SettingsAdapter(PrivaViaSyncClient owner) {
        this.mode     = 2;
        this.items    = new ArrayList();
        this.owner    = owner;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Every mode reports the size of the same list.
        switch (mode) {
            case 0: return items.size();
            case 1: return items.size();
            default: return items.size();
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (mode) {
            case 0: {
                // Out-of-range positions return -1, the value RecyclerView uses as NO_ID, instead
                // of failing on get or the cast.
                if (position >= 0 && position < items.size()) {
                    ChannelVisibilityItem item = (ChannelVisibilityItem) items.get(position);
                    return item.id;
                }
                return -1L;
            }
            case 1: {
                if (position >= 0 && position < items.size()) {
                    StaticMenuItem item = (StaticMenuItem) items.get(position);
                    // Menu items have no numeric id, so the key's String hashCode widened to long
                    // serves as one. The same key text always yields the same id; for example, key
                    // "a" gives 97.
                    String key = item.key;
                    return (long) key.hashCode();
                }
                return -1L;
            }
            default: {
                // Entry ids are used directly. This branch does no range check, so the position
                // passed in must be valid.
                SettingsEntry entry = (SettingsEntry) items.get(position);
                return entry.id;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            // mode=0: inflate item_channel_visibility → ChannelVisibilityViewHolder
            case 0: {
                int layoutRes = R.layout.item_channel_visibility;
                View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, layoutRes, parent, false);
                return new ChannelVisibilityViewHolder(this, view);
            }
            case 1: {
                int layoutRes = R.layout.item_static_menu_section;
                View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, layoutRes, parent, false);
                Context context = parent.getContext();
                int textSizeId = AppUtils.getTextSizeId(context);
                // Text size is applied once per created view, using the id AppUtils reads from the
                // context. Recycled rows keep it without reapplying it during binding.
                AppUtils.applyTextSize(textSizeId, view);
                return new SectionViewHolder(this, view);
            }
            default: {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                int layoutRes = R.layout.item_settings_panel_entry;
                // attachToRoot is false because RecyclerView attaches the row itself and rejects a
                // view that already has a parent.
                View view = inflater.inflate(layoutRes, parent, false);
                // The focus-state background is applied once per created view, not on each bind.
                WaveUtils.applyFocusStateBackground(view);
                return new EntryViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        switch (mode) {
            case 0: {
                ChannelVisibilityViewHolder cvh = (ChannelVisibilityViewHolder) holder;
                // With no payloads, the base implementation runs, which calls the two-argument
                // onBindViewHolder for a full bind.
                boolean noPayloads = payloads.isEmpty();
                if (noPayloads) {
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                // A SELECTION payload updates only the row's highlight view and selected state.
                // Text, switch and listeners from the last full bind stay in place. Visibility 0
                // is VISIBLE and 8 is GONE.
                boolean contains = payloads.contains(SelectionMode.SELECTION);
                if (contains) {
                    boolean isSelected = (position == selected);
                    View selView = cvh.selectionView;
                    int selVis = isSelected ? 0 : 8;
                    selView.setVisibility(selVis);
                    View itemView = cvh.itemView;
                    itemView.setSelected(isSelected);
                    return;
                }
                // not handled → pass to super
                super.onBindViewHolder(holder, position, payloads);
                break;
            }
            case 1: {
                SectionViewHolder mvh = (SectionViewHolder) holder;
                boolean noPayloads = payloads.isEmpty();
                if (noPayloads) {
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                boolean contains = payloads.contains(SelectionState.SELECTION);
                if (contains) {
                    boolean isSelected = (position == selected);
                    View selView = mvh.selectionView;
                    int selVis = isSelected ? 0 : 8;
                    selView.setVisibility(selVis);
                    View itemView = mvh.itemView;
                    itemView.setSelected(isSelected);
                    return;
                }
                super.onBindViewHolder(holder, position, payloads);
                break;
            }
            default: {
                // mode=2 → always pass to super
                super.onBindViewHolder(holder, position, payloads);
                break;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (mode) {
            // ---------------------------------------------------------------
            // mode=0 → ChannelVisibilityViewHolder
            // ---------------------------------------------------------------
            case 0: {
                ChannelVisibilityViewHolder mvh = (ChannelVisibilityViewHolder) holder;
                ChannelVisibilityItem item = (ChannelVisibilityItem) items.get(position);
                // isSelected compares against the stored index, so a full bind reproduces the
                // highlight set by setSelectedPosition.
                boolean isSelected = (position == selected);

                SwitchCompat selView = mvh.visibilitySwitch;
                TextView nameView = mvh.nameView;
                nameView.setText(item.name);

                TextView statusView = mvh.statusView;
                boolean hidden = !item.visible;
                // The hidden-status label is VISIBLE (0) for hidden channels and GONE (8)
                // otherwise. Its text is set in both cases.
                int visibility = hidden ? 0 : 8;
                statusView.setVisibility(visibility);

                View itemView0 = mvh.itemView;
                Context ctx0 = itemView0.getContext();
                int statusId = R.string.channel_status_hidden;
                statusView.setText(ctx0.getString(statusId));

                // -- switch checked --
                selView.setOnCheckedChangeListener(null);
                // The switch listener was removed just above, so the setChecked below invokes no
                // listener. The new one is attached right after.
                boolean visChecked = !hidden;
                selView.setChecked(visChecked);

                // Re-attach listener after the state change
                selView.setOnCheckedChangeListener(new CheckedChangeListener(mvh, 3));

                // -- row listeners --
                View itemView1 = mvh.itemView;
                // Click, long-click, key and focus listeners are recreated on every full bind.
                // Each one wraps the holder, not the item, together with a fixed numeric code.
                itemView1.setOnClickListener(new TargetClickDispatcher(mvh, 16));
                View itemView2 = mvh.itemView;
                itemView2.setOnLongClickListener(new LongClickHandler(mvh, 1));
                View itemView3 = mvh.itemView;
                itemView3.setOnKeyListener(new ActionQueueHolder(mvh, 18));
                View itemView4 = mvh.itemView;
                itemView4.setOnFocusChangeListener(new FocusChangeListener(mvh, 18));

                // -- highlight the selected row --
                View selectionView = mvh.selectionView;
                int selViewVis = isSelected ? 0 : 8;
                selectionView.setVisibility(selViewVis);
                View itemViewFinal = mvh.itemView;
                itemViewFinal.setSelected(isSelected);

                // -- text colour: grey out hidden items --
                boolean hiddenNow = !item.visible;
                // Hidden channels draw their name in the theme's secondary text colour and visible
                // ones in the primary colour. Both colours are resolved from the row's context on
                // each bind.
                int colorPrimary = R.color.Settings_text_primary;
                ChannelVisibilityViewHolder cvh = mvh;
                View view = cvh.itemView;
                Context ctx = view.getContext();
                int resolvedPrimary = ThemeHelper.resolveColorResource(colorPrimary, ctx);
                int colorSecondary = R.color.Settings_text_secondary;
                View view2 = cvh.itemView;
                Context ctx2 = view2.getContext();
                int resolvedSecondary = ThemeHelper.resolveColorResource(colorSecondary, ctx2);
                int textColor = hiddenNow ? resolvedSecondary : resolvedPrimary;
                nameView.setTextColor(textColor);
                break;
            }
            // mode=1 → SectionViewHolder for StaticMenuPreferencesFragment
            case 1: {
                SectionViewHolder sectionVh = (SectionViewHolder) holder;
                StaticMenuItem item = (StaticMenuItem) items.get(position);
                boolean isSelected = (position == selected);
                View handleView = sectionVh.reorderHandle;
                SwitchCompat switchView = sectionVh.visibilitySwitch;
                TextView name = sectionVh.nameView;
                name.setText(item.title);
                TextView statusView = sectionVh.statusView;
                // The hidden flag drives three things together: the status label, the switch
                // (checked when not hidden) and the name colour.
                boolean hidden = item.hidden;
                statusView.setVisibility(hidden ? View.VISIBLE : View.GONE);
                statusView.setText(sectionVh.itemView.getContext().getString(R.string.channel_status_hidden));
                // The switch listener is detached before setChecked and reattached after it, so
                // the programmatic change does not call it.
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(!item.hidden);
                // Items that are not toggleable get a disabled switch drawn at 40% opacity.
                switchView.setEnabled(item.toggleable);
                switchView.setAlpha(item.toggleable ? 1.0f : 0.4f);
                switchView.setOnCheckedChangeListener(new CheckedChangeListener(sectionVh, 7));
                // The reorder handle can be null on the holder. When present, it is INVISIBLE for
                // fixed items, which keeps its space, and is faded as well.
                if (handleView != null) {
                    handleView.setVisibility(item.reorderable ? View.VISIBLE : View.INVISIBLE);
                    handleView.setAlpha(item.reorderable ? 1.0f : 0.4f);
                }
                sectionVh.itemView.setOnClickListener(new ActionClickListener(sectionVh, 2));
                sectionVh.itemView.setOnKeyListener(new KeyHandler(sectionVh, 8));
                sectionVh.itemView.setOnFocusChangeListener(new HolderFocusChangeListener(sectionVh, 6));
                View selView2 = sectionVh.selectionView;
                selView2.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                sectionVh.itemView.setSelected(isSelected);
                int colorPrimary = ThemeHelper.resolveColorResource(R.color.Settings_text_primary, sectionVh.itemView.getContext());
                int colorSecondary = ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, sectionVh.itemView.getContext());
                name.setTextColor(item.hidden ? colorSecondary : colorPrimary);
                DialogUtils.hookLastItem(sectionVh.contentView);
                break;
            }
            // mode=2 → EntryViewHolder for PrivaViaSyncClient
            default: {
                EntryViewHolder entryHolder = (EntryViewHolder) holder;
                SettingsEntry entry = (SettingsEntry) items.get(position);
                boolean isSelected = (position == selected);
                TextView titleView = entryHolder.titleView;
                ImageView iconView = entryHolder.iconView;
                titleView.setText(entry.title);
                // hide summary & check
                entryHolder.summaryView.setVisibility(View.GONE);
                entryHolder.checkView.setVisibility(View.GONE);
                // set icon
                int imageRes = entry.position;
                // The icon resource id is read from the entry's position field. The summary and
                // check views are set GONE on every bind in this mode.
                iconView.setImageResource(imageRes);
                iconView.setVisibility(View.VISIBLE);
                entryHolder.chevronView.setVisibility(View.VISIBLE);
                // selection indicator
                int indicatorVis = isSelected ? 0 : 4;
                // Unselected rows use INVISIBLE (4) rather than GONE, so the indicator keeps its
                // space. Selection also sets the row activated and selected.
                entryHolder.selectionIndicatorView.setVisibility(indicatorVis);
                entryHolder.itemView.setActivated(isSelected);
                entryHolder.itemView.setSelected(isSelected);
                // Enabled and alpha are set explicitly on each bind, so a recycled row does not
                // keep values from an earlier use.
                entryHolder.itemView.setEnabled(true);
                entryHolder.itemView.setAlpha(1.0f);
                entryHolder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, entryHolder, 23));
                entryHolder.itemView.setOnClickListener(new ClickHandler2(this, entryHolder, 24));
                break;
            }
        }
    }

    /**
     * Moves the highlight and refreshes only the old and new rows with a SELECTION payload, which
     * takes the partial bind path. Mode 0 sends SelectionMode.SELECTION and other modes send
     * SelectionState.SELECTION, matching what each payload branch checks; mode 2's payload bind
     * does a full bind anyway. Mode 0 skips a row only when it is -1. Other modes skip any index
     * outside the list: with 4 items, moving from 2 to 7 notifies only row 2.
     */
    public void setSelectedPosition(int position) {
        switch (mode) {
            case 0: {
                int old = selected;
                selected = position;
                SelectionMode payload = SelectionMode.SELECTION;
                if (old != -1) {
                    notifyItemChanged(old, payload);
                }
                if (selected != -1) {
                    notifyItemChanged(selected, payload);
                }
                break;
            }
            default: {
                int old = selected;
                selected = position;
                SelectionState payload = SelectionState.SELECTION;
                if (old >= 0 && old < items.size()) {
                    notifyItemChanged(old, payload);
                }
                if (selected >= 0 && selected < items.size()) {
                    notifyItemChanged(selected, payload);
                }
                break;
            }
        }
    }

    /**
     * Unlike setSelectedPosition, this sends no payload, so both rows get a full bind.
     * Out-of-range positions and the current selection are ignored. Example: with selected at -1,
     * selectItem(3) notifies only row 3.
     */
    public void selectItem(int position) {
        if (position >= 0 && position < items.size() && position != selected) {
            int old = selected;
            selected = position;
            if (old != -1) {
                notifyItemChanged(old);
            }
            notifyItemChanged(selected);
        }
    }

    /**
     * Every item is cast to SettingsEntry, so this applies to mode-2 lists. The selected entry's
     * id is captured before the list is cleared and then searched for in the new contents.
     * Example: with the selection on id 42 at index 1, and id 42 at index 3 after the update,
     * selected becomes 3. If the id is no longer present, selected stays -1.
     */
    public void setItems(List newItems) {
        long selectedId = -1L;
        if (selected != -1) {
            SettingsEntry current = (SettingsEntry) items.get(selected);
            selectedId = current.id;
        }
        items.clear();
        items.addAll(newItems);
        selected = -1;
        for (int i = 0; i < items.size(); i++) {
            SettingsEntry entry = (SettingsEntry) items.get(i);
            if (entry.id == selectedId) {
                selected = i;
                break;
            }
        }
        // A full data set change is reported because rows may have moved, been added or been
        // removed.
        notifyDataSetChanged();
    }
}
