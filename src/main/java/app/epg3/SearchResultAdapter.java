package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.onboarding.callbacks.ActivityAction;
import app.jalmevan.ResultMapper;
import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.DateParser;
import app.core.FocusZoomController;
import app.core.StringUtils;
import app.handlers.ProgramErrorHandler;
import app.ratings.XtreamApiClient;
import app.tasks.DispatchingCallback;
import app.theme2.ThemeHelper;
import app.ui.ClickDispatcher;
import app.ui.PreferenceChangeDispatcher;
import ui.DialogUtils;
import account.SessionManager;
import androidx.appcompat.app.AlertDialog;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import shared.CategoryLookup;
import androidx.media3.exoplayer.trackselection.SharedArgsCallback;
import shared.MiscHelpers;
import shared.UserKeyBuilder;
import stalker.StalkerUtils;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.PlaylistUtils;
import org.threeten.bp.format.DateTimeFormatter;

public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
    /**
     * Parses timestamps made of fourteen digits (year, month, day, hour, minute, second), a space
     * and a numeric zone offset. parseTime is its reader here, and the US locale keeps parsing
     * independent of the device language.
     */
    public static final DateTimeFormatter DATE_FORMAT;

    // Payload: reload channel logos / program lookups for EPG rows
    public static final Object PAYLOAD_EPG_UPDATE;
    // Payload: refresh the current/next program and progress of channel rows
    public static final Object PAYLOAD_PROGRESS;

    /**
     * Two minutes: how long a stored program window for a channel counts as fresh in
     * isWithinEpgWindow. Past that, requestEpgBatch drops the entry and fetches the channel again.
     */
    private static final long EPG_STALE_GRACE_MS = 120_000L;

    static {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.appendPattern("yyyyMMddHHmmss Z");
        DATE_FORMAT = builder.toFormatter(Locale.US);
        // Both payload markers are bare Object instances, and the payload onBindViewHolder
        // compares them with ==, so only these exact objects are recognised, never an equal copy.
        PAYLOAD_EPG_UPDATE = new Object();
        PAYLOAD_PROGRESS = new Object();
    }

    /**
     * Raw list of rows. An entry is a SearchResult wrapper or a bare FilmEntity, SerieEntity,
     * ChaineTVEntity or EPGEntity, and each binder and key or id helper unwraps
     * SearchResult.payload itself. Indexes in it are the adapter positions.
     */
    public final ArrayList items;
    public final BaseActivity activity;
    public final Context appContext;
    /**
     * Profile key last stored by onProfileChanged. A different key from StringUtils.getProfileKey
     * makes channel and program rows reload.
     */
    public String profileKey;

    public ItemMarker clickListener;
    public ItemPredicate longClickListener;
    public SearchLoadMoreListener loadMoreListener;

    // ── Backing DB / prefs ────────────────────────────────────────────────────
    public final AppDatabase database;
    /**
     * The "IdPrefs" file. createApiClient reads serverUrl, username and password from it, and
     * loadImage falls back to its serverUrl to resolve relative image paths when no API client
     * exists yet.
     */
    public final SharedPreferences idPrefs;

    // ── Pagination state ──────────────────────────────────────────────────────
    public boolean loadingMore = false;
    /**
     * prefetchDetails and the load-more check in bindItem both do nothing while hasMore is false.
     * setQuery and onItemsReset set it back to true.
     */
    public boolean hasMore = true;
    /**
     * Last page number requested. bindItem pre-increments it, so after setQuery or onItemsReset
     * has put it at 0, the first load-more asks for page 1.
     */
    public int page = 0;
    public String searchQuery = "";

    // ── Background completion state ───────────────────────────────────────────
    public HashSet fetchingKeys = new HashSet<>();
    /**
     * fetchingKeys and loadedKeys hold itemKey strings, and prefetchDetails skips any key found in
     * either set. bindItem adds a film's key to fetchingKeys before calling fetchFilmDetails, so a
     * rebind while the load runs does not start it again.
     */
    public HashSet loadedKeys = new HashSet<>();

    // ── Detail completion config ──────────────────────────────────────────────
    public boolean enabled = true;
    /**
     * Created on first need by fetchFilmDetails or fetchSerieDetails through createApiClient, then
     * kept for later calls. It stays null while the stored server settings are incomplete.
     * loadImage uses its currentBaseUrl for relative image paths.
     */
    public XtreamApiClient apiClient;

    // ── Flat in-memory detail cache — keyed by itemKey() ──
    public final HashMap detailCache = new HashMap<>();

    /**
     * FIFO of itemKey strings waiting for a detail load. enqueueDetails adds a key only when it is
     * neither queued nor already in detailCache.
     */
    public final LinkedList requestQueue = new LinkedList<>();
    /**
     * queueBusy and inFlight together form a single slot: processQueue starts work only while
     * queueBusy is false and inFlight is below 1. setQuery, processQueue when disabled, and detach
     * reset both.
     */
    public boolean queueBusy = false;
    public int inFlight = 0;
    /**
     * Handler on the main looper, used to move work onto the main thread (profile changes, delayed
     * refreshes, queue follow-ups). onDetachedFromRecyclerView removes everything still posted to
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the Rx subscriptions started by the binders and openers. onDetachedFromRecyclerView
     * calls clear(), which disposes them but, unlike dispose(), leaves the composite usable if the
     * adapter is attached again.
     */
    public final CompositeDisposable disposables;
    /**
     * When true, bindGroupLabel shows the title that epgTitles holds for a row's playlist id.
     */
    public boolean showEpgTitles;

    /**
     * When false, resetViewHolder hides the favorite star, bindItem clears it, and the three
     * updateXFavorite methods return without doing anything.
     */
    public boolean selectable;
    /**
     * Maps a playlist id to its display title for bindGroupLabel. The lookup passes a long, which
     * autoboxes to Long, so the keys must be Long; a map filled with Integer keys would never
     * match.
     */
    public HashMap epgTitles;
    /**
     * Maps a playlist id to the Boolean computed by isHidden. None of the reset methods in this
     * class clear it, so an answer lasts as long as the adapter does.
     */
    public final HashMap hiddenCache;
    /**
     * Maps a channel's itemKey to the EPGEntity that showChannelPrograms found airing. openItem
     * reads it to pass the current program on when a channel is opened, and showNoProgram or a row
     * without a live program removes the entry.
     */
    public final HashMap currentPrograms;
    /**
     * Keys of channel opens in progress, built in openChannelStream from user id, playlist id and
     * channel id. A key already present turns a further open into a no-op.
     */
    public final HashSet subscribedKeys;

    // ── Channel program window cache (keyed by ChannelProgramKey) ─────────────
    public final HashMap epgPairs;
    public final HashMap lastUpdateTimes;
    public final HashSet pendingEpg;
    public final HashSet failedEpg;

    /**
     * The "IPTVPrefs" file. prefsListener is registered on it while the adapter is attached to a
     * RecyclerView.
     */
    public final SharedPreferences iptvPrefs;

    /**
     * Id of the EPG batch in flight, or -1 when none is running. requestEpgBatch starts nothing
     * while it is 0 or more, and clearCaches puts it back to -1.
     */
    public long activeRequestId;
    /**
     * Bumped by clearCaches. requestEpgBatch captures the value and hands it to its StateCallbacks
     * together with the request id.
     */
    public long generation;
    /**
     * Source of batch request ids. It is pre-incremented, so the first batch gets id 1 and -1
     * stays free to mean idle.
     */
    public long requestCounter;

    /**
     * Registered on iptvPrefs in onAttachedToRecyclerView and unregistered in
     * onDetachedFromRecyclerView. listenerRegistered keeps each of these steps to a single call.
     */
    public final PreferenceChangeDispatcher prefsListener;
    /**
     * Subscription of the current EPG batch. It is kept apart from disposables so that clearCaches
     * can dispose this one request alone.
     */
    public Disposable pendingSubscription;
    public boolean listenerRegistered;

    /**
     * Sets up empty caches and an idle EPG state (activeRequestId -1), gets the database singleton
     * and both preference files, and stores the profile key that onProfileChanged compares
     * against. The activity must be live, and its application context is kept for logo URLs and
     * profile lookups.
     */
    public SearchResultAdapter(BaseActivity activity) {
        new HashSet<>();
        this.disposables = new CompositeDisposable();
        this.showEpgTitles = false;
        this.selectable = true;
        this.epgTitles = new HashMap<>();
        this.hiddenCache = new HashMap<>();
        this.currentPrograms = new HashMap<>();
        this.subscribedKeys = new HashSet<>();
        this.epgPairs = new HashMap<>();
        this.lastUpdateTimes = new HashMap<>();
        this.pendingEpg = new HashSet<>();
        this.failedEpg = new HashSet<>();
        this.activeRequestId = -1L;
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.profileKey = StringUtils.getProfileKey(appContext);
        this.items = new ArrayList();
        this.fetchingKeys = new HashSet();
        this.loadedKeys = new HashSet();
        this.database = AppDatabase.getInstance(activity);
        this.idPrefs = activity.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        this.iptvPrefs = this.appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        this.prefsListener = new PreferenceChangeDispatcher(this, 3);
        // Stable ids come from getItemId, the hashCode of itemKey, which lets RecyclerView keep a
        // row's views across changes while its key stays the same.
        setHasStableIds(true);
    }

    /**
     * Returns null without any lookup when either id is zero or negative. Otherwise it delegates
     * to ChannelEpgRepository.findChannelForEpg with the application context.
     */
    public final ChaineTVEntity buildChannel(EPGEntity epg, long userId, long playlistId) {
        if (userId <= 0 || playlistId <= 0) return null;
        return ChannelEpgRepository.findChannelForEpg(appContext, epg, userId, playlistId);
    }

    /**
     * Unwraps a row to its channel. A SearchResult yields its payload when that payload is a
     * channel, a bare ChaineTVEntity is returned as is, and anything else, null included, gives
     * null.
     */
    public static ChaineTVEntity asChannel(Object item) {
        if (item instanceof SearchResult) {
            Object payload = ((SearchResult) item).payload;
            return (payload instanceof ChaineTVEntity) ? (ChaineTVEntity) payload : null;
        }
        return (item instanceof ChaineTVEntity) ? (ChaineTVEntity) item : null;
    }

    /**
     * Returns epoch milliseconds, or 0 for empty or unparsable text. Callers treat 0 as unknown
     * through their start > 0 checks. The zone offset is applied, so the same wall time written
     * with +0100 and with +0000 gives values 3,600,000 ms apart.
     */
    public static long parseTime(String value) {
        if (TextUtils.isEmpty(value)) return 0L;
        try {
            OffsetDateTime dt = OffsetDateTime.parse(value.trim(), DATE_FORMAT);
            return dt.toLocalDateTime().toInstant(dt.getOffset()).toEpochMilli();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Uses the holder's FocusZoomController when it has one. Otherwise it animates the thumbnail
     * to 1.05 when focused and back to 1.0, over 150 ms.
     */
    public static void applyFocusScale(SearchResultViewHolder holder, boolean focused) {
        FocusZoomController controller = holder.focusEffect;
        if (controller != null) {
            controller.updateFocus(focused, true);
            return;
        }
        View poster = holder.thumbnail;
        if (poster != null) {
            float scale = focused ? 1.05F : 1.0F;
            poster.animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
        }
    }

    /**
     * Copies the "info" object of a series detail response into the entity, under the storage used
     * across this class: plot into genre, rating into language, genre into plot and releaseDate
     * into tagline. bindSerie and the metadata payload read them back that way: genre as the
     * description, plot's first comma-separated part as the genre, and tagline as the date. A
     * non-empty id from StringUtils.extractTmdbId is passed to setExternalId. A missing key is
     * simply left unchanged.
     */
    public static void applySerieDetails(SerieEntity target, JSONObject detail) throws JSONException {
        if (detail.has("info")) {
            JSONObject info = detail.getJSONObject("info");
            if (info.has("plot"))
                target.genre = info.getString("plot");
            if (info.has("rating"))
                target.language = info.getString("rating");
            if (info.has("genre"))
                target.plot = info.getString("genre");
            if (info.has("releaseDate"))
                target.tagline = info.getString("releaseDate");
        }
        String tmdbId = StringUtils.extractTmdbId(detail);
        if (!tmdbId.isEmpty()) {
            target.setExternalId(tmdbId);
        }
    }

    /**
     * True while the cached window for a key may still be shown. It must have been stored at most
     * EPG_STALE_GRACE_MS ago, and a clock set back gives a negative age that also fails. Then a
     * failed fetch, no stored window, a current program spanning now, or, without usable current
     * times, a next program not yet begun, all count as fresh. Example: stored at 0 s, checked at
     * 60 s: a current program from 30 s to 90 s gives true, one that ended at 50 s gives false.
     */
    public final boolean isWithinEpgWindow(ChannelProgramKey key, long now) {
        Long seen = (Long) lastUpdateTimes.get(key);
        if (seen == null) return false;

        long age = now - seen;
        if (age < 0 || age > EPG_STALE_GRACE_MS) return false;
        // A recorded failure counts as fresh, so a channel whose fetch failed is tried again only
        // after the two-minute grace runs out.
        if (failedEpg.contains(key)) return true;

        ChannelProgramWindow pair = (ChannelProgramWindow) epgPairs.get(key);
        if (pair == null) return true;

        EPGEntity current = pair.getCurrentProgram();
        if (current != null) {
            long start = parseTime(current.startTime);
            long end = parseTime(current.endTime);

            // Only a current program whose times both parse and whose end is after its start
            // decides the answer here. Otherwise the next program is checked instead.
            if (start > 0 && end > start) {
                return now >= start && now < end;
            }
        }

        EPGEntity next = pair.getNextProgram();
        if (next != null) {
            long start = parseTime(next.startTime);
            // A next program that has already started means the stored window is out of date,
            // however young it is.
            if (start > 0 && now >= start) {
                return false;
            }
        }

        return true;
    }

    /**
     * Forgets all channel program state and cancels the batch in flight. The bumped generation
     * marks the state as new, and resetting activeRequestId lets requestEpgBatch start a fresh
     * batch right away.
     */
    public final void clearCaches() {
        ++generation;
        activeRequestId = -1L;

        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        epgPairs.clear();
        lastUpdateTimes.clear();
        pendingEpg.clear();
        failedEpg.clear();
        currentPrograms.clear();
    }

    /**
     * Acts only on the main thread. From another thread it posts AdapterTask(adapter, 0) to the
     * main handler and returns. On the main thread it rereads the profile key, and only when the
     * key differs from the stored one does it store the new key and ask channel and program rows
     * to reload through PAYLOAD_EPG_UPDATE.
     */
    public static void onProfileChanged(SearchResultAdapter adapter) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            adapter.mainHandler.post(new AdapterTask(adapter, 0));
            return;
        }

        String newKey = StringUtils.getProfileKey(adapter.appContext);

        if (TextUtils.equals(adapter.profileKey, newKey)) return;

        adapter.profileKey = newKey;
        adapter.refreshEpgItems();
    }

    /**
     * Sends PAYLOAD_PROGRESS to each row whose channel key is in keys, so only the program lines
     * and progress bar are redrawn rather than the whole row. Rows that are not channels, or whose
     * channel has no key, are skipped.
     */
    public final void notifyProgramsChanged(HashSet keys) {
        for (int i = 0; i < this.items.size(); i++) {
            ChaineTVEntity channel = asChannel(this.items.get(i));
            ChannelProgramKey key = (channel != null) ? epgKey(channel) : null;

            if (key != null && keys.contains(key)) {
                notifyItemChanged(i, PAYLOAD_PROGRESS);
            }
        }
    }

    /**
     * A row qualifies when its unwrapped item is a channel or a program, or when it is a
     * SearchResult typed "channel" or "program", even if its payload is something else or null.
     */
    public final void refreshEpgItems() {
        for (int i = 0; i < this.items.size(); i++) {
            Object raw = this.items.get(i);
            Object item = (raw instanceof SearchResult) ? (((SearchResult) raw).payload) : raw;

            if (item instanceof ChaineTVEntity || item instanceof EPGEntity) {
                notifyItemChanged(i, PAYLOAD_EPG_UPDATE);
            } else if (raw instanceof SearchResult
                    && ("channel".equals(((SearchResult) raw).type)
                    || "program".equals(((SearchResult) raw).type))) {
                notifyItemChanged(i, PAYLOAD_EPG_UPDATE);
            }
        }
    }

    /**
     * Finds the first channel row whose id is channelId and sends it a FlagHolder payload with the
     * new star state. When both userId and playlistId differ from -1, the channel's playlistId and
     * sourceId (the fields getUserId and secondaryId read as user and playlist id) must match them
     * too. If either is -1, only the channel id is compared. Only the first match is updated.
     */
    public final void updateChannelFavorite(long userId, int channelId, long playlistId, boolean allowed) {
        if (!this.selectable || this.items == null) return;

        for (int i = 0; i < this.items.size(); i++) {
            Object item = this.items.get(i);
            ChaineTVEntity c = (item instanceof ChaineTVEntity) ? (ChaineTVEntity) item : (item instanceof SearchResult && ((SearchResult) item).payload instanceof ChaineTVEntity ? (ChaineTVEntity) ((SearchResult) item).payload : null);

            if (c == null) continue;
            if (c.id != channelId) continue;

            if (userId != -1L && playlistId != -1L) {
                if (c.playlistId != userId || c.sourceId != playlistId) {
                    continue;
                }
            }

            notifyItemChanged(i, new FlagHolder(allowed));
            break;
        }
    }

    /**
     * Same search for films: film.type is the film id, and startTime and endTime are the user and
     * playlist ids compared, as in itemKey.
     */
    public final void updateFilmFavorite(long userId, int filmId, long playlistId, boolean allowed) {
        if (!this.selectable || this.items == null) return;

        for (int i = 0; i < this.items.size(); i++) {
            Object item = this.items.get(i);
            FilmEntity film = (item instanceof FilmEntity) ? (FilmEntity) item : (item instanceof SearchResult && ((SearchResult) item).payload instanceof FilmEntity ? (FilmEntity) ((SearchResult) item).payload : null);

            if (film == null) continue;
            if (film.type != filmId) continue;

            if (userId != -1L && playlistId != -1L) {
                if (film.startTime != userId || film.endTime != playlistId) {
                    continue;
                }
            }

            notifyItemChanged(i, new FlagHolder(allowed));
            break;
        }
    }

    /**
     * Same search for series: providerId is the series id, and serieId and episodeNumber are the
     * user and playlist ids compared.
     */
    public final void updateSerieFavorite(long userId, int seriesId, long playlistId, boolean allowed) {
        if (!this.selectable || this.items == null) return;

        for (int i = 0; i < this.items.size(); i++) {
            Object item = this.items.get(i);
            SerieEntity s = (item instanceof SerieEntity) ? (SerieEntity) item : (item instanceof SearchResult && ((SearchResult) item).payload instanceof SerieEntity ? (SerieEntity) ((SearchResult) item).payload : null);

            if (s == null) continue;
            if (s.providerId != seriesId) continue;

            if (userId != -1L && playlistId != -1L) {
                if (s.serieId != userId || s.episodeNumber != playlistId) {
                    continue;
                }
            }

            notifyItemChanged(i, new FlagHolder(allowed));
            break;
        }
    }

    /**
     * Fills a channel row's program lines from the cached window. A pending but stale entry is
     * dropped first, so the next check treats the key as not pending and blanks the row. A failed
     * key shows the unavailable text. Otherwise the current program is shown only when it is
     * airing now, has valid times and a name, and its favorite flag is unset. The row's
     * currentPrograms entry is set or removed to match what is shown, for openItem.
     */
    public final void showChannelPrograms(SearchResultViewHolder holder, ChaineTVEntity channel) {
        ChannelProgramKey key = epgKey(channel);

        if (key == null) {
            showNoProgram(holder, channel);
            return;
        }

        long now = System.currentTimeMillis();

        // Dropping all four entries here lets the requestEpgBatch call that bindChannel makes
        // right after this add the key to a new batch.
        if (pendingEpg.contains(key) && !isWithinEpgWindow(key, now)) {
            pendingEpg.remove(key);
            failedEpg.remove(key);
            epgPairs.remove(key);
            lastUpdateTimes.remove(key);
        }

        // With no pending entry the row is shown blank, without the unavailable text, and its
        // currentPrograms entry is removed.
        if (!pendingEpg.contains(key)) {
            currentPrograms.remove(itemKey(channel));

            if (holder.currentProgramTitle != null) holder.currentProgramTitle.setText("");
            if (holder.nextProgramTitle != null) holder.nextProgramTitle.setText("");
            if (holder.description != null) holder.description.setText("");

            hideProgress(holder);
            return;
        }

        if (failedEpg.contains(key)) {
            showNoProgram(holder, channel);
            return;
        }

        ChannelProgramWindow fullProgram = (ChannelProgramWindow) epgPairs.get(key);
        EPGEntity current = (fullProgram != null) ? fullProgram.getCurrentProgram() : null;
        EPGEntity next = (fullProgram != null) ? fullProgram.getNextProgram() : null;

        long currentStart = (current != null) ? parseTime(current.startTime) : 0L;
        long currentEnd = (current != null) ? parseTime(current.endTime) : 0L;

        // A current program with its favorite flag set is handled like having no current program:
        // the else branch shows the no-current-program text.
        if (current != null
                && !current.favorite
                && currentStart > 0
                && currentEnd > currentStart
                && now >= currentStart
                && now < currentEnd
                && !TextUtils.isEmpty(current.programName)) {

            currentPrograms.put(itemKey(channel), current);

            if (holder.currentProgramTitle != null) holder.currentProgramTitle.setText(current.programName);
            if (holder.description != null) {
                holder.description.setText(current.description != null ? current.description : "");
            }

            ProgressBar progressBar = holder.progressBar;

            View liveIndicator = holder.liveIndicator;
            if (liveIndicator != null) liveIndicator.setVisibility(View.VISIBLE);

            if (progressBar != null) {
                long total = currentEnd - currentStart;

                // Percentage elapsed, clamped to 0..100. Example: a program from 10:00 to 11:00
                // viewed at 10:15 gives (900,000 × 100) / 3,600,000 = 25. Multiplying before
                // dividing keeps integer precision.
                int progress = total > 0
                        ? (int) Math.max(0L, Math.min(100L, ((now - currentStart) * 100L) / total))
                        : 0;

                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            }

        } else {
            currentPrograms.remove(itemKey(channel));

            if (holder.currentProgramTitle != null) holder.currentProgramTitle.setText(R.string.no_current_program);
            if (holder.description != null) holder.description.setText("");

            hideProgress(holder);
        }

        // The next-program line is filled in both branches, from the same window as the current
        // line.
        if (holder.nextProgramTitle != null) {
            if (next != null && !TextUtils.isEmpty(next.programName)) {
                holder.nextProgramTitle.setText(next.programName);
            } else {
                holder.nextProgramTitle.setText(R.string.no_next_program);
            }
        }
    }

    /**
     * Cache key from the channel's playlist id (its sourceId, through secondaryId) and the channel
     * id. Returns null when either is zero or negative; showChannelPrograms then shows the
     * unavailable text and requestEpgBatch skips the channel.
     */
    public final ChannelProgramKey epgKey(ChaineTVEntity channel) {
        long playlistId = secondaryId(channel);
        if (playlistId > 0) {
            int tvgId = channel.id;
            if (tvgId > 0) {
                return new ChannelProgramKey(playlistId, tvgId);
            }
        }
        return null;
    }

    /**
     * Puts the unavailable text on both program lines and drops the row's currentPrograms entry,
     * so openItem will not pass a program that is no longer shown.
     */
    public final void showNoProgram(SearchResultViewHolder holder, ChaineTVEntity channel) {
        currentPrograms.remove(itemKey(channel));

        if (holder.currentProgramTitle != null) holder.currentProgramTitle.setText(R.string.epg_info_unavailable);
        if (holder.nextProgramTitle != null) holder.nextProgramTitle.setText(R.string.epg_info_unavailable);
        if (holder.description != null) holder.description.setText("");

        hideProgress(holder);
    }

    /**
     * Hides both the live marker and the progress bar and sets the bar to 0, so a recycled row
     * shows no leftover progress.
     */
    public static void hideProgress(SearchResultViewHolder holder) {
        ProgressBar progressBar = holder.progressBar;

        View liveIndicator = holder.liveIndicator;
        if (liveIndicator != null) liveIndicator.setVisibility(View.GONE);

        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The label stays hidden unless showEpgTitles is on, playlistId is positive and epgTitles
     * holds a non-blank title for that id.
     */
    public final void bindGroupLabel(SearchResultViewHolder holder, long playlistId) {
        TextView label = holder.playlistNameText;
        if (label == null) return;

        if (!showEpgTitles || playlistId <= 0) {
            label.setVisibility(View.GONE);
            return;
        }

        String epgTitle = (String) epgTitles.get(playlistId);
        if (epgTitle == null || epgTitle.trim().isEmpty()) {
            label.setVisibility(View.GONE);
            return;
        }

        label.setText(epgTitle);
        label.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a channel with the ids taken from the channel itself (playlistId as user id, sourceId
     * as playlist id), with directLive false.
     */
    public final void openChannel(ChaineTVEntity channel, EPGEntity currentProgram) {
        long userId = getUserId(channel);
        long playlistId = secondaryId(channel);
        openChannelStream(channel, currentProgram, userId, playlistId, false);
    }

    /**
     * The subscription key is added to subscribedKeys before any work starts. If the key is
     * already there the call returns at once, so repeated clicks do not start parallel opens of
     * the same channel. EpgInfoLoader's result goes to SharedArgsCallback, and its error to
     * CallbackDispatcher (mode 4), both with the key.
     */
    public final void openChannelStream(ChaineTVEntity channel, EPGEntity currentProgram, long userId, long playlistId, boolean directLive) {
        String subscriptionKey = MiscHelpers.joinIds(userId, playlistId, ":").append(":").append(channel.id).toString();

        if (!subscribedKeys.add(subscriptionKey)) return;

        EpgInfoLoader source = new EpgInfoLoader(this, channel, currentProgram, userId, playlistId);
        // Work runs on the IO scheduler, results are delivered on the main thread
        Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        SharedArgsCallback onSuccess = new SharedArgsCallback(this, subscriptionKey, channel, directLive);
        CallbackDispatcher onError = new CallbackDispatcher(this, subscriptionKey, 4);
        Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
        disposables.add(observer);
    }

    /**
     * Chooses by the program's times. Before its start, a dialog offers to open the channel
     * (OpenChannelClickListener mode 0). After its end on a channel whose isVisible()
     * (catchupAvailable) is false, a dialog offers the live channel instead (mode 1). Otherwise
     * the channel opens directly, passing the program only when it has ended and null while it is
     * airing.
     */
    public final void showProgrammeDialog(ChaineTVEntity channel, EPGEntity epg) {
        long now = System.currentTimeMillis();
        long start = DateParser.parseTimestamp(epg.startTime);

        boolean upcoming = now < start;
        boolean ended = now > DateParser.parseTimestamp(epg.endTime);
        boolean catchupAvailable = channel.isVisible();

        Context context = this.activity;

        if (upcoming) {
            AlertDialog dialog = new AlertDialog.Builder(DialogUtils.createThemedDialog(0, context)).setTitle(context.getString(R.string.dialog_programme_a_venir)).setMessage(context.getString(R.string.dialog_ce_programme) + epg.programName + context.getString(R.string.dialog_commencera) + DateParser.formatTime(epg.startTime) + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine)).setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine), new OpenChannelClickListener(this, channel, 0)).setNegativeButton(context.getString(R.string.text_annuler), null).create();

            DialogUtils.setupDialog(dialog, null);

            dialog.show();
            return;
        }

        if (ended && !catchupAvailable) {
            AlertDialog dialog = new AlertDialog.Builder(DialogUtils.createThemedDialog(0, context)).setTitle(context.getString(R.string.dialog_timeshift_non_disponible)).setMessage(context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend)).setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine_en_direct), new OpenChannelClickListener(this, channel, 1)).setNegativeButton(context.getString(R.string.text_annuler), null).create();

            DialogUtils.setupDialog(dialog, null);

            dialog.show();
            return;
        }

        openChannel(channel, ended ? epg : null);
    }

    /**
     * A film whose originalTitle isStalkerUrl accepts is hidden at once. For films and series, the
     * playlist id (endTime or episodeNumber) is looked up in the database and
     * AppUtils.hasNoVodInfo decides, with the answer cached per playlist id. Other kinds, ids of
     * -1 or below, a null database and lookup errors give false, and errors are not cached, so a
     * later call tries again.
     */
    public final boolean isHidden(Parcelable raw) {
        if (raw instanceof FilmEntity && StalkerUtils.isStalkerUrl(((FilmEntity) raw).originalTitle)) {
            return true;
        }

        long playlistId = -1L;
        if (raw instanceof FilmEntity) playlistId = ((FilmEntity) raw).endTime;
        else if (raw instanceof SerieEntity) playlistId = ((SerieEntity) raw).episodeNumber;
        else return false;

        if (playlistId <= -1L || this.database == null) return false;

        Boolean cached = (Boolean) this.hiddenCache.get(playlistId);
        if (cached != null) return cached;

        try {
            boolean hidden = AppUtils.hasNoVodInfo(this.database.playlistDao().findByKey(playlistId));
            this.hiddenCache.put(playlistId, hidden);
            return hidden;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads film.cast as a count of minutes, which is where applyFilmDetails stores the "duration"
     * field. Examples: "95" gives "1h35min", "65" gives "1h05min" (zero-padded after hours), "120"
     * gives "2h", "45" gives "45min" and "0" gives "0min". Null or empty gives "", and text that
     * is not an integer is returned unchanged.
     */
    public static String formatDuration(FilmEntity film) {
        StringBuilder builder = new StringBuilder();

        String raw = film.cast;
        if (raw == null || raw.isEmpty()) return builder.toString();

        try {
            int minutes = Integer.parseInt(film.cast);
            int hours = minutes / 60;
            int remaining = minutes % 60;

            if (hours > 0) builder.append(hours).append("h");

            // Minutes are written when non-zero, or on their own when there are no hours, so whole
            // hours print without a trailing "0min".
            if (remaining > 0 || hours == 0) {
                if (hours > 0 && remaining < 10) builder.append("0");
                builder.append(remaining).append("min");
            }

            return builder.toString();
        } catch (NumberFormatException ignored) {
            return film.cast;
        }
    }

    /**
     * Playlist id of a row: films use endTime, series episodeNumber, channels sourceId, and
     * programs channelId, or -1 when that is null. A SearchResult uses its own sourceId when
     * positive, else its payload's value, and the payload != result check stops a self-referencing
     * wrapper from recursing. Anything else, including a wrapper with neither, falls back to the
     * session's active playlist id.
     */
    public final long secondaryId(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).endTime;
        }

        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).episodeNumber;
        }

        if (item instanceof ChaineTVEntity) {
            return ((ChaineTVEntity) item).sourceId;
        }

        if (item instanceof EPGEntity) {
            Long playlistId = ((EPGEntity) item).channelId;
            return (playlistId != null) ? playlistId : -1L;
        }

        if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;

            if (result.sourceId > 0L) {
                return result.sourceId;
            }

            Object payload = result.payload;
            if (payload != null && payload != result) {
                return secondaryId(payload);
            }
        }

        return SessionManager.getInstance(this.activity).getActivePlaylistId();
    }

    /**
     * User id by the same pattern: films use startTime, series serieId, channels playlistId, and a
     * SearchResult its startTime when positive or else its payload's value. Programs have no user
     * field here, so they and anything unmatched get the session's active user id.
     */
    public final long getUserId(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).startTime;
        }

        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).serieId;
        }

        if (item instanceof ChaineTVEntity) {
            return ((ChaineTVEntity) item).playlistId;
        }

        if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;

            if (result.startTime > 0L) {
                return result.startTime;
            }

            Object payload = result.payload;
            if (payload != null && payload != result) {
                return getUserId(payload);
            }
        }

        return SessionManager.getInstance(this.activity).getActiveUserId();
    }

    /**
     * Binds a channel row. channel.lastSeen is read as the category id, and only a positive value
     * starts the lookup; otherwise the category label is hidden. The lookup's result reaches
     * CategoryConsumer with the key and counter captured from the holder, so a result that arrives
     * after the holder was rebound can be told apart. At the end the film and series detail views
     * are hidden.
     */
    public final void bindChannel(SearchResultViewHolder holder, ChaineTVEntity channel) {
        String boundKey = holder.boundKey;
        long bindGeneration = holder.boundId;

        if (holder.channelName != null) {
            holder.channelName.setText(channel.name);
        }

        if (holder.channelLogo != null) {
            // The placeholder set as background sits behind the image that loadImage puts in the
            // view, and loadImage also uses it as its own placeholder and error image.
            holder.channelLogo.setBackgroundResource(R.drawable.channel_logo_placeholder);
            loadImage(
                    holder.channelLogo,
                    StringUtils.getChannelLogoUrl(this.appContext, channel),
                    R.drawable.channel_logo_placeholder
            );
        }

        if (holder.groupName != null) {
            Long categoryId = channel.lastSeen;

            if (categoryId != null && categoryId > 0) {
                ChannelLoadCallable categorySource = new ChannelLoadCallable(this, channel, 0);
                Single task = Single.fromCallable(categorySource).subscribeOn(Schedulers.io());
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                CategoryConsumer onSuccess = new CategoryConsumer(holder, boundKey, bindGeneration, 0);
                DispatchingCallback onError = new DispatchingCallback(channel, holder, boundKey, bindGeneration, 6);
                Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
                disposables.add(observer);
            } else {
                holder.groupName.setVisibility(View.GONE);
            }
        }

        // Program lines are drawn from the cache first. requestEpgBatch then fetches windows for
        // every channel in the list whose cache entry is missing or stale.
        showChannelPrograms(holder, channel);
        requestEpgBatch();

        long playlistId = secondaryId(channel);
        bindGroupLabel(holder, playlistId);

        if (holder.actorsContainer != null) holder.actorsContainer.setVisibility(View.GONE);
        if (holder.firstGenreContainer != null) holder.firstGenreContainer.setVisibility(View.GONE);
        if (holder.dateDurationContainer != null) holder.dateDurationContainer.setVisibility(View.GONE);
        if (holder.genreContainer != null) holder.genreContainer.setVisibility(View.GONE);
        if (holder.genreScroll != null) holder.genreScroll.setVisibility(View.GONE);
        if (holder.typeText != null) holder.typeText.setVisibility(View.GONE);
    }

    /**
     * Binds a program row. GroupLoader (mode 0) runs on IO with the row's user and playlist ids,
     * and ChannelLogoLoader handles its success (mode 1 is the error side) on the main thread with
     * the bind-time key and counter. Times show as "start - end" through DateParser.formatTime, or
     * blank if that throws. An empty description is hidden.
     */
    public final void bindEpg(SearchResultViewHolder holder, EPGEntity epg, Object item) {
        holder.title.setText(epg.programName);

        String boundKey = holder.boundKey;
        long bindGeneration = holder.boundId;

        long playlistId = secondaryId(item);
        long userId = getUserId(item);

        GroupLoader source = new GroupLoader(this, epg, userId, playlistId, 0);
        Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        ChannelLogoLoader onSuccess = new ChannelLogoLoader(this, holder, boundKey, bindGeneration, 0);
        ChannelLogoLoader onError = new ChannelLogoLoader(this, holder, boundKey, bindGeneration, 1);
        Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
        disposables.add(observer);

        bindGroupLabel(holder, playlistId);

        if (holder.calendarIcon != null) holder.calendarIcon.setVisibility(View.VISIBLE);
        if (holder.timeIcon != null) holder.timeIcon.setVisibility(View.VISIBLE);

        if (holder.timeText != null) {
            try {
                String start = DateParser.formatTime(epg.startTime);
                String end = DateParser.formatTime(epg.endTime);
                holder.timeText.setText(start + " - " + end);
            } catch (Exception ignored) {
                holder.timeText.setText("");
            }
        }

        if (holder.description != null) {
            if (epg.description != null && !epg.description.isEmpty()) {
                holder.description.setText(epg.description);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a film row on the default item layout. Its views are used without null checks, so the
     * layout must provide them all. Fields are read as applyFilmDetails stores them: writer as the
     * release date, cast as the duration, tmdbId as the actors line, imageUrl as the description
     * and director's first comma-separated part as the genre. The type pill is filled and coloured
     * but left hidden.
     */
    public final void bindFilm(SearchResultViewHolder holder, FilmEntity film) {
        String boundKey = holder.boundKey;
        long bindGeneration = holder.boundId;

        holder.title.setText(film.title);
        loadImage(holder.thumbnail, film.releaseDate, R.drawable.placeholder);

        holder.typeText.setText(this.activity.getString(R.string.text_film));
        holder.typeText.setVisibility(View.GONE);
        setPillColor(holder.typeText, R.color.pill_color_film);

        // The category lookup (CategoryLookup mode 12) starts only when fileSize is positive;
        // otherwise the category label is hidden.
        if (film.fileSize != null && film.fileSize > 0) {
            CategoryLookup source = new CategoryLookup(this, film, 12);
            Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            CategoryConsumer onSuccess = new CategoryConsumer(holder, boundKey, bindGeneration, 2);
            DispatchingCallback onError = new DispatchingCallback(film, holder, boundKey, bindGeneration, 8);
            Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
            disposables.add(observer);
        } else {
            holder.groupName.setVisibility(View.GONE);
        }

        bindGroupLabel(holder, film.endTime);

        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        String release = formatDate(film.writer);
        if (release != null && !release.isEmpty()) {
            holder.dateText.setText(release);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.calendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
            holder.calendarIcon.setVisibility(View.GONE);
        }

        String duration = formatDuration(film);
        if (duration != null && !duration.isEmpty()) {
            holder.durationText.setText(duration);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
        }

        if (film.tmdbId != null && !film.tmdbId.isEmpty()) {
            holder.actorsText.setText(film.tmdbId);
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.peopleIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actorsContainer.setVisibility(View.GONE);
            holder.peopleIcon.setVisibility(View.GONE);
        }

        if (film.imageUrl != null && !film.imageUrl.isEmpty()) {
            holder.description.setText(film.imageUrl);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (film.director != null && !film.director.isEmpty()) {
            // Only the first genre is shown: "Drama, Thriller" shows "Drama". A string starting
            // with a comma has an empty first part, and then the genre row is hidden.
            String[] genres = film.director.split(",");

            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                holder.genreText.setText(genres[0].trim());
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.genreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }

        if (holder.genreContainer != null) holder.genreContainer.setVisibility(View.GONE);
        if (holder.genreScroll != null) holder.genreScroll.setVisibility(View.GONE);
    }

    /**
     * Same layout as bindFilm, for a series. The episode length (position, the dureeEpisode column)
     * is in minutes, followed by the text_min string; 0 shows no duration.
     */
    public final void bindSerie(SearchResultViewHolder holder, SerieEntity series) {
        String boundKey = holder.boundKey;
        long bindGeneration = holder.boundId;

        holder.title.setText(series.title);
        loadImage(holder.thumbnail, series.posterUrl, R.drawable.placeholder);

        holder.typeText.setText(this.activity.getString(R.string.text_serie));
        holder.typeText.setVisibility(View.GONE);
        setPillColor(holder.typeText, R.color.pill_color_serie);

        // As for films, a positive updatedAt gates the category lookup, here CategoryLookup mode
        // 11, with DispatchingCallback mode 7 on error.
        if (series.updatedAt != null && series.updatedAt > 0) {
            CategoryLookup source = new CategoryLookup(this, series, 11);
            Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            CategoryConsumer onSuccess = new CategoryConsumer(holder, boundKey, bindGeneration, 1);
            DispatchingCallback onError = new DispatchingCallback(series, holder, boundKey, bindGeneration, 7);
            Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
            disposables.add(observer);
        } else {
            holder.groupName.setVisibility(View.GONE);
        }

        bindGroupLabel(holder, series.episodeNumber);

        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        String release = formatDate(series.tagline);
        if (release != null && !release.isEmpty()) {
            holder.dateText.setText(release);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.calendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
            holder.calendarIcon.setVisibility(View.GONE);
        }

        StringBuilder duration = new StringBuilder();
        if (series.position > 0) {
            duration.append(series.position).append(this.activity.getString(R.string.text_min));
        }

        String durationText = duration.toString();
        if (!durationText.isEmpty()) {
            holder.durationText.setText(durationText);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
        }

        if (series.sortKey != null && !series.sortKey.isEmpty()) {
            holder.actorsText.setText(series.sortKey);
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.peopleIcon.setVisibility(View.VISIBLE);
        } else {
            // peopleIcon is not touched here because resetViewHolder, which bindItem runs before
            // this binder, has already hidden it.
            holder.actorsContainer.setVisibility(View.GONE);
        }

        if (series.genre != null && !series.genre.isEmpty()) {
            holder.description.setText(series.genre);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (series.plot != null && !series.plot.isEmpty()) {
            String[] genres = series.plot.split(",");

            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                holder.genreText.setText(genres[0].trim());
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.genreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }

        if (holder.genreContainer != null) holder.genreContainer.setVisibility(View.GONE);
        if (holder.genreScroll != null) holder.genreScroll.setVisibility(View.GONE);
    }

    /**
     * Tints a mutated copy of the pill drawable, so the colour does not spread to other views
     * sharing the same drawable state. If the drawable cannot be loaded, a flat background colour
     * is set instead.
     */
    public final void setPillColor(TextView view, int colorRes) {
        BaseActivity context = this.activity;

        Drawable pillDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.pill_background_shape
        );

        if (pillDrawable != null) {
            Drawable drawable = pillDrawable.mutate();
            drawable.setTint(ThemeHelper.resolveColorResource(colorRes, context));
            view.setBackground(drawable);
        } else {
            view.setBackgroundColor(ThemeHelper.resolveColorResource(colorRes, context));
        }
    }

    /**
     * Full bind of one row. Order matters: the holder is reset and its focus scale restored, then
     * boundId is bumped and boundKey set before any binder runs, because the async callbacks those
     * binders start capture both values. Actor (6) and program (4) rows return early, so they
     * trigger no paging, no prefetch and no star. Other rows run their kind's binder, may start a
     * film detail load, may ask for the next page, prefetch details and set the star.
     */
    public final void bindItem(SearchResultViewHolder holder, int position) {
        // A position past the end of the list gets no binding at all.
        if (position >= this.items.size()) {
            this.items.size();
            return;
        }

        Object item = this.items.get(position);
        String key = itemKey(item);

        resetViewHolder(holder);

        if (holder.focusEffect != null) {
            holder.focusEffect.refresh();
        } else if (holder.thumbnail != null) {
            // Without a focus controller, the scale is set at once to match the current focus,
            // after cancelling any animation left from the previous binding.
            float scale = holder.itemView.hasFocus() ? 1.05f : 1.0f;

            holder.thumbnail.animate().cancel();
            holder.thumbnail.setScaleX(scale);
            holder.thumbnail.setScaleY(scale);
        }

        // boundId is a per-holder counter, and onViewRecycled bumps it too, so a callback from an
        // older binding sees a different value.
        holder.boundId++;
        holder.boundKey = key;
        long bindGeneration = holder.boundId;

        holder.itemView.setFocusable(true);
        if (holder.focusOverlay != null) holder.focusOverlay.setVisibility(View.GONE);

        // Actor and program rows keep these listeners: the focus listener gets the bind-time key,
        // counter and position, while clicks use ActionClickListener mode 22 and long clicks
        // LongClickDelegate mode 0.
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, item, holder, key, bindGeneration, position));
        holder.itemView.setOnClickListener(new ActionClickListener(this, item, 22));
        holder.itemView.setOnLongClickListener(new LongClickDelegate(this, item, 0));

        // Actor hits show only a title and a person image. The image uses centerInside, with a
        // person outline as placeholder and error, and is loaded only while the view's activity is
        // alive.
        if (getItemViewType(position) == 6) {
            if (item instanceof SearchResult) {
                SearchResult actor = (SearchResult) item;

                resetViewHolder(holder);

                ImageView posterImage = holder.thumbnail;

                if (holder.title != null) {
                    holder.title.setText(actor.title != null ? actor.title : "");
                }

                if (holder.typeText != null) {
                    holder.typeText.setVisibility(View.GONE);
                }

                if (holder.groupName != null) {
                    holder.groupName.setVisibility(View.GONE);
                }

                if (holder.favoriteIcon != null) {
                    holder.clearFavorite();
                }

                if (posterImage != null) {
                    RequestOptions options = new RequestOptions()
                            .centerInside()
                            .placeholder(R.drawable.ic_person_outline)
                            .error(R.drawable.ic_person_outline)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .priority(Priority.NORMAL);

                    if (isViewAlive(posterImage)) {
                        Glide.with(posterImage)
                                .load(actor.logo)
                                .apply(options)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(posterImage);
                    } else {
                        posterImage.setImageResource(R.drawable.ic_person_outline);
                    }
                }
            }

            // Text size is applied last, after all text is set, at each of bindItem's exits.
            AppUtils.applyTextSize(AppUtils.getTextSizeId(this.activity), holder.itemView);
            return;
        }

        // Program rows take a bare EPGEntity or a SearchResult typed "program" with an EPGEntity
        // payload. Any other payload leaves the row reset and empty.
        if (getItemViewType(position) == 4) {
            EPGEntity epg = null;

            if (item instanceof EPGEntity) {
                epg = (EPGEntity) item;
            } else if (item instanceof SearchResult && "program".equals(((SearchResult) item).type) && ((SearchResult) item).payload instanceof EPGEntity) {
                epg = (EPGEntity) ((SearchResult) item).payload;
            }

            if (epg != null) {
                bindEpg(holder, epg, item);
            }

            AppUtils.applyTextSize(AppUtils.getTextSizeId(this.activity), holder.itemView);
            return;
        }

        // Rows that are not programs or actors replace the listeners set above with
        // FocusHighlightListener, ClickDispatcher mode 13 and LongClickDelegate mode 1.
        holder.itemView.setFocusable(true);
        if (holder.focusOverlay != null) holder.focusOverlay.setVisibility(View.GONE);

        holder.itemView.setOnFocusChangeListener(new FocusHighlightListener(this, item, holder, key, bindGeneration));
        holder.itemView.setOnClickListener(new ClickDispatcher(this, holder, item, 13));
        holder.itemView.setOnLongClickListener(new LongClickDelegate(this, item, 1));

        if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            Object payload = result.payload;

            if (payload instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) payload;
                bindFilm(holder, film);

                // A film with missing details starts one load per key. The key stays in
                // fetchingKeys, so rebinding while the load runs does not repeat it.
                if (this.enabled && this.needsFilmDetails(film) && !this.fetchingKeys.contains(key)) {
                    this.fetchingKeys.add(key);
                    this.fetchFilmDetails(film, key);
                }
            } else if (payload instanceof SerieEntity) {
                bindSerie(holder, (SerieEntity) payload);
            } else if (payload instanceof ChaineTVEntity) {
                bindChannel(holder, (ChaineTVEntity) payload);
            } else if (payload instanceof EPGEntity) {
                bindEpg(holder, (EPGEntity) payload, item);
            } else {
                // A SearchResult without a known payload: title, url as the description, the logo
                // or a type icon, a type pill and the cast line.
                Context context = activity;

                resetViewHolder(holder);

                View category = holder.actorsContainer;
                ImageView iconView = holder.thumbnail;

                TextView descriptionView = holder.description;
                TextView pillLabel = holder.typeText;

                holder.title.setText(result.title);

                if (holder.durationText.getVisibility() == View.GONE) {
                    holder.dateDurationContainer.setVisibility(View.GONE);
                }

                if (result.url == null || result.url.isEmpty()) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionView.setText(result.url);
                    descriptionView.setVisibility(View.VISIBLE);
                }

                if (result.logo != null && !result.logo.isEmpty()) {
                    loadImage(iconView, result.logo, R.drawable.placeholder);
                } else {
                    // Fallback icon by lowercased type: "serie" gets the TV icon, "film" the movie
                    // icon, and any other type or null the channels icon.
                    String type = result.type;
                    int iconRes = R.drawable.ic_channels;

                    if (type != null) {
                        String lowerType = type.toLowerCase();

                        switch (lowerType) {
                            case "serie":
                                iconRes = R.drawable.ic_tv;
                                break;

                            case "film":
                                iconRes = R.drawable.ic_movie;
                                break;
                        }
                    }

                    iconView.setImageResource(iconRes);
                }

                if (result.type != null) {
                    String type = result.type.toLowerCase();
                    String label;

                    // The pill's label and colour follow the lowercased type, and an unknown type
                    // shows its own text in the default colour. The pill stays hidden in every
                    // case.
                    switch (type) {
                        case "channel":
                            label = context.getString(R.string.text_tv);
                            this.setPillColor(pillLabel, R.color.pill_color_tv);
                            break;

                        case "film":
                            label = context.getString(R.string.text_film);
                            this.setPillColor(pillLabel, R.color.pill_color_film);
                            break;

                        case "serie":
                            label = context.getString(R.string.text_serie);
                            this.setPillColor(pillLabel, R.color.pill_color_serie);
                            break;

                        case "program":
                            label = context.getString(R.string.text_programme);
                            this.setPillColor(pillLabel, R.color.pill_color_program);
                            break;

                        default:
                            label = result.type;
                            this.setPillColor(pillLabel, R.color.pill_color_default);
                            break;
                    }

                    pillLabel.setText(label);
                    pillLabel.setVisibility(View.GONE);
                } else {
                    pillLabel.setVisibility(View.GONE);
                }

                if (result.cast != null && !result.cast.isEmpty()) {
                    holder.actorsText.setText(result.cast);
                    category.setVisibility(View.VISIBLE);
                    holder.peopleIcon.setVisibility(View.VISIBLE);
                } else {
                    category.setVisibility(View.GONE);
                }

                // The group label uses the wrapper's playlist id through secondaryId, which may
                // fall back to the payload or the session.
                bindGroupLabel(holder, secondaryId(result));
            }
        } else if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            bindFilm(holder, film);

            if (this.enabled && this.needsFilmDetails(film) && !this.fetchingKeys.contains(key)) {
                this.fetchingKeys.add(key);
                this.fetchFilmDetails(film, key);
            }
        } else if (item instanceof SerieEntity) {
            bindSerie(holder, (SerieEntity) item);
        } else if (item instanceof ChaineTVEntity) {
            bindChannel(holder, (ChaineTVEntity) item);
        } else if (item instanceof EPGEntity) {
            EPGEntity epg = (EPGEntity) item;
            bindEpg(holder, epg, epg);
        }

        // Near the end of the list: ask the search screen for the next page
        if (!this.loadingMore && this.hasMore && position >= this.items.size() - 10) {
            // Example: with 40 rows, binding position 30 or later triggers this. loadingMore is
            // set before anything else, so the following binds in that range do not ask again,
            // even when no listener is set.
            this.loadingMore = true;

            if (this.loadMoreListener != null) {
                // page is pre-incremented, so after setQuery has put it at 0 the first request is
                // page 1.
                int nextPage = ++this.page;
                String query = this.searchQuery;

                // The load-more listener is cast to GlobalSearchCallback. Any other SearchLoadMoreListener
                // given to setOnLoadMoreListener throws ClassCastException here.
                GlobalSearchCallback callback = (GlobalSearchCallback) this.loadMoreListener;

                GlobalSearchActivity activity = callback.activity;

                // loadPage(nextPage) refuses the page: after a load-more that found no playlist
                // (searchBlocked), for a changed query, while a page loads or past the end.
                if (activity.searchBlocked) {
                    activity.loadPage(nextPage);
                } else {
                    // The adapter's query is trimmed and compared with the screen's current text.
                    // Only when they match and the screen is neither loading nor at its end does
                    // the adapter start the search itself; every other case goes through loadPage.
                    String trimmedQuery = query == null ? "" : query.trim();

                    if (trimmedQuery.isEmpty()) {
                        activity.loadPage(nextPage);
                    } else if (trimmedQuery.equals(activity.currentQueryText())) {
                        if (activity.loadingMore) {
                            activity.loadPage(nextPage);
                        } else if (activity.reachedEnd) {
                            activity.loadPage(nextPage);
                        } else {
                            long userId = SessionManager.getInstance(activity).getActiveUserId();
                            List providerIds = activity.selectedIds();

                            // An actor search (the people database) needs a signed-in user and at
                            // least one selected playlist. Without them the screen shows an error
                            // and is marked ended, so no further pages are asked for.
                            if (activity.isActorsMode()) {
                                if (userId != -1L && !providerIds.isEmpty()) {
                                    // activeSearchId is handed on as rowsPerProvider.
                                    long rowsPerProvider = activity.activeSearchId;

                                    if (!activity.loadingMore && !activity.reachedEnd) {
                                        activity.loadingMore = true;
                                        // The flag alone: setLoading's redraw, called here inside a
                                        // bind, makes RecyclerView throw while it computes a layout.
                                        activity.resultsAdapter.loadingMore = true;
                                        activity.startSearchFor(rowsPerProvider, userId, providerIds, trimmedQuery, false);
                                    }
                                } else {
                                    activity.showErrorToast(activity.getString(R.string.text_erreur_session_utilisateur));
                                    activity.loadingMore = false;
                                    activity.resultsAdapter.loadingMore = false;
                                    activity.reachedEnd = true;
                                }
                            } else {
                                // Other searches run GlobalSearchTask on the screen's
                                // searchExecutor with a new list copied from the selected ids, so
                                // later changes to the screen's selection do not reach the running
                                // task. The search filter, sort field and allPlaylistsScope flag
                                // (passed as lowercaseOnly) are read at this moment.
                                long rowsPerProvider = activity.activeSearchId;

                                // Only the screen's flag is set here; the adapter's loadingMore
                                // was already set true above.
                                activity.loadingMore = true;

                                String searchType = activity.searchFilter;
                                String orderBy = activity.sortField;
                                boolean lowercaseOnly = activity.allPlaylistsScope;

                                CompletableFuture.runAsync(
                                        new GlobalSearchTask(
                                                activity,
                                                userId,
                                                new ArrayList(providerIds),
                                                lowercaseOnly,
                                                rowsPerProvider,
                                                trimmedQuery,
                                                searchType,
                                                nextPage,
                                                orderBy
                                        ),
                                        activity.searchExecutor
                                );
                            }
                        }
                    } else {
                        activity.loadPage(nextPage);
                    }
                }
            }
        }

        // Queues detail loads for this row and the four after it. This is skipped while a page
        // load is flagged, which is the case right after a load-more was triggered above.
        prefetchDetails(position);

        // Star state: holder.openResult gets the kind, user id, entity id and playlist id, the
        // values the updateXFavorite methods match on, for bare entities and SearchResult payloads
        // alike. Every other row gets a cleared star.
        if (!this.selectable) {
            holder.clearFavorite();
        } else {
            Object safeItem = this.items.get(position);

            if (safeItem instanceof FilmEntity) {
                FilmEntity filmEntity = (FilmEntity) safeItem;
                long userId = this.getUserId(filmEntity);
                long playlistId = this.secondaryId(filmEntity);
                holder.openResult("film", userId, filmEntity.type, playlistId);
            } else if (safeItem instanceof SerieEntity) {
                SerieEntity serieEntity = (SerieEntity) safeItem;
                long userId = this.getUserId(serieEntity);
                long playlistId = this.secondaryId(serieEntity);
                holder.openResult("serie", userId, serieEntity.providerId, playlistId);
            } else if (safeItem instanceof ChaineTVEntity) {
                ChaineTVEntity channelEntity = (ChaineTVEntity) safeItem;
                long userId = this.getUserId(channelEntity);
                long playlistId = this.secondaryId(channelEntity);
                holder.openResult("channel",
                        userId, channelEntity.id, playlistId);
            } else if (safeItem instanceof SearchResult) {
                Object payload = ((SearchResult) safeItem).payload;

                if (payload instanceof FilmEntity) {
                    FilmEntity filmEntity = (FilmEntity) payload;
                    long userId = this.getUserId(filmEntity);
                    long playlistId = this.secondaryId(filmEntity);
                    holder.openResult("film", userId, filmEntity.type, playlistId);
                } else if (payload instanceof SerieEntity) {
                    SerieEntity serieEntity = (SerieEntity) payload;
                    long userId = this.getUserId(serieEntity);
                    long playlistId = this.secondaryId(serieEntity);
                    holder.openResult("serie", userId, serieEntity.providerId, playlistId);
                } else if (payload instanceof ChaineTVEntity) {
                    ChaineTVEntity channelEntity = (ChaineTVEntity) payload;
                    long userId = this.getUserId(channelEntity);
                    long playlistId = this.secondaryId(channelEntity);
                    holder.openResult("channel", userId, channelEntity.id, playlistId);
                } else {
                    holder.clearFavorite();
                }
            } else {
                holder.clearFavorite();
            }
        }

        AppUtils.applyTextSize(AppUtils.getTextSizeId(this.activity), holder.itemView);
    }

    // Fetches details for one queued item at a time
    public final void processQueue() {
        boolean enabled = this.enabled;
        LinkedList queue = this.requestQueue;
        // Turning detail completion off drops the whole queue and resets the slot, so nothing
        // resumes when it is turned on again.
        if (!enabled) {
            queue.clear();
            this.queueBusy = false;
            this.inFlight = 0;
            return;
        }
        // This method raises queueBusy and inFlight when it starts a task and does not lower them
        // when the task ends. The next key is taken only once both are back at their idle values.
        if (!this.queueBusy && !queue.isEmpty() && this.inFlight < 1) {
            this.queueBusy = true;
            String key = (String) queue.poll();
            int index = key != null && !key.isEmpty() ? indexOfKey(key) : -1;
            if (index != -1) {
                Object item = this.items.get(index);
                this.inFlight++;
                // QueuedDetailsTask runs on CompletableFuture's default async pool, and an
                // exception it throws is passed to ResultMapper (mode 10).
                CompletableFuture.runAsync(new QueuedDetailsTask(this, item, key, 13)).exceptionally(new ResultMapper(this, 10));
                return;
            }
            // An empty key, or one whose row is no longer in the list, frees the queue and posts
            // an AdapterTask to mainHandler instead of starting work.
            this.queueBusy = false;
            AdapterTask task = new AdapterTask(this, 2);
            this.mainHandler.post(task);
        }
    }

    /**
     * Adds a key once: a key already queued or already in detailCache is ignored, as is every key
     * while disabled. The queue starts at once if it is idle. queue.contains is a linear scan of
     * the queue.
     */
    public final void enqueueDetails(String key) {
        if (this.enabled) {
            LinkedList queue = this.requestQueue;
            if (!queue.contains(key) && !this.detailCache.containsKey(key)) {
                queue.offer(key);
                if (!this.queueBusy) {
                    processQueue();
                }
            }
        }
    }

    /**
     * Clears every text field and hides all optional containers and icons, so a recycled holder
     * shows nothing from its previous item. Glide requests on the poster and logo are cleared
     * before their drawables are dropped, so a late load does not fill the view. The clear is
     * skipped when the view's activity is finishing or destroyed. The star is reset to empty and
     * shown only when selectable.
     */
    public final void resetViewHolder(SearchResultViewHolder holder) {
        TextView title = holder.title;
        ViewGroup extras = holder.genreContainer;
        ImageView favorite = holder.favoriteIcon;
        TextView playlistLabel = holder.playlistNameText;
        TextView category = holder.groupName;
        ImageView logo = holder.channelLogo;
        ImageView poster = holder.thumbnail;

        if (title != null) title.setText("");
        if (holder.description != null) holder.description.setText("");
        if (holder.typeText != null) holder.typeText.setText("");
        if (category != null) category.setText("");
        if (holder.dateText != null) holder.dateText.setText("");
        if (holder.durationText != null) holder.durationText.setText("");
        if (holder.actorsText != null) holder.actorsText.setText("");
        if (holder.genreText != null) holder.genreText.setText("");
        if (holder.extraText != null) holder.extraText.setText("");
        if (holder.timeText != null) holder.timeText.setText("");

        if (holder.dateDurationContainer != null) holder.dateDurationContainer.setVisibility(View.GONE);
        if (holder.calendarIcon != null) holder.calendarIcon.setVisibility(View.GONE);
        if (holder.timeIcon != null) holder.timeIcon.setVisibility(View.GONE);
        if (holder.actorsContainer != null) holder.actorsContainer.setVisibility(View.GONE);
        if (holder.peopleIcon != null) holder.peopleIcon.setVisibility(View.GONE);
        if (holder.firstGenreContainer != null) holder.firstGenreContainer.setVisibility(View.GONE);
        if (holder.genreIcon != null) holder.genreIcon.setVisibility(View.GONE);
        if (category != null) category.setVisibility(View.GONE);

        if (playlistLabel != null) {
            playlistLabel.setText("");
            playlistLabel.setVisibility(View.GONE);
        }

        if (favorite != null) {
            favorite.setImageResource(R.drawable.ic_star_empty);
            favorite.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }

        if (extras != null) {
            extras.removeAllViews();
            extras.setVisibility(View.GONE);
        }

        if (holder.genreScroll != null) holder.genreScroll.setVisibility(View.GONE);
        if (holder.focusOverlay != null) holder.focusOverlay.setVisibility(View.GONE);

        if (poster != null) {
            if (isViewAlive(poster)) {
                Glide.with(poster).clear(poster);
            }
            poster.setImageDrawable(null);
        }

        if (logo != null) {
            if (isViewAlive(logo)) {
                Glide.with(logo).clear(logo);
            }
            logo.setImageDrawable(null);
        }
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public void setOnItemClickListener(ItemMarker listener) {
        this.clickListener = listener;
    }

    public void setOnItemFocusListener(SearchItemFocusListener listener) {
    }

    public void setOnItemLongClickListener(ItemPredicate listener) {
        this.longClickListener = listener;
    }

    public void setOnLoadMoreListener(SearchLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Sets the paging flag that blocks load-more and prefetch, then rebinds every row.
     */
    public final void setLoading(boolean loading) {
        this.loadingMore = loading;
        notifyDataSetChanged();
    }

    /**
     * Empties the list and every detail and program cache, then redraws. Unlike setQuery it keeps
     * the query, page, hasMore and the detail queue.
     */
    public final void clear() {
        this.items.clear();
        this.fetchingKeys.clear();
        this.loadedKeys.clear();
        this.detailCache.clear();
        clearCaches();
        notifyDataSetChanged();
    }

    /**
     * The items were replaced by a new result list (the caller has cleared the detail caches): the
     * detail requests in flight and the channel program caches of the old list are dropped, and
     * paging starts over with more pages assumed.
     */
    public final void onItemsReset() {
        this.fetchingKeys.clear();
        clearCaches();
        this.page = 0;
        this.hasMore = true;
        this.loadingMore = false;
    }

    /**
     * A further page was appended to the items (SearchResultsTask): the detail loads queued for its
     * rows start now when the queue is idle.
     */
    public final void onItemsAppended() {
        processQueue();
    }

    /**
     * Only films and series, bare or wrapped, can need details. Everything else, and everything
     * while disabled, gives false.
     */
    public final boolean needsDetails(Object item) {
        if (!this.enabled) return false;

        if (item instanceof FilmEntity) return this.needsFilmDetails((FilmEntity) item);
        if (item instanceof SerieEntity) return this.needsSerieDetails((SerieEntity) item);

        if (item instanceof SearchResult) {
            Object payload = ((SearchResult) item).payload;
            if (payload instanceof FilmEntity) return this.needsFilmDetails((FilmEntity) payload);
            if (payload instanceof SerieEntity) return this.needsSerieDetails((SerieEntity) payload);
        }

        return false;
    }

    /**
     * A film needs details when any of imageUrl, posterUrl, director, cast or writer (overview,
     * rating, genre, duration and release date as stored here) is null or empty, unless isHidden
     * reports its playlist as hidden.
     */
    public final boolean needsFilmDetails(FilmEntity film) {
        if (this.isHidden(film)) return false;
        if (film.imageUrl == null || film.imageUrl.isEmpty()) return true;
        if (film.posterUrl == null || film.posterUrl.isEmpty()) return true;
        if (film.director == null || film.director.isEmpty()) return true;
        if (film.cast == null || film.cast.isEmpty()) return true;
        return film.writer == null || film.writer.isEmpty();
    }

    /**
     * Same rule for series, over plot, language, genre and tagline.
     */
    public final boolean needsSerieDetails(SerieEntity serie) {
        if (this.isHidden(serie)) return false;
        if (serie.plot == null || serie.plot.isEmpty()) return true;
        if (serie.language == null || serie.language.isEmpty()) return true;
        if (serie.genre == null || serie.genre.isEmpty()) return true;
        return serie.tagline == null || serie.tagline.isEmpty();
    }

    /**
     * Starts a new search: stores the query, resets paging to page 0 with more pages assumed,
     * empties the list, every cache and the detail queue, and redraws.
     */
    public final void setQuery(String query) {
        this.searchQuery = query;
        this.page = 0;
        this.hasMore = true;
        this.items.clear();
        this.fetchingKeys.clear();
        this.loadedKeys.clear();
        this.detailCache.clear();
        clearCaches();
        this.requestQueue.clear();
        this.queueBusy = false;
        this.inFlight = 0;
        this.notifyDataSetChanged();
    }

    // ── Background detail completion ──────────────────────────────────────────

    public final void prefetchDetails(int fromPosition) {
        // Checks up to five rows from fromPosition, clamped to the end of the list. Example: with
        // 12 rows and fromPosition 10, only rows 10 and 11 are checked. Keys that are fetching or
        // loaded are skipped here, and enqueueDetails skips queued or cached ones.
        if (!enabled || loadingMore || !hasMore) return;
        int end = Math.min(fromPosition + 5, this.items.size());
        for (int i = fromPosition; i < end; i++) {
            Object item = this.items.get(i);
            String key = itemKey(item);
            if (fetchingKeys.contains(key) || loadedKeys.contains(key))
                continue;
            if (needsDetails(item))
                enqueueDetails(key);
        }
    }

    /**
     * Creates the API client on first need. When the stored server settings are incomplete, the
     * key leaves fetchingKeys so a later bind can try again, and AdapterTask mode 1 is posted
     * after 300 ms. Otherwise MetadataUpdateTask runs on CompletableFuture's default async pool.
     */
    public final void fetchFilmDetails(FilmEntity film, String key) {
        if (!enabled) {
            return;
        }

        int filmId = film.type;
        if (this.apiClient == null) {
            this.apiClient = this.createApiClient();

            if (this.apiClient == null) {
                fetchingKeys.remove(key);
                scheduleRefresh();
                return;
            }
        }

        CompletableFuture.runAsync(new MetadataUpdateTask(this, film, key));
    }

    /**
     * Copies a film detail response into the entity under the storage used across this class: plot
     * into imageUrl, rating into posterUrl, genre into director, duration into cast, releasedate
     * into writer, cast into tmdbId and director into streamUrl. bindFilm, formatDuration and the
     * metadata payload read them back the same way. A non-empty id from extractTmdbId goes to
     * setTrailerUrl. The film is then stored in detailCache under its key, so enqueueDetails does
     * not queue it again.
     */
    public final void applyFilmDetails(FilmEntity target, JSONObject detail) throws JSONException {
        if (detail.has("info")) {
            JSONObject info = detail.getJSONObject("info");
            if (info.has("plot"))
                target.imageUrl = info.getString("plot");
            if (info.has("rating"))
                target.posterUrl = info.getString("rating");
            if (info.has("genre"))
                target.director = info.getString("genre");
            if (info.has("duration"))
                target.cast = info.getString("duration");
            if (info.has("releasedate"))
                target.writer = info.getString("releasedate");
            if (info.has("cast"))
                target.tmdbId = info.getString("cast");
            if (info.has("director"))
                target.streamUrl = info.getString("director");
        }
        String tmdbId = StringUtils.extractTmdbId(detail);
        if (!tmdbId.isEmpty()) {
            target.setTrailerUrl(tmdbId);
        }
        int idx = this.items.indexOf(target);
        if (idx != -1)
            this.items.set(idx, target);
        detailCache.put(itemKey(target), target);
    }

    /**
     * Same flow as fetchFilmDetails for series: getSeriesInfo with providerId, ActivityAction mode
     * 7 on success and DetailsErrorHandler mode 1 on failure. With no client, the key is freed and
     * a refresh is scheduled.
     */
    public final void fetchSerieDetails(SerieEntity serie, String key) {
        if (!enabled) {
            return;
        }
        if (this.apiClient == null)
            this.apiClient = this.createApiClient();
        if (this.apiClient != null) {
            this.apiClient.getSeriesInfo(serie.providerId).thenAccept(new ActivityAction(this, serie, key, 7)).exceptionally(new DetailsErrorHandler(this, key, 1));
        } else {
            fetchingKeys.remove(key);
            scheduleRefresh();
        }
    }

    /**
     * Posts AdapterTask mode 1 to the main thread after 300 ms. onDetachedFromRecyclerView removes
     * it if it is still pending.
     */
    public final void scheduleRefresh() {
        this.mainHandler.postDelayed(new AdapterTask(this, 1), 300L);
    }

    // ── API client creation ───────────────────────────────────────────────────

    public final XtreamApiClient createApiClient() {
        // Returns null when any of the three stored values is empty or the client constructor
        // throws, and callers treat null as not configured.
        SharedPreferences prefs = this.idPrefs;
        String serverUrl = prefs.getString("serverUrl", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty())
            return null;
        try {
            return new XtreamApiClient(serverUrl, username, password);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Walks the ContextWrapper chain to the first Activity. Returns true when no Activity is found
     * (an application context, or a chain that ends in null), or when the found activity is
     * neither finishing nor destroyed. Glide.with rejects a destroyed activity, which is why the
     * image code asks first.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) return false;

        Activity activity = null;

        // An Activity is itself a ContextWrapper, so the inner check catches it; any other wrapper
        // moves on to its base context.
        for (Context current = context; ; current = ((ContextWrapper) current).getBaseContext()) {
            if (current instanceof ContextWrapper) {
                if (current instanceof Activity) {
                    activity = (Activity) current;
                    break;
                }

                continue;
            }

            if (current instanceof Activity) {
                activity = (Activity) current;
            }
            break;
        }

        return activity == null
                || (!activity.isFinishing() && !activity.isDestroyed());
    }

    public static boolean isViewAlive(View view) {
        return view != null && isContextAlive(view.getContext());
    }

    /**
     * Loads url into imageView with Glide, with full disk caching, high priority, fitCenter and no
     * further transformation, using placeholderRes as both placeholder and error image. Any
     * earlier request on the view is cleared first, and a null or empty url shows only the
     * placeholder.
     */
    public final void loadImage(ImageView imageView, String url, int placeholderRes) {
        if (imageView == null) return;

        if (isViewAlive(imageView)) {
            Glide.with(imageView).clear(imageView);
        }

        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholderRes);
            return;
        }

        // Relative paths are resolved against the configured server
        if (!url.startsWith("http")) {
            XtreamApiClient apiClient = this.apiClient;
            String baseUrl = apiClient != null ? apiClient.currentBaseUrl() :
                    this.idPrefs.getString("serverUrl", "");

            // The base is joined by plain concatenation with no separator added, so the stored
            // base and the relative path must carry the slash between them. An empty base leaves
            // the path as it is.
            if (!baseUrl.isEmpty() && !url.isEmpty()) {
                url = baseUrl.concat(url);
            }
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .fitCenter()
                .dontTransform();

        // A view whose activity is gone gets the placeholder instead of a Glide load.
        if (!isViewAlive(imageView)) {
            imageView.setImageResource(placeholderRes);
            return;
        }

        Glide.with(imageView)
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into(imageView);
    }

    /**
     * Linear scan that rebuilds itemKey for each row. Returns -1 when no row has the key, for
     * example after the list was replaced.
     */
    public final int indexOfKey(String key) {
        for (int i = 0; i < this.items.size(); i++) {
            if (itemKey(this.items.get(i)).equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Parses a leading yyyy-MM-dd date and formats it with AppUtils.formatDate (style 2). Text
     * that does not start with such a date is returned unchanged, and null or empty gives null.
     * parse(String) ignores trailing text, so a date followed by a time still parses.
     */
    public final String formatDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty())
            return null;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = in.parse(dateStr);
            if (date != null) {
                return AppUtils.formatDate(this.activity, date, 2);
            }
        } catch (ParseException ex) {
        }
        return dateStr;
    }

    /**
     * Returns the flat key used for fetchingKeys/loadedKeys dedup.
     * Includes the user and playlist ids so different playlists/users never collide.
     */
    public final String itemKey(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            // Example: a film with user 3, playlist 7 and id 42 gives "film_3_7_42"; a program
            // with a null channelId and id 9 gives "program_-1_9".
            return "film_" + f.startTime + "_" + f.endTime + "_" + f.type;
        }
        if (item instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) item;
            return "serie_" + s.serieId + "_" + s.episodeNumber + "_" + s.providerId;
        }
        if (item instanceof ChaineTVEntity) {
            ChaineTVEntity ch = (ChaineTVEntity) item;
            return "channel_" + ch.playlistId + "_" + ch.sourceId + "_" + ch.id;
        }
        if (item instanceof EPGEntity) {
            EPGEntity ep = (EPGEntity) item;
            long epgId = ep.channelId != null ? ep.channelId : -1L;
            return "program_" + epgId + "_" + ep.id;
        }
        if (item instanceof SearchResult) {
            SearchResult sr = (SearchResult) item;
            long playlistId = secondaryId(sr);
            long userId = getUserId(sr);
            // A wrapper uses its type string, the ids from getUserId and secondaryId, and its own
            // id. Type "film", user 3, playlist 7 and id "42" give "film_3_7_42", the same form as
            // a bare film's key.
            return sr.type + "_" + userId + "_" + playlistId + "_" + sr.id;
        }
        return "unknown_" + item.hashCode();
    }

    /**
     * Whether item is of a kind that itemKey gives a real key to (film, series, channel, program or
     * SearchResult), not the hashCode fallback.
     */
    public final boolean hasKey(Object item) {
        return item instanceof FilmEntity || item instanceof SerieEntity || item instanceof ChaineTVEntity
                || item instanceof EPGEntity || item instanceof SearchResult;
    }

    /**
     * Returns null for a position outside the list, which getItemId turns into -1.
     */
    public final Object getItem(int position) {
        if (position < 0 || position >= this.items.size())
            return null;
        return this.items.get(position);
    }

    /**
     * Opens a row. The user and playlist ids from getUserId and secondaryId must both differ from
     * -1, otherwise a session error toast is shown. Actor hits open the actor screen. A wrapper is
     * replaced by its payload or, lacking one, by a database lookup on its type. Films and series
     * then open their detail screens, channels open a stream, and programs resolve their channel
     * on IO before ChannelPickConsumer handles it.
     */
    public final void openItem(Object item, boolean directLive) {
        Object target = item;
        long userId = getUserId(item);
        long playlistId = secondaryId(item);
        Context context = this.activity;

        if (userId != -1L && playlistId != -1L) {
            BaseBundle bundle = new Bundle();

            if (item instanceof SearchResult) {
                SearchResult result = (SearchResult) item;

                // Only a non-blank actor id opens the actor screen, but an actor hit returns here
                // either way.
                if ("actor".equals(result.type)) {
                    String actorId = result.id;
                    if (actorId != null && !actorId.trim().isEmpty()) {
                        Intent intent = new Intent(context, ActorDetailsActivity.class);
                        intent.putExtra("extra_actor_id", actorId);
                        intent.putExtra("extra_actor_name", result.title);
                        intent.putExtra("extra_actor_profile_url", result.logo);
                        context.startActivity(intent);
                    }
                    return;
                }

                Object payload = result.payload;
                if (payload != null) {
                    target = payload;
                } else if (result.type != null) {
                    // Look the entity up in the local database by its type
                    String lowerType = result.type.toLowerCase();
                    AppDatabase database = this.database;
                    try {
                        Object found = null;
                        switch (lowerType) {
                            case "program": {
                                String query = result.id;
                                if (playlistId == -1L) {
                                    PlaylistUtils.makeWaveToast(context,
                                            context.getString(R.string.toast_playlist_non_selectionnee), 0).show();
                                    return;
                                }
                                // findByTitle gets the playlist id and the result's id wrapped in
                                // % wildcards, and the first row it returns is used.
                                ArrayList list = database.epgDao().findByTitle(playlistId, "%" + query + "%");
                                if (!list.isEmpty()) {
                                    found = (EPGEntity) list.get(0);
                                }
                                break;
                            }
                            case "film":
                                // Integer.parseInt throws on a non-numeric id. The catch below
                                // then leaves the wrapper as the target, which ends in the
                                // cannot-open toast.
                                found = database.filmDao().findFilm(Integer.parseInt(result.id), userId, playlistId);
                                break;
                            case "serie":
                                found = database.serieDao().findSerie(Integer.parseInt(result.id), userId, playlistId);
                                break;
                            case "channel":
                                found = database.channelDao().findChannel(Integer.parseInt(result.id), userId, playlistId);
                                break;
                            default:
                                break;
                        }
                        if (found != null) {
                            target = found;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            if (target instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) target;
                long filmUserId = film.startTime;
                long originalUserId = filmUserId;
                // Ids of 0 or below are replaced by the row's ids for the intent, but written back
                // into the film only when they were -1 or below. Example: startTime 0 with userId
                // 5 sends 5 and keeps 0; startTime -1 sends 5 and also stores 5.
                if (filmUserId <= 0L) {
                    filmUserId = userId;
                }
                long filmPlaylistId = film.endTime;
                long originalPlaylistId = filmPlaylistId;
                if (filmPlaylistId <= 0L) {
                    filmPlaylistId = playlistId;
                }
                if (originalUserId <= -1L) {
                    film.startTime = filmUserId;
                }
                if (originalPlaylistId <= -1L) {
                    film.endTime = filmPlaylistId;
                }
                Intent intent = new Intent(context, FilmDetailsActivity.class);
                bundle.putString("type", "movie");
                bundle.putInt("filmId", film.type);
                bundle.putString("filmName", film.title);
                bundle.putString("videoUrl", film.originalTitle);
                bundle.putString("logoUrl", film.releaseDate);
                bundle.putString("backdropUrl", film.subtitleUrl);
                bundle.putString("overview", film.imageUrl);
                bundle.putString("rating", film.posterUrl);
                bundle.putString("genres", film.director);
                bundle.putString("releaseDate", film.writer);
                bundle.putString("director", film.streamUrl);
                bundle.putString("cast", film.tmdbId);
                bundle.putString("duration", film.cast);
                bundle.putString("trailerUrl", film.firstAired);
                bundle.putLong("userId", filmUserId);
                bundle.putLong("playlistId", filmPlaylistId);
                intent.putExtra("userId", filmUserId);
                intent.putExtra("playlistId", filmPlaylistId);
                // The film travels as a Parcelable extra next to the separate id and image extras.
                intent.putExtra("selected_film", (Parcelable) film);
                intent.putExtra("filmId", film.type);
                intent.putExtra("logoUrl", film.releaseDate);
                intent.putExtra("backdropUrl", film.subtitleUrl);
                String tmdbId = film.trailerUrl;
                // The film's trailerUrl value is sent under both tmdbId and tmdb_id when it is
                // non-empty.
                if (!TextUtils.isEmpty(tmdbId)) {
                    intent.putExtra("tmdbId", tmdbId);
                    intent.putExtra("tmdb_id", tmdbId);
                }
                context.startActivity(intent);
                return;
            }

            if (target instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) target;
                long serieUserId = serie.serieId;
                // Series use their own ids when positive and the row's ids otherwise. Ids of -1 or
                // below are written back, as for films.
                if (serieUserId > 0L) {
                    userId = serieUserId;
                }
                long seriePlaylistId = serie.episodeNumber;
                if (seriePlaylistId > 0L) {
                    playlistId = seriePlaylistId;
                }
                if (serieUserId <= -1L) {
                    serie.serieId = userId;
                }
                if (seriePlaylistId <= -1L) {
                    serie.episodeNumber = playlistId;
                }
                Intent intent = new Intent(context, SerieDetailsActivity.class);
                intent.putExtra("serieId", serie.providerId);
                intent.putExtra("serieIdInt", serie.providerId);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                intent.putExtra("selected_serie", serie);
                intent.putExtra("serieId", serie.providerId);
                intent.putExtra("logoUrl", serie.posterUrl);
                intent.putExtra("backdropUrl", serie.director);
                String tmdbId = serie.externalId;
                if (!TextUtils.isEmpty(tmdbId)) {
                    intent.putExtra("tmdbId", tmdbId);
                    intent.putExtra("tmdb_id", tmdbId);
                }
                context.startActivity(intent);
                return;
            }

            // A cached program whose favorite flag is set is never passed on. An expired one is
            // removed from currentPrograms before the stream opens.
            if (target instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) target;
                String key = itemKey(channel);
                HashMap programs = this.currentPrograms;
                EPGEntity current = (EPGEntity) programs.get(key);
                if (current != null && !current.favorite) {
                    long start = parseTime(current.startTime);
                    long end = parseTime(current.endTime);
                    long now = System.currentTimeMillis();
                    // Only pass the cached program on while it is still airing
                    if (start <= 0L || end <= start || now < start || now >= end) {
                        programs.remove(key);
                        current = null;
                    }
                } else {
                    current = null;
                }
                openChannelStream(channel, current, userId, playlistId, directLive);
                return;
            }

            // Anything other than a film, series, channel or program, including a wrapper the
            // lookup could not resolve, ends in a cannot-open toast.
            if (!(target instanceof EPGEntity)) {
                PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_impossible_douvrir_cet_element), 0)
                        .show();
                return;
            }

            EPGEntity epg = (EPGEntity) target;
            // Programs need positive ids. GroupLoader mode 1 runs on IO, and ChannelPickConsumer
            // gets the result on the main thread, ProgramErrorHandler (mode 23) the error.
            if (userId > 0L && playlistId > 0L) {
                GroupLoader source = new GroupLoader(this, epg, userId, playlistId, 1);
                Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                ChannelPickConsumer onSuccess = new ChannelPickConsumer(this, epg);
                ProgramErrorHandler onError = new ProgramErrorHandler(this, 23);
                Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
                disposables.add(observer);
            } else {
                PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_playlist_non_selectionnee), 0)
                        .show();
            }
            return;
        }

        // Reached when either id is -1.
        PlaylistUtils.makeWaveToast(context, context.getString(R.string.text_erreur_session_utilisateur), 0).show();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.items.get(position);

        // 4 for programs (a bare EPGEntity or a SearchResult typed "program"), 5 for channels, 6
        // for actor hits, 0 for the rest. The type strings are matched exactly, case included,
        // while the generic bind lowercases them, so a type of "Program" gets 0.
        return (item instanceof EPGEntity) ||
                ((item instanceof SearchResult) && "program".equals(((SearchResult) item).type))
                ? 4
                : ((item instanceof ChaineTVEntity) ||
                ((item instanceof SearchResult) && "channel".equals(((SearchResult) item).type)))
                ? 5
                : ((item instanceof SearchResult) && "actor".equals(((SearchResult) item).type))
                ? 6
                : 0;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout, so a view present in one layout may be null in
        // another. That is why the channel and program binders null-check their views.
        int layoutRes =
                viewType == 4
                        ? R.layout.search_result_item_program
                        : viewType == 5
                        ? R.layout.search_result_item_channel
                        : viewType == 6
                        ? R.layout.search_result_item_actor
                        : R.layout.search_result_item;

        View view = UserKeyBuilder.inflate(parent, layoutRes, parent, false);

        return new SearchResultViewHolder(view, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The flag registers the listener only once, however many times the adapter is attached.
        if (!listenerRegistered) {
            iptvPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
            listenerRegistered = true;
        }

        // Posts AdapterTask mode 0, the same task onProfileChanged posts from other threads, to
        // run on the UI thread after the RecyclerView's current work.
        recyclerView.post(new AdapterTask(this, 0));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // The id is the hashCode of itemKey, so it stays the same across rebinds and list changes
        // as long as the key does. A position outside the list gives -1.
        return item != null ? itemKey(item).hashCode() : -1L;
    }

    @Override
    public void onViewAttachedToWindow(SearchResultViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Prefetching on attach as well as on bind covers rows that come back on screen without a
        // rebind. -1 means the holder has no position and is skipped.
        int position = holder.getAdapterPosition();
        if (position != -1)
            prefetchDetails(position);
    }

    @Override
    public void onViewRecycled(SearchResultViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.focusEffect != null) {
            holder.focusEffect.resetScale();
        }

        // Bumping the counter and nulling the key make results started for the previous binding
        // fail the holder's match check. The images are then cleared as resetViewHolder does.
        holder.boundId++;
        holder.boundKey = null;

        if (holder.thumbnail != null) {
            if (isViewAlive(holder.thumbnail)) {
                Glide.with(holder.thumbnail).clear(holder.thumbnail);
            }
            holder.thumbnail.setImageDrawable(null);
        }
        if (holder.channelLogo != null) {
            if (isViewAlive(holder.channelLogo)) {
                Glide.with(holder.channelLogo).clear(holder.channelLogo);
            }
            holder.channelLogo.setImageDrawable(null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters the preferences listener, then drops all program state, disposes the Rx
        // subscriptions, removes tasks posted to mainHandler, and empties the detail cache and
        // queue with the slot reset.
        if (listenerRegistered) {
            iptvPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            listenerRegistered = false;
        }

        super.onDetachedFromRecyclerView(recyclerView);

        clearCaches();
        disposables.clear();
        subscribedKeys.clear();
        mainHandler.removeCallbacksAndMessages(null);
        detailCache.clear();
        requestQueue.clear();
        inFlight = 0;
        queueBusy = false;

        AppDatabase unusedInstance = AppDatabase.instance;
        synchronized (AppDatabase.class) {
            try {
                if (AppDatabase.instance != null) {
                    AppDatabase current = AppDatabase.instance;
                    AppDatabase secondary = AppDatabase.fallbackInstance;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder,
                                 int position,
                                 List payloads) {

        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            bindItem(holder, position);
            return;
        }

        // Payloads are applied in order, since several may arrive merged into one call.
        for (Object payload : payloads) {

            if (payload instanceof FlagHolder) {
                holder.setFavorite(((FlagHolder) payload).enabled);
                continue;
            }

            if (payload == PAYLOAD_EPG_UPDATE) {
                if (position >= 0 && position < items.size()) {
                    Object raw = items.get(position);
                    Object safeItem = (raw instanceof SearchResult)
                            ? ((SearchResult) raw).payload
                            : raw;
                    String key = itemKey(raw);
                    long bindGeneration = holder.boundId;

                    // The row is refreshed only when the holder is still bound to the same key. A
                    // channel's logo is reloaded into channelLogo, or into thumbnail on layouts
                    // without one. A program starts GroupLoader mode 2, with ChannelLogoLoader
                    // modes 2 and 3.
                    if (holder.matchesKey(bindGeneration, key)) {
                        if (safeItem instanceof ChaineTVEntity) {
                            ChaineTVEntity channel =
                                    (ChaineTVEntity) safeItem;

                            loadImage(
                                    holder.channelLogo != null ? holder.channelLogo : holder.thumbnail,
                                    StringUtils.getChannelLogoUrl(appContext, channel),
                                    R.drawable.channel_logo_placeholder
                            );

                        } else if (safeItem instanceof EPGEntity &&
                                holder.thumbnail != null) {

                            EPGEntity epg =
                                    (EPGEntity) safeItem;

                            long userId =
                                    getUserId(raw);

                            long playlistId =
                                    secondaryId(raw);

                            GroupLoader source = new GroupLoader(this, epg, userId, playlistId, 2);
                            Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
                            Scheduler mainScheduler = AndroidSchedulers.mainThread();
                            ChannelLogoLoader onSuccess = new ChannelLogoLoader(this, holder, key, bindGeneration, 2);
                            ChannelLogoLoader onError = new ChannelLogoLoader(this, holder, key, bindGeneration, 3);
                            Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
                            disposables.add(observer);
                        }
                    }
                }
            } else if (payload == PAYLOAD_PROGRESS) {
                if (position >= 0 && position < items.size()) {
                    Object raw = items.get(position);
                    String key = itemKey(raw);

                    // Same key check, then the program lines are redrawn from the cache and a
                    // batch is requested for any missing windows.
                    if (holder.matchesKey(holder.boundId, key)) {
                        ChaineTVEntity channel = asChannel(raw);
                        if (channel != null) {
                            showChannelPrograms(holder, channel);
                            requestEpgBatch();
                        }
                    }
                }
            } else if ("metadata_update".equals(payload)) {
                // The "metadata_update" string payload updates only bare films and series; a
                // SearchResult row matches neither branch. Fields are read as in bindFilm and
                // bindSerie, but here the date/duration container is shown only when the date or
                // duration is visible.
                Object item = items.get(position);

                if (item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    if (film.imageUrl != null && !film.imageUrl.isEmpty()) {
                        holder.description.setText(film.imageUrl);
                        holder.description.setVisibility(View.VISIBLE);
                    } else {
                        holder.description.setVisibility(View.GONE);
                    }

                    if (film.director != null && !film.director.isEmpty()) {
                        String[] categories = film.director.split(",");
                        if (categories.length > 0 && !categories[0].trim().isEmpty()) {
                            holder.genreText.setText(categories[0].trim());
                            holder.firstGenreContainer.setVisibility(View.VISIBLE);
                            holder.genreIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.firstGenreContainer.setVisibility(View.GONE);
                            holder.genreIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.firstGenreContainer.setVisibility(View.GONE);
                        holder.genreIcon.setVisibility(View.GONE);
                    }

                    String durationStr = formatDuration(film);
                    if (durationStr != null && !durationStr.isEmpty()) {
                        holder.durationText.setText(durationStr);
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.timeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.durationText.setVisibility(View.GONE);
                        holder.timeIcon.setVisibility(View.GONE);
                    }

                    String year = formatDate(film.writer);
                    if (year != null && !year.isEmpty()) {
                        holder.dateText.setText(year);
                        holder.dateText.setVisibility(View.VISIBLE);
                        holder.calendarIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.dateText.setVisibility(View.GONE);
                        holder.calendarIcon.setVisibility(View.GONE);
                    }

                    if (holder.dateText.getVisibility() == View.VISIBLE || holder.durationText.getVisibility() == View.VISIBLE) {
                        holder.dateDurationContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.dateDurationContainer.setVisibility(View.GONE);
                    }

                    if (film.tmdbId != null && !film.tmdbId.isEmpty()) {
                        holder.actorsText.setText(film.tmdbId);
                        holder.actorsContainer.setVisibility(View.VISIBLE);
                        holder.peopleIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.actorsContainer.setVisibility(View.GONE);
                        holder.peopleIcon.setVisibility(View.GONE);
                    }

                } else if (item instanceof SerieEntity) {
                    SerieEntity show = (SerieEntity) item;
                    if (show.genre != null && !show.genre.isEmpty()) {
                        holder.description.setText(show.genre);
                        holder.description.setVisibility(View.VISIBLE);
                    } else {
                        holder.description.setVisibility(View.GONE);
                    }

                    if (show.plot != null && !show.plot.isEmpty()) {
                        String[] categories = show.plot.split(",");
                        if (categories.length > 0 && !categories[0].trim().isEmpty()) {
                            holder.genreText.setText(categories[0].trim());
                            holder.firstGenreContainer.setVisibility(View.VISIBLE);
                            holder.genreIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.firstGenreContainer.setVisibility(View.GONE);
                            holder.genreIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.firstGenreContainer.setVisibility(View.GONE);
                        holder.genreIcon.setVisibility(View.GONE);
                    }

                    StringBuilder durationStrBuilder = new StringBuilder();
                    if (show.position > 0) {
                        durationStrBuilder.append(show.position).append(activity.getString(R.string.text_min));
                    }

                    String durationStr = durationStrBuilder.toString();
                    if (!durationStr.isEmpty()) {
                        holder.durationText.setText(durationStr);
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.timeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.durationText.setVisibility(View.GONE);
                        holder.timeIcon.setVisibility(View.GONE);
                    }

                    String year = formatDate(show.tagline);
                    if (year != null && !year.isEmpty()) {
                        holder.dateText.setText(year);
                        holder.dateText.setVisibility(View.VISIBLE);
                        holder.calendarIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.dateText.setVisibility(View.GONE);
                        holder.calendarIcon.setVisibility(View.GONE);
                    }

                    if (holder.dateText.getVisibility() == View.VISIBLE || holder.durationText.getVisibility() == View.VISIBLE) {
                        holder.dateDurationContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.dateDurationContainer.setVisibility(View.GONE);
                    }

                    if (show.sortKey != null && !show.sortKey.isEmpty()) {
                        holder.actorsText.setText(show.sortKey);
                        holder.actorsContainer.setVisibility(View.VISIBLE);
                        holder.peopleIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.actorsContainer.setVisibility(View.GONE);
                        holder.peopleIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // ── Batched EPG loading for the visible channels ─────────────────────────

    public final void requestEpgBatch() {
        // One batch at a time: nothing starts while activeRequestId is 0 or more, and clearCaches
        // resets it. Each channel key is taken once. A key that is pending and still fresh is
        // skipped, and any other key has its four cache entries dropped and its channel added to
        // the batch.
        if (activeRequestId >= 0) {
            return;
        }

        long now = System.currentTimeMillis();

        ArrayList batch = new ArrayList<>();
        HashSet seen = new HashSet<>();

        for (Object rawItem : items) {
            ChaineTVEntity channel = asChannel(rawItem);
            if (channel == null) continue;

            ChannelProgramKey key = epgKey(channel);
            if (key == null) continue;

            // seen ends up holding exactly the batched keys. A fresh key is taken out again, so a
            // later channel with the same key is checked afresh rather than skipped as a
            // duplicate.
            if (!seen.add(key)) continue;

            if (pendingEpg.contains(key) && isWithinEpgWindow(key, now)) {
                seen.remove(key);
                continue;
            }

            epgPairs.remove(key);
            lastUpdateTimes.remove(key);
            pendingEpg.remove(key);
            failedEpg.remove(key);

            batch.add(channel);
        }

        // With nothing to fetch, activeRequestId stays at -1 and no request is made.
        if (batch.isEmpty()) {
            return;
        }

        // The generation and request id captured here go to both StateCallbacks, along with the
        // batched key set, so a result can be related to the state it was started from.
        long currentGeneration = generation;

        long requestId = ++requestCounter;
        activeRequestId = requestId;

        // BackgroundTask runs on IO with the same now that was used to judge freshness above.
        BackgroundTask source = new BackgroundTask(this, batch, now);
        Single task = Single.fromCallable(source).subscribeOn(Schedulers.io());
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        StateCallback onSuccess = new StateCallback(this, currentGeneration, requestId, seen, 0);
        StateCallback onError = new StateCallback(this, currentGeneration, requestId, seen, 1);
        Disposable observer = task.observeOn(mainScheduler).subscribe(onSuccess, onError);
        // Kept separately so clearCaches can dispose just this batch, and also added to
        // disposables so detaching disposes it too.
        pendingSubscription = observer;
        disposables.add(observer);
    }
}
