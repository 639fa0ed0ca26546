/*
 * Feeds the related-items row of the video player. submitItems turns raw entities into RelatedItem
 * rows carrying a title, image URL, crop mode and selection flag. It keeps ids stable across
 * submissions through a key-to-id map and dispatches a DiffUtil result so that only changed rows
 * rebind. Binding applies the theme, then the text and poster. Each holder caches the inputs of
 * its last image load to skip reloads, and recycling clears that cache. refreshItems resubmits the
 * current entities with the last selection, which recomputes titles and text size.
 */
package app.epg3;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme2.ThemeHelper;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import app.core.AppUtils;
import app.core.TopCropTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class RelatedItemsAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    // Partial-bind payloads; REFRESH_STYLE also reapplies the theme.
    public static final Object REFRESH_STYLE = new Object();
    /**
     * Payloads are compared by identity in onBindViewHolder, so only these exact instances count
     * as partial updates.
     */
    public static final Object REFRESH_TEXT = new Object();
    public final VideoPlayerActivity activity;
    public final VideoPlayerActivity host;
    /**
     * Replaced only in submitItems with an unmodifiable list. The diff reads the old value before
     * the replacement.
     */
    public List items = Collections.emptyList();
    /**
     * Maps each counted key of the current list to its row id. It is rebuilt on every submission,
     * so keys absent from the new list lose their ids.
     */
    public Map idMap = Collections.EMPTY_MAP;
    /**
     * The id given to the next key not found in idMap. It only grows, one per new key.
     */
    public long nextId = 0;
    /**
     * -1 when no row matches the selected key.
     */
    public int selectedIndex = -1;
    public Object selectedKey;
    public String selectedTitle;
    public androidx.appcompat.view.ContextThemeWrapper theme;

    public RelatedItemsAdapter(VideoPlayerActivity activity, VideoPlayerActivity host) {
        this.activity = activity;
        this.theme = ThemeHelper.createThemedContext(activity);
        this.host = host;
        // Stable ids let RecyclerView match rows across submissions. getItemId supplies them from
        // each RelatedItem.
        setHasStableIds(true);
    }

    public final void applyItemTheme(RelatedItemViewHolder holder) {
        View itemView = holder.itemView;
        itemView.setBackground(androidx.core.content.ContextCompat.getDrawable(theme, R.drawable.related_item_background_selector));
        TextView textView = holder.title;
        textView.setTextColor(ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, theme));
        View currentIndicator = holder.currentIndicator;
        currentIndicator.setBackgroundColor(ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, theme));
    }

    public final void bindItem(RelatedItemViewHolder holder, RelatedItem item) {
        TextView textView = holder.title;
        CharSequence text = textView.getText();
        String title = item.title;
        // Text is set only when it differs, so a rebind with the same title leaves the TextView
        // untouched.
        if (!TextUtils.equals(text, title)) {
            textView.setText(item.title);
        }
        AppUtils.applyScaledTextSize(textView, item.textSize, 3);
        holder.currentIndicator.setVisibility(item.current ? View.VISIBLE : View.GONE);
        androidx.appcompat.view.ContextThemeWrapper themedContext = this.theme;
        // The placeholder colour is resolved through the current theme. A theme change therefore
        // alters it, and the cache check below then forces a reload.
        int placeholderColor = ThemeHelper.resolveColorResource(android.R.color.darker_gray, themedContext);
        String imageUrl = item.imageUrl;
        boolean cropTop = item.cropTop;
        // The holder fields cache the last image bind: selected marks that a bind happened, itemTag
        // holds the URL, isCurrent holds the crop mode, position holds the placeholder colour.
        boolean bound = holder.selected;
        ImageView imageView = holder.poster;
        // Reload the image only when something it depends on has changed.
        if (!bound || !Objects.equals(holder.itemTag, imageUrl) || holder.isCurrent != cropTop || holder.position != placeholderColor) {
            holder.selected = true;
            holder.itemTag = imageUrl;
            holder.isCurrent = cropTop;
            holder.position = placeholderColor;
            // For a null URL, any Glide request on the view is cleared before the placeholder is
            // set, so an earlier load cannot replace it.
            if (imageUrl != null) {
                // Top-crop rows use TopCropTransformation; the rest use centerCrop. The
                // placeholder colour also serves as the error image.
                com.bumptech.glide.request.RequestOptions requestOptions = cropTop ? new com.bumptech.glide.request.RequestOptions().transform(new TopCropTransformation()) : new com.bumptech.glide.request.RequestOptions().centerCrop();
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView.getContext()).load(imageUrl).apply(requestOptions)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).placeholder(new ColorDrawable(placeholderColor))).error(new ColorDrawable(placeholderColor))).into(imageView);
            } else {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(imageView);
                requestManager.clear(imageView);
                imageView.setImageDrawable(new ColorDrawable(placeholderColor));
            }
        }
    }

    public final void bindPosition(RelatedItemViewHolder holder, int position) {
        applyItemTheme(holder);
        holder.posterAnimator.refresh();
        RelatedItem item = (RelatedItem) this.items.get(position);
        bindItem(holder, item);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions get -1 instead of throwing.
        if (position < 0 || position >= this.items.size()) {
            return -1L;
        }
        RelatedItem item = (RelatedItem) this.items.get(position);
        return item.id;
    }

    public final void refreshItems() {
        // The new list is built from the entities already held. The same entities in the same
        // order yield the same counted keys, so every row keeps its id.
        ArrayList arrayList = new ArrayList(this.items.size());
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            arrayList.add(((RelatedItem) it.next()).entity);
        }
        submitItems(arrayList, this.selectedKey, this.selectedTitle);
    }

    public final void submitItems(List list, Object selectedKey, String selectedTitle) {
        if (list != null) {
            list.size();
        }
        Objects.toString(selectedKey);
        List list2 = this.items;
        ArrayList arrayList = new ArrayList();
        HashMap map = new HashMap();
        HashMap identityCounters = new HashMap();
        // The selection is matched by key, not by object identity, so an equal entity from a new
        // list still counts as selected.
        EntityKey selectedEntityKey = EntityKey.fromEntity(selectedKey);
        Context context = this.activity;
        int textSizeId = AppUtils.getTextSizeId(context);
        int i = -1;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                EntityKey itemKey = EntityKey.fromEntity(next);
                // Only the first matching row is marked; once i is set, later equal rows are not
                // selected.
                boolean isSelected = i == -1 && selectedEntityKey != null && selectedEntityKey.equals(itemKey);
                if (isSelected) {
                    i = arrayList.size();
                }
                // Stable ids: reuse the id of an equal key from the previous list.
                EntityKey countedKey = EntityKey.fromCounted(itemKey, identityCounters);
                // An item whose counted key was in the previous map keeps its id, and a new one
                // takes nextId. For example, with nextId 5, two new keys get 5 and 6, and nextId
                // becomes 7.
                Long l = (Long) this.idMap.get(countedKey);
                long id = l != null ? l.longValue() : this.nextId;
                if (l == null) {
                    this.nextId = 1 + id;
                }
                map.put(countedKey, Long.valueOf(id));
                // This default title remains for entities that are neither films nor episodes, and
                // those rows also get no image.
                String string = context.getString(R.string.text_titre_inconnu);
                String imageUrl;
                boolean cropTop;
                if (!(next instanceof FilmEntity)) {
                    if (next instanceof EpisodeEntity) {
                        EpisodeEntity episodeEntity = (EpisodeEntity) next;
                        String episodeTitle = episodeEntity.title;
                        // The episode label is built from season and episode numbers. When the
                        // episode has a title, that title is appended through a second format.
                        string = String.format(Locale.getDefault(), context.getString(R.string.episode_number_format), episodeEntity.seasonNumber, episodeEntity.episodeNumber);
                        if (!TextUtils.isEmpty(episodeTitle)) {
                            string = String.format(Locale.getDefault(), context.getString(R.string.episode_title_with_number_format), string, episodeTitle);
                        }
                        imageUrl = episodeEntity.thumbnail;
                        // An episode without a thumbnail uses the selectedTitle argument as its
                        // image URL, with top crop.
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = selectedTitle;
                            cropTop = true;
                        } else {
                            cropTop = false;
                        }
                    } else {
                        imageUrl = null;
                        cropTop = false;
                    }
                } else {
                    FilmEntity filmEntity = (FilmEntity) next;
                    string = filmEntity.title;
                    // For a film, the image URL is read from releaseDate, always with top crop.
                    imageUrl = filmEntity.releaseDate;
                    cropTop = true;
                }
                // Empty URLs become null so that bindItem takes the clear-and-placeholder path.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = null;
                }
                arrayList.add(new RelatedItem(next, countedKey, id, string, imageUrl, cropTop, isSelected, textSizeId));
            }
        }
        // The diff compares the old list with the new one, with move detection on. It is computed
        // before items is replaced.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new RelatedOrPlaylistDiffCallback(list2, arrayList, 1), true);
        this.items = Collections.unmodifiableList(arrayList);
        this.idMap = map;
        this.selectedIndex = i;
        this.selectedKey = selectedKey;
        this.selectedTitle = selectedTitle;
        // Updates are dispatched only after every field is set, so the binds they trigger read the
        // new list and selection.
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        RelatedItemViewHolder holder = (RelatedItemViewHolder) viewHolder;
        // An empty payload list means a full bind.
        if (payloads.isEmpty()) {
            bindPosition(holder, position);
            return;
        }
        Iterator it = payloads.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Any payload other than the two markers forces a full bind. For example, a list with
            // only REFRESH_TEXT skips this.
            if (next != REFRESH_STYLE && next != REFRESH_TEXT) {
                bindPosition(holder, position);
                return;
            }
        }
        // The theme is reapplied only for REFRESH_STYLE. Text and image always pass through
        // bindItem, which skips whatever has not changed.
        if (payloads.contains(REFRESH_STYLE)) {
            applyItemTheme(holder);
        }
        RelatedItem item = (RelatedItem) this.items.get(position);
        bindItem(holder, item);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.related_item_layout, parent, false);
        final RelatedItemViewHolder relatedItemViewHolder = new RelatedItemViewHolder(view);
        // The focus and click listeners are attached once per holder at creation, not on each
        // bind.
        relatedItemViewHolder.itemView.setOnFocusChangeListener(new HolderFocusChangeListener(relatedItemViewHolder, 4));
        relatedItemViewHolder.itemView.setOnClickListener(new ClickHandler2(this, relatedItemViewHolder, 8));
        return relatedItemViewHolder;
    }

    @Override
    public final void onViewRecycled(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        RelatedItemViewHolder relatedItemViewHolder = (RelatedItemViewHolder) viewHolder;
        relatedItemViewHolder.posterAnimator.resetScale();
        com.bumptech.glide.Glide.with(this.activity.getApplicationContext()).clear(relatedItemViewHolder.poster);
        // Resetting the bind marker and URL makes the next bind load the image, even for the same
        // URL.
        relatedItemViewHolder.selected = false;
        relatedItemViewHolder.itemTag = null;
        super.onViewRecycled(relatedItemViewHolder);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        bindPosition((RelatedItemViewHolder) viewHolder, position);
    }
}
