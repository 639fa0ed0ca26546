/*
 * Drives the films and series browser: a side menu, a rail of groups (groupRecyclerView with the
 * GroupAdapter filmsAdapter) and a paged grid (contentRecycler with the FilmAdapter groupAdapter),
 * plus a details panel for the focused item. onCreate binds the views, wires the adapters, menu,
 * broadcast receivers and session observers, reads the launch extras and posts the first section
 * load. A section load reads groups on the single-thread executor; commitGroups then opens the
 * remembered or first group through the parental lock check, and loadContent fills allItems, of
 * which updateAdapter shows the first 50 and loadMore appends the rest. Each background result
 * comes back through runOnUiThread and is dropped when a newer request has replaced it, judged by
 * a generation counter or by the triple that beginRequest records. Database writes go through
 * runWithRetry on a shared two-thread pool, and group edits are announced by local broadcasts that
 * this activity's own receivers hear.
 */
package com.albevo.wave_iptv;

import app.expand.PortalWrap;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.h_2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.EpisodeActionDaoImpl;
import account.PremiumManager;
import account.SessionManager;
import app.core.AppUtils;
import app.sync3.PlaylistSyncUtils;
import app.core.PlaylistCloner;
import app.core.PlaybackListener;
import app.core.TokenStateMachine;
import app.epg3.ChannelHistoryManager;
import app.epg3.DeferredTask;
import app.epg3.DownloadTask;
import app.epg3.FilmsGroupActionTask;
import app.epg3.FilmAdapter;
import app.epg3.FilmsActionTask;
import app.epg3.FilmsBroadcastReceiver;
import app.epg3.FilmsCallback;
import app.epg3.FilmsFocusStateListener;
import app.epg3.FilmsNavigationKeyListener;
import app.epg3.FilmsMenuClickListener;
import app.epg3.FilmsPageLoader;
import app.epg3.FilmsSortComparator;
import app.epg3.GroupAdapter;
import app.epg3.GroupFocusRunnable;
import app.epg3.GroupSnapshot;
import app.epg3.PlaylistGroupsSnapshot;
import app.epg3.ItemBatch;
import app.epg3.VodGroupAdapter;
import app.filter.GroupFilter;
import app.groupmenu.Playlist;
import app.history.ChannelSyncManager;
import app.http.BitrateSample;
import app.ratings.XtreamApiClient;
import app.sports.WatchSyncHelper;
import app.sports.IdFilter;
import app.ui.ContentType;
import app.ui.state.UpdateState;
import backdrop.ItemViewHolder;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import paging.PageCallback;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The films and series browser: a side menu, a rail of groups and a paged grid of the selected
 * group's films or series, with a details panel for the focused item. Started by the splash
 * screen with "initialContentType" (films/series), "openMyWave", "focusTarget", or from the TV
 * home with "tv_home_root_section" and "tv_home_focus_item_id".
 */
public class FilmsActivity extends BaseActivity implements FilmsCallback {

    // Special playlist ids: a real playlist id is positive, -1 means none selected.
    public static final long NO_PLAYLIST_ID = -1L;
    /**
     * Used as the first id of the request triple while the favorites view loads, so isSpecialId
     * treats the screen as spanning playlists and startLoading keeps it instead of adopting the
     * session's playlist.
     */
    public static final long FAVORITES_PLAYLIST_ID = -2L;
    /**
     * Passed as the second id of the history request triple and handed to FilmsRequestRunnable;
     * like the favorites id it is below -1, so isSpecialId is true for it.
     */
    public static final long HISTORY_PLAYLIST_ID = -3L;
    /**
     * Grid page length: updateAdapter shows the first 50 items, loadMore appends 50 at a time,
     * reloadPage and getPage slice by it, and checkLoadMore asks for more when one of the last 12
     * shown items becomes visible.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * Layout, sort, filter and last-group keys live here, most suffixed per profile by
     * withUserSuffix; the last screen is written by setSection and openMyWave to the separate
     * "IPTVPrefs" file instead.
     */
    public static final String PREFS_NAME = "WaveIPTVPrefs";
    /**
     * readLaunchExtras maps it through normalizeType, so any value other than a series spelling
     * opens films.
     */
    public static final String EXTRA_INITIAL_CONTENT_TYPE = "initialContentType";
    /**
     * Read with a default of false, so an intent delivered to onNewIntent without it switches My
     * Wave off.
     */
    public static final String EXTRA_OPEN_MY_WAVE = "openMyWave";
    public static final String EXTRA_FOCUS_TARGET = "focusTarget";
    /**
     * Read only by getRootSectionExtra, which turns an empty value into null and normalises the
     * rest to a section name.
     */
    public static final String EXTRA_ROOT_SECTION = "tv_home_root_section";
    /**
     * Read as an int; only a positive id becomes anchorId, the item focusSavedItem looks for after
     * a load.
     */
    public static final String EXTRA_FOCUS_ITEM_ID = "tv_home_focus_item_id";
    /**
     * Read only when the focus item id is positive; true switches the screen to the series section
     * before anything loads.
     */
    public static final String EXTRA_FOCUS_ITEM_IS_SERIE = "tv_home_focus_item_is_serie";

    /**
     * Shared by animateViewsVisibility and animateDetailsPanel; static, so every instance uses the
     * same interpolator object.
     */
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public static final DecelerateInterpolator UNLOCK_INTERPOLATOR = new DecelerateInterpolator(2.0f);
    /**
     * The label fade curve of animateMenu.
     */
    public static final DecelerateInterpolator menuInterpolator = new DecelerateInterpolator(1.5f);
    public static final DecelerateInterpolator groupInterpolator = new DecelerateInterpolator(1.5f);
    /**
     * Sleeps runWithRetry takes after each locked-database failure: a task runs up to six times,
     * sleeping 250, 500, 1000, 2000 and 4000 ms between tries (7750 ms in all), and the sixth lock
     * failure is rethrown.
     */
    public static final long[] RETRY_DELAYS_MS = {250L, 500L, 1000L, 2000L, 4000L};
    /**
     * Static, so it counts across every instance; clearStaticCaches advances it.
     */
    public static final AtomicLong requestSequence = new AtomicLong();
    /**
     * Static and shared by every instance; invalidateCaches and removeFromCache lock on the map
     * itself before touching it, and its keys are group ids as strings.
     */
    public static final HashMap groupCache3 = new HashMap();
    /**
     * Two threads shared by every instance for runInBackground and runWithRetry; unlike executor
     * it is not shut down in onDestroy, so writes already queued still run after the screen
     * closes.
     */
    static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2);

    // Views
    public DrawerLayout drawerLayout;
    /**
     * bindViews points contentRecycler, contentRecyclerView, listView and resultsView at the same
     * grid view, so a change through any of them affects all.
     */
    public RecyclerView contentRecycler;
    public RecyclerView contentRecyclerView;
    /**
     * groupRecycler is set to the same rail view by bindViews.
     */
    public RecyclerView groupRecyclerView;
    public RecyclerView groupRecycler;
    public View listView;
    /**
     * The text of the message area; showEmptyMessage, showError and clearHintText write it.
     */
    public TextView emptyMessageView;
    /**
     * errorView is the same view, so errors and the empty state share one area.
     */
    public View emptyView;
    public View errorView;
    public View loadingView;
    /**
     * Left null by bindViews; applySectionTitle and resetProfileHeader write to it only when it is
     * a TextView, so section titles otherwise live only in currentTitle.
     */
    public View headerView2;
    public View placeholderView;
    public View contentContainer;
    public View contentView2;
    public View contentPanel;
    /**
     * contentPanel is the same view; animateDetailsPanel fades it in.
     */
    public View detailsPanel;
    public View backdropImage;
    public TextView filmTitleView;
    public TextView activePlaylistLabelView;
    /**
     * Shows "n / total" for the selected grid position, written by updatePositionLabel.
     */
    public TextView categoryPositionView;
    /**
     * refreshCountText writes a number here only when the view is a TextView and hides it when the
     * total is zero.
     */
    public View countView;
    /**
     * Parent of the menu rows: wireMenu gives focus listeners only to rows that are its direct
     * children, and the menu label and focus helpers walk only its direct children.
     */
    public View staticMenuView;
    public View firstFocusView;
    public View anchorView;
    public View defaultFocusView;
    public View overlayView;
    public View resultsView;
    /**
     * Set by applyFocusState and onItemFocused; restoreFocus returns to it while it is still
     * shown, else to the grid.
     */
    public View lastFocusedView;
    public View myWaveUpdateStatusContainer;
    /**
     * dismissOverlay dismisses it and sets it to null; onBackPressed closes a showing popup before
     * anything else.
     */
    public PopupWindow popupWindow;
    public Dialog errorDialog;
    public WeakReference<View> activityRef;
    public ItemViewHolder backdropLayer;

    // Adapters and helpers
    public GroupAdapter filmsAdapter;
    /**
     * The grid's adapter; its items are always a prefix of allItems (the first loadedCount
     * entries), which replaceItem and getItemAt rely on when they index both lists by the same
     * position.
     */
    public FilmAdapter groupAdapter;
    /**
     * The history list's adapter; while it is the grid's adapter in history mode, showsHistoryList
     * is true and counts come from it instead of groupAdapter.
     */
    public films.adapter.FilmAdapter groupAdapter2;
    public FilmAdapter gridAdapter2;
    public WatchSyncHelper customGroupAdapter;
    public VodGroupAdapter contentFilter;
    public Object contentAdapter2;
    public Object currentGroupAdapter;
    public Object dataSource;
    public DeferredTask dataController;
    public DownloadTask contentLoader2;
    public IdFilter contentLoader;
    public Object focusHelper;
    public EpisodeActionDaoImpl imageLoader;
    public Object animationHelper;
    public Object loadingState;
    public PlaybackListener refresher;
    public IdFragment idFragment;
    public DirectUrlFragment directUrlFragment;
    public FilmsBroadcastReceiver broadcastReceiver;

    // Data access and session
    public AppDatabase database;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    /**
     * sessionManager is the same instance, set right after it in onCreate.
     */
    public SessionManager playlistSession;
    public SessionManager sessionManager;
    public SessionManager profileManager;
    public TokenStateMachine contentComparator = new TokenStateMachine();
    public final BitrateSample clock = new BitrateSample();
    public XtreamApiClient cachedCredentials;
    public Context appContext;
    /**
     * Single thread, so group loads, content loads, title lookups and lock checks run one at a
     * time in the order they were queued; onDestroy shuts it down and isExecutorAlive reports
     * that.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * All three handlers post to the main looper; onDestroy removes every message from each of
     * them.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds pendingFocusTask; cancelPendingFocus removes it from this handler only.
     */
    public Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public Handler delayHandler2 = new Handler(Looper.getMainLooper());
    public io.reactivex.disposables.CompositeDisposable compositeDisposable;

    // Request counters: each load takes a new value and results of an older value are dropped.
    public final AtomicLong activeRequestId = new AtomicLong();
    /**
     * Generation of history loads: openWatchHistory advances it and onHistoryLoaded ignores any
     * request id other than the latest.
     */
    public final AtomicLong requestCounter = new AtomicLong();
    /**
     * Generation of group loads: startGroupLoad advances it and drops a result whose generation is
     * no longer the latest.
     */
    public final AtomicLong requestCounter2 = new AtomicLong();
    public final AtomicLong requestCounter3 = new AtomicLong();
    /**
     * Generation of favorites loads: showFavorites advances it and drops a result once a newer
     * load began or the favorites view was left.
     */
    public final AtomicLong requestCounter4 = new AtomicLong();
    public final AtomicLong requestVersion = new AtomicLong();
    public final AtomicLong reloadGeneration = new AtomicLong();
    public final AtomicLong pageSequence = new AtomicLong();
    public final AtomicLong groupNames = new AtomicLong();
    /**
     * True from startLoading until onGroupsCommitted, onLoadingFinished or onHistoryLoaded clears
     * it.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean();
    /**
     * selectCategory writes it and loadCategory reopens the group of that name from it.
     */
    public final AtomicReference<String> currentCategory = new AtomicReference<>();

    // Caches and pending work
    public final ArrayList<Object> allItems = new ArrayList<>();
    public final ArrayList<DownloadTask> groupResults = new ArrayList<>();
    /**
     * Despite the name it holds the per-entity-key values sortItems uses for the "date_ajout"
     * order, such as history ranks written by updateHistoryMap.
     */
    public final HashMap activeFilters = new HashMap();
    public final Set<Long> activeGroupIds = new HashSet<>();
    public final Set activeKeys = new HashSet();
    /**
     * Keyed by group id as a string; refresh, reloadGroupCache and clearForPlaylist clear it,
     * refreshGroup and removeFromCache drop one group.
     */
    public final HashMap pageCache = new HashMap();
    /**
     * clearForPlaylist removes an entry by playlist id, boxed to a Long key.
     */
    public final HashMap groupCache = new HashMap();
    /**
     * Holds the user's playlists under "playlists", written by showPlaylistChooser on the executor
     * and read by getPlaylistsCached.
     */
    public final HashMap groupCache2 = new HashMap();
    public final HashMap imageCache = new HashMap();
    public final HashMap imageCache2 = new HashMap();
    public final ConcurrentHashMap entityCache = new ConcurrentHashMap();
    public final ConcurrentHashMap cachedLoads = new ConcurrentHashMap();
    public final ConcurrentHashMap loadingStates = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingRetries = new ConcurrentHashMap();
    public final ConcurrentHashMap retryAttempts = new ConcurrentHashMap();
    /**
     * Keys added by updatePageState (group id), markLoaded ("playlistId:type") and trackSeriesLoad
     * ("user:playlist:label"); clearForPlaylist empties it.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> loadedKeys = ConcurrentHashMap.newKeySet();
    public final Set inFlightKeys = ConcurrentHashMap.newKeySet();
    public final Set pendingEntityIds = ConcurrentHashMap.newKeySet();
    public final Set pendingPlaylists = ConcurrentHashMap.newKeySet();
    public final Set loadedSections = ConcurrentHashMap.newKeySet();
    /**
     * The bundle onCreate received; tryResumeFromSavedState posts the restore task again while it
     * is not null.
     */
    public BaseBundle savedState;
    /**
     * The one outstanding focus retry: scheduleFocusRetry replaces it on the grid view's queue,
     * and scheduleAction reposts it on mainHandler after a delay.
     */
    public Runnable pendingAction;
    /**
     * Run at most once: runAfterDrawerClose and restorePendingAction clear it before running it.
     */
    public Runnable pendingCallback;
    /**
     * A timeout queued on mainHandler; dismissLoadingDialog removes it and clears the field.
     */
    public Runnable pendingTimeoutRunnable;
    /**
     * Posted on mainHandler2; cancelPendingFocus removes it from there.
     */
    public GroupFocusRunnable pendingFocusTask;
    public Object pendingSelection;
    public Object pendingRequest;
    /**
     * Set by openGroup before the lock check, so it names the group asked for even when the PIN is
     * then refused.
     */
    public GroupEntity currentGroup;
    public GroupEntity pendingFocusGroup;
    public DownloadTask currentItem;
    public Object selectedEntity;
    public Object selectedSource;
    public Object currentSection;
    public Object serie;
    public Animator detailsAnimator;
    public Animator fadeAnimator2;
    public Animator focusAnimator;

    // Screen state
    public String contentType = "films";
    public String groupContentType = "films";
    public String activeFilter = "films";
    public String defaultFilter = "films";
    public String categoryFilter;
    public String currentTitle;
    public String baseTitle;
    public String groupTitle;
    public String groupLabel;
    /**
     * Mirrors contentType; readLaunchExtras, startGroupLoad and setSection set both together.
     */
    public String searchQuery = "films";
    public String groupsQuery;
    /**
     * A sort key, optionally followed by ":desc" for the reversed order: "nom", "date_sortie",
     * "date_ajout", "ordre_playlist" or "note", e.g. "note:desc".
     */
    public String sortOrder = "nom";
    public String activeTag;
    public String filterKey;
    public String currentFilterKey;
    public String lastRequestKey;
    public String selectedCategory;
    public String openSubtitlesFileId;
    /**
     * A positive playlist id, or a special id below -1 while favorites or history span playlists;
     * startLoading only replaces it with the session's playlist when it is not special.
     */
    public long currentPlaylistId = NO_PLAYLIST_ID;
    public long playlistId = NO_PLAYLIST_ID;
    public long profileId = -1L;
    public long activePlaylistVersion = -1L;
    public long selectedGroupId = -1L;
    public long selectedEntityId = -1L;
    public long currentItemId = -1L;
    /**
     * The item to focus once a list loads; focusSavedItem resets it to -1 only when it finds the
     * item, so an id not yet loaded waits for the next load.
     */
    public long anchorId = -1L;
    public long lastFetchId;
    /**
     * Uptime of the last back press; restoreScrollOffsets only applies offsets whose token equals
     * it, that is when no back press came after the token was taken.
     */
    public long lastBackPress;
    public long lastDetailsTime;
    public long lastLoadTime;
    public long refreshTime;
    public long refreshVersion;
    public long requestGeneration;
    /**
     * Uptime deadline before which handleDpadKey swallows every key; e.g. onGroupMenuShown at
     * uptime 10000 blocks keys until 10350.
     */
    public long inputBlockedUntil;
    /**
     * Until this uptime tryFocusItem fails at once, so focus retries keep running past the
     * suspension.
     */
    public long focusSuspendedUntil;
    /**
     * The number of items the current list has in all (for paged loads, the count query's answer);
     * labels show the larger of it and the shown count.
     */
    public int totalCount;
    /**
     * How many entries of allItems the grid shows; 0 after resetForNewLoad.
     */
    public int loadedCount;
    /**
     * The last selected grid position; resolveIndex clamps it to the list, e.g. 80 with 50 shown
     * gives 49.
     */
    public int browsePosition;
    public int focusedPosition;
    public int committedPosition;
    public int currentIndex;
    public int currentPage;
    public int firstVisible;
    public int firstVisibleRow;
    public int scrollPosition = -1;
    public int lastFocusedPosition = -1;
    public int savedMenuVisibility;
    public int lastFocusedViewId = View.NO_ID;
    /**
     * Holds a view id, not a grid position: applyPendingFocus looks it up with findViewById,
     * focuses it and resets it to -1.
     */
    public int focusIndex = -1;
    public int selectedIndex = -1;
    public int scrollOffset;
    public int selectedTab;
    public int filterType;
    public int depth;
    public int retryCount = 1;
    public int headerMode;
    /**
     * Written by setupGridLayout with the span it applies (1 in list mode).
     */
    public int columnCount = -1;
    public int columnCount2;
    /**
     * The menu's alpha while it is closed; updateStaticMenuAlpha uses 1.0 while it is open.
     */
    public float savedMenuAlpha = 1.0f;
    public boolean isActive;
    public boolean isActive2;
    public boolean autoRestore;
    /**
     * showFavorites, openWatchHistory, openMyWave, setSection and releaseResources each set these
     * three flags so at most one of them is true.
     */
    public boolean favoritesMode;
    public boolean historyMode;
    public boolean myWaveMode;
    /**
     * One-shot: focusLaunchTarget clears it the first time a list is shown and focuses the grid
     * then.
     */
    boolean focusFilmsOnLaunch;
    public boolean gridActive;
    /**
     * Read by loadPreferences from the per-type layout mode (2 is grid); false puts
     * setupGridLayout in a single column.
     */
    public boolean isGridMode;
    /**
     * Compact grids have six columns; otherwise tablets get five and phones four.
     */
    public boolean compactGridMode;
    /**
     * More items exist beyond loadedCount; loadMore, checkLoadMore and the DOWN key in the last
     * row act only while it is true.
     */
    public boolean hasMore;
    /**
     * Guards loadMore against running twice; in the all-groups mode it stays true until applyPage
     * receives the page.
     */
    public boolean loadingMore;
    public boolean loading;
    public boolean dataLoading;
    public boolean contentPending;
    public boolean detailsPending;
    public boolean detailsVisible;
    public boolean hasDetailsAnimation;
    public boolean hasError;
    public boolean hasFavorites;
    public boolean hasLoaded;
    public boolean hasAdapterData;
    public boolean hasPendingLoad;
    /**
     * When set, applyPendingFocus focuses browsePosition in preference to focusIndex and clears
     * the flag.
     */
    public boolean hasSavedPosition;
    public boolean hideWatched;
    public boolean isDestroying;
    public boolean destroyed;
    public boolean isDirty;
    public boolean isEmptyPending;
    // The sort dialog's order switch (CheckedChangeListener kind 4): on, the order is reversed (":desc").
    public boolean isFilterActive;
    public boolean isMenuOpen;
    public boolean isMenuShown;
    public boolean isRefreshing;
    public boolean isStarted;
    public boolean isTablet;
    public boolean alwaysSort;
    /**
     * Set by loadPreferences from the per-profile scope key, and by the chooser's "all playlists"
     * row.
     */
    public boolean allPlaylistsForSpecial;
    /**
     * While true, the playlist chooser checks its "all playlists" row instead of the current
     * playlist.
     */
    public boolean allPlaylistsSelected;
    public boolean blockedFilms;
    public boolean blockedSeries;
    public boolean cancelled;
    public boolean cancelled2;
    public boolean categoryChanged;
    public boolean deferredUpdate;
    public boolean loadingProgress;
    public boolean progressLoaded;
    public boolean progressReloadPending;
    public boolean openedGroupManagement;
    /**
     * Set when a details screen is started; resumePlaybackIfNeeded clears it for the selected
     * group and redraws the grid.
     */
    public boolean openingDetails;
    /**
     * Both pending reload flags are cleared together by onResume, which then loads once.
     */
    public boolean pendingPlaylistReload;
    public boolean pendingProfileReload;
    public boolean pendingRefresh2;
    /**
     * Set by scheduleRefresh2 while the screen is not resumed; onResume consumes it and loads
     * before looking at the other pending flags.
     */
    public boolean reloadOnResume;
    public boolean screenActive;
    public boolean offlineMode;
    /**
     * requestUnlock sets it once the PIN passes; nothing in this class clears it.
     */
    public boolean groupMenuUnlocked;
    public boolean resumed;
    /**
     * True while the rename dialog is open; finishRename clears it on every way out.
     */
    public boolean renamingGroup;
    // The history list fades in when it is filled (BackgroundTaskRunner kind 1); no setting of the tree turns it on.
    public boolean animateLists;

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_films);
        appContext = getApplicationContext();
        // getInstance may yield null here, which the DAO lookups below guard against; db() fetches
        // it again later.
        database = AppDatabase.getInstance(appContext);
        if (database != null) {
            groupDao = database.groupDao();
            groupVisibilityDao = database.groupVisibilityDao();
        }
        playlistSession = SessionManager.getInstance(appContext);
        sessionManager = playlistSession;
        imageLoader = EpisodeActionDaoImpl.getInstance(appContext);
        // Smallest width of 600 dp or more counts as a tablet, which gives five grid columns
        // instead of four.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Kept so tryResumeFromSavedState can tell a recreated screen from a fresh one.
        savedState = savedInstanceState;
        // The order matters: adapters attach to the recyclers bindViews finds, and wireMenu needs
        // staticMenuView. loadPreferences runs before readLaunchExtras, so the layout mode read
        // here is the default type's; setSection reads the preferences again for the section it
        // opens.
        bindViews();
        setupAdapters();
        wireMenu();
        registerReceivers();
        observeSession();
        loadPreferences();
        readLaunchExtras(getIntent());
        screenActive = true;
        // Case 4 restores the saved section or the one the intent asks for.
        mainHandler.post(new FilmsActionTask(this, 4));
    }

    /** Looks up the views of activity_films; all are optional except the two lists. */
    void bindViews() {
        // The first child of the content frame is the layout's root; only when it is a
        // DrawerLayout do the drawer methods act.
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (root instanceof DrawerLayout) {
            drawerLayout = (DrawerLayout) root;
        }
        contentRecycler = findViewById(R.id.recyclerView);
        contentRecyclerView = contentRecycler;
        listView = contentRecycler;
        groupRecyclerView = findViewById(R.id.groupsRecyclerView);
        groupRecycler = groupRecyclerView;
        emptyMessageView = findViewById(R.id.tvEmptyMessage);
        emptyView = findViewById(R.id.emptyStateContainer);
        // Errors reuse the empty-state container rather than a view of their own.
        errorView = emptyView;
        loadingView = findViewById(R.id.loadingContainer);
        headerView2 = null; // activity_films has no section-title view; tvActivePlaylistSelector names the playlist
        activePlaylistLabelView = findViewById(R.id.tvActivePlaylistSelector);
        categoryPositionView = findViewById(R.id.tvCategoryPosition);
        countView = findViewById(R.id.tvFilmsCount);
        detailsPanel = findViewById(R.id.filmInfoContainer);
        // Both names refer to the film info container.
        contentPanel = detailsPanel;
        backdropImage = findViewById(R.id.ivBackdrop);
        filmTitleView = findViewById(R.id.tvFilmTitle);
        staticMenuView = findViewById(R.id.static_menu);
        // The My Wave fragment's container; contentView2 holds the films' own content, and the two
        // are shown in turn by openMyWave and showFilmsView.
        contentContainer = findViewById(R.id.my_wave_container);
        contentView2 = findViewById(R.id.contentContainer);
        myWaveUpdateStatusContainer = findViewById(R.id.vodMyWaveUpdateStatusContainer);
        firstFocusView = findViewById(R.id.menuFilmsClickable);
        anchorView = findViewById(R.id.btnFavorites);
        // The films menu row is both the first and the default focus target.
        defaultFocusView = firstFocusView;
        placeholderView = findViewById(R.id.progressBar);
        overlayView = findViewById(R.id.loadingModal);
        resultsView = contentRecycler;
    }

    void setupAdapters() {
        groupAdapter = new FilmAdapter(this, this, new ArrayList(), 0);
        if (contentRecycler != null) {
            // The span set here comes before loadPreferences, so compact mode is not yet read;
            // setupGridLayout applies the right count later.
            contentRecycler.setLayoutManager(new GridLayoutManager(this, gridColumnCount()));
            contentRecycler.setAdapter(groupAdapter);
            contentRecycler.setOnKeyListener(new app.epg3.FilmsKeyListener(contentRecycler, 0));
            contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolling checks for paging; scrolling up never loads a page.
                    if (dy > 0) {
                        checkLoadMore(FilmsActivity.this);
                    }
                }
            });
        }
        filmsAdapter = new GroupAdapter(this, this, new ArrayList<GroupEntity>(), new h_2(this));
        if (groupRecyclerView != null) {
            // A vertical list of group rows.
            groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            groupRecyclerView.setAdapter(filmsAdapter);
        }
    }

    /** Menu rows and buttons, each with the action code FilmsMenuClickListener handles. */
    void wireMenu() {
        // Pairs of view id and the action code FilmsMenuClickListener runs; the favourites menu
        // row and the favourites button share code 19.
        int[][] menu = {
                {R.id.menuMyWaveVodClickable, 15}, {R.id.menuFilmsClickable, 13},
                {R.id.menuSeriesClickable, 14}, {R.id.menuFavorisClickableEpg, 19},
                {R.id.menuChainesClickable, 18}, {R.id.menuMyWaveClickable, 16},
                {R.id.menuSportsClickable, 17}, {R.id.menuSearchClickable, 10},
                {R.id.menuSettingsClickable, 11}, {R.id.btnSort, 8}, {R.id.btnHistory, 9},
                {R.id.btnFavorites, 19}, {R.id.btnClearAll, 1}, {R.id.btnManageProfiles, 6},
                {R.id.btnGroupFilter, 20}, {R.id.btnExit, 5}};
        ArrayList<View> items = new ArrayList<>();
        for (int[] entry : menu) {
            View view = findViewById(entry[0]);
            // Rows missing from the layout are skipped, so the same table serves layouts that lack
            // some of them.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new FilmsMenuClickListener(this, entry[1]));
            // Only direct children of the static menu join the focus and key handling below;
            // buttons elsewhere get just the click listener.
            if (view.getParent() == staticMenuView) {
                items.add(view);
            }
        }
        // FilmsFocusListener walks 11 menu slots; unused slots stay null.
        int slots = Math.max(11, items.size());
        // Sized to at least 11; with more rows every row still gets a slot.
        View[] itemArray = new View[slots];
        TextView[] labelArray = new TextView[slots];
        for (int i = 0; i < items.size(); i++) {
            itemArray[i] = items.get(i);
            // A row that is itself a TextView serves as its own label; other rows leave a null
            // label slot.
            labelArray[i] = items.get(i) instanceof TextView ? (TextView) items.get(i) : null;
        }
        app.epg3.FilmsFocusListener focusListener =
                new app.epg3.FilmsFocusListener(this, labelArray, staticMenuView, itemArray, new View[slots]);
        // Key handling of FilmsNavigationKeyListener: 6+ moves along the menu rows, 1 the header,
        // 5 the sort button, 2 the clear button.
        for (View item : items) {
            item.setOnFocusChangeListener(focusListener);
            item.setOnKeyListener(new FilmsNavigationKeyListener(this, 6));
        }
        if (activePlaylistLabelView != null) {
            activePlaylistLabelView.setOnKeyListener(new FilmsNavigationKeyListener(this, 1));
            // The active playlist label opens the playlist chooser, which first loads the user's
            // playlists on the executor.
            activePlaylistLabelView.setOnClickListener(v -> showPlaylistChooser(null));
        }
        View sort = findViewById(R.id.btnSort);
        if (sort != null) {
            sort.setOnKeyListener(new FilmsNavigationKeyListener(this, 5));
        }
        View clearAll = findViewById(R.id.btnClearAll);
        if (clearAll != null) {
            clearAll.setOnKeyListener(new FilmsNavigationKeyListener(this, 2));
        }
        if (filmTitleView != null) {
            filmTitleView.setOnFocusChangeListener(new FilmsFocusStateListener(this, 0));
        }
    }

    void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // A receiver's kind is its index in this array, so the null entry keeps the later kinds
        // numbered 4 to 6 and kind 3 is never registered.
        String[] actions = {
                "com.albevo.wave_iptv.ACTION_CONTENT_WATCHED",
                "com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED",
                "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
                null,
                "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED",
                "film_progress_updated",
                "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"};
        // The list is rebuilt on each call; onDestroy unregisters every receiver it holds.
        receivers.clear();
        for (int kind = 0; kind < actions.length; kind++) {
            if (actions[kind] == null) {
                continue;
            }
            FilmsBroadcastReceiver receiver = new FilmsBroadcastReceiver(this, kind);
            lbm.registerReceiver(receiver, new IntentFilter(actions[kind]));
            receivers.add(receiver);
        }
        // The first registered receiver, the content-watched one (kind 0), or null when none
        // registered.
        broadcastReceiver = receivers.isEmpty() ? null : receivers.get(0);
    }

    /**
     * Every receiver registered by registerReceivers, so onDestroy can unregister each from the
     * local broadcast manager.
     */
    final ArrayList<FilmsBroadcastReceiver> receivers = new ArrayList<>();

    /** The active user (1) and playlist (4) drive reloads through FilmsObserver; the playlist's row (0) the title; favourites 11/12. */
    void observeSession() {
        if (playlistSession == null) {
            // Without a session nothing is observed, and the favourite observer fields stay null.
            return;
        }
        // Observers tied to this activity as lifecycle owner stop receiving updates when it is
        // destroyed.
        playlistSession.activeUserIdLive.observe(this, new app.epg3.FilmsObserver(this, 1));
        playlistSession.activePlaylistIdLive.observe(this, new app.epg3.FilmsObserver(this, 4));
        playlistSession.mappedPlaylistId.observe(this, new app.epg3.FilmsObserver(this, 0));
        app.epg3.FavoritesManager favorites = app.epg3.FavoritesManager.getOrCreate(this);
        filmFavoriteObserver = new app.epg3.FilmsObserver(this, 11);
        serieFavoriteObserver = new app.epg3.FilmsObserver(this, 12);
        favorites.filmStatus.observe(this, filmFavoriteObserver);
        favorites.serieStatus.observe(this, serieFavoriteObserver);
    }

    /** Removed by instance in stopObserving: the grid adapters observe the same favourite LiveData with this owner. */
    app.epg3.FilmsObserver filmFavoriteObserver;
    app.epg3.FilmsObserver serieFavoriteObserver;

    void readLaunchExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // A type present in the intent replaces contentType; an absent one leaves the current
        // type, which matters when onNewIntent calls this again.
        String initial = intent.getStringExtra(EXTRA_INITIAL_CONTENT_TYPE);
        if (initial != null) {
            contentType = normalizeType(initial);
            searchQuery = contentType;
        }
        myWaveMode = intent.getBooleanExtra(EXTRA_OPEN_MY_WAVE, false);
        // Focus goes to the grid on launch only when My Wave is not opened and the intent targets
        // films.
        focusFilmsOnLaunch = !myWaveMode && "films".equals(intent.getStringExtra(EXTRA_FOCUS_TARGET));
        // Only a positive playlist id overrides; -1 or 0 keeps currentPlaylistId.
        long extraPlaylistId = intent.getLongExtra("playlistId", NO_PLAYLIST_ID);
        if (extraPlaylistId > 0) {
            currentPlaylistId = extraPlaylistId;
        }
        int focusItemId = intent.getIntExtra(EXTRA_FOCUS_ITEM_ID, -1);
        if (focusItemId > 0) {
            anchorId = focusItemId;
            // The series flag is read only together with a positive focus item id.
            if (intent.getBooleanExtra(EXTRA_FOCUS_ITEM_IS_SERIE, false)) {
                contentType = "series";
                searchQuery = contentType;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent first, so resolveFromDatabase later reads the extras of this intent and not
        // the launch one.
        setIntent(intent);
        readLaunchExtras(intent);
        // The section is reopened from the new extras, which reloads its content.
        openSection(myWaveMode ? "mywave" : contentType);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        autoRestore = true;
        // A deferred refresh wins; otherwise a pending playlist or profile change triggers a
        // single load and both flags are cleared together.
        if (reloadOnResume) {
            reloadOnResume = false;
            startLoading();
        } else if (pendingPlaylistReload || pendingProfileReload) {
            pendingPlaylistReload = false;
            pendingProfileReload = false;
            startLoading();
        }
    }

    @Override
    protected void onPause() {
        // With resumed false, isActive turns false and scheduleRefresh2 defers its reload to
        // onResume.
        resumed = false;
        autoRestore = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // My Wave is saved as "browse"; the saved section and type are strings under the keys
        // "section" and "type".
        outState.putString("section", favoritesMode ? "favorites" : historyMode ? "history" : "browse");
        outState.putString("type", contentType);
    }

    @Override
    public void onDestroy() {
        // The flags are set first so callbacks still running during teardown can see the screen is
        // closing.
        isDestroying = true;
        destroyed = true;
        screenActive = false;
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        for (FilmsBroadcastReceiver receiver : receivers) {
            lbm.unregisterReceiver(receiver);
        }
        receivers.clear();
        // Queued posts of all three handlers are removed, including focus retries and delayed
        // loads.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler2.removeCallbacksAndMessages(null);
        delayHandler2.removeCallbacksAndMessages(null);
        dismissOverlays();
        // shutdownNow interrupts a running load and drops queued ones; results already posted to
        // the UI thread still arrive and check isFinishing.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings (4), details (2) and playlist changes (3) may change what the grid shows.
        if (requestCode == 2) {
            refreshContent();
        } else if (requestCode == 3 || requestCode == 4) {
            startLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count is passed on but handleDpadKey does not use it; unhandled keys fall to
        // the default handling.
        if (handleDpadKey(this, keyCode, event.getRepeatCount(), event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Recorded before anything else, so a pending scroll restore carrying an older token is
        // dropped from here on.
        lastBackPress = SystemClock.uptimeMillis();
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissOverlays();
            return;
        }
        // In favorites, history or My Wave, back returns to the grid of the current type instead
        // of leaving the screen.
        if (myWaveMode || favoritesMode || historyMode) {
            openSection(contentType);
            return;
        }
        // On the rail back moves to the menu, in the grid to the selected group; otherwise the
        // screen closes.
        if (onGroupRailBack()) {
            return;
        }
        super.onBackPressed();
    }

    int gridColumnCount() {
        // E.g. a phone in compact mode gives 6, a tablet without it 5, a phone without it 4.
        return compactGridMode ? 6 : (isTablet ? 5 : 4);
    }

    AppDatabase db() {
        if (database == null) {
            database = AppDatabase.getInstance(getApplicationContext());
        }
        return database;
    }

    long activeUserId() {
        // -1 when there is no session; isLoggedIn treats it as no profile.
        return playlistSession != null ? playlistSession.getActiveUserId() : -1L;
    }

    long activePlaylistId() {
        return playlistSession != null ? playlistSession.getActivePlaylistId() : NO_PLAYLIST_ID;
    }

    SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    void toast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- static helpers

    /** The rating text of an entity as a number; empty, missing or malformed text counts as 0. */
    public static float parseFloatOrZero(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            // A comma is read as a decimal point: "7,5" gives 7.5, " 8 " gives 8, "abc" or ""
            // gives 0.
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Favorites, history and other virtual playlists use ids below -1. */
    public static boolean isSpecialId(long playlistId) {
        // -2 (favorites) and -3 (history) are special; -1 (none) and 0 are not.
        return playlistId < NO_PLAYLIST_ID;
    }

    public static boolean isValidId(long id) {
        return id > 0;
    }

    public static boolean isValidPlaylistId(long playlistId) {
        return playlistId > 0;
    }

    public static boolean isPlaylistUnset(long playlistId) {
        // 0 counts as unset as well as -1, though it is not one of the named ids.
        return playlistId == NO_PLAYLIST_ID || playlistId == 0;
    }

    public static boolean isFavoritesPlaylist(long playlistId) {
        return playlistId == FAVORITES_PLAYLIST_ID;
    }

    /** "series" in any case or the "SERIE" content type is series; anything else is films. */
    public static String normalizeType(String type) {
        if (type == null) {
            return "films";
        }
        String t = type.trim().toLowerCase(Locale.ROOT);
        // Lowercased with Locale.ROOT, so "SERIE", "Series" and "Séries" all give "series"; "VOD",
        // "" or any other text gives "films".
        return t.equals("series") || t.equals("serie") || t.equals("séries") ? "series" : "films";
    }

    public static String normalizeContentType(String type) {
        return normalizeType(type);
    }

    /** Sections of the menu: films, series, favorites, history, mywave; others fall to films. */
    public static String normalizeSection(String section) {
        if (section == null) {
            return "films";
        }
        // E.g. "Favoris" gives "favorites", "my_wave" gives "mywave", "Series" gives "series", and
        // "sports" falls through normalizeType to "films".
        String s = section.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "favorites":
            case "favoris":
                return "favorites";
            case "history":
            case "historique":
                return "history";
            case "mywave":
            case "my_wave":
                return "mywave";
            default:
                return normalizeType(s);
        }
    }

    /** The group table's type for a section: "SERIE" for series, "VOD" for films. */
    public static String toContentType(String type) {
        // Goes through normalizeType, so "Series" gives "SERIE" and null or "VOD" gives "VOD".
        return "series".equals(normalizeType(type)) ? "SERIE" : "VOD";
    }

    /** The section of a group type ("SERIE" → "series", "VOD" → "films"). */
    public static String toFilterName(String groupType) {
        // Trimmed and case-insensitive: " serie " gives "series"; null or "VOD" gives "films".
        return groupType != null && groupType.trim().equalsIgnoreCase("SERIE") ? "series" : "films";
    }

    public static String contentTypeForTab(int tab) {
        // Tab 1 is series; every other index, negative ones included, is films.
        return tab == 1 ? "series" : "films";
    }

    public static String normalizeKey(String key) {
        // Same result as normalizeQuery: null gives "", and " Action " gives "action".
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    public static String normalizeQuery(String query) {
        return query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
    }

    /** The text a cached search was stored under: the query trimmed, empty when none. */
    public static String cacheExpiry(String query) {
        // Only trims, keeping case: "  Drama " gives "Drama".
        return query == null ? "" : query.trim();
    }

    public static String buildCacheKey(String category) {
        // E.g. " Action" gives "films_page:action"; null gives "films_page:".
        return "films_page:" + normalizeKey(category);
    }

    public static String categoryKeyOf(String category) {
        // Unlike normalizeKey, null stays null here.
        return category == null ? null : normalizeKey(category);
    }

    /** A group name "Parent / Child" (or "Parent > Child") gives "Parent"; a plain name itself. */
    public static String toParentGroupName(String groupName) {
        if (groupName == null) {
            return null;
        }
        int slash = groupName.indexOf(" / ");
        int arrow = groupName.indexOf(" > ");
        // The earlier separator wins: "FR / Action > Kids" cuts at the slash (2) and gives "FR";
        // "Kids > FR / Action" cuts at the arrow (4) and gives "Kids". A separator at position 0
        // is not cut, so " / X" gives "/ X".
        int cut = slash >= 0 && (arrow < 0 || slash < arrow) ? slash : arrow;
        return cut > 0 ? groupName.substring(0, cut).trim() : groupName.trim();
    }

    /** The section the TV home asked for (favorites, history, films, series), or null. */
    public static String getRootSectionExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        String section = intent.getStringExtra(EXTRA_ROOT_SECTION);
        // An empty extra is treated as absent; any other value is mapped by normalizeSection, so
        // an unknown one opens films.
        return TextUtils.isEmpty(section) ? null : normalizeSection(section);
    }

    /** "film:ID" or "serie:ID", the key under which selections, posters and ratings are kept. */
    public static String buildEntityKey2(Object item) {
        long id = contentIdOf(item);
        // Series is tested before film; a film whose id is 42 gives "film:42", a group "group:"
        // plus its id, and null gives "".
        if (item instanceof SerieEntity) {
            return "serie:" + id;
        }
        if (item instanceof FilmEntity) {
            return "film:" + id;
        }
        if (item instanceof GroupEntity) {
            return "group:" + ((GroupEntity) item).getId();
        }
        return item == null ? "" : String.valueOf(item);
    }

    /** The id a film or series is opened with (as the TV home passes them to details screens). */
    static long contentIdOf(Object item) {
        if (item instanceof FilmEntity) {
            // A film's id is read from its type field and a series' from providerId; groups, null
            // and other objects all give -1.
            return ((FilmEntity) item).type;
        }
        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).providerId;
        }
        return -1L;
    }

    public static String buildLaunchVariantKey(long trackingItemId, Object entity) {
        // Anything that is not a series, null included, gets the "film:" prefix.
        return (entity instanceof SerieEntity ? "serie:" : "film:") + trackingItemId;
    }

    /** Compares by the position each item holds in order (its key to index); unknown ones last. */
    public static int compareByOrder(Object first, Object second, boolean ascending, Map order) {
        Object a = order != null ? order.get(buildEntityKey2(first)) : null;
        Object b = order != null ? order.get(buildEntityKey2(second)) : null;
        long va = a instanceof Number ? ((Number) a).longValue() : Long.MAX_VALUE;
        long vb = b instanceof Number ? ((Number) b).longValue() : Long.MAX_VALUE;
        // E.g. {film:1→0, film:2→5} orders film:1, film:2, then unknown items (Long.MAX_VALUE).
        // With ascending false the result is negated, so unknown items then come first; ties, two
        // unknown items included, fall back to ascending title order whatever the flag.
        int cmp = Long.compare(va, vb);
        if (cmp == 0) {
            return compareByOrder(first, second, true);
        }
        return ascending ? cmp : -cmp;
    }

    /** Compares by title, ignoring case; a missing title sorts last. */
    public static int compareByOrder(Object first, Object second, boolean ascending) {
        String ta = titleOf(first);
        String tb = titleOf(second);
        int cmp;
        if (ta == null || tb == null) {
            // A missing title is placed last before the direction is applied, so it stays last in
            // descending order too.
            cmp = ta == null ? (tb == null ? 0 : 1) : -1;
            return cmp;
        }
        cmp = ta.compareToIgnoreCase(tb);
        return ascending ? cmp : -cmp;
    }

    /** Compares by the time the map holds for each item (e.g. added to favorites); ties by title. */
    public static int compareByMapValue(Object first, Object second, boolean ascending, Map values) {
        Object a = values != null ? values.get(buildEntityKey2(first)) : null;
        Object b = values != null ? values.get(buildEntityKey2(second)) : null;
        // A missing value counts as 0, so with ascending order items without a time come before
        // those with one.
        long va = a instanceof Number ? ((Number) a).longValue() : 0L;
        long vb = b instanceof Number ? ((Number) b).longValue() : 0L;
        int cmp = Long.compare(va, vb);
        if (cmp == 0) {
            return compareByOrder(first, second, true);
        }
        return ascending ? cmp : -cmp;
    }

    static String titleOf(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).title;
        }
        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).title;
        }
        if (item instanceof GroupEntity) {
            // Groups compare by the name the user gave them; other objects by their string form.
            return ((GroupEntity) item).getCustomName();
        }
        return item == null ? null : item.toString();
    }

    public static boolean isFocusableShown(View view) {
        // isShown also checks every ancestor's visibility, unlike the check below, which looks
        // only at the view itself but also wants it enabled.
        return view != null && view.isShown() && view.isFocusable();
    }

    public static boolean isViewVisibleAndFocusable(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.isFocusable() && view.isEnabled();
    }

    public static boolean isDescendantOf(View view, View ancestor) {
        return view != null && ancestor != null && PortalWrap.isDescendantOf(view, ancestor);
    }

    public static GroupEntity findGroupById(long groupId, List groups) {
        if (groups == null) {
            return null;
        }
        for (Object o : groups) {
            // The first group with the id wins; entries that are not groups are skipped.
            if (o instanceof GroupEntity && ((GroupEntity) o).getId() == groupId) {
                return (GroupEntity) o;
            }
        }
        return null;
    }

    /** The page of PAGE_SIZE entries that starts at offset; past the end it is empty. */
    public static ArrayList getPage(int offset, List list) {
        ArrayList page = new ArrayList();
        if (list == null || offset < 0 || offset >= list.size()) {
            return page;
        }
        // A copy, not a view of the list: offset 100 of 120 items gives 20 entries, offset 120
        // gives none.
        page.addAll(list.subList(offset, Math.min(list.size(), offset + PAGE_SIZE)));
        return page;
    }

    public static boolean isSameCategory(GroupEntity first, GroupEntity second) {
        if (first == null || second == null) {
            return false;
        }
        // Two groups whose category ids are both null count as the same category when their
        // playlists match.
        return first.getPlaylistId() == second.getPlaylistId()
                && TextUtils.equals(first.getCategoryId(), second.getCategoryId());
    }

    public static boolean matchesPlaylistAndType(long playlistId, GroupEntity group, String type) {
        return group != null && group.getPlaylistId() == playlistId
                && group.getType() != null && group.getType().equalsIgnoreCase(type);
    }

    /** The Stalker catalogue's categories of one type as groups not yet present in groups. */
    public static ArrayList<GroupEntity> buildGroupList(long playlistId, String type, Collection categories,
                                                        ArrayList groups, boolean visible) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        if (categories == null) {
            return result;
        }
        for (Object category : categories) {
            if (category == null) {
                continue;
            }
            // Categories are compared by their string form; a category already present as a group
            // of the same type (case ignored) is skipped, while a category repeated within
            // categories yields two groups.
            String categoryId = String.valueOf(category);
            boolean present = false;
            if (groups != null) {
                for (Object o : groups) {
                    if (o instanceof GroupEntity && TextUtils.equals(((GroupEntity) o).getCategoryId(), categoryId)
                            && type.equalsIgnoreCase(((GroupEntity) o).getType())) {
                        present = true;
                        break;
                    }
                }
            }
            if (!present) {
                // The new groups carry only playlist, type, category and visibility: no id, name
                // or order yet.
                GroupEntity group = new GroupEntity();
                group.playlistId = playlistId;
                group.type = type;
                group.categoryId = categoryId;
                group.setVisible(visible);
                result.add(group);
            }
        }
        return result;
    }

    public static boolean matchesFilm(int kind, long groupId, long itemId, Object item) {
        return films.adapter.FilmAdapter.matchesFilm(kind, groupId, itemId, item);
    }

    public static boolean matchesSerie(int kind, long groupId, long itemId, Object item) {
        return films.adapter.FilmAdapter.matchesSerie(kind, groupId, itemId, item);
    }

    public static boolean matchesCategory(Playlist playlist, long userId, String contentType) {
        // Neither check reads the playlist's content; matchesCategory rejects an empty type while
        // isPlaybackReady only rejects null.
        return playlist != null && userId != -1L && !TextUtils.isEmpty(contentType);
    }

    public static boolean isPlaybackReady(Playlist playlist, long userId, String contentType) {
        return playlist != null && userId != -1L && contentType != null;
    }

    public static String getPlaylistDisplayName(PlaylistEntity playlist) {
        if (playlist == null) {
            return "";
        }
        String name = playlist.getName();
        // A blank name falls back to the id: a playlist 7 without a name shows "Playlist 7".
        return name != null && !name.trim().isEmpty() ? name.trim() : "Playlist " + playlist.getPlaylistId();
    }

    /** The server address of a playlist, read fresh from the database when it is stored there. */
    public static String resolvePlaylistUrl(AppDatabase database, PlaylistEntity playlist) {
        if (playlist == null) {
            return null;
        }
        String url = playlist.getServerUrl();
        // The database is consulted only when the entity has no address.
        if (TextUtils.isEmpty(url) && database != null) {
            PlaylistEntity stored = database.playlistDao().findByKey(playlist.getPlaylistId());
            if (stored != null) {
                url = stored.getServerUrl();
            }
        }
        return url;
    }

    /** Per entry of a custom group: the time it was added, keyed by entity key ("film:ID"). */
    public static HashMap<String, Long> buildCustomGroupTimes(AppDatabase database, long groupId, long userId) {
        HashMap<String, Long> times = new HashMap<>();
        if (database == null) {
            return times;
        }
        GroupEntity group = database.groupDao().getGroupById(groupId);
        if (group == null) {
            return times;
        }
        for (String type : new String[]{"VOD", "SERIE"}) {
            List entries = database.customGroupEntryDao().getEntriesByType(groupId, group.getPlaylistId(), userId, type);
            if (entries == null) {
                continue;
            }
            for (Object o : entries) {
                CustomGroupEntryEntity e = (CustomGroupEntryEntity) o;
                // Keys follow the entity-key form: a series entry 15 gives "serie:15"; an entry
                // without a date gives 0, and a key seen twice keeps the later value.
                String key = ("SERIE".equalsIgnoreCase(e.contentType) ? "serie:" : "film:") + e.contentId;
                times.put(key, e.addedAt != null ? e.addedAt.getTime() : 0L);
            }
        }
        return times;
    }

    /** The time each series of a category was added (dateAjout), keyed by entity key ("serie:ID"). */
    public static HashMap<String, Integer> loadEpisodeCounts(AppDatabase database, long categoryId, long playlistId) {
        HashMap<String, Integer> counts = new HashMap<>();
        if (database == null) {
            return counts;
        }
        ArrayList<SerieEntity> series = database.serieDao().findByCategory(playlistId, categoryId);
        if (series != null) {
            for (SerieEntity serie : series) {
                // Each value is the series' seasonCount under its entity key; the DAO receives the
                // playlist id first and the category id second.
                counts.put(buildEntityKey2(serie), serie.seasonCount);
            }
        }
        return counts;
    }

    /**
     * The episode to play for a series, from the user's stored episode progress: the episode
     * last watched or started (latest watch date) if unfinished, else the one after it; the first
     * stored episode when there is no progress or the last watched one was the final episode.
     * Null when no episode of the series is stored. The episode is the result's payload; the
     * other two values are not read.
     */
    public static ChannelHistoryManager findEpisodeToPlay(AppDatabase database, long userId, long playlistId, SerieEntity serie) {
        if (database == null || serie == null) {
            return null;
        }
        String serieId = String.valueOf(serie.providerId);
        ArrayList<EpisodeEntity> episodes = database.episodeDao().getEpisodesForSeries(userId, playlistId, serieId);
        if (episodes == null || episodes.isEmpty()) {
            return null;
        }
        ArrayList progresses = database.episodeProgressDao().getProgressBySeries(userId, playlistId, serieId);
        EpisodeProgressEntity latest = null;
        long latestTime = 0L;
        if (progresses != null) {
            for (Object row : progresses) {
                EpisodeProgressEntity progress = (EpisodeProgressEntity) row;
                // Deleted rows, rows without an episode id and rows neither watched nor started
                // are skipped.
                if (progress == null || progress.episodeId == null || progress.isDeleted
                        || (!progress.isWatched && progress.progress <= 0L)) {
                    continue;
                }
                // The last-watched date counts, else updatedAt; the strict comparison keeps the
                // first of two equal times.
                long time = progress.lastWatchedDate != null ? progress.lastWatchedDate.getTime() : progress.updatedAt;
                if (latest == null || time > latestTime) {
                    latest = progress;
                    latestTime = time;
                }
            }
        }
        EpisodeEntity episode = null;
        if (latest != null) {
            for (int i = 0; i < episodes.size(); i++) {
                EpisodeEntity candidate = episodes.get(i);
                // E.g. episodes [e1, e2, e3]: the latest row on e2, watched, gives e3; on e2
                // unfinished gives e2; on e3, watched, finds no next and falls to e1 below. A
                // latest episode missing from the list also falls to e1.
                if (candidate != null && latest.episodeId.equals(candidate.episodeKey)) {
                    if (!latest.isWatched) {
                        episode = candidate;
                    } else if (i + 1 < episodes.size()) {
                        episode = episodes.get(i + 1);
                    }
                    break;
                }
            }
        }
        if (episode == null) {
            episode = episodes.get(0);
        }
        return episode == null ? null : new ChannelHistoryManager(episode, 0L, false);
    }

    // ---------------------------------------------------------------- static entry points

    public static void invalidateCaches() {
        // Locked on the map itself, like every other access here.
        synchronized (groupCache3) {
            groupCache3.clear();
        }
    }

    public static void invalidateCatalogCache() {
        invalidateCaches();
    }

    public static void clearStaticCaches() {
        invalidateCaches();
        // Also advances the shared sequence, besides clearing the static cache.
        requestSequence.incrementAndGet();
    }

    public static Object runInBackground(Runnable task) {
        // Returns the Future as a plain Object; an exception thrown by the task stays inside it.
        return BACKGROUND.submit(task);
    }

    /** Runs a database write, retrying while the database is locked (RETRY_DELAYS_MS apart). */
    public static void runWithRetry(Runnable task) {
        BACKGROUND.execute(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    task.run();
                    return;
                } catch (SQLiteDatabaseLockedException e) {
                    if (attempt >= RETRY_DELAYS_MS.length) {
                        // After the fifth sleep the lock failure is rethrown on the pool thread;
                        // any other exception leaves the task at once without retry.
                        throw e;
                    }
                    SystemClock.sleep(RETRY_DELAYS_MS[attempt]);
                }
            }
        });
    }

    public static void resetState(FilmsActivity activity) {
        // Static entry points do nothing for a null or finishing screen.
        if (activity != null && !activity.isFinishing()) {
            activity.resetState();
        }
    }

    public static void startLoading(FilmsActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.startLoading();
        }
    }

    /** Reloads the current section in the background and returns the items found. */
    public static Object loadInBackground(FilmsActivity activity) {
        // Runs the queries on the calling thread; the season-count map it fills is discarded.
        long userId = activity.activeUserId();
        long playlistId = activity.currentPlaylistId;
        ArrayList items = new ArrayList();
        activity.collectContent(activity.db(), playlistId, activity.getPlaylists(activity.db(), userId),
                activity.contentType, items, new HashMap());
        return items;
    }

    /** Loads the next page when the grid shows one of its last 12 items. */
    public static void checkLoadMore(FilmsActivity activity) {
        if (activity == null || activity.contentRecycler == null || !activity.hasMore || activity.loadingMore) {
            return;
        }
        RecyclerView.LayoutManager lm = activity.contentRecycler.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grid passes this test. E.g. 50
        // items shown: the last visible position 38 reaches 50 - 12 and loads the next page.
        if (lm instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            if (last != RecyclerView.NO_POSITION && last >= lm.getItemCount() - 12) {
                activity.loadMore();
            }
        }
    }

    public static boolean handleDpadKey(FilmsActivity activity, int keyCode, int repeatCount, KeyEvent event) {
        if (activity.inputBlocked()) {
            // While input is blocked every key, down or up, is consumed.
            return true;
        }
        // Only key-down events navigate; a null event counts as a key-down.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        return activity.handleDpadNavigation(keyCode);
    }

    public static void applyGroupFilter(FilmsActivity activity, long groupId, String contentType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The type is set before the group opens, so the section's series or films are what
        // loadContent reads.
        activity.contentType = normalizeType(contentType);
        activity.selectGroup(groupId);
    }

    /** A long press on a group of the rail (GroupItemLongClickListener kind 0, through h_2.onGroupEdited): the group menu, behind its lock check. */
    public static void editGroup(FilmsActivity activity, GroupEntity group) {
        if (activity != null && group != null) {
            new FilmsGroupActionTask(activity, group, 10).run();
        }
    }

    /** The group rail's click (ItemClickListener kind 0, through h_2.onGroupDeleted): opens the group. */
    public static void deleteGroup(FilmsActivity activity, GroupEntity group) {
        if (activity != null && group != null) {
            activity.openGroup(group, true);
        }
    }

    // ---------------------------------------------------------------- session and state

    /** A profile and a playlist are active; without them nothing personal can be shown. */
    public boolean isLoggedIn() {
        // Both a profile and a playlist must be set: -1 for either means logged out.
        return activeUserId() != -1L && activePlaylistId() != NO_PLAYLIST_ID;
    }

    public boolean hasActiveSession() {
        return playlistSession != null && isLoggedIn();
    }

    /** Whether the screen is alive and in front (between onResume and onPause). */
    public boolean isActive() {
        // resumed is true only between onResume and onPause.
        return resumed && !isFinishing() && !isDestroyed();
    }

    public boolean isReady() {
        return !isFinishing() && !isDestroyed() && database != null;
    }

    public boolean isResumedAndFocused() {
        return resumed && hasWindowFocus() && !isFinishing();
    }

    public boolean isIdle() {
        return !loading && !loadingMore && !dataLoading && !contentPending;
    }

    public boolean isBusy() {
        // Unlike isIdle it also counts a refresh and blocked input as busy.
        return loading || loadingMore || isRefreshing || inputBlocked();
    }

    public boolean isLoadingNow() {
        return loading || dataLoading;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    boolean inputBlocked() {
        return SystemClock.uptimeMillis() < inputBlockedUntil;
    }

    /** The grid has an adapter with items and is laid out. */
    public boolean isListReady() {
        return contentRecycler != null && contentRecycler.getAdapter() != null
                && contentRecycler.getAdapter().getItemCount() > 0 && !contentRecycler.isComputingLayout();
    }

    public boolean hasLoadedContent() {
        // Items loaded and marked loaded; an empty result after a load still counts as not loaded.
        return !allItems.isEmpty() && hasLoaded;
    }

    public boolean isContentReady() {
        return isReady() && !loading;
    }

    public boolean isAnimating() {
        return (detailsAnimator != null && detailsAnimator.isRunning())
                || (focusAnimator != null && focusAnimator.isRunning())
                || (fadeAnimator2 != null && fadeAnimator2.isRunning());
    }

    /** A player runs inside this screen only while a details screen returns to it. */
    public boolean isPlaybackActive() {
        return openingDetails;
    }

    public boolean isCloudPending() {
        return pendingRefresh2;
    }

    public boolean isExecutorAlive() {
        return !executor.isShutdown();
    }

    public boolean isReadyForProgress() {
        return !loadingProgress && isReady();
    }

    public boolean isSelectionReady() {
        return selectedEntity != null && filmTitleView != null;
    }

    public boolean canRefresh() {
        return isLoggedIn() && !loading;
    }

    /** Rows (grouped lists) are shown for films and series, not in My Wave. */
    public boolean canShowRow(String type) {
        // Any type other than null counts, because normalizeType maps it to films or series.
        return !myWaveMode && type != null && ("films".equals(normalizeType(type)) || "series".equals(normalizeType(type)));
    }

    public boolean canShowCustomGroups() {
        return isLoggedIn();
    }

    public boolean canOpenGroupManagement() {
        // Group management is offered neither in My Wave nor in the history.
        return isLoggedIn() && !myWaveMode && !historyMode;
    }

    public boolean canShowAllPlaylists(String type) {
        return canShowRow(type);
    }

    public boolean isGroupedSection(String section) {
        String s = normalizeSection(section);
        return "films".equals(s) || "series".equals(s);
    }

    public boolean isSpecialSection(String section) {
        String s = normalizeSection(section);
        // True whenever favorites or history mode is on, whatever section is passed.
        return "favorites".equals(s) || "history".equals(s) || favoritesMode || historyMode;
    }

    /** Favorites and history are virtual categories that span the user's playlists. */
    public boolean isSpecialCategory(String title) {
        // Titles are compared with the localized favorites and history strings, so a group named
        // exactly like one of them counts as special.
        return favoritesMode || historyMode
                || TextUtils.equals(title, getString(R.string.favoris))
                || TextUtils.equals(title, getString(R.string.text_historique_de_lecture));
    }

    public boolean shouldShowFilter(String title) {
        return !TextUtils.isEmpty(title) && !isSpecialCategory(title) && !myWaveMode;
    }

    public boolean isMenuItemFocused() {
        View focused = getCurrentFocus();
        return focused != null && staticMenuView != null && isDescendantOf(focused, staticMenuView);
    }

    public boolean isGridAdapterActive() {
        return contentRecycler != null && contentRecycler.getAdapter() == groupAdapter && groupAdapter != null;
    }

    public boolean isGroupMenuUnlocked() {
        return groupMenuUnlocked;
    }

    /** The premium plan, as the premium manager reports it. */
    public boolean hasValidPlan() {
        return PremiumManager.getInstance(this).isPremium();
    }

    public boolean hasPlaylistIds() {
        return currentPlaylistId > 0 || activePlaylistId() > 0;
    }

    /** Season numbers start at 1. */
    public boolean isModeAvailable(int seasonNumber) {
        return seasonNumber > 0;
    }

    public boolean isValidEntity(GroupEntity group) {
        // A custom group passes even when hidden; a group without a stored id (0) never does.
        return group != null && group.getId() > 0 && (group.isVisible() || group.isCustom());
    }

    public long getCurrentProfileId() {
        long id = activeUserId();
        // Without an active user it falls back to profileId, -1 unless set elsewhere.
        return id != -1L ? id : profileId;
    }

    public long getCurrentUserId() {
        return activeUserId();
    }

    public long selectedPlaylistId() {
        return currentPlaylistId;
    }

    public long getActiveGroupId() {
        return selectedGroupId;
    }

    public String getAppLocale() {
        return getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    /** A preference key for the active profile: "key_USERID" (the key alone with no profile). */
    public String withUserSuffix(String key) {
        long userId = activeUserId();
        // E.g. "vod_sort_order" for profile 12 gives "vod_sort_order_12"; without a profile every
        // key is unsuffixed and shared.
        return userId != -1L ? key + "_" + userId : key;
    }

    public int getDisplayCount() {
        if (showsHistoryList()) {
            // In history the count comes from the history adapter; otherwise it is the grid
            // adapter's count, a page prefix and not totalCount, or allItems' size when there is
            // no adapter.
            return groupAdapter2.countItems();
        }
        return groupAdapter != null ? groupAdapter.getItemCount() : allItems.size();
    }

    /** The grid shows the history list (its adapter, groupAdapter2); its items are then allItems. */
    boolean showsHistoryList() {
        return historyMode && groupAdapter2 != null && contentRecycler != null && contentRecycler.getAdapter() == groupAdapter2;
    }

    public Object getItemAt(int position) {
        // The grid adapter's items are read first; in history, or when the position is past them,
        // allItems at the same position is used.
        if (!showsHistoryList() && groupAdapter != null && position >= 0 && position < groupAdapter.items.size()) {
            return groupAdapter.items.get(position);
        }
        return position >= 0 && position < allItems.size() ? allItems.get(position) : null;
    }

    /** The position to show: the browse position clamped to the items there are. */
    public int resolveIndex(int count) {
        if (count <= 0) {
            return 0;
        }
        // E.g. browsePosition 80 with 50 items gives 49; a negative position gives 0.
        return Math.max(0, Math.min(browsePosition, count - 1));
    }

    public long getEntityId(Object item) {
        if (item instanceof GroupEntity) {
            return ((GroupEntity) item).getId();
        }
        return contentIdOf(item);
    }

    public long getTrackingItemId(Object item) {
        return getEntityId(item);
    }

    public String getVariantValue(Object item) {
        return buildEntityKey2(item);
    }

    /** Entities carry no playlist of their own here: the playlist shown is theirs. */
    public long getEntityPlaylistId(Object item) {
        if (item instanceof GroupEntity) {
            return ((GroupEntity) item).getPlaylistId();
        }
        return currentPlaylistId > 0 ? currentPlaylistId : activePlaylistId();
    }

    public long resolvePlaylistId(Object item) {
        return getEntityPlaylistId(item);
    }

    public long resolveEntityPlaylistId(long groupId) {
        // The rail's record of the group's playlist wins; a group not in the rail uses the current
        // playlist.
        Long playlist = filmsAdapter != null ? filmsAdapter.playlistIdOf(groupId) : null;
        return playlist != null ? playlist : currentPlaylistId;
    }

    public long playlistIdForGroupFilter(Object item) {
        // Within favorites or history the item's own playlist is used, since those views span
        // playlists.
        return isSpecialId(currentPlaylistId) ? getEntityPlaylistId(item) : currentPlaylistId;
    }

    public long groupPlaylistId(GroupEntity group) {
        // A group spanning all playlists gives -1 instead of its stored playlist.
        return group == null || group.isAllPlaylists ? -1L : group.getPlaylistId();
    }

    public String buildEntityKey(Object item) {
        return buildEntityKey2(item);
    }

    // ---------------------------------------------------------------- request tracking

    long requestA = Long.MIN_VALUE;
    long requestB = Long.MIN_VALUE;
    String requestKey;

    /** Records the load now current; results carrying another triple are stale. */
    void beginRequest(long a, long b, String key) {
        requestA = a;
        requestB = b;
        requestKey = key;
    }

    public boolean isCurrentRequest(long a, long b, String key) {
        if (requestA == Long.MIN_VALUE) {
            // Before any request has begun every result is accepted.
            return true;
        }
        // The two ids may arrive in either order: (-1, 7) matches a request begun as (-1, 7) or as
        // (7, -1).
        boolean ids = (a == requestA && b == requestB) || (a == requestB && b == requestA);
        // A null key on either side matches, and keys are also compared after normalizeType, which
        // maps every non-series text to "films": the titles "Action" and "Drama" thus match, and
        // only series keys stay apart from the rest.
        return ids && (key == null || requestKey == null || TextUtils.equals(key, requestKey)
                || TextUtils.equals(normalizeType(key), normalizeType(requestKey)));
    }

    public boolean isCurrentRequest(long requestId, String key) {
        // The id may equal the opened group's id or either id of the triple, and the key may equal
        // the request key, the content type or the current title.
        return (requestId == activeRequestId.get() || requestId == requestA || requestId == requestB)
                && (key == null || TextUtils.equals(key, requestKey) || TextUtils.equals(key, contentType)
                || TextUtils.equals(key, currentTitle));
    }

    public boolean isCurrentLoad(long playlistId, long streamId, String categoryId) {
        return playlistId == currentPlaylistId && (streamId == selectedGroupId || streamId == activeRequestId.get())
                && (categoryId == null || TextUtils.equals(categoryId, currentTitle) || TextUtils.equals(categoryId, contentType));
    }

    public boolean isCurrentLoad(long playlistId, long typeId, long groupId) {
        // Only playlist and group are compared.
        return playlistId == currentPlaylistId && groupId == selectedGroupId;
    }

    public boolean isCurrentUser(long userId, long sourceId) {
        return userId == activeUserId() && (sourceId == currentPlaylistId || sourceId == activePlaylistId());
    }

    public boolean isStillCurrent(long userId, long playlistId, long requestId) {
        return userId == activeUserId() && playlistId == currentPlaylistId
                && (requestId == activeRequestId.get() || requestId == requestCounter2.get() || requestId == requestCounter.get());
    }

    public boolean isRequestCurrent(String key) {
        return key != null && (TextUtils.equals(key, lastRequestKey) || TextUtils.equals(key, buildEntityKey(selectedEntity)));
    }

    /** True when the playlist, group or profile changed since the request was made. */
    public boolean isStateChanged(long playlistId, long typeId, Long subgroupId, long groupId, long targetGroupId) {
        // A request also counts as changed once the screen is finishing.
        return playlistId != currentPlaylistId || groupId != selectedGroupId
                || (subgroupId != null && subgroupId != targetGroupId) || isFinishing();
    }

    public boolean matchesCurrentProfile(long userId, long playlistId) {
        return userId == activeUserId() && playlistId == currentPlaylistId;
    }

    public boolean isSameSelection(long profileId, String type) {
        return profileId == getCurrentProfileId() && TextUtils.equals(normalizeType(type), normalizeType(contentType))
                && anchorId > 0;
    }

    public boolean isSameTitle(String title) {
        return TextUtils.equals(title, currentTitle);
    }

    public boolean matchesFilter(String key) {
        return key != null && (TextUtils.equals(key, filterKey) || TextUtils.equals(key, currentFilterKey)
                || TextUtils.equals(key, buildEntityKey(selectedEntity)));
    }

    public boolean matchesFilter(long playlistId, String title) {
        return playlistId == currentPlaylistId && TextUtils.equals(title, currentTitle);
    }

    /** Posts the task only while the request it belongs to is still current. */
    public void postOnUiThread(long a, long b, String key, Runnable task) {
        runOnUiThread(() -> {
            // The check runs on the UI thread when the task is about to run, not when it was
            // posted, so a newer request begun in between drops it.
            if (!isFinishing() && !isDestroyed() && isCurrentRequest(a, b, key)) {
                task.run();
            }
        });
    }

    // ---------------------------------------------------------------- visibility and labels

    /** Shows or hides the message/loading area over the grid; showProgress adds the spinner. */
    public void setLoadingVisibility(int visibility, boolean showProgress) {
        if (emptyView != null) {
            // The container and the message share one visibility; the spinner shows only when the
            // area is visible and showProgress is set.
            emptyView.setVisibility(visibility);
        }
        if (emptyMessageView != null) {
            emptyMessageView.setVisibility(visibility);
        }
        if (loadingView != null) {
            loadingView.setVisibility(showProgress && visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    public void updateLoadingState(int visibility) {
        // The spinner follows the loading flag.
        setLoadingVisibility(visibility, loading);
    }

    public void showEmptyMessage(String message) {
        if (emptyMessageView != null) {
            emptyMessageView.setText(message);
        }
        setLoadingVisibility(View.VISIBLE, false);
        // The grid is hidden while the message shows; updateEmptyState and updateAdapter show it
        // again when items arrive.
        if (contentRecycler != null) {
            contentRecycler.setVisibility(View.GONE);
        }
    }

    public void showEmptyState() {
        showEmptyMessage(getString(R.string.vod_all_grid_empty));
        resetBackdrop();
    }

    public void updateEmptyState() {
        if (getDisplayCount() == 0 && !loading && showsHistoryList()) {
            // An empty history keeps its own message, as its loaders show it.
            showEmptyMessage(getString(R.string.text_historique_de_lecture));
            resetBackdrop();
        } else if (getDisplayCount() == 0 && !loading) {
            showEmptyState();
        } else {
            setLoadingVisibility(View.GONE, false);
            if (contentRecycler != null) {
                contentRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showError(String message) {
        // Loading flags are cleared so paging and the empty-state logic do not wait for a load
        // that failed.
        hasError = true;
        loading = false;
        loadingMore = false;
        showEmptyMessage(message);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    public void reportError(String message) {
        showError(message);
        toast(message);
    }

    public void showActionError() {
        toast(getString(R.string.toast_erreur_chargement_donnes_groupe));
    }

    public void hideCountView() {
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }

    /** "loaded / total" under the grid, hidden while nothing is loaded. */
    public void refreshCountText() {
        if (!(countView instanceof TextView)) {
            return;
        }
        // The text is the larger of totalCount and the shown count: 120 in all with 50 shown
        // writes "120".
        int total = Math.max(totalCount, getDisplayCount());
        if (total <= 0) {
            hideCountView();
            return;
        }
        ((TextView) countView).setText(String.valueOf(total));
        countView.setVisibility(View.VISIBLE);
    }

    public void updateCountLabel() {
        refreshCountText();
    }

    /** "n / total" for the selected grid position; position 0-based. */
    public void updatePositionLabel(int position) {
        if (categoryPositionView == null) {
            return;
        }
        int total = Math.max(totalCount, getDisplayCount());
        if (total <= 0) {
            categoryPositionView.setText("");
            categoryPositionView.setVisibility(View.GONE);
            return;
        }
        // E.g. position 49 of 120 shows "50 / 120"; a position past the end is clamped, so 200 of
        // 120 shows "120 / 120".
        categoryPositionView.setText((Math.min(position, total - 1) + 1) + " / " + total);
        categoryPositionView.setVisibility(View.VISIBLE);
    }

    public void refreshPosition(int position) {
        // A negative position is stored as 0.
        currentIndex = Math.max(0, position);
        updatePositionLabel(currentIndex);
        refreshCountText();
    }

    public void setListEnabled(boolean enabled) {
        if (contentRecycler != null) {
            contentRecycler.setEnabled(enabled);
            contentRecycler.setFocusable(enabled);
            // Blocking descendants keeps focus out of the cards, not just off the list itself.
            contentRecycler.setDescendantFocusability(enabled
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    public void setMenuFocusable(boolean focusable) {
        if (staticMenuView instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) staticMenuView;
            for (int i = 0; i < menu.getChildCount(); i++) {
                // Only direct children of the menu are changed.
                menu.getChildAt(i).setFocusable(focusable);
            }
        }
    }

    public void updateFilterVisibility(boolean visible) {
        View filter = findViewById(R.id.btnGroupFilter);
        if (filter != null) {
            filter.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The grid/list toggle shows the layout the current section uses. */
    public void updateViewToggles() {
        View toggle = findViewById(R.id.btnGroupFilter);
        if (toggle != null) {
            // The same button carries two states: selected for grid mode and activated for compact
            // mode.
            toggle.setSelected(isGridMode);
            toggle.setActivated(compactGridMode);
        }
    }

    public void updateToggleLabel(TextView toggle, boolean enabled) {
        if (toggle != null) {
            toggle.setSelected(enabled);
            // A disabled toggle stays shown at 60 % opacity.
            toggle.setAlpha(enabled ? 1.0f : 0.6f);
        }
    }

    public void animateViewsVisibility(boolean visible, boolean animate, View[] views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (!animate) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                continue;
            }
            if (visible) {
                // Showing starts from transparent even when the view was already visible; hiding
                // sets GONE only when the 200 ms fade ends.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(200L).setInterpolator(DECELERATE_INTERPOLATOR).start();
            } else {
                view.animate().alpha(0f).setDuration(200L).withEndAction(() -> view.setVisibility(View.GONE)).start();
            }
        }
    }

    public void applyOverlayLayout() {
        if (overlayView != null) {
            overlayView.bringToFront();
            overlayView.requestLayout();
        }
    }

    /** Hides the overlay after three seconds without input. */
    public void scheduleAutoHide() {
        // Each call restarts the three-second countdown.
        mainHandler.removeCallbacks(autoHide);
        mainHandler.postDelayed(autoHide, 3000L);
    }

    /**
     * One instance, so removeCallbacks matches the posted runnable.
     */
    final Runnable autoHide = this::hideOverlay;

    public void cancelDelayedHide() {
        mainHandler.removeCallbacks(autoHide);
    }

    /** Stream headers chosen in the overlay are kept per stream for the player. */
    public void updateStreamHeaders(HashMap headers, String streamId, HashMap extraHeaders) {
        if (streamId == null) {
            return;
        }
        HashMap merged = new HashMap();
        if (headers != null) {
            // extraHeaders are copied last, so they win over headers on the same name; the merged
            // map lands in imageCache under "headers:" plus the stream id.
            merged.putAll(headers);
        }
        if (extraHeaders != null) {
            merged.putAll(extraHeaders);
        }
        imageCache.put("headers:" + streamId, merged);
    }

    public void recordAssignmentChanges(boolean committed, Object changedPositions) {
        // An uncommitted change marks the screen dirty; each integer in the collection is redrawn
        // in the grid.
        isDirty = !committed;
        if (changedPositions instanceof Collection && groupAdapter != null) {
            for (Object position : (Collection) changedPositions) {
                if (position instanceof Integer) {
                    groupAdapter.notifyItemChanged((Integer) position);
                }
            }
        }
    }

    public void applySectionTitle(String title) {
        currentTitle = title;
        if (headerView2 instanceof TextView && title != null) {
            ((TextView) headerView2).setText(title);
        }
    }

    /** The header names the active playlist. */
    public void refreshTitle() {
        long playlistId = activePlaylistId();
        // Looked up on the executor from the session's active playlist rather than
        // currentPlaylistId; a playlist not found shows "".
        executor.execute(() -> {
            PlaylistEntity playlist = db() != null ? db().playlistDao().findByKey(playlistId) : null;
            String name = getPlaylistDisplayName(playlist);
            runOnUiThread(() -> {
                if (activePlaylistLabelView != null) {
                    activePlaylistLabelView.setText(name);
                }
            });
        });
    }

    public void restoreTitle(String title) {
        // Null falls back to baseTitle, the title of the last group opened.
        currentTitle = title != null ? title : baseTitle;
        updateHeader();
    }

    public void updateHeader() {
        applySectionTitle(currentTitle);
    }

    public void updateHeaderTitle() {
        refreshTitle();
        updateHeader();
    }

    public void updateGroupHeader(String title, int mode) {
        headerMode = mode;
        groupTitle = title;
        applySectionTitle(title);
    }

    public void resetProfileHeader() {
        currentTitle = null;
        if (headerView2 instanceof TextView) {
            ((TextView) headerView2).setText("");
        }
    }

    /** The catalogue update status of My Wave: shown while an update runs. */
    public void applyUpdateState(UpdateState state) {
        if (myWaveUpdateStatusContainer == null) {
            return;
        }
        // The status text is written even when no update runs; only the container's visibility
        // follows isRunning.
        boolean running = state != null && state.isRunning();
        myWaveUpdateStatusContainer.setVisibility(running ? View.VISIBLE : View.GONE);
        TextView text = findViewById(R.id.vodMyWaveUpdateStatusText);
        if (text != null && state != null) {
            text.setText(state.getStatus());
        }
    }

    public void refreshMyWaveStatus() {
        if (myWaveUpdateStatusContainer != null) {
            // Outside My Wave the status is hidden; inside it is left as it is.
            myWaveUpdateStatusContainer.setVisibility(myWaveMode ? myWaveUpdateStatusContainer.getVisibility() : View.GONE);
        }
    }

    public void clearHintText() {
        if (emptyMessageView != null) {
            emptyMessageView.setText("");
        }
    }

    public void pulseFocusedView() {
        View focused = getCurrentFocus();
        if (focused != null) {
            // Scales up to 108 % over 90 ms and back over another 90 ms.
            focused.animate().scaleX(1.08f).scaleY(1.08f).setDuration(90L)
                    .withEndAction(() -> focused.animate().scaleX(1f).scaleY(1f).setDuration(90L).start()).start();
        }
    }

    // ---------------------------------------------------------------- side menu

    public void showStaticMenu() {
        if (staticMenuView != null) {
            staticMenuView.setVisibility(View.VISIBLE);
        }
        // The menu's visibility changes, not its labels' opacity.
        isMenuShown = true;
    }

    public void hideMenuTexts() {
        setMenuLabelAlpha(0f);
        isMenuOpen = false;
    }

    public void updateStaticMenuAlpha() {
        if (staticMenuView != null) {
            staticMenuView.setAlpha(isMenuOpen ? 1.0f : savedMenuAlpha);
        }
    }

    void setMenuLabelAlpha(float alpha) {
        if (staticMenuView instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) staticMenuView;
            for (int i = 0; i < menu.getChildCount(); i++) {
                View child = menu.getChildAt(i);
                // Changes the text colour's alpha, not the view alpha animateMenu animates: a
                // label hidden this way stays invisible even after animateMenu brings its view
                // alpha back to 1. E.g. 0.5 gives a colour alpha of 127.
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(((TextView) child).getTextColors().withAlpha((int) (alpha * 255)));
                }
            }
        }
    }

    /** The menu is wide (labels shown) while open and narrow otherwise. */
    public void applyMenuWidth() {
        if (staticMenuView == null) {
            return;
        }
        ViewGroup.LayoutParams params = staticMenuView.getLayoutParams();
        int wide = getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
        // The closed menu is a quarter of the open width: 400 px open gives 100 px closed.
        int narrow = wide / 4;
        params.width = isMenuOpen ? wide : narrow;
        staticMenuView.setLayoutParams(params);
    }

    /** Fades the menu labels in (open) or out, then runs onEnd. */
    public void animateMenu(boolean open, TextView[] labels, Runnable onEnd) {
        isMenuOpen = open;
        applyMenuWidth();
        // With no labels the width still changes and onEnd runs at once.
        if (labels == null || labels.length == 0) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            TextView label = labels[i];
            if (label == null) {
                continue;
            }
            // onEnd rides on the last label's animation, so it does not run when the last slot is
            // null.
            boolean last = i == labels.length - 1;
            label.animate().alpha(open ? 1f : 0f).setDuration(150L).setInterpolator(menuInterpolator)
                    .withEndAction(last && onEnd != null ? onEnd : () -> { }).start();
        }
    }

    public void fadeOutMenuLabels(Runnable onEnd) {
        animateMenu(false, menuLabels(), onEnd);
    }

    TextView[] menuLabels() {
        ArrayList<TextView> labels = new ArrayList<>();
        if (staticMenuView instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) staticMenuView;
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView) {
                    labels.add((TextView) menu.getChildAt(i));
                }
            }
        }
        return labels.toArray(new TextView[0]);
    }

    /** The menu rows in the order the menu layout gives (missing rows skipped). */
    public ArrayList<View> buildMenuItems(Object layout) {
        ArrayList<View> items = new ArrayList<>();
        if (staticMenuView instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) staticMenuView;
            for (int i = 0; i < menu.getChildCount(); i++) {
                View child = menu.getChildAt(i);
                // The layout argument is not read; the rows come from the menu's visible,
                // focusable direct children.
                if (child.getVisibility() == View.VISIBLE && child.isFocusable()) {
                    items.add(child);
                }
            }
        }
        return items;
    }

    /** The menu row of a section name (films, series, favorites, mywave, search, settings). */
    public View findMenuTarget(String section) {
        if (section == null) {
            return firstFocusView;
        }
        // History and any unknown section land on the films row, like a null section.
        switch (normalizeSection(section)) {
            case "series":
                return findViewById(R.id.menuSeriesClickable);
            case "favorites":
                return findViewById(R.id.menuFavorisClickableEpg);
            case "mywave":
                return findViewById(R.id.menuMyWaveVodClickable);
            default:
                return findViewById(R.id.menuFilmsClickable);
        }
    }

    public void updateMenuLayout() {
        View target = findMenuTarget(myWaveMode ? "mywave" : favoritesMode ? "favorites" : contentType);
        if (staticMenuView instanceof ViewGroup) {
            ViewGroup menu = (ViewGroup) staticMenuView;
            for (int i = 0; i < menu.getChildCount(); i++) {
                // Exactly the target row is activated; when the target is not a direct child of
                // the menu, no row is.
                menu.getChildAt(i).setActivated(menu.getChildAt(i) == target);
            }
        }
    }

    /** Leaves My Wave and the overlays and shows the grid of the current section. */
    public void showFilmsView() {
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
        if (contentView2 != null) {
            contentView2.setVisibility(View.VISIBLE);
        }
        if (contentRecycler != null) {
            contentRecycler.setVisibility(View.VISIBLE);
        }
        if (groupRecyclerView != null) {
            groupRecyclerView.setVisibility(View.VISIBLE);
        }
        // Leaving history for another view puts the grid's own adapter back.
        if (!historyMode && groupAdapter != null && groupAdapter2 != null && contentRecycler != null
                && contentRecycler.getAdapter() == groupAdapter2) {
            // Leaving the history: the grid gets its own adapter back.
            contentRecycler.setAdapter(groupAdapter);
        }
        dismissOverlays();
    }

    public void showMessage(int code) {
        // Code 21 means an invalid session; every other code shows the generic loading error.
        toast(getString(code == 21 ? R.string.toast_session_invalide : R.string.toast_erreur_chargement_donnes_groupe));
    }

    public void dismissOverlay() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void dismissOverlays() {
        dismissOverlay();
        if (errorDialog != null && errorDialog.isShowing()) {
            // The dialog is dismissed but kept in the field, so a later call finds it no longer
            // showing.
            errorDialog.dismiss();
        }
        hideOverlay();
    }

    public void dismissFocusOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public void hideOverlay() {
        dismissFocusOverlay();
        cancelDelayedHide();
    }

    public void dismissLoadingDialog() {
        if (pendingTimeoutRunnable != null) {
            mainHandler.removeCallbacks(pendingTimeoutRunnable);
            pendingTimeoutRunnable = null;
        }
        dismissFocusOverlay();
    }

    public void blockInputFor(long millis) {
        inputBlockedUntil = SystemClock.uptimeMillis() + millis;
    }

    public void suspendFocusFor(long millis) {
        focusSuspendedUntil = SystemClock.uptimeMillis() + millis;
    }

    /** Runs the pending action after the delay unless another one replaces it. */
    public void scheduleAction(long delayMs) {
        if (pendingAction != null) {
            mainHandler.removeCallbacks(pendingAction);
            // Without a pending action nothing is posted; an already queued copy is removed first
            // so only one runs.
            mainHandler.postDelayed(pendingAction, delayMs);
        }
    }

    // ---------------------------------------------------------------- details panel

    public void animateDetailsPanel() {
        if (detailsPanel == null) {
            return;
        }
        if (detailsAnimator != null) {
            // Starting from the current alpha lets a new fade continue from where a cancelled one
            // stopped.
            detailsAnimator.cancel();
        }
        detailsPanel.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(detailsPanel, View.ALPHA, detailsPanel.getAlpha(), 1f);
        animator.setDuration(220L);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        detailsAnimator = animator;
        detailsVisible = true;
        animator.start();
    }

    public void updateDetails() {
        Object item = getItemAt(currentIndex);
        if (item != null) {
            showItemDetails(item);
        }
    }

    /** Fills the details panel for a film or a series and loads its backdrop. */
    public void showItemDetails(Object item) {
        selectedEntity = item;
        // The key is set here and again by loadPosterImage for the backdrop.
        lastRequestKey = buildEntityKey(item);
        if (item instanceof FilmEntity) {
            bindFilm((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            bindSerie((SerieEntity) item);
        }
        updateBackdrop(item);
    }

    public void showItemInfo(Object item) {
        showItemDetails(item);
        animateDetailsPanel();
    }

    public void showEntityDetails(FilmEntity film) {
        showItemInfo(film);
    }

    public void bindFilm(FilmEntity film) {
        if (film == null) {
            return;
        }
        selectedEntity = film;
        setDetailText(filmTitleView, film.title);
        setDetailText(findViewById(R.id.tvSummary), film.imageUrl);
        setDetailText(findViewById(R.id.tvGenres), film.director);
        setDetailText(findViewById(R.id.tvReleaseDate), film.writer);
    }

    public void bindMovie(FilmEntity film) {
        bindFilm(film);
    }

    public void bindSerie(SerieEntity serie) {
        if (serie == null) {
            return;
        }
        selectedEntity = serie;
        setDetailText(filmTitleView, serie.title);
        setDetailText(findViewById(R.id.tvSummary), serie.genre);
        setDetailText(findViewById(R.id.tvGenres), serie.plot);
        setDetailText(findViewById(R.id.tvReleaseDate), serie.tagline);
    }

    public void bindSerieDetails(SerieEntity serie) {
        bindSerie(serie);
        loadBackdrop(serie);
    }

    void setDetailText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text != null ? text : "");
            // Null text becomes "" and an empty text hides the row.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void loadBackdrop(SerieEntity serie) {
        if (serie != null) {
            // The first field is used when not null, else posterUrl.
            loadPosterImage(buildEntityKey(serie), serie.director != null ? serie.director : serie.posterUrl, backdropImage);
        }
    }

    /** The popup's remove-from-history row: DispatchTask kind 7 removes it, FilmActionTask kind 1 shows the result. */
    public void loadBackdropFor(Object item) {
        runInBackground(new app.onboarding.callbacks.DispatchTask(this, item, activeUserId(), getEntityPlaylistId(item),
                com.bumptech.glide.e_2.d(activeUserId(), this, false), 7));
    }

    public void updateBackdrop(Object item) {
        if (item instanceof SerieEntity) {
            loadBackdrop((SerieEntity) item);
        } else if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            loadPosterImage(buildEntityKey(film), film.subtitleUrl != null ? film.subtitleUrl : film.releaseDate, backdropImage);
        }
    }

    /** Loads the image into the backdrop with Glide, keyed so a late result for another item is dropped. */
    public void loadPosterImage(String key, String url, View target) {
        if (!(target instanceof android.widget.ImageView) || isDestroyed()) {
            return;
        }
        // An empty url clears the backdrop instead of loading; Glide.with(this) ties the request
        // to this activity's lifecycle.
        lastRequestKey = key;
        if (TextUtils.isEmpty(url)) {
            ((android.widget.ImageView) target).setImageDrawable(null);
            return;
        }
        com.bumptech.glide.Glide.with(this).load(url).into((android.widget.ImageView) target);
    }

    public void resetBackdrop() {
        lastRequestKey = null;
        if (backdropImage instanceof android.widget.ImageView) {
            ((android.widget.ImageView) backdropImage).setImageDrawable(null);
        }
    }

    public void refreshDetails() {
        if (selectedEntity != null) {
            showItemDetails(selectedEntity);
        }
    }

    // ---------------------------------------------------------------- grid layout

    public void setupGridLayout() {
        if (contentRecycler == null) {
            return;
        }
        RecyclerView.LayoutManager lm = contentRecycler.getLayoutManager();
        // List mode is a grid of one column; grid mode takes 4, 5 or 6 from gridColumnCount.
        int columns = isGridMode ? gridColumnCount() : 1;
        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager) lm).setSpanCount(columns);
        } else {
            contentRecycler.setLayoutManager(new GridLayoutManager(this, columns));
        }
        columnCount = columns;
        columnCount2 = columns;
    }

    public void prepareLayout() {
        setupGridLayout();
        updateViewToggles();
    }

    public void reloadGrid(boolean resetScroll) {
        setupGridLayout();
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if (resetScroll && contentRecycler != null) {
            // Only when asked does the grid return to its first item.
            contentRecycler.scrollToPosition(0);
        }
    }

    /** Layout mode per section and profile: 1 list, 2 grid. */
    public void saveLayoutMode(int mode, String type) {
        isGridMode = mode == 2;
        // Mode 2 is grid and any other value list; e.g. series for profile 12 is saved as
        // "vod_layout_mode_series_12".
        prefs().edit().putInt(withUserSuffix("vod_layout_mode_" + normalizeType(type)), mode).apply();
    }

    public void reloadLayout() {
        loadPreferences();
        prepareLayout();
    }

    public void restoreLayout() {
        reloadLayout();
    }

    public void refreshLayout() {
        prepareLayout();
        reloadGrid(false);
    }

    public void updateLayoutState() {
        updateViewToggles();
        updateMenuLayout();
        updateFilterVisibility(shouldShowFilter(currentTitle));
    }

    /** Reads the per-profile layout preferences. */
    public void loadPreferences() {
        SharedPreferences p = prefs();
        // The profile's compact setting falls back to the unsuffixed key, then to false; the
        // layout mode defaults to 2 (grid).
        compactGridMode = p.getBoolean(withUserSuffix("vod_compact_grid_mode"), p.getBoolean("vod_compact_grid_mode", false));
        isGridMode = p.getInt(withUserSuffix("vod_layout_mode_" + normalizeType(contentType)), 2) == 2;
        allPlaylistsForSpecial = p.getBoolean(withUserSuffix("vod_special_section_scope_all_playlists"), false);
        sortOrder = p.getString(withUserSuffix("vod_sort_order"), "nom");
        // The order switch reflects the saved order: "nom:desc" turns it on.
        isFilterActive = !sortAscending();
        hideWatched = p.getBoolean(withUserSuffix("vod_hide_watched"), false);
    }

    // ---------------------------------------------------------------- sorting

    public void updateSortIndicators(View dialogView) {
        if (dialogView == null) {
            return;
        }
        int[][] rows = {{R.id.sortByName, 0}, {R.id.sortByDate, 1}, {R.id.sortByAddDate, 2},
                {R.id.sortByPlaylistOrder, 3}, {R.id.sortByRating, 4}};
        String[] keys = {"nom", "date_sortie", "date_ajout", "ordre_playlist", "note"};
        for (int[] row : rows) {
            View view = dialogView.findViewById(row[0]);
            if (view != null) {
                // Compared after resolveSortKey, so "note:desc" still selects the rating row.
                view.setSelected(keys[row[1]].equals(resolveSortKey(sortOrder)));
            }
        }
    }

    /** The sort key whose row is selected in the sort dialog; the current one when none is. */
    public String getSortOrder(View dialogView) {
        if (dialogView == null) {
            return sortOrder;
        }
        int[] rows = {R.id.sortByName, R.id.sortByDate, R.id.sortByAddDate, R.id.sortByPlaylistOrder, R.id.sortByRating};
        String[] keys = {"nom", "date_sortie", "date_ajout", "ordre_playlist", "note"};
        for (int i = 0; i < rows.length; i++) {
            View view = dialogView.findViewById(rows[i]);
            // The first selected row wins, in the order the arrays list them.
            if (view != null && view.isSelected()) {
                return keys[i];
            }
        }
        return sortOrder;
    }

    /** "nom:desc" style orders name their key first. */
    public String resolveSortKey(String order) {
        if (order == null) {
            return "nom";
        }
        int colon = order.indexOf(':');
        // E.g. "date_sortie:desc" gives "date_sortie"; a key without a colon is returned as it is.
        return colon >= 0 ? order.substring(0, colon) : order;
    }

    boolean sortAscending() {
        // Null counts as ascending; only a ":desc" suffix reverses.
        return sortOrder == null || !sortOrder.endsWith(":desc");
    }

    public void applySortOrder(View anchor, String key) {
        // The new key keeps the direction the order switch shows; e.g. key "note" with the switch
        // on gives "note:desc".
        sortOrder = resolveSortKey(key) + (isFilterActive ? ":desc" : "");
        prefs().edit().putString(withUserSuffix("vod_sort_order"), sortOrder).apply();
        if (anchor != null) {
            updateSortIndicators(anchor.getRootView());
        }
        applySort();
    }

    /**
     * The sort dialog's order switch changed (CheckedChangeListener kind 4 has set isFilterActive):
     * the reversed order is kept as the key's ":desc" suffix and saved, and what is shown loads again
     * in it; a special playlist's list is sorted again in memory by the caller (applySortOrder).
     */
    public void onFilterToggled(boolean reversed) {
        sortOrder = resolveSortKey(sortOrder) + (reversed ? ":desc" : "");
        prefs().edit().putString(withUserSuffix("vod_sort_order"), sortOrder).apply();
        // Special playlists are not reloaded here.
        if (!isSpecialId(currentPlaylistId)) {
            refresh();
        }
    }

    public void applySort() {
        // Sorts what is loaded, then hands the grid every item in allItems, not only the first
        // page, and selects position 0.
        sortItems(allItems, activeFilters);
        if (groupAdapter != null) {
            groupAdapter.replaceItems(new ArrayList(allItems));
        }
        selectPosition(0);
    }

    /** Sorts by the current key; "date_ajout" uses the add times the map holds. */
    public void sortItems(ArrayList items, HashMap times) {
        if (items == null || items.size() < 2) {
            return;
        }
        String key = resolveSortKey(sortOrder);
        boolean ascending = sortAscending();
        // The add-date order needs the value map; with an empty map it falls to the comparator
        // built with the "date_ajout" key instead.
        if ("date_ajout".equals(key) && times != null && !times.isEmpty()) {
            items.sort(new FilmsSortComparator(this, !ascending, times));
        } else if ("ordre_playlist".equals(key)) {
            // Playlist order keeps the list as it was loaded.
            return;
        } else {
            items.sort(new FilmsSortComparator(this, key, ascending));
        }
    }

    public int compareFallback(Object first, Object second) {
        return compareByOrder(first, second, true);
    }

    public void replaceActiveFilters(HashMap filters) {
        activeFilters.clear();
        if (filters != null) {
            activeFilters.putAll(filters);
        }
    }

    // ---------------------------------------------------------------- focus and navigation

    public void focusContent() {
        if (contentRecycler == null || contentRecycler.getVisibility() != View.VISIBLE) {
            return;
        }
        // The card at the current index is tried first; when it is not laid out the list itself
        // takes focus.
        if (!tryFocusItem(Math.max(0, currentIndex))) {
            contentRecycler.requestFocus();
        }
    }

    public void focusSideMenu() {
        View target = findMenuTarget(favoritesMode ? "favorites" : myWaveMode ? "mywave" : contentType);
        if (target != null) {
            target.requestFocus();
        } else if (firstFocusView != null) {
            firstFocusView.requestFocus();
        }
    }

    public void focusHeader(int index) {
        View header = findViewById(R.id.btnSort);
        // The sort button is used only for index 0 while it is shown; otherwise the playlist label
        // takes focus.
        if (index > 0 || header == null || !isFocusableShown(header)) {
            header = activePlaylistLabelView;
        }
        if (header != null) {
            header.requestFocus();
        }
    }

    public void focusItem(int position) {
        focusPosition(position);
    }

    /** Scrolls the grid to the position and focuses it once laid out. */
    public void focusPosition(int position) {
        if (contentRecycler == null || position < 0) {
            return;
        }
        currentIndex = position;
        // A card not yet laid out is scrolled to and retried every 45 ms; the label updates either
        // way.
        if (!tryFocusItem(position)) {
            contentRecycler.scrollToPosition(position);
            scheduleFocusRetry(position, 0);
        }
        updatePositionLabel(position);
    }

    public void focusGridItem(LinearLayoutManager lm, int position, int retries) {
        scrollToAndFocus(lm, position, retries);
    }

    public void focusGridPosition(GridLayoutManager lm, int position, int retries) {
        scrollToAndFocus(lm, position, retries);
    }

    public void focusGridPosition(int position, int retries) {
        if (contentRecycler != null && contentRecycler.getLayoutManager() instanceof LinearLayoutManager) {
            scrollToAndFocus((LinearLayoutManager) contentRecycler.getLayoutManager(), position, retries);
        }
    }

    /** Focuses the view at position, scrolling to it first and retrying while it is not laid out. */
    public void scrollToAndFocus(LinearLayoutManager lm, int position, int retries) {
        if (lm == null || position < 0) {
            return;
        }
        // A laid-out view focuses at once; otherwise each retry is posted on the grid after a
        // scroll, e.g. retries 3 allows up to four checks.
        View view = lm.findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
            currentIndex = position;
            updatePositionLabel(position);
            return;
        }
        lm.scrollToPositionWithOffset(position, 0);
        if (retries > 0 && contentRecycler != null) {
            contentRecycler.post(() -> scrollToAndFocus(lm, position, retries - 1));
        }
    }

    public boolean tryFocusItem(int position) {
        if (contentRecycler == null || SystemClock.uptimeMillis() < focusSuspendedUntil) {
            return false;
        }
        // A view holder exists only for a laid-out position, so positions off screen fail here.
        RecyclerView.ViewHolder holder = contentRecycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return false;
        }
        return holder.itemView.requestFocus();
    }

    public boolean isPositionVisible(int position) {
        if (contentRecycler == null || !(contentRecycler.getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager lm = (LinearLayoutManager) contentRecycler.getLayoutManager();
        return position >= lm.findFirstVisibleItemPosition() && position <= lm.findLastVisibleItemPosition();
    }

    /** Retries the focus of position every 45 ms, at most 10 times. */
    public void scheduleFocusRetry(int position, int retries) {
        // Retries stop at 10: starting from 0 the position is tried 10 times about 45 ms apart,
        // roughly 450 ms in all.
        if (retries >= 10 || contentRecycler == null) {
            return;
        }
        if (pendingAction != null) {
            // Only one retry chain runs: a new call cancels the previous one.
            contentRecycler.removeCallbacks(pendingAction);
        }
        pendingAction = () -> {
            pendingAction = null;
            if (!tryFocusItem(position)) {
                scheduleFocusRetry(position, retries + 1);
            }
        };
        contentRecycler.postDelayed(pendingAction, 45L);
    }

    public void scrollToPosition2(int position) {
        if (contentRecycler != null && position >= 0) {
            contentRecycler.scrollToPosition(position);
        }
    }

    public void scrollToIndex(int index) {
        if (groupRecyclerView != null && index >= 0) {
            groupRecyclerView.scrollToPosition(index);
        }
    }

    public void scrollToSelection() {
        focusPosition(Math.max(0, currentIndex));
    }

    /** Scrolls to the film of a group once it is loaded, retrying while the group loads. */
    public void scrollToItem(long playlistId, long groupId, long filmId, int attempt) {
        // A change of playlist or group stops the search; attempts 0 to 20 give up to 21 tries 150
        // ms apart, about three seconds.
        if (playlistId != currentPlaylistId || groupId != selectedGroupId || attempt > 20) {
            return;
        }
        for (int i = 0; i < allItems.size(); i++) {
            if (getEntityId(allItems.get(i)) == filmId) {
                focusPosition(i);
                return;
            }
        }
        // While items are still loading or more pages exist, the next page is asked for and the
        // search tries again.
        if (loading || hasMore) {
            if (hasMore && !loadingMore) {
                loadMore();
            }
            mainHandler.postDelayed(() -> scrollToItem(playlistId, groupId, filmId, attempt + 1), 150L);
        }
    }

    public void scrollToItem(long playlistId, Long groupId, long filmId, int attempt) {
        scrollToItem(playlistId, groupId != null ? groupId : selectedGroupId, filmId, attempt);
    }

    public void restoreScrollPosition(long playlistId, long groupId, long filmId, int attempt) {
        scrollToItem(playlistId, groupId, filmId, attempt);
    }

    public void restoreScrollOffsets(long offsetX, long offsetY, long token, int attempt) {
        // The offsets apply only when no back press has happened since the token was taken.
        if (contentRecycler == null || token != lastBackPress) {
            return;
        }
        RecyclerView.LayoutManager lm = contentRecycler.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset((int) offsetX, (int) offsetY);
        }
    }

    public void setScrollPosition(int position) {
        scrollPosition = position;
        scrollToPosition2(position);
    }

    public void restoreFocus() {
        if (lastFocusedView != null && lastFocusedView.isShown()) {
            lastFocusedView.requestFocus();
        } else {
            focusContent();
        }
    }

    public void restoreFocus(View view) {
        if (view != null && view.isShown() && view.isFocusable()) {
            view.requestFocus();
        } else {
            restoreFocus();
        }
    }

    public void restoreFocus(int position) {
        focusPosition(position);
    }

    /** Focus goes back to the grid; with nothing loaded the section loads again. */
    public void restoreFocusOrReload() {
        isEmptyPending = false;
        // With nothing shown the section is loaded instead of focused.
        if (getDisplayCount() > 0) {
            focusContent();
        } else {
            startContentLoad();
        }
    }

    public void restoreListFocus() {
        if (groupRecyclerView != null && filmsAdapter != null && selectedGroupId > 0) {
            // The selected group's row takes focus when laid out; otherwise the grid does.
            int index = filmsAdapter.indexOfGroup(selectedGroupId);
            if (index >= 0) {
                RecyclerView.ViewHolder holder = groupRecyclerView.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    holder.itemView.requestFocus();
                    return;
                }
            }
        }
        focusContent();
    }

    public void restoreDefaultFocus() {
        if (defaultFocusView != null) {
            defaultFocusView.requestFocus();
        }
    }

    public View findFocusTarget() {
        if (contentRecycler != null && contentRecycler.getVisibility() == View.VISIBLE) {
            RecyclerView.ViewHolder holder = contentRecycler.findViewHolderForAdapterPosition(Math.max(0, currentIndex));
            if (holder != null) {
                return holder.itemView;
            }
        }
        // The grid's current card first, then the selected group's row, then the films menu row.
        return getCurrentGroupView() != null ? getCurrentGroupView() : firstFocusView;
    }

    public View findVisibleFocusView() {
        View focused = getCurrentFocus();
        if (focused != null && focused.isShown()) {
            return focused;
        }
        View target = findFocusTarget();
        return target != null && target.isShown() ? target : null;
    }

    public View getCurrentGroupView() {
        if (groupRecyclerView == null || filmsAdapter == null || selectedGroupId <= 0) {
            return null;
        }
        int index = filmsAdapter.indexOfGroup(selectedGroupId);
        RecyclerView.ViewHolder holder = index >= 0 ? groupRecyclerView.findViewHolderForAdapterPosition(index) : null;
        // Null when the selected group's row is not laid out.
        return holder != null ? holder.itemView : null;
    }

    /** Focuses the selected group row left of the grid; false when none is shown (the caller then focuses the side menu). */
    public boolean requestInitialFocus() {
        View target = getCurrentGroupView();
        return target != null && target.isShown() && target.requestFocus();
    }

    public void requestContentFocus() {
        focusContent();
    }

    public void prepareContentFocus() {
        if (contentRecycler != null) {
            contentRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            contentRecycler.setFocusable(true);
        }
    }

    /** A focused grid card shows its details; the label of the focused menu row lights up. */
    public void applyFocusState(View view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        // The focus follows the selected state; the view that gains focus is remembered for
        // restoreFocus.
        view.setSelected(hasFocus);
        if (hasFocus) {
            lastFocusedView = view;
        }
    }

    public void applyPendingFocus() {
        // A saved grid position wins over a saved view id.
        if (hasSavedPosition && browsePosition >= 0) {
            hasSavedPosition = false;
            focusPosition(browsePosition);
        } else if (focusIndex != -1) {
            View view = findViewById(focusIndex);
            focusIndex = -1;
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    public void cancelPendingFocus() {
        if (pendingFocusTask != null) {
            mainHandler2.removeCallbacks(pendingFocusTask);
            pendingFocusTask = null;
        }
    }

    public boolean focusSavedItem() {
        if (anchorId <= 0) {
            return false;
        }
        for (int i = 0; i < allItems.size(); i++) {
            if (getEntityId(allItems.get(i)) == anchorId) {
                // Cleared only on success, so an item not yet loaded is looked for again after the
                // next load.
                anchorId = -1L;
                focusPosition(i);
                return true;
            }
        }
        return false;
    }

    public void focusFirstItem() {
        focusPosition(0);
    }

    /** The focused grid card becomes the selection: details, position label and paging check. */
    public void onItemFocused(int position, View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        currentIndex = position;
        browsePosition = position;
        lastFocusedView = view;
        Object item = getItemAt(position);
        if (item != null) {
            showItemDetails(item);
        }
        updatePositionLabel(position);
        // Focusing a card near the end also asks for the next page.
        checkLoadMore(this);
    }

    /** D-pad keys of the screen: LEFT from the first column goes to the group rail, then the menu. */
    public boolean handleDpadNavigation(int keyCode) {
        View focused = getCurrentFocus();
        if (focused == null) {
            return false;
        }
        // Only LEFT and RIGHT are handled here; every other key is left to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && contentRecycler != null && isDescendantOf(focused, contentRecycler)) {
            return handleGridKeyNavigation(contentRecycler, keyCode);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && groupRecyclerView != null && isDescendantOf(focused, groupRecyclerView)) {
            focusSideMenu();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && staticMenuView != null && isDescendantOf(focused, staticMenuView)) {
            View group = getCurrentGroupView();
            if (group != null) {
                group.requestFocus();
            } else {
                focusContent();
            }
            return true;
        }
        return false;
    }

    /** In the grid, LEFT on the first column leaves for the group rail; other keys stay in the grid. */
    public boolean handleGridKeyNavigation(RecyclerView recycler, int keyCode) {
        if (recycler == null) {
            return false;
        }
        View focused = recycler.getFocusedChild();
        if (focused == null) {
            return false;
        }
        int position = recycler.getChildAdapterPosition(focused);
        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
        int span = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        // E.g. with 4 columns, positions 0, 4 and 8 are the first column; LEFT there goes to the
        // selected group's row, or the menu when it is not laid out.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % span == 0) {
            View group = getCurrentGroupView();
            if (group != null) {
                group.requestFocus();
            } else {
                focusSideMenu();
            }
            return true;
        }
        // DOWN in the last row is consumed so focus stays in the grid; e.g. position 47 of 50 with
        // 4 columns asks for the next page when there is one.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position + span >= recycler.getAdapter().getItemCount()) {
            if (hasMore) {
                loadMore();
            }
            return true;
        }
        return false;
    }

    public boolean getContentNavigation(RecyclerView recycler, int keyCode) {
        return handleGridKeyNavigation(recycler, keyCode);
    }

    public boolean handleKeyCode(int keyCode) {
        return handleDpadNavigation(keyCode);
    }

    public void handleKeyEvent(int keyCode) {
        handleDpadNavigation(keyCode);
    }

    /** BACK on the group rail goes to the menu; elsewhere it is not handled here. */
    public boolean onGroupRailBack() {
        View focused = getCurrentFocus();
        if (focused != null && groupRecyclerView != null && isDescendantOf(focused, groupRecyclerView)) {
            focusSideMenu();
            return true;
        }
        // BACK in the grid goes to the selected group's row when it is laid out; otherwise it is
        // not handled here.
        if (focused != null && contentRecycler != null && isDescendantOf(focused, contentRecycler)) {
            View group = getCurrentGroupView();
            if (group != null) {
                group.requestFocus();
                return true;
            }
        }
        return false;
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(android.view.Gravity.START);
        }
        showStaticMenu();
    }

    /** Runs the pending callback once the drawer is closed (at once when it is). */
    public void runAfterDrawerClose() {
        Runnable callback = pendingCallback;
        pendingCallback = null;
        // After closing the drawer the callback waits 250 ms; with no open drawer it runs at once.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
            drawerLayout.closeDrawers();
            if (callback != null) {
                mainHandler.postDelayed(callback, 250L);
            }
        } else if (callback != null) {
            callback.run();
        }
    }

    // ---------------------------------------------------------------- selection

    public void selectPosition(int position) {
        int count = getDisplayCount();
        // With nothing shown the index resets to 0 and no details change.
        if (count == 0) {
            currentIndex = 0;
            updatePositionLabel(0);
            return;
        }
        // Clamped to what is shown: 70 with 50 shown selects 49.
        int clamped = Math.max(0, Math.min(position, count - 1));
        currentIndex = clamped;
        browsePosition = clamped;
        Object item = getItemAt(clamped);
        if (item != null) {
            showItemDetails(item);
        }
        updatePositionLabel(clamped);
    }

    public void selectItem(int position) {
        selectPosition(position);
        focusPosition(position);
    }

    public void selectItem(Object item) {
        // Found by equals in allItems; an item not in the list only fills the details panel.
        int index = allItems.indexOf(item);
        if (index >= 0) {
            selectItem(index);
        } else if (item != null) {
            showItemDetails(item);
        }
    }

    public void selectById(Long id) {
        if (id == null) {
            return;
        }
        for (int i = 0; i < allItems.size(); i++) {
            if (getEntityId(allItems.get(i)) == id) {
                selectItem(i);
                return;
            }
        }
    }

    public void setCurrentIndex(int index) {
        selectPosition(index);
    }

    public void setCurrentPage(long page, boolean refresh) {
        // The page is narrowed to an int before reloadPage uses it.
        currentPage = (int) page;
        if (refresh) {
            reloadPage(currentPage);
        }
    }

    public void updateSelectionPosition(int position) {
        selectPosition(position);
    }

    /** A click on a grid card: a film or a series opens its details screen. */
    public void dispatchEntityClick(int position, Object item) {
        currentIndex = position;
        browsePosition = position;
        // The entity key of the clicked item, e.g. "film:42".
        activeTag = buildEntityKey(item);
        openEntity(item);
    }

    public void handleFirstItem(Object item) {
        if (item != null) {
            showItemDetails(item);
            // The saved anchor wins over the first position.
            if (!focusSavedItem()) {
                selectPosition(0);
            }
        }
    }

    // ---------------------------------------------------------------- loading: groups

    /** Resets the screen for the active session and loads the current section again. */
    public void startLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        long playlistId = activePlaylistId();
        // The session's playlist replaces a real current playlist but never a special one, so
        // favorites and history spanning playlists keep their scope.
        if (playlistId != NO_PLAYLIST_ID && !isSpecialId(currentPlaylistId)) {
            currentPlaylistId = playlistId;
        }
        hasError = false;
        cancelled2 = false;
        loadingFlag.set(true);
        refreshTitle();
        // Favorites and history reload themselves; otherwise the groups of the current type load.
        if (favoritesMode) {
            showFavorites();
        } else if (historyMode) {
            openWatchHistory();
        } else {
            startGroupLoad(contentType);
        }
    }

    public void startContentLoad() {
        if (selectedGroupId > 0) {
            loadContent(selectedGroupId, currentPlaylistId, currentTitle, contentType);
        } else {
            startGroupLoad(contentType);
        }
    }

    /** Loads the visible groups of the section for the playlist into the rail, then the first group. */
    public void startGroupLoad(String type) {
        String section = normalizeType(type);
        contentType = section;
        groupContentType = section;
        searchQuery = section;
        // A missing current playlist falls back to the session's playlist.
        long playlistId = currentPlaylistId > 0 ? currentPlaylistId : activePlaylistId();
        currentPlaylistId = playlistId;
        long userId = activeUserId();
        // Taken before the background work so the result can be matched with the latest group
        // load.
        long generation = requestCounter2.incrementAndGet();
        loading = true;
        setLoadingVisibility(View.VISIBLE, true);
        executor.execute(() -> {
            ArrayList<GroupEntity> groups = getGroupsForList(playlistId, -1L, db(), section);
            // Custom groups of the user are appended after the visible groups, skipping any id
            // already present.
            if (canShowCustomGroups() && groupDao != null) {
                ArrayList custom = groupDao.getGroupsByUser(userId, playlistId, toContentType(section));
                if (custom != null) {
                    for (Object o : custom) {
                        GroupEntity g = (GroupEntity) o;
                        if (g.isCustom() && findGroupById(g.getId(), groups) == null) {
                            groups.add(g);
                        }
                    }
                }
            }
            runOnUiThread(() -> {
                // Groups that arrive while My Wave shows are dropped, as the films' batch loads drop theirs.
                if (generation != requestCounter2.get() || isFinishing() || myWaveMode) {
                    return;
                }
                commitGroups(groups, section, true, playlistId, null);
            });
        });
    }

    /** Shows the groups in the rail and opens the remembered group, else the first one. */
    public void commitGroups(ArrayList groups, String type, boolean openFirst, long playlistId, Runnable onDone) {
        updateGroupList(groups, true);
        loading = false;
        if (groups == null || groups.isEmpty()) {
            allItems.clear();
            if (groupAdapter != null) {
                groupAdapter.replaceItems(new ArrayList());
            }
            showEmptyMessage(getString(R.string.text_aucun_contenu_films_sries_disponible_pour_cette_p));
            onGroupsCommitted(playlistId, -1L, type);
        } else if (openFirst) {
            // The key matches the one loadContent writes: films of playlist 7 for profile 12 read
            // "vod_last_group_films_7_12"; a group no longer in the list falls back to the first
            // one.
            long remembered = prefs().getLong(withUserSuffix("vod_last_group_" + normalizeType(type) + "_" + playlistId), -1L);
            GroupEntity group = findGroupById(remembered, groups);
            if (group == null) {
                group = (GroupEntity) groups.get(0);
            }
            // openGroup loads asynchronously, so onGroupsCommitted runs before the group's items
            // arrive.
            openGroup(group, false);
            onGroupsCommitted(playlistId, group.getId(), type);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    public void onGroupsCommitted(long playlistId, long groupId, String type) {
        hasLoaded = true;
        loadingFlag.set(false);
        updateLayoutState();
    }

    /** Replaces the rail's groups; resetScroll puts the rail back to its top. */
    public boolean updateGroupList(List groups, boolean resetScroll) {
        if (filmsAdapter == null) {
            return false;
        }
        ArrayList<GroupEntity> list = new ArrayList<>();
        if (groups != null) {
            for (Object o : groups) {
                // Entries that are not groups are dropped; the result tells whether any group
                // remained.
                if (o instanceof GroupEntity) {
                    list.add((GroupEntity) o);
                }
            }
        }
        filmsAdapter.replaceItems(list);
        if (resetScroll && groupRecyclerView != null) {
            groupRecyclerView.scrollToPosition(0);
        }
        return !list.isEmpty();
    }

    public boolean updateGroupList(ArrayList groups, boolean resetScroll) {
        return updateGroupList((List) groups, resetScroll);
    }

    /** Items shown as a new list: a copy, sorted by the current order. */
    public ArrayList replaceItems(ArrayList items) {
        ArrayList copy = items != null ? new ArrayList(items) : new ArrayList();
        // A copy is sorted, so the caller's list keeps its order.
        sortItems(copy, activeFilters);
        return copy;
    }

    public void finishListUpdate() {
        loading = false;
        updateEmptyState();
        refreshCountText();
    }

    public void refreshGroupList() {
        startGroupLoad(contentType);
    }

    public void refreshGroupViews() {
        if (filmsAdapter != null) {
            filmsAdapter.notifyDataSetChanged();
        }
    }

    public void reloadGroupCache() {
        // Clears the static group cache and the page and group caches of this screen.
        invalidateCaches();
        pageCache.clear();
        groupCache.clear();
    }

    public void refreshGroup(long groupId) {
        pageCache.remove(String.valueOf(groupId));
        // The open group reloads; another group only has its rail row redrawn.
        if (groupId == selectedGroupId) {
            loadContent(groupId, currentPlaylistId, currentTitle, contentType);
        } else if (filmsAdapter != null) {
            int index = filmsAdapter.indexOfGroup(groupId);
            if (index >= 0) {
                filmsAdapter.notifyItemChanged(index);
            }
        }
    }

    public void reloadGroup(long groupId) {
        refreshGroup(groupId);
    }

    public void removeFromCache(long groupId) {
        pageCache.remove(String.valueOf(groupId));
        synchronized (groupCache3) {
            groupCache3.remove(String.valueOf(groupId));
        }
    }

    // ---------------------------------------------------------------- loading: content

    /** Opens a group: its films or series are loaded and paged into the grid. */
    public void loadContent(long groupId, long playlistId, String title, String type) {
        if (groupId <= 0) {
            // No single group: every visible group of the section, paged by FilmsPageLoader.
            selectedGroupId = -1L;
            contentType = normalizeType(type != null ? type : contentType);
            currentTitle = title;
            applySectionTitle(title);
            resetForNewLoad();
            allItems.clear();
            loadAllPages(playlistId > 0 ? playlistId : currentPlaylistId, 0, true);
            return;
        }
        selectedGroupId = groupId;
        if (playlistId > 0) {
            currentPlaylistId = playlistId;
        }
        contentType = normalizeType(type != null ? type : contentType);
        currentTitle = title;
        baseTitle = title;
        applySectionTitle(title);
        // The triple is recorded before the work starts, so opening another group meanwhile makes
        // this result stale: a result for group 5 checked as (7, 5, "A") against a newer (7, 9,
        // "B") is dropped.
        beginRequest(currentPlaylistId, groupId, title);
        // The group being opened; tasks that finish a group lookup compare their id with it.
        activeRequestId.set(groupId);
        isActive = true;
        // The group is remembered per type, playlist and profile, so commitGroups reopens it next
        // time.
        prefs().edit().putLong(withUserSuffix("vod_last_group_" + contentType + "_" + currentPlaylistId), groupId).apply();
        resetForNewLoad();
        loading = true;
        contentPending = true;
        setLoadingVisibility(View.VISIBLE, true);
        long requestPlaylist = currentPlaylistId;
        String section = contentType;
        executor.execute(() -> {
            // The section captured before the work decides between series and films.
            ArrayList items = "series".equals(section)
                    ? loadSeries(db(), groupId, requestPlaylist)
                    : loadFilms(db(), groupId, requestPlaylist);
            runOnUiThread(() -> {
                // A dropped result leaves the loading flags for the newer load to clear.
                if (!isCurrentRequest(requestPlaylist, groupId, title) || isFinishing()) {
                    return;
                }
                loading = false;
                contentPending = false;
                updateAdapter(items, activeFilters);
            });
        });
    }

    /** The same load for a group of another playlist opened from a title. */
    public void loadContent2(long groupId, long playlistId, String groupTitle, String title) {
        // The group's title is preferred; the section stays the current type.
        loadContent(groupId, playlistId, groupTitle != null ? groupTitle : title, contentType);
    }

    /** Shows a full list: the first page goes into the grid, the rest pages in on scroll. */
    public void updateAdapter(ArrayList items, HashMap times) {
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        sortItems(allItems, times);
        totalCount = allItems.size();
        // E.g. 120 items: the first 50 are shown, hasMore is true and loadMore adds 50 then 20.
        loadedCount = Math.min(PAGE_SIZE, totalCount);
        hasMore = loadedCount < totalCount;
        hasLoaded = true;
        if (groupAdapter != null) {
            groupAdapter.replaceItems(new ArrayList(allItems.subList(0, loadedCount)));
            // The grid's own adapter comes back when another one was in place.
            if (contentRecycler != null && contentRecycler.getAdapter() != groupAdapter) {
                contentRecycler.setAdapter(groupAdapter);
            }
        }
        if (allItems.isEmpty()) {
            showEmptyState();
        } else {
            setLoadingVisibility(View.GONE, false);
            if (contentRecycler != null) {
                contentRecycler.setVisibility(View.VISIBLE);
            }
            animateDetailsPanel();
            // A saved anchor wins over the first position.
            if (!focusSavedItem()) {
                selectPosition(0);
            }
        }
        focusLaunchTarget();
        refreshCountText();
    }

    void focusLaunchTarget() {
        if (!focusFilmsOnLaunch) {
            return;
        }
        focusFilmsOnLaunch = false;
        // Focus moves only when something was shown; the flag is spent either way.
        if (!allItems.isEmpty()) {
            focusPosition(Math.max(0, currentIndex));
        }
    }

    /** Appends the next page of the loaded list to the grid. */
    public void loadMore() {
        if (!hasMore || loadingMore || groupAdapter == null) {
            return;
        }
        // In the all-groups mode the next page comes from the database through FilmsPageLoader,
        // starting at loadedCount.
        if (selectedGroupId <= 0 && !favoritesMode && !historyMode) {
            loadAllPages(currentPlaylistId, loadedCount, false);
            return;
        }
        loadingMore = true;
        // In memory: 50 shown of 120 appends 50 to 99, then 100 to 119, after which hasMore is
        // false.
        int end = Math.min(loadedCount + PAGE_SIZE, allItems.size());
        ArrayList page = new ArrayList(allItems.subList(loadedCount, end));
        groupAdapter.appendItems(page);
        loadedCount = end;
        hasMore = loadedCount < allItems.size();
        loadingMore = false;
        refreshCountText();
    }

    /** Shows page (0-based) of the loaded list. */
    public void reloadPage(int page) {
        // Shows every item up to the end of that page, not that page alone: page 2 of 120 items
        // shows all 120 and hasMore turns false.
        int start = Math.max(0, page) * PAGE_SIZE;
        if (groupAdapter == null) {
            return;
        }
        loadedCount = Math.min(allItems.size(), start + PAGE_SIZE);
        groupAdapter.replaceItems(new ArrayList(allItems.subList(0, loadedCount)));
        hasMore = loadedCount < allItems.size();
        currentPage = page;
    }

    /**
     * Every visible group of the section as one paged list: FilmsPageLoader runs the page and count
     * queries; the page is appended to the grid (reset: replaces it).
     */
    public void loadAllPages(long playlistId, int offset, boolean reset) {
        long groupId = -1L;
        // The group id is -1 in this mode; applyPage checks the same (-1, playlist, type) triple.
        beginRequest(groupId, playlistId, contentType);
        // A reset shows the spinner; a following page only marks paging as running.
        loadingMore = !reset;
        loading = reset;
        if (reset) {
            setLoadingVisibility(View.VISIBLE, true);
        }
        PageCallback order = new PageCallback(resolveSortKey(sortOrder), sortAscending());
        FilmsPageLoader loader = new FilmsPageLoader(this, playlistId, contentType, offset, order);
        executor.execute(() -> {
            ItemBatch batch;
            try {
                batch = (ItemBatch) loader.call();
            } catch (Exception e) {
                // A failed query is treated as an empty page with a total of 0.
                batch = new ItemBatch(0, new ArrayList());
            }
            ItemBatch result = batch;
            runOnUiThread(() -> applyPage(groupId, playlistId, result, reset));
        });
    }

    void applyPage(long groupId, long playlistId, ItemBatch batch, boolean reset) {
        if (!isCurrentRequest(groupId, playlistId, contentType) || isFinishing()) {
            return;
        }
        loading = false;
        loadingMore = false;
        contentPending = false;
        totalCount = batch.total;
        if (reset) {
            allItems.clear();
        }
        allItems.addAll(batch.items);
        loadedCount = allItems.size();
        // An empty page stops paging even when the total says more: total 130 in pages of 50 stops
        // after 130 items, and a short read stops at once.
        hasMore = loadedCount < totalCount && !batch.items.isEmpty();
        hasLoaded = true;
        updatePageState(groupId, !batch.items.isEmpty());
        if (groupAdapter != null) {
            // The first page replaces the grid; later pages are appended.
            if (reset) {
                groupAdapter.replaceItems(new ArrayList(allItems));
            } else {
                groupAdapter.appendItems(batch.items);
            }
        }
        if (allItems.isEmpty()) {
            showEmptyState();
            focusLaunchTarget();
            return;
        }
        setLoadingVisibility(View.GONE, false);
        if (contentRecycler != null) {
            contentRecycler.setVisibility(View.VISIBLE);
        }
        if (reset) {
            animateDetailsPanel();
            selectPosition(0);
            focusLaunchTarget();
        }
        refreshCountText();
    }

    public void updatePageState(long groupId, boolean hasItems) {
        hasAdapterData = hasItems;
        // In the all-groups mode both ids are -1, so "-1" is recorded.
        if (groupId == selectedGroupId) {
            loadedKeys.add(String.valueOf(groupId));
        }
    }

    public void updateContent() {
        if (favoritesMode) {
            showFavorites();
        } else if (historyMode) {
            openWatchHistory();
        } else {
            startContentLoad();
        }
    }

    public void refresh() {
        // Dropping cached pages first makes the reload read the database again.
        pageCache.clear();
        updateContent();
    }

    public void refreshContent() {
        refresh();
    }

    public void refreshFilms() {
        refresh();
    }

    public void refreshIfReady() {
        if (isReady() && !loading) {
            refresh();
        }
    }

    /** Reloads once the screen is back in front. */
    public void scheduleRefresh2() {
        if (resumed) {
            // Reloads 300 ms later while in front; otherwise onResume does it.
            mainHandler.postDelayed(this::refreshIfReady, 300L);
        } else {
            reloadOnResume = true;
        }
    }

    public void refreshAdapter() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    public void refreshAdapter2() {
        if (groupAdapter2 != null) {
            groupAdapter2.notifyDataSetChanged();
        }
        refreshAdapter();
    }

    public void refreshAdapterData() {
        if (groupAdapter != null) {
            // The grid is rebuilt from the first loadedCount items of allItems.
            groupAdapter.replaceItems(new ArrayList(allItems.subList(0, Math.min(loadedCount, allItems.size()))));
        }
    }

    public void refreshAdapterView() {
        refreshAdapter();
        refreshCountText();
    }

    public void refreshFavorites() {
        if (favoritesMode) {
            showFavorites();
        }
    }

    public void refreshFilters() {
        updateFilterVisibility(shouldShowFilter(currentTitle));
        applySort();
    }

    public void refreshFocusState(long playlistId) {
        if (playlistId != currentPlaylistId && playlistId > 0 && !isSpecialId(currentPlaylistId)) {
            handlePlaylistChange(playlistId);
        }
    }

    /** The active playlist changed: everything of the old one is dropped and loaded again. */
    public void handlePlaylistChange(long playlistId) {
        // The old playlist's caches are dropped before the id changes. startLoading then takes the
        // session's playlist unless the current one is special; applyPlaylist sets the session
        // first, so both agree there.
        clearForPlaylist(currentPlaylistId);
        currentPlaylistId = playlistId;
        selectedGroupId = -1L;
        resetContent();
        startLoading();
    }

    public void clearForPlaylist(long playlistId) {
        pageCache.clear();
        groupCache.remove(playlistId);
        loadedKeys.clear();
        pendingPlaylists.remove(playlistId);
    }

    /** Loads the section's groups again; with resetScroll false the open group stays selected meanwhile. */
    public void reloadFilter(String type, boolean resetScroll) {
        contentType = normalizeType(type);
        // Only a scroll reset forgets the open group.
        if (resetScroll) {
            selectedGroupId = -1L;
        }
        startGroupLoad(contentType);
    }

    public void reloadProgress() {
        // The flag is false only while the grid is redrawn.
        progressLoaded = false;
        refreshAdapter();
        progressLoaded = true;
    }

    public void refreshPlaylists(long userId, HashSet playlistIds) {
        // Reloads only when the current user's changed playlists include the one shown.
        if (userId == activeUserId() && playlistIds != null && playlistIds.contains(currentPlaylistId)) {
            refresh();
        }
    }

    public void updateFavoritePlaylists(long userId, HashSet playlistIds) {
        if (favoritesMode) {
            refreshPlaylists(userId, playlistIds);
        }
    }

    public void markLoaded(long playlistId, boolean hasItems) {
        // E.g. playlist 7 while films show records "7:films".
        loadedKeys.add(playlistId + ":" + contentType);
        hasAdapterData = hasItems;
    }

    public void trackSeriesLoad(long userId, long playlistId, String label) {
        loadedKeys.add(userId + ":" + playlistId + ":" + label);
    }

    public void handleSyncResult(long userId, long playlistId, boolean success) {
        if (success && userId == activeUserId() && playlistId == currentPlaylistId) {
            refresh();
        }
    }

    public void onLoadFinished(long requestId, boolean hasFilms) {
        loading = false;
        hasLoaded = true;
        if (!hasFilms) {
            showEmptyState();
        }
    }

    public void onLoadingFinished() {
        loading = false;
        loadingFlag.set(false);
        setLoadingVisibility(getDisplayCount() == 0 ? View.VISIBLE : View.GONE, false);
    }

    public void onListCleared() {
        allItems.clear();
        refreshAdapterData();
        showEmptyState();
    }

    public void onListUpdated() {
        updateEmptyState();
        refreshCountText();
    }

    public void finishLoad() {
        loading = false;
        loadingMore = false;
        contentPending = false;
        updateEmptyState();
    }

    public void queueLoad(String type, long token, boolean force, Runnable onDone) {
        // The section is reopened when forced, when the type differs or when nothing is shown.
        // onDone is posted right away, after openSection has only started its asynchronous loads.
        if (force || !TextUtils.equals(normalizeType(type), contentType) || getDisplayCount() == 0) {
            openSection(type);
        }
        if (onDone != null) {
            mainHandler.post(onDone);
        }
    }

    public void tryLoadGroups(String type, long token, boolean autoPlay, Runnable onDone, IdFilter filter) {
        contentLoader = filter;
        // Always forced, so the section reloads even when it already shows.
        queueLoad(type, token, true, onDone);
    }

    public void toggleItemState(String type, IdFilter filter) {
        contentLoader = filter;
        refreshAdapter();
    }

    public void loadIfPending() {
        if (hasPendingLoad) {
            hasPendingLoad = false;
            startContentLoad();
        }
    }

    public void syncSession() {
        long playlistId = activePlaylistId();
        // A session playlist that differs from the current one switches the screen, unless
        // favorites or history span playlists.
        if (playlistId != currentPlaylistId && playlistId != NO_PLAYLIST_ID && !isSpecialId(currentPlaylistId)) {
            handlePlaylistChange(playlistId);
        }
    }

    public void syncGroupEntities() {
        startGroupLoad(contentType);
    }

    public void stopObserving() {
        if (playlistSession != null) {
            // The session observers are removed by owner; the favourite observers by instance,
            // leaving other observers of the same LiveData attached.
            playlistSession.activeUserIdLive.removeObservers(this);
            playlistSession.activePlaylistIdLive.removeObservers(this);
            playlistSession.mappedPlaylistId.removeObservers(this);
            app.epg3.FavoritesManager favorites = app.epg3.FavoritesManager.getOrCreate(this);
            favorites.filmStatus.removeObserver(filmFavoriteObserver);
            favorites.serieStatus.removeObserver(serieFavoriteObserver);
        }
    }

    public void releaseContent() {
        allItems.clear();
        if (groupAdapter != null) {
            groupAdapter.replaceItems(new ArrayList());
        }
        resetBackdrop();
    }

    public void releaseResources() {
        releaseContent();
        dismissOverlays();
        // The special modes are cleared without a new section being opened.
        myWaveMode = false;
        favoritesMode = false;
        historyMode = false;
    }

    /** My Wave's fragment is removed when the screen leaves it. */
    public void releaseViewModels() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MyWaveFragment");
        // commitAllowingStateLoss lets the removal go through even after the state was saved.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void resetContent() {
        releaseContent();
        totalCount = 0;
        loadedCount = 0;
        hasMore = false;
        refreshCountText();
    }

    /** A new load starts: paging, selection and messages go back to their start. */
    public void resetForNewLoad() {
        loadingMore = false;
        // Paging, selection and errors reset, but allItems is kept; resetListState also clears it.
        hasMore = false;
        loadedCount = 0;
        totalCount = 0;
        currentIndex = 0;
        hasError = false;
        selectedEntity = null;
        resetBackdrop();
    }

    public void resetListState() {
        resetForNewLoad();
        allItems.clear();
    }

    public void resetFilterState() {
        activeFilters.clear();
        currentFilterKey = null;
        updateFilterVisibility(false);
    }

    public void resetBrowseState() {
        browsePosition = 0;
        scrollPosition = -1;
        hasSavedPosition = false;
    }

    public void resetPendingState() {
        pendingAction = null;
        pendingCallback = null;
        pendingSelection = null;
        isEmptyPending = false;
    }

    public void resetContentState() {
        resetContent();
        resetPendingState();
    }

    /** Everything is dropped and loaded again (group renamed, reordered or hidden). */
    public void resetState() {
        // Caches go first so the reload reads the database again.
        reloadGroupCache();
        resetPendingState();
        startLoading();
    }

    public void onFavoriteUpdateFailed() {
        toast(getString(R.string.toast_erreur_chargement_donnes_groupe));
        refreshAdapter();
    }

    /** Whether two items are the same content (same kind and id). */
    public boolean isInGroup(Object first, Object second) {
        // E.g. two copies of film 42 are the same content since both give "film:42".
        return first != null && second != null && buildEntityKey(first).equals(buildEntityKey(second));
    }

    public void loadMoreGroupItems(DownloadTask task) {
        if (hasMore) {
            loadMore();
        }
    }

    public void prepareContent(ArrayList items, HashMap episodeCounts) {
        // The season counts are not used; the list is sorted with an empty value map.
        updateAdapter(items, new HashMap());
    }

    public void dispatchTask(PlaylistStore store, long userId, long playlistId) {
        // Only a store of the current user and playlist reloads the groups.
        if (userId == activeUserId() && playlistId == currentPlaylistId) {
            startGroupLoad(contentType);
        }
    }

    // ---------------------------------------------------------------- loading: database helpers

    public List getPlaylists(AppDatabase database, long userId) {
        // No profile (-1) means no playlists.
        if (database == null || userId == -1L) {
            return new ArrayList();
        }
        ArrayList playlists = database.playlistDao().findByUser(userId);
        return playlists != null ? playlists : new ArrayList();
    }

    public List loadCategories(AppDatabase database, long playlistId) {
        ArrayList groups = database != null ? database.groupDao().getAllGroups(playlistId) : null;
        return groups != null ? groups : new ArrayList();
    }

    public ArrayList loadFilms(AppDatabase database, long groupId, long playlistId) {
        ArrayList films = database != null ? database.filmDao().findByGroup(activeUserId(), playlistId, groupId) : null;
        // A copy of the DAO's list, or an empty list when the DAO returns none.
        return films != null ? new ArrayList(films) : new ArrayList();
    }

    public ArrayList loadSeries(AppDatabase database, long groupId, long playlistId) {
        // The DAO takes the playlist first and the group second.
        ArrayList series = database != null ? database.serieDao().findByCategory(playlistId, groupId) : null;
        return series != null ? new ArrayList(series) : new ArrayList();
    }

    /** The films or series of a group (a GroupEntity, or a group id). */
    public List<Object> loadFilms(Object group, String title) {
        // The group id comes from a group or a number; other objects give -1. Only a group of type
        // SERIE loads series.
        long groupId = group instanceof GroupEntity ? ((GroupEntity) group).getId()
                : group instanceof Number ? ((Number) group).longValue() : -1L;
        long playlistId = group instanceof GroupEntity ? ((GroupEntity) group).getPlaylistId() : currentPlaylistId;
        boolean series = group instanceof GroupEntity && "SERIE".equalsIgnoreCase(((GroupEntity) group).getType());
        return series ? loadSeries(db(), groupId, playlistId) : loadFilms(db(), groupId, playlistId);
    }

    /** A page of a group's films requested by GroupFilmsLoadTask; the refresh flag reloads the list. */
    public void loadFilms(String groupKey, long startId, long endId, String title, long offset, long requestId,
                          PlaylistCloner cloner, boolean refresh) {
        // A refresh or an empty grid reloads the selected group; a page past what is shown asks
        // for more; otherwise the page is already shown and nothing happens.
        if (refresh || getDisplayCount() == 0) {
            loadContent(selectedGroupId, currentPlaylistId, title, contentType);
        } else if (offset >= loadedCount) {
            loadMore();
        }
    }

    /** Films and series of every visible group of the playlists; the time each series was added, keyed by entity key. */
    public void collectContent(AppDatabase database, long playlistId, List playlists, String type,
                               ArrayList items, HashMap episodeCounts) {
        // Playlists are de-duplicated; with none the given playlist is used when positive.
        ArrayList<Long> ids = playlistIds(playlists, playlistId);
        String section = normalizeType(type);
        for (long id : ids) {
            for (GroupEntity group : getGroupsForList(id, -1L, database, section)) {
                if ("series".equals(section)) {
                    ArrayList series = loadSeries(database, group.getId(), id);
                    for (Object o : series) {
                        SerieEntity serie = (SerieEntity) o;
                        // Each series records its season count under its entity key.
                        episodeCounts.put(buildEntityKey2(serie), serie.seasonCount);
                    }
                    items.addAll(series);
                } else {
                    items.addAll(loadFilms(database, group.getId(), id));
                }
            }
        }
    }

    public void collectContentLegacy(AppDatabase database, long playlistId, List playlists, String type,
                                     ArrayList items, HashMap episodeCounts) {
        // The playlists argument is not used, so only the given playlist is read.
        collectContent(database, playlistId, null, type, items, episodeCounts);
    }

    ArrayList<Long> playlistIds(List playlists, long fallback) {
        ArrayList<Long> ids = new ArrayList<>();
        if (playlists != null) {
            for (Object o : playlists) {
                long id = o instanceof PlaylistEntity ? ((PlaylistEntity) o).getPlaylistId()
                        : o instanceof Number ? ((Number) o).longValue() : -1L;
                // E.g. playlists [7, 7, 9] give [7, 9]; no valid one gives [fallback] when it is
                // positive, else an empty list.
                if (id > 0 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty() && fallback > 0) {
            ids.add(fallback);
        }
        return ids;
    }

    /** Films watched by the user in each playlist, most recent first (history keyed by entity). */
    public void collectWatchHistory(AppDatabase database, long userId, List playlists, String type,
                                    ArrayList items, HashMap history) {
        if (database == null) {
            return;
        }
        for (long id : playlistIds(playlists, currentPlaylistId)) {
            // The films with a progress row of the user in that playlist, last watched first (the join on film_progress).
            ArrayList watched = database.filmDao().findRecentlyWatched(userId, id);
            if (watched == null) {
                continue;
            }
            // The first (most recent) entry gets the highest rank: 3 films give ranks 3, 2, 1.
            // Ranks restart per playlist, and a key seen in two playlists keeps the later rank.
            int rank = watched.size();
            for (Object o : watched) {
                items.add(o);
                history.put(buildEntityKey(o), (long) rank--);
            }
        }
    }

    /** The user's favorite films or series of each playlist, with the order they were added. */
    public void loadFavoritesForPlaylists(AppDatabase database, long userId, List playlists, String type,
                                          ArrayList items, HashMap favoriteTimes) {
        if (database == null) {
            return;
        }
        boolean series = "series".equals(normalizeType(type));
        for (long id : playlistIds(playlists, currentPlaylistId)) {
            ArrayList favorites = series
                    ? database.serieFavoriteDao().findFavoriteSeries(userId, id)
                    : database.movieFavoriteDao().findRecentFavorites(userId, id);
            if (favorites == null) {
                continue;
            }
            // Ranked like the history: the first favorite of a playlist gets the playlist's count,
            // the last gets 1.
            int rank = favorites.size();
            for (Object o : favorites) {
                items.add(o);
                favoriteTimes.put(buildEntityKey(o), (long) rank--);
            }
        }
    }

    /** The entries of a custom group of one type, resolved to films or series. */
    public void loadCustomGroupItems(AppDatabase database, long groupId, long userId, String type, ArrayList items) {
        if (database == null) {
            return;
        }
        GroupEntity group = database.groupDao().getGroupById(groupId);
        if (group == null) {
            return;
        }
        boolean series = "series".equals(normalizeType(type));
        List entries = database.customGroupEntryDao().getEntriesByType(groupId, group.getPlaylistId(), userId, series ? "SERIE" : "VOD");
        if (entries == null || entries.isEmpty()) {
            return;
        }
        HashSet<Long> ids = new HashSet<>();
        for (Object o : entries) {
            // The entries only give ids; the items are found by scanning the playlist's films or
            // series, so they keep the DAO's order, not the entries' order.
            ids.add(((CustomGroupEntryEntity) o).contentId);
        }
        ArrayList candidates = series
                ? database.serieDao().findByProvider(userId, group.getPlaylistId())
                : database.filmDao().findByPlaylist(userId, group.getPlaylistId());
        if (candidates == null) {
            return;
        }
        for (Object o : candidates) {
            if (ids.contains(getEntityId(o))) {
                items.add(o);
            }
        }
    }

    public ArrayList queryGroupEntities(AppDatabase database, long groupId, long userId) {
        ArrayList items = new ArrayList();
        // Films first, then series.
        loadCustomGroupItems(database, groupId, userId, "films", items);
        loadCustomGroupItems(database, groupId, userId, "series", items);
        return items;
    }

    /** The films of a custom group, as the user's entries hold them (newest entry first). */
    public ArrayList loadGroups(AppDatabase database, long groupId, long userId) {
        ArrayList result = new ArrayList();
        if (database == null) {
            return result;
        }
        return database.filmDao().findInCustomGroup(userId, groupId);
    }

    /** Groups of the current playlist whose name contains the query (case ignored). */
    public ArrayList loadGroups(AppDatabase database, String query) {
        ArrayList result = new ArrayList();
        if (database == null) {
            return result;
        }
        ArrayList groups = database.groupDao().getAllGroups(currentPlaylistId);
        String q = normalizeQuery(query);
        if (groups != null) {
            for (Object o : groups) {
                GroupEntity g = (GroupEntity) o;
                String name = g.getCustomName();
                // An empty query keeps every group; the match is case-insensitive.
                if (q.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(q))) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /** The visible ones among groups whose name contains the query. */
    public ArrayList loadGroups(AppDatabase database, String query, long playlistId, long userId, List groups) {
        ArrayList result = new ArrayList();
        if (groups == null) {
            return result;
        }
        String q = normalizeQuery(query);
        Map<Long, Boolean> visibility = visibilityMap(database, userId);
        for (Object o : groups) {
            GroupEntity g = (GroupEntity) o;
            Boolean override = visibility.get(g.getId());
            // The user's visibility setting wins over the group's own flag.
            boolean visible = override != null ? override : g.isVisible();
            String name = g.getCustomName();
            if (visible && (q.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(q)))) {
                result.add(g);
            }
        }
        return result;
    }

    Map<Long, Boolean> visibilityMap(AppDatabase database, long userId) {
        // The passed database's DAO is preferred; without one the screen's DAO is used.
        GroupVisibilityDao dao = database != null ? database.groupVisibilityDao() : groupVisibilityDao;
        Map<Long, Boolean> map = dao != null ? dao.findVisibilityByUser(userId) : null;
        return map != null ? map : new HashMap<>();
    }

    public ArrayList loadGroupsForType(AppDatabase database, String type, long groupId, long playlistId, Object filter) {
        return getGroupsForList(playlistId, groupId, database, type);
    }

    /** The groups of a type sorted by their order, then name; the query keeps matching names. */
    public ArrayList<GroupEntity> loadSortedGroups(AppDatabase database, String query, String type, long playlistId, Object unused) {
        ArrayList<GroupEntity> groups = new ArrayList<>(loadGroups(database, query, playlistId, activeUserId(),
                database != null ? database.groupDao().getGroupsByPlaylistType(playlistId, toContentType(type)) : null));
        groups.sort((a, b) -> {
            int cmp = Integer.compare(a.getOrder(), b.getOrder());
            // Groups with the same order fall back to their names, case ignored.
            return cmp != 0 ? cmp : compareByOrder(a, b, true);
        });
        return groups;
    }

    /** The visible groups of a section for a playlist, in their order. */
    public ArrayList<GroupEntity> getGroupsForList(long playlistId, long groupId, AppDatabase database, String type) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        // An invalid playlist id gives no groups.
        if (database == null || playlistId <= 0) {
            return result;
        }
        ArrayList groups = database.groupDao().getGroupsByPlaylistType(playlistId, toContentType(type));
        if (groups == null) {
            return result;
        }
        Map<Long, Boolean> visibility = visibilityMap(database, activeUserId());
        for (Object o : groups) {
            GroupEntity g = (GroupEntity) o;
            Boolean override = visibility.get(g.getId());
            if (override != null ? override : g.isVisible()) {
                result.add(g);
            }
        }
        // List.sort is stable, so groups of equal order keep the DAO's order.
        result.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return result;
    }

    /** The copies of the film or series in the user's playlists, which FilmActionTask updates one by one. */
    public List getGroupsForItem(Object entity, long userId, AppDatabase database) {
        return findFavoriteCandidates(entity, userId, database);
    }

    /** The custom groups that hold the film or series. */
    public List getCustomGroupsForItem(Object entity, long userId, AppDatabase database) {
        ArrayList result = new ArrayList();
        if (database == null || entity == null) {
            return result;
        }
        long playlistId = getEntityPlaylistId(entity);
        String type = entity instanceof SerieEntity ? "SERIE" : "VOD";
        ArrayList entries = database.customGroupEntryDao().getEntriesByCategory(playlistId, userId, type);
        if (entries == null) {
            return result;
        }
        long id = getEntityId(entity);
        for (Object o : entries) {
            CustomGroupEntryEntity e = (CustomGroupEntryEntity) o;
            if (e.contentId == id && type.equalsIgnoreCase(e.contentType)) {
                GroupEntity group = database.groupDao().getGroupById(e.groupId);
                // Groups are de-duplicated with contains, so a group holding the item twice is
                // listed once.
                if (group != null && !result.contains(group)) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /** The same title in each of the user's playlists (a favorite applies to all copies). */
    public List findFavoriteCandidates(Object entity, long userId, AppDatabase database) {
        ArrayList result = new ArrayList();
        String title = titleOf(entity);
        // Without a title nothing is searched.
        if (database == null || TextUtils.isEmpty(title)) {
            return result;
        }
        for (Object o : getPlaylists(database, userId)) {
            long playlistId = ((PlaylistEntity) o).getPlaylistId();
            ArrayList matches = entity instanceof SerieEntity
                    ? database.serieDao().findByName(playlistId, title)
                    : database.filmDao().findByTitleInPlaylist(userId, playlistId, title);
            if (matches != null) {
                for (Object m : matches) {
                    // The DAO's matches are checked again for an exact title, case ignored.
                    if (title.equalsIgnoreCase(titleOf(m))) {
                        result.add(m);
                    }
                }
            }
        }
        return result;
    }

    public List findMatchingEntries(Object entity, long userId, AppDatabase database) {
        return findFavoriteCandidates(entity, userId, database);
    }

    /**
     * The SQL of one page of films or series (or its count) over the filter's playlists and
     * visible groups, ordered as the page callback says. Values are bound as parameters.
     */
    public ChannelSyncManager buildContentQuery(String table, String alias, String titleExpression, String type,
                                                GroupFilter filter, long userId, long playlistId, int pageSize,
                                                int offset, boolean count, PageCallback order) {
        ArrayList<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // E.g. table "films", alias "f", playlists [7, 9], groups [3], no custom groups, page 50
        // at 0 gives "SELECT f.* FROM films f WHERE f.userId = ? AND f.playlistId IN (?,?) AND
        // (f.groupId IN (?)) ORDER BY … LIMIT ? OFFSET ?" with arguments [user, 7, 9, 3, 50, 0].
        sql.append(count ? "SELECT COUNT(*) FROM " : "SELECT " + alias + ".* FROM ").append(table).append(' ').append(alias);
        sql.append(" WHERE ").append(alias).append(".userId = ?");
        args.add(userId);
        List playlists = filter.playlistIds;
        sql.append(" AND ").append(alias).append(".playlistId IN (").append(placeholders(playlists.size())).append(')');
        args.addAll(playlists);
        List groups = filter.visibleGroups;
        List custom = filter.visibleCustomGroups;
        // With no visible groups this becomes "IN (NULL)", which matches no row, so only
        // custom-group entries can then match.
        sql.append(" AND (").append(alias).append(".groupId IN (").append(placeholders(groups.size())).append(')');
        args.addAll(groups);
        if (!custom.isEmpty()) {
            // Items of the user's visible custom groups are added through their entries; the type
            // is compared upper-cased.
            sql.append(" OR ").append(alias).append(".id IN (SELECT c.contentId FROM custom_group_entries c")
                    .append(" WHERE c.userId = ? AND UPPER(c.contentType) = ? AND c.groupId IN (")
                    .append(placeholders(custom.size())).append("))");
            args.add(userId);
            args.add(type);
            args.addAll(custom);
        }
        sql.append(')');
        // The count query has no order and no limit.
        if (!count) {
            String orderBy = order != null ? order.buildOrderBy(alias, titleExpression, null)
                    : titleExpression + " COLLATE NOCASE ASC";
            sql.append(" ORDER BY ").append(orderBy).append(" LIMIT ? OFFSET ?");
            args.add(pageSize);
            args.add(offset);
        }
        ChannelSyncManager query = new ChannelSyncManager();
        query.holder = sql.toString();
        query.store = args.toArray();
        return query;
    }

    static String placeholders(int count) {
        // 0 gives "NULL", 3 gives "?,?,?".
        if (count <= 0) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- sections

    /** Opens a section: films or series (null: the launch type), favorites, history or My Wave. */
    public void openSection(String section) {
        // With no section named, the launch asked for My Wave or for a type.
        String s = normalizeSection(section != null ? section : (myWaveMode ? "mywave" : contentType));
        switch (s) {
            case "favorites":
                showFavorites();
                return;
            case "history":
                openWatchHistory();
                return;
            case "mywave":
                openMyWave();
                return;
            default:
                // Films and series reset the screen to that type before loading.
                setSection(s);
                showFilmsView();
                startLoading();
        }
    }

    public void openSection() {
        openSection(null);
    }

    /** The clear button empties the favorites (action 0) or the history (action 1) shown. */
    void updateClearButton() {
        View clear = findViewById(R.id.btnClearAll);
        if (clear == null) {
            return;
        }
        // The button shows only in favorites or history; its listener is replaced on each call.
        clear.setVisibility(favoritesMode || historyMode ? View.VISIBLE : View.GONE);
        clear.setOnClickListener(new FilmsMenuClickListener(this, favoritesMode ? 0 : 1));
    }

    public void setSection(String section) {
        contentType = normalizeType(section);
        // The last screen goes to the "IPTVPrefs" file, not to PREFS_NAME.
        AppUtils.saveLastScreen(activeUserId(), getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), contentType);
        searchQuery = contentType;
        groupContentType = contentType;
        defaultFilter = contentType;
        activeFilter = contentType;
        favoritesMode = false;
        historyMode = false;
        myWaveMode = false;
        // The open group is forgotten, so commitGroups reopens the remembered or first group of
        // the new type.
        selectedGroupId = -1L;
        categoryChanged = true;
        // Preferences are read again for the new type, so its own layout mode applies.
        loadPreferences();
        setupGridLayout();
        updateMenuLayout();
        updateClearButton();
    }

    public void selectSection(String section) {
        openSection(section);
    }

    public void toggleContentType(String type) {
        // Flips: series gives films, anything else gives series.
        openSection("series".equals(normalizeType(type)) ? "films" : "series");
    }

    /** The user's favorites of the section across their playlists. */
    public void showFavorites() {
        favoritesMode = true;
        historyMode = false;
        myWaveMode = false;
        showFilmsView();
        updateClearButton();
        currentTitle = getString(R.string.favoris);
        applySectionTitle(currentTitle);
        // The rail is emptied; favorites have no groups.
        updateGroupList(new ArrayList(), true);
        long userId = activeUserId();
        // A newer favorites load or leaving favorites makes this result stale.
        long generation = requestCounter4.incrementAndGet();
        beginRequest(FAVORITES_PLAYLIST_ID, generation, currentTitle);
        setLoadingVisibility(View.VISIBLE, true);
        String section = contentType;
        executor.execute(() -> {
            ArrayList items = new ArrayList();
            HashMap times = new HashMap();
            loadFavoritesForPlaylists(db(), userId, getPlaylists(db(), userId), section, items, times);
            runOnUiThread(() -> {
                // The favorite ranks go to updateAdapter as the value map, so the "date_ajout"
                // order follows them.
                if (generation != requestCounter4.get() || !favoritesMode || isFinishing()) {
                    return;
                }
                hasFavorites = !items.isEmpty();
                updateAdapter(items, times);
            });
        });
    }

    /** What the user watched, through FilmsRequestRunnable (it posts the result back here). */
    public void openWatchHistory() {
        historyMode = true;
        favoritesMode = false;
        myWaveMode = false;
        showFilmsView();
        updateClearButton();
        currentTitle = getString(R.string.text_historique_de_lecture);
        applySectionTitle(currentTitle);
        // The rail is emptied while the history shows.
        updateGroupList(new ArrayList(), true);
        // The generation becomes the first id of the triple and the request id onHistoryLoaded
        // checks.
        long generation = requestCounter.incrementAndGet();
        beginRequest(generation, HISTORY_PLAYLIST_ID, "history");
        setLoadingVisibility(View.VISIBLE, true);
        executor.execute(new app.epg3.FilmsRequestRunnable(this, generation, HISTORY_PLAYLIST_ID, "history", 0));
    }

    // The history list, as BackgroundTaskRunner kind 1 applies FilmsRequestRunnable kind 0's result: shown in
    // the grid with its own adapter (groupAdapter2, which GroupsUpdateTask and FilmsIdActionTask use in history
    // mode), paged with the screen's list state (allItems, loadedCount, currentPage, hasMore).

    public RecyclerView getHistoryRecyclerView() {
        return contentRecycler;
    }

    public films.adapter.FilmAdapter getHistoryAdapter() {
        return groupAdapter2;
    }

    public void setHistoryAdapter(films.adapter.FilmAdapter adapter) {
        groupAdapter2 = adapter;
    }

    /** The alternative layout of the history cards: the compact layout that special sections switch on. */
    public boolean getUseAltLayout() {
        return compactGridMode;
    }

    public ArrayList<Object> getHistoryItems() {
        return allItems;
    }

    public int getHistoryOffset() {
        return loadedCount;
    }

    public void setHistoryOffset(int offset) {
        loadedCount = offset;
    }

    public int getHistoryPage() {
        return currentPage;
    }

    public void setHistoryPage(int page) {
        currentPage = page;
    }

    public boolean getHasMoreHistory() {
        return hasMore;
    }

    public void setHasMoreHistory(boolean more) {
        hasMore = more;
    }

    /** The entries' last-watched ranks: the value map the screen sorts by ("date_ajout"). */
    public void updateHistoryMap(HashMap ranks) {
        replaceActiveFilters(ranks);
    }

    public void setEmptyStateVisibility(int visibility, boolean showProgress) {
        setLoadingVisibility(visibility, showProgress);
    }

    /** The history as shown, sorted by the current order; it becomes the screen's list, shown whole. */
    public List buildHistoryItems(ArrayList history) {
        ArrayList items = replaceItems(history);
        // The history has no paging: it is shown whole and hasMore is false.
        allItems.clear();
        allItems.addAll(items);
        totalCount = items.size();
        loadedCount = totalCount;
        hasMore = false;
        return items;
    }

    /** Focus that was lost or sits on a hidden view (the list just changed) goes back to the remembered view or the grid. */
    public void refreshFocus() {
        View focused = getCurrentFocus();
        // Only lost focus, or focus on a view no longer shown, moves.
        if (focused == null || !focused.isShown()) {
            restoreFocus();
        }
    }

    /** The current history request was applied; hasHistory tells whether any entry is shown. */
    public void onHistoryLoaded(long requestId, boolean hasHistory) {
        // A result of an older history load is ignored.
        if (requestId != requestCounter.get()) {
            return;
        }
        loading = false;
        loadingFlag.set(false);
        hasLoaded = true;
        hasAdapterData = hasHistory;
        // An empty history zeroes the total so the count hides.
        if (!hasHistory) {
            totalCount = 0;
        }
        refreshCountText();
    }

    /** My Wave: its fragment in its container, in place of the films' content (rail, grid, messages, details). */
    void openMyWave() {
        myWaveMode = true;
        AppUtils.saveLastScreen(activeUserId(), getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "mywave");
        favoritesMode = false;
        historyMode = false;
        if (contentView2 != null) {
            contentView2.setVisibility(View.GONE);
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
            // The fragment is added only when none with its tag exists, so returning to My Wave
            // keeps the existing one.
            if (getSupportFragmentManager().findFragmentByTag("MyWaveFragment") == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.my_wave_container, new MyWaveFragment(), "MyWaveFragment")
                        .commitAllowingStateLoss();
            }
        }
        // The films' lists are hidden but keep their items.
        if (contentRecycler != null) {
            contentRecycler.setVisibility(View.GONE);
        }
        if (groupRecyclerView != null) {
            groupRecyclerView.setVisibility(View.GONE);
        }
        updateMenuLayout();
        refreshMyWaveStatus();
    }

    /** TV My Wave in the live TV screen (its sports center when sports is set, from the same home). */
    public void openEpg(boolean sports) {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("openTvMyWave", true);
        startActivity(intent);
    }

    public void showClearHistoryDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_historique_de_lecture)
                .setPositiveButton(android.R.string.ok, (d, w) -> clearHistory())
                .setNegativeButton(R.string.text_annuler, null)
                .show();
    }

    void clearHistory() {
        long userId = activeUserId();
        // One delete per playlist of the user, through the locked-database retries.
        runWithRetry(() -> {
            for (long id : playlistIds(getPlaylists(db(), userId), currentPlaylistId)) {
                db().watchHistoryDao().clearHistory(id, userId);
            }
            runOnUiThread(() -> {
                // The history reopens only while the screen's executor still runs.
                if (isExecutorAlive()) {
                    openWatchHistory();
                }
            });
        });
    }

    List getPlaylistsCached() {
        Object cached = groupCache2.get("playlists");
        // An empty list until showPlaylistChooser has filled the cache.
        return cached instanceof List ? (List) cached : new ArrayList();
    }

    public void tryResumeFromSavedState() {
        // A recreated screen runs the restore task again; a fresh one focuses or reloads.
        if (savedState != null) {
            mainHandler.post(new FilmsActionTask(this, 4));
        } else {
            restoreFocusOrReload();
        }
    }

    public void restorePendingAction() {
        Runnable action = pendingCallback;
        pendingCallback = null;
        // The callback is cleared before it runs, so it runs once.
        if (action != null) {
            action.run();
        }
    }

    public void applyPendingState() {
        applyPendingFocus();
        restorePendingAction();
    }

    /** Groups pulled from the cloud: the rail is rebuilt, the grid keeps its group when it still exists. */
    public void handleCloudPull(Intent intent) {
        // The intent's content is not read; caches are dropped and the rail reloads.
        reloadGroupCache();
        startGroupLoad(contentType);
    }

    // ---------------------------------------------------------------- opening content

    public void openEntity(Object item) {
        if (item instanceof FilmEntity) {
            showFilmDetails((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            showSerieDetails((SerieEntity) item);
        } else if (item instanceof GroupEntity) {
            openGroup((GroupEntity) item, true);
        }
    }

    public void openItem(Object item) {
        openEntity(item);
    }

    public void openItem(long groupId, long itemId) {
        // The anchor is consumed by focusSavedItem when the group's items arrive; within the open
        // group it is looked for at once.
        anchorId = itemId;
        if (groupId != selectedGroupId) {
            selectGroup(groupId);
        } else {
            focusSavedItem();
        }
    }

    public void openContentById(long itemId) {
        for (Object item : allItems) {
            // Only items already in allItems can open.
            if (getEntityId(item) == itemId) {
                openEntity(item);
                return;
            }
        }
    }

    /** The popup's add/remove-favourite action: ContentTask kind 0 writes the new state. */
    public void openFilm(Object item, boolean favorite) {
        runInBackground(new app.epg3.ContentTask(this, item, activeUserId(), favorite, getEntityPlaylistId(item)));
    }

    /** The popup's mark-(un)watched action: FilmActionTask kind 2 writes the new state. */
    public void openFilmWithBackdrop(Object item, boolean watched, boolean syncRemote) {
        runInBackground(new app.content.FilmActionTask(this, item, activeUserId(), watched, getEntityPlaylistId(item),
                com.bumptech.glide.e_2.d(activeUserId(), this, syncRemote)));
    }

    public void openSeries(SerieEntity serie) {
        showSerieDetails(serie);
    }

    /** FilmDetailsActivity with the film, as the TV home opens it. */
    public void showFilmDetails(FilmEntity film) {
        if (film == null) {
            return;
        }
        // Marked before the start so resumePlaybackIfNeeded can tell a return from a details
        // screen.
        openingDetails = true;
        Intent intent = buildFilmIntent(film, activeUserId(), currentPlaylistId, db());
        // Request code 2: onActivityResult refreshes the content on any return.
        startActivityForResult(intent, 2);
    }

    public void showSerieDetails(SerieEntity serie) {
        if (serie == null) {
            return;
        }
        openingDetails = true;
        Intent intent = new Intent(this, SerieDetailsActivity.class);
        intent.putExtra("serieIdInt", serie.providerId);
        intent.putExtra("userId", activeUserId());
        intent.putExtra("playlistId", currentPlaylistId);
        intent.putExtra("selected_serie", serie);
        startActivityForResult(intent, 2);
    }

    public Intent buildFilmIntent(FilmEntity film, long userId, long playlistId, AppDatabase database) {
        Intent intent = new Intent(this, FilmDetailsActivity.class);
        intent.putExtra("filmId", film.type);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        // The film travels as a Parcelable extra.
        intent.putExtra("selected_film", (android.os.Parcelable) film);
        return intent;
    }

    /** The series' details screen, told which episode to resume. */
    public Intent buildEpisodeIntent(SerieEntity serie, ChannelHistoryManager episode, long userId, long playlistId) {
        Intent intent = new Intent(this, SerieDetailsActivity.class);
        intent.putExtra("serieIdInt", serie.providerId);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("selected_serie", serie);
        return intent;
    }

    /**
     * Loads the series' episodes into the database and answers whether any were stored. Stalker
     * playlists take them from the playlist's catalog store, as the series screen does. Other
     * playlists load nothing here (false): their episodes are fetched and parsed by the series
     * screen, which the caller opens when no episode is found.
     */
    public boolean loadEpisodes(AppDatabase database, long userId, long playlistId, SerieEntity serie) {
        if (database == null || serie == null
                || !AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
            return false;
        }
        ArrayList<EpisodeEntity> catalogEpisodes = CatalogRegistry.getOrCreate(getApplicationContext(), playlistId).loadEpisodes(serie);
        // An empty catalog stores nothing and reports false.
        if (catalogEpisodes.isEmpty()) {
            return false;
        }
        database.episodeDao().insertAll(catalogEpisodes);
        // Stored episodes are followed by the watch-history migration for that series.
        PlaylistSyncUtils.migrateWatchHistory(userId, playlistId, getApplicationContext(), String.valueOf(serie.providerId));
        return true;
    }

    public void loadSerieSeasons(SerieEntity serie) {
        bindSerieDetails(serie);
    }

    public void fetchSubtitles(String fileId, boolean isMovie) {
        // Only the id is kept.
        openSubtitlesFileId = fileId;
    }

    public void loadItem(long itemId, AppDatabase database, Object entity, boolean requireLogin) {
        // With requireLogin the item opens only for a logged-in profile; opening is posted to the
        // UI thread.
        if (requireLogin && !isLoggedIn()) {
            return;
        }
        runOnUiThread(() -> openEntity(entity));
    }

    /** The launch target of the intent, looked up in the database and handed to the consumer. */
    public boolean resolveFromDatabase(AppDatabase database, Consumer consumer) {
        // Read from the current intent, which onNewIntent replaces.
        int focusItemId = getIntent().getIntExtra(EXTRA_FOCUS_ITEM_ID, -1);
        if (focusItemId <= 0 || database == null) {
            return false;
        }
        boolean serie = getIntent().getBooleanExtra(EXTRA_FOCUS_ITEM_IS_SERIE, false);
        ArrayList candidates = serie
                ? database.serieDao().findByProvider(activeUserId(), currentPlaylistId)
                : database.filmDao().findByPlaylist(activeUserId(), currentPlaylistId);
        if (candidates == null) {
            return false;
        }
        // The first film or series of the playlist with that id is handed over.
        for (Object o : candidates) {
            if (getEntityId(o) == focusItemId) {
                consumer.accept(o);
                return true;
            }
        }
        return false;
    }

    public boolean canOpenDirectly(AppDatabase database, Object item) {
        return item instanceof FilmEntity || item instanceof SerieEntity;
    }

    public void loadFromOrigin(long origin, AppDatabase database, Object anchor, boolean force) {
        runOnUiThread(() -> {
            if (anchor != null) {
                openEntity(anchor);
            } else if (force) {
                refresh();
            }
        });
    }

    public void showPlaylistChooser(Object search) {
        long userId = activeUserId();
        executor.execute(() -> {
            List playlists = getPlaylists(db(), userId);
            synchronized (groupCache2) {
                groupCache2.put("playlists", playlists);
            }
            runOnUiThread(() -> showResults(-1, playlists));
        });
    }

    /** The playlist chooser; with "all playlists" the special sections span every playlist. */
    public void showResults(int selected, Object result) {
        // An empty list or a closing screen shows nothing.
        if (!(result instanceof List) || ((List) result).isEmpty() || isFinishing()) {
            return;
        }
        List playlists = (List) result;
        // The "all playlists" row is offered for films and series with more than one playlist.
        boolean showAll = canShowAllPlaylists(contentType) && playlists.size() > 1;
        CharSequence[] entries = new CharSequence[playlists.size() + (showAll ? 1 : 0)];
        int checked = 0;
        if (showAll) {
            entries[0] = getString(R.string.ui_toutes_les_playlists);
        }
        for (int i = 0; i < playlists.size(); i++) {
            PlaylistEntity p = (PlaylistEntity) playlists.get(i);
            entries[i + (showAll ? 1 : 0)] = getPlaylistDisplayName(p);
            // E.g. three playlists with the "all" row and playlist 9 second in the list: the rows
            // are [all, A, B, C] and B (2) is checked. While "all" is chosen the check stays on
            // row 0.
            if ((!showAll || !allPlaylistsSelected) && p.getPlaylistId() == currentPlaylistId) {
                checked = i + (showAll ? 1 : 0);
            }
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(entries, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (showAll && which == 0) {
                        allPlaylistsSelected = true;
                        allPlaylistsForSpecial = true;
                        refresh();
                    } else {
                        allPlaylistsSelected = false;
                        // The row index minus the "all" row gives the playlist: row 2 picks
                        // playlists.get(1).
                        applyPlaylist((PlaylistEntity) playlists.get(which - (showAll ? 1 : 0)));
                    }
                })
                .show();
    }

    public void applyPlaylist(PlaylistEntity playlist) {
        if (playlist == null || playlistSession == null) {
            return;
        }
        // The session changes first, so startLoading, called through handlePlaylistChange, adopts
        // the same playlist.
        playlistSession.setActivePlaylistId(playlist.getPlaylistId(), true);
        handlePlaylistChange(playlist.getPlaylistId());
    }

    /** The premium section gate: what the free plan cannot open (count: the locked categories). */
    public void showPremiumRequiredDialog(int count) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.btn_section_premium)
                .setMessage(getString(R.string.premium_access_message_format_wave, String.valueOf(count)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showPremiumNotice(boolean iptv) {
        toast(getString(R.string.btn_section_premium));
    }

    // ---------------------------------------------------------------- gates

    /**
     * Runs onAllowed once the profile's parental PIN is entered (at once when the profile has
     * no active PIN); a wrong PIN runs onDenied.
     */
    public void runWithPermission(String title, Runnable onAllowed, Runnable onDenied) {
        long userId = activeUserId();
        executor.execute(() -> {
            // The code is read on the executor; the decision runs on the UI thread.
            com.albevo.wave_iptv.entity.ParentalCodeEntity code =
                    db() != null ? db().parentalCodeDao().findByUser(userId) : null;
            runOnUiThread(() -> {
                // No code, an inactive one or an empty PIN lets the action through at once.
                if (code == null || !code.isActive() || TextUtils.isEmpty(code.getPinCode())) {
                    if (onAllowed != null) {
                        onAllowed.run();
                    }
                } else {
                    askPin(title, code.getPinCode(), onAllowed, onDenied);
                }
            });
        });
    }

    void askPin(String title, String pin, Runnable onAllowed, Runnable onDenied) {
        EditText input = new EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The typed text is compared exactly with the stored PIN; a wrong one shows a
                    // toast and runs onDenied. Closing the dialog without a button runs neither
                    // callback.
                    if (pin.equals(input.getText().toString())) {
                        if (onAllowed != null) {
                            onAllowed.run();
                        }
                    } else {
                        toast(getString(R.string.error_pin_incorrect));
                        if (onDenied != null) {
                            onDenied.run();
                        }
                    }
                })
                .setNegativeButton(R.string.text_annuler, (d, w) -> {
                    if (onDenied != null) {
                        onDenied.run();
                    }
                })
                .show();
    }

    public void confirmWithPin(String title, Runnable onAllowed, Runnable onDenied) {
        runWithPermission(title, onAllowed, onDenied);
    }

    public void requestUnlock(String title, Runnable onAllowed, Runnable onDenied) {
        runWithPermission(title, () -> {
            // The unlock is remembered before the action runs.
            groupMenuUnlocked = true;
            if (onAllowed != null) {
                onAllowed.run();
            }
        }, onDenied);
    }

    /** The profile screens' gate: the parental PIN of the profile. */
    public void runWithProfileGate(Runnable action) {
        runWithPermission(getString(R.string.dialog_parental_verify_title), action, null);
    }

    /** Runs the action unless the screen is closing; a failure runs the fallback. */
    public void runGuarded(Runnable action, Runnable fallback) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            // Only runtime exceptions are caught; the fallback, or else the generic error toast,
            // follows.
            action.run();
        } catch (RuntimeException e) {
            if (fallback != null) {
                fallback.run();
            } else {
                showActionError();
            }
        }
    }

    // ---------------------------------------------------------------- groups

    public String getGroupTitle(GroupEntity group) {
        return groupDisplayName(group);
    }

    /** The name the user gave the group, else its original name. */
    public String groupDisplayName(GroupEntity group) {
        if (group == null) {
            return getString(R.string.text_groupe_inconnu);
        }
        String name = group.getCustomName();
        // A blank custom name shows the unknown-group text.
        return TextUtils.isEmpty(name) ? getString(R.string.text_groupe_inconnu) : name.trim();
    }

    public String groupTitle(GroupEntity group) {
        return groupDisplayName(group);
    }

    public String groupTitleFor(long groupId) {
        // A group not in the rail gives the current title.
        GroupEntity group = filmsAdapter != null ? findGroupById(groupId, filmsAdapter.displayItems) : null;
        return group != null ? groupDisplayName(group) : currentTitle;
    }

    public int indexOfGroup(Object group) {
        if (filmsAdapter == null || group == null) {
            return -1;
        }
        if (group instanceof GroupEntity) {
            return filmsAdapter.indexOfGroup(((GroupEntity) group).getId());
        }
        return group instanceof Number ? filmsAdapter.indexOfGroup(((Number) group).longValue()) : -1;
    }

    public int indexOfItemById(long id) {
        for (int i = 0; i < allItems.size(); i++) {
            if (getEntityId(allItems.get(i)) == id) {
                return i;
            }
        }
        // With no item of that id, the rail's index of a group with the id is returned instead, or
        // -1.
        return indexOfGroup(id);
    }

    public void openGroup(GroupEntity group) {
        openGroup(group, true);
    }

    /** Opens a group in the grid; a locked group asks for the parental PIN first. */
    public void openGroup(GroupEntity group, boolean focusContent) {
        if (group == null) {
            return;
        }
        currentGroup = group;
        // The group is selected before the lock check so the rail shows it at once; a refused PIN
        // restores the previous group, unless another group was selected meanwhile.
        long previousGroupId = selectedGroupId;
        selectedGroupId = group.getId();
        markGroupSelected(group.getId());
        Runnable open = () -> {
            loadContent(group.getId(), group.getPlaylistId(), groupDisplayName(group), toFilterName(group.getType()));
            // The flag only decides whether a pending load is cleared once the group starts
            // loading; it moves no focus.
            if (focusContent) {
                hasPendingLoad = false;
            }
        };
        checkGroupAndRun(group, false, null, open, () -> {
            if (selectedGroupId == group.getId()) {
                selectedGroupId = previousGroupId;
                markGroupSelected(previousGroupId);
            }
        });
    }

    void markGroupSelected(long groupId) {
        if (filmsAdapter == null || groupRecyclerView == null) {
            return;
        }
        int index = filmsAdapter.indexOfGroup(groupId);
        if (index >= 0) {
            groupRecyclerView.scrollToPosition(index);
            // The whole rail redraws so the old and new selections both update.
            filmsAdapter.notifyDataSetChanged();
        }
    }

    /** Runs onAllowed for a group the profile may open (locked groups behind the parental PIN). */
    public void checkGroupAndRun(GroupEntity group, boolean force, Long requestId, Runnable onAllowed, Runnable onDenied) {
        if (group == null) {
            if (onDenied != null) {
                onDenied.run();
            }
            return;
        }
        long userId = activeUserId();
        executor.execute(() -> {
            boolean locked = false;
            AppDatabase database = db();
            if (database != null) {
                ArrayList lockedGroups = database.groupDao().getLockedGroups(userId, group.getPlaylistId());
                if (lockedGroups != null) {
                    for (Object o : lockedGroups) {
                        if (o instanceof GroupEntity && ((GroupEntity) o).getId() == group.getId()) {
                            locked = true;
                            break;
                        }
                    }
                }
            }
            // force skips the PIN for a locked group.
            boolean needsPin = locked && !force;
            runOnUiThread(() -> {
                if (needsPin) {
                    runWithPermission(getString(R.string.dialog_unlock_group_title, groupDisplayName(group)), onAllowed, onDenied);
                } else if (onAllowed != null) {
                    onAllowed.run();
                }
            });
        });
    }

    public void selectGroup(long groupId) {
        GroupEntity group = filmsAdapter != null ? findGroupById(groupId, filmsAdapter.displayItems) : null;
        if (group != null) {
            openGroup(group, false);
        } else {
            selectedGroupId = groupId;
            hasPendingLoad = true;
            startGroupLoad(contentType);
        }
    }

    public void selectGroup(String name) {
        selectGroupByName2(name);
    }

    public void selectGroup(Object group, int index, boolean focus, boolean open) {
        if (group instanceof GroupEntity) {
            openGroup((GroupEntity) group, focus);
        } else {
            selectGroupAt(index);
        }
    }

    public void selectGroupAt(int position) {
        if (filmsAdapter == null || position < 0 || position >= filmsAdapter.getItemCount()) {
            return;
        }
        GroupEntity group = filmsAdapter.groupAt(position);
        if (group != null) {
            openGroup(group, false);
        }
    }

    public void selectGroupByName2(String name) {
        if (filmsAdapter == null || name == null) {
            return;
        }
        for (GroupEntity group : filmsAdapter.displayItems) {
            // The first group whose shown name matches, case ignored.
            if (group != null && name.equalsIgnoreCase(groupDisplayName(group))) {
                openGroup(group, false);
                return;
            }
        }
    }

    public void selectCurrentGroup() {
        if (selectedGroupId > 0) {
            markGroupSelected(selectedGroupId);
        }
    }

    public void setSelectedGroupId(long groupId) {
        selectedGroupId = groupId;
        markGroupSelected(groupId);
    }

    public void setPendingGroup(long groupId) {
        selectedGroupId = groupId;
        hasPendingLoad = true;
    }

    public void focusGroup(long groupId) {
        if (filmsAdapter == null || groupRecyclerView == null) {
            return;
        }
        int index = filmsAdapter.indexOfGroup(groupId);
        if (index >= 0) {
            groupRecyclerView.scrollToPosition(index);
            // Posted, so focus is asked after the scroll has laid the row out.
            groupRecyclerView.post(() -> {
                RecyclerView.ViewHolder holder = groupRecyclerView.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            });
        }
    }

    public void openGroupByName(String name) {
        selectGroupByName2(name);
    }

    public void loadGroupByName(String name) {
        selectGroupByName2(name);
    }

    /** Opens the group of that name if it is in the rail. */
    public boolean loadFromDatabase(String name) {
        if (filmsAdapter == null || name == null) {
            return false;
        }
        // Looks only in the rail's groups.
        for (GroupEntity group : filmsAdapter.displayItems) {
            if (group != null && name.equalsIgnoreCase(groupDisplayName(group))) {
                openGroup(group, false);
                return true;
            }
        }
        return false;
    }

    public void loadSection(String category) {
        // The category is stored normalised before the section opens.
        currentFilterKey = normalizeKey(category);
        openSection(category);
    }

    /** Loads the section (its groups) and runs onDone on the UI thread once done. */
    public void loadSectionAsync(String section, long requestId, boolean force, Runnable onDone) {
        queueLoad(section, requestId, force, onDone);
    }

    public void updateGroupedSelection(String groupName) {
        selectGroupByName2(groupName);
    }

    public void showRemoteGroup(long requestId, GroupEntity group, String name) {
        if (group != null) {
            openGroup(group, false);
        } else {
            showLockedGroup(name);
        }
    }

    /** A group chosen elsewhere (Kotlin dispatch kind 14) is opened when still current. */
    public void applyGroupSelection(long generation, GroupEntity group, String type) {
        contentType = normalizeType(type);
        openGroup(group, false);
    }

    public void showGroup(long requestId, GroupEntity group, String title) {
        if (group != null) {
            openGroup(group, false);
        }
    }

    public void showGroup(long groupId, String groupTitle, String title, String categoryKey) {
        currentFilterKey = categoryKey;
        loadContent(groupId, currentPlaylistId, groupTitle != null ? groupTitle : title, contentType);
    }

    public void showGroups(ArrayList groups, String category, boolean resetScroll, long selectId, Runnable onDone) {
        updateGroupList(groups, resetScroll);
        // Only a positive id is selected after the rail updates.
        if (selectId > 0) {
            selectGroup(selectId);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** A group shown as unavailable (hidden, locked or removed). */
    public void showLockedGroup(String name) {
        showEmptyMessage(getString(R.string.btn_aucun_contenu_dans_le_groupe_format, name != null ? name : ""));
    }

    public void scheduleDelayedLoad(long groupId) {
        // Opens the group 220 ms later.
        mainHandler.postDelayed(() -> selectGroup(groupId), 220L);
    }

    public void hideGroupMenu() {
        dismissOverlay();
    }

    public void onGroupMenuShown() {
        // Every key is swallowed for 350 ms after the menu shows.
        blockInputFor(350L);
    }

    /** The group actions of a card's long press, in a popup list at the card. */
    public void showGroupMenuAsync(View anchor, Object item) {
        showGroupPicker(anchor, item);
    }

    /** The custom groups the item can be added to or removed from. */
    public void showGroupPicker(View anchor, Object item) {
        long userId = activeUserId();
        String type = item instanceof SerieEntity ? "SERIE" : "VOD";
        long playlistId = getEntityPlaylistId(item);
        executor.execute(() -> {
            // Read on the executor: the user's groups of the item's type, of which only custom
            // ones are offered, and the groups already holding the item.
            ArrayList groups = db() != null ? db().groupDao().getGroupsByUser(userId, playlistId, type) : null;
            List current = getCustomGroupsForItem(item, userId, db());
            ArrayList<GroupEntity> custom = new ArrayList<>();
            if (groups != null) {
                for (Object o : groups) {
                    if (((GroupEntity) o).isCustom()) {
                        custom.add((GroupEntity) o);
                    }
                }
            }
            runOnUiThread(() -> {
                // With no custom group a toast shows instead of the dialog.
                if (custom.isEmpty() || isFinishing()) {
                    toast(getString(R.string.text_groupe_inconnu));
                    return;
                }
                CharSequence[] names = new CharSequence[custom.size()];
                boolean[] checked = new boolean[custom.size()];
                for (int i = 0; i < custom.size(); i++) {
                    names[i] = groupDisplayName(custom.get(i));
                    checked[i] = current.contains(custom.get(i));
                }
                new AlertDialog.Builder(this)
                        .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                            // Each tick writes at once: checking adds the item, unchecking removes
                            // it.
                            if (isChecked) {
                                addEntityToGroup(custom.get(which), item, type);
                            } else {
                                removeFromGroup(custom.get(which), item, type);
                            }
                        })
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            });
        });
    }

    public void showManageGroupsDialog(Runnable onManage, Runnable onCancel) {
        runWithPermission(getString(R.string.menu_gestion_des_groupes), onManage, onCancel);
    }

    public void manageGroup(long groupId, String name) {
        openedGroupManagement = true;
        selectedGroupId = groupId;
        // Request code 3: onActivityResult reloads the section on return.
        startActivityForResult(new Intent(this, PlaylistManagementActivity.class), 3);
    }

    public void manageGroup() {
        manageGroup(selectedGroupId, currentTitle);
    }

    public void openGroupMenu(GroupEntity group) {
        if (group == null) {
            return;
        }
        CharSequence[] actions = {getString(R.string.btn_renommer), getString(R.string.menu_gestion_des_groupes)};
        new AlertDialog.Builder(this)
                .setTitle(groupDisplayName(group))
                .setItems(actions, (d, which) -> {
                    if (which == 0) {
                        showRenameGroupDialog(group);
                    } else {
                        // Group management asks for the parental PIN first.
                        showManageGroupsDialog(() -> manageGroup(group.getId(), groupDisplayName(group)), null);
                    }
                })
                .show();
    }

    /** A text field with the group's name; a new non-empty name is stored as its custom name. */
    public void showRenameGroupDialog(GroupEntity group) {
        if (group == null) {
            return;
        }
        EditText input = new EditText(this);
        input.setText(groupDisplayName(group));
        renamingGroup = true;
        new AlertDialog.Builder(this)
                .setTitle(groupDisplayName(group))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String name = input.getText().toString().trim();
                    // An empty name or a cancel ends the rename without writing.
                    if (name.isEmpty()) {
                        finishRename(group.getId());
                        return;
                    }
                    renameGroup(group.getId(), name);
                })
                .setNegativeButton(R.string.text_annuler, (d, w) -> finishRename(group.getId()))
                .show();
    }

    /** Stores name as the group's custom name (the shown group, else the stored one), tells the screens, ends the rename. */
    public void renameGroup(long groupId, String name) {
        GroupEntity shown = filmsAdapter != null ? findGroupById(groupId, filmsAdapter.displayItems) : null;
        GroupDao dao = groupDao;
        runWithRetry(() -> {
            // The rail's entity is changed in place when present; otherwise the stored group is
            // read.
            GroupEntity group = shown != null ? shown : dao.getGroupById(groupId);
            if (group != null) {
                group.setCustomName(name);
                dao.updateGroup(group);
            }
            runOnUiThread(() -> {
                // The broadcast reaches this screen's own receiver for name changes as well as
                // other screens.
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
                finishRename(groupId);
            });
        });
    }

    /** Asks before deleting a group from the films menu, as the guide's group menu does. */
    public void showDeleteGroupDialog(GroupEntity group) {
        if (group == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.custom_groups_action_delete)
                .setMessage(R.string.custom_groups_dialog_delete_confirm)
                .setNegativeButton(R.string.text_annuler, null)
                .setPositiveButton(R.string.dialog_action_delete, (d, w) -> runWithRetry(new app.tasks.DispatchTask(this,
                        filmsAdapter != null ? filmsAdapter.indexOfGroup(group.getId()) : -1, group, selectedGroupId, 21)))
                .show();
    }

    /** Deleting the group failed: it stays in the rail, which is loaded again. */
    public void onGroupDeleteFailed(long groupId) {
        showActionError();
        refreshGroupList();
    }

    public void finishRename(long groupId) {
        renamingGroup = false;
        refreshGroup(groupId);
    }

    /** Hides (or shows again) a group for the playlist. */
    public void toggleGroupVisibility(GroupEntity group) {
        if (group == null || groupDao == null) {
            return;
        }
        // The entity flips at once in memory; the stored value follows in the background.
        boolean visible = !group.isVisible();
        group.setVisible(visible);
        GroupDao dao = groupDao;
        runWithRetry(() -> {
            dao.setGroupVisibility(group.getId(), group.getPlaylistId(), visible);
            runOnUiThread(() -> LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")));
        });
    }

    /** Moves the group to the top of the rail. */
    public void reorderGroup(GroupEntity group) {
        if (group == null || filmsAdapter == null || groupDao == null) {
            return;
        }
        // E.g. rail [A, B, C] moving C gives [C, A, B] with orders 0, 1, 2 and one shared
        // timestamp; a group not in the rail is simply put first.
        ArrayList<GroupEntity> groups = new ArrayList<>(filmsAdapter.displayItems);
        groups.remove(group);
        groups.add(0, group);
        long syncUpdatedAt = System.currentTimeMillis();
        GroupDao dao = groupDao;
        runWithRetry(() -> {
            for (int i = 0; i < groups.size(); i++) {
                dao.updateGroupOrder(i, groups.get(i).getId(), syncUpdatedAt);
            }
            runOnUiThread(() -> LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED")));
        });
    }

    public void refreshCustomGroup(GroupEntity group) {
        if (group != null) {
            refreshGroup(group.getId());
        }
    }

    /** Adds the film or series to a custom group. */
    public void addEntityToGroup(GroupEntity group, Object item, String type) {
        if (group == null || item == null) {
            return;
        }
        CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
        // The entry's type comes from the item itself; the type argument is not read.
        entry.groupId = group.getId();
        entry.contentType = item instanceof SerieEntity ? "SERIE" : "VOD";
        entry.contentId = getEntityId(item);
        entry.playlistId = group.getPlaylistId();
        entry.userId = activeUserId();
        entry.addedAt = new java.util.Date();
        runWithRetry(() -> {
            db().customGroupEntryDao().insertEntry(entry);
            runOnUiThread(() -> refreshCustomGroup(group));
        });
    }

    public void removeFromGroup(GroupEntity group, Object item, String type) {
        if (group == null || item == null) {
            return;
        }
        long userId = activeUserId();
        long contentId = getEntityId(item);
        String contentType = item instanceof SerieEntity ? "SERIE" : "VOD";
        runWithRetry(() -> {
            ArrayList entries = db().customGroupEntryDao().getEntriesByType(group.getId(), group.getPlaylistId(), userId, contentType);
            if (entries != null) {
                for (Object o : entries) {
                    CustomGroupEntryEntity e = (CustomGroupEntryEntity) o;
                    // Every entry of that content in the group is deleted, duplicates included.
                    if (e.contentId == contentId) {
                        db().customGroupEntryDao().deleteEntry((int) e.id, group.getId());
                    }
                }
            }
            runOnUiThread(() -> refreshCustomGroup(group));
        });
    }

    public void addItemsToGroup(long groupId, HashSet ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        GroupEntity group = filmsAdapter != null ? findGroupById(groupId, filmsAdapter.displayItems) : null;
        for (Object item : new ArrayList<>(allItems)) {
            // Only loaded items are added, and only to a group present in the rail.
            if (ids.contains(getEntityId(item)) && group != null) {
                addEntityToGroup(group, item, null);
            }
        }
    }

    public void selectCategory(String category) {
        selectedCategory = category;
        currentCategory.set(category);
        selectGroupByName2(category);
    }

    public void onCategoryReselected() {
        focusContent();
    }

    public void loadCategory(View anchor) {
        String category = currentCategory.get();
        if (category != null) {
            selectGroupByName2(category);
        }
    }

    // ---------------------------------------------------------------- item changes

    /** A grid item opened from the grouped results. */
    public void applyContent(Object item, int position, boolean focus, boolean details, boolean hybrid) {
        currentIndex = position;
        if (item instanceof DownloadTask) {
            currentItem = (DownloadTask) item;
        }
        if (details && item != null) {
            showItemDetails(item);
        }
        if (focus) {
            focusPosition(position);
        }
        updatePositionLabel(position);
    }

    public void openContent(DownloadTask item, int position, boolean focus, boolean details, boolean open) {
        applyContent(item, position, focus, details, false);
    }

    public void resumePlaybackIfNeeded(long groupId) {
        // Only a return to the selected group redraws the grid.
        if (openingDetails && groupId == selectedGroupId) {
            openingDetails = false;
            refreshAdapter();
        }
    }

    /** Drops the items of the grid that match (a favorite removed in the favorites view). */
    public void removeMatchingEntities(long groupId, int kind, long itemId, boolean series) {
        boolean changed = false;
        for (Iterator<Object> it = allItems.iterator(); it.hasNext(); ) {
            Object item = it.next();
            // Series and films use their own adapter matchers.
            boolean match = series ? matchesSerie(kind, groupId, itemId, item) : matchesFilm(kind, groupId, itemId, item);
            if (match) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            totalCount = allItems.size();
            // Counts shrink with the list so the grid stays a prefix of allItems.
            loadedCount = Math.min(loadedCount, totalCount);
            refreshAdapterData();
            updateEmptyState();
            refreshCountText();
        }
    }

    public void removeFilm(FilmEntity film) {
        // Found by equals, so only the same film object or an equal one is removed.
        if (allItems.remove(film)) {
            totalCount = allItems.size();
            loadedCount = Math.min(loadedCount, totalCount);
            refreshAdapterData();
            updateEmptyState();
        }
    }

    /** A film changed elsewhere replaces its copy in the grid. */
    public void applyFilmChange(long userId, long playlistId, FilmEntity film) {
        replaceItem(film);
    }

    public void applySerieChange(long userId, long playlistId, SerieEntity serie) {
        replaceItem(serie);
    }

    void replaceItem(Object changed) {
        if (changed == null) {
            return;
        }
        String key = buildEntityKey(changed);
        for (int i = 0; i < allItems.size(); i++) {
            // Matched by entity key, so a fresh copy replaces the old one; the grid slot at the
            // same index is updated too.
            if (key.equals(buildEntityKey(allItems.get(i)))) {
                allItems.set(i, changed);
                if (groupAdapter != null && i < groupAdapter.items.size()) {
                    groupAdapter.items.set(i, changed);
                    groupAdapter.notifyItemChanged(i);
                }
                if (key.equals(buildEntityKey(selectedEntity))) {
                    showItemDetails(changed);
                }
                return;
            }
        }
    }

    public void applyFilmFavorite(long userId, long playlistId, FilmEntity film, boolean favorite) {
        if (film == null) {
            return;
        }
        film.favorite = favorite;
        // In favorites, an unfavorited film leaves the list; elsewhere it is redrawn with the new
        // flag.
        if (favoritesMode && !favorite) {
            removeFilm(film);
        } else {
            replaceItem(film);
        }
    }

    public void applySerieFavorite(long userId, long playlistId, SerieEntity serie, boolean favorite) {
        if (serie == null) {
            return;
        }
        serie.favorite = favorite;
        if (favoritesMode && !favorite) {
            // The series leaves the favorites list; the grid is rebuilt from allItems.
            allItems.remove(serie);
            refreshAdapterData();
            updateEmptyState();
        } else {
            replaceItem(serie);
        }
    }

    /** The favorite flag of the grid items with that id. */
    public void setFavoriteState(int contentId, long userId, long playlistId, boolean favorite, boolean notify) {
        for (int i = 0; i < allItems.size(); i++) {
            Object item = allItems.get(i);
            // Every item with the id changes, e.g. a film and a series sharing one.
            if (getEntityId(item) != contentId) {
                continue;
            }
            if (item instanceof FilmEntity) {
                ((FilmEntity) item).favorite = favorite;
            } else if (item instanceof SerieEntity) {
                ((SerieEntity) item).favorite = favorite;
            }
            if (notify && groupAdapter != null && i < groupAdapter.getItemCount()) {
                groupAdapter.notifyItemChanged(i);
            }
        }
    }

    /** The series' cards show it watched (or not). */
    public void setSeriesWatched(long userId, int providerId, long playlistId, boolean watched) {
        for (int i = 0; i < allItems.size(); i++) {
            Object item = allItems.get(i);
            // Only the series' cards redraw; no data changes here.
            if (item instanceof SerieEntity && ((SerieEntity) item).providerId == providerId
                    && groupAdapter != null && i < groupAdapter.getItemCount()) {
                groupAdapter.notifyItemChanged(i);
            }
        }
    }

    // ---------------------------------------------------------------- cached pages (Stalker)

    /**
     * The cached Stalker page paths hand GroupSnapshot values; a result is applied when it
     * belongs to the current request.
     */
    public boolean tryApplyResult(Object result, String type, long userId, long playlistId, long generation,
                                  long token, boolean force, long version, Runnable onDone) {
        // Current means the active user, the shown playlist (or a special one) and the shown type;
        // only then does the grid redraw. onDone runs either way.
        boolean current = userId == activeUserId() && (playlistId == currentPlaylistId || isSpecialId(currentPlaylistId))
                && TextUtils.equals(normalizeType(type), contentType);
        if (current) {
            refreshAdapter();
        }
        if (onDone != null) {
            onDone.run();
        }
        return current;
    }

    public boolean tryApplyResult(Object result, String type, long userId, long playlistId) {
        return tryApplyResult(result, type, userId, playlistId, 0L, 0L, false, 0L, null);
    }

    /**
     * The section page of a loaded playlist result: the visible groups, their counts and the
     * total of the current playlist's menu entry, or of every entry for the special id.
     */
    public GroupSnapshot buildSections(Playlist playlist, String type) {
        ArrayList groups = new ArrayList();
        HashMap counts = new HashMap();
        int total = 0;
        if (playlist != null) {
            for (app.groupmenu.MenuSnapshot item : playlist.items) {
                // With a special playlist every entry counts; otherwise only the entry of the
                // current playlist.
                if (isSpecialId(currentPlaylistId)
                        || app.groupmenu.MenuSnapshot.copyPlaylist(item.playlist).playlistId == currentPlaylistId) {
                    groups.addAll(item.groups);
                    counts.putAll(item.counts);
                    total += item.total;
                }
            }
        }
        return new GroupSnapshot(groups, counts, total, groups);
    }

    /** The playlist's visible groups of the section, named after the playlist. */
    public PlaylistGroupsSnapshot buildGroupSnapshot(long playlistId, long userId, AppDatabase database, String query) {
        PlaylistEntity playlist = database != null ? database.playlistDao().findByKey(playlistId) : null;
        // The query is used as the section type, so "series" gives series groups and any other
        // text film groups.
        return new PlaylistGroupsSnapshot(playlistId, getPlaylistDisplayName(playlist), getGroupsForList(playlistId, -1L, database, query));
    }

    public ArrayList rebuildGroups(GroupSnapshot page) {
        // A copy of the page's items, or an empty list.
        return page != null ? new ArrayList(page.items) : new ArrayList();
    }

    /** The ids whose value differs between the two maps (added, removed or changed). */
    public static HashSet<Long> diffChangedIds(Map previous, Map current) {
        HashSet<Long> changed = new HashSet<>();
        HashSet keys = new HashSet();
        if (previous != null) {
            keys.addAll(previous.keySet());
        }
        if (current != null) {
            keys.addAll(current.keySet());
        }
        for (Object key : keys) {
            Object before = previous != null ? previous.get(key) : null;
            Object after = current != null ? current.get(key) : null;
            // E.g. {1: a, 2: b} against {2: c, 3: d} gives {1, 2, 3}; keys that are not numbers
            // are ignored.
            if (!Objects.equals(before, after) && key instanceof Number) {
                changed.add(((Number) key).longValue());
            }
        }
        return changed;
    }

    /** Selects the remembered position again; focus moves there when asked. */
    public void restoreSelection(boolean focus) {
        // The remembered position clamped to what is shown; focus follows only when asked.
        int position = resolveIndex(getDisplayCount());
        selectPosition(position);
        if (focus) {
            focusPosition(position);
        }
    }

    /** The grid redraws on the UI thread after a change made in the background. */
    public void updateOnUiThread() {
        // Posted so background callers do not touch views from their own thread.
        runOnUiThread(() -> {
            refreshAdapter();
            refreshCountText();
        });
    }
}
