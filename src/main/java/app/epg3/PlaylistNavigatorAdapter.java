/*
 * ListAdapter for a list of playlists that can show a synthetic settings row at adapter position 0
 * when showSettingsEntry is set. Position handling goes through toDataPosition and
 * toAdapterPosition, which shift by one while that row is shown. Each bound row gets click, focus
 * and key listeners, and the key handling moves focus out of the list at its first and last rows.
 * The row matching activePlaylistId is highlighted unless selection is locked or that row holds
 * focus. Focus and lock changes post a task for the active row's adapter position on a main-thread
 * handler, and detaching drops pending work.
 */
package app.epg3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.core.NavigatorAppearance;
import app.focus.FocusNavigation;
import app.sports.ItemDiffCallback;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.List;
import androidx.core.content.ContextCompat;

/**
 * Playlist navigator adapter with an optional live-settings entry at position 0.
 */
public final class PlaylistNavigatorAdapter extends androidx.recyclerview.widget.ListAdapter {

    /**
     * Payload that makes a partial bind restyle only a row's selection.
     */
    private static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";

    /**
     * Type for playlist rows; the settings row uses 0, and both inflate the same layout.
     */
    private static final int VIEW_TYPE_PLAYLIST_ITEM = 1;

    public final Context context;
    public final EpgMenuListener dataSource;
    /**
     * Main-thread handler for deferred work; every callback on it is removed on detach.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set on attach and cleared on detach, so it is null while detached and each use checks it.
     */
    public RecyclerView recyclerView;
    public IntArgUiActionTask pendingUpdate;

    /**
     * Data position, or NO_POSITION (-1) when no valid row is selected.
     */
    public int selectedPosition = -1;
    public boolean recyclerFocused = false;
    public boolean showSettingsEntry = false;
    public boolean selectionLocked = false;
    public boolean autoScrollEnabled = true;
    public ListItemMarker settingsClickListener;

    /**
     * Id compared with each row's playlist id to find and highlight the active playlist; starts at
     * Long.MIN_VALUE.
     */
    public long activePlaylistId = Long.MIN_VALUE;

    public PlaylistNavigatorAdapter(@NonNull Context context,
                             @NonNull ItemDiffCallback diffCallback,
                             @NonNull EpgMenuListener dataSource) {
        super(diffCallback);
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public final int getItemCount() {
        // Adds one for the settings row; for example, 4 playlists with the entry shown give 5.
        return super.getItemCount() + (showSettingsEntry ? 1 : 0);
    }

    @Override
    public final void onCurrentListChanged(@NonNull List previousList, @NonNull List currentList) {
        // The list differ has just notified data positions, which sit one row lower while the
        // settings entry is shown, so every row is rebound instead.
        if (showSettingsEntry) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return isSettingsPosition(position) ? 0 : VIEW_TYPE_PLAYLIST_ITEM;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types share one layout and holder, and binding decides how the row looks.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_channel_group_navigator, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        GroupViewHolder vh = (GroupViewHolder) holder;

        // The settings row is always fully rebound, even when the bind carries a payload.
        if (isSettingsPosition(position)) {
            bindSettingsEntry(vh);
            return;
        }

        int dataIndex = toDataPosition(position);
        if (dataIndex == RecyclerView.NO_POSITION) return;

        // A selection payload only restyles the row; any other bind redraws it fully.
        if (!payloads.isEmpty() && payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            vh.updateSelection(shouldHighlight(dataIndex));
        } else {
            bindPlaylistItem(vh, position);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The full bind goes through bindPlaylistItem, which also handles the settings row.
        bindPlaylistItem((GroupViewHolder) holder, position);
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Focus state is captured at attach, so later setRecyclerFocused calls compare against it.
        recyclerFocused = recyclerView.hasFocus();
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The stored view is forgotten only if it is the one being detached; detaching a different
        // RecyclerView keeps the current reference.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        recyclerFocused = false;
        cancelPendingScroll();
        // Removing all callbacks also drops any tasks posted by scheduleScrollTo.
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnNavigatorSettingsClickListener(ListItemMarker listener) {
        this.settingsClickListener = listener;
    }

    /**
     * Binds the settings entry shown at the top of playlist navigator lists.
     */
    public final void bindSettingsEntry(GroupViewHolder vh) {
        TextView groupName = vh.groupName;

        groupName.setText(context.getString(R.string.navigator_live_settings_entry_label));

        Drawable settings = ContextCompat.getDrawable(context, R.drawable.ic_settings_outline_border);
        groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(settings, null, null, null);
        // 10 dp converted to pixels; for example, density 2.0 gives 20 px between icon and label.
        groupName.setCompoundDrawablePadding(
                Math.round(context.getResources().getDisplayMetrics().density * 10.0F)
        );
        // Unlike playlist rows, the settings label ends with an ellipsis instead of scrolling as a
        // marquee.
        groupName.setEllipsize(TextUtils.TruncateAt.END);
        groupName.setHorizontallyScrolling(false);
        groupName.setSingleLine(true);
        groupName.setGravity(Gravity.CENTER_VERTICAL);

        // Text color, size and font are applied only when applyAppearance returns true.
        if (NavigatorAppearance.applyAppearance(vh.itemView)) {
            groupName.setTextColor(NavigatorAppearance.getTextColorList(context));
            AppUtils.applyScaledTextSize(groupName, AppUtils.getTextSizeId(context), 3);
            NavigatorAppearance.applyTextStyleFont(groupName);
        }

        // The settings row never shows the selected state; only its label follows the row's focus.
        vh.itemView.setSelected(false);
        groupName.setSelected(vh.itemView.hasFocus());

        // Listeners are set on every bind, so a recycled holder loses any playlist-row listeners;
        // mode 0 picks the settings-row behaviour.
        vh.itemView.setOnClickListener(new ActionClickListener(this, 0));
        vh.itemView.setOnFocusChangeListener(new PlaylistFocusListener(this, vh, 0));
        vh.itemView.setOnKeyListener(new KeyForwarder(this, vh, 0));
    }

    public final void cancelPendingScroll() {
        IntArgUiActionTask pendingUpdate = this.pendingUpdate;
        if (pendingUpdate != null) {
            // Removing the task from the handler stops it if it has not run yet.
            handler.removeCallbacks(pendingUpdate);
            this.pendingUpdate = null;
        }
    }

    /**
     * Finds the data position of the currently active playlist.
     */
    public final int findActivePosition() {
        List playlists = getCurrentList();
        // Linear scan that returns the first data position whose id matches, skipping null
        // entries; NO_POSITION if none match.
        for (int i = 0; i < playlists.size(); i++) {
            PlaylistEntity playlist = (PlaylistEntity) playlists.get(i);
            if (playlist != null && playlist.getPlaylistId() == activePlaylistId) {
                return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Moves focus out of the list when D-pad down is pressed on the last row
     * or D-pad up on the first row.
     */
    public final boolean onItemKey(GroupViewHolder vh, int keyCode, KeyEvent event) {
        // Only key-down events are handled; key-up passes through.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int bindingAdapterPosition = vh.getBindingAdapterPosition();
        // On the last adapter row, down moves focus below the list and is consumed even when the
        // list is detached; for example, with 5 rows that is position 4.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && bindingAdapterPosition != RecyclerView.NO_POSITION
                && bindingAdapterPosition == getItemCount() - 1) {
            RecyclerView lRecyclerView = this.recyclerView;
            if (lRecyclerView != null) {
                FocusNavigation.focusBelow(lRecyclerView);
            }
            return true;
        }
        // Position 0 is the settings row while it is shown, so up leaves the list from there.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && bindingAdapterPosition == 0) {
            RecyclerView lRecyclerView = this.recyclerView;
            if (lRecyclerView != null) {
                FocusNavigation.focusAbove(lRecyclerView);
            }
            return true;
        }
        return false;
    }

    /**
     * Binds a playlist row, or the settings entry when the position holds it.
     */
    public final void bindPlaylistItem(GroupViewHolder vh, int position) {
        if (isSettingsPosition(position)) {
            bindSettingsEntry(vh);
            return;
        }

        int dataIndex = toDataPosition(position);
        if (dataIndex == RecyclerView.NO_POSITION) return;

        PlaylistEntity playlist = (PlaylistEntity) getItem(dataIndex);

        // Null or blank names fall back to a default label built from the playlist id, or from 0
        // for a null entry.
        String name = playlist != null ? playlist.getName() : null;
        if (name == null || name.trim().isEmpty()) {
            name = context.getString(
                    R.string.text_playlist_default,
                    playlist != null ? playlist.getPlaylistId() : 0L
            );
        }

        TextView groupName = vh.groupName;

        // Clears the icon, padding and ellipsis mode that a settings-row bind may have left on a
        // recycled holder.
        groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        groupName.setCompoundDrawablePadding(0);
        groupName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        groupName.setHorizontallyScrolling(true);
        groupName.setSingleLine(true);
        groupName.setGravity(Gravity.CENTER_VERTICAL);

        // Here the appearance result is ignored and text styling is always applied, unlike for the
        // settings row.
        NavigatorAppearance.applyAppearance(vh.itemView);
        groupName.setText(name);
        groupName.setTextColor(NavigatorAppearance.getTextColorList(context));
        AppUtils.applyScaledTextSize(groupName, AppUtils.getTextSizeId(context), 3);
        NavigatorAppearance.applyTextStyleFont(groupName);

        // The highlight is recomputed on every full bind, so it reflects the current focus and
        // lock state.
        vh.updateSelection(shouldHighlight(dataIndex));

        vh.itemView.setOnClickListener(new ClickHandler2(this, vh, 0));
        vh.itemView.setOnFocusChangeListener(new PlaylistFocusListener(this, vh, 1));
        vh.itemView.setOnKeyListener(new KeyForwarder(this, vh, 1));
    }

    /**
     * Returns {@code true} when the adapter position is the synthetic settings entry.
     */
    public final boolean isSettingsPosition(int position) {
        return showSettingsEntry && position == 0;
    }

    /**
     * Converts an adapter position into a playlist data position.
     *
     * @return the data position, or {@link RecyclerView#NO_POSITION} for the settings entry or an invalid position.
     */
    public final int toDataPosition(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION || isSettingsPosition(adapterPosition)) {
            return RecyclerView.NO_POSITION;
        }

        // For example, with the settings row shown, adapter position 3 maps to data position 2;
        // results outside the list give NO_POSITION.
        int dataPosition = adapterPosition - (showSettingsEntry ? 1 : 0);
        return dataPosition >= 0 && dataPosition < getCurrentList().size()
                ? dataPosition
                : RecyclerView.NO_POSITION;
    }

    /**
     * Converts a playlist data position into an adapter position.
     *
     * @return the adapter position, or {@link RecyclerView#NO_POSITION} when the data position is invalid.
     */
    public final int toAdapterPosition(int dataPosition) {
        if (dataPosition == RecyclerView.NO_POSITION || dataPosition < 0 || dataPosition >= getCurrentList().size()) {
            return RecyclerView.NO_POSITION;
        }

        // Inverse of toDataPosition: data position 2 becomes adapter position 3 while the settings
        // row is shown.
        return dataPosition + (showSettingsEntry ? 1 : 0);
    }

    public final void setRecyclerFocused(boolean focused) {
        // A call with the current value returns early and posts nothing.
        if (recyclerFocused == focused) return;

        recyclerFocused = focused;
        // With no active playlist, NO_POSITION reaches scheduleScrollTo and nothing is posted.
        scheduleScrollTo(toAdapterPosition(findActivePosition()));
    }

    public final void setSelectionLocked(boolean locked) {
        if (selectionLocked == locked) return;

        selectionLocked = locked;
        scheduleScrollTo(toAdapterPosition(findActivePosition()));
    }

    /**
     * Decides whether a playlist row should use the active/highlighted style.
     */
    public final boolean shouldHighlight(int position) {
        if (position == RecyclerView.NO_POSITION) return false;
        // While selection is locked, no row is highlighted.
        if (selectionLocked) return false;
        if (position < 0 || position >= getCurrentList().size()) return false;

        PlaylistEntity playlist = (PlaylistEntity) getItem(position);
        if (playlist == null || playlist.getPlaylistId() != activePlaylistId) return false;

        RecyclerView lRecyclerView = recyclerView;
        // The active row loses its highlight while it holds focus. The focused child is traced
        // back to its row and compared by data position.
        if (lRecyclerView != null && position != RecyclerView.NO_POSITION) {
            View focusedChild = lRecyclerView.findFocus();
            if (focusedChild != null) {
                View parentView = lRecyclerView.findContainingItemView(focusedChild);
                RecyclerView.ViewHolder focusedHolder = parentView != null
                        ? lRecyclerView.getChildViewHolder(parentView)
                        : null;

                if (focusedHolder != null) {
                    int focusedDataPosition = toDataPosition(focusedHolder.getBindingAdapterPosition());
                    if (focusedDataPosition == position) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Posts a deferred update for the given adapter position on the main thread.
     */
    public final void scheduleScrollTo(int adapterPosition) {
        // NO_POSITION is ignored; any other value is posted without a range check.
        if (adapterPosition == RecyclerView.NO_POSITION) return;

        // The task is posted rather than run directly, so it executes later on the main thread
        // after the current message.
        androidx.media3.effect.ViewActionTask task = new androidx.media3.effect.ViewActionTask(
                this,
                adapterPosition,
                26
        );

        handler.post(task);
    }

    /**
     * Stores the selected playlist data position, or {@link RecyclerView#NO_POSITION} when it is out of range.
     */
    public final void setSelectedPosition(int position) {
        // Any out-of-range value, including negatives other than NO_POSITION, is stored as
        // NO_POSITION.
        if (position == selectedPosition) return;

        if (position != RecyclerView.NO_POSITION && position >= 0 && position < getCurrentList().size()) {
            selectedPosition = position;
            return;
        }

        selectedPosition = RecyclerView.NO_POSITION;
    }
}
