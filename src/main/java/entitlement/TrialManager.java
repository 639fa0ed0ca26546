package entitlement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import account.SessionManager;
import app.epg3.CompletionConsumer;
import app.epg3.ResultCallback3;
import app.onboarding.callbacks.LatencyCache;
import app.playback.MediaUtils;
import app.privavia.sync.AuthStore;
import app.privavia.sync.FeatureStatus;
import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import app.privavia.sync.MediaId;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.SyncTask;
import app.ui.ContentType;
import app.ui.ResultCallback;
import app.ui.TmdbMovieMapper;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;
import films.adapter.ActionItem;
import integration.IntegrationStore;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

/**
 * The PrivaVia watchlist row (action 90203) of the film and series screens. state holds the last
 * lookup: verified true means the item is on the PrivaVia watchlist, false that it is not, null
 * that this can't be told. requestId gives each bound item its own number and currentRequest each
 * click its own token, so replies for an earlier item or click can be told apart from current
 * ones. Results are posted to keyProvider, a main-thread Handler.
 */
public final class TrialManager {
    public final Context context;
    public final LifecycleOwner owner;
    public final Runnable onUpdate;
    public final Handler keyProvider = new Handler(Looper.getMainLooper());
    public long requestId;
    public Object currentRequest;
    public LookupResult state;
    /** Set while an add or remove is on its way; TaskRunnable2 clears it when the reply arrives. */
    public boolean actionPending;
    public Object target;
    /** The panel's open dialog; its dismiss handlers clear it. */
    public android.app.Dialog activeDialog;

    public TrialManager(Context context, LifecycleOwner owner, Runnable onUpdate) {
        this.context = context;
        this.owner = owner;
        this.onUpdate = onUpdate;
    }

    /** The screen's item (FilmEntity or SerieEntity). */
    public void bindFilm(Object media) {
        setTarget(media);
    }

    /**
     * State is cleared and onUpdate runs before the lookup, so no watchlist state shows until the
     * new lookup arrives. Without the PrivaVia list check passing, the state simply stays cleared.
     */
    public void setTarget(Object media) {
        this.target = media;
        long j = this.requestId + 1;
        this.requestId = j;
        this.currentRequest = null;
        this.state = null;
        this.actionPending = false;
        this.onUpdate.run();
        if (media == null || !isListAllowed()) {
            return;
        }
        ListSession session = openSession(media);
        if (session == null) {
            return;
        }
        lookup(session).whenComplete(new CompletionConsumer(this, j, session, 1));
    }

    public void addActions(ArrayList arrayList) {
        // The row is added only for a bound item while the PrivaVia list check passes.
        if (this.target == null || !isListAllowed()) {
            return;
        }
        LookupResult result = this.state;
        Boolean verified = result != null ? result.verified : null;
        boolean checked = Boolean.TRUE.equals(verified);
        arrayList.add(new ActionItem(90203L, this.context.getString(verified == null ? R.string.privavia_watchlist_manage : verified.booleanValue() ? R.string.privavia_watchlist_remove : R.string.privavia_watchlist_add), checked ? R.drawable.ic_detail_watchlist_checked_outline : R.drawable.ic_detail_watchlist_add_outline, true, checked, false, false));
    }

    /**
     * The row's click: looks the item up again with a new token; applyLookup then sends the
     * change. Nothing is sent while an earlier change waits for its reply.
     */
    public void refreshWatchlist() {
        Object media = this.target;
        if (media == null || this.actionPending) {
            return;
        }
        if (!isListAllowed()) {
            this.state = null;
            this.onUpdate.run();
            return;
        }
        ListSession session = openSession(media);
        if (session == null) {
            return;
        }
        Object token = new Object();
        this.currentRequest = token;
        lookup(session).whenComplete(new ResultCallback(this, token, session, 8));
    }

    /**
     * Shows the fresh lookup, then removes an item that is on the watchlist or adds one that is
     * not. An item whose state can't be told (verified null) is left as it is.
     */
    public void applyLookup(ListSession session, LookupResult lookup) {
        this.state = lookup;
        this.onUpdate.run();
        if (lookup == null || lookup.verified == null || lookup.identifier == null) {
            return;
        }
        if (!isListAllowed()) {
            this.state = null;
            this.onUpdate.run();
            return;
        }
        boolean add = !lookup.verified.booleanValue();
        this.actionPending = true;
        change(session, lookup.identifier, add).whenComplete(new ResultCallback3(this, this.requestId, this.currentRequest, session, 1));
    }

    /** The panel's host is still alive, so a reply is still wanted. */
    public boolean isActive() {
        return this.owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    /**
     * The PrivaVia list check of PrivaViaSyncController.isSyncAllowed: the active user linked,
     * premium, and signed in.
     */
    private boolean isListAllowed() {
        long userId = SessionManager.getInstance(this.context).getActiveUserId();
        PrivaViaRepository repository = PrivaViaRepository.getInstance(this.context);
        if (!repository.getStatus(userId).linked) {
            return false;
        }
        FeatureStatus premium = ((AuthStore) repository.session).getFeatureStatus();
        if (premium == null || !premium.premium || !premium.hasTimestamp) {
            return false;
        }
        return TraktSyncUtils.isTraktLoggedIn(this.context);
    }

    /** The list identity of the item under the active user's current session. */
    private ListSession openSession(Object media) {
        SessionManager sessionManager = SessionManager.getInstance(this.context);
        String mediaType;
        MediaIds ids;
        long playlistId;
        long contentId;
        if (media instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) media;
            mediaType = "movie";
            ids = TraktSyncUtils.idsFromFilm(film);
            playlistId = film.endTime != -1L ? film.endTime : sessionManager.getActivePlaylistId();
            contentId = film.type;
        } else if (media instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) media;
            mediaType = "show";
            ids = TraktSyncUtils.idsFromSerie(serie);
            playlistId = sessionManager.getActivePlaylistId();
            contentId = serie.providerId;
        } else {
            return null;
        }
        long userId = sessionManager.getActiveUserId();
        PrivaViaRepository repository = PrivaViaRepository.getInstance(this.context);
        LatencyCache session;
        try {
            session = ((AuthStore) repository.session).getSession(userId);
        } catch (PrivaViaException e) {
            // The profile has no PrivaVia account: no list session.
            return null;
        }
        return new ListSession(repository, session, IntegrationStore.getRevision(this.context, userId), mediaType, ids != null ? ids.tmdb : null, playlistId, contentId);
    }

    /**
     * Reads the account's watchlist. An item found there is verified true; one missing from a
     * complete list false; without an id or a list, or missing from an incomplete list, null.
     */
    private static CompletableFuture lookup(ListSession session) {
        PrivaViaRepository repository = session.database;
        return repository.fetchAsync(repository.noteExecutor, session.target.maxSize, new SyncTask(repository, 2)).thenApplyAsync(list -> {
            MediaId id = session.resolveBinding();
            if (id == null) {
                return new LookupResult(null, null);
            }
            JSONObject json = (JSONObject) list;
            if (json == null) {
                return new LookupResult(id, null);
            }
            for (Object entry : MediaUtils.parseMediaItems(json, "movie".equals(id.mediaType) ? ContentType.MOVIE : ContentType.TV, true, false)) {
                MediaId other = ((TmdbMovieMapper) entry).source;
                if (other != null && ((!id.tmdbId.isEmpty() && id.tmdbId.equals(other.tmdbId)) || (!id.imdbId.isEmpty() && id.imdbId.equals(other.imdbId)))) {
                    return new LookupResult(id, Boolean.TRUE);
                }
            }
            return new LookupResult(id, json.optBoolean("_complete") ? Boolean.FALSE : null);
        }, repository.readExecutor);
    }

    /** Queues the add or remove in the outbox; the reply carries the state it leads to. */
    private static CompletableFuture change(ListSession session, MediaId id, boolean add) {
        PrivaViaRepository repository = session.database;
        return repository.fetchAsync(repository.writeExecutor, session.target.maxSize, s -> {
            repository.checkSession(s);
            repository.upsertBinding(s, id);
            repository.enqueueOutbox(s, "watchlist:" + id.key(), "POST", add ? "/watchlist/items/add" : "/watchlist/items/remove", id.syncBody(null, null));
            repository.notifyChanged(s.maxSize);
            return new LookupResult(id, Boolean.valueOf(add));
        });
    }
}
