/*
 * Runs a TV-style series details screen: header metadata, rating gauges and backdrop, an action
 * row, a season rail that opens into episode rows, and a spotlight panel for the focused episode.
 * onCreate settles the user and playlist ids, binds views, resolves a TMDB id and starts the
 * loads. Background work runs on four executors and returns through mainHandler or the main
 * executor. loadEpisodes merges catalog, database, cached and fetched episodes; saveEpisodesToDb
 * stores them, reloads progressByEpisodeId and posts the grouped result to the main thread.
 * serie.favorite serves as the whole-series watched flag. dispatchKeyEvent layers transition,
 * scroll-pin, throttling, wrap-around and row-jump handling for D-pad keys.
 */
package com.albevo.wave_iptv;

import com.bumptech.glide.load.MultiTransformation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.Option;

import entitlement.TrialManager;

import app.cache2.ResultMapper;

import app.callbacks.DelayedFocusTask;
import app.callbacks.LongClickDispatcher;
import app.callbacks.ViewActionRunnable;

import app.callbacks2.ChildAttachListener;
import app.callbacks2.DialogDismissListener;
import app.callbacks2.RequestFocusTask;

import wave.epg.EpgRoomDao;

import app.content.BackgroundTaskRunner;
import app.content.PersonLoader;

import app.details.BackdropTransitionController;
import app.details.ChildFocusListener;
import app.details.HeaderFocusWatcher;
import app.details.SeriesScrollHelper;

import ui.DialogUtils;

import app.epg3.AsyncResultMapper;
import app.epg3.ClickHandler2;
import app.epg3.CompletionConsumer;
import app.epg3.DetailsSupplier;
import app.epg3.DialogChoiceListener;
import app.epg3.DispatchTask;
import app.epg3.EpisodeAdapter;
import app.epg3.EpisodeItemListener;
import app.epg3.ErrorHandler;
import app.epg3.ErrorPostAction;
import app.epg3.FavoritesManager;
import app.epg3.FilmsBackgroundTask;
import app.epg3.TextScaleListener;
import app.epg3.MultiSortComparator;
import app.epg3.SeasonListAdapter;
import app.epg3.SerieDetailsActionHandler;
import app.epg3.SerieDetailsClickListener;
import app.epg3.SerieDetailsCompletion;
import app.epg3.SerieDetailsConsumer;
import app.epg3.SerieDetailsDismissListener;
import app.epg3.SerieDetailsErrorHandler;
import app.epg3.SerieDetailsLoader;
import app.epg3.SerieDetailsObserver;
import app.epg3.SeriesProgressReceiver;
import app.epg3.SerieDetailsRunnable;
import app.epg3.SerieDetailsScreenRunnable;
import app.epg3.SerieDetailsTask;
import app.epg3.SerieKeyListener;
import app.epg3.SeriesInfoCache;
import app.epg3.SeriesLookupSupplier;
import app.epg3.TextTriple;
import app.epg3.IntArgUiActionTask;
import app.epg3.SerieUpdateTask;
import app.epg3.WatchlistController;

import app.expand.PortalWrap;

import app.focus.SeasonFocusTask;

import app.sports.TargetDialogShowListener;
import app.sports.WatchSyncHelper;

import app.focus.PauseImageCallback;


import app.ratings.EpisodeUpdate;
import app.ratings.ServerConfig;
import app.ratings.FeatureFlags;
import app.ratings.HostPort;
import app.ratings.RatingsFetcher;
import app.ratings.RequestParams;
import app.ratings.XtreamApiClient;

import app.misc.DispatchHolder;

import app.onboarding.callbacks.ActivityAction;
import app.onboarding.callbacks.UiResultConsumer;

import account.SessionManager;

import app.strings.WaveUtilsHelper;

import app.sync3.PlaylistSyncUtils;

import app.theme2.ThemeHelper;

import app.ui.ContentType;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.ResultRunnable;
import androidx.core.view.OneShotPreDrawListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;
import com.albevo.wave_iptv.ui.details.SeriesDetailsScrollView;
import com.albevo.wave_iptv.ui.views.EpisodeRecyclerView;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import films.adapter.ActionAdapter;
import films.adapter.ActionItem;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import stalker.CatalogRegistry;
import stalker.StalkerCallbackHandler;
import stalker.StalkerUtils;

import trakt.sync.MediaIds;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktAuthState;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncSettings;
import trakt.sync.TraktSyncUtils;

import app.core.AppUtils;
import app.core.PlayerIntents;
import util.PlayerSettings;
import app.core.StringUtils;
import app.core.TopCropTransformation;
import app.core.SyncDaoImpl;
import app.core.VignetteTransformation;
import app.core.PlaylistUtils;

public class SerieDetailsActivity extends BaseActivity implements TextScaleListener, EpisodeItemListener {
    /**
     * Matches a whole number written with a zero fraction, e.g. "1399.0" or "1399.00", and
     * captures "1399"; extractTmdbId tries it right after the plain-digits check.
     */
    public static final Pattern TMDB_DECIMAL_NUMBER_PATTERN = Pattern.compile("^(\\d+)\\.0+$");
    public static final Pattern TMDB_IN_URL_PATTERN = Pattern.compile("(?i)themoviedb\\.org/(?:tv|movie)/(\\d+)");
    /**
     * Takes the first digit run after a key-like word (tmdb_id, tmdb-id, tmdbid, id_tmdb, tmdb, tv
     * or movie) and at most six non-digit characters, e.g. "tmdb: 1399" or "tv/1399" yields
     * "1399"; with find(), "tv" and "movie" also match inside longer words.
     */
    public static final Pattern TMDB_ID_KEY_PATTERN = Pattern.compile("(?i)(?:tmdb[_-]?id|id_tmdb|tmdb|tv|movie)[^0-9]{0,6}(\\d+)");
    /**
     * Last resort in extractTmdbId, where a value counts only if it holds exactly one digit run.
     */
    public static final Pattern DIGITS = Pattern.compile("\\d+");
    /**
     * Line-break tags in any case and spacing (<br>, <BR/>, <br />); cleanText turns them into
     * newlines before the other tags are dropped.
     */
    public static final Pattern TAG_BR = Pattern.compile("(?i)<br\\s*/?>");
    /**
     * Any tag; (?s) lets a tag broken across lines still match as one, and cleanText replaces each
     * with a space.
     */
    public static final Pattern TAG_HTML = Pattern.compile("(?s)<[^>]+>");
    /**
     * Runs of horizontal whitespace only; the newline is left out so the breaks made from <br>
     * survive the collapse to single spaces.
     */
    public static final Pattern SPACES = Pattern.compile("[ \\t\\x0B\\f\\r]+");
    /**
     * Created by the first bindSeasons call that sees episodes, then reused through update();
     * while null, showSeasonEpisodes, focusSeason and focusDefaultSeason do nothing.
     */
    public SeasonListAdapter seasonAdapter;
    /**
     * Server URL, username and password of the playlist in first, second and third; volatile
     * because loadServerConfig writes it and getServerConfig calls loadServerConfig only off the
     * main thread, while the main thread reads it.
     */
    public volatile TextTriple serverConfig;
    /**
     * Set true by loadServerConfig once a lookup finishes, also when no credentials were found;
     * startPlaylistLoad then queues nothing further and getServerConfig stops asking for a load.
     */
    public volatile boolean credentialsLoaded;
    /**
     * TMDB id whose metadata lookup ensureTmdbDataLoaded last started; onTmdbIdResolved clears it
     * when the same id comes back, and ensureTmdbDataLoaded starts no work for an id equal to it.
     */
    public String pendingTmdbIdRequest;
    /**
     * True for a catalog-backed playlist: getServerConfig returns null and startPlaylistLoad,
     * requestMetadata, maybePrefetchSeasons and persistSerie do nothing. onCreate decides it, and
     * loadEpisodes or loadServerConfig set it when they find such a playlist.
     */
    public volatile boolean localPlaylist;
    /**
     * TMDB id of the last metadata lookup that ended (set in onTmdbIdResolved);
     * ensureTmdbDataLoaded starts no ratings or metadata work for it again.
     */
    public String lastLoadedTmdbId;
    /**
     * One-shot guard: after the first TMDB metadata lookup starts, ensureTmdbDataLoaded starts no
     * other for this activity, whatever id it later holds.
     */
    public boolean tmdbMetadataRequested;
    public ImageView backdropView;
    /**
     * TMDB id last handed to the ratings task; together with ratingsRequestInFlight it keeps
     * ensureTmdbDataLoaded from asking twice for one id.
     */
    public String lastRatingsTmdbId;
    public ImageView titleLogoView;
    public AppDatabase database;
    public TextView titleView;
    public AutoScrollTextView summaryView;
    public TextView releaseDateView;
    public TextView ratingView;
    public TextView genreView;
    /**
     * Episode the start button resumes; bindStartButton sets it only for a resume and nulls it for
     * a fresh start, and showSeasonEpisodes focuses it when it lies in the opened season.
     */
    public EpisodeEntity pendingEpisode;
    public TextView castView;
    public View ratingsRow;
    public View tmdbRatingItem;
    public View imdbRatingItem;
    /**
     * Season onActivityResult wants focused once the rail can take it; bindSeasons retries it
     * while seasonFocusPending is set.
     */
    public Integer pendingSeasonFocus;
    public View rottenRatingItem;
    /**
     * Delayed spotlight update posted on mainHandler; cancelPendingSpotlight removes it so a stale
     * episode never replaces the current one.
     */
    public SerieDetailsRunnable pendingSpotlightRunnable;
    public View metacriticRatingItem;
    public TextView imdbRatingValue;
    /**
     * Adapter of traktActionsRecycler; refreshActionButtons submits a whole new list each time, so
     * entries are rebuilt there rather than edited in place.
     */
    public ActionAdapter actionAdapter;
    public TextView rottenRatingValue;
    /**
     * Adds its own entries to the action row in refreshActionButtons and is rebound to the series
     * in refreshWatchlistState.
     */
    public TrialManager actionsPanelController;
    public TextView metacriticRatingValue;
    /**
     * Adds a menu entry to the action row in refreshActionButtons and receives the series in
     * refreshWatchlistState.
     */
    public WatchlistController watchlistController;
    public CircularProgressIndicator tmdbRatingGauge;
    public CircularProgressIndicator imdbRatingGauge;
    /**
     * Created in onCreate; refreshWatchlistState, canSyncWithTrakt, linkTmdbId and setSerieWatched
     * all check for it or use it.
     */
    public TraktSyncManager traktRepository;
    public CircularProgressIndicator rottenRatingGauge;
    public TraktAuthState traktAuth;
    public CircularProgressIndicator metacriticRatingGauge;
    public MaterialButton favoriteButton;
    /**
     * Watchlist state for this series; its loading and error flags pick the label of action 203,
     * and onResume refreshes it.
     */
    public TraktWatchlistViewModel watchlistViewModel;
    public MaterialButton watchTrailerButton;
    /**
     * Counter incremented before each watchlist request and sent with it as that request's
     * generation number.
     */
    public long watchlistRequestId;
    /** The Trakt sync settings that came back with the latest watchlist request. */
    public TraktSyncSettings watchlistState;
    public MaterialButton moreInfoButton;
    public RecyclerView traktActionsRecycler;
    public RecyclerView seasonEpisodesRecycler;
    public RecyclerView episodesRecycler;
    /**
     * Raw or normalised TMDB id; hasTmdbId rewrites it through extractTmdbId, so after a check it
     * may be null even if it held text before.
     */
    public String tmdbId;
    public SeriesDetailsScrollView nestedScrollView;
    /**
     * TMDB logo URL; while it is empty and titleLogoView exists, ensureTmdbDataLoaded still wants
     * metadata.
     */
    public String logoUrl;
    public SeriesScrollHelper scrollManager;
    /**
     * TMDB backdrop URL, or serie.director when that is a TMDB image distinct from the poster;
     * while empty, ensureTmdbDataLoaded still wants metadata.
     */
    public String backdropUrl;
    public BackdropTransitionController transitionController;
    public final HeaderFocusWatcher headerFocusWatcher = new HeaderFocusWatcher(this);
    /**
     * Rating text from remote metadata; bindRatings falls back to serie.language when it is empty.
     */
    public String ratingText;
    /**
     * Summary from remote metadata; bindMetadata falls back to serie.genre, then to a fixed
     * string.
     */
    public String summaryText;
    /**
     * Left/right wrap-around state for dispatchKeyEvent; onPause and loss of window focus reset
     * its key, device and active recycler.
     */
    public PortalNavigator portalNavigator;
    /**
     * Release date from remote metadata; bindMetadata falls back to serie.tagline.
     */
    public String releaseDateText;
    /**
     * Panel describing the focused episode; showSpotlight fades it in, hideSpotlight and
     * selectSeason fade it out.
     */
    public View spotlightPanel;
    /** The seasons and episodes rails; shown once the favourite state and the seasons are applied (ActivityAction kind 9). */
    public View contentContainer;
    /**
     * The view whose focus, like the spotlight panel's, reveals the panel (SeriesDetailsScrollView);
     * the layout has none, so only the panel itself counts.
     */
    public View revealTrigger;
    /** Skips the spotlight panel's reset before its reveal (SeriesDetailsScrollView); off unless set. */
    public boolean revealSuppressed;
    /**
     * Comma-separated genres from remote metadata; bindMetadata falls back to serie.plot.
     */
    public String genresText;
    public TextView spotlightEpisodeNumber;
    /**
     * Directors from remote metadata; bindMetadata falls back to serie.searchKey.
     */
    public String directorsText;
    public TextView spotlightReleaseDate;
    /**
     * Cast from remote metadata; bindMetadata falls back to serie.sortKey.
     */
    public String castText;
    public TextView spotlightReleaseDateDialog;
    /**
     * External scores bound by bindRatings: primary to the imdb item, secondary to the rotten
     * item, tertiary to the metacritic item; when null all three are hidden.
     */
    public ServerConfig externalRatings;
    public TextView spotlightDuration;
    /**
     * Client reused by requestMetadata; fetchRemoteDetails stores the client of each new request
     * here.
     */
    public XtreamApiClient apiClient;
    public TextView spotlightTitle;
    public TextView spotlightDescription;
    public ScrollView spotlightScroll;
    /**
     * In-flight or finished series-info request, shared by fetchRemoteDetails callers for the same
     * series under seriesInfoLock.
     */
    public CompletableFuture pendingSeriesInfoFuture;
    public TextView spotlightReadMore;
    public TextView spotlightWatched;
    public TextView spotlightResume;
    /**
     * providerId of the series, used as the series key in player intents, database queries and
     * caches.
     */
    public int serieId;
    /**
     * Episode shown in the spotlight panel; null while the panel is hidden.
     */
    public EpisodeEntity spotlightEpisode;
    /**
     * First URL of serie.posterUrl; backdrops equal to it are rejected so the poster is not shown
     * as the backdrop.
     */
    public String posterUrl;
    /**
     * Series passed as selected_serie; onCreate finishes the activity when it is missing, so later
     * code mostly assumes it is set.
     */
    public SerieEntity serie;
    /**
     * First URL of serie.director, the backdrop candidate finishLoadIfReady tries first.
     */
    public String heroBackdropUrl;
    /**
     * Season number to its episode list; replaced as a whole after loads and read by the adapters,
     * the start button and the spotlight.
     */
    public Map episodesBySeason = new HashMap<>();
    /**
     * Episode key to saved progress; a ConcurrentHashMap, so reads and the clear-and-refill in
     * saveEpisodesToDb need no lock; adapters receive copies.
     */
    public ConcurrentHashMap progressByEpisodeId = new ConcurrentHashMap<>();
    /**
     * Set by the first startPlaylistLoad that queues a credentials lookup, so concurrent callers
     * queue only one.
     */
    public final AtomicBoolean credentialsLoading = new AtomicBoolean(false);
    /**
     * Set when the spotlight dialog opens; onResume and onActivityResult then keep the summary
     * paused instead of restarting its auto-scroll.
     */
    public boolean summaryScrollPaused = false;
    /** Whether the spotlight description was last measured as truncated (SerieDetailsScreenRunnable kind 15). */
    public boolean descriptionEllipsized;
    /**
     * Most recent spotlight details dialog shown.
     */
    public androidx.appcompat.app.AlertDialog pendingDialog;
    public boolean actionKeyListenerInstalled = false;
    /**
     * Adapter position of the spotlighted episode, -1 when none; moveSpotlight steps from it.
     */
    public int spotlightEpisodeIndex = -1;
    /**
     * Whether the spotlight panel is showing; the first showSpotlight fades the whole panel in,
     * later calls only fade the title and description.
     */
    public boolean inSpotlight = false;
    /**
     * Whether the spotlight description was expanded; showSpotlight resets it, and
     * showSpotlightDialog opens when it is set even if nothing is cut off.
     */
    public boolean descriptionExpanded = false;
    /**
     * Listens for "episode_progress_updated"; registered in onCreate and unregistered in
     * onDestroy.
     */
    public final SeriesProgressReceiver episodeProgressReceiver = new SeriesProgressReceiver(this, 0);
    /**
     * Listens for the Trakt sync-completed action; registered in onResume and unregistered in
     * onPause, so it only receives while the screen is in front.
     */
    public final SeriesProgressReceiver syncReceiver = new SeriesProgressReceiver(this, 1);
    /**
     * One worker and an unbounded queue, so tasks run one at a time in submission order;
     * DiscardPolicy silently drops tasks submitted after onDestroy shut it down instead of
     * throwing.
     */
    public final ExecutorService ioExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Runs the second loader of loadAllDetailsAsync beside ioExecutor.
     */
    public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean initialLoadStarted = new AtomicBoolean(false);
    /**
     * Posts background results back to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 until onCreate resolves it from the intent, session or series; most loads, playback and
     * watch marking refuse to run while it or playlistId is -1.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    /**
     * Favorite state of the series; picks the filled or empty star and the checked state of action
     * 102.
     */
    public boolean isFavorite = false;
    /**
     * Set when playback starts or returns; tells bindStartButton to move focus back to the action
     * row after rebinding.
     */
    public boolean navigatingToPlayer = false;
    /**
     * Asks for focus to return to the action row the next time the start button is enabled;
     * bindStartButton sets it when the button ends disabled while focus was wanted.
     */
    public boolean focusRestoreNeeded = true;
    /**
     * Reused restorer that brings focus to an episode row after a season opens; cancelled on
     * pause, loss of window focus, destroy and each new season.
     */
    public final ChildFocusListener episodeFocusRestorer;
    /**
     * True until the default season has been focused once after the start button was first bound.
     */
    public boolean initialFocusPending;
    /**
     * Set by onActivityResult when the returning episode's season could not be focused yet;
     * bindSeasons retries until it can.
     */
    public boolean seasonFocusPending;
    /**
     * Episode position targeted by a delayed spotlight update; -1 after cancelPendingSpotlight.
     */
    public int pendingSpotlightPosition;
    /**
     * Keys shaped user:playlist:serie:episode; buildPlayerIntent sets skip_privavia_resume for an
     * unwatched or resuming episode whose key is present.
     */
    public final HashSet privaviaResumeKeys;
    /**
     * Whether the series is on the Trakt watchlist; picks the label, icon and checked state of
     * action 203.
     */
    public boolean inWatchlist;
    public boolean traktStateLoaded;
    /**
     * Main-thread handler holding the enter-transition fallback posted in onCreate;
     * startTransitionOnce and onDestroy clear it.
     */
    public final Handler transitionHandler;
    /**
     * Lets startTransitionOnce start the postponed enter transition only once.
     */
    public boolean enterTransitionStarted;
    /**
     * Keeps fetchMovieInfoAsync to one metadata request at a time; requestMetadata and
     * ensureTmdbDataLoaded also read it.
     */
    public final AtomicBoolean metadataRequestInFlight;
    /**
     * Guards pendingSeriesInfoFuture and pendingSeriesInfoId, which fetchRemoteDetails reads and
     * replaces for callers on different threads.
     */
    public final Object seriesInfoLock;
    /**
     * Series id of pendingSeriesInfoFuture, -1 before any request.
     */
    public int pendingSeriesInfoId;
    /**
     * True while the header fields are hidden waiting for TMDB metadata; finishLoadIfReady shows
     * them and clears it.
     */
    public boolean awaitingRemoteMetadata;
    /**
     * Set once remote metadata has been applied; an empty backdrop then shows the default image
     * (heroMode 2) instead of nothing.
     */
    public boolean metadataFromRemote;
    /**
     * Backdrop state: loadBackdrop and onCreate set 1 for a loaded or blank backdrop and 2 for the
     * default image; loadBackdrop cross-fades only when it finds 3.
     */
    public int heroMode;
    /**
     * Makes ensureTmdbDataLoaded call requestMetadata at most once when no TMDB id can be found.
     */
    public boolean remoteLoadAttempted;
    /**
     * Makes ensureTmdbDataLoaded start the title-based lookup at most once.
     */
    public boolean metadataLoadStarted;
    /**
     * Set when the title-based lookup starts; while set, ensureTmdbDataLoaded does not call
     * finishLoadIfReady.
     */
    public boolean metadataLoadPending;
    /**
     * Whether a catalog supplied metadata; a local playlist without it keeps wanting TMDB
     * metadata, and it goes to StalkerUtils.putEpisodeContext with each player intent.
     */
    public boolean catalogMetadataAvailable;
    /**
     * Set when a ratings task starts so ensureTmdbDataLoaded does not start a second one.
     */
    public volatile boolean ratingsRequestInFlight;
    /**
     * Season number to its TMDB season details; the headers map of each entry goes from episode
     * number to EpisodeUpdate and is read by getEpisodeStill.
     */
    public final HashMap seasonDetailsCache;
    /**
     * Seasons already sent to seasonExecutor, so prefetchSeason requests each season at most once
     * per activity.
     */
    public final HashSet seasonPrefetchRequested;
    /**
     * Season numbers reported to the player as complete through StalkerUtils.putEpisodeContext.
     */
    public final HashSet completedSeasons;
    /**
     * Set when maybePrefetchSeasons has queued every season, so it queues them only once.
     */
    public boolean seasonPrefetchDone;
    /**
     * Four threads for TMDB ratings, metadata and title lookups; shut down in onDestroy.
     */
    public final ExecutorService tmdbExecutor;
    /**
     * Six threads for the per-season TMDB requests of prefetchSeason.
     */
    public final ExecutorService seasonExecutor;
    /**
     * Season last picked in selectSeason; maybePrefetchSeasons requests it first and focusSeason
     * compares against it.
     */
    public int lastSelectedSeason;
    /**
     * Episode focus callback handed to the season adapter in bindSeasons.
     */
    public final DispatchHolder episodeFocusListener;

    static {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontTransform();
    }

    /**
     * Gives the final fields their values and sets the starting flags; the TMDB and season pools
     * created here are shut down in onDestroy.
     */
    public SerieDetailsActivity() {
        ChildFocusListener restorer = new ChildFocusListener();
        restorer.pendingPosition = -1;
        episodeFocusRestorer = restorer;
        initialFocusPending = true;
        seasonFocusPending = false;
        pendingSpotlightPosition = -1;
        privaviaResumeKeys = new HashSet<>();
        inWatchlist = false;
        traktStateLoaded = false;
        transitionHandler = new Handler(Looper.getMainLooper());
        enterTransitionStarted = false;
        metadataRequestInFlight = new AtomicBoolean(false);
        seriesInfoLock = new Object();
        pendingSeriesInfoId = -1;
        awaitingRemoteMetadata = false;
        metadataFromRemote = false;
        heroMode = 1;
        remoteLoadAttempted = false;
        metadataLoadStarted = false;
        metadataLoadPending = false;
        catalogMetadataAvailable = false;
        ratingsRequestInFlight = false;
        seasonDetailsCache = new HashMap<>();
        seasonPrefetchRequested = new HashSet<>();
        completedSeasons = new HashSet<>();
        seasonPrefetchDone = false;
        tmdbExecutor = Executors.newFixedThreadPool(4);
        seasonExecutor = Executors.newFixedThreadPool(6);
        lastSelectedSeason = -1;
        episodeFocusListener = new DispatchHolder(this, 25);
    }

    /**
     * Builds the people line: at most two directors, then at most three cast names not already
     * used, compared case-insensitively. Example: directors "A, B, C" and cast "b, D" give "A, B,
     * D"; both empty give "".
     */
    public static String joinCastNames(String directorsRaw, String castRaw) {
        ArrayList names = new ArrayList<>();
        HashSet seen = new HashSet<>();
        addUniqueItems(names, seen, directorsRaw, 2);
        addUniqueItems(names, seen, castRaw, 3);
        if (names.isEmpty()) {
            return "";
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Turns a header button into an action-row entry with its label and enabled state; returns
     * null when the button is missing, not VISIBLE (0) or has an empty label, so
     * refreshActionButtons leaves that entry out.
     */
    public static ActionItem actionFromButton(long id, MaterialButton button, int iconRes, boolean primary,
            boolean checked, boolean emphasized) {
        if (button != null && button.getVisibility() == 0) {
            CharSequence text = button.getText();
            String label = text != null ? text.toString() : "";
            if (!TextUtils.isEmpty(label)) {
                return new ActionItem(id, label, iconRes, button.isEnabled(), checked, primary, emphasized);
            }
        }
        return null;
    }

    /**
     * First http or https URL that extractUrls finds, or null when there is none.
     */
    public static String firstUrl(String rawValue) {
        ArrayList urls = extractUrls(rawValue);
        if (urls.isEmpty()) {
            return null;
        }
        return (String) urls.get(0);
    }

    /**
     * Looks for a TMDB id in this order: string extras tmdb_id, tmdbId, tmdb; the same keys as
     * strings then as ints in the "data" bundle; int extras; long extras. Numbers of zero or less
     * count as missing, and the text found goes through extractTmdbId, so an extra "tmdb" of
     * "1399.0" returns "1399".
     */
    public static String tmdbIdFromIntent(Intent intent) {
        if (intent != null) {
            String raw = intent.getStringExtra("tmdb_id");
            if (TextUtils.isEmpty(raw)) {
                raw = intent.getStringExtra("tmdbId");
            }
            if (TextUtils.isEmpty(raw)) {
                raw = intent.getStringExtra("tmdb");
            }
            if (TextUtils.isEmpty(raw)) {
                BaseBundle data = intent.getBundleExtra("data");
                if (data != null) {
                    raw = data.getString("tmdb_id");
                    if (TextUtils.isEmpty(raw)) {
                        raw = data.getString("tmdbId");
                    }
                    if (TextUtils.isEmpty(raw)) {
                        raw = data.getString("tmdb");
                    }
                    if (TextUtils.isEmpty(raw)) {
                        int numeric = data.getInt("tmdb_id", 0);
                        if (numeric <= 0) {
                            numeric = data.getInt("tmdbId", 0);
                        }
                        if (numeric <= 0) {
                            numeric = data.getInt("tmdb", 0);
                        }
                        if (numeric > 0) {
                            raw = String.valueOf(numeric);
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(raw)) {
                int numeric = intent.getIntExtra("tmdb_id", 0);
                if (numeric <= 0) {
                    numeric = intent.getIntExtra("tmdbId", 0);
                }
                if (numeric <= 0) {
                    numeric = intent.getIntExtra("tmdb", 0);
                }
                if (numeric > 0) {
                    raw = String.valueOf(numeric);
                }
            }
            // Long extras come last because Bundle's int getter returns the default when the
            // stored value is a long.
            if (TextUtils.isEmpty(raw)) {
                long numeric = intent.getLongExtra("tmdb_id", 0L);
                if (numeric <= 0L) {
                    numeric = intent.getLongExtra("tmdbId", 0L);
                }
                if (numeric <= 0L) {
                    numeric = intent.getLongExtra("tmdb", 0L);
                }
                if (numeric > 0L) {
                    raw = String.valueOf(numeric);
                }
            }
            if (!TextUtils.isEmpty(raw)) {
                return extractTmdbId(raw);
            }
        }
        return null;
    }

    /**
     * Tries the five id keys as text through extractTmdbId, then the same keys as positive ints;
     * returns null for a null object or when no key yields an id.
     */
    public static String tmdbIdFromJson(JSONObject source) {
        if (source != null) {
            String[] keys = {"tmdb_id", "tmdb", "tmdbId", "tmdbid", "id_tmdb"};
            for (int i = 0; i < 5; i++) {
                String resolved = extractTmdbId(source.optString(keys[i], null));
                if (!TextUtils.isEmpty(resolved)) {
                    return resolved;
                }
            }
            // Second pass for values that optString could not turn into an id but optInt reads as
            // a positive number.
            for (int i = 0; i < 5; i++) {
                int numeric = source.optInt(keys[i], 0);
                if (numeric > 0) {
                    return String.valueOf(numeric);
                }
            }
        }
        return null;
    }

    /**
     * Searches series info for a TMDB id: the info object, info given as JSON text, serie_data,
     * series_data, movie_data, data and finally the top level; the first non-empty result wins.
     */
    public static String tmdbIdFromInfo(JSONObject source) {
        if (source == null) {
            return null;
        }
        String resolved = tmdbIdFromJson(source.optJSONObject("info"));
        if (!TextUtils.isEmpty(resolved)) {
            return resolved;
        }
        Object infoValue = source.opt("info");
        if (infoValue instanceof String) {
            String infoString = ((String) infoValue).trim();
            // info may arrive as text holding an object; a parse error is ignored and the search
            // moves on.
            if (!TextUtils.isEmpty(infoString) && infoString.startsWith("{")) {
                try {
                    String fromString = tmdbIdFromJson(new JSONObject(infoString));
                    if (!TextUtils.isEmpty(fromString)) {
                        return fromString;
                    }
                } catch (Exception ignored) {}
            }
        }
        String fromSerieData = tmdbIdFromJson(source.optJSONObject("serie_data"));
        if (!TextUtils.isEmpty(fromSerieData)) {
            return fromSerieData;
        }
        String fromSeriesData = tmdbIdFromJson(source.optJSONObject("series_data"));
        if (!TextUtils.isEmpty(fromSeriesData)) {
            return fromSeriesData;
        }
        String fromMovieData = tmdbIdFromJson(source.optJSONObject("movie_data"));
        if (!TextUtils.isEmpty(fromMovieData)) {
            return fromMovieData;
        }
        JSONObject data = source.optJSONObject("data");
        if (data != null) {
            String fromData = tmdbIdFromJson(data);
            if (!TextUtils.isEmpty(fromData)) {
                return fromData;
            }
        }
        return tmdbIdFromJson(source);
    }

    /**
     * Normalises an episodes value into an array of objects: an array is returned as is, text
     * starting with [ or { is parsed, and an object is flattened. Null, JSONObject.NULL,
     * unparsable text or an object yielding no objects give null.
     */
    public static JSONArray toJsonArray(Object value) {
        JSONArray result = null;
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        if (text.startsWith("[")) {
                            return new JSONArray(text);
                        }
                        if (text.startsWith("{")) {
                            return toJsonArray(new JSONObject(text));
                        }
                    } catch (Exception ignored) {}
                }
            } else if (value instanceof JSONObject) {
                JSONObject map = (JSONObject) value;
                JSONArray ordered = new JSONArray();
                ArrayList numericKeys = new ArrayList<>();
                ArrayList otherKeys = new ArrayList<>();
                Iterator<String> iterator = map.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Integer numeric = null;
                    try {
                        numeric = Integer.parseInt(key);
                    } catch (Exception ignored) {}
                    if (numeric != null) {
                        numericKeys.add(numeric);
                        continue;
                    }
                    otherKeys.add(key);
                }
                // Numeric keys come first in numeric order, then the rest alphabetically. Example:
                // keys "10", "2", "x" give the objects under 2, then 10, then x, although "10"
                // sorts before "2" as text.
                Collections.sort(numericKeys);
                Collections.sort(otherKeys);
                int numericCount = numericKeys.size();
                int otherIndex = 0;
                int numericIndex = 0;
                while (numericIndex < numericCount) {
                    Object key = numericKeys.get(numericIndex);
                    numericIndex++;
                    addJsonObjects(ordered, map.opt(String.valueOf((Integer) key)));
                }
                int otherCount = otherKeys.size();
                while (otherIndex < otherCount) {
                    Object key = otherKeys.get(otherIndex);
                    otherIndex++;
                    addJsonObjects(ordered, map.opt((String) key));
                }
                if (ordered.length() > 0) {
                    result = ordered;
                }
            }
        }
        return result;
    }

    /**
     * Collects distinct http and https URLs in order of appearance after removing escaped slashes,
     * brackets and quotes, so a JSON array text like ["https:\/\/a\/x.jpg","https:\/\/b\/y.jpg"]
     * gives two URLs; a match ends at whitespace, a comma, ] or a quote.
     */
    public static ArrayList extractUrls(String rawValue) {
        ArrayList urls = new ArrayList<>();
        if (!TextUtils.isEmpty(rawValue)) {
            String normalized = rawValue.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "");
            Matcher matcher = Pattern.compile("(https?://[^\\s,\\]\"]+)").matcher(normalized);
            while (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
            // Fallback for a value that is a single URL as a whole.
            if (urls.isEmpty()) {
                String value = normalized.trim();
                if (value.startsWith("http://") || value.startsWith("https://")) {
                    urls.add(value);
                }
            }
        }
        return urls;
    }

    /**
     * Scans every season for the first episode whose episodeKey equals the id; null for a null id
     * or map, or when none matches.
     */
    public static EpisodeEntity findEpisodeById(String episodeId, Map episodesBySeason) {
        if (episodeId != null && episodesBySeason != null && !episodesBySeason.isEmpty()) {
            for (List list : (Collection<List>) episodesBySeason.values()) {
                if (list == null) {
                    continue;
                }
                for (EpisodeEntity entity : (List<EpisodeEntity>) list) {
                    if (episodeId.equals(entity.episodeKey)) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * First episode of the lowest season number, after ordering that season with
     * MultiSortComparator(7); seasons with null or empty lists are passed over, and null comes
     * back when nothing is found.
     */
    public static EpisodeEntity firstEpisode(Map episodesBySeason) {
        if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
            ArrayList seasons = new ArrayList<>(episodesBySeason.keySet());
            Collections.sort(seasons);
            int seasonCount = seasons.size();
            int seasonIndex = 0;
            while (seasonIndex < seasonCount) {
                Object key = seasons.get(seasonIndex);
                seasonIndex++;
                Integer season = (Integer) key;
                List episodes = (List) episodesBySeason.get(season);
                if (episodes != null && !episodes.isEmpty()) {
                    ArrayList sorted = new ArrayList<>(episodes);
                    Collections.sort(sorted, new MultiSortComparator(7));
                    int episodeCount = sorted.size();
                    int episodeIndex = 0;
                    while (episodeIndex < episodeCount) {
                        Object item = sorted.get(episodeIndex);
                        episodeIndex++;
                        EpisodeEntity entity = (EpisodeEntity) item;
                        if (entity != null) {
                            return entity;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets alpha on a view that may be absent from the layout.
     */
    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }

    public static void logTiming(long startedAt, Throwable error) {
        if (startedAt > 0L) {
            SystemClock.elapsedRealtime();
        }
        if (error != null) {
            error.getMessage();
        }
    }

    /**
     * Returns the first argument that yields a URL, trimmed, skipping "[]" and "null"; null when
     * none does.
     */
    public static String firstUsableValue(String... values) {
        if (values.length != 0) {
            for (String value : values) {
                String resolved = firstUrl(value);
                if (!TextUtils.isEmpty(resolved)) {
                    String trimmed = resolved.trim();
                    if (!trimmed.isEmpty() && !"[]".equals(trimmed) && !"null".equalsIgnoreCase(trimmed)) {
                        return trimmed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Buckets episodes by seasonNumber, keeping input order inside each season and skipping null
     * entries; computeIfAbsent creates a season's list on first use.
     */
    public static HashMap groupBySeason(List episodes) {
        HashMap grouped = new HashMap<>();
        if (episodes != null && !episodes.isEmpty()) {
            for (EpisodeEntity entity : (List<EpisodeEntity>) episodes) {
                if (entity == null) {
                    continue;
                }
                ((List) grouped.computeIfAbsent(entity.seasonNumber, new ResultMapper(14))).add(entity);
            }
        }
        return grouped;
    }

    /**
     * True when the text is a known no-description placeholder or a dash, compared in lower case
     * both as given and with the ellipsis and . ! ? : removed. Example: "No description
     * available..." strips to "no description available" and counts. The value must not be null.
     */
    public static boolean isPlaceholderText(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        String stripped = lower.replace("\u2026", "").replace(".", "").replace("!", "").replace("?", "").replace(":", "").trim();
        return "null".equals(lower) || "n/a".equals(lower) || "na".equals(lower) || "-".equals(lower)
                || "description indisponible".equals(lower) || "aucune description disponible".equals(lower)
                || "no description available".equals(lower) || "description unavailable".equals(lower)
                || "description indisponible".equals(stripped) || "aucune description disponible".equals(stripped)
                || "no description available".equals(stripped) || "description unavailable".equals(stripped);
    }

    public static boolean hasDistinctUrl(String primaryRaw, String fallbackRaw) {
        String primary = firstUrl(primaryRaw);
        if (!TextUtils.isEmpty(primary) && !"[]".equals(primary) && !"null".equalsIgnoreCase(primary)) {
            String fallback = firstUrl(fallbackRaw);
            if (TextUtils.isEmpty(fallback) || !TextUtils.equals(primary, fallback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recognises TMDB image paths; loadBackdrop resizes these and ensureTmdbDataLoaded accepts
     * them as backdrops.
     */
    public static boolean isTmdbImageUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.contains("image.tmdb.org/t/p/");
    }

    /**
     * Plain text for a description. cleanText decides whether there is usable text; when the raw
     * value holds < or &, Html.fromHtml is tried for fuller entity decoding, and the regex result
     * is kept when that gives empty text, a placeholder or an error.
     */
    public static String cleanHtmlText(String value) {
        String cleaned = cleanText(value);
        if (cleaned == null) {
            return null;
        }
        if (!TextUtils.isEmpty(value) && (value.indexOf('<') >= 0 || value.indexOf('&') >= 0)) {
            try {
                String plain = Html.fromHtml(value.replace("\\n", "\n").replace("\\r", "").trim(),
                        Html.FROM_HTML_MODE_LEGACY).toString().trim();
                if (!TextUtils.isEmpty(plain) && !isPlaceholderText(plain)) {
                    return plain;
                }
            } catch (Exception ignored) {}
        }
        return cleaned;
    }

    /**
     * Appends up to limit new comma-separated names from raw, trimming each and skipping names
     * already in seen (lower-cased with Locale.US); seen is shared across calls so a director is
     * not repeated among the cast. "null", "[]", blank text or a zero limit add nothing.
     */
    public static void addUniqueItems(ArrayList items, HashSet seen, String raw, int limit) {
        if (raw != null && !raw.trim().isEmpty() && limit > 0) {
            String value = raw.trim();
            if (!"null".equalsIgnoreCase(value) && !"[]".equals(value)) {
                String[] parts = value.split(",");
                int added = 0;
                for (String part : parts) {
                    String item = part.trim();
                    if (!item.isEmpty()) {
                        String key = item.toLowerCase(Locale.US);
                        if (!seen.contains(key)) {
                            items.add(item);
                            seen.add(key);
                            if (++added >= limit) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns literal \n sequences into newlines, drops literal \r, maps non-breaking spaces to
     * spaces and trims, then strips markup; returns null for null, empty or placeholder text.
     */
    public static String cleanText(String value) {
        if (value != null) {
            String cleaned = value.replace("\\n", "\n").replace("\\r", "").replace('\u00a0', ' ').trim();
            if (!cleaned.isEmpty()) {
                // Example: "Line one<br/>Line&nbsp;two <b>x</b>" becomes "Line one\nLine two x".
                String withBreaks = TAG_BR.matcher(cleaned).replaceAll("\n");
                String withoutTags = TAG_HTML.matcher(withBreaks).replaceAll(" ").replace("&nbsp;", " ").replace("&amp;", "&")
                        .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'");
                // Collapses horizontal whitespace, then removes spaces next to line breaks.
                String normalized = SPACES.matcher(withoutTags).replaceAll(" ").replace(" \n", "\n").replace("\n ", "\n").trim();
                if (!normalized.isEmpty() && !isPlaceholderText(normalized)) {
                    return normalized;
                }
            }
        }
        return null;
    }

    /**
     * Adds only JSON objects to target: the object itself, the object elements of an array, or
     * text starting with {; other values are skipped and parse errors ignored.
     */
    public static void addJsonObjects(JSONArray target, Object value) {
        if (value != null && value != JSONObject.NULL) {
            try {
                if (value instanceof JSONObject) {
                    target.put(value);
                    return;
                }
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object item = array.opt(i);
                        if (item instanceof JSONObject) {
                            target.put(item);
                        }
                    }
                } else if (value instanceof String) {
                    String text = ((String) value).trim();
                    if (text.startsWith("{")) {
                        target.put(new JSONObject(text));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Normalises anything that may hold a TMDB id to its digits, or null. Quotes around the value
     * go, and empty, "null", "n/a" and "0" are rejected. Then in order: all digits is returned as
     * is; "1399.0" gives "1399"; a TMDB link gives its id; a key form like "tmdb_id=1399" gives
     * "1399"; otherwise only a value with exactly one digit run counts, so "id 77" gives "77" but
     * "S1E2" gives null.
     */
    public static String extractTmdbId(String rawValue) {
        if (!TextUtils.isEmpty(rawValue)) {
            String value = rawValue.trim();
            // Removes one pair of surrounding quotes, e.g. a quoted "1399" becomes 1399.
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1).trim();
            }
            if (!value.isEmpty() && !"null".equalsIgnoreCase(value) && !"n/a".equalsIgnoreCase(value) && !"0".equals(value)) {
                if (value.matches("\\d+")) {
                    return value;
                }
                Matcher decimal = TMDB_DECIMAL_NUMBER_PATTERN.matcher(value);
                if (decimal.matches()) {
                    return decimal.group(1);
                }
                Matcher url = TMDB_IN_URL_PATTERN.matcher(value);
                if (url.find()) {
                    return url.group(1);
                }
                Matcher key = TMDB_ID_KEY_PATTERN.matcher(value);
                if (key.find()) {
                    return key.group(1);
                }
                Matcher digits = DIGITS.matcher(value);
                int count = 0;
                String single = null;
                while (digits.find()) {
                    String digit = digits.group();
                    if (TextUtils.isEmpty(digit)) {
                        continue;
                    }
                    // A second digit run makes the value ambiguous, so the loop stops with no
                    // result.
                    if (++count > 1) {
                        single = null;
                        break;
                    }
                    single = digit;
                }
                if (!TextUtils.isEmpty(single)) {
                    return single;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Queues the credentials lookup (SerieDetailsScreenRunnable kind 1) on ioExecutor at most
     * once: compareAndSet lets only the first caller through, and nothing is queued for a local
     * playlist, once credentials are loaded, or without a playlist id.
     */
    public final void startPlaylistLoad() {
        if (!localPlaylist && !credentialsLoaded && playlistId != -1L && credentialsLoading.compareAndSet(false, true)) {
            ioExecutor.execute(new SerieDetailsScreenRunnable(this, 1));
        }
    }

    /**
     * Episode label with season, number and title, or only season and number when the title is
     * empty.
     */
    public final String formatEpisodeTitle(EpisodeEntity entity) {
        String title = entity.title;
        boolean empty = TextUtils.isEmpty(title);
        int season = entity.seasonNumber;
        int episodeNum = entity.episodeNumber;
        if (!empty) {
            return getString(R.string.episode_title_format, Integer.valueOf(season), Integer.valueOf(episodeNum), title);
        }
        return getString(R.string.episode_number_format, Integer.valueOf(season), Integer.valueOf(episodeNum));
    }

    /**
     * Called for left or right in the season rail: releases the scroll helper, then, if not
     * already locked and the content is laid out, records scrollY and raises the child's minimum
     * height to its current height so the page height and scroll cannot shift while rows change.
     * dispatchKeyEvent undoes it through releasePinnedView on vertical, select and back keys.
     */
    public final void lockScrollHeight() {
        if (this.nestedScrollView != null) {
            SeriesScrollHelper helper = this.scrollManager;
            if (helper != null) {
                helper.release();
            }
            SeriesDetailsScrollView scrollView = this.nestedScrollView;
            if (!scrollView.scrollLocked && scrollView.getChildCount() != 0 && scrollView.getHeight() != 0) {
                scrollView.lockedScrollY = scrollView.getScrollY();
                int minHeight = scrollView.savedMinHeight = (scrollView.pinnedView = scrollView.getChildAt(0)).getMinimumHeight();
                View child = scrollView.pinnedView;
                child.setMinimumHeight(Math.max(minHeight, child.getHeight()));
                scrollView.smoothScrollBy(0, 0);
                scrollView.smoothScrollBy(0, 0);
                scrollView.scrollLocked = true;
            }
        }
    }

    /**
     * Builds the internal player intent: ids, a name like "Series - S1E2", container extension,
     * resume position, playback metadata bundle, catalog context and, when getServerConfig returns
     * one, server credentials. For a local playlist, or on the main thread before credentials
     * load, the serverUrl, username and password extras are absent.
     */
    public final Intent buildPlayerIntent(EpisodeEntity episode, String extension) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        String episodeId = episode.episodeKey;
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("serieId", this.serieId);
        intent.putExtra("episodeTitle", episode.title);
        intent.putExtra("container_extension", extension);
        intent.putExtra("filmName", this.serie.title + " - S" + episode.seasonNumber + "E" + episode.episodeNumber);
        EpisodeProgressEntity progress = (EpisodeProgressEntity) progressByEpisodeId.get(episodeId);
        long startPosition = 0L;
        boolean shouldResume;
        // Resumes only from a positive position of an episode not marked watched, e.g. progress
        // 600000 unwatched gives start_position 600000 and should_resume true; a watched episode
        // starts at 0.
        if (progress != null && progress.getProgress() > 0L && !progress.isWatched()) {
            startPosition = progress.getProgress();
            shouldResume = true;
        } else {
            shouldResume = false;
        }
        intent.putExtra("start_position", startPosition);
        intent.putExtra("should_resume", shouldResume);
        // skip_privavia_resume is set for episodes that count as watched, judged by progress first
        // and the entity flag second. For unwatched or resuming episodes it is set only when the
        // scoped key "user:playlist:serie:episode", e.g. "5:12:301:9876", is already in
        // privaviaResumeKeys.
        if (shouldResume || (progress != null ? !progress.isWatched() : !episode.watched)) {
            String scopedKey = userId + ":" + playlistId + ":" + this.serieId + ":" + episodeId;
            if (privaviaResumeKeys.contains(scopedKey)) {
                intent.putExtra("skip_privavia_resume", true);
            }
        } else {
            intent.putExtra("skip_privavia_resume", true);
        }
        intent.putExtra("direct_episode_click", true);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        long metadataUserId = userId;
        long metadataPlaylistId = playlistId;
        int metadataSerieId = this.serieId;
        // The only candidate offered to firstNonEmpty is the id from getTmdbId.
        String[] tmdbIds = {getTmdbId()};
        Bundle metadata = new Bundle();
        metadata.putLong("user", metadataUserId);
        metadata.putLong("playlist", metadataPlaylistId);
        metadata.putInt("series", metadataSerieId);
        metadata.putString("tmdb", WaveUtilsHelper.firstNonEmpty(tmdbIds));
        intent.putExtra("com.albevo.wave_iptv.extra.SERIES_PLAYBACK_METADATA", metadata);
        SerieEntity currentSerie = this.serie;
        boolean catalogAvailable = catalogMetadataAvailable;
        Integer season = episode.seasonNumber;
        // Passes the catalog flag and whether the episode's season is in completedSeasons.
        StalkerUtils.putEpisodeContext(intent, currentSerie, episode, catalogAvailable, completedSeasons.contains(season));
        // On the main thread this may only queue a credentials load and return null; the intent
        // then goes out without credentials.
        TextTriple config = getServerConfig();
        if (config == null) {
            return intent;
        }
        intent.putExtra("serverUrl", config.first);
        intent.putExtra("username", config.second);
        intent.putExtra("password", config.third);
        return intent;
    }

    /**
     * Asks FavoritesManager for this series' favorite status for the current user and playlist;
     * the reply goes to SerieDetailsConsumer kind 1, and nothing happens without a series.
     */
    public final void refreshFavoriteState() {
        if (serie != null) {
            FavoritesManager.getOrCreate(this).querySerieStatus(userId, playlistId, serie.providerId, new SerieDetailsConsumer(this, 1));
        }
    }

    /**
     * Queues SerieDetailsTask kind 0 for the key behind any earlier ioExecutor work.
     */
    public final void refreshEpisodesAsync(String key) {
        SerieDetailsTask task = new SerieDetailsTask(this, key, 0);
        ioExecutor.execute(task);
    }

    /**
     * Marking watched needs a series and both ids; refreshActionButtons offers action 204 only
     * then.
     */
    public final boolean canMarkWatched() {
        return serie != null && userId != -1L && playlistId != -1L;
    }

    public final boolean hasPlaylistIds() {
        return userId != -1L && playlistId != -1L;
    }

    /**
     * Rebinds the panel and watchlist controllers to the series, then, with a Trakt repository,
     * queues a watchlist lookup on ioExecutor carrying the user, a fresh generation number and the
     * current TMDB id.
     */
    public final void refreshWatchlistState() {
        TrialManager panel = actionsPanelController;
        if (panel != null) {
            panel.bindFilm(serie);
        }
        WatchlistController controller = watchlistController;
        if (controller != null) {
            controller.addToWatchlist(serie);
        }
        if (traktRepository != null) {
            Executor executor = ioExecutor;
            if (executor != null && mainHandler != null) {
                long currentUserId = userId;
                long generation = watchlistRequestId = 1L + watchlistRequestId;
                String tmdb = getTmdbId();
                executor.execute(new TwoIdTaskRunnable(this, currentUserId, generation, tmdb, 18));
            }
        }
    }

    /**
     * Removes any delayed spotlight update from mainHandler and forgets its target position; with
     * nothing pending it only resets the position.
     */
    public final void cancelPendingSpotlight() {
        SerieDetailsRunnable runnable = pendingSpotlightRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            pendingSpotlightRunnable = null;
        }
        pendingSpotlightPosition = -1;
    }

    /**
     * Ends an active backdrop transition, clears the focus-restore flags and, unless the activity
     * is going away, moves focus to the action row after 101 ms; an inactive controller is left
     * alone.
     */
    public final void finishTransition() {
        BackdropTransitionController controller = this.transitionController;
        if (controller != null && controller.active) {
            controller.finish();
            navigatingToPlayer = false;
            focusRestoreNeeded = false;
            if (!isFinishing() && !isDestroyed()) {
                scheduleActionFocus(101L);
            }
        }
    }

    /**
     * Rebuilds the whole action row in fixed order: play (100), trailer (101), favorite (102) and
     * more info (103) copied from the header buttons, then the panel and watchlist controller
     * entries, the Trakt watchlist toggle (203) and the mark-watched toggle (204). The focused
     * entry's id is remembered so focus can return to it after submitList. Nothing happens without
     * adapter or recycler, or while finishing.
     */
    public final void refreshActionButtons() {
        if (actionAdapter != null && traktActionsRecycler != null && !isFinishing()) {
            View actions = traktActionsRecycler;
            // Stays null unless focus is inside the action row on an item with a bound position.
            Long focusedActionId = null;
            if (actions != null && actions.hasFocus()) {
                View focused = traktActionsRecycler.findFocus();
                if (focused != null) {
                    RecyclerView recycler = traktActionsRecycler;
                    View itemView = recycler.findContainingItemView(focused);
                    RecyclerView.ViewHolder holder;
                    if (itemView == null) {
                        holder = null;
                    } else {
                        holder = recycler.getChildViewHolder(itemView);
                    }
                    if (holder != null) {
                        int bindingAdapterPosition = holder.getBindingAdapterPosition();
                        if (bindingAdapterPosition != -1) {
                            RecyclerView.Adapter adapter = traktActionsRecycler.getAdapter();
                            if (adapter instanceof ActionAdapter) {
                                ActionItem item = ((ActionAdapter) adapter).getItem(bindingAdapterPosition);
                                if (item != null) {
                                    focusedActionId = item.id;
                                }
                            }
                        }
                    }
                }
            }
            ArrayList items = new ArrayList<>();
            ActionItem playItem = actionFromButton(100L, getPlayButton(), R.drawable.ic_detail_play_outline, true, false, true);
            if (playItem != null) {
                items.add(playItem);
            }
            ActionItem trailerItem = actionFromButton(101L, watchTrailerButton, R.drawable.ic_detail_trailer_outline, false, false, false);
            if (trailerItem != null) {
                items.add(trailerItem);
            }
            MaterialButton favorite = this.favoriteButton;
            boolean favorited = isFavorite;
            ActionItem favoriteItem = actionFromButton(102L, favorite,
                    favorited ? R.drawable.ic_star_filled : R.drawable.ic_star_empty, false, favorited, false);
            if (favoriteItem != null) {
                items.add(favoriteItem);
            }
            ActionItem moreInfoItem = actionFromButton(103L, moreInfoButton, R.drawable.ic_info_outline, false, false, false);
            if (moreInfoItem != null) {
                items.add(moreInfoItem);
            }
            TrialManager panel = actionsPanelController;
            if (panel != null) {
                panel.addActions(items);
            }
            WatchlistController controller = watchlistController;
            if (controller != null) {
                controller.addMenuItem(items);
            }
            MediaIds traktItem = getTraktItem();
            // Label follows the view model: sync running while loading or when no model exists,
            // sync failed on error, otherwise remove or add depending on inWatchlist.
            if (canSyncWithTrakt() && traktItem != null) {
                TraktWatchlistViewModel viewModel;
                boolean watchlisted;
                items.add(new ActionItem(203L,
                        getString((viewModel = this.watchlistViewModel) != null && !viewModel.isLoading()
                        ? this.watchlistViewModel.hasError() ? R.string.trakt_sync_failed
                        : this.inWatchlist ? R.string.trakt_action_watchlist_remove
                        : R.string.trakt_action_watchlist_add
                        : R.string.my_wave_sync_running),
                        (watchlisted = this.inWatchlist) ? R.drawable.ic_detail_watchlist_checked_outline
                        : R.drawable.ic_detail_watchlist_add_outline, true, watchlisted, false, false));
            }
            // serie.favorite is the whole-series watched flag, so it picks mark unwatched versus
            // mark watched, the badge icon and the checked state.
            if (canMarkWatched()) {
                SerieEntity labelSerie;
                SerieEntity iconSerie;
                items.add(new ActionItem(204L,
                        getString((labelSerie = this.serie) != null && labelSerie.favorite
                        ? R.string.trakt_action_mark_unwatched
                        : R.string.trakt_action_mark_watched),
                        (iconSerie = this.serie) != null && iconSerie.favorite ? R.drawable.ic_trakt_watched_badge
                        : R.drawable.ic_check_circle_outline, true, iconSerie != null && iconSerie.favorite,
                        false, false));
            }
            boolean hasItems = !items.isEmpty();
            // ResultRunnable kind 22 receives whether any entry is left and the remembered focused
            // id.
            actionAdapter.submitList(items, new ResultRunnable(this, hasItems, focusedActionId, 22));
        }
    }

    /**
     * Loads the backdrop from the first URL in rawUrl, sized to the screen. With no URL it shows
     * the default image once remote metadata was applied (heroMode 2) or clears the view (heroMode
     * 1). TMDB images get a TMDB size URL and top crop only; other images get top crop and a
     * vignette. The second URL, if any, goes with the first to PauseImageCallback.
     */
    public final void loadBackdrop(String rawUrl) {
        ArrayList urls = extractUrls(rawUrl);
        String primaryUrl;
        if (!urls.isEmpty()) {
            primaryUrl = (String) urls.get(0);
        } else {
            primaryUrl = firstUrl(rawUrl);
        }
        String secondaryUrl = urls.size() > 1 ? (String) urls.get(1) : null;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen size, at least 1x1, used both for Glide's override and for the TMDB width.
        int width = Math.max(1, displayMetrics.widthPixels);
        int height = Math.max(1, displayMetrics.heightPixels);
        Integer boxedWidth = width;
        Integer boxedHeight = height;
        Pair size = new Pair<>(boxedWidth, boxedHeight);
        // The postponed enter transition starts before the image loads, so a slow image does not
        // hold the screen back.
        startTransitionOnce();
        if (TextUtils.isEmpty(primaryUrl)) {
            if (metadataFromRemote) {
                resetBackdrop();
                ImageView view = backdropView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    backdropView.setImageResource(R.drawable.default_image);
                }
                heroMode = 2;
                return;
            }
            resetBackdrop();
            ImageView view = backdropView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                backdropView.setImageDrawable(null);
            }
            heroMode = 1;
            return;
        }
        // Cross-fade only when the previous state was 3; it must be read before heroMode is set to
        // 1 below.
        int crossFade = heroMode == 3 ? 1 : 0;
        resetBackdrop();
        backdropView.setVisibility(View.VISIBLE);
        heroMode = 1;
        boolean tmdbImage = isTmdbImageUrl(primaryUrl);
        String loadUrl;
        if (tmdbImage) {
            loadUrl = FeatureFlags.tmdbImageUrl(1, (Integer) size.first, primaryUrl);
        } else {
            loadUrl = primaryUrl;
        }
        if (TextUtils.isEmpty(loadUrl)) {
            loadUrl = primaryUrl;
        }
        BaseRequestOptions baseOptions = new RequestOptions();
        DiskCacheStrategy diskCache = DiskCacheStrategy.ALL;
        BaseRequestOptions sizedOptions = (RequestOptions) ((RequestOptions) baseOptions.diskCacheStrategy(diskCache)).override((Integer) size.first, (Integer) size.second);
        DownsampleStrategy downsample = DownsampleStrategy.FIT_CENTER;
        Option downsampleOption = DownsampleStrategy.OPTION;
        BaseRequestOptions downsampledOptions = (RequestOptions) sizedOptions.set(downsampleOption, downsample);
        Priority priority = Priority.IMMEDIATE;
        BaseRequestOptions prioritizedOptions = (RequestOptions) downsampledOptions.priority(priority);
        RequestOptions mainOptions = tmdbImage ? (RequestOptions) prioritizedOptions.transform(new TopCropTransformation())
                : (RequestOptions) prioritizedOptions.transform(new MultiTransformation(new TopCropTransformation(), new VignetteTransformation()));
        // Thumbnail request for the same URL with no animation and no vignette, top-cropped only
        // for TMDB images, shown while the main request decodes.
        BaseRequestOptions thumbSized = (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions().dontAnimate()).diskCacheStrategy(diskCache))
                .override((Integer) size.first, (Integer) size.second);
        BaseRequestOptions thumbPrioritized = (RequestOptions) ((RequestOptions) thumbSized.set(downsampleOption, downsample)).priority(priority);
        BaseRequestOptions thumbOptions = tmdbImage ? (RequestOptions) thumbPrioritized.transform(new TopCropTransformation()) : thumbPrioritized;
        RequestBuilder thumbnail = Glide.with(this).load(loadUrl).apply(thumbOptions);
        // For TMDB images a smaller URL from tmdbThumbnailUrl, when it differs, is requested in
        // front of the same-URL thumbnail.
        if (tmdbImage) {
            String smallUrl = FeatureFlags.tmdbThumbnailUrl(1, (Integer) size.first, loadUrl);
            if (!TextUtils.isEmpty(smallUrl) && !TextUtils.equals(smallUrl, loadUrl)) {
                BaseRequestOptions smallSized = (RequestOptions) ((RequestOptions) new RequestOptions().diskCacheStrategy(diskCache))
                        .override((Integer) size.first, (Integer) size.second);
                RequestOptions smallOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) smallSized
                        .set(downsampleOption, downsample)).priority(priority)).transform(new TopCropTransformation());
                thumbnail = Glide.with(this).load(smallUrl).apply(smallOptions).thumbnail(thumbnail);
            }
        }
        RequestBuilder request = Glide.with(this).load(loadUrl).apply(mainOptions).thumbnail(thumbnail)
                .listener(new PauseImageCallback(secondaryUrl, primaryUrl, 1, this));
        (crossFade != 0 ? request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150)) : request).into(backdropView);
    }

    /**
     * Scrolls the episode rows to one episode; nothing happens for an empty id, another adapter
     * type or an id not in the current list.
     */
    public final void scrollToEpisodeById(String episodeId) {
        if (!TextUtils.isEmpty(episodeId)) {
            RecyclerView recycler = this.episodesRecycler;
            if (recycler != null && recycler.getAdapter() instanceof EpisodeAdapter) {
                int position = ((EpisodeAdapter) this.episodesRecycler.getAdapter()).indexOfEpisode(episodeId);
                if (position != -1) {
                    scrollEpisodesTo(position);
                }
            }
        }
    }

    /**
     * Fills the header from remote metadata, each field falling back to a serie field: summary to
     * genre, release date to tagline, genres to plot, directors to searchKey and cast to sortKey.
     * Views for empty values are hidden, except the summary, which shows a fixed string. Ends with
     * updateMoreInfoVisibility, which also rebuilds the action row when the more-info button
     * exists.
     */
    public final void bindMetadata() {
        SerieEntity current = this.serie;
        titleView.setText(current.title);
        titleView.setSelected(true);
        String summary;
        if (!TextUtils.isEmpty(this.summaryText)) {
            summary = this.summaryText;
        } else {
            summary = this.serie.genre;
        }
        boolean summaryEmpty = TextUtils.isEmpty(summary);
        TextView summaryTarget = summaryView;
        if (!summaryEmpty) {
            summaryTarget.setText(summary);
        } else {
            summaryTarget.setText(getString(R.string.btn_resume_indisponible));
        }
        bindRatings();
        String releaseDate;
        if (!TextUtils.isEmpty(this.releaseDateText)) {
            releaseDate = this.releaseDateText;
        } else {
            releaseDate = this.serie.tagline;
        }
        if (!TextUtils.isEmpty(releaseDate) && !"null".equalsIgnoreCase(releaseDate)) {
            if (releaseDate != null && !releaseDate.isEmpty()) {
                // Tries yyyy-MM-dd first, then dd/MM/yyyy; e.g. "2011-04-17" is reformatted by
                // AppUtils.formatDate, and text matching neither is shown unchanged.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releaseDate);
                    if (date != null) {
                        releaseDate = AppUtils.formatDate(this, date, 1);
                    }
                } catch (ParseException e) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(releaseDate);
                        if (date != null) {
                            releaseDate = AppUtils.formatDate(this, date, 1);
                        }
                    } catch (ParseException ignored) {}
                }
                releaseDateView.setText(releaseDate);
                releaseDateView.setVisibility(View.VISIBLE);
            } else {
                releaseDateView.setVisibility(View.GONE);
            }
        } else {
            releaseDateView.setVisibility(View.GONE);
        }
        String genres;
        if (!TextUtils.isEmpty(this.genresText)) {
            genres = this.genresText;
        } else {
            genres = this.serie.plot;
        }
        if (genres != null && !genres.isEmpty() && !"null".equalsIgnoreCase(genres) && !"[]".equals(genres)) {
            genreView.setText(String.format(getString(R.string.text_genres_format), genres));
            genreView.setVisibility(View.VISIBLE);
        } else {
            genreView.setVisibility(View.GONE);
        }
        String cast = !TextUtils.isEmpty(castText) ? castText : this.serie.sortKey;
        String people = joinCastNames(!TextUtils.isEmpty(directorsText) ? directorsText : this.serie.searchKey, cast);
        boolean peopleEmpty = TextUtils.isEmpty(people);
        TextView castTarget = castView;
        if (!peopleEmpty) {
            castTarget.setText(people);
            castView.setVisibility(View.VISIBLE);
        } else {
            castTarget.setVisibility(View.GONE);
        }
        String genreList;
        if (!TextUtils.isEmpty(this.genresText)) {
            genreList = this.genresText;
        } else {
            genreList = this.serie.plot;
        }
        // This pass overwrites the genre text set above with at most three genres and the genre
        // icon, e.g. "Drama, Crime, Thriller, Mystery" becomes "Drama, Crime, Thriller".
        if (genreList != null && !genreList.isEmpty() && !genreList.equalsIgnoreCase("null") && !genreList.equals("[]")) {
            genreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_genre, 0, 0, 0);
            genreView.setCompoundDrawablePadding(16);
            String shownGenres;
            if (genreList.isEmpty()) {
                shownGenres = "";
            } else {
                String[] parts = genreList.split(",");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < Math.min(parts.length, 3); i++) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(parts[i].trim());
                }
                shownGenres = builder.toString();
            }
            genreView.setText(shownGenres);
            genreView.setVisibility(View.VISIBLE);
        } else {
            genreView.setVisibility(View.GONE);
        }
        // The people line is likewise computed again and shown with the people icon.
        String shownPeople = joinCastNames(!TextUtils.isEmpty(directorsText) ? directorsText : this.serie.searchKey,
                !TextUtils.isEmpty(castText) ? castText : this.serie.sortKey);
        boolean shownPeopleEmpty = TextUtils.isEmpty(shownPeople);
        TextView peopleTarget = castView;
        if (!shownPeopleEmpty) {
            peopleTarget.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            castView.setCompoundDrawablePadding(16);
            castView.setText(shownPeople);
            castView.setVisibility(View.VISIBLE);
        } else {
            peopleTarget.setVisibility(View.GONE);
        }
        updateMoreInfoVisibility();
    }

    /**
     * Opens a season's episode rows and moves focus into them. Pinned scroll, pending spotlight
     * and earlier restores are cancelled first; nothing more happens if the activity is going
     * away, an adapter is missing or the season has no episodes. The resume episode is targeted
     * only when it lies in that season, the play button is enabled and ignoreResumeEpisode is
     * false; otherwise the restorer gets no episode id.
     */
    public final void showSeasonEpisodes(int season, boolean ignoreResumeEpisode) {
        SeriesDetailsScrollView scrollView = this.nestedScrollView;
        if (scrollView != null) {
            scrollView.releasePinnedView();
        }
        cancelPendingSpotlight();
        ChildFocusListener restorer = episodeFocusRestorer;
        restorer.cancel();
        if (!isFinishing() && !isDestroyed() && seasonAdapter != null && this.episodesRecycler != null) {
            Map episodes = episodesBySeason;
            if (episodes != null) {
                List list = (List) episodes.get(season);
                if (list != null && !list.isEmpty()) {
                    // Clearing these keeps bindSeasons, bindStartButton and onActivityResult from
                    // moving focus elsewhere afterwards.
                    initialFocusPending = false;
                    seasonFocusPending = false;
                    String noEpisodeId = null;
                    pendingSeasonFocus = null;
                    navigatingToPlayer = false;
                    focusRestoreNeeded = false;
                    focusSeason(season, true);
                    View playButton = getPlayButton();
                    EpisodeEntity resumeEpisode;
                    if (!ignoreResumeEpisode && playButton != null && playButton.isEnabled()) {
                        resumeEpisode = pendingEpisode;
                    } else {
                        resumeEpisode = null;
                    }
                    RecyclerView recycler = this.episodesRecycler;
                    SeasonListAdapter adapter = seasonAdapter;
                    restorer.cancel();
                    if (recycler.getAdapter() instanceof EpisodeAdapter) {
                        restorer.recyclerView = recycler;
                        restorer.seasonAdapter = adapter;
                        restorer.episodeAdapter = (EpisodeAdapter) recycler.getAdapter();
                        restorer.season = season;
                        restorer.targetEpisodeId = resumeEpisode != null && resumeEpisode.seasonNumber == season ? resumeEpisode.episodeKey : noEpisodeId;
                        restorer.previousFocus = recycler.getRootView().findFocus();
                        // The restorer listens for attach changes and for pre-draw so it can
                        // finish once rows are laid out; tryRestore makes a first attempt now.
                        recycler.addOnAttachStateChangeListener(restorer);
                        recycler.getViewTreeObserver().addOnPreDrawListener(restorer);
                        restorer.tryRestore();
                        // When the restorer still holds the recycler after that attempt, another
                        // frame is requested so its pre-draw listener runs again.
                        if (restorer.recyclerView != null) {
                            recycler.postInvalidateOnAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a focus move to the action row, or to the play button when the row is missing, unless
     * the backdrop transition is active; the delay goes to SharedTaskRunnable kind 7.
     */
    public final void scheduleActionFocus(long delay) {
        BackdropTransitionController controller = this.transitionController;
        if (controller == null || !controller.active) {
            View actions = traktActionsRecycler;
            if (actions != null) {
                actions.post(new androidx.media3.exoplayer.audio.SharedTaskRunnable(this, delay, 7));
                return;
            }
            MaterialButton button = getPlayButton();
            if (button != null) {
                button.post(new RequestFocusTask(button, 1));
            }
        }
    }

    /**
     * TMDB id from serie.externalId first, then from the tmdbId field, both normalised; null when
     * neither has one.
     */
    public final String getTmdbId() {
        SerieEntity current = this.serie;
        String resolved;
        if (current != null) {
            resolved = extractTmdbId(current.externalId);
        } else {
            resolved = null;
        }
        if (resolved != null) {
            return resolved;
        }
        return extractTmdbId(tmdbId);
    }

    /**
     * Reads the id from SeriesInfoCache's cached info for this user and playlist; null when
     * nothing is cached, no id is found or the lookup throws.
     */
    public final String fetchTmdbIdFromServer(int seriesId) {
        try {
            JSONObject info = SeriesInfoCache.getInstance(this).getCachedInfo(seriesId, userId, playlistId);
            if (info != null) {
                return tmdbIdFromInfo(info);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Returns server credentials, or null for a local playlist. Order: the stored value (queuing a
     * load while not marked loaded), then all three intent extras, then, off the main thread, a
     * blocking loadServerConfig. On the main thread it only queues startPlaylistLoad and returns
     * null, so UI callers must cope with null until the load finishes.
     */
    public final TextTriple getServerConfig() {
        if (localPlaylist) {
            return null;
        }
        if (serverConfig != null) {
            if (!credentialsLoaded) {
                startPlaylistLoad();
            }
            return serverConfig;
        }
        TextTriple config;
        if (!localPlaylist) {
            Intent intent = getIntent();
            String serverUrl;
            if (intent != null) {
                serverUrl = intent.getStringExtra("serverUrl");
            } else {
                serverUrl = null;
            }
            String username;
            if (intent != null) {
                username = intent.getStringExtra("username");
            } else {
                username = null;
            }
            String password;
            if (intent != null) {
                password = intent.getStringExtra("password");
            } else {
                password = null;
            }
            // All three parts are needed; a partial set in the intent is ignored.
            if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                config = new TextTriple(serverUrl, username, password);
            } else {
                config = null;
            }
        } else {
            config = null;
        }
        if (config != null) {
            serverConfig = config;
            startPlaylistLoad();
            return serverConfig;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startPlaylistLoad();
            return null;
        }
        return loadServerConfig();
    }

    /**
     * Cleaned plot of the episode; when empty, the same key is looked up in episodesBySeason and
     * the plot of a different instance with that key is used instead.
     */
    public final String getEpisodeDescription(EpisodeEntity entity) {
        String description = cleanHtmlText(entity.plot);
        if (TextUtils.isEmpty(description)) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty()) {
                EpisodeEntity source = findEpisodeById(entity.episodeKey, episodesBySeason);
                if (source != null && source != entity) {
                    return cleanHtmlText(source.plot);
                }
            }
        }
        return description;
    }

    /**
     * Undoes what onCreate does while awaitingRemoteMetadata: full alpha on the summary, the
     * release date's parent, ratings row, genres and cast, and the summary clickable and focusable
     * again.
     */
    public final void resetAlphas() {
        setViewAlpha(summaryView, 1.0F);
        View summary = summaryView;
        if (summary != null) {
            summary.setClickable(true);
            summaryView.setFocusable(true);
            summaryView.setFocusableInTouchMode(true);
        }
        View releaseDate = releaseDateView;
        setViewAlpha(releaseDate != null ? (View) releaseDate.getParent() : null, 1.0F);
        setViewAlpha(ratingsRow, 1.0F);
        setViewAlpha(genreView, 1.0F);
        setViewAlpha(castView, 1.0F);
    }

    /**
     * Shows a titled confirmation through AppUtils.showPremiumGate; EpgRoomDao kind 18 carries
     * both callbacks.
     */
    public final void showConfirmDialog(int titleRes, Runnable onConfirm, Runnable onCancel) {
        AppUtils.showPremiumGate(this, getString(titleRes), new EpgRoomDao(this, onConfirm, onCancel, 18));
    }

    /**
     * Next episode to play: seasons ascending, episodes in MultiSortComparator(8) order, first
     * unfinished. With a progress row an episode is unfinished when not marked watched and its
     * duration is unknown or progress/duration is below the threshold; without one the entity's
     * watched flag decides. Example at 90 percent: 2700000 of 3000000 ms is 0.9, finished. Null
     * when all are finished or the map is empty.
     */
    public final EpisodeEntity pickNextEpisode(Map episodes, Map progress) {
        if (episodes != null && !episodes.isEmpty()) {
            // getWatchedThreshold is a percentage; 90 becomes 0.9.
            float completionThreshold = StringUtils.getWatchedThreshold(this) / 100.0F;
            ArrayList seasons = new ArrayList<>(episodes.keySet());
            Collections.sort(seasons);
            int seasonCount = seasons.size();
            int seasonIndex = 0;
            while (seasonIndex < seasonCount) {
                Object key = seasons.get(seasonIndex);
                seasonIndex++;
                Integer season = (Integer) key;
                List seasonEpisodes = (List) episodes.get(season);
                if (seasonEpisodes != null && !seasonEpisodes.isEmpty()) {
                    ArrayList sorted = new ArrayList<>(seasonEpisodes);
                    Collections.sort(sorted, new MultiSortComparator(8));
                    int episodeCount = sorted.size();
                    int episodeIndex = 0;
                    while (episodeIndex < episodeCount) {
                        Object item = sorted.get(episodeIndex);
                        episodeIndex++;
                        EpisodeEntity episode = (EpisodeEntity) item;
                        EpisodeProgressEntity episodeProgress;
                        if (progress != null) {
                            episodeProgress = (EpisodeProgressEntity) progress.get(episode.episodeKey);
                        } else {
                            episodeProgress = null;
                        }
                        if (episodeProgress != null
                                ? !episodeProgress.isWatched() && (episodeProgress.getDuration() <= 0L
                                || !((float) episodeProgress.getProgress() / episodeProgress.getDuration() >= completionThreshold))
                                : !episode.watched) {
                            return episode;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Attaches SerieKeyListener kind 3 once to the action-row children present now and, through
     * the attach listener, to those added later; the flag makes repeated calls do nothing.
     */
    public final void installActionKeyListener() {
        if (!actionKeyListenerInstalled) {
            actionKeyListenerInstalled = true;
            SerieKeyListener keyListener = new SerieKeyListener(this, 3);
            RecyclerView actions = traktActionsRecycler;
            if (actions != null) {
                actions.addOnChildAttachStateChangeListener(new ChildAttachListener(keyListener, 6));
                for (int i = 0; i < traktActionsRecycler.getChildCount(); i++) {
                    View child = traktActionsRecycler.getChildAt(i);
                    if (child != null) {
                        child.setOnKeyListener(keyListener);
                    }
                }
            }
        }
    }

    /**
     * Binds episodesBySeason to the season rail. The first call with episodes builds the adapter
     * and wires season select, click, long click and focus, episode click and focus, and the more
     * listener; later calls pass the new map, cover and a progress copy to update(). Then the
     * adapter is attached if needed, a pending season focus is retried and season prefetch may
     * start. With no episodes nothing is bound and null maps become empty ones.
     */
    public final void bindSeasons() {
        Map episodes = episodesBySeason;
        if (episodes != null && !episodes.isEmpty()) {
            SerieEntity current = this.serie;
            String cover;
            if (current != null) {
                cover = current.posterUrl;
            } else {
                cover = "";
            }
            // The adapter works on a copy, so later progress changes reach it only through update
            // or updateProgressMap.
            HashMap progress = new HashMap<>(progressByEpisodeId);
            SeasonListAdapter adapter = seasonAdapter;
            Map currentEpisodes = episodesBySeason;
            if (adapter == null) {
                (seasonAdapter = new SeasonListAdapter(this, currentEpisodes, cover, progress))
                        .setOnSeasonSelectedListener(new SerieDetailsActionHandler(this));
                seasonAdapter.setOnSeasonClickListener(new SerieDetailsActionHandler(this));
                seasonAdapter.setOnSeasonLongClickListener(new SerieDetailsActionHandler(this));
                seasonAdapter.setOnSeasonFocusChangedListener(new SerieDetailsActionHandler(this));
                seasonAdapter.setOnEpisodeClickListener(this);
                seasonAdapter.setOnEpisodeFocusListener(episodeFocusListener);
                SeasonListAdapter created = seasonAdapter;
                SerieDetailsActionHandler moreListener = created.moreClickListener = new SerieDetailsActionHandler(this);
                EpisodeAdapter episodeAdapter = created.episodeAdapter;
                // An episode adapter that already exists gets the more listener and is redrawn.
                if (episodeAdapter != null) {
                    episodeAdapter.detailsHolder = moreListener;
                    episodeAdapter.notifyContentChanged();
                }
                seasonAdapter.seasonRecycler = seasonEpisodesRecycler;
            } else {
                adapter.update(currentEpisodes, cover, progress);
            }
            RecyclerView recycler = seasonEpisodesRecycler;
            if (recycler != null) {
                RecyclerView.Adapter attached = recycler.getAdapter();
                SeasonListAdapter expected = seasonAdapter;
                if (attached != expected) {
                    seasonEpisodesRecycler.setAdapter(expected);
                }
            }
            // The pending season from onActivityResult is dropped only once focusDefaultSeason
            // succeeds.
            if (seasonFocusPending && focusDefaultSeason(pendingSeasonFocus)) {
                seasonFocusPending = false;
                pendingSeasonFocus = null;
            }
            maybePrefetchSeasons();
            return;
        }
        if (episodesBySeason == null) {
            episodesBySeason = new HashMap<>();
        }
        if (progressByEpisodeId == null) {
            progressByEpisodeId = new ConcurrentHashMap<>();
        }
    }

    /**
     * Scrolls the episode rows to a position, through the sticky layout manager's own scroll when
     * there is one, then posts SerieDetailsRunnable kind 5 for that position; negative positions
     * are ignored.
     */
    public final void scrollEpisodesTo(int position) {
        RecyclerView recycler = this.episodesRecycler;
        if (recycler != null && position >= 0) {
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            boolean sticky = layoutManager instanceof StickyLinearLayoutManager;
            RecyclerView target = this.episodesRecycler;
            if (sticky) {
                ((StickyLinearLayoutManager) layoutManager).smoothScrollToStickyPosition(target, position);
            } else {
                target.smoothScrollToPosition(position);
            }
            this.episodesRecycler.post(new SerieDetailsRunnable(this, position, 5));
        }
    }

    /**
     * Sets up the start button. With both ids and loaded episodes, DispatchTask kind 5 on
     * ioExecutor works it out from progress and episodes; with ids but no episodes loadStartButton
     * queues a lookup; without ids the button shows a disabled loading label and loses its
     * listeners.
     */
    public final void updateStartButton() {
        Button button = (Button) findViewById(R.id.btnStartResume);
        if (button == null) {
            return;
        }
        long currentUserId = userId;
        long currentPlaylistId = playlistId;
        if (serie != null && currentUserId != -1L && currentPlaylistId != -1L) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty()) {
                Map currentEpisodes = episodesBySeason;
                ConcurrentHashMap progress = progressByEpisodeId;
                int seriesId = serie.providerId;
                DispatchTask task = new DispatchTask(5, this, progress, currentEpisodes, button);
                ioExecutor.execute(task);
                return;
            }
            loadStartButton();
            return;
        }
        Map episodes = episodesBySeason;
        if (episodes != null) {
            episodes.isEmpty();
        }
        button.setText(getString(R.string.btn_chargement));
        button.setEnabled(false);
        button.setOnClickListener(null);
        button.setOnLongClickListener(null);
    }

    /**
     * Trakt ids built from the current TMDB id; null without a series.
     */
    public final MediaIds getTraktItem() {
        if (serie == null) {
            return null;
        }
        return TraktSyncUtils.idsFromTmdbId(getTmdbId());
    }

    /**
     * Before episodes are loaded, queues IntArgUiActionTask kind 13 with the series providerId and
     * the button on ioExecutor; nothing happens once episodes exist, or without button, series,
     * ids or database.
     */
    public final void loadStartButton() {
        Button button = (Button) findViewById(R.id.btnStartResume);
        if (button != null && serie != null && userId != -1L && playlistId != -1L && database != null) {
            Map episodes = episodesBySeason;
            if (episodes == null || episodes.isEmpty()) {
                int seriesId = serie.providerId;
                IntArgUiActionTask task = new IntArgUiActionTask(this, seriesId, button, 13);
                ioExecutor.execute(task);
            }
        }
    }

    /**
     * Returns the air date that cached TMDB season details give for this episode number, or null
     * when the season is not cached or lacks the episode; bindSpotlightMeta formats it.
     */
    public final String getEpisodeStill(EpisodeEntity entity) {
        Integer season = entity.seasonNumber;
        RequestParams seasonDetails = (RequestParams) seasonDetailsCache.get(season);
        if (seasonDetails != null) {
            EpisodeUpdate details = (EpisodeUpdate) seasonDetails.headers.get(entity.episodeNumber);
            if (details != null) {
                return details.airDate;
            }
        }
        return null;
    }

    /**
     * Long-press menu for an episode: toggle watched (label from its progress row, else the entity
     * flag), open in an external player, reset progress; DialogChoiceListener kind 1 gets the
     * chosen index with the watched state and episode.
     */
    public final void showEpisodeMenu(EpisodeEntity episode) {
        boolean watched;
        if (episode == null) {
            watched = false;
        } else {
            EpisodeProgressEntity progress = (EpisodeProgressEntity) progressByEpisodeId.get(episode.episodeKey);
            if (progress != null) {
                watched = progress.isWatched();
            } else {
                watched = episode.watched;
            }
        }
        CharSequence[] items = {getString(watched ? R.string.trakt_action_mark_unwatched
                : R.string.trakt_action_mark_watched),
                getString(R.string.tv_my_wave_action_open_external_player),
                getString(R.string.action_reset_progress)};
        androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.createBuilder(this).setTitle(formatEpisodeTitle(episode));
        builder.setItems(items, new DialogChoiceListener(this, watched, episode, 1));
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        DialogUtils.styleDialog(dialog, null);
        dialog.show();
    }

    /**
     * Returns one series-info request per series id. Under seriesInfoLock an existing future for
     * the same id is returned unless it failed or was cancelled, so a successful finished request
     * is reused and later callers get its result with no new request. Otherwise the client is
     * stored, getSeriesInfo called and CompletionConsumer kind 0 attached with the start time.
     */
    public final CompletableFuture fetchRemoteDetails(int seriesId, String consumer, XtreamApiClient client) {
        CompletableFuture future;
        synchronized (seriesInfoLock) {
            CompletableFuture pending = this.pendingSeriesInfoFuture;
            if (pending == null || this.pendingSeriesInfoId != seriesId || pending.isCompletedExceptionally()
                    || this.pendingSeriesInfoFuture.isCancelled()) {
                this.apiClient = client;
                String description = "serieId=" + seriesId + ", playlistId=" + playlistId + ", userId=" + userId + ", consumer=" + consumer;
                long startedAt = SystemClock.elapsedRealtime();
                TextUtils.isEmpty(description);
                CompletableFuture request = client.getSeriesInfo(seriesId);
                this.pendingSeriesInfoFuture = request;
                this.pendingSeriesInfoId = seriesId;
                request.whenComplete(new CompletionConsumer(this, startedAt, request, 0));
                return request;
            }
            future = this.pendingSeriesInfoFuture;
        }
        return future;
    }

    /**
     * Runs once per awaited metadata: when awaitingRemoteMetadata is set and the screen is alive,
     * shows the title text, rebinds the header, restores the hidden fields and loads a backdrop
     * distinct from the poster, or the default image (heroMode 2) when there is none.
     */
    public final void finishLoadIfReady() {
        if (awaitingRemoteMetadata && serie != null && !isFinishing() && !isDestroyed()) {
            awaitingRemoteMetadata = false;
            metadataFromRemote = true;
            applyHeaderVisibility(false, false);
            bindMetadata();
            resetAlphas();
            // heroBackdropUrl first, then serie.director; a backdrop equal to the poster is
            // dropped.
            String backdrop = firstUsableValue(heroBackdropUrl, serie.director);
            if (!hasDistinctUrl(backdrop, firstUsableValue(posterUrl, serie.posterUrl))) {
                backdrop = null;
            }
            if (!TextUtils.isEmpty(backdrop)) {
                loadBackdrop(backdrop);
                return;
            }
            if (backdropView != null) {
                resetBackdrop();
                ImageView view = backdropView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    backdropView.setImageResource(R.drawable.default_image);
                }
                heroMode = 2;
                startTransitionOnce();
            }
        }
    }

    public final MaterialButton getPlayButton() {
        return (MaterialButton) findViewById(R.id.btnStartResume);
    }

    public final void openTrailer(String trailer) {
        System.currentTimeMillis();
        boolean launched = true;
        String videoId;
        if (trailer != null && !trailer.isEmpty()) {
            try {
                if (trailer.contains("v=")) {
                    videoId = trailer.split("v=")[1];
                    // 38 is the character code of &.
                    int ampersand = videoId.indexOf(38);
                    if (ampersand != -1) {
                        videoId = videoId.substring(0, ampersand);
                    }
                } else if (trailer.contains("youtu.be/")) {
                    videoId = trailer.split("youtu.be/")[1];
                } else {
                    videoId = trailer;
                }
                System.currentTimeMillis();
            } catch (Exception e) {
                System.currentTimeMillis();
                videoId = null;
            }
        } else {
            videoId = null;
        }
        Uri webUri;
        Uri appUri;
        String searchQuery;
        try {
            if (!TextUtils.isEmpty(videoId)) {
                webUri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
                appUri = Uri.parse("vnd.youtube:" + videoId);
                searchQuery = null;
            } else {
                String title = "";
                SerieEntity current = this.serie;
                if (current != null) {
                    if (!TextUtils.isEmpty(current.originalName)) {
                        title = current.originalName;
                    } else if (!TextUtils.isEmpty(current.title)) {
                        title = this.serie.title;
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    searchQuery = title + " " + getString(R.string.search_trailer);
                    webUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery));
                    appUri = null;
                } else {
                    webUri = null;
                    appUri = null;
                    searchQuery = null;
                }
            }
        } catch (Exception e) {
            PlaylistUtils.makeWaveToast(this, getString(R.string.toast_video_player_not_available), 0).show();
            return;
        }
        try {
            if (webUri == null) {
                PlaylistUtils.makeWaveToast(this, getString(R.string.toast_trailer_not_available), 0).show();
                return;
            }
            ComponentName preferred = PlayerIntents.loadSavedPlayer(this, "pref_trailer_player_package", "pref_trailer_player_activity");
            if (preferred != null) {
                boolean started = PlayerIntents.launchPlayer(this, preferred, webUri, null);
                if (!started && appUri != null) {
                    started = PlayerIntents.launchPlayer(this, preferred, appUri, null);
                }
                // A failed launch with a search query falls back to the preferred player's search;
                // if that also fails, or there was no query, the saved player is cleared and the
                // installed players are tried.
                if (!started && searchQuery != null ? launchSearchIntent(preferred.getPackageName(), searchQuery) : started) {
                    return;
                }
                PlayerIntents.clearTrailerPlayer(this);
                PlaylistUtils.makeWaveToast(this, getString(R.string.toast_external_player_unavailable), 0).show();
            }
            ArrayList players = PlayerIntents.findYoutubePlayers(this);
            if (players.isEmpty()) {
                startActivity(new Intent("android.intent.action.VIEW", webUri));
                return;
            }
            if (players.size() == 1) {
                boolean started = PlayerIntents.launchResolved(this, (ResolveInfo) players.get(0), webUri, null);
                // If the web link fails and an app link exists, the app link is tried and launched
                // stays true, so no search follows; otherwise a failed launch with a query tries
                // the player's search.
                if (!started && appUri != null) {
                    PlayerIntents.launchResolved(this, (ResolveInfo) players.get(0), appUri, null);
                } else {
                    launched = started;
                }
                if (!launched && searchQuery != null && ((ResolveInfo) players.get(0)).activityInfo != null) {
                    launchSearchIntent(((ResolveInfo) players.get(0)).activityInfo.packageName, searchQuery);
                }
                return;
            }
            StringUtils.showAppChooser(this, players, null, false, new PlayerSettings(this, webUri, appUri, searchQuery, 27),
                    R.string.chooser_title_open_with);
            return;
        } catch (Exception ignored) {
        }
        // Reached only when launching threw.
        PlaylistUtils.makeWaveToast(this, getString(R.string.toast_video_player_not_available), 0).show();
    }

    /**
     * Starts the metadata request through fetchRemoteDetails when none is in flight; the result
     * goes to SerieDetailsConsumer kind 2, errors to SerieDetailsErrorHandler kind 1, and
     * SerieDetailsCompletion kind 1 runs either way.
     */
    public final void fetchMovieInfoAsync(XtreamApiClient client) {
        if (serie != null && !isFinishing() && !isDestroyed() && metadataRequestInFlight.compareAndSet(false, true)) {
            fetchRemoteDetails(serie.providerId, "metadata", client).thenAccept(new SerieDetailsConsumer(this, 2))
                    .exceptionally(new SerieDetailsErrorHandler(this, 1))
                    .whenComplete(new SerieDetailsCompletion(this, 1));
        }
    }

    /**
     * Called when a TMDB metadata lookup for requestedTmdbId ends: records it as loaded, clears
     * the matching pending request, asks for server metadata when not a local playlist, and shows
     * the header if it was waiting.
     */
    public final void onTmdbIdResolved(String requestedTmdbId) {
        if (!localPlaylist) {
            if (!TextUtils.isEmpty(requestedTmdbId)) {
                lastLoadedTmdbId = requestedTmdbId;
                if (TextUtils.equals(pendingTmdbIdRequest, requestedTmdbId)) {
                    pendingTmdbIdRequest = null;
                }
            }
            requestMetadata();
            finishLoadIfReady();
            return;
        }
        if (TextUtils.equals(pendingTmdbIdRequest, requestedTmdbId)) {
            pendingTmdbIdRequest = null;
        }
        finishLoadIfReady();
    }

    /**
     * Starts the postponed enter transition once and clears the fallback posted on
     * transitionHandler.
     */
    public final void startTransitionOnce() {
        if (!enterTransitionStarted) {
            enterTransitionStarted = true;
            startPostponedEnterTransition();
            transitionHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Normalises tmdbId in place through extractTmdbId, so a quoted "1399" is stored as 1399 and
     * text without an id becomes null, and reports whether an id is left.
     */
    public final boolean hasTmdbId() {
        return !TextUtils.isEmpty(tmdbId = extractTmdbId(tmdbId));
    }

    /**
     * When tmdbId holds no id, fills it from serie.externalId or the intent and copies it into
     * externalId if that has none.
     */
    public final void resolveTmdbId() {
        if (!hasTmdbId()) {
            SerieEntity current = this.serie;
            String resolved;
            if (current != null) {
                resolved = extractTmdbId(current.externalId);
            } else {
                resolved = null;
            }
            if (TextUtils.isEmpty(resolved)) {
                resolved = extractTmdbId(tmdbIdFromIntent(getIntent()));
            }
            if (!TextUtils.isEmpty(resolved)) {
                tmdbId = resolved;
                SerieEntity target = this.serie;
                if (target != null && TextUtils.isEmpty(extractTmdbId(target.externalId))) {
                    this.serie.setExternalId(resolved);
                }
            }
        }
    }

    /**
     * Focuses the item at position, retrying through DelayedFocusTask while the row is not laid
     * out; the wait is (attempt + 1) * 100 ms, e.g. 300 ms for attempt 2, and attempts above 5
     * give up.
     */
    public final void requestFocusAt(RecyclerView recycler, int position, int attempt) {
        if (attempt > 5) {
            return;
        }
        View child = recycler.getLayoutManager().findViewByPosition(position);
        if (child != null) {
            child.requestFocus();
            return;
        }
        new Handler().postDelayed(new DelayedFocusTask(this, recycler, position, attempt, 9), (attempt + 1) * 100);
    }

    /**
     * Updates the in-memory progress row of an episode, creating one with the current ids when
     * missing; updating an existing row also stamps lastWatchedDate. A null id or map does
     * nothing.
     */
    public final void saveEpisodeProgress(boolean watched, String episodeId, long progress, long duration) {
        if (episodeId != null) {
            ConcurrentHashMap progressMap = progressByEpisodeId;
            if (progressMap != null) {
                EpisodeProgressEntity entity = (EpisodeProgressEntity) progressMap.get(episodeId);
                if (entity == null) {
                    entity = new EpisodeProgressEntity(userId, playlistId, episodeId, progress, duration, watched);
                } else {
                    entity.setProgress(progress);
                    entity.setDuration(duration);
                    entity.setWatched(watched);
                    entity.setLastWatchedDate(new Date());
                }
                progressByEpisodeId.put(episodeId, entity);
            }
        }
    }

    /**
     * Trakt sync is offered only when logged in, the repository is enabled, the latest watchlist
     * settings say connected, a TMDB-based item exists and both ids are known.
     */
    public final boolean canSyncWithTrakt() {
        if (TraktSyncUtils.isTraktLoggedIn(this)) {
            TraktSyncManager repository = traktRepository;
            if (repository != null && repository.isEnabled()) {
                TraktSyncSettings auth = this.watchlistState;
                if (auth != null && auth.connected && getTraktItem() != null && userId != -1L && playlistId != -1L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the favorite button's label and star; with animate, plays the press animation on action
     * 102 when bound as a MaterialButton, else on the header button. After the row animation the
     * row is rebuilt 360 ms later through SerieDetailsScreenRunnable kind 7, leaving time for the
     * animation; otherwise it is rebuilt now.
     */
    public final void updateFavoriteButton(boolean favorited, boolean animate) {
        TextView button = this.favoriteButton;
        if (button == null) {
            return;
        }
        button.setText(getString(favorited ? R.string.btn_retirer_des_favoris
                : R.string.btn_ajouter_aux_favoris));
        this.favoriteButton.setIconResource(favorited ? R.drawable.ic_star_filled
                : R.drawable.ic_star_empty);
        boolean targeted = false;
        if (animate) {
            RecyclerView actions = traktActionsRecycler;
            if (actions != null) {
                RecyclerView.Adapter adapter = actions.getAdapter();
                if (adapter instanceof ActionAdapter) {
                    ActionAdapter actionItems = (ActionAdapter) adapter;
                    for (int i = 0; i < actionItems.getItemCount(); i++) {
                        ActionItem item = actionItems.getItem(i);
                        if (item != null && item.id == 102L) {
                            RecyclerView.ViewHolder holder = traktActionsRecycler.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                View itemView = holder.itemView;
                                if (itemView instanceof MaterialButton) {
                                    AppUtils.animateButtonPress((MaterialButton) itemView, favorited);
                                    targeted = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!targeted && animate) {
            AppUtils.animateButtonPress(this.favoriteButton, favorited);
        }
        if (targeted) {
            View actions = traktActionsRecycler;
            if (actions != null) {
                actions.postDelayed(new SerieDetailsScreenRunnable(this, 7), 360L);
                return;
            }
        }
        refreshActionButtons();
    }

    /**
     * Layers D-pad handling before the default dispatch. While the backdrop transition is active,
     * select and D-pad keys are swallowed and a select press is recorded so its release is
     * swallowed too. Left or right in the season rail pins the page height; vertical, select and
     * back release it. Then episode-row throttling, edge wrap-around and jumps between action row,
     * season rail and episode rows run in turn, and the first that handles the key returns true.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            BackdropTransitionController controller = this.transitionController;
            if (controller != null) {
                int keyCode = event.getKeyCode();
                boolean isSelectKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
                // Matches later events of the select press recorded during the transition by down
                // time, key code and device, so a press begun during the transition never clicks
                // afterwards.
                if (isSelectKey && event.getDownTime() == controller.keyDownTime && keyCode == controller.keyCode
                        && event.getDeviceId() == controller.deviceId) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        controller.keyDownTime = -1L;
                        return true;
                    }
                    return true;
                }
                if (controller.active) {
                    if (isSelectKey && event.getAction() == KeyEvent.ACTION_DOWN) {
                        controller.keyDownTime = event.getDownTime();
                        controller.keyCode = keyCode;
                        controller.deviceId = event.getDeviceId();
                    }
                    if (isSelectKey || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
            }
        }
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && nestedScrollView != null) {
            int keyCode = event.getKeyCode();
            View seasons;
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (seasons = seasonEpisodesRecycler) != null && seasons.hasFocus()) {
                lockScrollHeight();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                    || keyCode == KeyEvent.KEYCODE_BACK) {
                nestedScrollView.releasePinnedView();
            }
        }
        boolean episodeKeyConsumed;
        episodeKeys: {
            if (event != null) {
                RecyclerView recycler = this.episodesRecycler;
                if (recycler instanceof EpisodeRecyclerView) {
                    EpisodeRecyclerView episodes = (EpisodeRecyclerView) recycler;
                    // pendingScrollX holds the last horizontal key code, pendingScrollY its device
                    // id and pendingItemId the time of the last step.
                    if (episodes.isAttachedToWindow() && episodes.isShown() && episodes.hasWindowFocus() && episodes.hasFocus()) {
                        int keyCode = event.getKeyCode();
                        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                episodes.pendingScrollX = 0;
                            }
                        } else {
                            boolean sameKey = episodes.pendingScrollX == keyCode && episodes.pendingScrollY == event.getDeviceId();
                            if (!event.isCanceled() && event.getAction() != KeyEvent.ACTION_UP) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    // A repeat is a further down of the same key from the same
                                    // device, or an event with a repeat count.
                                    boolean repeated = sameKey || event.getRepeatCount() > 0;
                                    episodes.pendingScrollX = keyCode;
                                    episodes.pendingScrollY = event.getDeviceId();
                                    View focusedItem = episodes.getLaidOutFocusedChild();
                                    if (focusedItem == null) {
                                        episodeKeyConsumed = true;
                                        break episodeKeys;
                                    }
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    // First press: focus moves normally and the rows are asked to
                                    // scroll to the new focus.
                                    if (!repeated) {
                                        episodes.pendingItemId = uptimeMillis;
                                        episodes.pendingScrollToFocus = true;
                                        episodes.postInvalidateOnAnimation();
                                    } else {
                                        // Held key: steps are swallowed while the previous
                                        // scroll-to-focus is pending, while the focused row is not
                                        // fully visible, or within 120 ms of the last step; e.g.
                                        // repeats every 50 ms advance at most one row per 120 ms.
                                        if (episodes.pendingScrollToFocus || !episodes.isChildFullyVisible(focusedItem)) {
                                            episodeKeyConsumed = true;
                                            break episodeKeys;
                                        }
                                        long lastStep = episodes.pendingItemId;
                                        if (lastStep >= 0L && uptimeMillis - lastStep < 120L) {
                                            episodeKeyConsumed = true;
                                            break episodeKeys;
                                        }
                                        episodes.pendingItemId = uptimeMillis;
                                        episodes.pendingScrollToFocus = true;
                                        episodes.postInvalidateOnAnimation();
                                    }
                                }
                            } else if (sameKey) {
                                episodes.pendingScrollX = 0;
                            }
                        }
                    } else {
                        // Rows without focus reset the throttle state.
                        episodes.pendingScrollX = 0;
                        episodes.pendingScrollY = 0;
                        episodes.pendingItemId = -1L;
                        episodes.pendingScrollToFocus = false;
                    }
                }
            }
            episodeKeyConsumed = false;
        }
        if (event != null) {
            PortalNavigator navigator = this.portalNavigator;
            if (navigator != null) {
                int keyCode = event.getKeyCode();
                boolean handled;
                // Left/right wrap-around: uses the tracked recycler holding focus, or else one
                // whose wrap is still running.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    boolean samePress = keyCode == navigator.lastKeyCode && event.getDeviceId() == navigator.lastDeviceId;
                    RecyclerView[] tracked = navigator.trackedRecyclers;
                    int length = tracked.length;
                    RecyclerView target = null;
                    int index = 0;
                    while (true) {
                        if (index < length) {
                            RecyclerView candidate = tracked[index];
                            if (candidate == null || !candidate.isAttachedToWindow() || !candidate.isShown() || !candidate.hasWindowFocus()) {
                                index++;
                                continue;
                            }
                            if (!candidate.hasFocus()) {
                                if (Boolean.TRUE.equals(candidate.getTag(R.id.tag_portal_wrap_running))) {
                                    target = candidate;
                                }
                                index++;
                                continue;
                            }
                            target = candidate;
                        }
                        if (!event.isCanceled() && event.getAction() != KeyEvent.ACTION_UP) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                boolean firstPress = event.getRepeatCount() == 0 && !samePress;
                                // A new press forgets which recycler wrapped last.
                                if (firstPress || navigator.lastKeyCode != keyCode || navigator.lastDeviceId != event.getDeviceId()) {
                                    navigator.lastKeyCode = keyCode;
                                    navigator.lastDeviceId = event.getDeviceId();
                                    navigator.activeRecycler = null;
                                }
                                if (target != null) {
                                    // While a wrap runs in this recycler, further presses are
                                    // swallowed.
                                    if (navigator.activeRecycler == target
                                            || Boolean.TRUE.equals(target.getTag(R.id.tag_portal_wrap_running))) {
                                        navigator.activeRecycler = target;
                                        handled = true;
                                        break;
                                    }
                                    RecyclerView.Adapter adapter = target.getAdapter();
                                    RecyclerView.LayoutManager layoutManager = target.getLayoutManager();
                                    // Keys are also swallowed for a recycler without adapter,
                                    // without a horizontal LinearLayoutManager, or without a
                                    // focused item at a valid position.
                                    if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
                                        handled = true;
                                        break;
                                    }
                                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                                    if (manager.getOrientation() != 0) {
                                        handled = true;
                                        break;
                                    }
                                    View focused = target.findFocus();
                                    View itemView;
                                    if (focused != null) {
                                        itemView = target.findContainingItemView(focused);
                                    } else {
                                        itemView = null;
                                    }
                                    int position;
                                    if (itemView != null) {
                                        position = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).getAbsoluteAdapterPosition();
                                    } else {
                                        position = -1;
                                    }
                                    int itemCount = adapter.getItemCount();
                                    if (position == -1 || position >= itemCount || itemCount == 0) {
                                        handled = true;
                                        break;
                                    }
                                    // Right means forward unless reverse layout and right-to-left
                                    // direction differ; e.g. in a right-to-left rail without
                                    // reverse layout, left moves forward.
                                    boolean forward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT != (manager.getReverseLayout() ^ target.getLayoutDirection() == 1);
                                    // At the first or last item in the direction of travel the key
                                    // is swallowed; on a first press with more than one item and a
                                    // settled layout, PortalWrap starts wrapping to the other end.
                                    if (forward ? position == itemCount - 1 : position == 0) {
                                        if (!target.isComputingLayout() && !target.hasPendingAdapterUpdates()) {
                                            navigator.activeRecycler = target;
                                            if (firstPress && itemCount > 1) {
                                                target.stopScroll();
                                                if (!forward) {
                                                    PortalWrap.startPortalFromEnd(target);
                                                } else {
                                                    PortalWrap.startPortal(target);
                                                }
                                            }
                                        }
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            handled = false;
                            break;
                        }
                        // On release or cancel the key is swallowed only if the same press
                        // wrapped; the state is then cleared.
                        handled = samePress && navigator.activeRecycler != null;
                        if (samePress) {
                            navigator.lastKeyCode = 0;
                            navigator.lastDeviceId = 0;
                            navigator.activeRecycler = null;
                        }
                        break;
                    }
                } else {
                    handled = false;
                }
                if (handled) {
                    return true;
                }
            }
        }
        if (!episodeKeyConsumed) {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                SeriesScrollHelper helper = this.scrollManager;
                // While the scroll helper is active, vertical D-pad keys are swallowed entirely.
                if (helper != null && helper.active && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    return true;
                }
                View actions;
                boolean downFromActions = keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (actions = traktActionsRecycler) != null && actions.hasFocus();
                View episodes;
                boolean upFromEpisodes = keyCode == KeyEvent.KEYCODE_DPAD_UP && (episodes = this.episodesRecycler) != null && episodes.hasFocus();
                View currentFocus = getCurrentFocus();
                // 33 is View.FOCUS_UP and 130 View.FOCUS_DOWN, the direction passed to the season
                // item's requestFocus.
                int direction = 33;
                // Up from the season rail goes straight to the action row when the focus search
                // lands on one of its items.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && currentFocus != null) {
                    View seasons = seasonEpisodesRecycler;
                    if (seasons != null && seasons.hasFocus() && traktActionsRecycler != null) {
                        View next = currentFocus.focusSearch(View.FOCUS_UP);
                        if (next != null && traktActionsRecycler.findContainingItemView(next) != null && next.requestFocus(View.FOCUS_UP)) {
                            return true;
                        }
                    }
                }
                // Down on a season item opens that season's episodes, taking the adapter's item id
                // as the season number.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && currentFocus != null && seasonAdapter != null) {
                    RecyclerView seasons = seasonEpisodesRecycler;
                    if (seasons != null && seasons.getAdapter() == seasonAdapter) {
                        RecyclerView seasonRecycler = seasonEpisodesRecycler;
                        View itemView = seasonRecycler.findContainingItemView(currentFocus);
                        RecyclerView.ViewHolder holder;
                        if (itemView == null) {
                            holder = null;
                        } else {
                            holder = seasonRecycler.getChildViewHolder(itemView);
                        }
                        if (holder != null && holder.getBindingAdapterPosition() != -1) {
                            showSeasonEpisodes((int) holder.getItemId(), false);
                            return true;
                        }
                    }
                }
                // Down from the action row or up from the episode rows lands on the selected
                // season's item; if it is not laid out, the rail scrolls to it and SeasonFocusTask
                // finishes on the next pre-draw.
                if ((downFromActions || upFromEpisodes) && currentFocus != null) {
                    if (downFromActions) {
                        direction = 130;
                    }
                    boolean jumped;
                    if (seasonAdapter != null) {
                        RecyclerView seasons = seasonEpisodesRecycler;
                        if (seasons != null && seasons.getAdapter() == seasonAdapter && seasonEpisodesRecycler.isShown()) {
                            SeasonListAdapter adapter = seasonAdapter;
                            int selectedSeason = adapter.selectedSeason;
                            int position = adapter.positionOf(selectedSeason);
                            if (position != -1) {
                                cancelPendingSpotlight();
                                RecyclerView.ViewHolder holder = seasonEpisodesRecycler.findViewHolderForLayoutPosition(position);
                                if (holder == null || !holder.itemView.requestFocus(direction)) {
                                    seasonEpisodesRecycler.stopScroll();
                                    seasonEpisodesRecycler.scrollToPosition(position);
                                    OneShotPreDrawListener.add(seasonEpisodesRecycler,
                                            new SeasonFocusTask(this, currentFocus, adapter, selectedSeason, direction, 1));
                                }
                                jumped = true;
                            } else {
                                jumped = false;
                            }
                        } else {
                            jumped = false;
                        }
                    } else {
                        jumped = false;
                    }
                    if (jumped) {
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Measures the spotlight description once it is laid out and shows the read-more button only
     * when the text is truncated (SerieDetailsScreenRunnable kind 15, as showSpotlight posts it).
     */
    public final void updateReadMoreVisibility() {
        View descriptionTarget = this.spotlightDescription;
        if (descriptionTarget != null) {
            descriptionTarget.post(new SerieDetailsScreenRunnable(this, 15));
        }
    }

    /**
     * True when the spotlight description needs more than three lines or its third line is
     * ellipsized; e.g. five laid-out lines give true, two unellipsized lines false, and no layout
     * yet gives false.
     */
    public final boolean isDescriptionEllipsized() {
        TextView description = this.spotlightDescription;
        if (description == null) {
            return false;
        }
        Layout layout = description.getLayout();
        if (layout == null) {
            return false;
        }
        int lineCount = layout.getLineCount();
        if (lineCount <= 0) {
            return false;
        }
        int lastVisibleLine = Math.min(lineCount, 3) - 1;
        if (lastVisibleLine < 0) {
            return false;
        }
        return layout.getEllipsisCount(lastVisibleLine) > 0 || lineCount > 3;
    }

    /**
     * Shows the more-info button only when a TMDB id can be resolved, then rebuilds the action row
     * so entry 103 follows the button.
     */
    public final void updateMoreInfoVisibility() {
        if (moreInfoButton == null) {
            return;
        }
        resolveTmdbId();
        boolean tmdbAvailable = hasTmdbId();
        moreInfoButton.setVisibility(tmdbAvailable ? View.VISIBLE : View.GONE);
        refreshActionButtons();
    }

    /**
     * Binds the four rating gauges: the TMDB one from ratingText or serie.language through
     * RatingsFetcher.parseRating, the others from externalRatings; the row is hidden when no item
     * ended up visible.
     */
    public final void bindRatings() {
        boolean empty = TextUtils.isEmpty(this.ratingText);
        HostPort noRating = null;
        String rawRating;
        if (!empty) {
            rawRating = this.ratingText;
        } else {
            SerieEntity current = this.serie;
            rawRating = current != null ? current.language : null;
        }
        HostPort tmdbRating = RatingsFetcher.parseRating(rawRating);
        bindRatingItem(tmdbRatingItem, tmdbRatingGauge, ratingView, tmdbRating);
        ServerConfig ratings = this.externalRatings;
        bindRatingItem(imdbRatingItem, imdbRatingGauge, imdbRatingValue, ratings != null ? ratings.primary : null);
        bindRatingItem(rottenRatingItem, rottenRatingGauge, rottenRatingValue, ratings != null ? ratings.secondary : null);
        bindRatingItem(metacriticRatingItem, metacriticRatingGauge, metacriticRatingValue, ratings != null ? ratings.tertiary : noRating);
        if (ratingsRow == null) {
            return;
        }
        boolean hasAny = (tmdbRatingItem != null && tmdbRatingItem.getVisibility() == 0)
                || (imdbRatingItem != null && imdbRatingItem.getVisibility() == 0)
                || (rottenRatingItem != null && rottenRatingItem.getVisibility() == 0)
                || (metacriticRatingItem != null && metacriticRatingItem.getVisibility() == 0);
        ratingsRow.setVisibility(hasAny ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a search intent with the query to one package; true only if an activity resolved and
     * was started.
     */
    public final boolean launchSearchIntent(String packageName, String query) {
        try {
            Intent intent = new Intent("android.intent.action.SEARCH");
            intent.setPackage(packageName);
            intent.putExtra("query", query);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /** Fades the spotlight panel out and forgets its episode, as selectSeason does. */
    public final void hideSpotlight() {
        View panel = this.spotlightPanel;
        if (panel != null && inSpotlight) {
            inSpotlight = false;
            spotlightEpisode = null;
            spotlightEpisodeIndex = -1;
            panel.animate().cancel();
            // SerieDetailsScreenRunnable kind 19 runs when the 150 ms fade ends.
            panel.animate().alpha(0.0F).translationY(20.0F).setDuration(150L)
                    .withEndAction(new SerieDetailsScreenRunnable(this, 19)).start();
        }
    }

    /** An episode row got focus (SwitchingFocusListener): the spotlight panel shows that episode. */
    public final void onEpisodeFocused(EpisodeEntity episode, int position) {
        showSpotlight(episode, position);
    }

    /**
     * Fills the spotlight panel for an episode: a code like S01E05, air date, duration in whole
     * minutes, title (or the code), description (or a fixed string), watched and resume chips. The
     * description scroll is reset and read-more hidden until updateReadMoreVisibility measures it.
     * A row counts as watched when flagged or when progress/duration reaches the threshold.
     */
    public final void showSpotlight(EpisodeEntity episode, int position) {
        if (spotlightPanel == null) {
            return;
        }
        this.spotlightEpisode = episode;
        this.spotlightEpisodeIndex = position;
        Locale locale = Locale.US;
        String code = "S" + String.format(locale, "%02d", Integer.valueOf(episode.seasonNumber)) + "E"
                + String.format(locale, "%02d", Integer.valueOf(episode.episodeNumber));
        spotlightEpisodeNumber.setText(code);
        bindSpotlightMeta();
        int durationSecs = episode.durationSeconds;
        TextView duration = this.spotlightDuration;
        if (durationSecs > 0) {
            // Seconds to whole minutes, e.g. 2700 gives 45.
            duration.setText(getString(R.string.episode_duration_format, Integer.valueOf(durationSecs / 60)));
            this.spotlightDuration.setVisibility(View.VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }
        String title = episode.title;
        spotlightTitle.setText(!TextUtils.isEmpty(title) ? title : code);
        String description = getEpisodeDescription(episode);
        boolean empty = TextUtils.isEmpty(description);
        TextView descriptionView = this.spotlightDescription;
        if (!empty) {
            descriptionView.setText(description);
        } else {
            descriptionView.setText(getString(R.string.episode_no_description));
        }
        descriptionExpanded = false;
        ScrollView scroll = this.spotlightScroll;
        if (scroll != null) {
            scroll.scrollTo(0, 0);
        }
        View readMore = this.spotlightReadMore;
        if (readMore != null) {
            readMore.setVisibility(View.GONE);
        }
        updateReadMoreVisibility();
        ConcurrentHashMap progressMap = progressByEpisodeId;
        EpisodeProgressEntity progressEntity;
        if (progressMap != null) {
            progressEntity = (EpisodeProgressEntity) progressMap.get(episode.episodeKey);
        } else {
            progressEntity = null;
        }
        long progress;
        long totalDuration;
        boolean watched;
        if (progressEntity != null) {
            progress = progressEntity.getProgress();
            totalDuration = progressEntity.getDuration();
            watched = progressEntity.isWatched()
                    || (totalDuration > 0L && progress > 0L
                    && (float) progress / totalDuration >= StringUtils.getWatchedThreshold(this) / 100.0F);
        } else {
            watched = false;
            progress = 0L;
            totalDuration = 0L;
        }
        View watchedChip = this.spotlightWatched;
        if (watchedChip != null) {
            watchedChip.setVisibility(watched && StringUtils.isWatchedBadgeEnabled(this) ? View.VISIBLE : View.GONE);
        }
        View resumeChip = this.spotlightResume;
        if (resumeChip != null) {
            // The resume chip shows the position as m:ss, e.g. 754000 ms is 754 s, shown as 12:34.
            if (!watched && progress > 0L && totalDuration > 0L) {
                Object[] chipArgs = new Object[1];
                Object[] timeArgs = new Object[2];
                long totalSeconds = progress / 1000L;
                long minutes = totalSeconds / 60L;
                long seconds = totalSeconds % 60L;
                timeArgs[0] = minutes;
                timeArgs[1] = seconds;
                chipArgs[0] = String.format(locale, "%d:%02d", timeArgs);
                this.spotlightResume.setText(getString(R.string.episode_resume_chip, chipArgs));
                this.spotlightResume.setVisibility(View.VISIBLE);
            } else {
                resumeChip.setVisibility(View.GONE);
            }
        }
        // First show: the panel fades in and slides up 20 px over 200 ms; the end action is
        // cleared so a pending hide does not run.
        if (!inSpotlight) {
            inSpotlight = true;
            spotlightPanel.animate().withEndAction(null).cancel();
            spotlightPanel.setAlpha(0.0F);
            spotlightPanel.setTranslationY(20.0F);
            spotlightPanel.setVisibility(View.VISIBLE);
            spotlightPanel.animate().alpha(1.0F).translationY(0.0F).setDuration(200L).start();
            return;
        }
        // Already shown: only the title and description fade in over 140 ms.
        spotlightTitle.setAlpha(0.0F);
        this.spotlightDescription.setAlpha(0.0F);
        spotlightTitle.animate().alpha(1.0F).setDuration(140L).start();
        this.spotlightDescription.animate().alpha(1.0F).setDuration(140L).start();
    }

    /**
     * Runs SerieDetailsLoader kinds 0 and 1 in parallel on ioExecutor and secondaryExecutor; when
     * both succeed, ActivityAction kind 9 gets both futures on the main thread, and a failure of
     * either goes to SerieDetailsErrorHandler kind 0 instead.
     */
    public final void loadAllDetailsAsync() {
        CompletableFuture[] futures = new CompletableFuture[2];
        CompletableFuture primary = futures[0] = CompletableFuture.supplyAsync(new SerieDetailsLoader(this, 0), ioExecutor);
        CompletableFuture secondary = futures[1] = CompletableFuture.supplyAsync(new SerieDetailsLoader(this, 1), secondaryExecutor);
        CompletableFuture.allOf(futures)
                .thenAcceptAsync(new ActivityAction(this, primary, secondary, 9), androidx.core.content.ContextCompat.getMainExecutor(this))
                .exceptionally(new SerieDetailsErrorHandler(this, 0));
    }

    /**
     * Shows the formatted air date of the spotlighted episode in the panel and, once the details
     * dialog has set its view, in the dialog too; an empty date hides the view, and text size
     * follows the app scale.
     */
    public final void bindSpotlightMeta() {
        EpisodeEntity episode = this.spotlightEpisode;
        String displayDate = StringUtils.formatAirDate(this, episode != null ? getEpisodeStill(episode) : null);
        TextView releaseDate = this.spotlightReleaseDate;
        if (releaseDate != null) {
            releaseDate.setText(displayDate);
            releaseDate.setVisibility(TextUtils.isEmpty(displayDate) ? View.GONE : View.VISIBLE);
            AppUtils.applyScaledTextSize(releaseDate, AppUtils.getTextSizeId(this), 4);
        }
        TextView releaseDateDialog = this.spotlightReleaseDateDialog;
        if (releaseDateDialog == null) {
            return;
        }
        releaseDateDialog.setText(displayDate);
        releaseDateDialog.setVisibility(TextUtils.isEmpty(displayDate) ? View.GONE : View.VISIBLE);
        AppUtils.applyScaledTextSize(releaseDateDialog, AppUtils.getTextSizeId(this), 4);
    }

    /**
     * Loads episodes for a series, blocking on the database and on the series-info future. Catalog
     * playlists take the catalog's episodes. Others index local rows, parse cached series info
     * and, when there is no cache or nothing parsed, fetch it, cache it and parse it. Parsed
     * episodes go through saveEpisodesToDb, whose grouped result is returned. Without ids or a
     * positive series id the map is empty; on any error the partly filled map comes back.
     */
    public final Map loadEpisodes(int seriesId, boolean refresh) {
        HashMap result = new HashMap<>();
        if (seriesId > 0 && userId != -1L && playlistId != -1L) {
            HashMap fallback = null;
            try {
                fallback = result;
                // A catalog playlist is marked local here too, so later remote calls are skipped.
                if (AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                    localPlaylist = true;
                    ArrayList catalogEpisodes = CatalogRegistry.getOrCreate(getApplicationContext(), playlistId).loadEpisodes(this.serie);
                    if (!catalogEpisodes.isEmpty()) {
                        result.putAll(groupBySeason(catalogEpisodes));
                        return saveEpisodesToDb(seriesId, catalogEpisodes, result);
                    }
                } else {
                    // Local rows are indexed by key and by season:episode so parseSeasonEpisodes
                    // can keep titles, durations, thumbnails and plots the server omits.
                    HashMap localById = new HashMap<>();
                    HashMap localByNumber = new HashMap<>();
                    ArrayList localEpisodes = database.episodeDao().getEpisodesForSeries(userId, playlistId, String.valueOf(seriesId));
                    int localCount = localEpisodes.size();
                    int index = 0;
                    int localIndex = 0;
                    while (localIndex < localCount) {
                        Object item = localEpisodes.get(localIndex);
                        localIndex++;
                        EpisodeEntity entity = (EpisodeEntity) item;
                        if (entity != null && !TextUtils.isEmpty(entity.episodeKey)) {
                            localById.put(entity.episodeKey, entity);
                            localByNumber.put(entity.seasonNumber + ":" + entity.episodeNumber, entity);
                        }
                    }
                    JSONObject cached = SeriesInfoCache.getInstance(this).getCachedInfo(seriesId, userId, playlistId);
                    remote: {
                        if (cached != null) {
                            String cachedTmdbId = tmdbIdFromInfo(cached);
                            // A TMDB id from the cache is adopted only when none is known, copied
                            // into an empty externalId and announced on the main thread.
                            if (TextUtils.isEmpty(tmdbId) && !TextUtils.isEmpty(cachedTmdbId)) {
                                tmdbId = cachedTmdbId;
                                SerieEntity current = this.serie;
                                if (current != null && TextUtils.isEmpty(current.externalId)) {
                                    this.serie.setExternalId(cachedTmdbId);
                                }
                                mainHandler.post(new SerieDetailsScreenRunnable(this, "episodes_cache"));
                            }
                            Object episodesJson = cached.opt("episodes");
                            if (episodesJson != null && episodesJson != JSONObject.NULL) {
                                ArrayList parsed = parseEpisodes(seriesId, episodesJson, result, localById, localByNumber);
                                parsed.size();
                                if (!parsed.isEmpty()) {
                                    int parsedCount = parsed.size();
                                    while (index < parsedCount) {
                                        Object item = parsed.get(index);
                                        index++;
                                        EpisodeEntity entity = (EpisodeEntity) item;
                                        entity.userId = userId;
                                        entity.playlistId = playlistId;
                                    }
                                    // saveEpisodesToDb gets a copy of the parsed map as its
                                    // fallback.
                                    Map saved = saveEpisodesToDb(seriesId, parsed, new HashMap<>(result));
                                    if (!saved.isEmpty()) {
                                        result.clear();
                                        result.putAll(saved);
                                        return result;
                                    }
                                    // Cached episodes were parsed but nothing was saved: the
                                    // server is not asked.
                                    break remote;
                                }
                            } else {
                                fallback = result;
                            }
                        } else {
                            fallback = result;
                        }
                        // No cache, no episodes key, or nothing parsed from it: fall back to the
                        // server.
                        TextTriple config = getServerConfig();
                        if (config != null) {
                            // get() blocks the calling thread until the request finishes; the
                            // consumer name differs for refreshes and first loads.
                            JSONObject response = (JSONObject) fetchRemoteDetails(seriesId, refresh ? "episodes_refresh" : "episodes_initial",
                                    new XtreamApiClient(config.first, config.second, config.third)).get();
                            if (response != null) {
                                SeriesInfoCache.getInstance(this).putInfo(userId, playlistId, seriesId, response);
                                String responseTmdbId = tmdbIdFromInfo(response);
                                if (TextUtils.isEmpty(tmdbId) && !TextUtils.isEmpty(responseTmdbId)) {
                                    tmdbId = responseTmdbId;
                                    SerieEntity current = this.serie;
                                    if (current != null && TextUtils.isEmpty(current.externalId)) {
                                        this.serie.setExternalId(responseTmdbId);
                                    }
                                    mainHandler.post(new SerieDetailsScreenRunnable(this, "episodes_api"));
                                }
                                Object episodesJson = response.opt("episodes");
                                if (episodesJson != null && episodesJson != JSONObject.NULL) {
                                    ArrayList parsed = parseEpisodes(seriesId, episodesJson, result, localById, localByNumber);
                                    parsed.size();
                                    if (!parsed.isEmpty()) {
                                        int parsedCount = parsed.size();
                                        while (index < parsedCount) {
                                            Object item = parsed.get(index);
                                            index++;
                                            EpisodeEntity entity = (EpisodeEntity) item;
                                            entity.userId = userId;
                                            entity.playlistId = playlistId;
                                        }
                                        Map saved = saveEpisodesToDb(seriesId, parsed, new HashMap<>(result));
                                        if (!saved.isEmpty()) {
                                            result.clear();
                                            result.putAll(saved);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                result = fallback;
            }
        }
        return result;
    }

    /**
     * Binds the start button as resume or start with a label like S01E02 and click and long-click
     * handlers; without an episode it is disabled with a no-episode label. Then it may focus the
     * default season, rebuilds the actions and settles focus: during an active transition a found
     * episode marks the controller for refresh, and no episode ends the transition.
     */
    public final void bindStartButton(Button button, EpisodeEntity episode, boolean isResume) {
        if (!isFinishing() && !isDestroyed()) {
            boolean wasFocused = button.hasFocus();
            Integer noSeason = null;
            pendingEpisode = isResume ? episode : null;
            if (episode != null) {
                String code = String.format("S%02dE%02d", Integer.valueOf(episode.seasonNumber), Integer.valueOf(episode.episodeNumber));
                if (isResume) {
                    button.setText(getString(R.string.btn_reprendre_format, code));
                } else {
                    button.setText(getString(R.string.btn_commencer_format, code));
                }
                button.setEnabled(true);
                button.setOnClickListener(new ClickHandler2(this, episode, 13));
                button.setOnLongClickListener(new LongClickDispatcher(this, episode, 17));
            } else {
                button.setText(getString(R.string.btn_aucun_episode));
                button.setEnabled(false);
                button.setOnClickListener(null);
                button.setOnLongClickListener(null);
            }
            // The first binding focuses the episode's season, or the default season when there is
            // no episode.
            if (initialFocusPending && focusDefaultSeason(episode != null ? Integer.valueOf(episode.seasonNumber) : noSeason)) {
                initialFocusPending = false;
            }
            refreshActionButtons();
            BackdropTransitionController controller = this.transitionController;
            if (controller != null) {
                boolean active = controller.active;
                if (active) {
                    if (episode != null) {
                        controller.pendingRefresh = true;
                        if (active) {
                            controller.rootView.postInvalidateOnAnimation();
                            return;
                        }
                        return;
                    }
                    finishTransition();
                    return;
                }
            }
            // Focus moves to the action row when the button is enabled and focus was on it,
            // playback just returned, focus was wanted again, or nothing has focus; a disabled
            // button keeps the request in focusRestoreNeeded.
            if (button.isEnabled() && (wasFocused || navigatingToPlayer || focusRestoreNeeded || getCurrentFocus() == null)) {
                navigatingToPlayer = false;
                focusRestoreNeeded = false;
                scheduleActionFocus(100L);
                return;
            }
            if (!button.isEnabled() && (wasFocused || navigatingToPlayer || focusRestoreNeeded)) {
                focusRestoreNeeded = true;
            }
        }
    }

    /**
     * Blocking credentials lookup; getServerConfig calls it only off the main thread. Catalog
     * playlists mark themselves local and loaded. Otherwise stored playlist credentials win over
     * the playlist entity's fields; a complete set is stored, marked loaded and posted as
     * SerieUpdateTask kind 8, and no set leaves serverConfig null but marked loaded. An exception
     * leaves the flags as they were.
     */
    public final TextTriple loadServerConfig() {
        if (playlistId != -1L) {
            try {
                AppDatabase db = database;
                PlaylistEntity playlist = (db == null ? AppDatabase.getInstance(getApplicationContext()) : db).playlistDao()
                        .findByKey(playlistId);
                if (AppUtils.isStalkerPlaylist(playlist)) {
                    localPlaylist = true;
                    credentialsLoaded = true;
                    return null;
                }
                TextTriple stored = PlaylistUtils.getPlaylistCredentials(getApplicationContext(), playlistId);
                TextTriple config;
                if (stored != null) {
                    config = new TextTriple(stored.first, stored.second, stored.third);
                } else if (playlist != null && !TextUtils.isEmpty(playlist.getServerUrl())
                        && !TextUtils.isEmpty(playlist.getUsername()) && !TextUtils.isEmpty(playlist.getPassword())) {
                    config = new TextTriple(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                } else {
                    config = null;
                }
                if (config != null) {
                    serverConfig = config;
                    credentialsLoaded = true;
                    mainHandler.post(new SerieUpdateTask(this, config, 8));
                    return config;
                }
                serverConfig = null;
                credentialsLoaded = true;
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Starts server metadata for a non-local series when nothing is in flight, using apiClient or
     * a client built from complete credentials. Without a client it queues
     * SerieDetailsScreenRunnable kind 6 on ioExecutor when the database and playlist are known,
     * else posts kind 5 on the main thread while the header waits.
     */
    public final void requestMetadata() {
        if (!localPlaylist && serie != null && !isFinishing() && !isDestroyed() && !metadataRequestInFlight.get()) {
            XtreamApiClient client = this.apiClient;
            if (client == null) {
                TextTriple config = getServerConfig();
                client = null;
                if (config != null) {
                    String serverUrl = config.first;
                    String username = config.second;
                    String password = config.third;
                    if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        try {
                            client = new XtreamApiClient(serverUrl, username, password);
                        } catch (Exception ignored) {}
                    }
                }
                if (client != null) {
                    this.apiClient = client;
                }
            }
            if (client != null) {
                fetchMovieInfoAsync(client);
                return;
            }
            if (database != null && playlistId != -1L) {
                ioExecutor.execute(new SerieDetailsScreenRunnable(this, 6));
                return;
            }
            if (awaitingRemoteMetadata) {
                mainHandler.post(new SerieDetailsScreenRunnable(this, 5));
            }
        }
    }

    /**
     * Works out the TMDB id and asks for what is missing. The id comes from tmdbId,
     * serie.externalId, the intent or the series-info cache. Without one it asks the server once
     * and starts a title-based lookup once. With one it saves it to the series if changed,
     * refreshes watchlist and more info, then, unless that id is loaded or pending, starts the
     * ratings task once per id and the metadata lookup once per activity, the latter only while
     * logo, backdrop or some text is missing.
     */
    public final void ensureTmdbDataLoaded() {
        if (this.serie != null && !isFinishing() && !isDestroyed() && FeatureFlags.isTmdbEnabled()) {
            // A TMDB backdrop already on the series is adopted unless it equals the poster.
            if (TextUtils.isEmpty(backdropUrl) && isTmdbImageUrl(this.serie.director)) {
                SerieEntity current = this.serie;
                if (hasDistinctUrl(current.director, current.posterUrl)) {
                    backdropUrl = this.serie.director;
                }
            }
            ImageView logo = titleLogoView;
            boolean wantLogo = logo != null && TextUtils.isEmpty(logoUrl);
            boolean wantBackdrop = TextUtils.isEmpty(backdropUrl);
            // Local playlists without catalog metadata always want TMDB metadata; others want it
            // while any text field is empty.
            boolean wantMeta = localPlaylist && !catalogMetadataAvailable || TextUtils.isEmpty(ratingText) || TextUtils.isEmpty(summaryText)
                    || TextUtils.isEmpty(releaseDateText) || TextUtils.isEmpty(genresText) || TextUtils.isEmpty(directorsText)
                    || TextUtils.isEmpty(castText);
            if (TextUtils.isEmpty(this.tmdbId = extractTmdbId(this.tmdbId))) {
                SerieEntity current = this.serie;
                if (current != null && !TextUtils.isEmpty(current.externalId)) {
                    this.tmdbId = extractTmdbId(this.serie.externalId);
                }
            }
            if (TextUtils.isEmpty(this.tmdbId)) {
                this.tmdbId = tmdbIdFromIntent(getIntent());
            }
            if (TextUtils.isEmpty(this.tmdbId)) {
                String fetched = fetchTmdbIdFromServer(serieId);
                if (TextUtils.isEmpty(fetched)) {
                    if (!remoteLoadAttempted) {
                        remoteLoadAttempted = true;
                        if (!localPlaylist) {
                            requestMetadata();
                        }
                    }
                    ExecutorService executor = tmdbExecutor;
                    SerieEntity current = this.serie;
                    if (!metadataLoadStarted && current != null && executor != null && !executor.isShutdown()) {
                        metadataLoadStarted = true;
                        metadataLoadPending = true;
                        long currentUserId = userId;
                        long currentPlaylistId = playlistId;
                        String title = !TextUtils.isEmpty(current.title) ? current.title : current.originalName;
                        String releaseDate = current.tagline;
                        // Title (or original name) and tagline go to BackgroundTaskRunner kind 3
                        // on tmdbExecutor.
                        executor.execute(new BackgroundTaskRunner(this, title, releaseDate, current, currentUserId, currentPlaylistId, 3));
                    }
                    // When the header waits and neither request is running, it is shown now with
                    // what is known.
                    if (awaitingRemoteMetadata && !this.metadataRequestInFlight.get() && !metadataLoadPending) {
                        finishLoadIfReady();
                        return;
                    }
                    return;
                }
                this.tmdbId = fetched;
            }
            // The series is persisted only when the id differs from the one in externalId.
            if (!TextUtils.equals(this.tmdbId, extractTmdbId(this.serie.externalId))) {
                this.serie.setExternalId(this.tmdbId);
                persistSerie(this.serie);
            }
            refreshWatchlistState();
            updateMoreInfoVisibility();
            if (!TextUtils.equals(lastLoadedTmdbId, this.tmdbId) && !TextUtils.equals(pendingTmdbIdRequest, this.tmdbId)) {
                if (this.serie != null && !isFinishing() && !isDestroyed() && FeatureFlags.isTmdbEnabled()
                        && !TextUtils.isEmpty(RatingsFetcher.getProxyBaseUrl())
                        && !TextUtils.isEmpty(this.tmdbId) && !ratingsRequestInFlight && !TextUtils.equals(lastRatingsTmdbId, this.tmdbId)) {
                    String requestedId = this.tmdbId;
                    ratingsRequestInFlight = true;
                    lastRatingsTmdbId = this.tmdbId;
                    tmdbExecutor.execute(new SerieDetailsTask(this, requestedId, 2));
                }
                if (wantLogo || wantBackdrop || wantMeta) {
                    String requestedId = this.tmdbId;
                    if (!tmdbMetadataRequested) {
                        tmdbMetadataRequested = true;
                        pendingTmdbIdRequest = requestedId;
                        String language = Locale.getDefault().getLanguage();
                        String languageTag = Locale.getDefault().toLanguageTag();
                        String description = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilderOf("tmdbId=", requestedId, ", preferredLanguage=", language,
                                ", languageTag=").append(languageTag).toString();
                        long startedAt = SystemClock.elapsedRealtime();
                        TextUtils.isEmpty(description);
                        // Lookup for requestedId in the device language; UiResultConsumer gets the
                        // result, AsyncResultMapper the failure, and SerieDetailsCompletion kind 0
                        // runs after either.
                        CompletableFuture.supplyAsync(new SeriesLookupSupplier(0, requestedId, language, languageTag), tmdbExecutor)
                                .thenAccept(new UiResultConsumer(this, startedAt, requestedId))
                                .exceptionally(new AsyncResultMapper(this, startedAt, requestedId, 0))
                                .whenComplete(new SerieDetailsCompletion(this, 0));
                    }
                }
            }
        }
    }

    /**
     * Asks TMDB for one season's details on seasonExecutor, at most once per season, when TMDB is
     * enabled, the season has episodes, an id can be found (field, intent or cache) and the cache
     * lacks that season or has no episodes for it.
     */
    public final void prefetchSeason(int season) {
        if (serie != null && !isFinishing() && !isDestroyed() && FeatureFlags.isTmdbEnabled()) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty() && episodesBySeason.containsKey(season)) {
                if (TextUtils.isEmpty(this.tmdbId)) {
                    this.tmdbId = tmdbIdFromIntent(getIntent());
                }
                if (TextUtils.isEmpty(this.tmdbId)) {
                    this.tmdbId = fetchTmdbIdFromServer(serieId);
                }
                if (!TextUtils.isEmpty(this.tmdbId)) {
                    RequestParams cached = (RequestParams) seasonDetailsCache.get(season);
                    if (cached == null || cached.headers.isEmpty()) {
                        Integer boxedSeason = season;
                        HashSet requested = seasonPrefetchRequested;
                        if (!requested.contains(boxedSeason)) {
                            requested.add(season);
                            String languageTag = Locale.getDefault().toLanguageTag();
                            String requestedId = this.tmdbId;
                            String description = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilderValueFourth(season, "tmdbId=", requestedId, ", season=",
                                    ", language=").append(languageTag).toString();
                            long startedAt = SystemClock.elapsedRealtime();
                            TextUtils.isEmpty(description);
                            CompletableFuture.supplyAsync(new DetailsSupplier(this, requestedId, season, languageTag, 1), seasonExecutor)
                                    .thenAccept(new SerieDetailsConsumer(this, startedAt))
                                    .exceptionally(new ErrorHandler(this, season, startedAt))
                                    .whenComplete(new ErrorPostAction(this, season));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reapplies the app text scale, with the title, the body texts and the rating values each in
     * their own size class, then refreshes the spotlight date and both adapters.
     */
    @Override
    public final void onTextScaleChanged() {
        int textScale = AppUtils.getTextSizeId(this);
        AppUtils.applyScaledTextSize(titleView, textScale, 1);
        AppUtils.applyScaledTextSize(releaseDateView, textScale, 3);
        AppUtils.applyScaledTextSize(genreView, textScale, 3);
        AppUtils.applyScaledTextSize(castView, textScale, 3);
        AppUtils.applyScaledTextSize(summaryView, textScale, 3);
        AppUtils.applyScaledTextSize(ratingView, textScale, 4);
        AppUtils.applyScaledTextSize(imdbRatingValue, textScale, 4);
        AppUtils.applyScaledTextSize(rottenRatingValue, textScale, 4);
        AppUtils.applyScaledTextSize(metacriticRatingValue, textScale, 4);
        bindSpotlightMeta();
        SeasonListAdapter adapter = seasonAdapter;
        if (adapter != null && adapter.seasons.size() > 0) {
            SeasonListAdapter current = seasonAdapter;
            current.notifyItemRangeChanged(0, current.seasons.size());
        }
        RecyclerView recycler = this.episodesRecycler;
        if (recycler != null && recycler.getAdapter() instanceof EpisodeAdapter) {
            ((EpisodeAdapter) this.episodesRecycler.getAdapter()).notifyContentChanged();
        }
    }

    /**
     * Queues season prefetches once for a non-local series with a TMDB id and between 2 and 20
     * non-negative seasons, lastSelectedSeason first. Example: seasons 3, 1, 2 with season 2
     * selected are requested as 2, 1, 3. Outside that range seasonPrefetchDone stays false and
     * only selectSeason prefetches.
     */
    public final void maybePrefetchSeasons() {
        if (!localPlaylist && !seasonPrefetchDone) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty() && !TextUtils.isEmpty(extractTmdbId(tmdbId))) {
                ArrayList seasons = new ArrayList<>();
                for (Integer season : (Set<Integer>) episodesBySeason.keySet()) {
                    if (season != null && season.intValue() >= 0) {
                        seasons.add(season);
                    }
                }
                if (seasons.size() > 1 && seasons.size() <= 20) {
                    Collections.sort(seasons);
                    int preferredSeason = lastSelectedSeason;
                    int index = 0;
                    if (preferredSeason >= 0 && seasons.remove(Integer.valueOf(preferredSeason))) {
                        seasons.add(0, Integer.valueOf(lastSelectedSeason));
                    }
                    seasonPrefetchDone = true;
                    int count = seasons.size();
                    while (index < count) {
                        Object season = seasons.get(index);
                        index++;
                        prefetchSeason((Integer) season);
                    }
                }
            }
        }
    }

    /**
     * Moves the spotlight by direction, e.g. -1 or +1, within the current episode rows and scrolls
     * to the new row; false past either end or when no episode is at that position.
     */
    public final boolean moveSpotlight(int direction) {
        RecyclerView recycler = this.episodesRecycler;
        if (recycler != null && recycler.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter adapter = (EpisodeAdapter) this.episodesRecycler.getAdapter();
            int nextPosition = spotlightEpisodeIndex + direction;
            if (nextPosition >= 0 && nextPosition < adapter.getItemCount()) {
                List episodes = adapter.episodes;
                EpisodeEntity next;
                if (episodes != null && nextPosition >= 0 && nextPosition < episodes.size()) {
                    next = (EpisodeEntity) adapter.episodes.get(nextPosition);
                } else {
                    next = null;
                }
                if (next != null) {
                    scrollEpisodesTo(nextPosition);
                    showSpotlight(next, nextPosition);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Request 1001 is playback started by playEpisode. On any return the summary scroll is
     * restored, focus is marked for the action row, the transition controller restarts and the
     * page scrolls to the top. With RESULT_OK (-1) and data, the returned progress is saved, the
     * rail updated, the episode's season focused or left pending, SerieDetailsTask kind 3 posted
     * 150 ms later, and the start button and watchlist refreshed.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            AutoScrollTextView summary = summaryView;
            if (summary != null) {
                if (summaryScrollPaused) {
                    summary.pauseScroll();
                } else {
                    summary.scrollTo(0, 0);
                    summaryView.scheduleRestart();
                }
            }
            navigatingToPlayer = true;
            focusRestoreNeeded = true;
            SeriesScrollHelper helper = this.scrollManager;
            if (helper != null) {
                helper.release();
            }
            BackdropTransitionController controller = this.transitionController;
            if (controller != null) {
                controller.start();
            }
            SeriesDetailsScrollView scrollView = this.nestedScrollView;
            if (scrollView != null) {
                scrollView.releasePinnedView();
                this.nestedScrollView.scrollTo(0, 0);
            }
        }
        if (requestCode == 1001 && resultCode == -1 && data != null) {
            Object[] formatArgs = new Object[6];
            String episodeId = data.getStringExtra("episodeId");
            formatArgs[0] = episodeId;
            long progress = data.getLongExtra("progress", 0L);
            long duration = data.getLongExtra("duration", 0L);
            boolean watched = data.getBooleanExtra("isWatched", false);
            int lastSeason = data.getIntExtra("lastWatchedSeason", -1);
            int lastEpisode = data.getIntExtra("lastWatchedEpisodeNum", -1);
            formatArgs[1] = progress;
            formatArgs[2] = duration;
            formatArgs[3] = watched;
            formatArgs[4] = lastSeason;
            formatArgs[5] = lastEpisode;
            String.format("Retour du lecteur vid\u00c3\u00a9o : episodeId=%s, progress=%d, duration=%d, isWatched=%b, lastSeason=%d, lastEp=%d",
                    formatArgs);
            if (episodeId != null) {
                saveEpisodeProgress(watched, episodeId, progress, duration);
                SeasonListAdapter adapter = seasonAdapter;
                if (adapter != null) {
                    adapter.updateProgressMap(progressByEpisodeId);
                }
                Map episodes = episodesBySeason;
                int season;
                // Finds the season holding the returned episode key; -1 when no list has it, which
                // makes focusDefaultSeason fall back to season 1 or the lowest season.
                found: {
                    if (episodes != null) {
                        seasons: for (Map.Entry entry : (Set<Map.Entry>) episodes.entrySet()) {
                            Iterator iterator = ((List) entry.getValue()).iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    continue seasons;
                                }
                            } while (!((EpisodeEntity) iterator.next()).episodeKey.equals(episodeId));
                            season = (Integer) entry.getKey();
                            break found;
                        }
                    }
                    season = -1;
                }
                Integer focusSeason;
                if (season != -1) {
                    focusSeason = season;
                } else {
                    focusSeason = null;
                }
                if (focusSeason == null || focusSeason.intValue() < 0) {
                    focusSeason = null;
                }
                initialFocusPending = false;
                seasonFocusPending = true;
                pendingSeasonFocus = focusSeason;
                if (focusDefaultSeason(focusSeason)) {
                    seasonFocusPending = false;
                    pendingSeasonFocus = null;
                }
                if (seasonAdapter != null && season != -1) {
                    SerieDetailsTask task = new SerieDetailsTask(this, episodeId, 3);
                    mainHandler.postDelayed(task, 150L);
                }
                updateStartButton();
                refreshWatchlistState();
                return;
            }
        }
    }

    /**
     * Sets up the screen. The enter transition is postponed with a fallback on transitionHandler,
     * and window transitions are set before super.onCreate, as window features must be requested
     * before content is added. Ids are resolved, series and views bound, the TMDB id found and,
     * while metadata is awaited, header fields hidden; then backdrop, start button, TMDB data,
     * details load, progress receiver and favorite state start. A missing series or unresolved ids
     * end the activity with a toast.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        postponeEnterTransition();
        this.transitionHandler.postDelayed(new SerieDetailsScreenRunnable(this, 4), 0L);
        getWindow().requestFeature(12);
        getWindow().setEnterTransition(new Fade().setDuration(300L));
        getWindow().setExitTransition(new Fade().setDuration(300L));
        super.onCreate(savedInstanceState);
        System.currentTimeMillis();
        setContentView(R.layout.serie_details_screen);
        SessionManager session = SessionManager.getInstance(this);
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        // Session values fill ids the intent lacks.
        if (userId == -1L) {
            userId = session.getActiveUserId();
        }
        if (playlistId == -1L) {
            playlistId = session.getActivePlaylistId();
        }
        database = AppDatabase.getInstance(getApplicationContext());
        traktRepository = new TraktSyncManager(getApplicationContext());
        SerieEntity selectedSerie = (SerieEntity) getIntent().getParcelableExtra("selected_serie");
        this.serie = selectedSerie;
        if (selectedSerie == null) {
            PlaylistUtils.makeWaveToast(this,
                    getString(R.string.toast_erreur_impossible_de_charger_les_details_de_la_ser),
                    1).show();
            finish();
            return;
        }
        String cast = selectedSerie.cast;
        serieId = selectedSerie.providerId;
        long serieUserId = selectedSerie.serieId;
        long seriePlaylistId = selectedSerie.episodeNumber;
        // The series' serieId and episodeNumber fields are read as its user and playlist ids; when
        // both are valid they replace the intent and session ids, else they only fill missing
        // ones.
        if (serieUserId > -1L && seriePlaylistId > -1L) {
            if (userId == serieUserId) {
                long currentPlaylistId = playlistId;
                int comparison = currentPlaylistId < seriePlaylistId ? -1 : currentPlaylistId == seriePlaylistId ? 0 : 1;
            }
            userId = serieUserId;
            playlistId = seriePlaylistId;
        } else {
            if (userId == -1L && serieUserId > -1L) {
                userId = serieUserId;
            }
            if (playlistId == -1L && seriePlaylistId > -1L) {
                playlistId = seriePlaylistId;
            }
        }
        if (userId != -1L && playlistId != -1L) {
            PlaylistEntity currentPlaylist = (PlaylistEntity) session.mappedPlaylistId.getValue();
            // The series' source is its local id, under which a playlist's catalog tracks it.
            Long sourceId = (long) this.serie.providerId;
            // Local when the playlist has a catalog, the catalog owning this series belongs to the
            // playlist, or the session's current playlist is this one and isStalkerPlaylist says
            // so.
            localPlaylist = CatalogRegistry.find(playlistId) != null
                    || sourceId != null && CatalogRegistry.findOwnerId(sourceId.longValue()) == playlistId
                    || currentPlaylist != null && currentPlaylist.getPlaylistId() == playlistId && AppUtils.isStalkerPlaylist(currentPlaylist);
            Intent startIntent = getIntent();
            // The resolved ids are written back into the intent for later readers of getIntent.
            if (startIntent != null) {
                startIntent.putExtra("userId", userId);
                startIntent.putExtra("playlistId", playlistId);
            }
            // Starts the credentials lookup early; it only queues work on ioExecutor.
            startPlaylistLoad();
            backdropView = (ImageView) findViewById(R.id.ivBackdrop);
            titleLogoView = (ImageView) findViewById(R.id.ivSerieTitleLogo);
            titleView = (TextView) findViewById(R.id.tvSerieName);
            AutoScrollTextView summary = (AutoScrollTextView) findViewById(R.id.tvSerieSummary);
            summaryView = summary;
            if (summary != null) {
                summary.setPreserveAutoScrollOnLayout(true);
            }
            releaseDateView = (TextView) findViewById(R.id.tvReleaseDate);
            ratingView = (TextView) findViewById(R.id.tvRatingValue);
            genreView = (TextView) findViewById(R.id.tvSerieGenre);
            castView = (TextView) findViewById(R.id.tvCast);
            ratingsRow = findViewById(R.id.ratingsRow);
            tmdbRatingItem = findViewById(R.id.tmdbRatingItem);
            imdbRatingItem = findViewById(R.id.imdbRatingItem);
            rottenRatingItem = findViewById(R.id.rottenRatingItem);
            metacriticRatingItem = findViewById(R.id.metacriticRatingItem);
            imdbRatingValue = (TextView) findViewById(R.id.tvImdbRatingValue);
            rottenRatingValue = (TextView) findViewById(R.id.tvRottenRatingValue);
            metacriticRatingValue = (TextView) findViewById(R.id.tvMetacriticRatingValue);
            tmdbRatingGauge = (CircularProgressIndicator) findViewById(R.id.tmdbRatingGauge);
            imdbRatingGauge = (CircularProgressIndicator) findViewById(R.id.imdbRatingGauge);
            rottenRatingGauge = (CircularProgressIndicator) findViewById(R.id.rottenRatingGauge);
            metacriticRatingGauge = (CircularProgressIndicator) findViewById(R.id.metacriticRatingGauge);
            this.favoriteButton = (MaterialButton) findViewById(R.id.btnFavorite);
            this.watchTrailerButton = (MaterialButton) findViewById(R.id.btnWatchTrailer);
            this.moreInfoButton = (MaterialButton) findViewById(R.id.btnMoreInfo);
            traktActionsRecycler = (RecyclerView) findViewById(R.id.rvSerieTraktActions);
            this.nestedScrollView = (SeriesDetailsScrollView) findViewById(R.id.serieDetailsScrollView);
            ViewGroup root = (ViewGroup) findViewById(R.id.rootCoordinator);
            // The controller is started at once; while it is active, dispatchKeyEvent swallows
            // select and D-pad keys and scheduleActionFocus does nothing.
            SerieDetailsLoader focusSupplier = new SerieDetailsLoader(this, 2);
            SerieDetailsScreenRunnable onFinished = new SerieDetailsScreenRunnable(this, 14);
            (transitionController = new BackdropTransitionController(root, focusSupplier, onFinished)).start();
            seasonEpisodesRecycler = (RecyclerView) findViewById(R.id.rvSeasonEpisodes);
            episodesRecycler = (RecyclerView) findViewById(R.id.rvEpisodes);
            contentContainer = findViewById(R.id.contentContainer);
            if (seasonEpisodesRecycler != null) {
                // Horizontal season rail with one sticky item anchored at 38 percent of the width
                // and no item animator.
                StickyLinearLayoutManager manager = new StickyLinearLayoutManager(0);
                manager.stickyEnabled = true;
                manager.setStickyCount(1);
                manager.setAnchorFraction(0.38F);
                seasonEpisodesRecycler.setLayoutManager(manager);
                seasonEpisodesRecycler.setItemAnimator(null);
            }
            this.spotlightPanel = findViewById(R.id.episodeSpotlightPanel);
            spotlightEpisodeNumber = (TextView) findViewById(R.id.tvSpotlightEpisodeNumber);
            spotlightReleaseDate = (TextView) findViewById(R.id.tvSpotlightReleaseDate);
            spotlightDuration = (TextView) findViewById(R.id.tvSpotlightDuration);
            spotlightTitle = (TextView) findViewById(R.id.tvSpotlightTitle);
            this.spotlightDescription = (TextView) findViewById(R.id.tvSpotlightDescription);
            this.spotlightScroll = (ScrollView) findViewById(R.id.scrollSpotlightDescription);
            this.spotlightReadMore = (TextView) findViewById(R.id.tvSpotlightReadMore);
            spotlightWatched = (TextView) findViewById(R.id.chipSpotlightWatched);
            spotlightResume = (TextView) findViewById(R.id.chipSpotlightResume);
            // Spotlight panel, description and read-more each get their own SerieKeyListener kind;
            // description, its scroll view and read-more get click listeners.
            View panel = this.spotlightPanel;
            if (panel != null) {
                panel.setOnKeyListener(new SerieKeyListener(this, 0));
                View description = this.spotlightDescription;
                if (description != null) {
                    description.setOnClickListener(new SerieDetailsClickListener(this, 4));
                    this.spotlightDescription.setOnKeyListener(new SerieKeyListener(this, 1));
                }
                View scroll = this.spotlightScroll;
                if (scroll != null) {
                    scroll.setOnClickListener(new SerieDetailsClickListener(this, 5));
                }
                View readMore = this.spotlightReadMore;
                if (readMore != null) {
                    readMore.setOnClickListener(new SerieDetailsClickListener(this, 6));
                    this.spotlightReadMore.setOnKeyListener(new SerieKeyListener(this, 2));
                }
            }
            // The scroll helper and the before-child-focus hook exist only when there are episode
            // rows.
            if (episodesRecycler != null) {
                SeriesDetailsScrollView scrollView = this.nestedScrollView;
                if (scrollView != null) {
                    scrollManager = new SeriesScrollHelper(scrollView);
                    scrollView.setBeforeChildFocusListener(new SerieDetailsActionHandler(this));
                }
            }
            // Episode rows and season rail are the recyclers the navigator wraps around.
            RecyclerView[] recyclers = {episodesRecycler, seasonEpisodesRecycler};
            StalkerCallbackHandler wrapCallbacks = new StalkerCallbackHandler(2);
            PortalNavigator navigator = new PortalNavigator();
            navigator.lastKeyCode = 0;
            navigator.trackedRecyclers = (RecyclerView[]) recyclers.clone();
            navigator.wrapCallbacks = wrapCallbacks;
            portalNavigator = navigator;
            View summaryTarget = summaryView;
            if (summaryTarget != null) {
                summaryTarget.setFocusable(true);
                summaryView.setFocusableInTouchMode(true);
                summaryView.setClickable(true);
                summaryView.setOnClickListener(new SerieDetailsClickListener(this, 0));
            }
            LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.btnContainer);
            View favorite = this.favoriteButton;
            if (favorite != null) {
                favorite.setOnClickListener(new SerieDetailsClickListener(this, 1));
            }
            View trailer = this.watchTrailerButton;
            // Weight sums 3 and then 4 are set on the button container as the trailer and
            // more-info buttons are wired.
            if (trailer != null && this.serie != null) {
                trailer.setVisibility(View.VISIBLE);
                this.watchTrailerButton.setOnClickListener(new SerieDetailsClickListener(this, 2));
                if (buttonContainer != null) {
                    refreshActionButtons();
                    buttonContainer.setWeightSum(3.0F);
                }
            }
            View moreInfo = this.moreInfoButton;
            if (moreInfo != null) {
                moreInfo.setOnClickListener(new SerieDetailsClickListener(this, 3));
                if (buttonContainer != null) {
                    buttonContainer.setWeightSum(4.0F);
                }
            }
            installActionKeyListener();
            // Action rail: horizontal, one sticky item anchored at 28 percent, no item animator;
            // the two controllers and the watchlist view model feed its entries.
            if (traktActionsRecycler != null) {
                StickyLinearLayoutManager manager = new StickyLinearLayoutManager(0);
                manager.setStickyCount(1);
                manager.setAnchorFraction(0.28F);
                traktActionsRecycler.setLayoutManager(manager);
                traktActionsRecycler.setHasFixedSize(false);
                traktActionsRecycler.setItemAnimator(null);
                SerieDetailsActionHandler clickHandler = new SerieDetailsActionHandler(this);
                SerieDetailsActionHandler focusHandler = new SerieDetailsActionHandler(this);
                ActionAdapter adapter = actionAdapter = new ActionAdapter(clickHandler, focusHandler);
                traktActionsRecycler.setAdapter(adapter);
                SerieDetailsScreenRunnable panelRefresh = new SerieDetailsScreenRunnable(this, 7);
                actionsPanelController = new TrialManager(this, this, panelRefresh);
                SerieDetailsScreenRunnable watchlistRefresh = new SerieDetailsScreenRunnable(this, 7);
                watchlistController = new WatchlistController(this, this, watchlistRefresh, true);
                ViewModelStore viewModelStore = getViewModelStore();
                ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
                androidx.lifecycle.viewmodel.CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
                ViewModelProvider provider = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
                // The key is the default-key prefix plus the class's qualified name; a class
                // without one is rejected with the same message ViewModelProvider uses.
                KClass kotlinClass = JvmClassMappingKt.getKotlinClass(TraktWatchlistViewModel.class);
                String qualifiedName = kotlinClass.getQualifiedName();
                if (qualifiedName == null) {
                    ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
                    return;
                }
                (this.watchlistViewModel = (TraktWatchlistViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), TraktWatchlistViewModel.class)).state
                        .observe(this, new SerieDetailsObserver(this, 1));
                installActionKeyListener();
                refreshActionButtons();
            }
            updateMoreInfoVisibility();
            String name = this.serie.title;
            if (name != null) {
                titleView.setText(name);
                titleView.setSelected(true);
            }
            // TMDB id: the intent, then serie.externalId, then cached series info.
            tmdbId = tmdbIdFromIntent(getIntent());
            if (!hasTmdbId()) {
                SerieEntity current = this.serie;
                if (current != null && !TextUtils.isEmpty(current.externalId)) {
                    tmdbId = extractTmdbId(this.serie.externalId);
                }
            }
            if (!hasTmdbId()) {
                tmdbId = fetchTmdbIdFromServer(serieId);
            }
            // Metadata is awaited only when TMDB is enabled and an id is known; summary, release
            // date, ratings, genres and cast then stay invisible, and the summary unfocusable,
            // until finishLoadIfReady.
            this.awaitingRemoteMetadata = FeatureFlags.isTmdbEnabled() && hasTmdbId();
            System.currentTimeMillis();
            bindMetadata();
            if (this.awaitingRemoteMetadata) {
                setViewAlpha(summaryView, 0.0F);
                View summaryHidden = summaryView;
                if (summaryHidden != null) {
                    summaryHidden.setClickable(false);
                    summaryView.setFocusable(false);
                    summaryView.setFocusableInTouchMode(false);
                }
                View releaseDate = releaseDateView;
                setViewAlpha(releaseDate != null ? (View) releaseDate.getParent() : null, 0.0F);
                setViewAlpha(ratingsRow, 0.0F);
                setViewAlpha(genreView, 0.0F);
                setViewAlpha(castView, 0.0F);
            }
            System.currentTimeMillis();
            SerieEntity current = this.serie;
            String cover = current.posterUrl;
            String backdrop = current.director;
            String coverUrl = firstUrl(cover);
            String backdropImageUrl = firstUrl(backdrop);
            posterUrl = coverUrl;
            heroBackdropUrl = backdropImageUrl;
            boolean distinctBackdrop = hasDistinctUrl(backdropImageUrl, coverUrl);
            boolean tmdbBackdrop = distinctBackdrop && isTmdbImageUrl(backdropImageUrl);
            boolean awaiting = this.awaitingRemoteMetadata;
            // While metadata is awaited only a TMDB backdrop loads now; otherwise any backdrop
            // distinct from the poster does. Else the view is cleared and the transition starts at
            // once.
            if (awaiting && tmdbBackdrop) {
                loadBackdrop(backdropImageUrl);
            } else if (!awaiting && distinctBackdrop) {
                loadBackdrop(backdropImageUrl);
            } else if (backdropView != null) {
                resetBackdrop();
                ImageView view = backdropView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    backdropView.setImageDrawable(null);
                }
                heroMode = 1;
                startTransitionOnce();
            }
            loadStartButton();
            ensureTmdbDataLoaded();
            loadAllDetailsAsync();
            LocalBroadcastManager.getInstance(this).registerReceiver(episodeProgressReceiver, new IntentFilter("episode_progress_updated"));
            refreshFavoriteState();
            return;
        }
        PlaylistUtils.makeWaveToast(this, getString(R.string.toast_erreur_de_session), 0).show();
        finish();
    }

    /**
     * Unregisters the receiver registered in onCreate and shuts down the four executors created
     * for io, secondary, TMDB and season work.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(episodeProgressReceiver);
        SeriesDetailsScrollView scrollView = this.nestedScrollView;
        if (scrollView != null) {
            scrollView.setBeforeChildFocusListener(null);
        }
        BackdropTransitionController controller = this.transitionController;
        if (controller != null) {
            controller.finish();
        }
        SeriesScrollHelper helper = this.scrollManager;
        if (helper != null) {
            helper.release();
        }
        cancelPendingSpotlight();
        episodeFocusRestorer.cancel();
        transitionHandler.removeCallbacksAndMessages(null);
        ExecutorService io = ioExecutor;
        // shutdown lets queued ioExecutor tasks finish, and later submissions are dropped by its
        // DiscardPolicy.
        if (io != null) {
            io.shutdown();
        }
        ExecutorService secondary = secondaryExecutor;
        // The other pools are interrupted.
        if (secondary != null) {
            secondary.shutdownNow();
        }
        ExecutorService tmdb = tmdbExecutor;
        if (tmdb != null) {
            tmdb.shutdownNow();
        }
        ExecutorService seasons = seasonExecutor;
        if (seasons != null) {
            seasons.shutdownNow();
        }
    }

    /**
     * BaseActivity.handleBackPress gets the key first, with SerieDetailsScreenRunnable kind 3 as
     * its action.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleBackPress(keyCode, event, new SerieDetailsScreenRunnable(this, 3))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears transient scroll, spotlight, focus-restore and wrap state, unregisters the sync
     * receiver registered in onResume and pauses the summary's auto-scroll.
     */
    @Override
    public final void onPause() {
        SeriesScrollHelper helper = this.scrollManager;
        if (helper != null) {
            helper.release();
        }
        cancelPendingSpotlight();
        episodeFocusRestorer.cancel();
        PortalNavigator navigator = this.portalNavigator;
        if (navigator != null) {
            navigator.lastKeyCode = 0;
            navigator.lastDeviceId = 0;
            navigator.activeRecycler = null;
        }
        SeriesDetailsScrollView scrollView = this.nestedScrollView;
        if (scrollView != null) {
            scrollView.releasePinnedView();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (IllegalArgumentException ignored) {}
        super.onPause();
        AutoScrollTextView summary = summaryView;
        if (summary != null) {
            summary.pauseScroll();
        }
    }

    /**
     * Refreshes the watchlist view model, registers the sync receiver until onPause, refreshes
     * watchlist and favorite state, restarts or keeps paused the summary scroll, rebuilds the
     * start button, and redraws episode progress with the PROGRESS_ONLY payload and the spotlight
     * date.
     */
    @Override
    public final void onResume() {
        super.onResume();
        TraktWatchlistViewModel viewModel = this.watchlistViewModel;
        if (viewModel != null) {
            viewModel.refresh();
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED");
        broadcasts.registerReceiver(syncReceiver, filter);
        refreshWatchlistState();
        refreshFavoriteState();
        AutoScrollTextView summary = summaryView;
        if (summary != null) {
            if (summaryScrollPaused) {
                summary.pauseScroll();
            } else {
                summary.scrollTo(0, 0);
                summaryView.scheduleRestart();
            }
        }
        Map episodes = episodesBySeason;
        if (episodes != null && !episodes.isEmpty()) {
            updateStartButton();
        } else {
            loadStartButton();
        }
        RecyclerView recycler = this.episodesRecycler;
        if (recycler != null && recycler.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter adapter = (EpisodeAdapter) this.episodesRecycler.getAdapter();
            List adapterEpisodes = adapter.episodes;
            if (adapterEpisodes != null && !adapterEpisodes.isEmpty()) {
                adapter.notifyItemRangeChanged(0, adapter.episodes.size(), "PROGRESS_ONLY");
            }
            ((EpisodeAdapter) this.episodesRecycler.getAdapter()).notifyContentChanged();
        }
        bindSpotlightMeta();
        if (episodesBySeason == null) {
            loadAllDetailsAsync();
            LocalBroadcastManager.getInstance(this);
        }
    }

    /**
     * Observes FavoritesManager's series status with SerieDetailsObserver kind 0; removing
     * observers first keeps one observer across repeated starts.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serie != null) {
            FavoritesManager.getOrCreate(this).serieStatus.removeObservers(this);
            FavoritesManager.getOrCreate(this).serieStatus.observe(this, new SerieDetailsObserver(this, 0));
        }
    }

    /**
     * When finishing, clears Glide loads into the backdrop and logo and drops their drawables.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (backdropView != null) {
                Glide.with(this).clear(backdropView);
                backdropView.setImageDrawable(null);
            }
            if (titleLogoView != null) {
                Glide.with(this).clear(titleLogoView);
                titleLogoView.setImageDrawable(null);
            }
        }
    }

    /**
     * Losing window focus resets the wrap state, cancels the episode focus restore and releases
     * the scroll helper.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            PortalNavigator navigator = this.portalNavigator;
            if (navigator != null) {
                navigator.lastKeyCode = 0;
                navigator.lastDeviceId = 0;
                navigator.activeRecycler = null;
            }
        }
        if (!hasFocus) {
            episodeFocusRestorer.cancel();
        }
        if (!hasFocus) {
            SeriesScrollHelper helper = this.scrollManager;
            if (helper != null) {
                helper.release();
            }
        }
    }

    /**
     * Animates the bound action item with the given id in place and returns true; false when it is
     * not laid out or not a MaterialButton, and callers then rebuild the row at once.
     */
    public final boolean animateActionButton(long actionId, boolean checked, int labelRes, int checkedLabelRes, int iconRes,
            int checkedIconRes) {
        RecyclerView actions = traktActionsRecycler;
        if (actions != null) {
            RecyclerView.Adapter adapter = actions.getAdapter();
            if (adapter instanceof ActionAdapter) {
                ActionAdapter actionItems = (ActionAdapter) adapter;
                for (int i = 0; i < actionItems.getItemCount(); i++) {
                    ActionItem item = actionItems.getItem(i);
                    if (item != null && item.id == actionId) {
                        RecyclerView.ViewHolder holder = traktActionsRecycler.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            View itemView = holder.itemView;
                            if (itemView instanceof MaterialButton) {
                                AppUtils.animateButtonText((MaterialButton) itemView, checked, labelRes, checkedLabelRes, iconRes, checkedIconRes);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Center-crops the backdrop and clears the header background.
     */
    public final void resetBackdrop() {
        ImageView view = backdropView;
        if (view != null) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        View header = findViewById(R.id.headerContainer);
        if (header != null) {
            header.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Plays an episode: pauses the summary scroll, then launches an external player when settings
     * ask for it, else the internal player for result 1001 with the container extension or mp4.
     * Without ids it shows a session error.
     */
    public final void playEpisode(EpisodeEntity episode) {
        long currentUserId = userId;
        long currentPlaylistId = playlistId;
        if (currentUserId != -1L && currentPlaylistId != -1L) {
            AutoScrollTextView summary = summaryView;
            if (summary != null) {
                summary.pauseScroll();
            }
            if (PlayerIntents.shouldOpenVodExternally(this)) {
                launchPlayerForEpisode(episode);
                return;
            }
            String extension = episode.containerExtension;
            Intent intent = buildPlayerIntent(episode, TextUtils.isEmpty(extension) ? "mp4" : extension);
            navigatingToPlayer = true;
            startActivityForResult(intent, 1001);
            return;
        }
        PlaylistUtils.makeWaveToast(this, getString(R.string.toast_erreur_de_session), 0).show();
    }

    /**
     * Called from saveEpisodesToDb: finds a TMDB id (tmdbId, externalId, intent, cache), stores it
     * in tmdbId and in an empty externalId, and syncs Trakt watch progress for it as TV. Needs a
     * repository and positive user and series ids; runtime errors from the sync are ignored.
     */
    public final void linkTmdbId(int seriesId) {
        if (traktRepository != null && userId > 0L && seriesId > 0) {
            String tmdb = extractTmdbId(tmdbId);
            if (TextUtils.isEmpty(tmdb)) {
                SerieEntity current = this.serie;
                if (current != null) {
                    tmdb = extractTmdbId(current.externalId);
                }
            }
            if (TextUtils.isEmpty(tmdb)) {
                tmdb = tmdbIdFromIntent(getIntent());
            }
            if (TextUtils.isEmpty(tmdb) && userId > 0L && playlistId > 0L && seriesId > 0) {
                tmdb = fetchTmdbIdFromServer(seriesId);
            }
            if (TextUtils.isEmpty(tmdb)) {
                tmdb = null;
            } else {
                tmdbId = tmdb;
                SerieEntity current = this.serie;
                if (current != null && TextUtils.isEmpty(extractTmdbId(current.externalId))) {
                    this.serie.setExternalId(tmdb);
                }
            }
            if (!TextUtils.isEmpty(tmdb)) {
                try {
                    TraktSyncManager repository = traktRepository;
                    long currentUserId = userId;
                    ContentType type = ContentType.TV;
                    new WatchSyncHelper(repository).syncProgress(currentUserId, type, tmdb);
                } catch (RuntimeException ignored) {}
            }
        }
    }

    /**
     * Picks a season: cancels a pending spotlight, hides the panel the way hideSpotlight does,
     * then prefetches that season and maybe the others.
     */
    public final void selectSeason(int season) {
        cancelPendingSpotlight();
        lastSelectedSeason = season;
        View panel = this.spotlightPanel;
        if (panel != null && inSpotlight) {
            inSpotlight = false;
            spotlightEpisode = null;
            spotlightEpisodeIndex = -1;
            panel.animate().cancel();
            this.spotlightPanel.animate().alpha(0.0F).translationY(20.0F).setDuration(150L)
                    .withEndAction(new SerieDetailsScreenRunnable(this, 19)).start();
        }
        prefetchSeason(season);
        maybePrefetchSeasons();
    }

    /**
     * Marks one episode watched or unwatched in memory and refreshes the screen. Watched: progress
     * becomes the duration (larger of episode.lastUpdated and the stored duration) or, without
     * one, the larger of episode.addedAt and stored progress. Unwatched: the progress row is
     * removed, and unless called from a callback a zero-progress row is kept when a duration is
     * known. serie.favorite is then recomputed as all episodes watched.
     */
    public final void setEpisodeWatched(EpisodeEntity episode, boolean watched, boolean fromCallback) {
        String episodeId = episode.episodeKey;
        if (TextUtils.isEmpty(episodeId)) {
            return;
        }
        EpisodeProgressEntity existing = (EpisodeProgressEntity) progressByEpisodeId.get(episodeId);
        long episodeDuration = episode.lastUpdated;
        long noProgress = 0L;
        long duration = Math.max(episodeDuration, existing != null ? existing.getDuration() : 0L);
        // Example: a duration of 2400000 ms sets progress to 2400000 and lastUpdated to 2400000.
        if (watched) {
            long progress;
            if (duration > 0L) {
                progress = duration;
            } else {
                progress = Math.max(episode.addedAt, existing != null ? existing.getProgress() : noProgress);
            }
            episode.watched = true;
            episode.addedAt = progress;
            if (duration > 0L) {
                episode.lastUpdated = duration;
            }
            saveEpisodeProgress(true, episodeId, progress, duration);
        } else {
            episode.watched = false;
            episode.addedAt = 0L;
            progressByEpisodeId.remove(episodeId);
            if (!fromCallback && duration > 0L) {
                EpisodeProgressEntity cleared = new EpisodeProgressEntity(userId, playlistId, episodeId, 0L, duration, false);
                cleared.setLastWatchedDate(new Date());
                progressByEpisodeId.put(episodeId, cleared);
            }
        }
        if (this.serie != null) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty()) {
                // Each episode counts by its progress row when present, else by its own flag; one
                // unwatched episode clears the series flag.
                boolean allWatched = true;
                for (List list : (Collection<List>) episodesBySeason.values()) {
                    if (list == null) {
                        continue;
                    }
                    for (EpisodeEntity item : (List<EpisodeEntity>) list) {
                        if (item == null) {
                            continue;
                        }
                        EpisodeProgressEntity itemProgress = (EpisodeProgressEntity) progressByEpisodeId.get(item.episodeKey);
                        if (itemProgress != null ? !itemProgress.isWatched() : !item.watched) {
                            allWatched = false;
                            break;
                        }
                    }
                    if (!allWatched) {
                        break;
                    }
                }
                this.serie.favorite = allWatched;
            }
        }
        // The season adapter gets a fresh copy; without it, the episode adapter's map is replaced
        // and only that row redrawn.
        SeasonListAdapter adapter = seasonAdapter;
        if (adapter != null) {
            adapter.updateProgressMap(new HashMap<>(progressByEpisodeId));
            seasonAdapter.refreshEpisodeProgress(episodeId);
        } else {
            RecyclerView recycler = this.episodesRecycler;
            if (recycler != null && recycler.getAdapter() instanceof EpisodeAdapter) {
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) this.episodesRecycler.getAdapter();
                episodeAdapter.progressMap = new HashMap<>(progressByEpisodeId);
                int position = episodeAdapter.indexOfEpisode(episodeId);
                if (position != -1) {
                    episodeAdapter.notifyItemChanged(position, "PROGRESS_ONLY");
                }
            }
        }
        // A spotlighted copy of this episode is replaced and redrawn so its chips update.
        EpisodeEntity shown = this.spotlightEpisode;
        if (shown != null && TextUtils.equals(shown.episodeKey, episodeId)) {
            this.spotlightEpisode = episode;
            showSpotlight(episode, Math.max(0, spotlightEpisodeIndex));
        }
        navigatingToPlayer = false;
        focusRestoreNeeded = false;
        updateStartButton();
        refreshActionButtons();
        scrollToEpisodeById(episodeId);
    }

    /**
     * Builds the player intent on the main thread, runs PersonLoader on ioExecutor and hands its
     * result with the intent to UiResultConsumer kind 2 on the main thread.
     */
    public final void launchPlayerForEpisode(EpisodeEntity episode) {
        String extension = episode.containerExtension;
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }
        Intent intent = buildPlayerIntent(episode, extension);
        navigatingToPlayer = true;
        CompletableFuture.supplyAsync(new PersonLoader(this, episode, extension), ioExecutor)
                .thenAcceptAsync(new UiResultConsumer(this, intent, 2), androidx.core.content.ContextCompat.getMainExecutor(this));
    }

    /**
     * Shows a rating item when its score is positive: text from host, gauge progress from port,
     * color by score (85 and up excellent, 70 good, 50 ok, lower bad; e.g. 72 is good). A null or
     * non-positive rating hides it; missing views leave it untouched.
     */
    public final void bindRatingItem(View container, CircularProgressIndicator gauge, TextView valueView, HostPort rating) {
        if (container != null && gauge != null && valueView != null) {
            if (rating != null) {
                int score = rating.port;
                if (score > 0) {
                    container.setVisibility(View.VISIBLE);
                    valueView.setText(rating.host);
                    gauge.setTrackColor(ThemeHelper.resolveColorResource(R.color.rating_track, this));
                    gauge.setIndicatorColor(score >= 85
                            ? ThemeHelper.resolveColorResource(R.color.rating_excellent, this)
                            : score >= 70 ? ThemeHelper.resolveColorResource(R.color.rating_good, this)
                            : score >= 50 ? ThemeHelper.resolveColorResource(R.color.rating_ok, this)
                            : ThemeHelper.resolveColorResource(R.color.rating_bad, this));
                    gauge.setProgress(score);
                    return;
                }
            }
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the episode description dialog when the spotlighted episode has a description that is
     * expanded or cut off; otherwise returns false so the caller treats the key normally. The
     * summary's auto-scroll pauses and stays paused; the dialog repeats the panel's code, title,
     * date, duration and chips, and its width is 84 percent of the screen capped at 980 dp.
     */
    public final boolean showSpotlightDialog() {
        EpisodeEntity episode = this.spotlightEpisode;
        if (episode == null || TextUtils.isEmpty(getEpisodeDescription(episode)) || !descriptionExpanded && !isDescriptionEllipsized()) {
            return false;
        }
        EpisodeEntity shown = this.spotlightEpisode;
        if (shown != null) {
            String description = getEpisodeDescription(shown);
            if (!TextUtils.isEmpty(description) && (descriptionExpanded || isDescriptionEllipsized())) {
                AutoScrollTextView summary = summaryView;
                if (summary != null) {
                    summary.pauseScroll();
                    summaryScrollPaused = true;
                }
                Object[] episodeArgs = new Object[1];
                Object[] seasonArgs = new Object[1];
                EpisodeEntity current = this.spotlightEpisode;
                String title = current.title;
                StringBuilder builder = new StringBuilder("S");
                Locale locale = Locale.US;
                seasonArgs[0] = current.seasonNumber;
                StringBuilder withSeason = builder.append(String.format(locale, "%02d", seasonArgs)).append("E");
                episodeArgs[0] = current.episodeNumber;
                String code = withSeason.append(String.format(locale, "%02d", episodeArgs)).toString();
                if (TextUtils.isEmpty(title)) {
                    title = code;
                }
                View dialogView = LayoutInflater.from(this)
                        .inflate(R.layout.dialog_episode_spotlight_details, null);
                TextView header = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightHeader);
                TextView titleView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightTitle);
                TextView metaView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightMeta);
                // Stored so bindSpotlightMeta fills the dialog's date as well.
                spotlightReleaseDateDialog = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightReleaseDate);
                bindSpotlightMeta();
                TextView durationView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightDuration);
                View watchedView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightWatched);
                TextView resumeView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightResume);
                TextView descriptionView = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightDescription);
                ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollDialogSpotlightDescription);
                View closeButton = (Button) dialogView.findViewById(R.id.btnDialogSpotlightClose);
                if (header != null) {
                    header.setText(getString(R.string.episode_description_dialog_title));
                }
                if (titleView != null) {
                    titleView.setText(title);
                }
                if (metaView != null) {
                    metaView.setText(code);
                }
                if (descriptionView != null) {
                    descriptionView.setText(description);
                }
                int durationSecs = this.spotlightEpisode.durationSeconds;
                if (durationView != null) {
                    if (durationSecs > 0) {
                        durationView.setText(getString(R.string.episode_duration_format,
                                Integer.valueOf(durationSecs / 60)));
                        durationView.setVisibility(View.VISIBLE);
                    } else {
                        durationView.setVisibility(View.GONE);
                    }
                }
                ConcurrentHashMap progressMap = progressByEpisodeId;
                EpisodeProgressEntity progressEntity;
                if (progressMap != null) {
                    progressEntity = (EpisodeProgressEntity) progressMap.get(this.spotlightEpisode.episodeKey);
                } else {
                    progressEntity = null;
                }
                long progress;
                long totalDuration;
                boolean watched;
                if (progressEntity != null) {
                    progress = progressEntity.getProgress();
                    totalDuration = progressEntity.getDuration();
                    watched = progressEntity.isWatched()
                            || totalDuration > 0L && progress > 0L
                            && (float) progress / totalDuration >= StringUtils.getWatchedThreshold(this) / 100.0F;
                } else {
                    totalDuration = 0L;
                    progress = 0L;
                    watched = false;
                }
                if (watchedView != null) {
                    watchedView.setVisibility(watched && StringUtils.isWatchedBadgeEnabled(this) ? View.VISIBLE : View.GONE);
                }
                if (resumeView != null) {
                    if (!watched && progress > 0L && totalDuration > 0L) {
                        Object[] chipArgs = new Object[1];
                        Object[] timeArgs = new Object[2];
                        long totalSeconds = progress / 1000L;
                        long minutes = totalSeconds / 60L;
                        long seconds = totalSeconds % 60L;
                        timeArgs[0] = minutes;
                        timeArgs[1] = seconds;
                        chipArgs[0] = String.format(locale, "%d:%02d", timeArgs);
                        resumeView.setText(getString(R.string.episode_resume_chip, chipArgs));
                        resumeView.setVisibility(View.VISIBLE);
                    } else {
                        resumeView.setVisibility(View.GONE);
                    }
                }
                androidx.appcompat.app.AlertDialog dialog = DialogUtils.create(new androidx.appcompat.app.AlertDialog.Builder(DialogUtils.themedContext(0, this), R.style.TransparentDialog)
                        .setView(dialogView), new TargetDialogShowListener(scrollView, 8));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().setDimAmount(0.78F);
                }
                if (closeButton != null) {
                    closeButton.setOnClickListener(new DialogDismissListener(dialog, 10));
                }
                DialogUtils.setOnDismissListener(dialog, new SerieDetailsDismissListener(this, 0));
                pendingDialog = dialog;
                dialog.show();
                if (dialog.getWindow() != null) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Example: at 1920 px wide and density 1 the width is min(1612, 980) = 980 px.
                    int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 980.0F, displayMetrics);
                    int width = Math.min((int) (displayMetrics.widthPixels * 0.84F), maxWidth);
                    dialog.getWindow().setLayout(width, -2);
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Selects and opens a season in the rail. If it is already selected and loaded with an episode
     * adapter, only a scroll is posted; otherwise the old and new items are redrawn, the season
     * marked expanded, its episodes shown, selectSeason called and a scroll posted.
     */
    public final void focusSeason(int season, boolean scrollToSeason) {
        SeasonListAdapter adapter = seasonAdapter;
        if (adapter != null) {
            if (lastSelectedSeason == season && adapter.selectedSeason == season && adapter.loadedSeason == season
                    && adapter.episodeAdapter != null) {
                if (scrollToSeason && seasonEpisodesRecycler != null && adapter != null) {
                    int position = adapter.positionOf(season);
                    if (position != -1) {
                        seasonEpisodesRecycler.post(new SerieDetailsRunnable(this, position, 3));
                        return;
                    }
                }
            } else {
                int previousSeason = adapter.selectedSeason;
                if (season != previousSeason) {
                    int previousPosition = adapter.positionOf(previousSeason);
                    adapter.selectedSeason = season;
                    if (previousPosition != -1) {
                        adapter.notifyItemChanged(previousPosition);
                    }
                    int newPosition = adapter.positionOf(season);
                    if (newPosition != -1) {
                        adapter.notifyItemChanged(newPosition);
                    }
                }
                SeasonListAdapter current = seasonAdapter;
                current.expandedSeasons.put(season, Boolean.TRUE);
                if (current.seasonRecycler != null) {
                    int position = current.positionOf(season);
                    if (position != -1) {
                        current.notifyItemChanged(position);
                        List episodes = (List) current.episodesBySeason.get(season);
                        if (episodes != null && !episodes.isEmpty()) {
                            current.showEpisodes(season, episodes);
                        }
                    }
                }
                selectSeason(season);
                if (scrollToSeason && seasonEpisodesRecycler != null) {
                    SeasonListAdapter latest = seasonAdapter;
                    if (latest != null) {
                        int position = latest.positionOf(season);
                        if (position != -1) {
                            seasonEpisodesRecycler.post(new SerieDetailsRunnable(this, position, 3));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses episodes given as JSON text, object or array; text not starting with { or [, or
     * failing to parse, gives an empty list. Object keys name seasons: an int, the floor of a
     * decimal, or the first digit run, else 1, e.g. "2.0" and "Season 2" give 2. Array entries use
     * their index as season. A season that throws is skipped; results go into parsed and bySeason.
     */
    public final ArrayList parseEpisodes(int seriesId, Object episodesJson, HashMap bySeason, HashMap localById,
            HashMap localByNumber) {
        ArrayList parsed = new ArrayList<>();
        if (episodesJson != JSONObject.NULL) {
            if (episodesJson instanceof String) {
                String text = ((String) episodesJson).trim();
                if (TextUtils.isEmpty(text)) {
                    return parsed;
                }
                try {
                    if (text.startsWith("{")) {
                        episodesJson = new JSONObject(text);
                    } else {
                        if (!text.startsWith("[")) {
                            return parsed;
                        }
                        episodesJson = new JSONArray(text);
                    }
                } catch (Exception e) {
                    return parsed;
                }
            }
            if (episodesJson instanceof JSONObject) {
                JSONObject seasons = (JSONObject) episodesJson;
                Iterator<String> iterator = seasons.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        boolean empty = TextUtils.isEmpty(key);
                        int season = 1;
                        if (!empty) {
                            try {
                                season = Integer.parseInt(key);
                            } catch (Exception e) {
                                try {
                                    season = (int) Math.floor(Double.parseDouble(key));
                                } catch (Exception e2) {
                                    Matcher matcher = Pattern.compile("(\\d+)").matcher(key);
                                    if (matcher.find()) {
                                        try {
                                            season = Integer.parseInt(matcher.group(1));
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }
                        }
                        JSONArray array = toJsonArray(seasons.opt(key));
                        if (array == null) {
                            continue;
                        }
                        parseSeasonEpisodes(parsed, seriesId, season, array, bySeason, localById, localByNumber);
                    } catch (Exception ignored) {
                    }
                }
            } else if (episodesJson instanceof JSONArray) {
                JSONArray seasons = (JSONArray) episodesJson;
                seasons.length();
                // Index 0 gives season 0, but parseSeasonEpisodes prefers a season field inside
                // each episode.
                for (int season = 0; season < seasons.length(); season++) {
                    try {
                        JSONArray array = toJsonArray(seasons.opt(season));
                        if (array != null) {
                            parseSeasonEpisodes(parsed, seriesId, season, array, bySeason, localById, localByNumber);
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        return parsed;
    }

    /**
     * Focuses the preferred season if present, else season 1, else the lowest; false when the
     * adapter, rail or episodes are missing, so callers keep their pending flags.
     */
    public final boolean focusDefaultSeason(Integer preferredSeason) {
        if (seasonAdapter != null && seasonEpisodesRecycler != null) {
            Map episodes = episodesBySeason;
            if (episodes != null && !episodes.isEmpty()) {
                Map current = episodesBySeason;
                int targetSeason;
                if (current != null && !current.isEmpty()) {
                    if (preferredSeason != null && episodesBySeason.containsKey(preferredSeason)) {
                        targetSeason = preferredSeason;
                    } else if (episodesBySeason.containsKey(1)) {
                        targetSeason = 1;
                    } else {
                        ArrayList seasons = new ArrayList<>(episodesBySeason.keySet());
                        Collections.sort(seasons);
                        if (!seasons.isEmpty()) {
                            targetSeason = (Integer) seasons.get(0);
                        } else {
                            targetSeason = -1;
                        }
                    }
                } else {
                    targetSeason = -1;
                }
                if (targetSeason != -1) {
                    focusSeason(targetSeason, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an EpisodeEntity per object in a season array. The id is id, then custom_sid, then
     * season_position_index, e.g. "2_1_0" for the first item of season 2. Season comes from season
     * or season_number, else the caller's season; number from episode_num or episodeNum, else
     * position + 1. Title, duration, thumbnail and plot fall back to the matching local row.
     */
    public final void parseSeasonEpisodes(ArrayList parsed, int seriesId, int season, JSONArray array, HashMap bySeason,
            HashMap localById, HashMap localByNumber) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                EpisodeEntity entity = new EpisodeEntity();
                String id = json.optString("id", "").trim();
                if (TextUtils.isEmpty(id)) {
                    id = json.optString("custom_sid", "").trim();
                }
                if (TextUtils.isEmpty(id)) {
                    id = season + "_" + (i + 1) + "_" + i;
                }
                entity.episodeKey = id;
                entity.userId = userId;
                entity.playlistId = playlistId;
                String seriesKey = String.valueOf(seriesId);
                if (seriesKey == null) {
                    seriesKey = "";
                }
                entity.serieId = seriesKey;
                int seasonNumber = json.optInt("season", 0);
                if (seasonNumber <= 0) {
                    seasonNumber = json.optInt("season_number", 0);
                }
                if (seasonNumber <= 0) {
                    seasonNumber = season;
                }
                entity.seasonNumber = seasonNumber;
                int episodeNum = i + 1;
                int parsedNumber = json.optInt("episode_num", episodeNum);
                if (parsedNumber <= 0) {
                    parsedNumber = json.optInt("episodeNum", episodeNum);
                }
                if (parsedNumber > 0) {
                    episodeNum = parsedNumber;
                }
                entity.episodeNumber = episodeNum;
                // The local row is matched by id first, then by season and number.
                EpisodeEntity[] localMatches = {(EpisodeEntity) localById.get(entity.episodeKey),
                        (EpisodeEntity) localByNumber.get(entity.seasonNumber + ":" + entity.episodeNumber)};
                EpisodeEntity local = localMatches[0];
                if (local == null) {
                    local = localMatches[1];
                }
                String title = json.optString("title", "").trim();
                if (TextUtils.isEmpty(title) && local != null) {
                    title = local.title;
                }
                if (TextUtils.isEmpty(title)) {
                    title = "Episode " + entity.episodeNumber;
                }
                entity.setTitle(title);
                entity.setContainerExtension(json.optString("container_extension", ""));
                entity.setAdded(json.optString("added", ""));
                JSONObject info = json.optJSONObject("info");
                if (info == null) {
                    Object infoValue = json.opt("info");
                    if (infoValue instanceof String) {
                        String infoString = ((String) infoValue).trim();
                        if (!TextUtils.isEmpty(infoString) && infoString.startsWith("{")) {
                            try {
                                info = new JSONObject(infoString);
                            } catch (Exception e) {
                                info = null;
                            }
                        } else {
                            info = null;
                        }
                    } else {
                        info = null;
                    }
                }
                boolean hasDuration;
                if (info != null) {
                    int durationSecs = info.optInt("duration_secs", 0);
                    if (durationSecs > 0) {
                        entity.durationSeconds = durationSecs;
                        hasDuration = true;
                    } else {
                        hasDuration = false;
                    }
                    String duration = info.optString("duration", "");
                    if (!TextUtils.isEmpty(duration)) {
                        entity.duration = duration;
                    }
                    String movieImage = info.optString("movie_image", "");
                    if (!TextUtils.isEmpty(movieImage)) {
                        entity.setThumbnail(movieImage);
                    }
                } else {
                    hasDuration = false;
                }
                if (local != null) {
                    if (!hasDuration) {
                        int localDurationSecs = local.durationSeconds;
                        if (localDurationSecs > 0) {
                            entity.durationSeconds = localDurationSecs;
                            if (TextUtils.isEmpty(entity.duration)) {
                                entity.duration = local.duration;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(entity.thumbnail) && !TextUtils.isEmpty(local.thumbnail)) {
                        entity.thumbnail = local.thumbnail;
                    }
                }
                String nestedDescription;
                nested: {
                    JSONObject nestedInfo;
                    if (info != null && (nestedInfo = info.optJSONObject("info")) != null) {
                        String[] candidates = {nestedInfo.optString("description", null), nestedInfo.optString("plot", null),
                                nestedInfo.optString("overview", null), nestedInfo.optString("synopsis", null),
                                nestedInfo.optString("summary", null)};
                        for (int c = 0; c < 5; c++) {
                            nestedDescription = cleanText(candidates[c]);
                            if (!TextUtils.isEmpty(nestedDescription)) {
                                break nested;
                            }
                        }
                        nestedDescription = null;
                    } else {
                        nestedDescription = null;
                    }
                }
                // The first non-empty of 19 cleaned candidates wins: top-level fields, then info
                // fields, then the nested info description.
                String[] candidates = {json.optString("description", null), json.optString("plot", null),
                        json.optString("plot_en", null), json.optString("overview", null),
                        json.optString("movie_plot", null), json.optString("short_plot", null),
                        json.optString("synopsis", null), json.optString("summary", null),
                        json.optString("desc", null), info != null ? info.optString("description", null) : null,
                        info != null ? info.optString("plot", null) : null,
                        info != null ? info.optString("plot_en", null) : null,
                        info != null ? info.optString("overview", null) : null,
                        info != null ? info.optString("movie_plot", null) : null,
                        info != null ? info.optString("short_plot", null) : null,
                        info != null ? info.optString("synopsis", null) : null,
                        info != null ? info.optString("summary", null) : null,
                        info != null ? info.optString("desc", null) : null, nestedDescription};
                int candidateIndex = 0;
                String description;
                while (true) {
                    if (candidateIndex >= 19) {
                        description = null;
                        break;
                    }
                    description = cleanText(candidates[candidateIndex]);
                    if (!TextUtils.isEmpty(description)) {
                        break;
                    }
                    candidateIndex++;
                }
                if (TextUtils.isEmpty(description) && local != null) {
                    description = cleanHtmlText(local.plot);
                }
                if (!TextUtils.isEmpty(description)) {
                    entity.setPlot(description);
                }
                parsed.add(entity);
                ((List) bySeason.computeIfAbsent(seasonNumber, new ResultMapper(13))).add(entity);
            }
        }
    }

    /**
     * Marks the whole series watched or unwatched: sets serie.favorite, animates or rebuilds
     * action 204, writes through FilmsBackgroundTask on ioExecutor, queues a Trakt history entry
     * (with the current time in ISO UTC when watched) and toasts with originalName or title.
     * Nothing happens without a series and both ids.
     */
    public final void setSerieWatched(boolean watched, boolean fromCallback) {
        if (!canMarkWatched()) {
            return;
        }
        SerieEntity current = this.serie;
        if (current != null) {
            current.favorite = watched;
        }
        View actions;
        if (animateActionButton(204L, watched, R.string.trakt_action_mark_watched,
                R.string.trakt_action_mark_unwatched,
                R.drawable.ic_check_circle_outline,
                R.drawable.ic_trakt_watched_badge) && (actions = traktActionsRecycler) != null) {
            actions.postDelayed(new SerieDetailsScreenRunnable(this, 7), 360L);
        } else {
            refreshActionButtons();
        }
        if (this.serie != null) {
            long currentUserId = userId;
            if (currentUserId != -1L && playlistId != -1L) {
                SyncDaoImpl syncDao = com.bumptech.glide.e_2.d(currentUserId, this, fromCallback);
                SerieEntity target = this.serie;
                long currentPlaylistId = playlistId;
                FilmsBackgroundTask task = new FilmsBackgroundTask(this, watched, syncDao, currentPlaylistId, target);
                ioExecutor.execute(task);
            }
        }
        MediaIds traktItem = getTraktItem();
        if (canSyncWithTrakt() && traktItem != null && this.serie != null) {
            TraktActionQueue queue = traktRepository.localCache;
            long currentUserId = userId;
            long currentPlaylistId = playlistId;
            String watchedAt = watched ? TraktSyncUtils.formatIsoUtc(System.currentTimeMillis()) : null;
            int seriesId = this.serie.providerId;
            queue.enqueueHistory(currentUserId, currentPlaylistId, ContentType.TV, traktItem, watched, watchedAt, true, null, null, seriesId);
        }
        int messageRes = watched ? R.string.toast_item_marked_as_watched
                : R.string.toast_item_unmarked_as_watched;
        SerieEntity named = this.serie;
        String title = "";
        if (named != null) {
            boolean empty = TextUtils.isEmpty(named.originalName);
            SerieEntity latest = this.serie;
            if (!empty) {
                title = latest.originalName;
            } else if (!TextUtils.isEmpty(latest.title)) {
                title = this.serie.title;
            }
        }
        PlaylistUtils.makeWaveToast(this, getString(messageRes, title), 0).show();
    }

    /**
     * Inserts the episodes, migrates watch history, links the TMDB id, reloads progress into
     * progressByEpisodeId and rereads the series' episodes from the database, so merged local rows
     * are included. The grouped rows, or fallback when that read is empty, are posted as
     * SerieUpdateTask kind 6 and returned. Empty input or any exception returns fallback without
     * posting.
     */
    public final Map saveEpisodesToDb(int seriesId, ArrayList episodes, HashMap fallback) {
        if (!episodes.isEmpty()) {
            SystemClock.elapsedRealtime();
            try {
                SystemClock.elapsedRealtime();
                database.episodeDao().insertAll(episodes);
                SystemClock.elapsedRealtime();
                SystemClock.elapsedRealtime();
                Context applicationContext = getApplicationContext();
                PlaylistSyncUtils.migrateWatchHistory(userId, playlistId, applicationContext, String.valueOf(seriesId));
                SystemClock.elapsedRealtime();
                SystemClock.elapsedRealtime();
                linkTmdbId(seriesId);
                SystemClock.elapsedRealtime();
                SystemClock.elapsedRealtime();
                ArrayList progressRows = database.episodeProgressDao().getProgressBySeries(userId, playlistId, String.valueOf(seriesId));
                SystemClock.elapsedRealtime();
                progressByEpisodeId.clear();
                int count = progressRows.size();
                int index = 0;
                while (index < count) {
                    Object row = progressRows.get(index);
                    index++;
                    EpisodeProgressEntity entity = (EpisodeProgressEntity) row;
                    progressByEpisodeId.put(entity.getEpisodeId(), entity);
                }
                HashMap grouped = groupBySeason(database.episodeDao().getEpisodesForSeries(userId, playlistId, String.valueOf(seriesId)));
                if (grouped.isEmpty()) {
                    grouped = fallback;
                }
                episodes.size();
                progressRows.size();
                SystemClock.elapsedRealtime();
                mainHandler.post(new SerieUpdateTask(this, grouped, 6));
                return grouped;
            } catch (Exception e) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Switches between logo and title text. Without animation one is shown and the other gone;
     * with animation both are visible while they cross-fade over 220 ms, and ViewActionRunnable
     * runs on the faded view at the end.
     */
    public final void applyHeaderVisibility(boolean showLogo, boolean animate) {
        View logo = titleLogoView;
        if (logo != null) {
            View title = titleView;
            if (title != null) {
                if (!animate) {
                    logo.setAlpha(1.0F);
                    title.setAlpha(1.0F);
                    logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
                    title.setVisibility(showLogo ? View.GONE : View.VISIBLE);
                    return;
                }
                if (showLogo) {
                    logo.animate().cancel();
                    title.animate().cancel();
                    logo.setAlpha(0.0F);
                    logo.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    title.setAlpha(1.0F);
                    title.animate().alpha(0.0F).setDuration(220L).withEndAction(new ViewActionRunnable(title, 17)).start();
                    logo.animate().alpha(1.0F).setDuration(220L).start();
                    return;
                }
                logo.animate().cancel();
                title.animate().cancel();
                title.setAlpha(0.0F);
                title.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
                logo.setAlpha(1.0F);
                logo.animate().alpha(0.0F).setDuration(220L).withEndAction(new ViewActionRunnable(logo, 18)).start();
                title.animate().alpha(1.0F).setDuration(220L).start();
            }
        }
    }

    /**
     * Queues SerieUpdateTask kind 4 for the entity on ioExecutor; local playlists and a missing
     * database skip it.
     */
    public final void persistSerie(SerieEntity entity) {
        if (database != null && !localPlaylist) {
            ioExecutor.execute(new SerieUpdateTask(this, entity, 4));
        }
    }
}
