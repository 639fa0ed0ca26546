/*
 * Drives the outer vertical list of My Wave rows, with one SectionData in sections per row. Each
 * bind pushes that row's title, query and items into the holder's own CardAdapter through a
 * DiffUtil pass. positionMemory maps a section header to the card position to return to, and it is
 * read both when a row is rebound under a new header and by restoreScrollPosition. Row ids come
 * from the header key, so rows are matched by section rather than by position, and all rows share
 * one RecycledViewPool.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.MultiTypeDiffAdapter;
import app.epg3.MyWaveCallbacks;
import app.prefs.RowBindAction;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adaptateur vertical de l'écran « My Wave » : chaque section est une ligne avec son titre,
 * son bouton d'ouverture et sa propre liste horizontale, dont la position est mémorisée par section.
 */
public final class MyWaveSectionAdapter extends RecyclerView.Adapter {
    /**
     * Shared marker passed as the payload of refreshSection's notifyItemChanged; it carries no
     * data, only identity.
     */
    public static final Object PAYLOAD_CHANGE = new Object();
    public final FocusScroller binder;
    public final ItemHost host;
    public final MyWaveCallbacks backdropLoader;
    public final MyWaveCallbacks posterLoader;
    public final MyWaveCallbacks logoLoader;
    public final MyWaveCallbacks trailerLoader;
    public final MyWaveCallbacks thumbnailLoader;
    /**
     * Keyed by SectionId, with Integer card positions as values; a header with no entry is treated
     * as position 0.
     */
    public final HashMap positionMemory = new HashMap();
    public final ArrayList sections = new ArrayList();
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Handed to each row's CardAdapter on every bind.
     */
    public String currentQuery;

    /**
     * Compares field by field, using null-safe TextUtils.equals for strings. Rating uses
     * Double.compare, so two NaN ratings count as equal while 0.0 and -0.0 do not.
     */
    public static boolean areContentsSame(MediaItem2 oldItem, MediaItem2 newItem) {
        if (!TextUtils.equals(oldItem.buildKey(), newItem.buildKey())
                || !TextUtils.equals(oldItem.tmdbId, newItem.tmdbId)
                || oldItem.playable != newItem.playable
                || oldItem.watchable != newItem.watchable
                || oldItem.hero != newItem.hero
                || oldItem.local != newItem.local
                || oldItem.localId != newItem.localId
                || oldItem.localPosition != newItem.localPosition
                || oldItem.flagged != newItem.flagged
                || oldItem.type != newItem.type
                || Double.compare(oldItem.rating, newItem.rating) != 0
                || !TextUtils.equals(oldItem.title, newItem.title)
                || !TextUtils.equals(oldItem.description, newItem.description)
                || !TextUtils.equals(oldItem.releaseDate, newItem.releaseDate)
                || !TextUtils.equals(oldItem.posterUrl, newItem.posterUrl)
                || !TextUtils.equals(oldItem.backdropUrl, newItem.backdropUrl)
                || !TextUtils.equals(oldItem.logoUrl, newItem.logoUrl)
                || !TextUtils.equals(oldItem.trailerUrl, newItem.trailerUrl)
                || !TextUtils.equals(oldItem.thumbnailUrl, newItem.thumbnailUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Adds the source to areContentsSame. The same reference, including both null, matches, and
     * one null against a non-null source does not; otherwise percent and label must agree.
     */
    public static boolean areItemsSame(MediaItem2 oldItem, MediaItem2 newItem) {
        if (!areContentsSame(oldItem, newItem)) {
            return false;
        }
        ClampedPercent oldSource = oldItem.source;
        ClampedPercent newSource = newItem.source;
        if (oldSource == newSource) {
            return true;
        }
        return oldSource != null
                && newSource != null
                && oldSource.percent == newSource.percent
                && TextUtils.equals(oldSource.label, newSource.label);
    }

    /**
     * Looks the key up first. If the key is null or absent, the fallback is clamped into the list:
     * with 5 items, a fallback of 9 gives 4 and -3 gives 0. An empty list gives -1.
     */
    public static int findItemPosition(List items, String keyToFind, int fallbackPosition) {
        if (keyToFind != null) {
            for (int i = 0; i < items.size(); i++) {
                MediaItem2 item = (MediaItem2) items.get(i);
                if (keyToFind.equals(item.buildKey())) {
                    return i;
                }
            }
        }
        if (items.isEmpty()) {
            return -1;
        }
        return Math.max(0, Math.min(fallbackPosition, items.size() - 1));
    }

    public MyWaveSectionAdapter(ItemHost host,
                         MyWaveCallbacks backdropLoader,
                         MyWaveCallbacks posterLoader,
                         MyWaveCallbacks logoLoader,
                         MyWaveCallbacks trailerLoader,
                         MyWaveCallbacks thumbnailLoader) {
        this.binder = new FocusScroller(this);
        this.host = host;
        this.backdropLoader = backdropLoader;
        this.posterLoader = posterLoader;
        this.logoLoader = logoLoader;
        this.trailerLoader = trailerLoader;
        this.thumbnailLoader = thumbnailLoader;
        // Stable ids depend on getItemId returning the same value for a section wherever it sits
        // in the list.
        setHasStableIds(true);
    }

    public void restoreScrollPosition(RecyclerView parent, int rowPosition) {
        if (rowPosition < 0 || rowPosition >= sections.size()) {
            return;
        }
        SectionId header = ((SectionData) sections.get(rowPosition)).header;
        Integer saved = (Integer) positionMemory.get(header);
        int restoreTo = saved == null ? 0 : saved.intValue();
        binder.attach(parent, header, restoreTo, true);
    }

    public long getItemId(int position) {
        if (position < 0 || position >= sections.size()) {
            return RecyclerView.NO_ID;
        }
        // Hashes the header key, so the id follows the section across reorders; out-of-range
        // positions report NO_ID.
        return ((SectionData) sections.get(position)).header.toKey().hashCode();
    }

    public void scrollToRowPosition(RecyclerView parent, int rowPosition, int targetPosition) {
        if (rowPosition < 0 || rowPosition >= sections.size()) {
            return;
        }
        SectionId header = ((SectionData) sections.get(rowPosition)).header;
        binder.attach(parent, header, targetPosition, false);
    }

    /**
     * Linear scan using SectionId.equals, returning -1 when no row has that header.
     */
    public int indexOfSection(SectionId sorting) {
        for (int i = 0; i < sections.size(); i++) {
            if (((SectionData) sections.get(i)).header.equals(sorting)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when the section is gone or the card index falls outside its items, so callers
     * must handle a missing key.
     */
    public String getItemKeyAt(SectionId sectionHeader, int cardPosition) {
        int rowIndex = indexOfSection(sectionHeader);
        if (rowIndex < 0) {
            return null;
        }
        List items = ((SectionData) sections.get(rowIndex)).items;
        if (cardPosition < 0 || cardPosition >= items.size()) {
            return null;
        }
        return ((MediaItem2) items.get(cardPosition)).buildKey();
    }

    public void refreshSection(RecyclerView parent, SectionId sorting) {
        // Ignores calls for a RecyclerView that no longer uses this adapter.
        if (parent.getAdapter() != this) {
            return;
        }
        // RecyclerView throws if an adapter notifies it while it is computing layout, so the
        // refresh is posted to run later instead.
        if (parent.isComputingLayout()) {
            parent.post(new androidx.fragment.app.PostedFollowUp(this, parent, sorting, 8));
            return;
        }
        // Only the first row with a matching header is notified.
        for (int i = 0; i < sections.size(); i++) {
            if (!sorting.equals(((SectionData) sections.get(i)).header)) {
                continue;
            }
            notifyItemChanged(i, PAYLOAD_CHANGE);
            break;
        }
    }

    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView parent) {
        binder.reset();
        super.onDetachedFromRecyclerView(parent);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_my_wave_section, parent, false);
        return new MyWaveSectionViewHolder(itemView, this, host, backdropLoader, posterLoader, logoLoader, trailerLoader, thumbnailLoader, viewPool);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        MyWaveSectionViewHolder holder = (MyWaveSectionViewHolder) holderBase;
        SectionData newSection = (SectionData) sections.get(position);
        CardAdapter rowAdapter = holder.rowAdapter;
        RecyclerView itemsView = holder.itemsView;
        // holder.adapter is the adapter the holder was created with. Its currentQuery and
        // positionMemory are read below.
        MyWaveSectionAdapter section = holder.adapter;
        rowAdapter.updateQuery(itemsView, section.currentQuery);
        SectionData prev = holder.section;
        // A fresh holder, or one rebound to a different header, counts as a sort change. Clearing
        // lastVisible makes the next updateOpenButton apply the button state rather than trust the
        // cached one.
        boolean sortChanged = prev == null || !prev.header.equals(newSection.header);
        if (sortChanged) {
            holder.lastVisible = null;
        }
        holder.section = newSection;
        Context context = holder.itemView.getContext();
        TextView titleView = holder.titleView;
        String str = newSection.title;
        List items = newSection.items;
        SectionId sorting = newSection.header;
        String title;
        // An explicit title wins. Otherwise the header kind picks a string resource, and a null
        // kind means a custom group row.
        if (!TextUtils.isEmpty(str)) {
            title = newSection.title;
        } else {
            SectionType kind = sorting.kind;
            int titleRes;
            if (kind == null) {
                titleRes = R.string.custom_groups_header_title;
            } else {
                int ordinal = kind.ordinal();
                // Maps SectionType ordinals 0 to 4 in declaration order; any other ordinal, such
                // as UPCOMING at 5, gets the upcoming title. Reordering the enum changes which
                // title each row shows.
                titleRes = ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? R.string.ui_my_wave_upcoming : R.string.ui_my_wave_top_rated : R.string.ui_my_wave_popular : R.string.ui_my_wave_trending : R.string.ui_my_wave_recent_releases : R.string.ui_my_wave_last_added;
            }
            title = context.getString(titleRes);
        }
        titleView.setText(title);
        ArrayList currentItems = rowAdapter.items;
        // Both lists are copied before diffing, so the diff compares fixed snapshots even though
        // currentItems is cleared next.
        ArrayList oldList = new ArrayList(currentItems);
        ArrayList newList = new ArrayList(items);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MultiTypeDiffAdapter(oldList, newList, 1), true);
        rowAdapter.sort = sorting;
        // The row's backing list must already hold the new items when the diff result is
        // dispatched, which is why the dispatch comes after this swap.
        currentItems.clear();
        currentItems.addAll(newList);
        result.dispatchUpdatesTo(rowAdapter);
        if (sortChanged) {
            if (itemsView.getLayoutManager() instanceof StickyLinearLayoutManager) {
                itemsView.stopScroll();
                StickyLinearLayoutManager stickyManager = (StickyLinearLayoutManager) itemsView.getLayoutManager();
                stickyManager.bumpRequestId();
                stickyManager.scrollSuppressed = false;
                // Restores the remembered card for this header, clamped to the item range. A saved
                // 7 with 3 items scrolls to 2, and an empty list gives max(0, -1) = 0.
                int saved = ((Integer) section.positionMemory.getOrDefault(sorting, Integer.valueOf(0))).intValue();
                stickyManager.scrollToPositionWithOffset(Math.max(0, Math.min(saved, items.size() - 1)), 0);
            }
        }
        // Deferred to the row list's message queue rather than run inside the bind.
        itemsView.post(new RowBindAction(holder, newSection, 13));
    }
}
