/*
 * Shows a mixed list of search hits (films, series, TV channels, EPG programs and bare
 * SearchResult wrappers) as cards in a RecyclerView. bindItem lays out each card by kind and fills
 * its title, subtitle, playlist text, rating, schedule, image and favorite mark. Slow lookups for
 * category titles and EPG channel data run on a shared two-thread executor, and their results are
 * checked against each holder's token and key before they touch views. keyOf gives each item an
 * identity that drives stable ids, the favorite cache and those staleness checks. setItems bumps
 * dataVersion and empties the EPG cache, favorite changes arrive through the update*Checked
 * methods as Flag payloads, and language changes arrive as REFRESH_PAYLOAD.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import account.SessionManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.callbacks.LongClickDispatcher;
import app.callbacks2.CustomGroupFocusListener;
import app.clicks.ActionClickListener;
import app.content.DeferredAction;
import app.core.AppUtils;
import app.core.DateParser;
import app.core.StringUtils;
import app.core.TopCropTransformation;
import app.ratings.HostPort;
import app.ratings.RatingsFetcher;
import app.ui.KeyEventRouter;
import app.ui.PreferenceChangeDispatcher;
import entitlement.ClockEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SearchSectionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload marker compared by identity (==) in onBindViewHolder, so only this exact instance
     * triggers the partial logo or EPG refresh.
     */
    public static final Object REFRESH_PAYLOAD = new Object();
    /**
     * Static pool shared by every adapter instance, so category-title and EPG lookups from all
     * adapters queue here and at most two run at once.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final Context activityContext;
    public final Context appContext;
    public final AppDatabase database;
    public final androidx.leanback.app.h_2 fragment;
    public final SharedPreferences prefs;
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Extra line of text keyed by the index from getEntityIndex; it is shown in playlistView only
     * while showSubtitles is true.
     */
    public final HashMap<Long, String> extraTexts = new HashMap<>();
    /**
     * Category id to display name; getSubtitle reads it, and a non-empty entry stops bindItem from
     * starting an asynchronous title lookup for that id.
     */
    public final HashMap<Long, String> categoryNames = new HashMap<>();
    /**
     * EPG channel data keyed by epgKey; reads and writes lock on this map, and the same lock also
     * guards dataVersion.
     */
    public final HashMap<String, ChannelMeta> epgCache = new HashMap<>();
    /**
     * Request keys (dataVersion plus cache key) that are already queued, so one EPG lookup is not
     * submitted twice; guarded by its own monitor.
     */
    public final HashSet<String> pendingEpgKeys = new HashSet<>();
    /**
     * Category titles found by asynchronous lookups, keyed by category id; guarded by its own
     * monitor and emptied by setCategoryNames.
     */
    public final HashMap<Long, String> titleCache = new HashMap<>();
    /**
     * Category ids whose title lookup has already been queued; add returning false means a lookup
     * is already in flight.
     */
    public final HashSet<Long> pendingTitleIds = new HashSet<>();
    /**
     * Last known favorite state per keyOf key, shown at once on bind before the asynchronous query
     * answers; emptied by setItems.
     */
    public final HashMap<String, Boolean> checkedStates = new HashMap<>();
    public final PreferenceChangeDispatcher prefsListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String currentLanguage;
    /**
     * Incremented by every setItems under the epgCache lock, so EPG requests made for an earlier
     * list carry a different version.
     */
    public long dataVersion;
    /**
     * Tracks whether prefsListener is registered, so attach and detach never register or
     * unregister it twice.
     */
    public boolean registered;
    /**
     * While false, favorites are never queried and every card shows as not favorite.
     */
    public boolean fetchEnabled = false;
    public boolean showSubtitles = false;
    /**
     * A value of 0 or less means bindItem uses the holder's own default size instead.
     */
    public int forcedWidth = 0;
    public int forcedHeight = 0;

    public SearchSectionItemAdapter(BaseActivity activityContext, androidx.leanback.app.h_2 fragment) {
        this.activityContext = activityContext;
        this.appContext = activityContext.getApplicationContext();
        this.fragment = fragment;
        this.database = AppDatabase.getInstance(appContext);
        this.currentLanguage = StringUtils.getLanguage(appContext);
        this.prefs = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Kept in a field so the same listener instance can be unregistered in
        // onDetachedFromRecyclerView.
        this.prefsListener = new PreferenceChangeDispatcher(this, 4);
        // Stable ids depend on getItemId returning the same value for the same item, which it
        // derives from keyOf.
        setHasStableIds(true);
    }

    // Runs on the main thread; when the language changed, channel and program rows are rebound
    public static void refreshIfLanguageChanged(SearchSectionItemAdapter adapter) {
        ArrayList<Object> items = adapter.items;
        // Off the main thread, the work is handed to the main handler and the method returns, so
        // items and views are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            adapter.mainHandler.post(new DispatchRunnable(adapter, 14));
            return;
        }
        String language = StringUtils.getLanguage(adapter.appContext);
        // Nothing is rebound when the language is unchanged; TextUtils.equals also treats two
        // nulls as equal.
        if (!TextUtils.equals(adapter.currentLanguage, language)) {
            adapter.currentLanguage = language;
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                boolean isResult = item instanceof SearchResult;
                Object entity = isResult ? ((SearchResult) item).payload : item;
                // A row qualifies when its entity is a channel or EPG program, or when it is a
                // SearchResult typed "channel" or "program" even without such a payload; for
                // example, a bare FilmEntity or a SearchResult typed "film" is skipped.
                if (!(entity instanceof ChaineTVEntity) && !(entity instanceof EPGEntity)) {
                    if (!isResult) {
                        continue;
                    }
                    String type = ((SearchResult) item).type;
                    if (!"channel".equals(type) && !"program".equals(type)) {
                        continue;
                    }
                }
                // The partial payload makes onBindViewHolder reload only the channel logo or EPG
                // data instead of rebinding the whole card.
                adapter.notifyItemChanged(i, REFRESH_PAYLOAD);
            }
        }
    }

    /**
     * A SearchResult is keyed by its own fields even when it carries a payload; for example, a
     * channel with playlistId 3, sourceId 7 and id 42 gives "channel_3_7_42".
     */
    public static String keyOf(Object item) {
        if (item instanceof SearchResult result) {
            return result.type + "_" + result.startTime + "_" + result.sourceId + "_" + result.id;
        }

        Object entity = unwrapEntity(item);

        if (entity instanceof FilmEntity film) {
            return "film_" + film.startTime + "_" + film.endTime + "_" + film.type;
        }

        if (entity instanceof SerieEntity serie) {
            return "serie_" + serie.serieId + "_" + serie.episodeNumber + "_" + serie.providerId;
        }

        if (entity instanceof ChaineTVEntity channel) {
            return "channel_" + channel.playlistId + "_" + channel.sourceId + "_" + channel.id;
        }

        if (entity instanceof EPGEntity epg) {
            // A null channelId becomes -1, so a program with id 5 and no channel gives
            // "program_-1_5".
            long playlistId = epg.channelId != null ? epg.channelId : -1L;
            return "program_" + playlistId + "_" + epg.id;
        }

        // Items of any other kind fall back to a key built from their hashCode.
        return "unknown_" + item.hashCode();
    }

    public static String epgKey(long serverId, long playlistId, Long timestamp, int channelId, String channelName) {
        // A null or non-positive timestamp collapses to 0 and the name is lowercased with the ROOT
        // locale; for example, (1, 2, null, 5, "News") gives "1|2|0|5|news". channelName must not
        // be null.
        return serverId + "|" + playlistId + "|" + (timestamp != null && timestamp > 0L ? timestamp : 0L) + "|" + channelId + "|" + channelName.toLowerCase(Locale.ROOT);
    }

    public static void bindTitle(GlobalSearchViewHolder holder, String expectedKey, long expectedToken, String categoryTitle, String fallbackSubtitle) {
        // Runs only while the holder still shows the same key and token; empty titles and titles
        // equal to the subtitle already shown are ignored.
        if (!holder.isBoundTo(expectedToken, expectedKey)) return;
        if (TextUtils.isEmpty(categoryTitle)) return;
        if (!TextUtils.isEmpty(fallbackSubtitle) && TextUtils.equals(fallbackSubtitle, categoryTitle)) return;

        holder.groupView.setText(categoryTitle);
        holder.groupView.setVisibility(View.VISIBLE);
    }

    public static void loadImage(ImageView imageView, String url, boolean isProgram) {
        RequestManager manager = Glide.with(imageView);
        // Any earlier Glide request for this view is cancelled first, so a slow load for a
        // previous item cannot land in a reused view.
        manager.clear(imageView);

        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(R.drawable.global_search_all_placeholder);
            // A blank URL shows the placeholder directly: FIT_CENTER for program and channel
            // thumbnails, CENTER_CROP for posters.
            imageView.setScaleType(isProgram ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            return;
        }

        com.bumptech.glide.request.RequestOptions opts = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.global_search_all_placeholder).error(R.drawable.global_search_all_placeholder).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // Thumbnails are fitted whole, while posters use TopCropTransformation; both use the
        // placeholder for loading and for errors, with full disk caching.
        opts = isProgram ? opts.fitCenter() : opts.transform(new TopCropTransformation());

        ((RequestBuilder) Glide.with(imageView).load(url).apply(opts).dontAnimate()).into(imageView);
    }

    /**
     * Gives a per-kind index used to look up extraTexts and to build favorite keys. An EPG program
     * uses its channelId only when it is positive, otherwise the SearchResult's sourceId or -1;
     * for example, an EPG with channelId 0 wrapped in a SearchResult with sourceId 9 gives 9.
     */
    public static long getEntityIndex(Object item, Object entity) {
        if (entity instanceof FilmEntity film) return film.endTime;
        if (entity instanceof SerieEntity serie) return serie.episodeNumber;
        if (entity instanceof ChaineTVEntity channel) return channel.sourceId;
        if (entity instanceof EPGEntity epg && epg.channelId != null && epg.channelId > 0) return epg.channelId;
        return (item instanceof SearchResult result) ? result.sourceId : -1L;
    }

    /**
     * For example, "  " gives null and " a " gives "a".
     */
    public static String trimToNull(String value) {
        if (value == null) return null;

        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static Object unwrapEntity(Object item) {
        // A SearchResult with a null payload is returned as itself, so callers then fall back to
        // the SearchResult's own fields.
        if (item instanceof SearchResult result && result.payload != null) {
            return result.payload;
        }

        return item;
    }

    /**
     * Positions outside the list are ignored. All properties of the card are set again on every
     * bind, because one holder is reused for every kind of item.
     */
    public final void bindItem(GlobalSearchViewHolder holder, int position) {
        if (position < 0 || position >= items.size()) return;

        Object item = items.get(position);
        Object entity = unwrapEntity(item);
        String key = keyOf(item);
        // A new token makes results of earlier asynchronous loads for this holder stale
        holder.boundId += 1L;
        holder.boundKey = key;
        long token = holder.boundId;
        // A forced size wins when it is positive; otherwise holder.defaultWidth and
        // holder.position are used. Layout params are only reassigned when they actually change,
        // which avoids a needless layout pass.
        int width = forcedWidth;
        int height = forcedHeight;
        ViewGroup.LayoutParams itemLp = holder.itemView.getLayoutParams();
        if (itemLp != null) {
            int w = width > 0 ? width : holder.defaultWidth;
            int h = height > 0 ? height : holder.position;
            if (itemLp.width != w || itemLp.height != h) {
                itemLp.width = w;
                itemLp.height = h;
                holder.itemView.setLayoutParams(itemLp);
            }
        }
        String searchType = item instanceof SearchResult result ? result.type : null;
        // The focus zoom is turned on only for films and series, whether given as entities or as
        // SearchResult types.
        holder.focusScaler.setZoomEnabled(entity instanceof FilmEntity || entity instanceof SerieEntity || "film".equals(searchType) || "serie".equals(searchType));
        // A SearchResult typed "program" or "channel" gets the thumbnail layout even without an
        // entity payload; without an EPGEntity it skips bindEpg and loads result.logo instead.
        boolean epgMode = entity instanceof EPGEntity || (item instanceof SearchResult result && "program".equals(result.type));
        boolean channelMode = entity instanceof ChaineTVEntity || (item instanceof SearchResult result && "channel".equals(result.type));
        boolean thumb = epgMode || channelMode;
        ImageView thumbnailView = holder.thumbnailView;
        View artworkRoot = holder.artworkView;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) artworkRoot.getLayoutParams();
        // Poster cards keep a 2:3 ratio with width taken from height, while thumbnails clear the
        // ratio; the params are reassigned only when the value differs.
        String aspect = thumb ? null : "W,2:3";
        if (!TextUtils.equals(lp.dimensionRatio, aspect)) {
            lp.dimensionRatio = aspect;
            artworkRoot.setLayoutParams(lp);
        }

        FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams) thumbnailView.getLayoutParams();
        // Thumbnails are 104x66 dp, placed at the top center with a 14 dp top margin, 6 dp padding
        // and a background. Posters fill the frame (-1 is MATCH_PARENT) with CENTER_CROP and no
        // background or padding.
        if (thumb) {
            imgLp.width = GlobalSearchViewHolder.dpToPx(104, thumbnailView);
            imgLp.height = GlobalSearchViewHolder.dpToPx(66, thumbnailView);
            imgLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            imgLp.topMargin = GlobalSearchViewHolder.dpToPx(14, thumbnailView);
            thumbnailView.setLayoutParams(imgLp);
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbnailView.setBackgroundResource(R.drawable.global_search_all_program_thumb_bg);
            int pad = GlobalSearchViewHolder.dpToPx(6, thumbnailView);
            thumbnailView.setPadding(pad, pad, pad, pad);
        } else {
            imgLp.width = -1;
            imgLp.height = -1;
            imgLp.gravity = Gravity.CENTER;
            imgLp.topMargin = 0;
            thumbnailView.setLayoutParams(imgLp);
            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnailView.setBackground(null);
            thumbnailView.setPadding(0, 0, 0, 0);
        }


        // Entities are tested before the SearchResult, so result.title is used only when the
        // payload is none of the four entity kinds. A series prefers a non-blank localizedName,
        // and a null title becomes "".
        String title;
        if (entity instanceof FilmEntity film) {
            title = film.title != null ? film.title : "";
        } else if (entity instanceof SerieEntity serie) {
            String translatedTitle = serie.localizedName;
            title = translatedTitle != null && !translatedTitle.trim().isEmpty() ? translatedTitle : serie.title;
            if (title == null) title = "";
        } else if (entity instanceof ChaineTVEntity channel) {
            String channelName = channel.getDisplayName();
            title = channelName != null
                    ? channelName
                    : "";
        } else if (entity instanceof EPGEntity program) {
            title = program.programName != null ? program.programName : "";
        } else if (item instanceof SearchResult result) {
            title = result.title != null ? result.title : "";
        } else {
            title = "";
        }
        holder.titleView.setText(title);
        // Selection stays off so the title marquee runs only while the card is focused; it is set
        // again from the focus state at the end of the method.
        holder.titleView.setSelected(false);

        String subtitle = getSubtitle(entity);
        if (TextUtils.isEmpty(subtitle)) {
            holder.groupView.setText("");
            holder.groupView.setVisibility(View.GONE);
        } else {
            holder.groupView.setText(subtitle);
            holder.groupView.setVisibility(View.VISIBLE);
        }

        // Category resolution
        Long categoryId = null;
        // The category id comes from film.fileSize, serie.updatedAt or channel.lastSeen; EPG
        // programs and plain results have none and skip the lookup.
        if (entity instanceof FilmEntity film) categoryId = film.fileSize;
        else if (entity instanceof SerieEntity serie) categoryId = serie.updatedAt;
        else if (entity instanceof ChaineTVEntity channel) categoryId = channel.lastSeen;

        // A lookup happens only when categoryNames has no name for the id. A cached title is bound
        // at once; otherwise one TaskRunnable2 is queued per id, and a holder that arrives while a
        // lookup for the same id is already pending does not get a task of its own.
        if (categoryId != null && categoryId > 0 && TextUtils.isEmpty(categoryNames.get(categoryId))) {
            String cachedCategoryName;
            synchronized (titleCache) {
                cachedCategoryName = titleCache.get(categoryId);
            }

            if (!TextUtils.isEmpty(cachedCategoryName)) {
                bindTitle(holder, key, token, cachedCategoryName, subtitle);
            } else {
                synchronized (pendingTitleIds) {
                    if (pendingTitleIds.add(categoryId)) {
                        executor.execute(new TaskRunnable2(this, categoryId, holder, key, token, subtitle));
                    }
                }
            }
        }

        // Only a positive index is looked up in extraTexts; a blank or missing text hides the
        // playlist line.
        long rowIndex = getEntityIndex(item, entity);
        String subtitleText = null;
        if (rowIndex > 0) {
            subtitleText = trimToNull(extraTexts.get(rowIndex));
        }
        if (showSubtitles && !TextUtils.isEmpty(subtitleText)) {
            holder.playlistView.setText(subtitleText);
            holder.playlistView.setVisibility(View.VISIBLE);
        } else {
            holder.playlistView.setText("");
            holder.playlistView.setVisibility(View.GONE);
        }

        // Rating — visible only when present
        String rawRating = entity instanceof FilmEntity film ? film.posterUrl : entity instanceof SerieEntity serie ? serie.language : null;
        // The raw rating comes from film.posterUrl or serie.language, and only the host part of
        // the parsed value is shown; the row is hidden when it is null or empty.
        HostPort parsed = RatingsFetcher.parseRating(rawRating);
        String ratingText = parsed != null ? parsed.host : null;
        if (TextUtils.isEmpty(ratingText)) {
            holder.ratingRow.setVisibility(View.GONE);
            holder.ratingView.setText("");
        } else {
            holder.ratingView.setText(ratingText);
            holder.ratingRow.setVisibility(View.VISIBLE);
        }

        CharSequence scheduleText = null;
        // A schedule is shown only for EPG entities whose start and end both parse to positive
        // times, as medium date, start time and end time in the default zone; any exception leaves
        // it empty and the view hidden.
        if (epgMode && entity instanceof EPGEntity program) {
            Context context = this.activityContext;
            try {
                long startMs = DateParser.parseTimestamp(program.startTime);
                long endMs = DateParser.parseTimestamp(program.endTime);
                if (startMs > 0 && endMs > 0) {
                    Date startDate = new Date(startMs);
                    Date endDate = new Date(endMs);

                    Locale locale = Locale.getDefault();
                    DateFormat df = AppUtils.createDateFormat(DateFormat.MEDIUM, context);
                    df.setTimeZone(TimeZone.getDefault());

                    SimpleDateFormat tf = new SimpleDateFormat(AppUtils.getTimeFormatPattern(context), locale);
                    tf.setTimeZone(TimeZone.getDefault());

                    scheduleText = df.format(startDate) + " • " + tf.format(startDate) + " - " + tf.format(endDate);
                }
            } catch (Exception ignored) {
            }
        }

        if (!TextUtils.isEmpty(scheduleText)) {
            holder.scheduleView.setText(scheduleText);
            holder.scheduleView.setVisibility(View.VISIBLE);
        } else {
            holder.scheduleView.setVisibility(View.GONE);
            holder.scheduleView.setText("");
        }

        // EPG programs go through bindEpg, which sets the image and may replace groupView; the
        // other kinds pick their image URL here by kind.
        if (epgMode && entity instanceof EPGEntity program) {
            bindEpg(holder, key, token, item, program, subtitle);
        } else {
            String imageUrl = entity instanceof FilmEntity film ? film.releaseDate : entity instanceof SerieEntity serie ? serie.posterUrl : entity instanceof ChaineTVEntity channel ? StringUtils.getChannelLogoUrl(appContext, channel) : item instanceof SearchResult result ? result.logo : null;
            loadImage(thumbnailView, imageUrl, thumb);
        }

        long ownerService = getOwnerId(item, entity);
        long rowIndexForFav = getEntityIndex(item, entity);
        // EPG programs and bare SearchResults get no favorite key, so they always show as not
        // favorite.
        ClockEntry favKey = null;
        if (entity instanceof FilmEntity) {
            favKey = new ClockEntry("film", ownerService, ((FilmEntity) entity).type, rowIndexForFav);
        } else if (entity instanceof SerieEntity) {
            favKey = new ClockEntry("serie", ownerService, ((SerieEntity) entity).providerId, rowIndexForFav);
        } else if (entity instanceof ChaineTVEntity) {
            favKey = new ClockEntry("channel", ownerService, ((ChaineTVEntity) entity).id, rowIndexForFav);
        }
        // The cached state is shown first and then a query is started. Incrementing boundState
        // lets the consumer tell whether the holder was rebound in the meantime, and the key and
        // token it carries serve the same purpose.
        if (fetchEnabled && favKey != null) {
            Boolean cached = checkedStates.get(key);
            holder.setFavorite(cached != null && cached);
            int capturedState = ++holder.boundState;
            FavoritesManager favMgr = FavoritesManager.getOrCreate(activityContext);
            switch ((String) favKey.hash) {
                case "film":
                    favMgr.queryChannelStatus(favKey.timestamp, favKey.elapsedMillis, favKey.bootCount, new BooleanResultConsumer(this, holder, key, token, capturedState, 0));
                    break;
                case "serie":
                    favMgr.querySerieStatus(favKey.timestamp, favKey.elapsedMillis, favKey.bootCount, new BooleanResultConsumer(this, holder, key, token, capturedState, 1));
                    break;
                case "channel":
                    favMgr.queryMovieStatus(favKey.timestamp, favKey.elapsedMillis, favKey.bootCount, new BooleanResultConsumer(this, holder, key, token, capturedState, 2));
                    break;
                default:
                    holder.setFavorite(false);
                    break;
            }
        } else {
            holder.setFavorite(false);
        }
        // Listeners are set again on every bind because each one captures the current item.
        holder.itemView.setOnClickListener(new ActionClickListener(this, item, 24));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, item, 12));
        holder.itemView.setOnFocusChangeListener(new CustomGroupFocusListener(this, holder, item, 2));

        // A recycled view can still hold focus, so the marquee and focus overlay are synced to the
        // real focus state.
        boolean focused = holder.itemView.hasFocus();
        holder.titleView.setSelected(focused);
        holder.focusOverlayView.setVisibility(focused ? View.VISIBLE : View.GONE);
        holder.itemView.setOnKeyListener(new KeyEventRouter(this, holder, 19));
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash of the keyOf string, so the same item keeps the same id across
        // setItems; positions out of range give NO_ID.
        if (position < 0 || position >= items.size()) return RecyclerView.NO_ID;
        return keyOf(items.get(position)).hashCode();
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with its parent so XML layout params apply, without attaching it;
        // the inflated height, or WRAP_CONTENT when there are no params, is passed to the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_global_search_all_card, parent, false);
        int paramHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        return new GlobalSearchViewHolder(view, paramHeight);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GlobalSearchViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        GlobalSearchViewHolder vh = (GlobalSearchViewHolder) holder;
        // With no payloads the whole card is rebound. A Flag payload only updates the favorite
        // mark, and REFRESH_PAYLOAD reloads the channel logo or reruns bindEpg.
        if (payloads.isEmpty()) {
            bindItem(vh, position);
        } else for (Object payload : payloads) {
            if (payload instanceof Flag flag) {
                vh.setFavorite(flag.value);
            } else if (payload == REFRESH_PAYLOAD && position >= 0 && position < items.size()) {
                Object item = items.get(position);
                Object entity = unwrapEntity(item);
                String expectedKey = keyOf(item);
                // The token is read from the holder itself, so this check effectively compares
                // only the key of the current item.
                long expectedToken = vh.boundId;
                if (!vh.isBoundTo(expectedToken, expectedKey)) continue;
                if (entity instanceof ChaineTVEntity channel) {
                    loadImage(vh.thumbnailView, StringUtils.getChannelLogoUrl(appContext, channel), true);
                } else if (entity instanceof EPGEntity program) {
                    bindEpg(vh, expectedKey, expectedToken, item, program, getSubtitle(entity));
                }
            }
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        GlobalSearchViewHolder gvh = (GlobalSearchViewHolder) holder;
        // Incrementing boundId and boundState and clearing the key make any pending title, EPG or
        // favorite result for the former item fail its holder check; the Glide request is
        // cancelled as well.
        gvh.focusScaler.setZoomEnabled(false);
        gvh.boundId += 1L;
        gvh.boundKey = null;
        gvh.boundState++;
        Glide.with(gvh.thumbnailView).clear(gvh.thumbnailView);
        super.onViewRecycled(gvh);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        // Registering only once stops a second attach from adding the listener twice; a task is
        // also posted to the main handler on every attach.
        if (!registered) {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            registered = true;
        }
        mainHandler.post(new DispatchRunnable(this, 14));
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        if (registered) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            registered = false;
        }
        // Removes every pending main-thread post of this adapter, including tasks queued by
        // refreshIfLanguageChanged.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromRecyclerView(view);
    }

    /**
     * Finds channel data for a program's card, keyed by epgKey. Without a program subtitle it
     * shows the placeholder and stops. On a cache hit groupView shows the cached text, otherwise
     * the fallback, otherwise it is hidden, and the logo is built from the three cached values. On
     * a miss the placeholder is shown and a DeferredAction is queued once per request key.
     */
    public final void bindEpg(GlobalSearchViewHolder holder, String expectedKey, long expectedToken, Object item, EPGEntity program, String fallbackSubtitle) {
        long rowIndex = getEntityIndex(item, program);
        long serviceId = getOwnerId(item, program);
        String channelName = trimToNull(program.subtitle);

        if (TextUtils.isEmpty(channelName)) {
            loadImage(holder.thumbnailView, null, true);
            return;
        }

        String cacheKey = epgKey(serviceId, rowIndex, program.timestamp, program.channelId != null ? program.channelId.intValue() : 0, channelName);
        ChannelMeta cached;
        long localVersion;
        synchronized (epgCache) {
            // dataVersion and the cache entry are read under one lock, so they always belong to
            // the same list version.
            localVersion = dataVersion;
            cached = epgCache.get(cacheKey);
        }
        if (cached != null) {
            // On a cache hit for a holder that has since been rebound, nothing is changed.
            if (!holder.isBoundTo(expectedToken, expectedKey)) return;
            if (!TextUtils.isEmpty(cached.text)) {
                holder.groupView.setText(cached.text);
                holder.groupView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(fallbackSubtitle)) {
                holder.groupView.setText(fallbackSubtitle);
                holder.groupView.setVisibility(View.VISIBLE);
            } else {
                holder.groupView.setText("");
                holder.groupView.setVisibility(View.GONE);
            }
            loadImage(holder.thumbnailView, StringUtils.getEpgLogoUrl(appContext, cached.firstValue, cached.secondValue, cached.thirdValue), true);
            return;
        }

        loadImage(holder.thumbnailView, null, true);
        // Prefixing the version makes the same program queue again after setItems; for example,
        // version 3 gives "3|1|2|0|5|news".
        String requestKey = localVersion + "|" + cacheKey;
        synchronized (pendingEpgKeys) {
            if (!pendingEpgKeys.add(requestKey)) return;
        }
        executor.execute(new DeferredAction(this, program, serviceId, rowIndex, localVersion, cacheKey, requestKey));
    }

    /**
     * When the category id is null, the entity's own genre, group or groupName is used. When an id
     * is set, only the categoryNames value is used, and a missing name gives null with no fallback
     * to the genre.
     */
    public final String getSubtitle(Object entity) {
        if (entity instanceof FilmEntity film) {
            if (film.fileSize == null) return trimToNull(film.getGenre());
            String categoryName = categoryNames.get(film.fileSize);
            return !TextUtils.isEmpty(categoryName) ? categoryName : null;
        }

        if (entity instanceof SerieEntity serie) {
            if (serie.updatedAt == null) return trimToNull(serie.getGroup());
            String categoryName = categoryNames.get(serie.updatedAt);
            return !TextUtils.isEmpty(categoryName) ? categoryName : null;
        }

        if (entity instanceof ChaineTVEntity channel) {
            if (channel.lastSeen == null) return trimToNull(channel.groupName);
            String categoryName = categoryNames.get(channel.lastSeen);
            return !TextUtils.isEmpty(categoryName) ? categoryName : null;
        }

        return entity instanceof EPGEntity program ? trimToNull(program.subtitle) : null;
    }

    public final long getOwnerId(Object item, Object entity) {
        // A positive startTime on a SearchResult overrides the entity. Otherwise each entity kind
        // uses its own field, and anything else falls back to the active user id, or -1 when there
        // is none.
        if (item instanceof SearchResult result && result.startTime > 0) return result.startTime;
        if (entity instanceof FilmEntity) return ((FilmEntity) entity).startTime;
        if (entity instanceof SerieEntity) return ((SerieEntity) entity).serieId;
        if (entity instanceof ChaineTVEntity) return ((ChaineTVEntity) entity).playlistId;
        long activeUserId = SessionManager.getInstance(activityContext).getActiveUserId();
        return activeUserId > 0 ? activeUserId : -1L;
    }

    /**
     * A null list gives an empty adapter. Bumping the version and clearing the cache under one
     * lock keeps concurrent readers in bindEpg consistent, and favorite states are dropped because
     * keys may now point to other rows.
     */
    public final void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        synchronized (epgCache) {
            dataVersion++;
            epgCache.clear();
        }
        currentLanguage = StringUtils.getLanguage(appContext);
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public final void setExtraTexts(Map<Long, String> playlistTexts) {
        // Null is treated as an empty map, and an equal map returns early so no rebind happens.
        Map<Long, String> nextValues = playlistTexts != null ? playlistTexts : Collections.emptyMap();
        if (extraTexts.equals(nextValues)) return;

        extraTexts.clear();
        if (playlistTexts != null) extraTexts.putAll(playlistTexts);
        notifyDataSetChanged();
    }

    /**
     * The title cache and pending ids are emptied too, so lookups can be queued again even while
     * older ones still run; an equal map, with null treated as empty, changes nothing.
     */
    public final void setCategoryNames(HashMap<Long, String> categoryNames) {
        Map<Long, String> newMap = categoryNames != null ? categoryNames : Collections.emptyMap();
        if (this.categoryNames.equals(newMap)) return;

        this.categoryNames.clear();
        if (categoryNames != null) this.categoryNames.putAll(categoryNames);

        synchronized (titleCache) {
            titleCache.clear();
        }
        synchronized (pendingTitleIds) {
            pendingTitleIds.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Matches channels whose id equals versionId. A serviceId or refId of -1 matches every such
     * channel, otherwise playlistId and sourceId must both match; for example, (-1, 42, 7, true)
     * marks every channel with id 42. The state is stored and sent as a Flag payload.
     */
    public final void updateChannelChecked(long serviceId, int versionId, long refId, boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object entity = unwrapEntity(item);
            if (entity instanceof ChaineTVEntity channel && channel.id == versionId) {
                if (serviceId == -1L || refId == -1L || (channel.playlistId == serviceId && channel.sourceId == refId)) {
                    checkedStates.put(keyOf(item), checked);
                    notifyItemChanged(i, new Flag(checked));
                }
            }
        }
    }

    /**
     * Matches films whose type equals versionId; -1 in either id matches all of them, otherwise
     * startTime and endTime must both match.
     */
    public final void updateFilmChecked(long serviceId, int versionId, long refId, boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object entity = unwrapEntity(item);
            if (entity instanceof FilmEntity film && film.type == versionId) {
                if (serviceId == -1L || refId == -1L || (film.startTime == serviceId && film.endTime == refId)) {
                    checkedStates.put(keyOf(item), checked);
                    notifyItemChanged(i, new Flag(checked));
                }
            }
        }
    }

    /**
     * Matches series whose providerId equals versionId; -1 in either id matches all of them,
     * otherwise serieId and episodeNumber must both match.
     */
    public final void updateSerieChecked(long serviceId, int versionId, long refId, boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object entity = unwrapEntity(item);
            if (entity instanceof SerieEntity serie && serie.providerId == versionId) {
                if (serviceId == -1L || refId == -1L || (serie.serieId == serviceId && serie.episodeNumber == refId)) {
                    checkedStates.put(keyOf(item), checked);
                    notifyItemChanged(i, new Flag(checked));
                }
            }
        }
    }

}
