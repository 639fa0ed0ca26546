/*
 * Feeds a RecyclerView of media cards, each bound to a MyWaveSearchCardHolder. setItems swaps the
 * list through a DiffUtil diff and rebinds cards whose last-in-list flag changed. onBindViewHolder
 * fills the title, a playlist label looked up in playlistNames, a rating, an availability note and
 * a Glide-loaded image, and wires click, focus and key listeners. setPlaylistNames and
 * setSearchQuery change state that bind reads: the first rebinds every row, the second only
 * updates the overlays of attached children. onViewRecycled resets scale and overlay so a reused
 * holder shows nothing left over.
 */
package app.dispatch;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TopCropTransformation;
import app.epg3.MoreInfoCallbacks;
import app.ratings.HostPort;
import app.ratings.RatingsFetcher;
import app.ui.MediaItem2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MoreInfoContentAdapter extends RecyclerView.Adapter {
    /**
     * Handed to every card's ClickHandler together with the item bound to that card.
     */
    public final MoreInfoCallbacks onItemClick;
    /**
     * Handed to every card's KeyListener together with whether that card is the last in the list.
     */
    public final MoreInfoCallbacks onItemKey;
    /**
     * Bind casts each element to MediaItem2; setItems replaces the contents but keeps this list
     * object.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Maps a Long id taken from an item's entries to a playlist label; read only during bind.
     */
    public final LinkedHashMap playlistNames = new LinkedHashMap();
    /**
     * When true, items that are not playable show the availability note.
     */
    public boolean showCheckState = true;
    /**
     * Compared with each card's boundId key; a match shows that card's search overlay.
     */
    public String searchQuery;

    public MoreInfoContentAdapter(
            MoreInfoCallbacks moreInfoCallbacks, MoreInfoCallbacks moreInfoCallbacks2) {
        this.onItemClick = moreInfoCallbacks;
        this.onItemKey = moreInfoCallbacks2;
    }

    public final void setPlaylistNames(@Nullable Map map) {
        LinkedHashMap linkedHashMap = this.playlistNames;
        linkedHashMap.clear();
        if (map != null) {
            linkedHashMap.putAll(map);
        }
        // Labels are resolved only in bind, so every current row is rebound; with no items the
        // range is empty.
        this.notifyItemRangeChanged(0, this.items.size());
    }

    public final void setSearchQuery(@NonNull RecyclerView recyclerView, @Nullable String currentQuery) {
        this.searchQuery = currentQuery;
        // Acts only while this adapter is attached to the view; otherwise the stored query applies
        // at the next bind.
        if (recyclerView.getAdapter() == this) {
            // Touches only the children laid out now, without a rebind; rows bound later read the
            // stored query.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof MyWaveSearchCardHolder) {
                    ((MyWaveSearchCardHolder) holder).updateOverlayVisibility(currentQuery);
                }
            }
        }
    }

    public final void setItems(@Nullable List list) {
        // Snapshot of the current rows, so the diff still has the old list after items is
        // overwritten.
        ArrayList oldItems = new ArrayList(this.items);
        // A null list counts as empty, which removes every row.
        ArrayList newItems = list != null ? new ArrayList(list) : new ArrayList();
        MultiTypeDiffAdapter multiTypeDiffAdapter = new MultiTypeDiffAdapter(oldItems, newItems, 0);
        // The true flag makes DiffUtil detect moves; the diff runs on the calling thread before
        // the list is swapped.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(multiTypeDiffAdapter, true);
        // items must hold the new contents before updates are dispatched, because the binds those
        // notifications trigger read it.
        this.items.clear();
        this.items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
        // Bind tells a card whether it is the last one: when another item ends the list, the card
        // that ended it before and the one that ends it now are rebound.
        int oldLast = oldItems.isEmpty() ? RecyclerView.NO_POSITION : diffResult.convertOldPositionToNew(oldItems.size() - 1);
        // Example: 3 old items whose last one lands at position 1 of 5 new ones rebinds positions
        // 1 and 4; if it lands at 4, nothing extra happens. If the old last item was removed,
        // oldLast is NO_POSITION and only the new last row is rebound.
        if (oldLast != newItems.size() - 1) {
            if (oldLast != RecyclerView.NO_POSITION) {
                this.notifyItemChanged(oldLast);
            }
            if (!newItems.isEmpty()) {
                this.notifyItemChanged(newItems.size() - 1);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        MyWaveSearchCardHolder cardHolder = (MyWaveSearchCardHolder) holder;
        ArrayList arrayList = this.items;
        MediaItem2 item = (MediaItem2) arrayList.get(position);
        // Passed to KeyListener; setItems rebinds the rows whose last state changes.
        final boolean isLast = position == arrayList.size() - 1;
        final boolean checkState = this.showCheckState;
        TextView unavailableView = cardHolder.unavailableView;
        TextView ratingView = cardHolder.ratingView;
        TextView playlistView = cardHolder.playlistView;
        // Stored as boundId so updateOverlayVisibility can match it against the search query.
        final String key = item.buildKey();
        final boolean playable = item.playable;
        final double rating = item.rating;
        cardHolder.boundId = key;
        TextView titleView = cardHolder.titleView;
        final String mediaTitle = item.title;
        titleView.setText(mediaTitle);
        cardHolder.itemView.setContentDescription(mediaTitle);
        // The item's entries are scanned twice: once for playlist ids and, without an own rating,
        // once for a rating.
        final List list = item.genres;
        String playlistText;
        if (list.isEmpty() == false) {
            LinkedHashSet linkedHashSet = null;
            for (final Object obj : list) {
                long l;
                // A FilmEntity gives its endTime and a SerieEntity its episodeNumber; other types
                // and values of zero or less are skipped.
                if (obj instanceof FilmEntity) {
                    l = ((FilmEntity) obj).endTime;
                } else if (obj instanceof SerieEntity) {
                    l = ((SerieEntity) obj).episodeNumber;
                } else {
                    l = 0L;
                }
                if (l > 0L) {
                    if (linkedHashSet == null) {
                        // The set is created only when a first id is found; it keeps insertion
                        // order and drops duplicate ids.
                        linkedHashSet = new LinkedHashSet();
                    }
                    linkedHashSet.add(l);
                }
            }
            if (linkedHashSet != null && linkedHashSet.isEmpty() == false) {
                // Only the first id is named; the others are counted.
                final Long value = (Long) linkedHashSet.iterator().next();
                final long longValue = value;
                playlistText = (String) playlistNames.get(value);
                // Without a stored name, the default playlist string is formatted with the id.
                if (TextUtils.isEmpty((CharSequence) playlistText)) {
                    if (longValue > 0L) {
                        playlistText = cardHolder.itemView.getContext().getString(R.string.text_playlist_default, value);
                    } else {
                        playlistText = "";
                    }
                }
                // Example: ids {7, 9, 12} give the label for 7 plus 2 more; if that label were
                // empty, the plural count string for 3 is used.
                if (linkedHashSet.size() != 1) {
                    final int n = linkedHashSet.size() - 1;
                    if (TextUtils.isEmpty((CharSequence) playlistText) == false) {
                        playlistText = cardHolder.itemView.getContext().getString(R.string.ui_more_info_playlist_plus_more, playlistText, n);
                    } else {
                        playlistText = cardHolder.itemView.getContext().getResources().getQuantityString(R.plurals.ui_more_info_playlists_count, linkedHashSet.size(), linkedHashSet.size());
                    }
                }
            } else {
                playlistText = null;
            }
        } else {
            playlistText = null;
        }
        // A null or empty label hides the row and clears text left from an earlier bind.
        if (TextUtils.isEmpty((CharSequence) playlistText)) {
            playlistView.setVisibility(View.GONE);
            playlistView.setText("");
        } else {
            playlistView.setVisibility(View.VISIBLE);
            playlistView.setText(playlistText);
        }
        String ratingText;
        if (rating > 0.0) {
            // One decimal in the default locale, e.g. 7.84 shows as 7.8 (or 7,8 where a comma is
            // the separator).
            ratingText = String.format(Locale.getDefault(), "%.1f", Double.valueOf(rating));
        } else {
            // Without an own rating, use the first one parsed from the matching entries.
            Iterator iterator = list.iterator();
            // Entries that yield no HostPort or an empty host are skipped; running out of entries,
            // or having none, leaves ratingText null.
            do {
                if (!iterator.hasNext()) {
                    ratingText = null;
                    break;
                }
                final Object obj = iterator.next();
                String ratingSource;
                if (obj instanceof FilmEntity) {
                    // The string given to parseRating is a FilmEntity's posterUrl or a
                    // SerieEntity's language.
                    ratingSource = ((FilmEntity) obj).posterUrl;
                } else if (obj instanceof SerieEntity) {
                    ratingSource = ((SerieEntity) obj).language;
                } else {
                    ratingSource = null;
                }
                final HostPort port = RatingsFetcher.parseRating(ratingSource);
                if (port != null) {
                    ratingText = port.host;
                } else {
                    ratingText = null;
                }
            } while (TextUtils.isEmpty((CharSequence) ratingText));
        }
        View ratingRow = cardHolder.ratingRow;
        if (TextUtils.isEmpty((CharSequence) ratingText) == false) {
            ratingRow.setVisibility(View.VISIBLE);
            ratingView.setText(ratingText);
        } else {
            ratingRow.setVisibility(View.GONE);
            ratingView.setText("");
        }
        // The note shows only when check state is on and the item is not playable; its text
        // depends on watchable.
        final boolean showUnavailable = checkState && playable == false;
        int unavailableText;
        if (item.watchable) {
            unavailableText = R.string.ui_my_wave_check;
        } else {
            unavailableText = R.string.ui_my_wave_unavailable;
        }
        unavailableView.setText(unavailableText);
        int visibility;
        if (showUnavailable != false) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        unavailableView.setVisibility(visibility);
        final ImageView posterView = cardHolder.posterView;
        String logoUrl;
        // Items that are not playable ignore logoUrl and fall back to the poster.
        if (playable != false) {
            logoUrl = item.logoUrl;
        } else {
            logoUrl = null;
        }
        final String posterUrl = item.posterUrl;
        // The default drawable covers loading, failure and the case with neither URL.
        final com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image).transform(new TopCropTransformation());
        if (!TextUtils.isEmpty((CharSequence) logoUrl)) {
            RequestBuilder requestBuilder = Glide.with(cardHolder.itemView).load(logoUrl).apply(requestOptions);
            if (!TextUtils.isEmpty((CharSequence) posterUrl)) {
                // When both URLs exist, the poster request is the logo request's thumbnail.
                requestBuilder = requestBuilder.thumbnail(Glide.with(cardHolder.itemView).load(posterUrl).apply(requestOptions));
            }
            requestBuilder.into(posterView);
        } else if (!TextUtils.isEmpty((CharSequence) posterUrl)) {
            Glide.with(cardHolder.itemView).load(posterUrl).apply(requestOptions).into(posterView);
        } else {
            Glide.with(cardHolder.itemView).load(R.drawable.default_image).apply(requestOptions).into(posterView);
        }
        // Listeners are replaced on every bind so a recycled view acts on its current item and
        // last flag.
        cardHolder.itemView.setOnClickListener(new ClickHandler(this.onItemClick, item, 0));
        cardHolder.itemView.setOnFocusChangeListener(new FocusChangeListener(cardHolder, 0));
        cardHolder.itemView.setOnKeyListener(new KeyListener(0, this.onItemKey, isLast));
        cardHolder.focusScaler.refresh();
        // Applies the current search query against the boundId just set.
        cardHolder.updateOverlayVisibility(this.searchQuery);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_more_info_content_card, parent, false);
        return new MyWaveSearchCardHolder(inflate);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        MyWaveSearchCardHolder h = (MyWaveSearchCardHolder) holder;
        // A null query hides the overlay, since the match needs boundId to equal the query.
        h.focusScaler.resetScale();
        h.updateOverlayVisibility(null);
        super.onViewRecycled(h);
    }
}
