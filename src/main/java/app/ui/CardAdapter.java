/*
 * RecyclerView adapter that shows MediaItem2 cards, each bound into a MyWaveCardViewHolder that
 * gets click, long-click, focus and key listeners. Stable ids come from each item's buildKey hash,
 * so RecyclerView can match views by key across updates. Partial updates carry one of two marker
 * payloads, and onBindViewHolder picks the cheapest rebind they allow. Recycling clears the
 * holder's item, adapter link and poster load, so a reused holder cannot be mistaken for a
 * still-bound one.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;
import app.dispatch.ClickHandler;
import app.database.dao.MultiCallback;
import app.epg3.MyWaveCallbacks;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter {
    /**
     * Compared by identity in onBindViewHolder; it asks for a content rebind that keeps the
     * listeners already set. PAYLOAD_UPDATE asks only for an overlay and progress refresh.
     */
    public static final Object PAYLOAD_REBIND = new Object();
    public static final Object PAYLOAD_UPDATE = new Object();
    public final MyWaveCallbacks imageLoader;
    public final MultiCallback callbacks;
    public final MyWaveCallbacks imageOptions;
    public final androidx.media3.common.RowChangeCallback player;
    public String query;
    public final PositionSupplier listener;
    public final MyWaveCallbacks trailerLoader;
    public final ItemHost viewContext;
    /**
     * Backing list read by position everywhere; every element is cast to MediaItem2.
     */
    public final ArrayList items = new ArrayList();
    public SectionId sort = SectionId.ofBuiltin(SectionType.LAST_ADDED);

    public CardAdapter(ItemHost viewContext, MyWaveCallbacks imageLoader, MultiCallback callbacks, MyWaveCallbacks imageOptions, androidx.media3.common.RowChangeCallback player, MyWaveCallbacks trailerLoader, PositionSupplier listener) {
        this.viewContext = viewContext;
        this.imageLoader = imageLoader;
        this.callbacks = callbacks;
        this.imageOptions = imageOptions;
        this.player = player;
        this.trailerLoader = trailerLoader;
        this.listener = listener;
        setHasStableIds(true);
    }

    /**
     * Bounds-checked lookup that returns null for any position outside the list, for example -1.
     */
    public static MediaItem2 itemAt(CardAdapter adapter, int i) {
        ArrayList items = adapter.items;
        if (i >= 0 && i < items.size()) {
            return (MediaItem2) items.get(i);
        }
        return null;
    }

    /**
     * Full bind: records this adapter on the holder, which a later partial bind checks, fills the
     * views and replaces all listeners. setNextFocusLeftId(-1) clears any explicit left-focus
     * target.
     */
    public final void bindItem(MyWaveCardViewHolder holder, int i) {
        MediaItem2 item = (MediaItem2) this.items.get(i);
        holder.adapter = this;
        holder.bind(item, this.viewContext, this.imageOptions);
        holder.itemView.setOnClickListener(new ClickHandler(holder, this, 4));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(holder, this, 1));
        holder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(holder, this, 0));
        holder.itemView.setOnKeyListener(new KeyEventRouter(holder, this, 0));
        holder.itemView.setNextFocusLeftId(-1);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_my_wave_card, parent, false);
        return new MyWaveCardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((MyWaveCardViewHolder) holder, position);
    }

    public final void notifyItemChangedByKey(RecyclerView view, String key) {
        // Ignores the call when the RecyclerView shows a different adapter; a null view skips both
        // checks and goes straight to the search.
        if (view != null && view.getAdapter() != this) {
            return;
        }
        // Changing items while layout is being computed is not allowed by RecyclerView, so the
        // call is posted to run again later.
        if (view != null && view.isComputingLayout()) {
            // Defer the change until the current layout pass is over
            view.post(new androidx.fragment.app.PostedFollowUp(this, view, key, 7));
            return;
        }
        // Linear search by key: only the first matching position is notified, and an unknown key
        // does nothing.
        for (int i = 0; i < this.items.size(); i++) {
            if (key.equals(((MediaItem2) this.items.get(i)).buildKey())) {
                notifyItemChanged(i, PAYLOAD_REBIND);
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        if (position >= 0 && position < this.items.size()) {
            // The String hash is widened to long, so two different keys can share an id.
            // Out-of-range positions give -1.
            return ((MediaItem2) this.items.get(position)).buildKey().hashCode();
        }
        return -1L;
    }

    /**
     * Stores the query and refreshes the overlay only on currently attached children.
     */
    public final void updateQuery(RecyclerView view, String query) {
        this.query = query;
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder child = view.getChildViewHolder(view.getChildAt(i));
            if (child instanceof MyWaveCardViewHolder) {
                MyWaveCardViewHolder cardHolder = (MyWaveCardViewHolder) child;
                DecelerateInterpolator interpolator = MyWaveCardViewHolder.interpolator;
                cardHolder.updateSearchOverlay();
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        MyWaveCardViewHolder cardHolder = (MyWaveCardViewHolder) holder;
        MediaItem2 item = (MediaItem2) this.items.get(position);
        // The partial path applies only when this adapter last bound the holder and the holder
        // still shows the same key; otherwise it falls back to a full bind.
        if (!list.isEmpty() && cardHolder.adapter == this) {
            MediaItem2 bound = cardHolder.item;
            if (bound != null && bound.buildKey().equals(item.buildKey())) {
                // Starts as overlay-only. A PAYLOAD_REBIND upgrades it to a content rebind, and
                // any unknown payload exits at once to a full bind. For example, [UPDATE, UPDATE]
                // gives overlay only and [UPDATE, REBIND] gives a content rebind.
                int overlayOnly = 1;
                for (Object obj : list) {
                    if (obj == PAYLOAD_REBIND) {
                        overlayOnly = 0;
                    } else if (obj != PAYLOAD_UPDATE) {
                        this.bindItem(cardHolder, position);
                        return;
                    }
                }
                if (overlayOnly != 0) {
                    // The holder takes the new item object, so the overlay and progress views read
                    // the current data.
                    cardHolder.item = item;
                    cardHolder.updateSearchOverlay();
                    cardHolder.bindEpisodeAndProgress(item);
                    return;
                }
                cardHolder.bind(item, this.viewContext, this.imageOptions);
                return;
            }
        }
        this.bindItem(cardHolder, position);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        MyWaveCardViewHolder cardHolder = (MyWaveCardViewHolder) holder;
        // The reset nulls the adapter and item, so a reused holder fails the partial-bind check.
        // The Glide clear cancels any pending poster load.
        cardHolder.searchOverlay.setVisibility(View.GONE);
        cardHolder.item = null;
        cardHolder.adapter = null;
        cardHolder.boundKey = null;
        cardHolder.hoverAnimator.resetScale();
        com.bumptech.glide.Glide.with(cardHolder.itemView).clear(cardHolder.posterView);
        super.onViewRecycled(cardHolder);
    }
}
