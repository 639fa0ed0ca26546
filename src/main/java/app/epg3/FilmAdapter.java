/*
 * Binds a grid of film and series entries to a RecyclerView, keeping them in items with a mirrored
 * itemsCopy, both written under listLock. setItems and replaceItems swap the whole list with a
 * full refresh, and appendItems inserts rows at the end. updateFilmWatched and updateSerieWatched
 * flip an entry's favorite field and notify only the matching rows with a Bundle payload, which
 * the payload overload of onBindViewHolder applies without a full bind. Observers for favourite
 * changes are registered with FavoritesManager at construction and on attach, and are removed on
 * detach together with queued handler work and the popup. A full bind sets the name, queries
 * favourite state asynchronously and loads the poster through Glide only while the host Activity
 * is alive.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ItemFocusListener;
import app.callbacks.LongClickDispatcher;
import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.TopCropTransformation;
import io.reactivex.disposables.CompositeDisposable;
import app.sync.SyncImporter;
import app.ui.KeyEventRouter;

import com.bumptech.glide.Glide;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adaptateur RecyclerView pour l'affichage d'une grille de films et de séries.
 */
public final class FilmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    private static final int TYPE_SKELETON = 1;

    public final FilmsActivity activity;
    public final FilmsActivity parentActivity;
    public FilmsActivity hostActivity;
    public FilmsActivity ownerActivity;
    public final LayoutInflater inflater;
    /**
     * Backing list for getItemCount and binding; every write to it happens under listLock and is
     * repeated on itemsCopy.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public final ArrayList<Object> itemsCopy = new ArrayList<>();
    /**
     * 1 for the plain grid (an argument of 0 becomes 1) and 2 for the grouped layout, which has
     * its own item layout and poster size and skips the left-column focus rule.
     */
    public final int layoutMode;

    /**
     * Kept across setItems and replaceItems, which put it back if it became null during their
     * refresh.
     */
    public FilmsCallback focusListener;
    public FilmItemKeyListener itemKeyListener;

    // WeakReference pour éviter les fuites mémoire avec le RecyclerView
    public WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    /**
     * Holds the same pixel width and height as the Glide override chosen in the constructor.
     */
    public final SyncImporter posterSize;

    /**
     * Shared by every poster load, including the default_image fallback.
     */
    public final com.bumptech.glide.request.RequestOptions glideOptions;
    public PopupWindow popup;
    public View footerView;

    // Affiche le badge « vu » quand activé.
    public boolean watchedBadgeVisible = false;
    // Incrémenté à chaque fermeture de la popup.
    public long dismissCount = 0L;

    /**
     * Cleared on detach; clear() disposes what it holds and leaves the container usable after a
     * later re-attach.
     */
    public final CompositeDisposable viewCache = new CompositeDisposable();

    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Both handlers post to the main looper, and onDetachedFromRecyclerView drops whatever is
     * still queued on either one.
     */
    public final Handler workHandler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final HashSet<Object> seenIds = new HashSet<>();

    // Listeners sur les changements de favoris — conservés dans des champs
    // pour pouvoir les retirer proprement dans onDetachedFromRecyclerView.
    public FavoriteObserver filmWatchListener;
    /**
     * Set by registerWatchListeners and nulled by unregisterWatchListeners, which removes the
     * observers through these exact references.
     */
    public FavoriteObserver serieWatchListener;
    /**
     * Lets the constructor and every later onAttachedToRecyclerView call registerWatchListeners
     * without adding the observers twice.
     */
    public boolean listenersRegistered = false;

    // Synchronisation pour éviter les race conditions
    public final Object listLock = new Object();
    public final Object favoriteLock = new Object();

    /**
     * Joins p and the fields of c with underscores: p_kind_groupId_kind_itemId (groupId holds the
     * user id, kind the content id and itemId the playlist id, as FavoritesManager fills them).
     */
    public static String makeKey(String p, FavoriteChange c) {
        // Example: with p "fav", kind 2, groupId 7 and itemId 9 the result is fav_2_7_2_9, so kind
        // appears twice.
        return p + "_" + c.kind + "_" + c.groupId + "_" + c.kind + "_" + c.itemId;
    }

    /**
     * Vérifie si l'Activity rattachée au contexte est toujours valide (non détruite).
     * Un contexte sans Activity est considéré comme valide.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) return false;
        Activity activity = null;
        Context ctx = context;
        // Unwraps base contexts one level at a time and stops at the first Activity. A null
        // context is treated as dead.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) { activity = (Activity) ctx; break; }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (activity == null && ctx instanceof Activity) activity = (Activity) ctx;
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

    // ── Constructeur ─────────────────────────────────────────────────────────────

    public FilmAdapter(FilmsActivity activity, FilmsActivity parentActivity, ArrayList initialItems, int layoutMode) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.parentActivity = parentActivity;
        // Only 2 selects the grouped layout. The raw argument still drives the poster sizes below,
        // and that agrees because 0 and 1 both take the grid sizes.
        this.layoutMode = layoutMode == 0 ? 1 : layoutMode;

        // Taille des posters selon le mode de layout.
        Resources res = activity.getResources();
        int posterWidth, posterHeight;

        if (layoutMode == 2) {
            posterWidth  = res.getDimensionPixelSize(R.dimen.vod_grouped_poster_inner_width);
            posterHeight = res.getDimensionPixelSize(R.dimen.vod_grouped_poster_height);
        } else {
            posterWidth  = res.getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width);
            posterHeight = res.getDimensionPixelSize(R.dimen.vod_grid_poster_height);
        }

        // Every poster is decoded at the exact poster size, cropped from the top, cached on disk
        // as Glide decides and replaced by default_image on error. Glide's default animation is
        // off; bind adds its own 100 ms cross-fade for real covers.
        this.glideOptions = new com.bumptech.glide.request.RequestOptions()
            .override(posterWidth, posterHeight)
            .transform(new TopCropTransformation())
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .error(R.drawable.default_image)
            .dontAnimate();

        this.posterSize = new SyncImporter(posterWidth, posterHeight);

        // RecyclerView then tracks rows by getItemId across full refreshes.
        setHasStableIds(true);

        // Initialiser avec les données si disponibles
        if (!initialItems.isEmpty()) {
            // initialItems must not be null. An empty list skips setItems and its full refresh.
            setItems(initialItems);
        }

        // Enregistrer les listeners pour les changements de favoris
        registerWatchListeners(activity);
    }

    // ── Adapter ──────────────────────────────────────────────────────────────────

    @Override
    public final int getItemCount() {
        return items.size();
    }

    // Les IDs sont des hashCode() int ; le masque 0xFFFFFFFF les garde dans [0, 0xFFFFFFFF].
    @Override
    public final long getItemId(int position) {
        Object item;
        synchronized (listLock) {
            // An out-of-range position returns NO_ID instead of throwing. The item is read under
            // listLock but hashed outside it.
            if (position < 0 || position >= items.size()) {
                return RecyclerView.NO_ID;
            }
            item = items.get(position);
        }

        if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            // Films are keyed by endTime and type only, so endTime 500 with type 3 always yields
            // the hash of "film:500:3", whatever the startTime.
            String key = "film:" + f.endTime + ":" + f.type;
            return (long) (key.hashCode()) & 0xFFFFFFFFL;
        } else if (item instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) item;
            String key = "serie:" + s.episodeNumber + ":" + s.providerId;
            return (long) (key.hashCode()) & 0xFFFFFFFFL;
        } else if (item instanceof MovieFavoriteEntity) {
            MovieFavoriteEntity f = (MovieFavoriteEntity) item;
            String key = "fav_movie:" + f.getPlaylistId() + ":" + f.getMovieId();
            return (long) (key.hashCode()) & 0xFFFFFFFFL;
        } else if (item instanceof SerieFavoriteEntity) {
            SerieFavoriteEntity s = (SerieFavoriteEntity) item;
            String key = "fav_serie:" + s.getPlaylistId() + ":" + s.getSerieId();
            return (long) (key.hashCode()) & 0xFFFFFFFFL;
        } else if (item instanceof WatchHistoryEntity) {
            // History rows use their own id directly, without the mask.
            return ((WatchHistoryEntity) item).getId();
        } else {
            // Any other type falls back to its own hashCode, so its id is only as stable as that
            // hashCode.
            return (long) (item.hashCode()) & 0xFFFFFFFFL;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position reports TYPE_ITEM, so onCreateViewHolder chooses the layout by layoutMode
        // alone.
        return TYPE_ITEM;
    }

    // ── Favorites / Watch listeners ─────────────────────────────────────────────

    /**
     * Enregistre les callbacks de changements de favoris/watched.
     * Les listeners sont stockés dans des champs pour pouvoir être retirés proprement.
     */
    public final void registerWatchListeners(FilmsActivity activity) {
        // Returns early when the observers are already registered or there is no Activity; either
        // way nothing is added and the flag is unchanged.
        if (listenersRegistered) return;
        if (activity == null) return;

        // This uses getOrCreate, while unregisterWatchListeners uses getInstance, so registering
        // can create the manager.
        FavoritesManager mgr = FavoritesManager.getOrCreate(activity);

        filmWatchListener  = new FavoriteObserver(this, 0);
        serieWatchListener = new FavoriteObserver(this, 1);

        // Both observers are bound to the activity as owner. They differ only in the kind value, 0
        // or 1, that each one carries.
        mgr.filmStatus.observe(activity, filmWatchListener);
        mgr.serieStatus.observe(activity, serieWatchListener);

        listenersRegistered = true;
    }

    /**
     * Retire proprement les listeners enregistrés.
     * Appelé dans onDetachedFromRecyclerView.
     */
    public final void unregisterWatchListeners() {
        if (!listenersRegistered) return;

        // If no manager exists, nothing is removed, yet the fields and the flag are still reset,
        // so the next attach registers fresh observers.
        FavoritesManager mgr = FavoritesManager.getInstance();
        if (mgr != null) {
            if (filmWatchListener != null)
                mgr.filmStatus.removeObserver(filmWatchListener);
            if (serieWatchListener != null)
                mgr.serieStatus.removeObserver(serieWatchListener);
        }

        filmWatchListener  = null;
        serieWatchListener = null;
        listenersRegistered = false;
    }

    // ── Data mutation ────────────────────────────────────────────────────────────

    public final void setItems(List<?> newItems) {
        // A null list is ignored. The focus listener is read before the refresh and put back
        // afterwards if notifyDataSetChanged left the field null.
        if (newItems == null) return;
        FilmsCallback listener = this.focusListener;

        // Both lists are replaced inside one listLock block, so other lock holders see them change
        // together.
        synchronized (listLock) {
            items.clear();
            items.addAll(newItems);
            itemsCopy.clear();
            itemsCopy.addAll(newItems);
        }

        notifyDataSetChanged();

        // Réattacher le listener si nécessaire
        if (listener != null && this.focusListener == null) {
            setOnFocusChangeListener(listener);
        }
    }

    /**
     * Ajoute des éléments en fin de liste via notifyItemRangeInserted,
     * sans re-binder les éléments existants.
     *
     * @param moreItems Les éléments supplémentaires à ajouter en fin de liste.
     */
    public final void appendItems(List<?> moreItems) {
        // Null or empty input does nothing. Example: with 12 items and 6 more, startPos is 12 and
        // rows 12 to 17 are announced as inserted.
        if (moreItems == null || moreItems.isEmpty()) return;
        int startPos;
        synchronized (listLock) {
            startPos = items.size();
            items.addAll(moreItems);
            itemsCopy.addAll(moreItems);
        }
        notifyItemRangeInserted(startPos, moreItems.size());
    }

    /**
     * Retourne la position du premier film (ou de la première série si {@code isSerie})
     * correspondant au changement, ou -1.
     */
    public final int findPosition(FavoriteChange change, boolean isSerie) {
        int typeCode = change.kind;
        synchronized (listLock) {
            // Returns the first match in list order. Entries of the other kind are passed over,
            // and an exception from matches only skips that entry.
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (!isSerie) {
                    try {
                        if (item instanceof FilmEntity) {
                            FilmEntity f = (FilmEntity) item;
                            // Films are compared as type, startTime, endTime; series are compared
                            // as providerId, serieId, episodeNumber.
                            if (change.matches(f.type, f.startTime, f.endTime)) {
                                return i;
                            }
                        }
                    } catch (Exception ignored) {}
                } else {
                    try {
                        if (item instanceof SerieEntity) {
                            SerieEntity s = (SerieEntity) item;
                            if (change.matches(s.providerId, s.serieId, s.episodeNumber)) {
                                return i;
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        return -1;
    }

    /**
     * Indique si la liste contient des éléments et que le RecyclerView attaché
     * a des enfants affichés.
     */
    public final boolean isListReady() {
        boolean empty;
        synchronized (listLock) {
            empty = items.isEmpty();
        }
        if (!empty) {
            RecyclerView rv = recyclerRef != null ? recyclerRef.get() : null;
            // Data alone is not enough: a collected RecyclerView, one in mid-layout, one with
            // queued adapter updates, or one showing no children all count as not ready.
            if (rv != null && !rv.isComputingLayout() && !rv.hasPendingAdapterUpdates() && rv.getChildCount() != 0) {
                return true;
            }
        }
        return false;
    }

    // ── Recycler integration ────────────────────────────────────────────────────

    @Override
    public final void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);

        // Only a weak reference is kept.
        recyclerRef = new WeakReference<>(rv);
        // Réinscrire les listeners (si détachés puis réattachés)
        registerWatchListeners(activity);
    }


    @Override
    public final void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);

        // Désabonner pour éviter toute fuite de contexte ou callback orphelin.
        unregisterWatchListeners();

        // Observers go first, then disposables, the popup, queued handler work and finally the
        // RecyclerView reference. dismissPopup also increments dismissCount.
        viewCache.clear();

        // Fermer la popup si elle est affichée.
        dismissPopup();

        // Annuler les tâches en attente.
        workHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);

        // Libérer la référence vers le RecyclerView.
        recyclerRef = new WeakReference<>(null);
    }

    /**
     * Appelé quand une vue est recyclée. Annule le chargement Glide en cours
     * pour éviter que l'image de l'ancienne cellule s'affiche dans la nouvelle.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        FilmViewHolder h = (FilmViewHolder) viewHolder;
        super.onViewRecycled(h);
        // Resetting the scale and deselecting the name keep the focus zoom and the marquee from
        // carrying over to the next item.
        h.focusScaler.resetScale();
        if (h.nameView != null) {
            h.nameView.setSelected(false);
        }
        // Glide.with throws for a destroyed Activity, so the request is cleared only while the
        // context is alive. The drawable is nulled either way.
        if (isContextAlive(h.thumbnail.getContext())) {
            Glide.with(h.context).clear(h.thumbnail);
        }
        h.thumbnail.setImageDrawable(null);
    }

    // ── View creation ───────────────────────────────────────────────────────────

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == TYPE_SKELETON) {
            v = inflater.inflate(R.layout.film_item_skeleton, parent, false);
        } else if (layoutMode == 2) {
            v = inflater.inflate(R.layout.film_item_grouped, parent, false);
        } else {
            v = inflater.inflate(R.layout.film_item, parent, false);
        }
        return new FilmViewHolder(v);
    }

    // ── Binding ────────────────────────────────────────────────────────────────

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilmViewHolder h = (FilmViewHolder) holder;
        // Read without listLock, so position must already be valid for items when the bind runs.
        Object item = items.get(position);

        h.focusScaler.refresh();

        View itemView = h.itemView;

        if (this.layoutMode != 2) {
            int index = position;

            // Si colonne gauche (indices 0, 6, 12...), pointer manuellement vers le menu
            if (index % 6 == 0) {
                int idLeft = R.id.menuFilmsClickable; // Fallback par défaut
                // menuFilmsClickable stays only when there is no parent Activity. With a parent
                // but no current group view the target is -1 (View.NO_ID), which leaves left focus
                // to the default search.
                if (parentActivity != null) {
                    View groupView = parentActivity.getCurrentGroupView();
                    if (groupView != null) {
                        idLeft = groupView.getId();
                    } else {
                         idLeft = -1;
                    }
                }
                itemView.setNextFocusLeftId(idLeft);
            }
        }

        String name = "", cover = null;
        String transitionName = null;

        // Items that are neither films nor series keep an empty name and a null cover, so they get
        // default_image and a null transition name.
        if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            name = f.title;
            cover = f.releaseDate;
            // The transition name pairs a prefix with type for films or providerId for series, for
            // example poster_film_3, so equal values give equal names.
            transitionName = "poster_film_" + f.type;
        } else if (item instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) item;
            name        = s.backdropUrl;
            cover       = s.posterUrl;
            transitionName = "poster_serie_" + s.providerId;
        }

        if (h.nameView != null) {
            h.nameView.setText(name);
        }
        // The text-size setting is read from the item's context on every bind and applied to both
        // the name and the badge.
        int textSizeLevel =  AppUtils.getTextSizeId(holder.itemView.getContext());
        AppUtils.applyScaledTextSize(h.nameView, textSizeLevel, 3);
        AppUtils.applyScaledTextSize(h.watchedBadge, textSizeLevel, 4);


        // Content description pour l'accessibilité
        h.itemView.setContentDescription(name);

        // Hidden on every bind, so a recycled holder starts without the previous item's icon.
        // FavoriteStatusCallback receives the holder, the item, and 0 for films or 1 for series.
        h.favoriteIcon.setVisibility(View.GONE);

        // Check favorite status
        if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            
            FavoritesManager.getOrCreate(activity).queryChannelStatus(
                    f.startTime,
                    f.endTime,
                    f.type,
                    new FavoriteStatusCallback(h, f, 0)
            );
        } else if (item instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) item;
            FavoritesManager.getOrCreate(activity).querySerieStatus(
                    s.serieId,
                    s.episodeNumber,
                    s.providerId,
                    new FavoriteStatusCallback(h, s, 1)
            );
        }

        // ── Watched badge ────────────────────────────────────────────────────
        boolean isFilm = item instanceof FilmEntity;

        if (h.watchedBadge != null) {
            // The badge shows only when watchedBadgeVisible is on and the item's favorite field is
            // true. That field is what updateFilmWatched and updateSerieWatched write. Any other
            // item type counts as not watched.
            if (!watchedBadgeVisible) {
                h.watchedBadge.setVisibility(View.GONE);
            } else {
                boolean isWatched = isFilm
                    ? ((FilmEntity) item).favorite
                    : (item instanceof SerieEntity
                        ? ((SerieEntity) item).favorite
                        : false);
                h.watchedBadge.setVisibility(isWatched ? View.VISIBLE : View.GONE);
            }
        }

        // Transition partagée
        h.thumbnail.setTransitionName(transitionName);

        if (h.nameView != null) {
            // A repeat limit of -1 scrolls forever, but only while the view is selected;
            // onViewRecycled deselects it.
            h.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            h.nameView.setHorizontallyScrolling(true);
            h.nameView.setMarqueeRepeatLimit(-1);
            h.nameView.setSingleLine(true);
        }

        // Vérification de la validité du contexte avant d'appeler Glide
        boolean isContextAlive = isContextAlive(h.thumbnail.getContext());
        // Real covers cross-fade in over 100 ms. An empty or null cover loads default_image with
        // the same size and crop options. Without a live context, Glide is bypassed and the
        // resource is set directly.
        if (isContextAlive) {
            final com.bumptech.glide.request.RequestOptions finalOptions = this.glideOptions;

            if (cover != null && !cover.isEmpty()) {
                Glide.with(h.context).load(cover)
                    .apply(finalOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(100))
                    .into(h.thumbnail);
            } else {
                Glide.with(h.context).load(R.drawable.default_image)
                    .apply(finalOptions)
                    .into(h.thumbnail);
            }
        } else {
            h.thumbnail.setImageResource(R.drawable.default_image);
        }

        if (h.nameView != null) {
            h.nameView.setVisibility(View.VISIBLE);
        }

        // The adapter position at bind time goes to the focus listener as a fixed value.
        final int pos = h.getAdapterPosition();

        h.itemView.setOnLongClickListener(new LongClickDispatcher(this, item, 11));

        h.itemView.setOnFocusChangeListener(new ItemFocusListener(this, h,  pos,item));

        h.itemView.setOnClickListener(new ActionClickListener(this, h, 20));
        h.itemView.setOnKeyListener(new KeyEventRouter(this, h, 17));


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position, java.util.List<Object> payloads) {
        FilmViewHolder h = (FilmViewHolder) holder;
        // Without payloads, super falls through to the full onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(h, position, payloads);
            return;
        }

        // Every payload is read, and each must be a Bundle. Within one Bundle, isFavorite takes
        // precedence over isWatched.
        for (Object p : payloads) {
        android.os.Bundle bundle = (android.os.Bundle) p;

        if (bundle.containsKey("isFavorite")) {
            boolean isFav = bundle.getBoolean("isFavorite");
            h.favoriteIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
            continue;
        }

        if (bundle.containsKey("isWatched")) {
            boolean isWatched = bundle.getBoolean("isWatched");
            if (h.watchedBadge == null) continue;
            // As in the full bind, isWatched is shown only while watchedBadgeVisible is on.
            h.watchedBadge.setVisibility(watchedBadgeVisible && isWatched ? View.VISIBLE : View.GONE);
            continue;
        }

        // A Bundle holding neither key triggers one full bind through super and ends the loop, so
        // any later payloads are not read.
        super.onBindViewHolder(h, position, payloads);
        return;
        }
    }

// ── Registration ───────────────────────────────────────────────────────────

    public final void replaceItems(ArrayList newItems) {
        // Performs the same swap and listener restore as setItems, except that a null list is not
        // ignored and fails in addAll.
        FilmsCallback listener = this.focusListener;

        synchronized (listLock) {
            items.clear();
            items.addAll(newItems);
            itemsCopy.clear();
            itemsCopy.addAll(newItems);
        }

        notifyDataSetChanged();

        if (listener != null && this.focusListener == null) {
            setOnFocusChangeListener(listener);
        }
    }

    /**
     * Met à jour le statut watched d'un film via payload.
     */
    public final void updateFilmWatched(long startTime, int typeCode, long endTime, boolean isWatched) {
        // Positions come only from items, and itemsCopy is updated inside the same lock. One
        // payload goes out per matching row, so three matches give three notifyItemChanged calls
        // carrying isWatched.
        ArrayList<Integer> positionsToUpdate = new ArrayList<>();

        synchronized (listLock) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                // The call passes typeCode, startTime, endTime, matching matchesFilm's order
                // rather than this method's own parameter order.
                if (matchesFilm(typeCode, startTime, endTime, item)) {
                    ((FilmEntity) item).favorite = isWatched;
                    positionsToUpdate.add(i);
                }
            }
            for (Object item : itemsCopy) {
                if (matchesFilm(typeCode, startTime, endTime, item)) {
                    ((FilmEntity) item).favorite = isWatched;
                }
            }
        }

        // Notifier via payload (évite un re-bind complet)
        if (!positionsToUpdate.isEmpty()) {
            for (int pos : positionsToUpdate) {
                Bundle payload = new Bundle();
                payload.putBoolean("isWatched", isWatched);
                notifyItemChanged(pos, payload);
            }
        }
    }

    /**
     * Met à jour le statut watched d'une série via payload.
     */
    public final void updateSerieWatched(long serieId, int providerId, long episodeId, boolean isWatched) {
        // Works like updateFilmWatched. episodeId is compared with each series' episodeNumber, and
        // -1 in serieId or episodeId matches every series with that providerId.
        ArrayList<Integer> positionsToUpdate = new ArrayList<>();

        synchronized (listLock) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (matchesSerie(providerId, serieId, episodeId, item)) {
                    ((SerieEntity) item).favorite = isWatched;
                    positionsToUpdate.add(i);
                }
            }
            for (Object item : itemsCopy) {
                if (matchesSerie(providerId, serieId, episodeId, item)) {
                    ((SerieEntity) item).favorite = isWatched;
                }
            }
        }

        // Notifier via payload (évite un re-bind complet)
        if (!positionsToUpdate.isEmpty()) {
            for (int pos : positionsToUpdate) {
                Bundle payload = new Bundle();
                payload.putBoolean("isWatched", isWatched);
                notifyItemChanged(pos, payload);
            }
        }
    }

// ── Predicate helpers ──────────────────────────────────────────────────────

    public static boolean matchesFilm(int typeCode, long startTime, long endTime, Object item) {
        // A -1 in either startTime or endTime acts as a wildcard. matchesFilm(3, -1, 500, f) holds
        // for any film of type 3, whereas matchesFilm(3, 100, 500, f) also needs startTime 100 and
        // endTime 500.
        if (!(item instanceof FilmEntity)) return false;
        FilmEntity f = (FilmEntity) item;
        return f.type == typeCode
                && (startTime == -1 || endTime == -1
                || (f.startTime == startTime && f.endTime == endTime));
    }

    public static boolean matchesSerie(int providerId, long serieId, long episodeId, Object item) {
        // Uses the same wildcard rule as matchesFilm, keyed on providerId.
        if (!(item instanceof SerieEntity)) return false;
        SerieEntity s = (SerieEntity) item;
        return s.providerId == providerId
                && (serieId == -1 || episodeId == -1
                || (s.serieId == serieId && s.episodeNumber == episodeId));
    }

// ── Popup management ───────────────────────────────────────────────────────

    public final Object getItemAt(int pos) {
        // Reads without listLock and returns null instead of throwing when pos is out of range.
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    public void setOnFocusChangeListener(FilmsCallback listener) {
        this.focusListener = listener;
    }

    public void setOnItemKeyListener(FilmItemKeyListener listener) {
        this.itemKeyListener = listener;
    }

    public final void dismissPopup() {
        // dismissCount grows on every call, even when no popup is showing, and popup is dropped
        // either way.
        dismissCount++;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

}
