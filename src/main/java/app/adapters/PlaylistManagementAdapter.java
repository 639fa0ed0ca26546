/*
 * Backs the playlist management list: one row per PlaylistSelection in items, then a single footer
 * row with an add-playlist button. updateItems is the entry point for new data. It snapshots the
 * old list, diffs it against the new one, swaps the contents and records the sync provider
 * resolved from the first item that has a user. It then sends extra change notifications so rows
 * rebind. onBindViewHolder reads that provider together with actionsEnabled and focusEnabled,
 * which callers set on the adapter, and builds fresh click listeners that carry each row's state
 * to clickHandler. Stable ids are the playlist ids, so they must stay unique.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.media.session.ResourceStrings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.RelatedOrPlaylistDiffCallback;
import app.playlist.PlaylistSelection;
import app.sync3.PlaylistLinkStore;
import app.theme2.ThemeHelper;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import integration.IntegrationStore;
import integration.SyncProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PlaylistManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PlaylistManagementActivity activity;
    /**
     * Raw list of PlaylistSelection that excludes the footer; index n here is adapter position n,
     * and adapter position items.size() is the footer.
     */
    public final ArrayList items;
    public final PlaylistManagementActivity clickHandler;
    /**
     * actionsEnabled and focusEnabled are read only while binding, so a change reaches a row only
     * when that row is next bound.
     */
    public boolean actionsEnabled = true;
    public boolean focusEnabled = true;
    /**
     * Provider resolved by the last updateItems call; it is NONE before the first call and
     * whenever no item has a user.
     */
    public SyncProvider syncSource = SyncProvider.NONE;

    /**
     * activity supplies the Context for strings, colours and link lookups, and clickHandler
     * receives the row and footer actions. Stable ids are switched on here, before any observer is
     * attached, as RecyclerView requires.
     */
    public PlaylistManagementAdapter(PlaylistManagementActivity activity,
            PlaylistManagementActivity clickHandler) {
        this.activity = activity;
        this.clickHandler = clickHandler;
        this.items = new ArrayList();
        setHasStableIds(true);
    }

    /**
     * Linear scan that returns the first matching index, which is also the adapter position, or -1
     * when the id is absent; the footer is never matched.
     */
    public final int findPositionByPlaylistId(long playlistId) {
        for (int i = 0; i < items.size(); i++) {
            if (((PlaylistSelection) items.get(i)).playlist.getPlaylistId() == playlistId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first item with a non-null user decides the provider, which IntegrationStore
     * returns for that user id, and later users are ignored. A null entry is skipped; an empty
     * list or one with no users yields NONE.
     */
    public final SyncProvider resolveSyncSource(List items) {
        for (PlaylistSelection item : (List<PlaylistSelection>) items) {
            if (item != null && item.user != null) {
                return IntegrationStore.getTransition(
                        activity, item.user.getUserId());
            }
        }
        return SyncProvider.NONE;
    }

    /**
     * Replaces the list contents and notifies the RecyclerView. A null argument counts as an empty
     * list, so the rows clear and only the footer remains. The elements of incoming are copied
     * into items; the incoming list itself is not kept.
     */
    public final void updateItems(List incoming) {
        ArrayList oldItems;
        List updatedItems;
        DiffUtil.DiffResult result;
        SyncProvider previousSyncSource;
        if (incoming == null) {
            incoming = new ArrayList();
        }
        // Snapshot taken before items is cleared, because the diff callback and the index map
        // below both need the old order.
        oldItems = new ArrayList(items);
        previousSyncSource = syncSource;
        updatedItems = incoming;
        // Resolved before the swap but stored only after it, so previousSyncSource can still be
        // compared with the new value.
        SyncProvider newSyncSource = resolveSyncSource(updatedItems);
        // With detectMoves set to true, a reorder is reported as moves. The diff runs on the
        // snapshot and the incoming list, leaving items untouched until the result is dispatched.
        result = DiffUtil.calculateDiff(new RelatedOrPlaylistDiffCallback(oldItems, updatedItems),
                true);
        // Maps each old playlist id to its old index; if ids repeat, the later index wins.
        HashMap oldIndexes = new HashMap();
        for (int i = 0; i < oldItems.size(); i++) {
            oldIndexes.put(
                    ((PlaylistSelection) oldItems.get(i)).playlist.getPlaylistId(),
                    i);
        }
        // Range of positions whose index differs between the old and the new list
        int low = Integer.MAX_VALUE;
        int high = -1;
        // Example: old ids [A,B,C], new [B,A,C,D]. B at 0 was at 1 and A at 1 was at 0, which
        // gives low 0 and high 1. C stays at 2. D is new at 3, which raises high to 3.
        for (int i = 0; i < updatedItems.size(); i++) {
            Integer oldIndex = (Integer) oldIndexes.get(
                    ((PlaylistSelection) updatedItems.get(i)).playlist.getPlaylistId());
            if (oldIndex == null || oldIndex.intValue() != i) {
                // A new id adds only its new index, while a moved id adds both ends of its move.
                int changedLow = oldIndex != null ? Math.min(oldIndex.intValue(), i) : i;
                int changedHigh = oldIndex != null ? Math.max(oldIndex.intValue(), i) : i;
                low = Math.min(low, changedLow);
                high = Math.max(high, changedHigh);
            }
        }
        // The high end is clamped to the last old index, so the example gives [0,2] and rows 0 to
        // 2 are rebound, while D is covered by the insert from the diff. No difference leaves
        // {-1,-1}. With an empty old list the clamp is 0, so only row 0 is covered.
        int[] changedRange = low == Integer.MAX_VALUE
                ? new int[] { -1, -1 }
                : new int[] { low, Math.min(high, Math.max(0, oldItems.size() - 1)) };
        // items must hold the new list before dispatchUpdatesTo, because the RecyclerView may
        // query counts and ids while it applies the updates.
        items.clear();
        items.addAll(updatedItems);
        syncSource = newSyncSource;
        result.dispatchUpdatesTo(this);
        // A provider change alters the cloud scope block on every row, so all playlist rows are
        // rebound; the footer lies outside this range.
        if (previousSyncSource != syncSource && !items.isEmpty()) {
            notifyItemRangeChanged(0, items.size());
        }
        // Rebinds the rows whose position changed, so canMoveUp, canMoveDown and the state
        // captured in their listeners match their new place.
        if (changedRange[0] != -1 && changedRange[1] >= changedRange[0]) {
            notifyItemRangeChanged(
                    changedRange[0], changedRange[1] - changedRange[0] + 1);
        }
        // The first and last rows, and the row that was last before, are rebound on every update,
        // because whether a row sits at an edge gates its move controls.
        if (!items.isEmpty()) {
            notifyItemChanged(0);
            if (items.size() > 1) {
                notifyItemChanged(items.size() - 1);
            }
            // The former last row is rebound only if its index still exists, since it may have
            // gained a row below it. Example: growing from 2 to 4 items rebinds rows 0, 3 and 1.
            if (!oldItems.isEmpty() && oldItems.size() - 1 < items.size()) {
                notifyItemChanged(oldItems.size() - 1);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // One extra position for the footer, so an empty list still shows the add button.
        return items.size() + 1;
    }

    @Override
    public final long getItemId(int pos) {
        // The footer gets the fixed id Long.MIN_VALUE; every other position uses its playlist id.
        if (getItemViewType(pos) == 1) {
            return Long.MIN_VALUE;
        }
        return ((PlaylistSelection) items.get(pos)).playlist.getPlaylistId();
    }

    @Override
    public final int getItemViewType(int pos) {
        // Type 1 appears only at the position just past the last playlist, and every other
        // position is type 0.
        if (pos == items.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Binds either the footer or a playlist row. All the state the listeners need is captured now,
     * so a row must be rebound whenever its position, actionsEnabled, focusEnabled or syncSource
     * changes; updateItems does this for position and provider changes.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int itemViewType = getItemViewType(pos);
        Context context = this.activity;
        if (itemViewType == 1) {
            ButtonViewHolder footerHolder = (ButtonViewHolder) holder;
            // When actions are off, the footer button is disabled, unfocusable and dimmed to 0.55
            // alpha, and its listener gets the same flag.
            boolean enabled = this.actionsEnabled;
            Button button = footerHolder.button;
            if (button != null) {
                button.setEnabled(enabled);
                button.setFocusable(enabled);
                button.setAlpha(enabled ? 1.0F : 0.55F);
                button.setOnClickListener(new PlaylistAddClickListener(enabled, this.clickHandler));
                button.setText(context.getString(R.string.ui_ajouter_une_playlist));
            }
            return;
        }
        PlaylistSelection item = (PlaylistSelection) items.get(pos);
        items.size();
        boolean isActive = item.hasAccess;
        // Example with three items: position 0 has canMoveUp false, position 2 has canMoveDown
        // false, and a lone item can move neither way.
        boolean canMoveUp = pos > 0;
        boolean canMoveDown = pos < items.size() - 1;
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        boolean enabled = this.actionsEnabled;
        boolean showActive = this.focusEnabled;
        SyncProvider provider = this.syncSource;
        TextView epgText = viewHolder.epgText;
        TextView countText = viewHolder.countText;
        TextView detailText = viewHolder.detailText;
        ImageView iconView = viewHolder.iconView;
        TextView infoText = viewHolder.infoText;
        TextView statusText = viewHolder.statusText;
        View moveDownButton = viewHolder.moveDownButton;
        View editButton = viewHolder.editButton;
        View moveUpButton = viewHolder.moveUpButton;
        View deleteButton = viewHolder.deleteButton;
        ImageButton refreshButton = viewHolder.refreshButton;
        TextView titleText = viewHolder.titleText;
        PlaylistEntity playlist = item.playlist;
        boolean cloudSynced = item.isRemote;
        titleText.setText(playlist.getName());
        // The active indicator shows only when focusEnabled is on and the item's hasAccess flag is
        // set.
        viewHolder.urlText.setVisibility(showActive && isActive ? View.VISIBLE : View.GONE);
        if (iconView != null) {
            // isRemote picks the icon, its spoken description and the accent or secondary tint
            // together.
            iconView.setImageResource(cloudSynced ? R.drawable.ic_cloud : R.drawable.ic_cloud_off);
            iconView.setContentDescription(context.getString(cloudSynced ? R.string.cloud_sync_status_active
                    : R.string.cloud_sync_status_inactive));
            iconView.setImageTintList(ColorStateList.valueOf(
                    ThemeHelper.resolveColorResource(cloudSynced ? R.color.accent_color : R.color.text_secondary, context)));
        }
        TextView lastUpdatedText = viewHolder.lastUpdatedText;
        TextView expiryText = viewHolder.expiryText;
        View selectedView = viewHolder.selectedView;
        // The scope block is filled only when all three views exist. For an item that is not
        // synced, the block is hidden without resetting its texts.
        if (selectedView != null && lastUpdatedText != null && expiryText != null) {
            selectedView.setVisibility(cloudSynced ? View.VISIBLE : View.GONE);
            if (cloudSynced) {
                int primaryColor = ThemeHelper.resolveColorResource(R.color.text_primary, context);
                int secondaryColor = ThemeHelper.resolveColorResource(R.color.text_secondary, context);
                lastUpdatedText.setTextColor(primaryColor);
                lastUpdatedText.setAlpha(1.0F);
                // Example: TRAKT gives the plain VOD label in the secondary colour at 0.55 alpha,
                // disabled, with the Trakt warning as description. PRIVAVIA gives the favourites
                // label fully enabled, with its own warning. NONE gives the plain label enabled,
                // with the active-status description.
                boolean isSimkl = provider == SyncProvider.SIMKL;
                // Trakt and Simkl do not sync VOD, so the VOD scope is shown disabled
                boolean vodDisabled = provider == SyncProvider.TRAKT || isSimkl;
                // PrivaVia gets the favorites-scope label, and every other provider gets the plain
                // VOD label.
                expiryText.setText(provider != SyncProvider.PRIVAVIA ? R.string.text_vod_uppercase
                        : R.string.cloud_sync_scope_vod_favorites);
                expiryText.setTextColor(vodDisabled ? secondaryColor : primaryColor);
                expiryText.setAlpha(vodDisabled ? 0.55F : 1.0F);
                expiryText.setEnabled(!vodDisabled);
                // The description is chosen in this order: Simkl, then Trakt, then PrivaVia, and
                // otherwise the active status.
                selectedView.setContentDescription(isSimkl
                        ? ResourceStrings.getString(R.string.simkl_cloud_warning, context)
                        : context.getString(vodDisabled ? R.string.cloud_sync_trakt_vod_warning
                        : provider == SyncProvider.PRIVAVIA ? R.string.cloud_sync_privavia_vod_warning
                        : R.string.cloud_sync_status_active));
            }
        }
        UserEntity user = item.user;
        if (user != null) {
            // Every parenthesis is stripped from the whole formatted line, including any inside
            // the user's name.
            epgText.setText(context.getString(R.string.playlist_user_format, user.getName())
                    .replace("(", "").replace(")", ""));
            epgText.setVisibility(View.VISIBLE);
        } else {
            epgText.setVisibility(View.GONE);
        }
        // The owner-only flag is looked up in PlaylistLinkStore on every bind, keyed by playlist
        // id, and it suppresses the username line below.
        boolean linked = new PlaylistLinkStore(context, 0).isOwnerOnly(playlist.getPlaylistId());
        if (!linked && playlist.getServerUrl() != null && !playlist.getServerUrl().isEmpty()) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(playlist.getServerUrl());
        } else {
            detailText.setVisibility(View.GONE);
        }
        // The server URL ends up hidden in every case
        detailText.setVisibility(View.GONE);
        if (statusText != null) {
            // The username line shows only for a playlist of type "id" whose credentials are not
            // owner-only, with a non-empty username.
            if (linked || !"id".equals(playlist.getType()) || playlist.getUsername() == null
                    || playlist.getUsername().isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setText(context.getString(R.string.playlist_management_username_value,
                        context.getString(R.string.username), playlist.getUsername()));
                statusText.setVisibility(View.VISIBLE);
            }
        }
        // While item.idType is set, the progress bar replaces the expiry date; the label text is
        // the same in both branches.
        boolean expirationLoading = item.idType;
        View progressBar = viewHolder.progressBar;
        if (expirationLoading) {
            progressBar.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            countText.setText(context.getString(R.string.ui_date_dexpiration));
        } else {
            progressBar.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            // A null expiration date shows the text_na string instead.
            String expirationDate = item.name;
            infoText.setText(context.getString(R.string.playlist_management_expiration_value,
                    expirationDate == null ? context.getString(R.string.text_na) : expirationDate));
            infoText.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, context));
            countText.setText(context.getString(R.string.ui_date_dexpiration));
        }
        // Buttons that hold focus but are about to become unfocusable
        boolean upLosesFocus = deleteButton.hasFocus() && (!enabled || !canMoveUp);
        boolean downLosesFocus = moveUpButton.hasFocus() && (!enabled || !canMoveDown);
        // Focus on the set-active button or on the row itself is lost once focusEnabled is off,
        // because both become unfocusable.
        boolean activeLosesFocus = !showActive && (refreshButton.hasFocus() || viewHolder.itemView.isFocused());
        if (isActive) {
            refreshButton.setImageResource(R.drawable.ic_check_active_profile);
            refreshButton.setImageTintList(null);
            refreshButton.setContentDescription(context.getString(R.string.ui_active));
        } else {
            refreshButton.setImageResource(R.drawable.ic_check_circle);
            refreshButton.setImageTintList(ThemeHelper.resolveColorStateList(R.color.text_secondary, context));
            refreshButton.setContentDescription(context.getString(R.string.ui_definir_active));
        }
        editButton.setEnabled(enabled);
        editButton.setFocusable(enabled);
        // When the set-active button is hidden, left from edit points back at edit instead of at a
        // gone view.
        editButton.setNextFocusLeftId(showActive ? R.id.btnSetActive : R.id.btnEditPlaylist);
        deleteButton.setEnabled(enabled && canMoveUp);
        deleteButton.setFocusable(enabled && canMoveUp);
        // Unavailable move controls are dimmed to 0.3, below the 0.55 used for a disabled row.
        deleteButton.setAlpha(enabled && canMoveUp ? 1.0F : 0.3F);
        moveUpButton.setEnabled(enabled && canMoveDown);
        moveUpButton.setFocusable(enabled && canMoveDown);
        moveUpButton.setAlpha(enabled && canMoveDown ? 1.0F : 0.3F);
        moveDownButton.setEnabled(enabled);
        moveDownButton.setFocusable(enabled);
        refreshButton.setVisibility(showActive ? View.VISIBLE : View.GONE);
        refreshButton.setEnabled(enabled && showActive);
        refreshButton.setFocusable(enabled && showActive);
        viewHolder.itemView.setFocusable(showActive);
        viewHolder.itemView.setAlpha(enabled ? 1.0F : 0.55F);
        // Only one recovery runs, in this priority: row focus loss, then the up control, then the
        // down control. Candidates are passed in the order shown; the up-control case lists the
        // down control first, and the down-control case lists the up control first.
        if (activeLosesFocus) {
            PlaylistViewHolder.requestFocusFirst(editButton, deleteButton, moveUpButton, moveDownButton);
        } else if (upLosesFocus) {
            PlaylistViewHolder.requestFocusFirst(moveUpButton, editButton, moveDownButton, refreshButton,
                    viewHolder.itemView);
        } else if (downLosesFocus) {
            PlaylistViewHolder.requestFocusFirst(deleteButton, editButton, moveDownButton, refreshButton,
                    viewHolder.itemView);
        }
        PlaylistManagementActivity handler = this.clickHandler;
        // Listeners are rebuilt on every bind with the item and flags as they are now. The
        // trailing code tells same-class listeners apart: edit gets 0 and the btnDeletePlaylist
        // view gets 1, while the up view gets 0 and the down view gets 1.
        editButton.setOnClickListener(new PlaylistActionClickListener(enabled, handler, item, 0));
        deleteButton.setOnClickListener(new PlaylistMoveClickListener(enabled, canMoveUp, handler, item, 0));
        moveUpButton.setOnClickListener(new PlaylistMoveClickListener(enabled, canMoveDown, handler, item, 1));
        moveDownButton.setOnClickListener(new PlaylistActionClickListener(enabled, handler, item, 1));
        refreshButton.setOnClickListener(
                new PlaylistActivateClickListener(enabled, showActive, isActive, handler, item, 0));
        // The row and the set-active button use the same listener class and differ only in the
        // trailing code. The row is clickable only when actions and focus are both enabled.
        viewHolder.itemView.setOnClickListener(
                new PlaylistActivateClickListener(enabled, showActive, isActive, handler, item, 1));
        viewHolder.itemView.setClickable(enabled && showActive);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates the footer layout; every other type inflates the playlist row
        // layout.
        if (viewType == 1) {
            View view = InflateAndConcat.inflate(parent, R.layout.item_playlist_add_footer, parent, false);
            ButtonViewHolder viewHolder = new ButtonViewHolder(view);
            viewHolder.button = view.findViewById(R.id.btnAddPlaylistFooter);
            return viewHolder;
        }
        View view = InflateAndConcat.inflate(parent, R.layout.item_playlist_management, parent, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(view);
        viewHolder.titleText = view.findViewById(R.id.tvPlaylistName);
        viewHolder.urlText = view.findViewById(R.id.tvPlaylistActiveIndicator);
        viewHolder.epgText = view.findViewById(R.id.tvPlaylistUser);
        viewHolder.detailText = view.findViewById(R.id.tvPlaylistUrl);
        viewHolder.statusText = view.findViewById(R.id.tvPlaylistXtreamUsername);
        viewHolder.countText = view.findViewById(R.id.tvExpirationLabel);
        viewHolder.infoText = view.findViewById(R.id.tvExpirationDate);
        viewHolder.progressBar = view.findViewById(R.id.pbExpirationLoading);
        viewHolder.editButton = view.findViewById(R.id.btnEditPlaylist);
        // deleteButton is bound to btnMoveUpPlaylist, moveUpButton to btnMoveDownPlaylist and
        // moveDownButton to btnDeletePlaylist, and onBindViewHolder gates each view by the role of
        // its id.
        viewHolder.deleteButton = view.findViewById(R.id.btnMoveUpPlaylist);
        viewHolder.moveUpButton = view.findViewById(R.id.btnMoveDownPlaylist);
        viewHolder.moveDownButton = view.findViewById(R.id.btnDeletePlaylist);
        viewHolder.refreshButton = view.findViewById(R.id.btnSetActive);
        viewHolder.iconView = view.findViewById(R.id.ivCloudStatus);
        viewHolder.selectedView = view.findViewById(R.id.cloudSyncScope);
        viewHolder.lastUpdatedText = view.findViewById(R.id.tvCloudSyncScopeTv);
        viewHolder.expiryText = view.findViewById(R.id.tvCloudSyncScopeVod);
        return viewHolder;
    }

}
