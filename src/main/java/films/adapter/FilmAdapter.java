/*
 * Feeds a RecyclerView grid of film and series cards, optionally preceded by a clear-history
 * button row that appears only while the list is non-empty. A full bind fills each card's title,
 * poster and watched badge, starts an asynchronous favorite-status query through FavoritesManager,
 * and attaches focus, click, long-click and key listeners. When a card gains focus, onItemFocused
 * shows its details on FilmsActivity and, for incomplete entries, queues a background lookup
 * through posterLoader keyed by the two content ids. isFocusedItem checks deferred work against
 * the holder's boundItem and lastBindTime and the adapter's dataVersion, which setItems, detaching
 * and focused rebinds bump. Two observers on FavoritesManager's film and series status are
 * registered once and removed on detach.
 */
package films.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.SessionManager;

import app.callbacks.LongClickDispatcher;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import app.epg3.ActionClickListener;
import app.epg3.BooleanResultConsumer;
import app.epg3.ClickHandler2;
import app.epg3.FavoriteChange;
import app.epg3.FavoritesManager;
import app.epg3.FilmsCallback;
import app.epg3.KeyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stalker.StalkerUtils;

import app.ui.DeferredAction;


import app.core.BackgroundExecutor;
import app.core.TopCropTransformation;
import lastSession.ActionCodes;

public final class FilmAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds: the header button, film cards and series cards; films and series share one card
     * layout and holder class.
     */
    private static final int VIEW_TYPE_KEYWORD_CLEAR = 0;
    private static final int VIEW_TYPE_FILM_NORMAL = 1;
    private static final int VIEW_TYPE_SERIE_NORMAL = 2;

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Holds FilmEntity and SerieEntity objects in data order with no header entry; setItems
     * replaces the whole list under dataLock rather than mutating it.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Even when set, the header row exists only while items is non-empty, so adapter position
     * equals data index plus one only in that case.
     */
    public boolean hasHeader = true;
    /**
     * Gates the watched badge during a full bind, so a change takes effect only on rebind.
     */
    public boolean showMarks = false;
    /**
     * The films screen's history list sets it from the screen's alternative (compact) layout choice
     * (BackgroundTaskRunner kind 1); the cards have one layout here, so binding doesn't read it.
     */
    public boolean useAltLayout = false;
    /** Whether a loading row is shown: this adapter has none, so nothing sets it; the history list clears it. */
    public boolean showLoading = false;
    /**
     * Built once and shared by every poster load, so all posters are decoded at the grid's poster
     * size with the top-crop transform.
     */
    public final com.bumptech.glide.request.RequestOptions glideOptions;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the state of the details lookups started from onItemFocused; setItems and detach reset
     * it.
     */
    public final androidx.recyclerview.widget.KindStateHolder posterLoader;

    // Click listeners
    public PrefKeys clearHistoryListener;
    public FilmsCallback focusChangeListener;
    public CacheHealth itemClickListener;

    // Ref to activity
    public FilmsActivity activity;
    public PopupWindow popupWindow;
    public View overlayView;

    // Pending focus task (for cancellation when the focused item is rebound)
    public Runnable pendingFocusTask;
    /**
     * Bumped by setItems, detach and each focused rebind; a focus check made with an older value
     * fails in isFocusedItem.
     */
    public long dataVersion = 0;

    // ── Popup versioning ──
    public long generation = 0;

    // ── Listener registration for FavoritesManager ──
    public DownloadResult firstObserver;
    public DownloadResult secondObserver;
    public boolean listenersAttached = false;

    public FilmAdapter(Context context) {
        this.context = context;
        this.posterLoader = new androidx.recyclerview.widget.KindStateHolder(context);
        this.inflater = LayoutInflater.from(context);
        
        int width = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height);
        
        this.glideOptions = new com.bumptech.glide.request.RequestOptions()
                .override(width, height)
                .transform(new TopCropTransformation())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .priority(com.bumptech.glide.Priority.HIGH)
                .dontAnimate();
                
        // Called here and again on attach; the listenersAttached flag makes the second call do
        // nothing unless detach has cleared it.
        registerListeners(context);
    }

    public final void registerListeners(Context ctx) {
        // A null context skips registration and leaves the flag false, so a later call can still
        // register.
        if (listenersAttached || ctx == null) return;
        FavoritesManager fm = FavoritesManager.getOrCreate(ctx);
        firstObserver = new DownloadResult(this, 0);
        secondObserver = new DownloadResult(this, 1);
        // A LifecycleOwner context ties the observers to its lifecycle; any other context uses
        // observeForever, which keeps them until unregisterListeners removes them.
        if (ctx instanceof androidx.lifecycle.LifecycleOwner) {
            androidx.lifecycle.LifecycleOwner f = (androidx.lifecycle.LifecycleOwner) ctx;
            fm.filmStatus.observe(f, firstObserver);
            fm.serieStatus.observe(f, secondObserver);
        } else {
            fm.filmStatus.observeForever(firstObserver);
            fm.serieStatus.observeForever(secondObserver);
        }
        listenersAttached = true;
    }

    public final void unregisterListeners() {
        if (!listenersAttached) return;
        // getInstance is used so that unregistering never creates a manager. The observers
        // are dropped and the flag is cleared even when no manager exists.
        FavoritesManager fm = FavoritesManager.getInstance();
        if (fm != null) {
            if (firstObserver != null) fm.filmStatus.removeObserver(firstObserver);
            if (secondObserver != null) fm.serieStatus.removeObserver(secondObserver);
        }
        firstObserver = null;
        secondObserver = null;
        listenersAttached = false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerListeners(context);
    }

    /**
     * Sets favorite on every matching item: films when checkWatched is false, series when it is
     * true. A key of -1 matches every item of contentType. Indices are gathered under dataLock and
     * notified outside it, shifted by one for the header.
     */
    public final void refreshFlag(int contentType, long key1, long key2, boolean checkWatched, boolean value) {
        ArrayList<Integer> changedIndices = new ArrayList<>();
        synchronized (dataLock) {
            for (int i = 0; i < items.size(); i++) {
                Object obj = items.get(i);
                boolean matches = false;
                // checkWatched only picks which entity class is updated; no watched state is read.
                if (!checkWatched && matchesFilm(contentType, key1, key2, obj)) {
                    ((FilmEntity) obj).favorite = value;
                    matches = true;
                } else if (checkWatched && matchesSerie(contentType, key1, key2, obj)) {
                    ((SerieEntity) obj).favorite = value;
                    matches = true;
                }
                if (matches) changedIndices.add(i);
            }
        }
        for (int idx : changedIndices) {
            // For example, a match at data index 0 with the header shown is notified at position
            // 1.
            int finalIdx = hasHeader && !items.isEmpty() ? idx + 1 : idx;
            // No payload is passed, so each match gets a full rebind, which redraws the watched
            // badge from the new favorite flag.
            notifyItemChanged(finalIdx);
        }
    }

    /**
     * With id or playlist equal to -1, only contentType is compared. For example, (2, -1, 7)
     * matches every film whose type is 2.
     */
    public static boolean matchesFilm(int contentType, long id, long playlist, Object item) {
        if (!(item instanceof FilmEntity)) return false;
        FilmEntity s = (FilmEntity) item;
        // startTime and endTime serve as the film's two keys, the same pair getContentId and the
        // binding code read.
        return s.type == contentType &&
                (id == -1 || playlist == -1 || (s.startTime == id && s.endTime == playlist));
    }

    /**
     * Series follow the same rule, with serieId and episodeNumber as the two keys.
     */
    public static boolean matchesSerie(int contentType, long id, long playlist, Object item) {
        if (!(item instanceof SerieEntity)) return false;
        SerieEntity s = (SerieEntity) item;
        return s.providerId == contentType &&
                (id == -1 || playlist == -1 || (s.serieId == id && s.episodeNumber == playlist));
    }

    public void setOnClearHistoryClickListener(PrefKeys listener) { this.clearHistoryListener = listener; }
    public void setOnFocusChangeListener(FilmsCallback listener) { this.focusChangeListener = listener; }
    public void setOnItemClickListener(CacheHealth listener) { this.itemClickListener = listener; }

    // ─── Adapter Implementation ─────────────────────────────────────────────

    @Override
    public int getItemViewType(int position) {
        // The empty check mirrors getItemCount, so position 0 is a card whenever the header is not
        // drawn.
        if (position == 0 && hasHeader && !items.isEmpty()) return VIEW_TYPE_KEYWORD_CLEAR;
        int itemPos = hasHeader ? position - 1 : position;
        if (itemPos >= 0 && itemPos < items.size()) {
            Object item = items.get(itemPos);
            if (item instanceof FilmEntity) return VIEW_TYPE_FILM_NORMAL;
            if (item instanceof SerieEntity) return VIEW_TYPE_SERIE_NORMAL;
        }
        // Out-of-range positions and items of other classes fall back to the film type, which
        // creates the same card holder.
        return VIEW_TYPE_FILM_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_KEYWORD_CLEAR) {
            View v = inflater.inflate(R.layout.item_clear_history_button, parent, false);
            return new FocusHolder(this, v);
        } else {
            // Films and series both inflate film_item into a FilmViewHolder; only the header uses
            // another layout.
            View v = inflater.inflate(R.layout.film_item, parent, false);
            return new FilmViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A non-empty payload list is a partial update: only the first payload is read, it must be
        // a Bundle, and only its isFavorite key changes the favorite icon; title, poster and
        // listeners stay as bound.
        if (!payloads.isEmpty()) {
            if (holder instanceof FilmViewHolder) {
                FilmViewHolder fh = (FilmViewHolder) holder;
                Bundle bundle = (Bundle) payloads.get(0);
                if (bundle.containsKey("isFavorite")) {
                    boolean isFav = bundle.getBoolean("isFavorite");
                    fh.favoriteIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
                }
            }
            return;
        }

        int vt = holder.getItemViewType();
        if (vt == VIEW_TYPE_KEYWORD_CLEAR) {
            FocusHolder h = (FocusHolder) holder;
            // The header row binds only a click listener; nothing on it depends on data.
            h.itemView.setOnClickListener(new ActionClickListener(h, 3));
            return;
        }

        FilmViewHolder h = (FilmViewHolder) holder;
        // Only hasHeader is checked here; when items is empty getItemCount is zero, so no card is
        // bound with the offset.
        int itemPosition = hasHeader ? position - 1 : position;
        Object item = items.get(itemPosition);

        // ── Anti-cascade pattern: monotonic updates and focus effect ──
        h.boundItem = item;
        final ImageView thumbnail = h.thumbnail;
        final TextView nameLabel = h.nameLabel;
        // Each full bind bumps the holder's token; listeners and the status consumer capture this
        // value, and isFocusedItem rejects any that no longer equals lastBindTime.
        final long bindTime = ++h.lastBindTime;
        
        h.focusEffect.refresh();

        String name = "";
        String thumbnailUrl = null;
        boolean isSerie = false;
        int type = -1;

        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            name = film.title;
            // For films the poster URL is read from releaseDate and the type from type; for series
            // from posterUrl and providerId.
            thumbnailUrl = film.releaseDate;
            type = film.type;
            isSerie = false;
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            name = serie.title;
            thumbnailUrl = serie.posterUrl;
            type = serie.providerId;
            isSerie = true;
        }

        nameLabel.setText(name);
        // The favorite icon starts hidden on every full bind; within this adapter only an
        // isFavorite payload changes it afterwards.
        h.favoriteIcon.setVisibility(View.GONE);

        // Handle watched icon
        View watchedIcon = h.watchedBadge;
        if (watchedIcon != null) {
            // The watched badge follows the watched flag only while showMarks is set. Otherwise it
            // stays hidden.
            if (!showMarks) {
                watchedIcon.setVisibility(View.GONE);
            } else if (item instanceof FilmEntity) {
                watchedIcon.setVisibility(((FilmEntity) item).favorite ? View.VISIBLE : View.GONE);
            } else if (item instanceof SerieEntity) {
                watchedIcon.setVisibility(((SerieEntity) item).favorite ? View.VISIBLE : View.GONE);
            } else {
                watchedIcon.setVisibility(View.GONE);
            }
        }

        nameLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameLabel.setMarqueeRepeatLimit(-1);
        nameLabel.setSingleLine(true);
        nameLabel.setHorizontalFadingEdgeEnabled(true);
        nameLabel.setFadingEdgeLength(10);
        // Clearing selection stops any marquee left running from the view's previous bind.
        nameLabel.setSelected(false);

        // ── Focus listener ──
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, h, item, bindTime));

        // ── Favorilerden yükle ──
        FavoritesManager favoritesManager = FavoritesManager.getOrCreate(context);
        BooleanResultConsumer statusConsumer = new BooleanResultConsumer(this, h, item, bindTime, type, 3);
        // The status query uses the same key pair as refreshFlag's matching: getContentId first,
        // then endTime or episodeNumber.
        long contentId = getContentId(item);
        // Second key for the status query: playlistId for films, episodeNumber for series, -1
        // otherwise.
        long secondaryId = (item instanceof FilmEntity) ? ((FilmEntity) item).endTime
                : (item instanceof SerieEntity) ? ((SerieEntity) item).episodeNumber : -1;
        if (isSerie) {
            // Series and films go to different status queries; both take the content type as their
            // third key.
            favoritesManager.querySerieStatus(contentId, secondaryId, type, statusConsumer);
        } else {
            favoritesManager.queryChannelStatus(contentId, secondaryId, type, statusConsumer);
        }

        com.bumptech.glide.request.RequestOptions options = glideOptions;

        // A null or empty URL falls back to the bundled default image, loaded with the same size
        // and crop options and without the cross-fade.
        boolean moviePoster = thumbnailUrl != null && !thumbnailUrl.isEmpty();
        if (moviePoster) {
            Glide.with(h.itemView.getContext())
                    .load(thumbnailUrl)
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(100))
                    .into(thumbnail);
        } else {
            Glide.with(h.itemView.getContext())
                    .load(R.drawable.default_image)
                    .apply(options)
                    .into(thumbnail);
        }


        // ── Bekleyen focus tetikleme ──
        if (h.itemView.hasFocus()) {
            // Only one pending focus task exists at a time: the previous one is removed, and
            // bumping dataVersion makes any older captured version fail isFocusedItem.
            if (pendingFocusTask != null) mainHandler.removeCallbacks(pendingFocusTask);
            final long version = ++dataVersion;
            pendingFocusTask = new DelayedItemFocusTask(this, h, item, bindTime, version, 0);
            // The 100 ms delay lets rapid rebinds collapse into a single task.
            mainHandler.postDelayed(pendingFocusTask, 100);
        }

        // Click listeners
        holder.itemView.setOnClickListener(new ClickHandler2(this, item, 20));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, item, 19));
        holder.itemView.setOnKeyListener(new KeyHandler(this, 9));
    }

    /**
     * Returns the first key of the id pair: startTime for a film, serieId for a series, and -1
     * otherwise, which the positive-id guard in onItemFocused rejects.
     */
    public static long getContentId(Object item) {
        if (item instanceof FilmEntity) return ((FilmEntity) item).startTime;
        if (item instanceof SerieEntity) return ((SerieEntity) item).serieId;
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list routes to the full bind path.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        // For example, five items with the header give six rows; zero items give zero rows, never
        // a lone header.
        return items.size() + (hasHeader && !items.isEmpty() ? 1 : 0);
    }

    // ─── Public Helpers ──────────────────────────────────────────────────────

    public final void setItems(List newItems) {
        // Bumping dataVersion before the swap makes focus checks captured against the old list
        // fail, and posterLoader is reset alongside.
        dataVersion++;
        posterLoader.resetLookups();
        synchronized (dataLock) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            items = new ArrayList<>(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Guards items against concurrent replacement; refreshFlag, setItems, countItems,
     * isFocusedItem and indexOfEntry take it.
     */
    public final Object dataLock = new Object();

    public final int countItems() {
        synchronized (dataLock) {
            return items.size();
        }
    }

    /** Girilen indeksin ve obje referansının şu anki bind konumuyla aynı olup olmadığını kontrol eder */
    public final boolean isFocusedItem(FilmViewHolder holder, Object item, long bindTime, long version) {
        // Token checks come first, then view and activity state, and finally the active user id
        // from SessionManager must equal the item's content id.
        if (!(context instanceof FilmsActivity)
                || holder.boundItem != item
                || holder.lastBindTime != bindTime
                || dataVersion != version
                || !holder.itemView.hasFocus()
                || !holder.itemView.isAttachedToWindow()
                || ((FilmsActivity) context).isFinishing()
                || ((FilmsActivity) context).isDestroyed()
                || SessionManager.getInstance(context).getActiveUserId() != getContentId(item)) {
            return false;
        }
        int adapterPos = holder.getBindingAdapterPosition();
        // A holder not bound to any position, such as one being removed, reports NO_POSITION and
        // fails.
        if (adapterPos == RecyclerView.NO_POSITION) return false;
        synchronized (dataLock) {
            if (hasHeader && adapterPos == 0 && !items.isEmpty()) return false;
            // Unlike onBindViewHolder, the offset uses the same empty check as getItemCount; for
            // example, adapter position 3 with the header maps to data index 2.
            int dataIndex = (hasHeader && !items.isEmpty()) ? adapterPos - 1 : adapterPos;
            if (dataIndex < 0 || dataIndex >= items.size()) return false;
            // Identity, not equality: the item must be the very object now stored at that index.
            return items.get(dataIndex) == item;
        }
    }

    /** Shows the focused item's details, then starts the background lookup of incomplete ones. */
    public final void onItemFocused(FilmViewHolder holder, Object item, long bindTime, long version) {
        if (!isFocusedItem(holder, item, bindTime, version)) return;
        boolean isFilm = item instanceof FilmEntity;
        boolean detailsComplete = false;
        if (isFilm) {
            FilmEntity film = (FilmEntity) item;
            // A film is complete only when all eight text fields and the duration (cast, the duree
            // column) are non-empty. A series needs only plot, genre and thumbnail.
            detailsComplete = !TextUtils.isEmpty(film.imageUrl)
                    && !TextUtils.isEmpty(film.tmdbId)
                    && !TextUtils.isEmpty(film.streamUrl)
                    && !TextUtils.isEmpty(film.director)
                    && !TextUtils.isEmpty(film.writer)
                    && !TextUtils.isEmpty(film.posterUrl)
                    && !TextUtils.isEmpty(film.cast)
                    && !TextUtils.isEmpty(film.subtitleUrl)
                    && !TextUtils.isEmpty(film.releaseDate);
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            detailsComplete = !TextUtils.isEmpty(serie.plot)
                    && !TextUtils.isEmpty(serie.genre)
                    && !TextUtils.isEmpty(serie.posterUrl);
        }
        // Films whose originalTitle is a Stalker URL skip the lookup even when incomplete.
        boolean isStalker = isFilm && StalkerUtils.isStalkerUrl(((FilmEntity) item).originalTitle);

        FilmsActivity filmsActivity = (FilmsActivity) context;
        // Details are shown at once, even when incomplete.
        if (isFilm) {
            filmsActivity.showFilmDetails((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            filmsActivity.showSerieDetails((SerieEntity) item);
        }
        // Complete and Stalker items need nothing more; anything else goes on to the lookup, whose
        // result reaches DetailsLookupCallback.
        if (detailsComplete || isStalker) return;

        long contentId = getContentId(item);
        long secondaryId;
        if (isFilm) {
            secondaryId = ((FilmEntity) item).endTime;
        } else if (item instanceof SerieEntity) {
            secondaryId = ((SerieEntity) item).episodeNumber;
        } else {
            secondaryId = -1;
        }
        DetailsLookupCallback callback = new DetailsLookupCallback(this, holder, item, bindTime, version);
        HashMap pending = (HashMap) posterLoader.b;
        // Without two positive ids no lookup key can be built, so the callback is invoked at once
        // with null.
        if (contentId > 0 && secondaryId > 0) {
            // The key joins both ids; for example, user 123 and playlist 45 give "123:45".
            String key = contentId + ":" + secondaryId;
            // A result already stored under this key in posterLoader.f is delivered synchronously
            // and no task starts.
            Boolean cached = (Boolean) ((HashMap) posterLoader.f).get(key);
            if (cached != null) {
                callback.accept(cached);
                return;
            }
            List waiting = (List) pending.get(key);
            // While a queue for the key exists in posterLoader.b, this callback joins it, so this
            // method never starts a second task for that key.
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            // First request for this key: queue the callback and start the lookup
            ArrayList<Object> queue = new ArrayList<>();
            queue.add(callback);
            pending.put(key, queue);
            // The current posterLoader.c value is read before queuing and handed to the task
            // together with the key and both ids.
            int loaderGeneration = posterLoader.c;
            app.core.BackgroundExecutor.execute(new app.ui.DeferredAction(posterLoader, secondaryId, contentId, loaderGeneration, key));
            return;
        }
        callback.accept(null);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Invalidate pending callbacks and lookups
        dataVersion++;
        posterLoader.resetLookups();
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregister listeners
        unregisterListeners();
        // Dismiss popup
        dismissPopup();
        // Clean up handlers
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pendingFocusTask = null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FilmViewHolder) {
            FilmViewHolder fh = (FilmViewHolder) holder;
            fh.focusEffect.resetScale();
            fh.lastBindTime++; // Invalidate any pending callbacks for this holder
            fh.boundItem = null; // Prevent leaks and focus mismatches
        }
        super.onViewRecycled(holder);
    }

    public final HashSet<String> seenKeys = new HashSet<>();
    public final Object pendingLock = new Object();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Appends groupId, itemId, kind and isFavorite, each separated by an underscore, to the
     * builder ActionCodes starts from prefix.
     */
    public static String buildKey(String prefix, FavoriteChange c) {
        return ActionCodes.startBuilder(prefix, "_")
                .append(c.groupId).append("_")
                .append(c.itemId).append("_")
                .append(c.kind).append("_")
                .append(c.isFavorite)
                .toString();
    }

    /**
     * Returns the data index, with no header offset, of the first item of the requested class that
     * entry matches by type and both keys, or -1.
     */
    public final int indexOfEntry(FavoriteChange entry, boolean isSerie) {
        final int targetKind = entry.kind;
        
        final List<Object> itemsCopy;
        synchronized (dataLock) {
            if (items.isEmpty()) return -1;
            // Matching runs on a snapshot so the lock is not held across the entry.matches calls.
            itemsCopy = new ArrayList<>(items);
        }

        for (int i = 0; i < itemsCopy.size(); i++) {
            Object item = itemsCopy.get(i);
            try {
                boolean matchFilm = false;
                if (!isSerie && item instanceof FilmEntity) {
                    FilmEntity f = (FilmEntity) item;
                    matchFilm = entry.matches(f.type, f.startTime, f.endTime);
                }

                boolean matchSerie = false;
                if (isSerie && item instanceof SerieEntity) {
                    SerieEntity s = (SerieEntity) item;
                    matchSerie = entry.matches(s.providerId, s.serieId, s.episodeNumber);
                }

                if ((matchFilm || matchSerie)) {
                    // The list may have been replaced since the snapshot, so a hit is rechecked
                    // against the current item at the same index; if it no longer matches, the
                    // search goes on with later indices.
                    synchronized (dataLock) {
                        if (i < items.size()) {
                            Object current = items.get(i);
                            boolean stillMatches = false;
                            if (matchFilm && current instanceof FilmEntity) {
                                FilmEntity f = (FilmEntity) current;
                                stillMatches = entry.matches(f.type, f.startTime, f.endTime);
                            } else if (matchSerie && current instanceof SerieEntity) {
                                SerieEntity s = (SerieEntity) current;
                                stillMatches = entry.matches(s.providerId, s.serieId, s.episodeNumber);
                            }
                            if (stillMatches) return i;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        return -1;
    }

    public final void dismissPopup() {
        // generation is bumped even when no popup is showing, and the method may be called
        // repeatedly, as detach does.
        generation++;
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        popupWindow = null;
    }
}
