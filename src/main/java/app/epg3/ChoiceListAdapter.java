/*
 * Feeds a RecyclerView whose row layout, holder and binding are all picked by the fixed mode
 * rather than by view type: modes 0 and 1 draw a radio-style choice list marked from selectedId,
 * and mode 2 draws settings entries. In mode 2, submitItems swaps rows through DiffUtil and keeps
 * a title-to-id map in lookup that getItemId reads, giving each title a stable id across
 * submissions.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ActionClickListener;
import app.dispatch.MultiTypeDiffAdapter;
import app.privavia.PrivaViaItemClickListener;
import app.privavia.PrivaViaMenuItem;
import app.privavia.SettingsPanelViewHolder;
import ui.DialogUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * One adapter for three row kinds chosen by mode: 0 TaggedValue, 1 PlaylistEntity, 2
 * PrivaViaMenuItem. items and lookup are cast per mode, so they must hold matching types.
 */
public final class ChoiceListAdapter extends RecyclerView.Adapter {

    public final List items;
    /**
     * Selected id in modes 0 and 1; in mode 2 submitItems uses it as the last issued id, so
     * starting from 0 the first titles get 1, 2, 3.
     */
    public long selectedId;
    /**
     * A CallbackDispatcher in mode 0, a ProfileSelectionHolder in mode 1, and a HashMap from title
     * to Long id in mode 2.
     */
    public final Object lookup;

    /**
     * Empty mode-2 adapter; stable ids must be set before an observer registers, so that happens
     * here.
     */
    public ChoiceListAdapter(){
        this.mode = 2;
        this.items = new ArrayList();
        this.lookup = new HashMap();
        setHasStableIds(true);
    }

    /**
     * Example: rows [A, B] with ids {A=1, B=2} and selectedId 2, given [B, C, C]: unique is [B,
     * C], C gets id 3 and A's id is dropped.
     */
    public void submitItems(ArrayList mdb) {
        HashMap idMap = (HashMap) lookup;
        ArrayList current = (ArrayList) items;

        // Drop entries whose title was already seen
        ArrayList<PrivaViaMenuItem> unique = new ArrayList<>();
        HashSet seen = new HashSet();
        for (PrivaViaMenuItem item : (ArrayList<PrivaViaMenuItem>) mdb) {
            // HashSet.add returns false for a repeated title, so the first occurrence wins.
            if (seen.add(item.title)) unique.add(item);
        }

        // 使用DiffUtil进行批量更新
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
                new MultiTypeDiffAdapter(new ArrayList(current), unique, 7),
                true
        );

        // The diff was taken against a copy of the old rows; ids are issued after it but before
        // dispatch, so getItemId resolves every new title when rows rebind.
        for (PrivaViaMenuItem item : unique) {
            String title = item.title;
            seen.add(title);
            if (idMap.containsKey(title)) continue;
            idMap.put(title, ++selectedId);
        }
        idMap.keySet().retainAll(seen); // 直接删除已被移除的项

        // 更新列表数据
        current.clear();
        // current is the items list itself; dispatchUpdatesTo must follow this so the notified
        // positions match the new data.
        current.addAll(unique);

        // 应用差异更新
        diff.dispatchUpdatesTo(this);
    }

    /**
     * Values other than 0 and 1 create and bind rows the mode-2 way.
     */
    public final int mode;

    /**
     * Uses the caller's list and lookup as given and leaves stable ids off.
     */
    public ChoiceListAdapter(ArrayList menuItems, long selectedID, Object lookup,int mode) {
        this.mode=mode;
        this.items = menuItems;
        this.selectedId = selectedID;
        this.lookup=lookup;
    }
    /**
     * onBindViewHolder turns zoom back on only for rows with an icon.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (mode == 2) {
            SettingsPanelViewHolder h = (SettingsPanelViewHolder) holder;
            h.animator.setZoomEnabled(false);
        }
        super.onViewRecycled(holder);
    }

    /**
     * ty is ignored. Modes 0 and 1 share the playlist-item layout; mode 1 fills its holder's title
     * and logo from that layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int ty) {
        switch (mode) {
            case 0: {
                View v= androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_dialog_playlist, parent, false);
                DialogUtils.stylePanels(v,R.id.tvPlaylistItemName);
                return new PlaylistViewHolder(v);

            }
            case 1:
                View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_dialog_playlist, parent, false);
                DialogUtils.stylePanels(view,R.id.tvPlaylistItemName);
                ChoiceItemViewHolder h=new ChoiceItemViewHolder(view);
                h.title = view.findViewById(R.id.tvPlaylistItemName);
                h.logo = view.findViewById(R.id.ivPlaylistSelectedIndicator);
                return h;

            default:
                View v = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_settings_panel_entry, parent, false);
                return new SettingsPanelViewHolder(v);

        }

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (mode) {
            case 0: {
                long currentSelectedId = this.selectedId;
                PlaylistViewHolder h=(PlaylistViewHolder) holder;
                TaggedValue item = (TaggedValue) this.items.get(i);
                // A visible item is selected only when selectedId is -1; others match on sourceId.
                // Example: selectedId -1 checks a visible item but not a hidden one with sourceId
                // 5; selectedId 5 does the reverse.
                boolean selected = item.visible ? currentSelectedId == -1L : item.sourceId == currentSelectedId;
                CallbackDispatcher callbacks = (CallbackDispatcher) this.lookup;
                h.nameView.setText(item.title);
                h.itemView.setSelected(selected);
                h.selectedIndicator.setImageResource(selected ? R.drawable.ic_radio_button_checked_wave : R.drawable.ic_radio_button_unchecked_wave);
                h.itemView.setOnClickListener(new ActionClickListener(callbacks,
                        item,
                        21));
                break;

            }
            case 1: {
                long selectedId = this.selectedId;
                ChoiceItemViewHolder holder2=(ChoiceItemViewHolder) holder;
                PlaylistEntity item = (PlaylistEntity) this.items.get(i);
                boolean isSelected = item.getPlaylistId() == selectedId;
                ProfileSelectionHolder holder1 = (ProfileSelectionHolder) this.lookup;
                holder2.title.setText(item.getName());
                holder2.itemView.setSelected(isSelected);
                if (isSelected) {
                    holder2.logo.setImageResource(R.drawable.ic_radio_button_checked_wave);
                } else {
                    holder2.logo.setImageResource(R.drawable.ic_radio_button_unchecked_wave);
                }
                holder2.itemView.setOnClickListener(new ClickHandler2(holder1,
                        item,
                        4));
                break;

            }
            default:

                SettingsPanelViewHolder holder0 = (SettingsPanelViewHolder) holder;
                PrivaViaMenuItem entry = (PrivaViaMenuItem) this.items.get(i);
                // The shown title is subtitle; title serves only as the identity key.
                holder0.titleView.setText(entry.subtitle);
                holder0.summaryView.setText(entry.detail);
                holder0.summaryView.setVisibility(entry.detail == null || entry.detail.isEmpty() ? View.GONE : View.VISIBLE);
                holder0.checkView.setVisibility(entry.enabled ? View.VISIBLE : View.GONE);

                boolean hasIcon = entry.tag != null && !entry.tag.isEmpty();
                holder0.iconContainer.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
                holder0.animator.setZoomEnabled(hasIcon);

                if (hasIcon) {
                    holder0.iconView.setVisibility(View.VISIBLE);
                    Glide.with(holder0.itemView)
                            .load(entry.tag)
                            .centerCrop()
                            .into(holder0.iconView);
                } else {
                    // Clearing the request keeps a recycled row from showing its previous entry's
                    // image.
                    Glide.with(holder0.itemView).clear(holder0.iconView);
                    holder0.iconView.setVisibility(View.GONE);
                }

                holder0.chevronView.setVisibility(entry.action != null ? View.VISIBLE : View.GONE);
                // setClickable must come after setting the listener, because setting one makes the
                // view clickable again.
                holder0.itemView.setOnClickListener(new PrivaViaItemClickListener(this,holder0, 0));
                holder0.itemView.setClickable(entry.action != null);
                break;

        }

    }
    @Override
    public long getItemId(int position) {
        switch (mode) {
            case 2:
                HashMap idMap = (HashMap) lookup;
                ArrayList current = (ArrayList) items;
                PrivaViaMenuItem entry = (PrivaViaMenuItem) current.get(position);
                return (Long) idMap.get(entry.title);
            default: return super.getItemId(position);
        }

    }

    @Override
    public int getItemCount() {
        switch (mode) {
            // Modes 0 and 2 and any other value cast items to ArrayList; only mode 1 accepts
            // another List.
            case 0: return ((ArrayList) this.items).size();
            case 1: return items.size();
            default: return ((ArrayList) this.items).size();
            
        }

    }
}
