/*
 * Outer adapter for a search results screen. items holds one PagingState per section row, and each
 * bound AnimatedViewHolder is recorded in holdersByType under its row's HomeSection, so later
 * calls can reach the live inner SearchSectionItemAdapter without rebinding. The flag, filter and
 * checked-state setters push their values into every registered holder's inner adapter. Vertical
 * focus moves go through navigateFocus and moveFocus, which remember each section's inner focus
 * offset in scrollPositions. They then call focusItem, which scrolls with scrollToItem and either
 * focuses the bound holder directly or posts a ScrollToPositionRunnable.
 */
package app.epg3;

import android.support.v4.media.e_2;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the global search results screen.
 *
 * <p>Each item position represents a {@link HomeSection} whose results are shown in a
 * horizontal list inside the holder. The adapter provides helpers to query active holders,
 * refresh individual sections, manage row scroll positions, and move DPAD focus between
 * sections.
 */
public final class GlobalSearchAdapter extends RecyclerView.Adapter
{
    /**
     * The focus helpers treat a null entry, or one whose item list is empty, as an empty section
     * and skip it.
     */
    public final ArrayList<PagingState> items = new ArrayList<>();
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public final BaseActivity activity;
    public final e_2 mediaHost;
    /**
     * Holds at most one holder per section. onBindViewHolder overwrites the entry, and
     * onViewRecycled removes it only if the stored holder is the one being recycled, so a newer
     * binding for that section is not evicted.
     */
    public final EnumMap<HomeSection, AnimatedViewHolder> holdersByType;
    /**
     * Last inner focus offset per section. navigateFocus writes it, moveFocus reads it to restore
     * a row's position, and setItems clears it.
     */
    public final EnumMap<HomeSection, Integer> scrollPositions;
    public final HashMap searchFilters = new HashMap<>();
    public final HashMap stateFilters = new HashMap<>();
    public final int snapOffsetPx;
    public boolean sectionsExpanded;
    public boolean showExtras;
    public int selectedSection;
    public int selectedPosition;
    public int selectedOffset;
    public boolean pendingFocus;

    /**
     * Creates an empty adapter.
     *
     * @param activity  hosting activity.
     * @param mediaHost helper passed in by the hosting screen.
     */
    public GlobalSearchAdapter(BaseActivity activity, e_2 mediaHost)
    {
        super();
        this.holdersByType = new EnumMap<>(HomeSection.class);
        this.scrollPositions = new EnumMap<>(HomeSection.class);
        this.activity = activity;
        this.mediaHost = mediaHost;
        this.sectionsExpanded = false;
        this.showExtras = false;
        // 28 density-independent pixels converted to pixels: at density 2.0 this is round(56.0) =
        // 56, and at 1.5 it is 42. scrollToItem uses it as the top snap offset.
        snapOffsetPx = Math.round(activity.getResources().getDisplayMetrics().density * 28f);
        selectedSection = 0;
        selectedPosition = 0;
        selectedOffset = 0;
        pendingFocus = false;
    }

    /**
     * Attempts to focus the first non-empty section.
     *
     * @param itemsView the vertical list of sections.
     * @return {@code true} if a section was found and a focus request was issued.
     */
    public boolean focusFirstSection(RecyclerView itemsView)
    {
        for (int i = 0; i < items.size(); i++)
        {
            PagingState state = items.get(i);

            // Null or empty sections are skipped, so the first row with at least one item gets
            // focus; if every row is empty, nothing is requested.
            if (state == null || state.items.size() <= 0)
                continue;

            // Starts at inner offset 0, with immediate false, so a holder that is already laid out
            // is focused directly.
            focusItem(itemsView, i, 0, false);
            return true;
        }

        return false;
    }

    /** {@inheritDoc} -- one row per {@link HomeSection}. */
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Creates a {@link AnimatedViewHolder} that hosts both the section header and the
     * inner horizontal RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_global_search_all_section, parent, false);
        return new AnimatedViewHolder(this, view);
    }

    /**
     * Binds a {@link PagingState} for one section into the holder and registers it in
     * {@link #holdersByType} so it can be found by type later.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AnimatedViewHolder sectionHolder = (AnimatedViewHolder) holder;
        PagingState state = items.get(position);
        sectionHolder.bindRow(state);
        // Registration happens after bindRow, so the map always points to the holder most recently
        // bound for a section.
        holdersByType.put(state.section, sectionHolder);
    }

    /** Cleans up scroll listeners and unregisters from {@link #holdersByType}. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        AnimatedViewHolder sectionHolder = (AnimatedViewHolder) holder;
        super.onViewRecycled(sectionHolder);

        if (sectionHolder.rowData != null)
        {
            HomeSection type = sectionHolder.rowData.section;

            if (holdersByType.get(type) == sectionHolder)
                holdersByType.remove(type);
        }

        RecyclerView recyclerView = sectionHolder.itemsView;

        // The scroll listener and any pending focusTask are removed so a recycled holder gets no
        // callbacks for its old row. stickyEnabled, focusedPosition and rowData are then returned
        // to their unbound values before reuse.
        if (sectionHolder.scrollListener != null)
        {
            recyclerView.removeOnScrollListener(sectionHolder.scrollListener);
            sectionHolder.scrollListener = null;
        }

        recyclerView.removeCallbacks(sectionHolder.focusTask);
        sectionHolder.layoutManager.stickyEnabled = true;
        sectionHolder.focusedPosition = RecyclerView.NO_POSITION;
        sectionHolder.rowData = null;
    }

    public void setShowExtras(boolean show)
    {
        // An unchanged value returns early and avoids a full rebind.
        if (showExtras == show)
            return;

        showExtras = show;

        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            SearchSectionItemAdapter adapter = holder.adapter;

            // Only inner adapters whose flag differs are notified; the outer adapter is then
            // notified as a whole.
            if (adapter.showSubtitles != show)
            {
                adapter.showSubtitles = show;
                adapter.notifyDataSetChanged();
            }
        }

        notifyDataSetChanged();
    }

    /** Replaces the entire section list. */
    public void setItems(List data)
    {
        // Registrations and saved offsets are keyed by section, so they are cleared with the data
        // and cannot point at rows from the old list. A null list leaves the adapter empty.
        items.clear();
        holdersByType.clear();
        scrollPositions.clear();

        if (data != null) items.addAll(data);

        notifyDataSetChanged();
    }

    public void focusItem(RecyclerView rows, int index, int offset, boolean immediate)
    {
        // An out-of-range index is ignored without scrolling.
        if (index < 0 || index >= items.size())
            return;

        // The row is scrolled first so its holder may already exist for the lookup below. The same
        // flag is passed on to scrollToItem as its smooth argument.
        scrollToItem(rows, index, immediate);
        RecyclerView.ViewHolder holder2 = rows.findViewHolderForAdapterPosition(index);

        // Direct focus happens only when immediate is false and the row's holder is already bound.
        // Otherwise a ScrollToPositionRunnable is posted with a one-element counter starting at 0,
        // which the runnable shares across its runs.
        if (!immediate && holder2 instanceof AnimatedViewHolder)
        {
            AnimatedViewHolder holder = (AnimatedViewHolder) holder2;
            holder.focusItem(offset);
            return;
        }

        int[] attempts = {0};
        rows.post(new ScrollToPositionRunnable(this, rows, index, immediate, attempts, offset));
    }

    public void scrollToItem(RecyclerView rows, int index, boolean smooth)
    {
        RecyclerView.LayoutManager recyclerLayoutManager = rows.getLayoutManager();
        int offset = snapOffsetPx;

        // A TopSnappingLinearLayoutManager snaps the row with snapOffsetPx in both modes. With any
        // other manager, a smooth request uses plain smoothScrollToPosition with no offset. An
        // instant request uses scrollToPositionWithOffset on a LinearLayoutManager and falls back
        // to scrollToPosition for any other manager.
        if (recyclerLayoutManager instanceof TopSnappingLinearLayoutManager)
        {
            TopSnappingLinearLayoutManager linearLayoutManager = (TopSnappingLinearLayoutManager) recyclerLayoutManager;

            if (smooth) linearLayoutManager.smoothScrollToPositionTopSnap(rows, index, offset);
            else linearLayoutManager.scrollToPositionTopSnap(rows, index, offset);
        }
        else if (smooth)
        {
            rows.smoothScrollToPosition(index);
            return;
        }
        else
        {
            if (recyclerLayoutManager instanceof LinearLayoutManager)
            {
                LinearLayoutManager linearLayoutManager2 = (LinearLayoutManager) recyclerLayoutManager;
                linearLayoutManager2.scrollToPositionWithOffset(index, offset);
                return;
            }

            rows.scrollToPosition(index);
        }
    }

    /**
     * Moves DPAD focus between sections vertically, skipping empty sections.
     *
     * @param direction {@code -1} = up (previous section), {@code 1} = down (next section).
     * @return {@code true} if focus was moved to the neighbouring section.
     */
    public boolean moveFocus(RecyclerView rows, int index, int offset, int direction)
    {
        if (direction == 0 || index < 0 || index >= items.size())
            return false;

        // The direction is normalised to a single step, so -5 moves one row up, the same as -1.
        int step = direction < 0 ? -1 : 1;
        int nextIndex = index;
        PagingState candidate;

        // Walks from index one row at a time, skipping null or empty sections, and sets nextIndex
        // to -1 after passing either end. Example: item counts [3, 0, 2], index 0, direction 1:
        // row 1 is empty and skipped, so row 2 is chosen. From row 2 going down, the walk falls
        // off the end and returns false.
        do
        {
            nextIndex += step;

            if (nextIndex < 0 || nextIndex >= items.size())
            {
                nextIndex = -1;
                break;
            }

            candidate = items.get(nextIndex);
        }
        while (candidate == null || candidate.items.size() <= 0);

        if (nextIndex == -1)
            return false;

        PagingState data = items.get(nextIndex);

        if (data == null || data.items.size() <= 0)
            return false;

        HomeSection HomeSection = data.section;
        Integer saved = scrollPositions.get(HomeSection);
        // A saved non-negative offset for the target section wins over the caller's offset, so
        // returning to a row restores its last inner position. pendingFocus is passed as
        // immediate.
        int offsetInRow = saved != null && saved >= 0 ? saved : offset;
        focusItem(rows, nextIndex, offsetInRow, pendingFocus);
        return true;
    }

    public void setSectionFocusable(int index, boolean value)
    {
        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            // Every registered holder's inner adapter gets the same call, with -1L for both long
            // arguments.
            holder.adapter.updateChannelChecked(-1L, index, -1L, value);
        }
    }

    /**
     * Walks the vertical focus from the given position in the outer RecyclerView.
     *
     * @param direction {@code -1} = up, {@code 1} = down.
     * @return {@code true} if focus moved to an adjacent section.
     */
    public boolean navigateFocus(RecyclerView rows, int direction)
    {
        if (direction == 0 || items.isEmpty())
            return false;

        // Only a focused view inside an AnimatedViewHolder row counts. With no focus, or focus
        // elsewhere, the method returns false without moving.
        View focusedView = rows.findFocus();
        android.graphics.Point fallbackPos = null;

        if (focusedView != null)
        {
            View itemView = rows.findContainingItemView(focusedView);
            RecyclerView.ViewHolder holder = itemView == null ? null : rows.getChildViewHolder(itemView);

            if (holder instanceof AnimatedViewHolder)
            {
                AnimatedViewHolder sectionHolder = (AnimatedViewHolder) holder;
                // The binding position is NO_POSITION while the row is pending an update; such a
                // row is treated like no focus.
                int index = sectionHolder.getBindingAdapterPosition();

                if (index != RecyclerView.NO_POSITION && index < items.size())
                {
                    int offset = sectionHolder.currentFocusPosition();
                    PagingState data = items.get(index);

                    if (data != null && data.section != null && offset >= 0)
                    {
                        HomeSection type = data.section;
                        // The current inner offset is saved before leaving, so moveFocus can
                        // restore it when focus comes back to this section. A negative offset is
                        // not saved, but it is still passed on.
                        scrollPositions.put(type, offset);
                    }

                    // Point is used only as a pair: x is the row index and y is the inner offset.
                    fallbackPos = new android.graphics.Point(index, offset);
                }
            }
        }

        if (fallbackPos != null)
        {
            return moveFocus(rows, fallbackPos.x, fallbackPos.y, direction);
        }

        return false;
    }

    /** Returns the view that should take focus for the given section, or {@code null}. */
    public View getSectionView(HomeSection type)
    {
        AnimatedViewHolder holder = holdersByType.get(type);

        if (holder != null)
        {
            RecyclerView rv = holder.itemsView;
            View focusCandidate = holder.actionButton;

            // The preference order is the action button if it is attached and visible, then the
            // view already focused in the inner list, then the view at the holder's focus
            // position, then the inner list itself if attached.
            if (focusCandidate != null && focusCandidate.isAttachedToWindow() && focusCandidate.getVisibility() == View.VISIBLE)
                return focusCandidate;

            focusCandidate = rv.findFocus();

            if (focusCandidate != null && focusCandidate.isAttachedToWindow())
                return focusCandidate;

            int pos = holder.currentFocusPosition();
            // A negative focus position such as -1 is clamped to 0, so the first inner item is
            // tried.
            focusCandidate = holder.layoutManager.findViewByPosition(Math.max(0, pos));

            if (focusCandidate != null && focusCandidate.isAttachedToWindow())
                return focusCandidate;

            return rv.isAttachedToWindow() ? rv : null;
        }

        return null;
    }

    public int indexOfSection(HomeSection type)
    {
        // Linear search that returns the first row with this section, or -1 when none matches.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).section == type)
                return i;
        return -1;
    }

    public void setSectionsExpanded(boolean enabled)
    {
        if (sectionsExpanded == enabled)
            return;

        sectionsExpanded = enabled;

        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            SearchSectionItemAdapter adapter = holder.adapter;

            if (adapter.fetchEnabled != enabled)
            {
                adapter.fetchEnabled = enabled;
                adapter.notifyDataSetChanged();
            }
        }

        notifyDataSetChanged();
    }

    public void setStateFilters(HashMap map)
    {
        // putAll copies the entries, so later changes to the caller's map are not seen here. Each
        // holder receives the adapter's own map instance.
        stateFilters.clear();

        if (map != null) stateFilters.putAll(map);

        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            holder.adapter.setCategoryNames(stateFilters);
        }
    }

    public void setSectionEnabled(int id, boolean enabled)
    {
        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            holder.adapter.updateSerieChecked(-1L, id, -1L, enabled);
        }
    }

    public void setSearchFilters(Map map)
    {
        searchFilters.clear();

        if (map != null) searchFilters.putAll(map);

        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            holder.adapter.setExtraTexts(searchFilters);
        }
    }

    /** Refreshes the cached data for a single section or falls back to a full {@code notifyItemChanged}. */
    public void refreshSection(HomeSection type)
    {
        int index = indexOfSection(type);

        if (index != -1)
        {
            AnimatedViewHolder holder = holdersByType.get(type);

            // A holder still bound at the same position is rebound in place with bindRow. If it
            // has moved or none is registered, notifyItemChanged lets RecyclerView rebind the row.
            // A section missing from items is ignored.
            if (holder != null && holder.getBindingAdapterPosition() == index)
            {
                PagingState data = items.get(index);
                holder.bindRow(data);
            }
            else
            {
                notifyItemChanged(index);
            }
        }
    }

    public void setSectionSelected(int id, boolean selected)
    {
        for (AnimatedViewHolder holder : holdersByType.values())
        {
            if (holder == null)
                continue;

            holder.adapter.updateFilmChecked(-1L, id, -1L, selected);
        }
    }
}
