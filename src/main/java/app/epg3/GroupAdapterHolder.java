/*
 * Shows a filtered list of channel groups in a RecyclerView and routes key presses and focus
 * changes through a ChannelKeyNavigator. The full, unfiltered list is kept in groups, while the
 * ListAdapter shows only the groups that filterVisible lets through. That filter combines per-id
 * overrides from selectionState, each group's own visibility flag, and the setting for the
 * all-live group. Whenever a new list is committed, onCurrentListChanged scrolls to
 * selectedPosition, unless focus already sits in the list or the navigator is active. A row is
 * marked selected when its group id equals focusedGroupId and focus is not inside that row.
 */
package app.epg3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.LiveSize;
import app.core.NavigatorAppearance;
import app.expand.ChannelKeyNavigator;
import app.expand.KeyHandler;
import app.misc.MultiRoleHandler;
import app.sports.ItemDiffCallback;
import app.ui.KeyEventRouter;
import app.ui.SwitchingFocusListener;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListAdapter whose shown list is always the filtered form of groups, and which also acts as the
 * KeyHandler for its rows.
 */
public final class GroupAdapterHolder extends androidx.recyclerview.widget.ListAdapter
        implements KeyHandler {

    // =========================================================
    // CONSTANTS
    // =========================================================

    private static final int INVALID_POSITION = RecyclerView.NO_POSITION;

    // =========================================================
    // DEPENDENCIES
    // =========================================================

    public final Context context;
    public final PlayerHostAdapter listener;

    /**
     * Focus tasks are posted on the main thread through this handler; on detach every message
     * queued on it is removed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Arrow and key navigation go through this helper, which receives the adapter's keyMapper in
     * the constructor and the RecyclerView on attach.
     */
    public final ChannelKeyNavigator focusHelper =
            new ChannelKeyNavigator();

    /**
     * Set on attach and cleared on detach only if the detached view is this same instance, so a
     * late detach of an old view does not clear a newer one.
     */
    public RecyclerView recyclerView;

    // =========================================================
    // STATE
    // =========================================================

    public int selectedPosition = INVALID_POSITION;

    /**
     * Holds the last focus state reported to onFocusChanged; a repeat of the same value is
     * ignored.
     */
    public boolean recyclerHasFocus = false;
    public boolean enabled = true;
    /**
     * A one-shot flag: when set, the next list commit skips its scroll, and every exit from
     * onCurrentListChanged clears it again.
     */
    public boolean skipNextFocus = false;

    /**
     * Long.MIN_VALUE means no group is focused; otherwise it is compared against
     * GroupEntity.getId() to find the marked row.
     */
    public long focusedGroupId = Long.MIN_VALUE;

    /**
     * cancelPendingScroll removes this task from the handler and clears the field.
     */
    public androidx.media3.common.video.TaskRunnable pendingScroll;

    /**
     * Per-group-id visibility overrides: true shows a group and false hides it; a group with no
     * entry falls back to its own isVisible flag.
     */
    public Map<Long, Boolean> selectionState = Collections.emptyMap();
    // =========================================================
    // DATA
    // =========================================================

    public List<GroupEntity> groups = Collections.emptyList();

    // =========================================================
    // CONSTRUCTOR
    // =========================================================

    public GroupAdapterHolder(
            final Context context,
            final ItemDiffCallback diffCallback,
            final PlayerHostAdapter listener) {

        // ListAdapter uses this callback to diff each submitted list against the one currently
        // shown.
        super(diffCallback);

        this.context = context;
        this.listener = listener;

        focusHelper.keyMapper = new MultiRoleHandler(this, 27);
    }

    // =========================================================
    // PUBLIC API — FOCUS CONTROL
    // =========================================================

    public void setSelectedPosition(final int position) {

        // An unchanged position, or one below -1, returns early, and below -1 resets to -1; for
        // example -5 becomes -1, while -1 itself falls through and clears the selection.
        if (position == selectedPosition || position < -1) {

            if (position < -1) {
                selectedPosition = INVALID_POSITION;
            }

            return;
        }

        // Sécurité clamp
        if (position >= getCurrentList().size()) {
            selectedPosition = INVALID_POSITION;
            return;
        }

        selectedPosition = position;
    }

    public void setSelectionState(final Map<Long, Boolean> newState) {

        final Map<Long, Boolean> target;

        // Null and empty maps both become the same empty map, so passing one after the other
        // counts as no change.
        if (newState == null || newState.isEmpty()) {
            target = Collections.emptyMap();
        } else {
            target = new HashMap<>(newState);
        }

        if (selectionState.equals(target)) {
            return;
        }

        selectionState = target;

        // With no stored groups there is nothing to filter again; the new state takes effect on
        // the next submitList.
        if (groups.isEmpty()) {
            return;
        }

        final ArrayList<GroupEntity> snapshot =
                new ArrayList<>(groups);

        groups = snapshot.isEmpty()
                ? Collections.emptyList()
                : new ArrayList<>(snapshot);

        final ArrayList<GroupEntity> filtered =
                filterVisible(snapshot);

        // super.submitList is called directly, skipping this class's override, so groups keeps the
        // full list and is not replaced by the filtered one.
        super.submitList(filtered, null);
    }

    // =========================================================
    // LIST CONTROL
    // =========================================================

    @Override
    public void submitList(
            final List list,
            final Runnable commitCallback) {

        // The full list is kept before filtering so that a later setSelectionState can filter
        // again from every group; a null list becomes empty here, and filterVisible then returns
        // null, which ListAdapter treats as an empty list.
        groups = (list == null || list.isEmpty())
                ? Collections.emptyList()
                : new ArrayList<>(list);

        final ArrayList<GroupEntity> visible =
                filterVisible(list);

        super.submitList(visible, commitCallback);
    }

    @Override
    public void onCurrentListChanged(final List previousList, final List visibleList) {

        // The navigator is told about every commit before any early return, even when no scroll
        // follows.
        focusHelper.onDataChanged();

        final int pos = selectedPosition;
        final int listSize = visibleList.size();

        // No scroll when nothing is selected, when the selection lies past the new list's end, or
        // when skipNextFocus was set.
        if (pos == INVALID_POSITION || pos >= listSize || skipNextFocus) {

            skipNextFocus = false;
            return;
        }

        // --------------------------------------------------
        // Si un enfant a déjà le focus → ne rien faire
        // --------------------------------------------------

        if (recyclerView != null && recyclerView.hasFocus()) {
            skipNextFocus = false;
            return;
        }

        // --------------------------------------------------
        // Si focusHelper gère déjà la navigation → ne pas interférer
        // --------------------------------------------------

        if (focusHelper.isActive()) {
            skipNextFocus = false;
            return;
        }

        // --------------------------------------------------
        // Scroll simple uniquement si RecyclerView existe
        // --------------------------------------------------

        if (recyclerView == null || pos == INVALID_POSITION || focusHelper.isActive()) {
            skipNextFocus = false;
            return;
        }

        final RecyclerView rv = recyclerView;

        // This returns null when the row is not laid out yet; in that case the position goes to an
        // IntArgUiActionTask posted on the RecyclerView instead of being scrolled now.
        final RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);

        if (vh instanceof SimpleViewHolder) {

            scrollToHolder((SimpleViewHolder) vh);

        } else {

            rv.post(new IntArgUiActionTask(this,rv,pos,2));
        }

        skipNextFocus = false;
    }

    // =========================================================
    // SCROLL LOGIC
    // =========================================================

    public void scrollToHolder(SimpleViewHolder vh) {

        // Scrolling needs an attached RecyclerView, an idle navigator and a
        // StickyFocusLinearLayoutManager; if any one is missing, nothing happens.
        if (recyclerView == null || !recyclerView.isAttachedToWindow()) {
            return;
        }

        if (focusHelper.isActive()) {
            return;
        }

        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        if (!(lm instanceof StickyFocusLinearLayoutManager)) {
            return;
        }

        // The holder's own adapter position is used, and it is NO_POSITION when the holder has
        // been removed or is not bound.
        final int pos = vh.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(recyclerView, pos);
    }

    public void cancelPendingScroll() {

        if (pendingScroll != null) {

            handler.removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
    }

    // =========================================================
    // FILTER LOGIC
    // =========================================================

    public ArrayList<GroupEntity> filterVisible(
            final List<GroupEntity> source) {

        if (source == null) {
            return null;
        }

        final int size = source.size();

        final ArrayList<GroupEntity> out =
                new ArrayList<>(size);

        for (int i = 0; i < size; i++) {

            final GroupEntity group = source.get(i);

            boolean visible;

            if (group == null) {

                visible = false;

            } else if (AppUtils.isAllLiveGroup(group) && !AppUtils.isTvAllGroupEnabled(context)) {

                visible = false;

            } else {

                final Boolean state = selectionState.get(group.getId());

                visible = state != null
                        ? state
                        : group.isVisible();
            }

            if (visible) {
                out.add(group);
            }
        }

        return out;
    }

    // =========================================================
    // HELPERS
    // =========================================================

    public int findFocusedGroupIndex() {

        if (focusedGroupId == Long.MIN_VALUE) {
            return INVALID_POSITION;
        }

        final List<GroupEntity> list = getCurrentList();

        final int size = list.size();

        for (int i = 0; i < size; i++) {

            final GroupEntity g = list.get(i);

            if (g.getId() == focusedGroupId) {
                return i;
            }
        }

        return INVALID_POSITION;
    }

    /**
     * Returns null for any position outside the shown list, so callers can pass -1 safely.
     */
    public GroupEntity getGroupAt(final int position) {

        if (position < 0 || position >= getCurrentList().size()) {
            return null;
        }

        return (GroupEntity) getItem(position);
    }

    // =========================================================
    // FOCUS ENGINE
    // =========================================================

    @Override
    public boolean onKey(final KeyEvent event) {
        // The key is handled relative to selectedPosition, not to the row that currently has
        // focus.
        return focusHelper.handleChannelKey(selectedPosition, event);
    }

    /**
     * Acts only when the focus state actually changes, and only when the focused group is in the
     * shown list; the work is then posted on the main handler with that index.
     */
    public void onFocusChanged(boolean hasFocus) {

        if (recyclerHasFocus == hasFocus) {
            return;
        }

        recyclerHasFocus = hasFocus;

        final int focusedIndex = findFocusedGroupIndex();

        if (focusedIndex == INVALID_POSITION) {
            return;
        }

        handler.post(new androidx.media3.effect.ViewActionTask(this, focusedIndex, 24));
    }

    // =========================================================
    // ADAPTER CALLBACKS
    // =========================================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to itself.
        final View v =
                LayoutInflater.from(context)
                        .inflate(R.layout.item_channel_group_navigator, parent, false);

        final SimpleViewHolder holder = new SimpleViewHolder(v);

        holder.titleView = (TextView) v.findViewById(R.id.group_name);
        holder.root = v.findViewById(R.id.group_accent);

        final TextView title = holder.titleView;

        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setHorizontallyScrolling(true);
        title.setSingleLine(true);

        return holder;
    }

    @Override
    public void onBindViewHolder(
            final RecyclerView.ViewHolder holder,
            final int position) {

        bindGroup((SimpleViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(
            final RecyclerView.ViewHolder holder,
            final int position,
            final List payloads) {

        final SimpleViewHolder vh = (SimpleViewHolder) holder;

        // An empty payload list means a full bind; "SELECTION_CHANGED" refreshes only the selected
        // state; any other payload goes to the default, which does a full bind.
        if (payloads.isEmpty()) {
            bindGroup(vh, position);
            return;
        }

        if (payloads.contains("SELECTION_CHANGED")) {

            final boolean selected = isItemSelected(position);

            vh.itemView.setSelected(selected);
            return;
        }

        super.onBindViewHolder(vh, position, payloads);
    }

    // =========================================================
    // BIND LOGIC
    // =========================================================

    public void bindGroup(final SimpleViewHolder holder, final int position) {

        // Takes the custom name when it is set, otherwise the original name, the same rule used
        // when matching titles elsewhere.
        final GroupEntity group = (GroupEntity) getItem(position);

        final String displayName =
                group.getCustomName() != null
                        ? group.getCustomName()
                        : group.getOriginalName();

        final View itemView = holder.itemView;

        TextView title = holder.titleView;
        NavigatorAppearance.applyAppearance(itemView);

        title.setText(displayName);

        title.setTextColor(NavigatorAppearance.getTextColorList(context));

        AppUtils.applyScaledTextSize(title, AppUtils.getTextSizeId(context), 3);

        LiveSize liveSize = LiveSize.fromKey(NavigatorAppearance.getStringPref(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "navigator_group_title_size"));

        // Multiplies the current pixel text size by the scale chosen in the
        // navigator_group_title_size preference; for example, 20 px with a scale of 1.2 gives 24
        // px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()  *liveSize.scale);

        NavigatorAppearance.applyTextStyleFont(title);

        View root = holder.root;
        // Non-custom groups hide the accent view with GONE, so it takes no space. A custom group
        // with no accent, or only spaces, keeps the space but stays INVISIBLE. An accent that does
        // not parse falls back to the fixed color "#FFB300".
        if (!group.isCustom()) {

            // Reset visuel complet
            root.setBackgroundColor(Color.TRANSPARENT);
            root.setVisibility(View.GONE);

        } else {

            String accent = group.getAccentColor();

            Integer parsedColor = null;

            if (accent != null && !accent.trim().isEmpty()) {
                try {
                    parsedColor = Color.parseColor(accent.trim());
                } catch (IllegalArgumentException ignored) {
                    parsedColor = Color.parseColor("#FFB300");
                }
            }

            if (parsedColor == null) {

                // Couleur absente
                root.setBackgroundColor(Color.TRANSPARENT);
                root.setVisibility(View.INVISIBLE);

            } else {

                // Couleur définie
                root.setBackgroundColor(parsedColor);
                root.setVisibility(View.VISIBLE);
            }
        }

        // The selected state is recomputed on every bind, because it depends on focusedGroupId and
        // on where focus is at this moment.
        final boolean selected = isItemSelected(position);

        itemView.setSelected(selected);

        // CLICK
        itemView.setOnClickListener(new ActionClickListener(this, holder, 27));

        // FOCUS
        itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, holder, 17));

        itemView.setOnKeyListener(new KeyEventRouter(this, holder, 21));
    }

    /**
     * True when the group at this position is the focused group and focus is not inside this row.
     * With focusedGroupId 7 at position 2: focus on row 5 gives true, focus on row 2 gives false,
     * and no focus at all gives true.
     */
    public boolean isItemSelected(final int position) {

        if (position == INVALID_POSITION) {
            return false;
        }

        final GroupEntity group = getGroupAt(position);

        if (group == null || group.getId() != focusedGroupId) {
            return false;
        }

        // --------------------------------------------------
        // Sélectionné, sauf si l'élément lui-même a le focus
        // --------------------------------------------------

        if (recyclerView == null || position == INVALID_POSITION) {
            return true;
        }

        final View focused =
                recyclerView.findFocus();

        if (focused == null) {
            return true;
        }

        final View childView =
                recyclerView.findContainingItemView(focused);

        if (childView == null) {
            return true;
        }

        final RecyclerView.ViewHolder focusedVh =
                recyclerView.getChildViewHolder(childView);

        return focusedVh == null
                || focusedVh.getBindingAdapterPosition() != position;
    }

    // =========================================================
    // LIFECYCLE
    // =========================================================

    @Override
    public void onAttachedToRecyclerView(final RecyclerView rv) {

        super.onAttachedToRecyclerView(rv);

        this.recyclerView = rv;
        focusHelper.attachRecyclerView(rv);
        // Starts from the view's real focus state, so the first onFocusChanged call compares
        // against a correct value.
        recyclerHasFocus = rv.hasFocus();
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView rv) {

        super.onDetachedFromRecyclerView(rv);

        focusHelper.detachRecyclerView(rv);
        if (recyclerView == rv) {
            recyclerView = null;
        }

        recyclerHasFocus = false;

        cancelPendingScroll();
        // All tasks posted on this handler are dropped on detach, including the focus tasks queued
        // by onFocusChanged.
        handler.removeCallbacksAndMessages(null);
    }
}
