/*
 * RecyclerView adapter with two modes fixed by its constructor. Mode 0 lists the GroupItems of a
 * GroupListFragment, with stable ids, an optional accent color and a selection marker refreshed by
 * partial rebinds. It also handles remote-control keys for focus moves and reordering through
 * handleKey. Mode 1 shows a plain list of strings as timeline labels for an EPGGuideActivity, each
 * row set to one fixed width. The fields mean different things per mode, so every override
 * switches on mode before casting source.
 */
package app.epg3;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.LongClickHandler;
import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;
import app.theme2.ThemeConfig;

import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupListAdapter extends RecyclerView.Adapter {

    /**
     * 0 from the fragment constructor, 1 from the list constructor.
     */
    public final int mode;
    /**
     * A GroupListFragment in mode 0; an ArrayList of Strings in mode 1.
     */
    public final Object source;
    /**
     * In mode 0 this is the highlighted row index, with -1 meaning none. In mode 1 it is the row
     * width in pixels.
     */
    public int selectedPosition;

    public GroupListAdapter(GroupListFragment groupListFragment) {
        this.mode = 0;
        this.source = groupListFragment;
        this.selectedPosition = -1;
        // With stable ids, getItemId must return the group id for each position so RecyclerView
        // can match rows across data changes.
        setHasStableIds(true);
    }

    /**
     * Full bind. Mode 0 redraws name, count, accent, selection and listeners; mode 1 sets label
     * text and width.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.mode) {
            case 0:
                GroupListViewHolder groupListViewHolder = (GroupListViewHolder) viewHolder;
                GroupItem groupItem = ((GroupListFragment) this.source).items.get(position);
                boolean selected = position == this.selectedPosition;
                View accentView = groupListViewHolder.accentView;
                TextView nameView = groupListViewHolder.nameView;
                nameView.setText(groupItem.name);
                int count = groupItem.count;
                TextView countView = groupListViewHolder.countView;
                // A negative count hides the count view: -1 shows nothing, while 0 shows "0".
                if (count >= 0) {
                    countView.setText(String.valueOf(count));
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
                Integer accentColor = null;
                // The accent appears only for custom-colored groups whose normalized color is
                // non-null. A normalized value that Color.parseColor rejects falls back to the
                // fixed color below instead of hiding the accent.
                if (groupItem.hasCustomColor) {
                    String color = ThemeConfig.normalizeColor(groupItem.colorHex);
                    if (color != null) {
                        try {
                            accentColor = Color.parseColor(color);
                        } catch (IllegalArgumentException unused) {
                            accentColor = Color.parseColor("#FFB300");
                        }
                    }
                }
                if (accentColor != null) {
                    accentView.setBackgroundColor(accentColor);
                    accentView.setVisibility(View.VISIBLE);
                } else {
                    accentView.setVisibility(View.GONE);
                }
                View selectedView = groupListViewHolder.selectedView;
                selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
                View itemView = groupListViewHolder.itemView;
                itemView.setSelected(selected);
                // Listeners are reset on every full bind because holders are recycled between
                // rows; each one receives this holder.
                itemView.setOnFocusChangeListener(new HolderFocusChangeListener(groupListViewHolder, 0));
                itemView.setOnClickListener(new TargetClickDispatcher(groupListViewHolder, 24));
                itemView.setOnLongClickListener(new LongClickHandler(groupListViewHolder, 2));
                itemView.setOnKeyListener(new ActionQueueHolder(groupListViewHolder, 29));
                return;
            default:
                TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
                textViewHolder.textView.setText((String) ((ArrayList) this.source).get(position));
                ViewGroup.LayoutParams layoutParams = textViewHolder.itemView.getLayoutParams();
                // The width comes from selectedPosition, which this mode fills with a pixel width;
                // for example, density 2.0 gives 400 px.
                layoutParams.width = this.selectedPosition;
                textViewHolder.itemView.setLayoutParams(layoutParams);
                return;
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return ((GroupListFragment) this.source).items.size();
            default:
                return ((ArrayList) this.source).size();
        }
    }

    /**
     * An out-of-range position yields -1. Mode 1 falls back to the default id, since only mode 0
     * turns on stable ids.
     */
    @Override
    public long getItemId(int position) {
        switch (this.mode) {
            case 0:
                ArrayList arrayList = ((GroupListFragment) this.source).items;
                return position >= 0 && position < arrayList.size() ? ((GroupItem) arrayList.get(position)).id : -1L;
            default:
                return super.getItemId(position);
        }
    }

    /**
     * A rebind carrying the SELECTION payload only toggles the marker and the selected state,
     * leaving text, accent and listeners as they are. Any other call goes to the default, which
     * runs the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        switch (this.mode) {
            case 0:
                GroupListViewHolder groupListViewHolder = (GroupListViewHolder) viewHolder;
                if (payloads.isEmpty() || !payloads.contains(GroupSelectionPayload.SELECTION)) {
                    super.onBindViewHolder(groupListViewHolder, position, payloads);
                    return;
                }
                boolean selected = position == this.selectedPosition;
                View selectedView = groupListViewHolder.selectedView;
                selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
                View itemView = groupListViewHolder.itemView;
                itemView.setSelected(selected);
                return;
            default:
                super.onBindViewHolder(viewHolder, position, payloads);
                return;
        }
    }

    /**
     * Notifies the old and new rows with the selection payload, so only those two get the light
     * rebind; -1 on either side is skipped. Moving from 2 to 5 notifies rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = position;
        GroupSelectionPayload selectionPayload = GroupSelectionPayload.SELECTION;
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition, selectionPayload);
        }
        int newPosition = this.selectedPosition;
        if (newPosition != -1) {
            notifyItemChanged(newPosition, selectionPayload);
        }
    }

    /**
     * Mode 0 inflates item_group; mode 1 inflates item_timeline and sets the holder's textView
     * after construction.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_group, parent, false);
                return new GroupListViewHolder(this, view);
            default:
                View view2 = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_timeline, parent, false);
                TextViewHolder textViewHolder = new TextViewHolder(view2);
                textViewHolder.textView = (TextView) view2.findViewById(R.id.timeTextView);
                return textViewHolder;
        }
    }

    public GroupListAdapter(ArrayList arrayList, EPGGuideActivity ePGGuideActivity) {
        this.mode = 1;
        this.source = arrayList;
        // 200 density-independent pixels, truncated to int; for example, density 1.5 gives 300.
        this.selectedPosition = (int) (ePGGuideActivity.getResources().getDisplayMetrics().density * 200.0f);
    }

    /**
     * Returns true when the key is consumed. The steps run in order: the hold helper outside
     * reorder mode, repeat suppression inside it, then a filter that passes only uncanceled
     * ACTION_DOWN events. After that come the bounds check and the reorder guard, and finally the
     * per-key actions.
     */
    public static boolean handleKey(GroupListAdapter groupListAdapter, int position, int keyCode, KeyEvent keyEvent) {
        GroupListFragment groupListFragment = (GroupListFragment) groupListAdapter.source;

        boolean inReorderMode = groupListFragment.reorderMode;

        ArrayList arrayList = groupListFragment.items;
        if (!inReorderMode) {
            // Outside reorder mode the hold helper gets the first chance at the event and can
            // consume it before any other handling.
            if (groupListFragment.keyHoldHelper != null && groupListFragment.keyHoldHelper.onKeyEvent(position, keyEvent)) {
                return true;
            }
        }

        if (groupListFragment.reorderMode) {
            // In reorder mode, events that the scroll helper reports as repeating down are
            // swallowed.
            if (groupListFragment.recyclerScrollHelper != null && groupListFragment.recyclerScrollHelper.isRepeatingDown(keyEvent)) {
                return true;
            }
        }

        // Key-up and canceled events are never consumed here.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.isCanceled()) {
            return false;
        }

        // For a position outside the list, the key is consumed only in reorder mode.
        if (position < 0 || position >= arrayList.size()) {
            return groupListFragment.reorderMode;
        }

        if (groupListFragment.reorderMode && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Arrow keys in reorder mode are swallowed without moving in several cases. These are
            // when the event comes from a row other than focusedPosition, when the RecyclerView is
            // mid-layout or has pending adapter updates, or when the key press helper is active. A
            // move therefore only starts from the focused row on a settled list.
            if (position != groupListFragment.focusedPosition || groupListFragment.recyclerView.isComputingLayout() || groupListFragment.recyclerView.hasPendingAdapterUpdates() || groupListFragment.recyclerScrollHelper.keyPressHelper.isActive()) {
                return true;
            }
        }

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // In reorder mode, UP moves the row up by one; at the top the key is
                        // swallowed.
                        if (groupListFragment.reorderMode && groupListFragment.focusedPosition == position && position > 0) {
                            groupListFragment.moveItem(position, position - 1, false);
                            return true;
                        }

                        if (groupListFragment.reorderMode) {
                            return true;
                        }

                        // UP on the first row outside reorder mode tries the reset-order button
                        // first, which must be visible and enabled. Next comes the sort button,
                        // which only needs to be enabled, and then the reset-names button. If none
                        // takes focus, the parent management view is refreshed, and the key is
                        // consumed in every case. On other rows the key returns false.
                        if (!groupListFragment.reorderMode && position == 0) {
                            View resetOrderButton = groupListFragment.resetOrderButton;

                            if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE && groupListFragment.resetOrderButton.isEnabled()) {
                                if (groupListFragment.resetOrderButton.requestFocus()) {
                                    return true;
                                }
                            }

                            View sortAlphaButton = groupListFragment.sortAlphaButton;

                            if (sortAlphaButton != null && sortAlphaButton.isEnabled()) {
                                if (groupListFragment.sortAlphaButton.requestFocus()) {
                                    return true;
                                }
                            }

                            View resetNamesButton = groupListFragment.resetNamesButton;

                            if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE && groupListFragment.resetNamesButton.isEnabled()) {
                                if (groupListFragment.resetNamesButton.requestFocus()) {
                                    return true;
                                }
                            }

                            groupListFragment.refreshParentManagement();
                            return true;
                        }
                        return false;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // In reorder mode, DOWN moves the row down by one. On the last row, the
                        // scroll helper decides whether the row wraps to the top: with 5 rows at
                        // position 4, the helper is asked with size 5.
                        if (groupListFragment.reorderMode) {
                            if (position < arrayList.size() - 1) {
                                groupListFragment.moveItem(position, position + 1, false);
                                return true;
                            }
                            if (groupListFragment.recyclerScrollHelper.onKeyPress(position, keyEvent, arrayList.size())) {
                                groupListFragment.moveItem(position, 0, false);
                            }
                            return true;
                        }

                        // Outside reorder mode, DOWN is consumed only on the last row, so the
                        // default focus search does not leave the bottom of the list.
                        boolean isLast = false;
                        if (!groupListFragment.reorderMode && position == arrayList.size() - 1) {
                            isLast = true;
                        }

                        return isLast;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // In reorder mode, LEFT moves the row to the top on the first press only;
                        // repeats are swallowed.
                        if (groupListFragment.reorderMode) {
                            if (keyEvent.getRepeatCount() == 0) {
                                groupListFragment.moveItem(position, 0, true);
                            }
                            return true;
                        }

                        // LEFT on the first row hands focus back to a GroupManagementFragment
                        // parent, if there is one, and is consumed either way.
                        if (position == 0) {
                            androidx.fragment.app.Fragment parentFragment = groupListFragment.getParentFragment();

                            if (parentFragment instanceof GroupManagementFragment) {
                                ((GroupManagementFragment) parentFragment).restoreFocus();
                                return true;
                            }

                            return true;
                        }
                        return false;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Held RIGHT keys are ignored. A first press either moves the row to the
                        // end, in reorder mode, or starts reordering from this row.
                        if (keyEvent.getRepeatCount() > 0) {
                            return true;
                        }
                        if (groupListFragment.reorderMode) {
                            groupListFragment.moveItem(position, arrayList.size() - 1, true);
                            return true;
                        }
                        groupListFragment.startReorder(position);
                        return true;
                    // DPAD_CENTER joins ENTER and NUMPAD_ENTER in the shared handling below.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        break;
                    default:
                        return false;
                }
            }

            // 128 == KeyEvent.FLAG_LONG_PRESS
            if ((keyEvent.getFlags() & 128) != 0) {
                // A long-press event posts a ViewActionTask to the RecyclerView, so it runs after
                // this key event; the bounds check is repeated first.
                if (position < 0 || position >= arrayList.size()) {
                    return true;
                }
                groupListFragment.recyclerView.post(new androidx.media3.effect.ViewActionTask(groupListFragment, position, 23));
                return true;
            }

            // A first press toggles reorder mode: it commits if already reordering and starts
            // reordering otherwise. Repeats are consumed without action.
            if (keyEvent.getRepeatCount() == 0) {
                if (groupListFragment.reorderMode) {
                    groupListFragment.commitReorder();
                    return true;
                }
                groupListFragment.startReorder(position);
            }

            return true;
        }

        // BACK leaves reorder mode when active; otherwise the key is not consumed, so normal back
        // handling proceeds.
        if (groupListFragment.reorderMode) {
            groupListFragment.exitReorderMode(true);
            return true;
        }
        return false;
    }
}
