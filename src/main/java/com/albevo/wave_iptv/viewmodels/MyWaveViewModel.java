/*
 * Builds the category sections for a home screen and keeps them cached per user, playlist, content
 * type and source. The source is numbered: 2 uses localStore, 3 the simklStore section loader, 4
 * the lazily made SyncRepository, and any other value the provider's searchAsync;
 * effectiveSourceMode drops unavailable sources back to 1 from the premium state, the integration
 * transition and per-source connection state. setOptions or tryLoadCached set the type, mode and
 * options; refresh then builds a cache key, skips repeats via lastKey, posts a loading state and
 * starts or joins one future per key, finished by RefreshCompletion. Paths that drop in-flight
 * work bump requestCounter, so a refresh's captured sessionId falls behind.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.audio.TargetFlagRunnable;
import androidx.media3.exoplayer.hls.InflateAndConcat;

import app.tasks.DispatchingCallback;

import app.ui.BackgroundTask;
import app.ui.CategoryContent;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.ListPair;
import app.ui.PrivaViaSectionLoader;
import app.ui.MediaItem2;
import app.ui.PreferenceChangeDispatcher;
import app.ui.SectionId;
import app.ui.StreamKey;
import app.ui.SyncRepository;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.content.ChannelLoader;
import app.content.MyWaveLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.collections.unsigned.CommonHelpers;

import app.dao.MediaRef;
import app.dao.SectionFetchTask;
import app.dao.SessionUpdateHelper;
import app.dao.SyncManager;

import app.core.AppUtils;
import app.core.PlaylistCloner;

import app.playback.TaskRunnable;

import app.mywave.MyWaveUtils;

import account.PremiumManager;
import account.SessionManager;

import app.theme2.DispatchAdapter;

import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PrivaViaStatus;
import app.privavia.sync.MediaId;

import app.playlist.RefreshCompletion;

import app.query.AppProvider;

import integration.IntegrationStore;
import integration.SyncProvider;

import trakt.sync.TraktSyncSettings;
import trakt.sync.DeferredTask;
import trakt.sync.MediaIds;
import trakt.sync.SessionRefresher;
import trakt.sync.TraktSectionBuilder;
import trakt.sync.TraktSectionSupplier;
import trakt.sync.TraktSyncUtils;
import lastSession.ActionCodes;


public class MyWaveViewModel extends AndroidViewModel {
    /**
     * Default source: searchAsync when the mode is 1 and getCachedResult's metadata cache.
     */
    public final MyWaveLookup provider;
    public final TraktSectionBuilder localStore;
    public final PrivaViaRepository privaViaStore;
    public final SyncManager simklStore;
    /**
     * Holds the CategoryContent last posted through postState; setOptions and refresh read it
     * back.
     */
    public final MutableLiveData resultLiveData = new MutableLiveData();
    public final MutableLiveData statusLiveData = new MutableLiveData();
    public final MutableLiveData connectedLiveData = new MutableLiveData();
    /**
     * Bumped by every path that drops in-flight work; refresh takes its new value as the sessionId
     * handed to RefreshCompletion.
     */
    public final AtomicLong requestCounter = new AtomicLong();
    public final SessionManager clock;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sections already built, keyed by the string from buildCacheKey.
     */
    public final ConcurrentHashMap<String, ListPair> resultCache = new ConcurrentHashMap<>();
    /**
     * In-flight loads keyed by cache key plus "\n" plus buildSourceState, so equal requests share
     * one future.
     */
    public final ConcurrentHashMap<String, CompletableFuture<ListPair>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Set while refreshTask is posted; clearState sets it back to false.
     */
    public final AtomicBoolean refreshScheduled = new AtomicBoolean();
    public final TaskRunnable refreshTask = new TaskRunnable(this, 5);
    public final PremiumManager traktAuth;
    public SyncRepository syncCache;
    public ContentType contentType = ContentType.MOVIE;
    public int sourceMode = 1;
    public ItemHost options = ItemHost.defaults();
    public boolean configured;
    /**
     * Holds the user id seen by the last setOptions call, for change detection.
     */
    public long lastDay = -1L;
    /**
     * Holds the playlist id seen by the last setOptions call, for change detection.
     */
    public long lastNow = -1L;
    public String accountKey;
    /**
     * -1 makes getEffectiveTime follow the active playlist; any other value pins it.
     */
    public long overrideTime = -1L;
    public volatile String pendingKey;
    /**
     * Cache key of the last refresh that ran; refresh does nothing while the key is unchanged, so
     * paths that set it to null let the next refresh run again.
     */
    public String lastKey;
    /**
     * Cache key of the data tryLoadCached last posted; refresh counts the posted data as current
     * only when its key matches this.
     */
    public volatile String currentKey;
    public String statusText;

    /**
     * Takes the account key at construction, so the first setOptions clears state only if the user
     * or revision has changed since then.
     */
    public MyWaveViewModel(Application application) {
        super(application);
        this.provider = new MyWaveLookup(application);
        this.localStore = new TraktSectionBuilder(application);
        this.privaViaStore = PrivaViaRepository.getInstance(application);
        this.simklStore = new SyncManager(application);
        this.clock = SessionManager.getInstance(application);
        this.traktAuth = PremiumManager.getInstance(application);
        this.accountKey = buildAccountKey();
    }

    /**
     * Appends the label, then each non-null SectionId's key followed by a comma; null entries are
     * skipped and an empty list leaves just the label, e.g. keys "a" and "b" give "|movie:a,b,".
     */
    public static void appendItemIds(StringBuilder sb, String label, List<SectionId> hashes) {
        sb.append(label);
        Iterator<SectionId> iterator = hashes.iterator();

        while(true) {
            while(true) {
                if (!iterator.hasNext()) {
                    return;
                }

                SectionId hash = iterator.next();
                if (hash == null) {
                    continue;
                }

                sb.append(hash.toKey());
                sb.append(',');
            }
        }
    }

    /**
     * Serialises every option into one string so setOptions can spot a change and the cache key
     * splits by options. Limits come first, then "|flags:" and the booleans, where two slots are
     * always written as "true", then the three section lists and the custom groups. Any change to
     * the order or members splits the cache keys.
     */
    public static String optionsKey(ItemHost options) {
        StringBuilder sb = ActionCodes.newBuilder("max:");
        sb.append(options.lastAddedLimit);
        sb.append(',');
        sb.append(options.recentReleasesLimit);
        sb.append(',');
        sb.append(options.trendingLimit);
        sb.append(',');
        sb.append(options.popularLimit);
        sb.append(',');
        sb.append(options.topRatedLimit);
        sb.append(',');
        sb.append(options.upcomingLimit);
        sb.append(',');
        sb.append(options.heroCount);
        sb.append(',');
        sb.append(options.heroRotationMs);
        sb.append("|flags:");
        sb.append(options.showLastAdded);
        sb.append(',');
        sb.append(options.showRecentReleases);
        sb.append(',');
        sb.append(options.showTrending);
        sb.append(',');
        sb.append(options.showPopular);
        sb.append(',');
        sb.append("true");
        sb.append(',');
        sb.append("true");
        sb.append(',');
        sb.append(options.showTopRated);
        sb.append(',');
        sb.append(options.requireLocalMatch);
        sb.append(',');
        sb.append(options.showUpcoming);
        sb.append(',');
        sb.append(options.showMovieGroups);
        sb.append(',');
        sb.append(options.showTvGroups);
        sb.append(',');
        sb.append(options.showHero);
        sb.append(',');
        sb.append(options.autoRotate);
        sb.append(',');
        sb.append(options.pauseOnHeroFocus);
        sb.append(',');
        sb.append(options.heroFollowsFocus);
        sb.append(',');
        sb.append(options.showUnavailableBadge);
        sb.append(',');
        sb.append(options.tvUpcomingOnTheAir);
        appendItemIds(sb, "|movie:", options.movieSections);
        appendItemIds(sb, "|tv:", options.tvSections);
        appendItemIds(sb, "|hero:", options.heroSections);
        // Custom groups are written in sorted key order so the map's iteration order cannot change
        // the string; null keys are skipped and a missing or null value is written as false, e.g.
        // {7=true, 3=null} gives "|custom:3=false,7=true,".
        Map<Long, Boolean> flags = options.customGroups;
        sb.append("|custom:");
        if (!flags.isEmpty()) {
            ArrayList<Long> keys = new ArrayList<>(flags.keySet());
            Collections.sort(keys);
            Iterator<Long> keyIterator = keys.iterator();

            while(true) {
                Long key;
                do {
                    if (!keyIterator.hasNext()) {
                        return sb.toString();
                    }

                    key = keyIterator.next();
                } while(key == null);

                sb.append(key);
                sb.append('=');
                sb.append(Boolean.TRUE.equals(flags.get(key)));
                sb.append(',');
            }
        } else {
            return sb.toString();
        }
    }

    /**
     * Only the tmdb id is carried, in the fourth slot of MediaIds; the result is null when the
     * trimmed id is null, "0" or "null" in any case, which isPlayable treats as not playable.
     */
    public static MediaIds buildSelection(MediaItem2 media) {
        String tmdbId = TraktSyncUtils.trimToNull(media.tmdbId);
        return tmdbId != null && !"0".equals(tmdbId) && !"null".equalsIgnoreCase(tmdbId) ? new MediaIds(null, null, null, tmdbId, null) : null;
    }

    /**
     * Joins the source's sync state into a string that refresh adds to the pending-request key and
     * passes to RefreshCompletion. It is kept out of buildCacheKey, so a state change alone starts
     * a new load but does not split the result cache. Source 4 gives
     * "userId:account:generation:revision", source 3 the store's state key plus two counter
     * values, source 2 localStore's key, and any other source an empty string.
     */
    public final String buildSourceState(int sourceType, long userId) {
        String state;
        Application app;
        if (sourceType == 4) {
            app = this.getApplication();
            SyncManager manager = SyncManager.getInstance(app);
            SessionUpdateHelper helper = (SessionUpdateHelper) manager.store;
            state = userId + ":" + helper.getAccountId(userId) + ":" + helper.getGeneration(userId) + ":" + manager.prefs.getLong(InflateAndConcat.withSuffix(userId, ":revision"), 0L);
        } else if (sourceType == 3) {
            SyncManager manager = this.simklStore;
            state = ((PrivaViaRepository) manager.store).getStateKey(userId) + ":" + ((AtomicLong) manager.generation).get() + ":" + ((AtomicLong) manager.featureFlags).get();
        } else if (sourceType == 2) {
            state = this.localStore.syncStateKey(userId);
        } else {
            state = "";
        }

        return state;
    }

    /**
     * Posts a cached result at once, without loading, when the requested source is available and
     * its entry exists; returns false otherwise. The key must be built with the same arguments
     * refresh passes to buildCacheKey, or every lookup misses.
     */
    public final boolean tryLoadCached(ContentType type, int sourceType) {
        if (type != null && sourceType != 0) {
            long userId = this.clock.getActiveUserId();
            long playlistId = this.getEffectiveTime();
            TraktSyncSettings syncState = this.localStore.getSyncState(userId);
            // A requested source that has dropped back to another mode counts as a miss, so the
            // caller falls back to a normal load.
            int mode = this.effectiveSourceMode(sourceType, syncState);
            if (mode != sourceType) {
                return false;
            } else {
                Application app = this.getApplication();
                String cacheKey = this.buildCacheKey(userId, playlistId, type, mode, this.buildSourceKey(mode, userId, syncState), AppUtils.includeHiddenGroups(app, userId), Locale.getDefault().toLanguageTag(), optionsKey(this.options));
                ListPair cached = this.resultCache.get(cacheKey);
                if (cached == null) {
                    return false;
                } else {
                    // A hit makes any earlier session id stale and clears lastKey, so the next
                    // refresh runs again instead of matching lastKey.
                    this.requestCounter.incrementAndGet();
                    this.contentType = type;
                    this.sourceMode = sourceType;
                    this.statusText = null;
                    this.lastKey = null;
                    this.pendingKey = null;
                    this.currentKey = cacheKey;
                    // The false first argument posts the cached sections as a finished state
                    // rather than a loading one.
                    this.postState(new CategoryContent(false, null, mode, cached.first, cached.second, type));
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Zero and positive values are stored as given; a negative value stores the active playlist id
     * at the time of the call, so overrideTime is not set back to -1 here. Nothing happens when
     * the result equals getEffectiveTime.
     */
    public final void setOverrideTime(long overrideTime) {
        long effectiveTime = overrideTime;
        if (overrideTime == 0L) {
            effectiveTime = 0L;
        } else if (overrideTime <= 0L) {
            effectiveTime = this.clock.getActivePlaylistId();
        }

        if (effectiveTime != this.getEffectiveTime()) {
            this.overrideTime = effectiveTime;
            this.requestCounter.incrementAndGet();
            this.statusText = null;
            this.lastKey = null;
            Application app = this.getApplication();
            // Instead of refreshing here, the refresher's task is removed and posted again 300 ms
            // later, so quick successive changes run it only once, after the last one.
            SessionRefresher refresher = SessionRefresher.lock.getInstance(app);
            Handler handler = (Handler) refresher.handler;
            DeferredTask task = (DeferredTask) refresher.refreshTask;
            handler.removeCallbacks(task);
            handler.postDelayed(task, 300L);
        }
    }

    /**
     * Created on first use; getCachedEntry returns null until then, and onCleared and clearState
     * reset it only if it exists.
     */
    public final SyncRepository getSyncCache() {
        if (this.syncCache == null) {
            this.syncCache = new SyncRepository(Objects.requireNonNull(this.getApplication()), 1);
        }

        return this.syncCache;
    }

    /**
     * Bumps the counter first so session ids taken by earlier refreshes fall behind, then drops
     * every posted main-thread callback, forgets pending futures without cancelling them, and
     * shuts down the executors of the stores. Unlike clearState, the stores cannot load again
     * afterwards.
     */
    @Override
    public final void onCleared() {
        this.requestCounter.incrementAndGet();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.pendingRequests.clear();
        this.provider.shutdownExecutors();
        this.localStore.executor.shutdownNow();
        SyncManager syncCache = this.simklStore;
        syncCache.prefs.unregisterOnSharedPreferenceChangeListener((PreferenceChangeDispatcher)syncCache.auth);
        syncCache.clearCaches();
        syncCache.pool.shutdownNow();
        syncCache.worker.shutdownNow();
        ((MyWaveLookup)syncCache.api).shutdownExecutors();
        if (this.syncCache != null) {
            SyncRepository simklProvider = this.syncCache;
            ((AtomicLong) simklProvider.syncState).incrementAndGet();
            simklProvider.itemCache.clear();
            ((ConcurrentHashMap) simklProvider.flags).clear();
            ((ConcurrentHashMap) simklProvider.traktClient).clear();
            simklProvider.traktSyncer = "";
            simklProvider.executor.shutdownNow();
            ((MyWaveLookup) simklProvider.handler).shutdownExecutors();
        }

    }

    /**
     * Writes a match for media to the active source once the given user id and revision still
     * match the active user. Source 4 needs an entry from getCachedEntry and waits for the
     * SyncManager callback. Source 3 sends a MediaId through the privaVia store. Any other source
     * saves through localStore, needing a positive user id and a connected sync state. Sources 3
     * and others also clear resultCache.
     */
    public final void applyMatch(MediaItem2 media, Object item, long myListRevision, long contentKey) {
        int sourceType = this.resolveSourceType();
        if (sourceType == 4) {
            MediaRef cached = this.getCachedEntry(media);
            // Source 4 does nothing unless the item was seen by the sync cache and the user id and
            // revision still match.
            if (cached != null && myListRevision == this.clock.getActiveUserId()) {
                Application app = this.getApplication();
                if (contentKey == IntegrationStore.getRevision(app, myListRevision)) {
                    Application app2 = this.getApplication();
                    SyncManager manager = SyncManager.getInstance(app2);
                    manager.runForSession((ExecutorService)manager.lockMap, myListRevision, new DispatchingCallback(manager, myListRevision, cached, item, 11)).join();
                    return;
                }
            }

        } else {
            CompletableFuture<?> future;
            // Checks run under IntegrationStore.LOCK so the user, revision and transition cannot
            // change between the check and starting the write.
            synchronized(IntegrationStore.LOCK) {
                if (myListRevision != this.clock.getActiveUserId()) {
                    return;
                }

                Application app = this.getApplication();
                if (contentKey != IntegrationStore.getRevision(app, myListRevision)) {
                    return;
                }

                Application app2 = this.getApplication();
                // An active transition, a film whose startTime differs from myListRevision, or a
                // serie whose serieId differs from it all end the call without writing.
                if (!IntegrationStore.hasTransition(app2, myListRevision)) {
                    if (item instanceof FilmEntity && ((FilmEntity)item).startTime != myListRevision) {
                        return;
                    }

                    if (!(item instanceof SerieEntity) || ((SerieEntity)item).serieId == myListRevision) {
                        // The source is resolved again under the lock because it may have changed
                        // since the first check.
                        if (this.resolveSourceType() == 3) {
                            MediaId localItem = this.simklStore.resolveSourceId(media);
                            if (localItem == null) {
                                return;
                            }

                            long streamId;
                            int duration;
                            // A film supplies endTime and type, a serie episodeNumber and
                            // providerId; these fill the last two slots of the MediaId.
                            if (item instanceof FilmEntity) {
                                FilmEntity film = (FilmEntity)item;
                                streamId = film.endTime;
                                duration = film.type;
                            } else {
                                if (!(item instanceof SerieEntity)) {
                                    return;
                                }

                                SerieEntity serie = (SerieEntity)item;
                                streamId = serie.episodeNumber;
                                duration = serie.providerId;
                            }

                            long position = (long)duration;
                            PrivaViaRepository repository = this.privaViaStore;
                            MediaId id = new MediaId(localItem.mediaType, localItem.tmdbId, localItem.imdbId, localItem.season, localItem.episode, streamId, position);
                            CompletableFuture<?> fetch = repository.fetchAsync(repository.ratingExecutor, myListRevision, new DispatchAdapter(repository, id, 4));
                            future = fetch;
                        } else {
                            // Every source other than 3 and 4 reaches this branch, so it needs
                            // both a positive user id and a connected sync state.
                            TraktSyncSettings syncState = this.localStore.getSyncState(myListRevision);
                            if (myListRevision <= 0L || !syncState.connected) {
                                return;
                            }

                            // The cache is cleared before saving, so a later refresh cannot read
                            // sections built before this match.
                            this.resultCache.clear();
                            this.pendingKey = null;
                            this.localStore.saveToList(myListRevision, media, item);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            // Waiting happens after the lock is released, so the lock is not held while the fetch
            // runs; the cache is cleared only after it finishes.
            future.join();
            this.resultCache.clear();
            this.pendingKey = null;
        }
    }

    /**
     * The key is the user id and playlist id, then "|type|source|sourceKey|hidden:flag", language
     * tag, options key and match mode. E.g. MOVIE from source 1 with hidden groups off gives the
     * segment "|MOVIE|1|wave|hidden:false".
     */
    public final String buildCacheKey(long userId, long playlistId, ContentType type, int sourceType, String sourceKey, boolean includeHidden, String langTag, String optionsKey) {
        StringBuilder sb = CommonHelpers.joinBuilder(userId, playlistId, "|");
        sb.append("|");
        sb.append(type.name());
        sb.append("|");
        sb.append(String.valueOf(sourceType));
        sb.append("|");
        // Source 1 always uses "wave", so changes to connection state or revision that alter
        // buildSourceKey do not split that source's cache.
        String stableSourceKey = sourceType == 1 ? "wave" : sourceKey;
        sb.append(stableSourceKey);
        sb.append("|");
        sb.append("hidden:");
        sb.append(includeHidden);
        ConcatAndHash.appendFour(sb, "|", langTag, "|", optionsKey);
        sb.append("|");
        sb.append("match:");
        Application app = this.getApplication();
        sb.append(ConcatAndHash.matchModeKey(MyWaveUtils.getMatchMode(app, userId)));
        return sb.toString();
    }

    /**
     * True only when premium is active, the user and playlist ids are not -1, localStore's sync
     * state is connected and the media has a usable tmdb id.
     */
    public final boolean isPlayable(MediaItem2 media) {
        long userId = this.clock.getActiveUserId();
        SessionManager sessions = this.clock;
        long playlistId;
        // For the all-playlists view the media's own playlist id is used when it is positive;
        // otherwise the active playlist, not the effective time, is used.
        if (AppProvider.isAllPlaylists(this.getEffectiveTime()) && media.localId > 0L) {
            playlistId = media.localId;
        } else {
            playlistId = sessions.getActivePlaylistId();
        }

        TraktSyncSettings syncState = this.localStore.getSyncState(userId);
        return this.isTraktConnected() && userId != -1L && playlistId != -1L && syncState.connected && buildSelection(media) != null;
    }

    /**
     * Resets every cache and key, invalidates session ids and cancels a scheduled refresh, but
     * keeps the executors running so the view model can load again.
     */
    public final void clearState() {
        this.requestCounter.incrementAndGet();
        this.resultCache.clear();
        this.pendingRequests.clear();
        this.currentKey = null;
        this.pendingKey = null;
        this.statusText = null;
        this.lastKey = null;
        this.mainHandler.removeCallbacks(this.refreshTask);
        // Set back to false so scheduleRefresh can post the task again.
        this.refreshScheduled.set(false);
        this.simklStore.clearCaches();
        if (this.syncCache != null) {
            SyncRepository simklProvider = this.syncCache;
            ((AtomicLong) simklProvider.syncState).incrementAndGet();
            simklProvider.itemCache.clear();
            ((ConcurrentHashMap) simklProvider.flags).clear();
            ((ConcurrentHashMap) simklProvider.traktClient).clear();
            simklProvider.traktSyncer = "";
        }

        // Also drops localStore's shared section cache for the active user.
        TraktSectionBuilder.clearCacheFor(this.clock.getActiveUserId());
    }

    /**
     * "userId:revision"; setOptions compares it with accountKey to detect a new user or revision.
     */
    public final String buildAccountKey() {
        long userId = this.clock.getActiveUserId();

        Application app = this.getApplication();
        return userId + ":" + IntegrationStore.getRevision(app, userId);
    }

    /**
     * Picks the source from the integration chosen for the active user: 2, 4 or 3 when premium is
     * active, no transition is pending and that integration is usable; any other case gives 1.
     */
    public final int resolveSourceType() {
        long userId = this.clock.getActiveUserId();
        if (this.isTraktConnected()) {
            Application app = this.getApplication();
            if (!IntegrationStore.hasTransition(app, userId)) {
                SyncProvider syncProvider = IntegrationStore.getTransition(app, userId);
                if (syncProvider == SyncProvider.TRAKT) {
                    return 2;
                }

                // Source 4 also needs the proxy to be configured; source 3 needs its feature
                // status to be enabled.
                if (syncProvider == SyncProvider.SIMKL && PlaylistCloner.isProxyConfigured()) {
                    return 4;
                }

                if (syncProvider == SyncProvider.PRIVAVIA) {
                    if (this.privaViaStore.session.getFeatureStatus().enabled) {
                        return 3;
                    }
                }
            }
        }

        return 1;
    }

    /**
     * overrideTime of -1 means follow the active playlist id from SessionManager.
     */
    public final long getEffectiveTime() {
        return this.overrideTime == -1L ? this.clock.getActivePlaylistId() : this.overrideTime;
    }

    public final MediaRef getCachedEntry(MediaItem2 media) {
        return this.syncCache == null ? null : (MediaRef)this.syncCache.itemCache.get(SyncRepository.cacheKey(media));
    }

    /**
     * A source of 0 is read as 1. An account change clears all state first. The requested source
     * is reduced to its effective mode and stored with the type, options, user and playlist. A
     * refresh with a loading notice runs when anything differs or nothing has been posted yet.
     * Returns whether it ran.
     */
    public final boolean setOptions(ContentType type, int sourceType, ItemHost options) {
        if (sourceType == 0) {
            sourceType = 1;
        }

        String currentAccountKey = this.buildAccountKey();
        boolean changed = !currentAccountKey.equals(this.accountKey);
        if (changed) {
            this.accountKey = currentAccountKey;
        }

        if (changed) {
            this.clearState();
        }

        long userId = this.clock.getActiveUserId();
        long playlistId = this.getEffectiveTime();
        TraktSyncSettings syncState = this.localStore.getSyncState(userId);

        int mode = this.effectiveSourceMode(sourceType, syncState);
        // 0 means the user, playlist, type, effective mode and options key all match the last
        // call; e.g. asking for source 3 when resolveSourceType gives 2 stores mode 1, and a later
        // identical call then compares equal.
        int stateChanged = !changed && this.configured && this.lastDay == userId && this.lastNow == playlistId && type == this.contentType && mode == this.sourceMode && optionsKey(options).equals(optionsKey(this.options)) ? 0 : 1;
        this.contentType = type;
        this.sourceMode = mode;
        this.options = options;
        this.configured = true;
        this.lastDay = userId;
        this.lastNow = playlistId;
        // Even with nothing changed, a refresh runs when no result has been posted yet.
        if (stateChanged == 0 && this.resultLiveData.getValue() != null) {
            changed = false;
        } else {
            changed = true;
        }

        if (changed) {
            this.refresh(true);
        }

        return changed;
    }

    /**
     * Looks the media's source id up in the set held under the current session key plus the media
     * type; an unresolvable id or a missing set gives false.
     */
    public final boolean isSaved(MediaItem2 media) {
        SyncManager syncManager = this.simklStore;
        MediaId myListItem = syncManager.resolveSourceId(media);
        if (myListItem == null) {
            return false;
        } else {
            return SyncManager.containsId((Set) ((ConcurrentHashMap) syncManager.lockMap).getOrDefault(syncManager.currentSession().toCacheKey() + media.type, Collections.emptySet()), myListItem);
        }
    }

    /**
     * True only when traktAuth exists and reports premium as active; any exception during the
     * check counts as false.
     */
    public final boolean isTraktConnected() {
        boolean connected = false;

        try {
            if (this.traktAuth != null) {
                if (this.traktAuth.isPremiumActive()) {
                    connected = true;
                }
            }
        } catch (Exception ignored) {
        }

        return connected;
    }

    /**
     * Snapshots the type, mode and options first, so later field changes do not alter this
     * request. It posts the connection flag and runs the notify task on the main thread, directly
     * or by posting. Then it builds the cache key and starts or joins the load for it.
     */
    public final void refresh(boolean notifyLoading) {
        ContentType type = this.contentType;
        int mode = this.sourceMode;
        ItemHost currentOptions = this.options;
        long userId = this.clock.getActiveUserId();
        long playlistId = this.getEffectiveTime();
        Application app = this.getApplication();
        long contentKey = IntegrationStore.getRevision(app, userId);
        app = this.getApplication();
        boolean includeHidden = AppUtils.includeHiddenGroups(app, userId);
        boolean connected = this.isTraktConnected();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.connectedLiveData.setValue(connected);
        } else {
            this.mainHandler.post(new TargetFlagRunnable(11, this, connected));
        }

        TraktSyncSettings syncState = this.localStore.getSyncState(userId);
        androidx.media3.common.video.TaskRunnable notify = new androidx.media3.common.video.TaskRunnable(this, userId, syncState, 26);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            this.mainHandler.post(notify);
        }

        int sourceMode = this.effectiveSourceMode(mode, syncState);
        // The stored mode is lowered only when the type and mode still match the snapshot, so a
        // setOptions call in between is not overwritten.
        if (mode != sourceMode && type == this.contentType && mode == this.sourceMode) {
            this.sourceMode = sourceMode;
        }

        String sourceKey = this.buildSourceKey(sourceMode, userId, syncState);
        String langTag = Locale.getDefault().toLanguageTag();
        // resolvedLangTag actually holds the options key, and resolvedOptionsKey holds the source
        // state from buildSourceState.
        String resolvedLangTag = optionsKey(currentOptions);
        String resolvedOptionsKey = this.buildSourceState(sourceMode, userId);
        CategoryContent currentData = (CategoryContent)this.resultLiveData.getValue();
        String userRevision = this.buildCacheKey(userId, playlistId, type, sourceMode, sourceKey, includeHidden, langTag, resolvedLangTag);
        ListPair cachedResult = this.resultCache.get(userRevision);
        // This combined key separates pending loads whose source state differs while the result
        // cache key stays the same.
        String cacheKey = InflateAndConcat.concat(userRevision, "\n", resolvedOptionsKey);
        // The same cache key as the last run means a load is already under way or done, so nothing
        // more happens.
        if (!userRevision.equals(this.lastKey)) {
            this.lastKey = userRevision;
            this.statusText = cacheKey;
            // Posted data counts as current only if it has the same type, mode and key and at
            // least one non-empty list.
            boolean hasCurrent = currentData != null && currentData.kind == type && currentData.page == sourceMode && userRevision.equals(this.currentKey) && (!currentData.genres.isEmpty() || !currentData.actors.isEmpty());
            boolean hasCached = cachedResult != null && (!cachedResult.first.isEmpty() || !cachedResult.second.isEmpty());
            // Without notifyLoading, a loading state is posted only when no current data exists.
            // It shows the current sections, else the cached ones, else empty lists, so the screen
            // keeps content while loading.
            if (notifyLoading || !hasCurrent) {
                if (hasCurrent) {
                    this.postState(new CategoryContent(true, null, sourceMode, currentData.genres, currentData.actors, type));
                } else if (hasCached) {
                    this.postState(new CategoryContent(true, null, sourceMode, cachedResult.first, cachedResult.second, type));
                } else {
                    this.postState(new CategoryContent(true, null, sourceMode, Collections.emptyList(), Collections.emptyList(), type));
                }
            }

            long sessionId = this.requestCounter.incrementAndGet();
            CompletableFuture pending;
            // Checked and filled under one lock so two refreshes with the same key cannot both
            // start a load; a finished future is replaced by a new one.
            synchronized(this.pendingRequests) {
                pending = this.pendingRequests.get(cacheKey);
                if (pending == null || pending.isDone()) {
                    if (sourceMode == 2) {
                        TraktSectionBuilder builder = this.localStore;
                        pending = CompletableFuture.supplyAsync(new TraktSectionSupplier(builder, type, userId, playlistId, currentOptions), builder.executor);
                    } else if (sourceMode == 4) {
                        SyncRepository repository = this.getSyncCache();
                        long generation = ((AtomicLong) repository.syncState).get();
                        ExecutorService executor = repository.executor;
                        SectionFetchTask task = new SectionFetchTask(repository, userId, type, playlistId, currentOptions, generation);
                        pending = SyncManager.runAsync(executor, task);
                    } else if (sourceMode == 3) {
                        SyncManager manager = this.simklStore;
                        StreamKey session = manager.sessionFor(userId);
                        PrivaViaSectionLoader loader = new PrivaViaSectionLoader(manager, session, playlistId, userId, type, currentOptions);
                        ExecutorService pool = manager.pool;
                        pending = CompletableFuture.supplyAsync(new BackgroundTask(loader, 0), pool);
                    } else {
                        pending = this.provider.searchAsync(type, userId, playlistId, langTag, currentOptions);
                    }

                    this.pendingRequests.put(cacheKey, pending);
                }
            }

            // The completion gets the session id, revision and keys captured above.
            pending.whenComplete(new RefreshCompletion(this, cacheKey, pending, sessionId, userId, contentKey, playlistId, resolvedOptionsKey, sourceMode, userRevision, type));
        }
    }

    // Looks up an already cached result of the lookup provider without loading anything.
    public final ChannelLoader getCachedResult(ContentType type, String query) {
        // A null cache key from the lookup gives null, skipping the locked lookup.
        MyWaveLookup lookup = this.provider;
        String key = MyWaveLookup.buildCacheKey(type, query, null);
        if (key == null) {
            return null;
        }

        app.content.MetadataResult cached;
        // Read under the lookup's metadata lock; entries that are not fresh come back null.
        synchronized(lookup.metadataLock) {
            cached = (app.content.MetadataResult) MyWaveLookup.getIfFresh(lookup.metadataCache, key);
        }
        // The lookup caches its MetadataResult; it is handed out as a loader, mapped as MappingFunction maps it.
        return cached == null ? null : new ChannelLoader(cached.backdropPath, cached.posterPath, null,
                cached.rating != null ? cached.rating.toString() : null, cached.overview, null);
    }

    /**
     * LiveData may be set directly only on the main thread; from other threads postValue is used,
     * which keeps only the last value when several are posted before the main thread runs.
     */
    public final void postState(CategoryContent state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.resultLiveData.setValue(state);
        } else {
            this.resultLiveData.postValue(state);
        }

    }

    /**
     * compareAndSet lets at most one refreshTask be pending; it runs 80 ms later, and further
     * calls in that window post nothing.
     */
    public final void scheduleRefresh() {
        if (this.refreshScheduled.compareAndSet(false, true)) {
            this.mainHandler.postDelayed(this.refreshTask, 80L);
        }

    }

    /**
     * Republishes the connection flag and runs the notify task. If the current mode is not 1 and
     * is no longer available, mode 1 is stored and a refresh with a loading notice runs.
     */
    public final void forceRefresh() {
        long userId = this.clock.getActiveUserId();
        boolean connected = this.isTraktConnected();
        TraktSyncSettings syncState = this.localStore.getSyncState(userId);
        int currentMode = this.sourceMode;
        boolean fallback = currentMode != 1 && this.effectiveSourceMode(currentMode, syncState) == 1;
        if (fallback) {
            this.sourceMode = 1;
        }
        Handler handler = this.mainHandler;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.connectedLiveData.setValue(connected);
        } else {
            handler.post(new TargetFlagRunnable(11, this, connected));
        }

        androidx.media3.common.video.TaskRunnable notify = new androidx.media3.common.video.TaskRunnable(this, userId, syncState, 26);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            this.mainHandler.post(notify);
        }

        if (fallback) {
            this.refresh(true);
        }
    }

    /**
     * Reads 0 as 1, then applies effectiveSourceMode against the active user's sync state.
     */
    public final int resolveSourceMode(int currentMode) {
        int mode = currentMode == 0 ? 1 : currentMode;
        long userId = this.clock.getActiveUserId();
        return this.effectiveSourceMode(mode, this.localStore.getSyncState(userId));
    }

    /**
     * Mode 1 stays 1. Modes 3 and 4 are kept only when resolveSourceType gives the same mode. Any
     * other mode becomes 2 when premium is active, no transition is pending and the sync state is
     * connected. Every other case gives 1.
     */
    public final int effectiveSourceMode(int mode, TraktSyncSettings syncState) {
        if (mode != 1) {
            if (mode == 3 || mode == 4) {
                if (this.resolveSourceType() == mode) {
                    return mode;
                }

                return 1;
            }

            if (this.isTraktConnected()) {
                Application app = this.getApplication();
                if (!IntegrationStore.hasTransition(app, this.clock.getActiveUserId()) && syncState.connected) {
                    return 2;
                }

                return 1;
            }
        }

        return 1;
    }

    /**
     * Builds the source part of the cache key, always ending with the integration revision. Source
     * 4 reads the account and generation from the "simkl_auth" preferences; source 3 uses the
     * profile slug and list version; every other source uses a connection label.
     */
    public final String buildSourceKey(int sourceType, long userId, TraktSyncSettings syncState) {
        Application app = this.getApplication();
        if (sourceType == 4) {
            SharedPreferences preferences = app.getApplicationContext().getSharedPreferences("simkl_auth", Context.MODE_PRIVATE);
            return preferences.getString(userId + ":account", "") + ":" + preferences.getLong(userId + ":generation", 0L) + ":" + IntegrationStore.getRevision(app, userId);
        } else if (sourceType == 3) {
            PrivaViaStatus status = this.privaViaStore.getStatus(userId);
            return status.profileSlug + ":" + status.listVersion + ":" + IntegrationStore.getRevision(app, userId);
        } else {
            StringBuilder sb = new StringBuilder();
            String userName = syncState.username;
            String slug = syncState.slug;
            String label;
            // The slug is preferred to the username and both are trimmed and lowercased with
            // Locale.ROOT, so the key does not change with device locale; e.g. a connected slug "
            // My-List " at revision 5 gives "slug:my-list:5".
            if (!syncState.connected) {
                label = "disconnected";
            } else if (slug != null && !slug.trim().isEmpty()) {
                label = "slug:" + slug.trim().toLowerCase(Locale.ROOT);
            } else if (userName != null && !userName.trim().isEmpty()) {
                label = "user:" + userName.trim().toLowerCase(Locale.ROOT);
            } else {
                label = "connected";
            }

            sb.append(label);
            sb.append(":");
            sb.append(IntegrationStore.getRevision(app, userId));
            return sb.toString();
        }
    }
}
