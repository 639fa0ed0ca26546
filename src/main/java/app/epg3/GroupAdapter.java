/*
 * Backs a RecyclerView of playlist groups, which may be mixed with header rows. The rows field is
 * what the adapter reads, and displayItems mirrors its group entities. replaceItems installs a
 * plain group list in an unloaded state, where counts come from the setCounts maps or the shared
 * count cache. setItems installs prepared rows with composite-key counts and marks the adapter
 * loaded. bindCount chooses a count from these sources in a fixed priority. Selection is kept as
 * ids, not as a position, and holders are fully reset on bind and on recycle.
 */
package app.epg3;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import account.SessionManager;
import app.core.AppUtils;
import app.dispatch.FocusChangeListener;
import app.ui.ActionQueueHolder;
import app.ui.KeyEventRouter;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import stalker.CatalogRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A list of header rows (isItem true, no group) and group rows. The constructor, setItems and
     * replaceItems never put null entries in it.
     */
    public List<GroupRow> rows;
    /**
     * Keyed by GroupRow.compositeKey(playlistId, groupId) and read only while loaded is true.
     */
    public Map<Object, Integer> itemCounts = Collections.emptyMap();
    /**
     * Group entities of the non-header rows, in row order. It is rebuilt whenever rows is replaced
     * or shortened.
     */
    public ArrayList<GroupEntity> displayItems;
    /**
     * Counts keyed by plain group id and supplied through setCounts. bindCount reads them only
     * while loaded is false and the group type is VOD or SERIE, in any letter case.
     */
    public Map<Long, Integer> vodCounts = Collections.emptyMap();
    public Map<Long, Integer> serieCounts = Collections.emptyMap();
    public final GroupListener listener;
    public final FilmsActivity activity;
    public final FilmsActivity hostActivity;
    public final SessionManager sessionManager;
    public final boolean headersEnabled;
    public final boolean stableIdsEnabled;
    /**
     * Set by setItems and cleared by replaceItems. It decides whether bindCount reads itemCounts
     * or the vodCounts and serieCounts maps.
     */
    public boolean loaded = false;
    /**
     * While true, bindCount hides the count of any regular group that got no count from the maps.
     * setCounts, setItems and replaceItems all clear it.
     */
    public boolean pending = false;
    /**
     * The selection is stored by id rather than by position. A null selectedPlaylistId matches the
     * group id in any playlist.
     */
    public Long selectedGroupId = null;
    public Long selectedPlaylistId = null;
    /**
     * An uptime deadline in milliseconds that suspendUntil only ever moves later.
     */
    public long suspendUntil = 0;

    /**
     * The incoming list is copied without nulls, so later changes to the caller's list do not
     * reach the adapter, and the adapter starts unloaded. setHasStableIds must run before the
     * adapter has observers, which is why it is called here; the ids come from getItemId.
     */
    public GroupAdapter(FilmsActivity activity, FilmsActivity activity2, @NonNull ArrayList<GroupEntity> arrayList, GroupListener groupListener) {
        this.activity = activity;
        this.hostActivity = activity2;
        this.sessionManager = SessionManager.getInstance(activity.getApplicationContext());
        this.rows = toGroupRows(this.displayItems = filterNonNull(arrayList));
        this.listener = groupListener;
        this.headersEnabled = true;
        this.stableIdsEnabled = true;
        setHasStableIds(this.stableIdsEnabled);
        this.displayItems.size();
    }

    /**
     * One expand_more drawable serves both states, and rotation 180 flips it when expanded. Any
     * running animation is cancelled and transforms are cleared first, so the icon is never left
     * half turned.
     */
    public static void resetExpandIcon(@NonNull ImageView expandIcon, boolean expanded) {
        expandIcon.animate().cancel();
        expandIcon.animate().setStartDelay(0);
        expandIcon.setImageResource(R.drawable.baseline_expand_more_24);
        expandIcon.setAlpha(1.0f);
        expandIcon.setTranslationX(0.0f);
        expandIcon.setTranslationY(0.0f);
        expandIcon.setScaleX(1.0f);
        expandIcon.setScaleY(1.0f);
        expandIcon.setRotation(expanded ? 180 : 0);
    }

    /**
     * Wraps each non-null entity as a group row. No header rows are produced, so lists from the
     * constructor and from replaceItems are flat.
     */
    @NonNull
    public static ArrayList<GroupRow> toGroupRows(ArrayList<GroupEntity> groups) {
        ArrayList<GroupRow> rows = new ArrayList<>();
        for (GroupEntity group : groups) {
            if (group != null) {
                rows.add(GroupRow.ofGroup(group));
            }
        }
        return rows;
    }

    /**
     * The inverse of toGroupRows: header rows and null rows are skipped, and null input gives an
     * empty list.
     */
    @NonNull
    public static ArrayList<GroupEntity> extractGroups(@Nullable List<GroupRow> items) {
        ArrayList<GroupEntity> groups = new ArrayList<>();
        if (items != null) {
            for (GroupRow row : items) {
                if (row != null && row.group != null) {
                    groups.add(row.group);
                }
            }
        }
        return groups;
    }

    /**
     * Clears listeners, selected and activated state, and animation transforms, so a recycled
     * holder carries nothing over from its previous row. onBindViewHolder installs fresh listeners
     * afterwards.
     */
    public static void resetHolder(@NonNull GroupItemViewHolder groupItemViewHolder) {
        groupItemViewHolder.itemView.setOnClickListener(null);
        groupItemViewHolder.itemView.setOnFocusChangeListener(null);
        groupItemViewHolder.itemView.setOnKeyListener(null);
        groupItemViewHolder.itemView.setOnLongClickListener(null);
        groupItemViewHolder.itemView.setSelected(false);
        groupItemViewHolder.itemView.setActivated(false);
        resetView(groupItemViewHolder.itemView);
        resetTextView(groupItemViewHolder.nameView);
        resetTextView(groupItemViewHolder.countView);
        resetTextView(groupItemViewHolder.titleView);
        resetTextView(groupItemViewHolder.groupCountView);
        View expandIcon = groupItemViewHolder.expandIcon;
        if (expandIcon != null) {
            resetView(expandIcon);
            expandIcon.setSelected(false);
            expandIcon.setActivated(false);
        }
    }

    /**
     * Scroll offsets are reset as well, so a reused text starts at its beginning.
     */
    public static void resetTextView(TextView textView) {
        if (textView != null) {
            resetView(textView);
            textView.setSelected(false);
            textView.setActivated(false);
            textView.setScrollX(0);
            textView.setScrollY(0);
        }
    }

    /**
     * The listener is cleared because a ViewPropertyAnimator keeps it for later animate() calls on
     * the same view. All transforms go back to identity.
     */
    public static void resetView(View view) {
        if (view != null) {
            view.animate().cancel();
            view.animate().setStartDelay(0).setListener(null);
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setRotation(0.0f);
        }
    }

    /**
     * Used on reattach: resets the text, makes it visible again and applies the given selected
     * state, for example whether the row has focus.
     */
    public static void showSelectableText(@Nullable TextView textView, boolean selected) {
        if (textView != null) {
            resetTextView(textView);
            textView.setVisibility(View.VISIBLE);
            textView.setSelected(selected);
        }
    }

    /**
     * Always returns a new list, even when nothing is filtered out, so the adapter never holds the
     * caller's instance.
     */
    @NonNull
    public static ArrayList<GroupEntity> filterNonNull(@NonNull ArrayList<GroupEntity> arrayList) {
        if (arrayList.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<GroupEntity> filtered = new ArrayList<>(arrayList.size());
        for (GroupEntity group : arrayList) {
            if (group != null) {
                filtered.add(group);
            }
        }
        return filtered;
    }

    /**
     * The argument is a duration added to the current uptime. Negative values count as zero, and
     * the deadline is never shortened. For example, at uptime 10000 a call with 500 sets 10500; a
     * later call with 100 at uptime 10200 yields 10300 and is ignored.
     */
    public final void suspendUntil(long uptimeMillis) {
        long until = SystemClock.uptimeMillis() + Math.max(0L, uptimeMillis);
        if (until > suspendUntil) {
            suspendUntil = until;
        }
    }

    /**
     * Rebinds every row as an item change, not a data-set change, so existing holders stay and
     * only their content is redrawn.
     */
    public final void refreshAll() {
        int count = getItemCount();
        if (count > 0) {
            notifyItemRangeChanged(0, count);
        }
    }

    /**
     * Replaces the VOD and series counts that are shown before the full list is loaded.
     */
    public final void setCounts(@Nullable ConcurrentHashMap<Long, Integer> vod,
                                @Nullable ConcurrentHashMap<Long, Integer> serie) {
        // The maps are copied, so later writes to the concurrent maps only show after another
        // setCounts call. loaded is left unchanged, so these counts go unused once setItems has
        // run.
        pending = false;
        vodCounts = (vod != null)
                ? new HashMap<>(vod)
                : Collections.emptyMap();
        serieCounts = (serie != null)
                ? new HashMap<>(serie)
                : Collections.emptyMap();
        refreshAll();
    }

    public final void setItems(@Nullable List<GroupRow> rows, @Nullable Map<?, Integer> counts) {
        // Null and empty input both become an empty list, null rows are dropped, and the counts
        // map is copied.
        pending = false;
        ArrayList<GroupRow> resolved;
        if (rows == null || rows.isEmpty()) {
            resolved = new ArrayList<>();
        } else {
            resolved = new ArrayList<>(rows.size());
            for (GroupRow row : rows) {
                if (row != null) {
                    resolved.add(row);
                }
            }
        }
        Map<Object, Integer> resolvedCounts = (counts != null)
                ? new HashMap<Object, Integer>(counts)
                : Collections.<Object, Integer>emptyMap();
        // Fast path: identical list + only counts changed.
        if (loaded && this.rows == resolved) {
            if (!Objects.equals(itemCounts, resolvedCounts)) {
                itemCounts = resolvedCounts;
                final int n = getItemCount();
                if (n > 0) {
                    notifyItemRangeChanged(0, n);
                }
            }
            return;
        }
        // When the length is unchanged, rows are compared one by one. If every row matches by
        // kind, id and the fields below, only the counts are applied and the old row objects are
        // kept, so a change in a field not compared here does not reach the screen.
        if (loaded && this.rows != null && this.rows.size() == resolved.size()) {
            boolean areAllSame = true;
            for (int k = 0; k < this.rows.size(); k++) {
                GroupRow oldRow = this.rows.get(k);
                GroupRow newRow = resolved.get(k);
                // The same instance needs no field checks.
                if (oldRow == newRow) continue;
                if (oldRow == null || newRow == null
                        || oldRow.kind != newRow.kind
                        || oldRow.getId() != newRow.getId()) {
                    areAllSame = false;
                    break;
                }
                // Header rows are compared by expanded state, position and name. Group rows are
                // compared by the entity fields below.
                if (oldRow.isItem()) {
                    if (oldRow.checked != newRow.checked
                            || oldRow.position != newRow.position
                            || !Objects.equals(oldRow.name, newRow.name)) {
                        areAllSame = false;
                        break;
                    }
                } else {
                    GroupEntity g1 = oldRow.group;
                    GroupEntity g2 = newRow.group;
                    if (g1 != g2) {
                        if (g1 == null || g2 == null
                                || g1.getId() != g2.getId()
                                || g1.getPlaylistId() != g2.getPlaylistId()
                                || g1.getOrder() != g2.getOrder()
                                || g1.isCustom() != g2.isCustom()
                                || g1.isVisible() != g2.isVisible()
                                || g1.isAllPlaylists() != g2.isAllPlaylists()
                                || !Objects.equals(g1.getCategoryId(), g2.getCategoryId())
                                || !Objects.equals(g1.getOriginalName(), g2.getOriginalName())
                                || !Objects.equals(g1.getCustomName(), g2.getCustomName())
                                || !Objects.equals(g1.getType(), g2.getType())
                                || !Objects.equals(g1.getAccentColor(), g2.getAccentColor())
                                || !Objects.equals(g1.userId, g2.userId)
                                || !Objects.equals(g1.getSyncUuid(), g2.getSyncUuid())
                                || g1.getSyncUpdatedAt() != g2.getSyncUpdatedAt()) {
                            areAllSame = false;
                            break;
                        }
                    }
                }
            }
            // Only the counts changed, so rows are rebound in place instead of through
            // notifyDataSetChanged, which would rebind every row.
            if (areAllSame) {
                if (!Objects.equals(itemCounts, resolvedCounts)) {
                    itemCounts = resolvedCounts;
                    final int n = getItemCount();
                    if (n > 0) {
                        notifyItemRangeChanged(0, n);
                    }
                }
                return;
            }
        }

        // Full replacement: the adapter becomes loaded, and a selection whose group is no longer
        // among the rows is dropped before the rebind.
        this.rows = resolved;
        this.displayItems = extractGroups(resolved);
        this.loaded = true;
        this.itemCounts = resolvedCounts;
        if (selectedGroupId != null && findPosition(selectedPlaylistId, selectedGroupId) == null) {
            selectedGroupId = null;
            selectedPlaylistId = null;
        }
        notifyDataSetChanged();
    }

    public final void replaceItems(@NonNull List<GroupEntity> list) {
        // The list is cast, so it must be an ArrayList or a ClassCastException is thrown. Every
        // count map is emptied and loaded is cleared, so until setCounts or setItems runs, counts
        // come only from VodSerieCountCache.
        rows = toGroupRows(displayItems = filterNonNull((ArrayList<GroupEntity>) list));
        loaded = false;
        pending = false;
        vodCounts = Collections.emptyMap();
        serieCounts = Collections.emptyMap();
        itemCounts = Collections.emptyMap();
        if (selectedGroupId != null && findPosition(selectedPlaylistId, selectedGroupId) == null) {
            selectedGroupId = null;
            selectedPlaylistId = null;
        }
        notifyDataSetChanged();
    }

    public final void bindCount(@NonNull GroupItemViewHolder groupItemViewHolder, @NonNull GroupEntity groupEntity) {
        if (groupItemViewHolder.countView == null) {
            return;
        }
        resetTextView(groupItemViewHolder.countView);
        // A group stored with playlist id -1 is counted against the active playlist.
        long effectivePlaylistId = groupEntity.getPlaylistId() != -1 ? groupEntity.getPlaylistId() : sessionManager.getActivePlaylistId();
        long effectiveUserId = sessionManager.getActiveUserId();
        // While a load is pending or the playlist has a catalog entry, regular groups do not read the count cache.
        boolean hasCatalog = pending || CatalogRegistry.find(effectivePlaylistId) != null;
        int count = -1;
        // Priority is: itemCounts when loaded; then vodCounts or serieCounts by type when not
        // loaded; then the shared cache, if it is valid for the active user and playlist. A value
        // of -1 means no count was found. For example, when unloaded, a group of type "vod" whose
        // id maps to 12 in vodCounts shows 12 and the cache is skipped.
        if (loaded) {
            Integer pre = itemCounts.get(GroupRow.compositeKey(effectivePlaylistId, groupEntity.getId()));
            count = pre != null ? pre : -1;
        }
        if (count < 0) {
            if (!loaded && "VOD".equalsIgnoreCase(groupEntity.getType())) {
                Integer vodValue = vodCounts.get(groupEntity.getId());
                count = vodValue != null ? vodValue : -1;
            } else if (!loaded && "SERIE".equalsIgnoreCase(groupEntity.getType())) {
                Integer serieValue = serieCounts.get(groupEntity.getId());
                count = serieValue != null ? serieValue : -1;
            }
        }
        if (count < 0) {
            // Custom groups and the ids -1 and -2 are exempt from the hiding rule and still fall
            // through to the cache.
            boolean isSyntheticGroup = groupEntity.getId() == -1 || groupEntity.getId() == -2;
            if (hasCatalog && !groupEntity.isCustom() && !isSyntheticGroup) {
                // the count stays hidden
            } else if ("VOD".equalsIgnoreCase(groupEntity.getType())) {
                if (VodSerieCountCache.isVodCacheValid(effectiveUserId, effectivePlaylistId)) {
                    count = VodSerieCountCache.getVodCount(groupEntity.getId());
                }
            } else if ("SERIE".equalsIgnoreCase(groupEntity.getType())) {
                if (VodSerieCountCache.isSerieCacheValid(effectiveUserId, effectivePlaylistId)) {
                    count = VodSerieCountCache.getSerieCount(groupEntity.getId());
                }
            }
        }
        // Any negative result hides the text with INVISIBLE, which unlike GONE keeps the row's
        // layout space.
        if (count >= 0) {
            groupItemViewHolder.countView.setText(String.valueOf(count));
            groupItemViewHolder.countView.setScrollX(0);
            groupItemViewHolder.countView.setVisibility(View.VISIBLE);
        } else {
            groupItemViewHolder.countView.setText("");
            groupItemViewHolder.countView.setVisibility(View.INVISIBLE);
        }
        AppUtils.applyScaledTextSize(groupItemViewHolder.countView, AppUtils.getTextSizeId(groupItemViewHolder.itemView.getContext()), 4);
    }

    @Override
    public final int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public final long getItemId(int adapterPosition) {
        // Header ids are Long.MIN_VALUE plus a non-negative id, so they are always negative, while
        // group ids are masked to be non-negative; the two kinds never collide. A missing row
        // returns -1, which is RecyclerView.NO_ID.
        GroupRow groupRow = rowAt(adapterPosition);
        if (groupRow == null) {
            return -1;
        }
        if (groupRow.isItem()) {
            return Long.MIN_VALUE + Math.max(0L, groupRow.getId());
        }
        GroupEntity rowGroup = groupRow.group;
        if (rowGroup == null) {
            return -1;
        }
        // Playlist ids below zero are clamped to 0, so the same group id under playlist -1 and
        // playlist 0 gets the same item id. For example, playlist 2 with group 5 gives (2 +
        // 34902897112120507) × 31 + 5 = 1081989810475735784, which is already non-negative, so the
        // mask leaves it unchanged; larger playlist ids overflow, and the mask then clears the
        // sign bit.
        long hash = (((Math.max(0L, rowGroup.getPlaylistId()) + 34902897112120507L) * 31L) + rowGroup.getId())
                & Long.MAX_VALUE;
        if (hash == -1L) {
            return 0L;
        }
        return hash;
    }

    /**
     * Type 1 is used for header rows; type 0 for groups and for out-of-range positions.
     * onCreateViewHolder inflates one layout per type.
     */
    @Override
    public final int getItemViewType(int position) {
        GroupRow row = rowAt(position);
        return (row != null && row.isItem()) ? 1 : 0;
    }

    /**
     * A linear scan that returns the first group row with this id, limited to the playlist when
     * one is given. Header rows never match because their group is null, and a null groupId
     * returns null.
     */
    @Nullable
    public final Integer findPosition(@Nullable Long playlistId, @Nullable Long groupId) {
        if (groupId == null || rows == null) {
            return null;
        }
        for (int i = 0; i < rows.size(); i++) {
            GroupEntity row = rows.get(i).group;
            if (row != null && row.getId() == groupId
                    && (playlistId == null || row.getPlaylistId() == playlistId)) {
                return i;
            }
        }
        return null;
    }

    @Nullable
    public final GroupEntity groupAt(int position) {
        GroupRow row = rowAt(position);
        return row != null ? row.group : null;
    }

    @Nullable
    public final GroupRow rowAt(int position) {
        return rows != null && position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /**
     * Returns the playlist of the first group with this id across all playlists, or null if there
     * is none.
     */
    @Nullable
    public final Long playlistIdOf(long groupId) {
        for (GroupRow row : rows) {
            GroupEntity entity = row.group;
            if (entity != null && entity.getId() == groupId) {
                return entity.getPlaylistId();
            }
        }
        return null;
    }

    public final int indexOfGroup(long groupId) {
        Integer position = findPosition(null, groupId);
        return position != null ? position : -1;
    }

    public final int indexOfGroupIn(long playlistId, long groupId) {
        Integer position = findPosition(playlistId, groupId);
        return position != null ? position : -1;
    }

    /**
     * Finds the header row whose own id equals playlistId.
     */
    public final int indexOfHeader(long playlistId) {
        if (rows == null || rows.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            GroupRow row = rows.get(i);
            if (row != null && row.isItem() && row.getId() == playlistId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
        GroupRow groupRow = rowAt(adapterPosition);
        // For a position outside rows, the holder is left untouched.
        if (groupRow == null) {
            rows.size();
            return;
        }
        // For header rows, checked is the expanded state: it sets the icon rotation and the
        // activated state.
        boolean expanded = groupRow.checked;
        if (groupRow.isItem()) {
            resetHolder(groupItemViewHolder);
            TextView groupCountView = groupItemViewHolder.groupCountView;
            TextView titleView = groupItemViewHolder.titleView;
            if (titleView != null) {
                resetTextView(titleView);
                String headerName = groupRow.name;
                // A blank header name falls back to the row id as text.
                titleView.setText((headerName == null || headerName.trim().isEmpty()) ? String.valueOf(groupRow.getId()) : headerName);
                titleView.setScrollX(0);
                titleView.setVisibility(View.VISIBLE);
                AppUtils.applyScaledTextSize(titleView, AppUtils.getTextSizeId(groupItemViewHolder.itemView.getContext()), 3);
            }
            if (groupCountView != null) {
                resetTextView(groupCountView);
                // The header's second text shows row.position, not a computed count.
                groupCountView.setText(String.valueOf(groupRow.position));
                groupCountView.setScrollX(0);
                groupCountView.setVisibility(View.VISIBLE);
                AppUtils.applyScaledTextSize(groupCountView, AppUtils.getTextSizeId(groupItemViewHolder.itemView.getContext()), 4);
            }
            if (groupItemViewHolder.expandIcon != null) {
                resetExpandIcon(groupItemViewHolder.expandIcon, expanded);
            }
            groupItemViewHolder.itemView.setActivated(expanded);
            groupItemViewHolder.itemView.setOnClickListener(new ItemClickListener(this, groupItemViewHolder, 1));
            groupItemViewHolder.itemView.setOnLongClickListener(new GroupItemLongClickListener(this, groupItemViewHolder, 1));
            groupItemViewHolder.itemView.setOnFocusChangeListener(new FocusChangeListener(groupItemViewHolder, 29));
            // The selected state copies focus at bind time, because resetHolder has just cleared
            // it and the bound view may already hold focus.
            boolean focused = groupItemViewHolder.itemView.hasFocus();
            groupItemViewHolder.itemView.setSelected(focused);
            if (titleView != null) {
                titleView.setSelected(focused);
            }
            groupItemViewHolder.itemView.setOnKeyListener(new ActionQueueHolder(this, 27));
            return;
        }

        GroupEntity groupEntity = groupRow.group;
        if (groupEntity == null) {
            return;
        }
        resetHolder(groupItemViewHolder);
        View accentView = groupItemViewHolder.accentView;
        TextView nameView = groupItemViewHolder.nameView;
        long groupId = groupEntity.getId();
        long groupPlaylistId = groupEntity.getPlaylistId();
        String displayName = groupEntity.getCustomName();
        // Name fallback order is custom name, then original name, then category id, then a fixed
        // string resource; blank values count as missing.
        if (displayName == null || displayName.trim().isEmpty()) {
            displayName = groupEntity.getOriginalName();
            if (displayName == null || displayName.trim().isEmpty()) {
                displayName = groupEntity.getCategoryId();
                if (displayName == null || displayName.trim().isEmpty()) {
                    displayName = this.activity.getString(R.string.text_groupe_sans_nom);
                }
            }
        }
        if (nameView != null) {
            resetTextView(nameView);
            nameView.setText(displayName);
            nameView.setScrollX(0);
            nameView.setVisibility(View.VISIBLE);
            AppUtils.applyScaledTextSize(nameView, AppUtils.getTextSizeId(groupItemViewHolder.itemView.getContext()), 3);
        }
        if (accentView != null) {
            // Only custom groups show the accent view. A blank or unparsable color string falls
            // back to one fixed default color instead of throwing.
            if (groupEntity.isCustom()) {
                accentView.setVisibility(View.VISIBLE);
                String accentColor = groupEntity.getAccentColor();
                int color;
                if (accentColor != null && !accentColor.trim().isEmpty()) {
                    try {
                        color = Color.parseColor(accentColor.trim());
                    } catch (IllegalArgumentException e) {
                        color = Color.parseColor("#FFB300");
                    }
                } else {
                    color = Color.parseColor("#FFB300");
                }
                accentView.setBackgroundColor(color);
            } else {
                accentView.setVisibility(View.GONE);
            }
        }
        bindCount(groupItemViewHolder, groupEntity);
        // Compares against the unboxed selectedGroupId. A null selectedPlaylistId matches any
        // playlist, as in findPosition.
        boolean selected = selectedGroupId != null && selectedGroupId == groupId
                && (selectedPlaylistId == null || selectedPlaylistId == groupPlaylistId);
        groupItemViewHolder.itemView.setSelected(selected);
        groupItemViewHolder.itemView.setActivated(selected);
        if (nameView != null) {
            nameView.setSelected(selected);
        }
        if (groupItemViewHolder.countView != null) {
            groupItemViewHolder.countView.setSelected(selected);
        }
        groupItemViewHolder.itemView.setOnClickListener(new ItemClickListener(this, groupItemViewHolder, 0));
        groupItemViewHolder.itemView.setOnLongClickListener(new GroupItemLongClickListener(this, groupItemViewHolder, 0));
        groupItemViewHolder.itemView.setOnFocusChangeListener(new GroupRowFocusListener(this, groupItemViewHolder, groupId, groupPlaylistId, 1));
        groupItemViewHolder.itemView.setOnKeyListener(new KeyEventRouter(this, groupItemViewHolder, 16));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows use the playlist header layout and groups use the drawer item; the view type
        // is passed on to GroupItemViewHolder.
        int layoutRes = viewType == 1 ? R.layout.integrated_playlist_header_item : R.layout.drawer_group_item_tv;
        View view = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        return new GroupItemViewHolder(view, viewType);
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
        // A reattached view is refreshed without a full bind: its texts are shown with focus-based
        // selection, and the expand icon and count are recomputed.
        super.onViewAttachedToWindow(groupItemViewHolder);
        rebindHolder(groupItemViewHolder);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
        // The holder is reset before it goes back to the pool, so no listener or animation from
        // its old row stays attached.
        resetHolder(groupItemViewHolder);
        super.onViewRecycled(groupItemViewHolder);
    }

    /**
     * Removes the first group with this id in any playlist and returns its former index, or -1 if
     * it is absent. displayItems is rebuilt, and a selection on the removed group is cleared
     * before notifyItemRemoved.
     */
    public final int removeGroup(long groupId) {
        int index = indexOfGroup(groupId);
        if (index < 0) {
            return -1;
        }
        GroupRow removed = rows.remove(index);
        displayItems = extractGroups(rows);
        GroupEntity rowGroup = removed.group;
        if (rowGroup != null && selectedGroupId != null && selectedGroupId == rowGroup.getId() && (selectedPlaylistId == null || selectedPlaylistId == rowGroup.getPlaylistId())) {
            selectedGroupId = null;
            selectedPlaylistId = null;
        }
        notifyItemRemoved(index);
        return index;
    }

    public final void refreshVisible(@Nullable RecyclerView recyclerView) {
        // Does nothing when the view shows another adapter. It touches only attached children, so
        // off-screen holders refresh on their next bind.
        if (recyclerView == null || recyclerView.getAdapter() != this) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (childViewHolder instanceof GroupItemViewHolder) {
                rebindHolder((GroupItemViewHolder) childViewHolder);
            }
        }
    }

    public final void rebindHolder(@NonNull GroupItemViewHolder groupItemViewHolder) {
        // Focus is read before resetView runs. groupCountView is always shown unselected.
        boolean focused = groupItemViewHolder.itemView.hasFocus();
        resetView(groupItemViewHolder.itemView);
        showSelectableText(groupItemViewHolder.nameView, focused);
        showSelectableText(groupItemViewHolder.countView, focused);
        showSelectableText(groupItemViewHolder.titleView, focused);
        showSelectableText(groupItemViewHolder.groupCountView, false);
        if (groupItemViewHolder.expandIcon != null) {
            // A holder with no binding position gets -1, so rowAt returns null and the icon is
            // shown collapsed.
            GroupRow row = rowAt(groupItemViewHolder.getBindingAdapterPosition());
            boolean expanded = row != null && row.isItem() && row.checked;
            resetExpandIcon(groupItemViewHolder.expandIcon, expanded);
        }
        GroupRow row = rowAt(groupItemViewHolder.getBindingAdapterPosition());
        GroupEntity groupEntity = row != null ? row.group : null;
        if (groupEntity != null) {
            // The count is recomputed because counts may have changed since the holder was last
            // bound.
            bindCount(groupItemViewHolder, groupEntity);
        }
    }

    public final void selectGroup(long groupId) {
        // Selects the group across playlists (null playlist id), but only when it is present;
        // otherwise the selection stays as it was.
        if (indexOfGroup(groupId) != -1) {
            setSelection(null, groupId);
        }
    }

    public final void selectGroupIn(long playlistId, long groupId) {
        if (indexOfGroupIn(playlistId, groupId) != -1) {
            setSelection(playlistId, groupId);
        }
    }

    public final void setSelection(@Nullable Long playlistId, @Nullable Long groupId) {
        // Does nothing when both ids already match. The old position is looked up before the
        // fields change, then both rows are rebound. A null groupId clears the selection and
        // rebinds only the old row.
        if (Objects.equals(selectedPlaylistId, playlistId)) {
            if (Objects.equals(selectedGroupId, groupId)) {
                return;
            }
        }
        Integer oldPosition = findPosition(selectedPlaylistId, selectedGroupId);
        Integer newPosition = findPosition(playlistId, groupId);
        selectedGroupId = groupId;
        selectedPlaylistId = playlistId;
        if (oldPosition != null) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition != null) {
            notifyItemChanged(newPosition);
        }
    }
}
