/*
 * Binds a mixed list of entries to grid cards in a RecyclerView, where an entry can be a search
 * result wrapping a payload, a film, serie or channel entity, a program, a media item, a person
 * entry or a TV card. The view mode picks one of three card layouts, and bindItem fills it with
 * title, size, styling, subtitle, images, badges and listeners. When a needed label is not yet
 * cached, bindItem queues a GroupNameTask on the shared executor, using pendingIds to avoid
 * queueing the same id twice. keyFor turns each entry into a string that getItemId hashes into a
 * stable id and that is stamped on the holder at every bind.
 */
package app.grid;

import app.callbacks.BadgeType;
import app.callbacks.ChannelTab;
import app.callbacks.TvMyWaveItem;
import app.callbacks2.ForwardingCallback;
import app.clicks.ActionClickListener;
import app.dispatch.ItemEntry;
import app.epg3.MyWaveCallbacks;
import app.epg3.SearchResult;
import app.ratings.HostPort;
import app.ratings.RatingsFetcher;
import app.ui.ActionQueueHolder;
import app.ui.MediaItem2;
import app.ui.SwitchingFocusListener;
import account.SessionManager;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.core.TopCropTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import lastSession.ActionCodes;

public final class CardAdapter extends RecyclerView.Adapter<PosterViewHolder> {

    /**
     * Sentinel payload matched by identity through payloads.contains; when present, the partial
     * bind refreshes only the watch badges and leaves text, images and sizes as they are.
     */
    public static final Object PAYLOAD_WATCH_STATE = new Object();

    /**
     * Static, so every adapter instance shares these two worker threads for label lookups.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    public static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();

    public final Context context;
    public final AppDatabase database;
    public final LayoutInflater inflater;
    /**
     * Adapter positions index this list directly; bind paths call get(position) without a bounds
     * check, while getItemId checks the range itself.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Labels copied from the constructor map; labelFor checks them before labelCache and treats a
     * blank value as missing.
     */
    public final HashMap<Long, String> labels = new HashMap<>();
    /**
     * Second label source; labelFor reads it only while holding this map's monitor.
     */
    public final HashMap<Long, String> labelCache = new HashMap<>();
    /**
     * Ids whose lookup has already been queued; a failed add means a lookup is in flight, so
     * bindItem posts a delayed task instead of queueing another.
     */
    public final HashSet<Long> pendingIds = new HashSet<>();
    public final HashMap<Object, Object> extras = new HashMap<>();
    public final CardGridCallbacks callbacks;
    public final ForwardingCallback settings;
    public final MyWaveCallbacks imageSink;
    /**
     * 4 selects person cards, 2, 3 and 5 select channel cards, and any other value selects poster
     * cards; 5 also enables the compact favorites/history styling.
     */
    public final int viewMode;
    public final SimpleDateFormat dateFormat;
    public String query;

    /**
     * The labels map may be null; its entries are copied, so later changes to the caller's map are
     * not seen here.
     */
    public CardAdapter(Context context, int viewMode, CardGridCallbacks callbacks, ForwardingCallback settings, Map<Long, String> labels, MyWaveCallbacks imageSink) {
        this.context = context;
        this.database = AppDatabase.getInstance(context.getApplicationContext());
        this.inflater = LayoutInflater.from(context);
        this.viewMode = viewMode;
        this.callbacks = callbacks;
        this.settings = settings;
        this.imageSink = imageSink;
        // Built once from the app's time pattern and the default locale; used for the start and
        // end labels of the program timeline.
        this.dateFormat = TimeFormatUtils.createFormat(AppUtils.getTimeFormatPattern(context), Locale.getDefault());
        if (labels != null) this.labels.putAll(labels);
        // Stable ids make RecyclerView call getItemId, which hashes keyFor, so a card keeps its
        // identity when the list is reordered.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position or a null entry gives NO_ID instead of throwing.
        Object item = position >= 0 && position < items.size() ? items.get(position) : null;
        if (item == null) return RecyclerView.NO_ID;
        String key = keyFor(item);
        // Stable id derived from the item key
        long hash = 1125899906842597L;
        // Polynomial hash with multiplier 31 over the key characters, starting from a fixed seed
        // and wrapping on long overflow. For key "a" it gives 1125899906842597 * 31 + 97 =
        // 34902897112120604.
        for (int i = 0; i < key.length(); i++) {
            hash = 31 * hash + key.charAt(i);
        }
        // NO_ID is -1, so a key that happens to hash to -1 is moved to Long.MIN_VALUE and is still
        // treated as a real id.
        return hash == RecyclerView.NO_ID
                ? Long.MIN_VALUE
                : hash;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on viewMode, so every row in one adapter uses the same layout.
        if (viewMode == 4) {
            return 3;
        }
        boolean isChannelMode = viewMode == 2
                || viewMode == 3
                || viewMode == 5;
        return isChannelMode ? 2 : 1;
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 inflates the person card, type 2 the channel card, and everything else the VOD
        // poster card.
        int layout = viewType == 3
                ? R.layout.item_row_grid_person_card
                : viewType == 2 ? R.layout.item_row_grid_channel_card : R.layout.item_row_grid_vod_card;
        View view = inflater.inflate(layout, parent, false);
        // The holder keeps this adapter, and bindItem later reaches its context, settings and
        // caches as owner.
        return new PosterViewHolder(this, view, viewType);
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position, List<Object> payloads) {
        // On the partial path the SearchResult payload is unwrapped as in a full bind, and boundId
        // and bindGeneration are stamped in the same way.
        if (payloads.contains(PAYLOAD_WATCH_STATE)) {
            Object item = items.get(position);
            Object data = item instanceof SearchResult && ((SearchResult) item).payload != null
                    ? ((SearchResult) item).payload
                    : item;
            holder.boundId = keyFor(item);
            holder.bindGeneration++;
            // Only FilmEntity and SerieEntity carry the favorite flag; any other type counts as
            // false.
            boolean favorite = data instanceof FilmEntity
                    ? ((FilmEntity) data).favorite
                    : data instanceof SerieEntity && ((SerieEntity) data).favorite;
            // Passes false as the last argument, where the full bind in bindItem passes true.
            holder.bindWatchBadges(item, favorite, data, false);
            return;
        }
        bindItem(holder, position);
    }

    @Override
    public void onViewRecycled(PosterViewHolder holder) {
        // Before the holder returns to the pool, it drops any focus zoom and clears the search
        // overlay, so a reused card does not appear focused or highlighted.
        if (holder.focusAnimator != null) {
            holder.focusAnimator.resetScale();
        }
        holder.searchQuery = null;
        holder.updateSearchOverlay();
        super.onViewRecycled(holder);
    }

    /**
     * Full bind. In order, it unwraps the payload, resolves the title, sizes the card, applies
     * favorites/history styling, resets zoom, sets the subtitle, maybe queues a label lookup, sets
     * the timeline and meta, loads images and badges for the view type, and finally rebinds
     * listeners.
     */
    public final void bindItem(PosterViewHolder holder, int position) {
        Object item = items.get(position);
        int itemViewType = getItemViewType(position);
        CardAdapter owner = holder.adapter;
        // Type-specific fields come from the SearchResult payload when there is one, but the
        // wrapper itself is still used for the key and for fallback meta, logo and image values.
        Object data = item instanceof SearchResult && ((SearchResult) item).payload != null
                ? ((SearchResult) item).payload
                : item;

        // Only MediaItem2 sets a search overlay key; every other type clears it, so a recycled
        // holder loses its old overlay.
        holder.searchQuery = data instanceof MediaItem2 ? ((MediaItem2) data).buildKey() : null;
        holder.updateSearchOverlay();

        String title;
        if (data instanceof FilmEntity) {
            title = trimOrEmpty(((FilmEntity) data).title);
        } else if (data instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) data;
            // A non-empty backdropUrl is shown as the serie title; otherwise the title field is
            // used.
            title = trimOrEmpty(TextUtils.isEmpty(serie.backdropUrl) ? serie.title : serie.backdropUrl);
        } else if (data instanceof ChaineTVEntity) {
            title = trimOrEmpty(((ChaineTVEntity) data).getDisplayName());
        } else if (data instanceof EPGEntity) {
            title = trimOrEmpty(((EPGEntity) data).programName);
        } else if (data instanceof MediaItem2) {
            title = trimOrEmpty(((MediaItem2) data).title);
        } else if (data instanceof ItemEntry) {
            title = trimOrEmpty(((ItemEntry) data).name);
        } else if (data instanceof TvMyWaveItem) {
            TvMyWaveItem tv = (TvMyWaveItem) data;
            // For favorites/history cards that are a program gap, the subtitle becomes the title,
            // falling back to the card title when it is blank.
            if (owner.isFavoriteOrHistory(tv) && tv.isProgramGap()) {
                title = trimToNull(tv.getCardSubtitle());
                if (TextUtils.isEmpty(title)) title = trimOrEmpty(tv.getCardTitle());
            } else {
                title = trimOrEmpty(tv.getCardTitle());
            }
        } else {
            // A SearchResult without a known payload shows its own title; any other unknown object
            // shows String.valueOf of itself.
            title = item instanceof SearchResult ? trimOrEmpty(((SearchResult) item).title) : trimOrEmpty(String.valueOf(item));
        }

        // Stamped before any async work below, because the label task receives this boundId.
        holder.boundId = keyFor(item);
        holder.bindGeneration++;

        // Apply card height
        int cardWidth = holder.itemView.getWidth();
        // On the first bind the view has not been laid out and reports width 0, so the width is
        // estimated from the parent instead.
        if (cardWidth <= 0) {
            // settings.target is cast to RowGridOverlay without a check; any other target type
            // throws ClassCastException. columns is raised to at least 1 to avoid dividing by
            // zero.
            int columns = Math.max(1, ((RowGridOverlay) owner.settings.target).columns);

            int availableWidth = 0;
            ViewParent rvParent = holder.itemView.getParent();
            if (rvParent instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) rvParent;
                availableWidth = rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
            } else if (rvParent instanceof View) {
                availableWidth = ((View) rvParent).getWidth();
            }
            // If the parent is not measured yet either, the display width minus the row padding on
            // both sides is used.
            if (availableWidth <= 0) {
                int rowPadding = owner.context.getResources().getDimensionPixelSize(R.dimen.row_grid_overlay_horizontal_padding);
                int displayWidth = owner.context.getResources().getDisplayMetrics().widthPixels;
                availableWidth = displayWidth - (rowPadding * 2);
            }
            int spacing = owner.context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
            // For example, an available width of 1800 px with 6 columns and 8 px spacing gives
            // 1800 / 6 - 16 = 284 px; the result is never below 1.
            cardWidth = Math.max(1, (availableWidth / columns) - (spacing * 2));
        }
        if (cardWidth > 0) {
            int minH, maxH;
            int itemHeight;
            if (itemViewType == 2) {
                // Channel cards are 62% of the width, clamped to 168–224 dp. At density 2, a width
                // of 284 px gives 176 px, which is raised to the 336 px minimum.
                int cardHeight = Math.round(cardWidth * 0.62f);
                minH = dpToPx(owner, 168);
                maxH = dpToPx(owner, 224);
                itemHeight = Math.max(minH, Math.min(maxH, cardHeight));
            } else if (itemViewType == 3) {
                itemHeight = owner.context.getResources().getDimensionPixelSize(R.dimen.more_info_row_height);
            } else {
                // Poster cards are 1.48 times the width, clamped between the VOD min and max
                // dimens; 284 px gives 420 px before clamping.
                int cardHeight = Math.round(cardWidth * 1.48f);
                minH = owner.context.getResources().getDimensionPixelSize(R.dimen.row_grid_vod_card_min_height);
                maxH = owner.context.getResources().getDimensionPixelSize(R.dimen.row_grid_vod_card_max_height);
                itemHeight = Math.max(minH, Math.min(maxH, cardHeight));
            }
            ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
            // Layout params are written only when the height actually changes, because each
            // setLayoutParams call requests a new layout.
            if (itemLayoutParams == null) {
                itemLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                holder.itemView.setLayoutParams(itemLayoutParams);
            } else if (itemLayoutParams.height != itemHeight) {
                itemLayoutParams.height = itemHeight;
                holder.itemView.setLayoutParams(itemLayoutParams);
            }
        }

        ImageView backdrop = holder.backdropView;
        ImageView logo = holder.logoView;
        TextView titleView = holder.titleView;
        // Only channel cards in viewMode 5 in the favorites or history section get the compact
        // style. Both branches of every size below are always written, so a recycled holder never
        // keeps the other style.
        boolean favoritesOrHistory = data instanceof TvMyWaveItem && owner.isFavoriteOrHistory((TvMyWaveItem) data);
        if (holder.artworkContainer != null) {
            android.view.ViewGroup.LayoutParams artworkLayoutParams = holder.artworkContainer.getLayoutParams();
            if (artworkLayoutParams != null) {
                int artworkHeightDp = favoritesOrHistory ? 78 : 104;
                int artworkHeight = dpToPx(owner, artworkHeightDp);
                if (artworkLayoutParams.height != artworkHeight) {
                    artworkLayoutParams.height = artworkHeight;
                    holder.artworkContainer.setLayoutParams(artworkLayoutParams);
                }
            }
            if (titleView != null) {
                android.view.ViewGroup.LayoutParams titleLayoutParams = titleView.getLayoutParams();
                if (titleLayoutParams instanceof android.view.ViewGroup.MarginLayoutParams) {
                    android.view.ViewGroup.MarginLayoutParams margins = (android.view.ViewGroup.MarginLayoutParams) titleLayoutParams;
                    int topMarginPx = dpToPx(owner, favoritesOrHistory ? 6 : 10);
                    if (margins.topMargin != topMarginPx) {
                        margins.topMargin = topMarginPx;
                        titleView.setLayoutParams(margins);
                    }
                }
            }
            TextView subtitleView = holder.subtitleView;
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, favoritesOrHistory ? 13f : 14f);
                titleView.setTypeface(Typeface.create("sans-serif-medium", favoritesOrHistory ? Typeface.NORMAL : Typeface.BOLD));
            }
            if (subtitleView != null) {
                subtitleView.setMaxLines(favoritesOrHistory ? 2 : 1);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, favoritesOrHistory ? 11f : 12f);
            }
            if (logo != null) {
                android.view.ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
                if (logoParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLogoParams = (FrameLayout.LayoutParams) logoParams;
                    // Compact cards pin a smaller logo to the top center with a 2 dp margin;
                    // normal cards center a 104×64 dp logo.
                    frameLogoParams.gravity = favoritesOrHistory ? android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL : android.view.Gravity.CENTER;
                    frameLogoParams.topMargin = favoritesOrHistory ? dpToPx(owner, 2) : 0;
                    frameLogoParams.width = dpToPx(owner, favoritesOrHistory ? 92 : 104);
                    frameLogoParams.height = dpToPx(owner, favoritesOrHistory ? 56 : 64);
                    logo.setLayoutParams(frameLogoParams);
                }
            }
        }

        // Reset animation transforms to defaults
        if (holder.focusAnimator == null) {
            // Without a focus animator, this resets any scale left from an earlier focus zoom and
            // cancels running view animations on the three image views.
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            ImageView posterZoom = holder.posterView;
            View backdropZoom = holder.backdropView;
            View logoZoom = holder.logoView;
            if (posterZoom != null) {
                posterZoom.animate().cancel();
                posterZoom.setScaleX(1f);
                posterZoom.setScaleY(1f);
            }
            if (backdropZoom != null) {
                backdropZoom.animate().cancel();
                backdropZoom.setScaleX(1f);
                backdropZoom.setScaleY(1f);
            }
            if (logoZoom != null) {
                logoZoom.animate().cancel();
                logoZoom.setScaleX(1f);
                logoZoom.setScaleY(1f);
            }
        }

        // The trimmed title doubles as the accessibility description, so it is never null here.
        holder.itemView.setContentDescription(title);
        if (titleView != null) {
            titleView.setText(title);
            // Clearing selected stops any marquee a previously focused card left running on the
            // title.
            titleView.setSelected(false);
        }

        String subtitle;
        if (data instanceof FilmEntity) {
            // Entity subtitles come only from labelFor, so they stay hidden until the label exists
            // in labels or labelCache.
            subtitle = owner.labelFor(((FilmEntity) data).fileSize);
        } else if (data instanceof SerieEntity) {
            subtitle = owner.labelFor(((SerieEntity) data).updatedAt);
        } else if (data instanceof ChaineTVEntity) {
            subtitle = owner.labelFor(((ChaineTVEntity) data).lastSeen);
        } else if (data instanceof EPGEntity) {
            EPGEntity program = (EPGEntity) data;
            // A program shows its subtitle, falling back to channelKey when the subtitle is blank.
            subtitle = trimToNull(program.subtitle);
            if (TextUtils.isEmpty(subtitle)) subtitle = trimToNull(program.channelKey);
        } else if (data instanceof MediaItem2) {
            subtitle = trimToNull(((MediaItem2) data).releaseDate);
        } else if (data instanceof ItemEntry) {
            subtitle = trimToNull(((ItemEntry) data).role);
        } else if (data instanceof TvMyWaveItem) {
            TvMyWaveItem tv = (TvMyWaveItem) data;
            // Program-gap cards in favorites/history show the channel name, falling back to the
            // card subtitle.
            if (owner.isFavoriteOrHistory(tv) && tv.isProgramGap()) {
                subtitle = trimToNull(tv.getChannelName());
                if (TextUtils.isEmpty(subtitle)) subtitle = trimToNull(tv.getCardSubtitle());
            } else {
                subtitle = trimToNull(tv.getCardSubtitle());
            }
        } else {
            subtitle = null;
        }
        setTextOrHide(holder.subtitleView, subtitle);

        // Same long field as labelFor used above; a lookup is started only when it is positive and
        // no label was found.
        Long labelLastSeen = data instanceof FilmEntity
                ? ((FilmEntity) data).fileSize
                : data instanceof SerieEntity
                ? ((SerieEntity) data).updatedAt
                : data instanceof ChaineTVEntity
                ? ((ChaineTVEntity) data).lastSeen
                : null;
        if (labelLastSeen != null && labelLastSeen > 0 && TextUtils.isEmpty(subtitle)) {
            boolean queued;
            // The add and the delayed post happen under the pendingIds lock, while execute runs
            // after the lock is released. The first binder of an id queues the lookup, and any
            // later binder posts a retry on its view 300 ms later.
            synchronized (owner.pendingIds) {
                queued = owner.pendingIds.add(labelLastSeen);
                if (!queued) {
                    holder.itemView.postDelayed(
                            new GroupNameTask(owner, holder, holder.boundId, labelLastSeen),
                            300L
                    );
                }
            }
            if (queued) {
                EXECUTOR.execute(new GroupNameTask(owner, labelLastSeen, holder, holder.boundId));
            }
        }

        boolean programTimelineVisible = false;
        ProgressBar timelineProgress = holder.timelineProgress;
        TextView timelineStartView = holder.timelineStartView;
        TextView timelineEndView = holder.timelineEndView;
        View timelineContainer = holder.timelineContainer;
        // The timeline is shown only on favorites/history TV cards whose layout has all four
        // timeline views.
        if (data instanceof TvMyWaveItem && owner.isFavoriteOrHistory((TvMyWaveItem) data) && timelineContainer != null
                && timelineStartView != null && timelineEndView != null && timelineProgress != null) {
            TvMyWaveItem tv = (TvMyWaveItem) data;
            // Grid timeline values are preferred. The grid end is used only when it is after the
            // chosen start, and the grid percent only when it is non-null; otherwise detail values
            // are used.
            long startMillis = tv.getGridTimelineStartUtcMillis() > 0L
                    ? tv.getGridTimelineStartUtcMillis()
                    : tv.getDetailStartUtcMillis();
            long endMillis = tv.getGridTimelineEndUtcMillis() > startMillis
                    ? tv.getGridTimelineEndUtcMillis()
                    : tv.getDetailEndUtcMillis();
            Integer progress = tv.getGridProgressPercent() != null
                    ? tv.getGridProgressPercent()
                    : tv.getProgressPercent();
            // Both times are shifted by toLocalMillis before formatting. Progress is clamped to
            // 0..100, so 130 shows as 100 and -5 as 0.
            if (startMillis > 0L && endMillis > startMillis && progress != null) {
                timelineStartView.setText(owner.dateFormat.format(new Date(TimeFormatUtils.toLocalMillis(owner.context, startMillis))));
                timelineEndView.setText(owner.dateFormat.format(new Date(TimeFormatUtils.toLocalMillis(owner.context, endMillis))));
                timelineProgress.setProgress(Math.max(0, Math.min(100, progress)));
                timelineContainer.setVisibility(View.VISIBLE);
                programTimelineVisible = true;
            } else {
                // Any incomplete data clears the timeline, so a recycled card does not show an old
                // program's times.
                holder.clearTimeline();
            }
        } else {
            holder.clearTimeline();
        }

        String meta;
        // Meta is hidden while the timeline is visible; otherwise it comes from the TV card meta
        // or the SearchResult logo field.
        meta = !programTimelineVisible
                ? data instanceof TvMyWaveItem
                ? trimToNull(((TvMyWaveItem) data).getCardMeta())
                : item instanceof SearchResult
                ? trimToNull(((SearchResult) item).logo)
                : null
                : null;
        setTextOrHide(holder.metaView, meta);

        if (itemViewType == 3) {
            ImageView poster = holder.posterView;
            if (poster != null) {
                String imageUrl = data instanceof ItemEntry
                        ? trimToNull(((ItemEntry) data).imageUrl)
                        : item instanceof SearchResult
                        ? trimToNull(((SearchResult) item).group)
                        : null;
                // Clearing the previous request first keeps an earlier load from landing in this
                // reused ImageView.
                Glide.with(poster).clear(poster);
                com.bumptech.glide.request.RequestOptions opts = new com.bumptech.glide.request.RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.ic_person_outline)
                        .error(R.drawable.ic_person_outline)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // With no URL, the person placeholder resource is loaded through Glide with the
                // same options, so sizing matches a real image.
                if (TextUtils.isEmpty(imageUrl)) {
                    Glide.with(poster).load(R.drawable.ic_person_outline).apply(opts).into(poster);
                } else {
                    Glide.with(poster).load(imageUrl).apply(opts).into(poster);
                }
            }
        } else if (itemViewType == 2) {
            String channelBanner = null;
            if (data instanceof TvMyWaveItem) {
                TvMyWaveItem card = (TvMyWaveItem) data;
                channelBanner = trimToNull(card.getDetailProgramIconUrl());
                String channelLogo = trimToNull(card.getChannelLogoUrl());
                // The program icon is used as a banner only when it exists and differs from the
                // channel logo, so a card never shows the same image twice.
                if (TextUtils.isEmpty(channelBanner) || TextUtils.equals(channelBanner, channelLogo)) {
                    channelBanner = null;
                }
            } else if (data instanceof EPGEntity) {
                channelBanner = trimToNull(((EPGEntity) data).extra);
            }
            if (backdrop != null) {
                loadImage(owner, backdrop, channelBanner, R.drawable.tv_my_wave_card_backdrop_placeholder, 1);
            }
            if (logo != null) {
                String channelLogo = data instanceof ChaineTVEntity
                        ? trimToNull(StringUtils.resolveChannelLogo(owner.context, (ChaineTVEntity) data))
                        : data instanceof EPGEntity
                        ? trimToNull(((EPGEntity) data).extra)
                        : data instanceof TvMyWaveItem
                        ? trimToNull(((TvMyWaveItem) data).getChannelLogoUrl())
                        : item instanceof SearchResult
                        ? trimToNull(((SearchResult) item).group)
                        : null;
                loadImage(owner, logo, channelLogo, R.drawable.programguide_icon_placeholder, 2);
            }
            // Favorites/history cards never show a badge; other TV cards use their badge text, and
            // search results use the logo field.
            String badgeText = data instanceof TvMyWaveItem && owner.isFavoriteOrHistory((TvMyWaveItem) data)
                    ? null
                    : data instanceof TvMyWaveItem
                    ? trimToNull(((TvMyWaveItem) data).getBadgeText())
                    : item instanceof SearchResult
                    ? trimToNull(((SearchResult) item).logo)
                    : null;
            setTextOrHide(holder.badgeView, badgeText);
        } else {
            // Poster image
            ImageView poster = holder.posterView;
            if (poster != null) {
                String posterUrl;
                if (data instanceof MediaItem2) {
                    MediaItem2 mediaItem = (MediaItem2) data;
                    Glide.with(poster).clear(poster);

                    String previewUrl = validUrl(mediaItem.playable ? mediaItem.logoUrl : null);
                    String portrait = validUrl(mediaItem.posterUrl);
                    com.bumptech.glide.request.RequestOptions opts = new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .transform(new TopCropTransformation());

                    // The preview is the main image and the portrait, when present, is its
                    // thumbnail, so the portrait is shown until the preview arrives.
                    if (!TextUtils.isEmpty(previewUrl)) {
                        RequestBuilder rb = Glide.with(poster).load(previewUrl).apply(opts);
                        if (!TextUtils.isEmpty(portrait)) {
                            rb.thumbnail(Glide.with(poster).load(portrait).apply(opts)).into(poster);
                        } else {
                            rb.into(poster);
                        }
                    } else if (!TextUtils.isEmpty(portrait)) {
                        Glide.with(poster).load(portrait).apply(opts).into(poster);
                    } else {
                        // With neither image, artwork is requested through imageSink only when a
                        // sink exists and tmdbId is non-empty; the default image is shown
                        // meanwhile.
                        if (owner.imageSink != null && !TextUtils.isEmpty(mediaItem.tmdbId)) owner.imageSink.owner.loadSubtitle(mediaItem);
                        Glide.with(poster).load(R.drawable.default_image).apply(opts).into(poster);
                    }
                } else {
                    if (data instanceof FilmEntity) {
                        posterUrl = trimToNull(((FilmEntity) data).releaseDate);
                    } else if (data instanceof SerieEntity) {
                        posterUrl = trimToNull(((SerieEntity) data).posterUrl);
                    } else if (data instanceof MediaItem2) {
                        MediaItem2 mi = (MediaItem2) data;
                        String preview = trimToNull(mi.logoUrl);
                        posterUrl = !TextUtils.isEmpty(preview) ? preview : trimToNull(mi.posterUrl);
                    } else {
                        posterUrl = item instanceof SearchResult ? trimToNull(((SearchResult) item).group) : null;
                    }
                    // Non-media poster URLs go through loadImage with scaleMode 3.
                    loadImage(owner, poster, posterUrl, R.drawable.default_image, 3);
                }
            }

            String rating = null;
            if (data instanceof MediaItem2) {
                double r = ((MediaItem2) data).rating;
                // Ratings are formatted with one decimal in the default locale, so 7.46 becomes
                // "7.5", or "7,5" in comma-decimal locales; 0 or below shows nothing.
                if (r > 0) rating = String.format(Locale.getDefault(), "%.1f", r);
            } else {
                String ratingSource = data instanceof FilmEntity
                        ? ((FilmEntity) data).posterUrl
                        : data instanceof SerieEntity
                        ? ((SerieEntity) data).language
                        : null;
                // For entities, the host part of the parsed rating is shown; an unparsable or null
                // source leaves the rating hidden.
                HostPort parsed = RatingsFetcher.parseRating(ratingSource);
                rating = parsed != null ? parsed.host : null;
            }
            setTextOrHide(holder.ratingView, rating);
            // The rating container follows the rating text, so an empty rating hides the whole
            // chip.
            if (holder.ratingContainer != null)
                holder.ratingContainer.setVisibility(TextUtils.isEmpty(rating) ? View.GONE : View.VISIBLE);

            boolean watched = data instanceof FilmEntity
                    ? ((FilmEntity) data).favorite
                    : data instanceof SerieEntity && ((SerieEntity) data).favorite;
            if (holder.watchedView != null)
                holder.watchedView.setVisibility(watched ? View.VISIBLE : View.GONE);
            // Passes true here, where the partial payload bind passes false.
            holder.bindWatchBadges(item, watched, data, true);
        }

        // Listeners are replaced on every bind so that they capture the current item and never act
        // on an entry the holder showed earlier.
        holder.itemView.setOnClickListener(new ActionClickListener(holder, item, 1));
        holder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(holder, item, 8));
        // Selected styling is set from the view's current focus, because a reused view may already
        // hold focus.
        holder.setSelectedState(holder.itemView.hasFocus(), false);
        holder.itemView.setOnKeyListener(new ActionQueueHolder(holder, 14));
    }

    public final boolean isFavoriteOrHistory(TvMyWaveItem item) {
        // True only in viewMode 5 for channel-kind cards whose section is FAVORITES or HISTORY.
        return viewMode == 5
                && item.getKind() == BadgeType.CHANNEL
                && (item.getSectionId() == ChannelTab.FAVORITES || item.getSectionId() == ChannelTab.HISTORY);
    }

    public static int dpToPx(CardAdapter adapter, int dp) {
        // Rounds to the nearest pixel; 168 dp at density 2.625 gives 441 px.
        return Math.round(dp * adapter.context.getResources().getDisplayMetrics().density);
    }

    // scaleMode: 1 = center crop, 2 = fit center, 3 = top crop
    public static void loadImage(CardAdapter adapter, ImageView imageView, String url, int placeholder, int scaleMode) {
        // Cancels any pending load for this view before the new request starts.
        Glide.with(imageView).clear(imageView);
        com.bumptech.glide.request.RequestOptions opts = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // scaleMode is mapped through ActionCodes.ordinalOf: ordinal 1 gives fit center, 2 gives
        // top crop, and any other value gives center crop.
        int ordinal = ActionCodes.ordinalOf(scaleMode);
        if (ordinal == 1) {
            opts = opts.fitCenter();
        } else if (ordinal == 2) {
            opts = opts.transform(new TopCropTransformation());
        } else {
            opts = opts.centerCrop();
        }
        // An empty URL loads the placeholder resource itself, with the same scaling as a real
        // image.
        if (TextUtils.isEmpty(url)) {
            Glide.with(imageView).load(placeholder).apply(opts).into(imageView);
        } else {
            Glide.with(imageView).load(url).apply(opts).into(imageView);
        }
    }

    /**
     * A null view is ignored. Empty text clears the view and sets it to GONE, so it takes no space
     * in the card.
     */
    public static void setTextOrHide(TextView textView, String value) {
        if (textView == null) return;
        if (TextUtils.isEmpty(value)) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a null or non-positive id. A non-blank entry in labels wins; otherwise
     * labelCache is read under its lock, and the result is trimmed, with blank giving null.
     */
    public final String labelFor(Long lastSeen) {
        if (lastSeen == null || lastSeen <= 0) return null;
        String cached = labels.get(lastSeen);
        if (!TextUtils.isEmpty(cached)) return trimToNull(cached);
        synchronized (labelCache) {
            return trimToNull(labelCache.get(lastSeen));
        }
    }

    /**
     * Builds the WatchBadge for a film, serie or channel from a type tag, resolveId, one
     * type-specific id and a playlist id; any other type gives null.
     */
    public final WatchBadge createRecord(Object item, Object data) {
        long sourceId = resolveId(item, data);
        long playlistId;
        if (data instanceof FilmEntity) {
            playlistId = ((FilmEntity) data).endTime;
        } else if (data instanceof SerieEntity) {
            playlistId = ((SerieEntity) data).episodeNumber;
        } else if (data instanceof ChaineTVEntity) {
            playlistId = ((ChaineTVEntity) data).sourceId;
        } else if (data instanceof MediaItem2 && ((MediaItem2) data).localId > 0L) {
            playlistId = ((MediaItem2) data).localId;
        } else if (item instanceof SearchResult && ((SearchResult) item).sourceId > 0L) {
            playlistId = ((SearchResult) item).sourceId;
        } else {
            // With no id available from the entry, the session's active playlist id is used, or -1
            // when it is 0 or below.
            long activeUserId = SessionManager.getInstance(context).getActivePlaylistId();
            playlistId = activeUserId > 0 ? activeUserId : -1L;
        }
        if (data instanceof FilmEntity) {
            FilmEntity v = (FilmEntity) data;
            return new WatchBadge("film", sourceId, v.type, playlistId);
        }
        if (data instanceof SerieEntity) {
            SerieEntity episode = (SerieEntity) data;
            return new WatchBadge("serie", sourceId, episode.providerId, playlistId);
        }
        if (data instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) data;
            return new WatchBadge("channel", sourceId, channel.id, playlistId);
        }
        return null;
    }

    public final long resolveId(Object item, Object data) {
        // A positive SearchResult startTime wins over the payload's own id.
        if (item instanceof SearchResult && ((SearchResult) item).startTime > 0) {
            return ((SearchResult) item).startTime;
        }
        if (data instanceof FilmEntity) return ((FilmEntity) data).startTime;
        if (data instanceof SerieEntity) return ((SerieEntity) data).serieId;
        if (data instanceof ChaineTVEntity) return ((ChaineTVEntity) data).playlistId;
        // Entries of any other type fall back to the active user id, or -1 when it is 0 or below.
        long activeUserId = SessionManager.getInstance(context).getActiveUserId();
        return activeUserId > 0 ? activeUserId : -1L;
    }

    /**
     * A SearchResult is keyed by its own type, sourceId and id even when it has a payload, so it
     * never shares a key with the plain entity. A film with startTime 10, endTime 20 and type 3
     * gives "film:10:20:3".
     */
    public static String keyFor(Object item) {
        Object data = item instanceof SearchResult && ((SearchResult) item).payload != null
                ? ((SearchResult) item).payload
                : item;
        if (item instanceof SearchResult) {
            SearchResult r = (SearchResult) item;
            return "search:" + r.type + ":" + r.sourceId + ":" + r.id;
        }
        if (data instanceof FilmEntity) {
            FilmEntity v = (FilmEntity) data;
            return "film:" + v.startTime + ":" + v.endTime + ":" + v.type;
        }
        if (data instanceof SerieEntity) {
            SerieEntity episode = (SerieEntity) data;
            return "serie:" + episode.serieId + ":" + episode.episodeNumber + ":" + episode.providerId;
        }
        if (data instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) data;
            return "channel:" + channel.playlistId + ":" + channel.sourceId + ":" + channel.id;
        }
        if (data instanceof EPGEntity) return "program:" + ((EPGEntity) data).id;
        if (data instanceof MediaItem2) return "mywave:".concat(((MediaItem2) data).buildKey());
        if (data instanceof ItemEntry) return "person:" + ((ItemEntry) data).id;
        if (data instanceof TvMyWaveItem) return "tvmywave:" + ((TvMyWaveItem) data).getStableId();
        // Unknown types are keyed by hashCode, so their ids are only as stable as that hashCode.
        return "object:" + item.hashCode();
    }

    /**
     * Never returns null; "  " and null both give "".
     */
    public static String trimOrEmpty(String value) {
        String trimmed = trimToNull(value);
        return trimmed != null ? trimmed : "";
    }

    /**
     * Trims the value and maps null, "" and all-whitespace strings to null.
     */
    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Returns the trimmed string or null. Values with no scheme or a non-http scheme pass through
     * unchanged, while an http/https value with an empty host, or one that makes parsing throw,
     * gives null.
     */
    public static String validUrl(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return null;
        try {
            Uri uri = Uri.parse(trimmed);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && TextUtils.isEmpty(uri.getHost())) {
                return null;
            }
            return trimmed;
        } catch (Exception e) {
            return null;
        }
    }
}
