package com.albevo.wave_iptv;

import app.expand.PortalWrap;
import account.EpisodeActionDaoImpl;
import account.IdPair;
import account.SessionManager;
import account.DispatchTask;
import account.ParentalLockManager;
import account.PremiumManager;
import app.groups.ParentalLockCallback;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.SpannedString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelLazy;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.callbacks.FocusOverlay;
import app.callbacks.ReminderResultHandler;
import app.callbacks.PanelAnimationEndAction;
import app.callbacks.PostedTask;
import app.callbacks.TvMyWaveItem;
import app.callbacks.ScrollDispatcher;
import app.core.AppUtils;
import app.core.DeviceUiUtils;
import app.core.PlaylistUtils;
import app.core.FocusLock;
import app.core.NavigatorAppearance;
import app.core.SwapState;
import app.diagnostics.PlayerDiagnostics;
import app.epg.EpgViewHelper;
import browse.Category;
import app.epg3.ActivityViewModelLambda;
import app.epg3.AdaptiveBackoff;
import app.epg3.ChannelIndex;
import app.epg3.ChannelState;
import app.epg3.ChannelMutationContext;
import app.epg3.ChannelMutationType;
import app.epg3.EpgChannelMutationItem;
import app.epg3.EpgFragmentAction;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import app.epg3.LockFragmentCallback;
import app.epg3.DetailsDialogCoroutineKt;
import app.epg3.SimpleChannel;
import app.epg3.SimpleProgram;
import app.epg3.OriginalTimes;
import app.epg3.PlaybackInfo;
import app.epg3.ChannelNavigatorAdapter;
import app.epg3.DeferredCloudSyncPull;
import app.epg3.DisplayedProgramGuideSnapshot;
import app.epg3.EpgBackPressCallback;
import app.epg3.EpgBootstrapper;
import app.epg3.GuideChannelAdapter;
import app.epg3.EpgChannelReorderState;
import app.epg3.EpgFirstFrameListener;
import app.epg3.EpgFocusChangeListener;
import app.epg3.OverlayShowFocusTask;
import app.epg3.EpgFragmentFunction;
import app.epg3.ChannelMenuAction;
import app.epg3.MenuButtonRefocusAction;
import app.epg3.CustomGroupAddLambda;
import app.ui2.GroupPickerTooltip;
import app.epg3.CustomGroupRemovalAction;
import app.epg3.EpgFragmentContentMode;
import app.epg3.EpgFragmentTask;
import app.epg3.EpgHideTask;
import app.epg3.OptionsPopupAction;
import app.epg3.EpgMiniAdapter;
import app.epg3.EpgState;
import app.epg3.EpgPlaylistSelection;
import app.epg3.NetworkWarmer;
import app.epg3.PendingEpgOverride;
import app.epg3.ListenerList;
import app.epg3.ReloadKey;
import app.groupmenu.GroupMenuCache;
import app.epg3.ErrorState;
import app.epg3.ContentState;
import app.epg3.GuideChannelsLoad;
import app.epg3.SimpleChannel;
import app.epg3.EpgOptionsJob;
import app.epg3.FavoritesAdapter;
import app.epg3.FocusState;
import app.epg3.GroupAdapterHolder;
import app.epg3.CountMapLoader;
import app.epg3.SidebarGroupListAdapter;
import app.epg3.GroupLoadRunnable;
import app.epg3.GuideReloader;
import app.epg3.GuideUiState;
import app.epg3.InactivityTracker;
import app.epg3.IntegratedFavoritesReorderState;
import app.epg3.IntegratedProgramPlaybackTimeline;
import app.epg3.LoadMode;
import app.epg3.LoadState;
import app.epg3.ManualEpgAssignmentReturnState;
import app.epg3.NavigatorFocus;
import app.epg3.PendingFocusRequest;
import app.epg3.PlaybackResumer;
import app.epg3.PlaceholderMarker;
import app.epg3.PlaybackTracker;
import app.epg3.GuidePlaybackAnalyticsListener;
import app.epg3.ProgramGuide;
import app.epg3.ProgramGuideSchedule;
import app.epg3.ProgramListAdapter;
import app.epg3.RecordingController;
import app.epg3.ReplayState;
import app.epg3.SurfaceReadyPoller;
import app.epg3.Timeline;
import app.epg3.ViewMode;
import app.epg3.WatchlistController;
import app.framerate.FramerateController;
import app.http.BitrateSample;
import app.onboarding.callbacks.LatencyCache;
import app.playback.DolbyVisionChecker;
import app.playback.InfoBarHelper;
import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.common.media.MediaUtils;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import app.playback.PlayerOverlayController;
import app.playback.PlayerOverlayViews;
import app.playback.PlayerState;
import app.playback.PlaylistPanelController;
import app.ui.widget.RecyclerFocusHelper;
import app.playback.SeekHelper;
import app.playback.StallDetector;
import app.playback.TrackPreferenceHelper;
import app.playlist.EpgNavigationTarget;
import app.callbacks2.RecordingSuspendLambda;
import app.recording.DeviceCode;
import app.recording.QuickRecordingRequest;
import app.core.SmbBackupHelper;
import app.recording.PlaybackHolder;
import app.recording.PlaybackState;
import app.recording.RecordingUtils;
import app.remote.EpgAction;
import app.remote.RemoteAction;
import app.epg3.EpgFavoriteToggle;
import app.epg3.EpgKeyEventHandler;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.viewmodels.NavigationViewModel;
import app.content.EpgChannelMatcher;
import app.sports.EpgActionLambda6;
import app.sports.IdFilter;
import app.sports.WatchSyncHelper;
import app.sync3.GroupSyncCoordinator;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveHost;
import com.albevo.wave_iptv.viewmodels.LivePlaybackCoordinatorViewModel;
import com.albevo.wavetvplayer.R;
import common.PendingAction;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.DeepRecursiveFunction;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.LongRange;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import stalker.CatalogRegistry;
import coroutines.CoroutineLauncher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;
import app.timeshift.HlsTimeshiftCache;
import app.timeshift.PlaybackHandle;
import app.timeshift.TimeshiftPrefs;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import model.SourceMode;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Clock;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import playback.OverlayState;
import prefs.EpgVersion;
import playback.StreamHealthWatchdog;
import player.MultiScreenState;
import stats.StreamStats;
import epg.dialog.ProgramDetailsListener;

public class EpgFragment extends ProgramGuideFragment<Object> implements PlaceholderMarker, TvMyWaveHost, PanelAnimationEndAction, ProgramDetailsListener {
    private static final String TAG = "EpgFragment";

    public static final Regex REGEX = new Regex("\\s+");
    public static final Regex CHANNEL_REGEX = REGEX;
    public static final Regex DEFAULT_REGEX = REGEX;
    public static final Regex FILTER_REGEX = REGEX;
    public static final Regex GROUP_NAME_REGEX = REGEX;
    public static final Regex Ge = REGEX;
    public static final Regex HYPEN_REGEX = REGEX;
    public static final Regex LABEL_REGEX = REGEX;
    public static final Regex LIST_REGEX = REGEX;
    public static final Regex NAME_PATTERN = REGEX;
    public static final Regex NAME_REGEX = REGEX;
    public static final Regex PATTERN = REGEX;
    public static final Regex SEARCH_REGEX = REGEX;
    public static final Regex TEXT_PATTERN = REGEX;
    public static final Regex TEXT_REGEX = REGEX;
    public static final Regex TITLE_REGEX = REGEX;
    public static final Regex groupRegex = REGEX;
    public static final Regex logoRegex = REGEX;
    public static final Regex pattern = REGEX;
    public static final Regex tagRegex = REGEX;
    public static final Regex channelNameRegex = REGEX;

    public AlertDialog actionDialog;
    public ChannelNavigatorAdapter activeChannelAdapter;
    public AlertDialog activeDialog;
    public Object activeEpgAdapter;
    public GroupAdapterHolder activeGroupAdapter;
    public EpgMiniAdapter activeMiniAdapter;
    public OverlayHolder activeOverlay;
    public PopupWindow activePopup;
    public boolean adultContentPinVerified;
    public boolean allFavoritesVisible;
    public boolean allowFallback;
    public View animatedOverlay;
    public boolean animationRunning;
    public long autoHideDelayMs;
    public boolean autoPlayInProgress;
    public final BitrateSample bitrateSample = new BitrateSample();
    /** Group menu requests (showGroupOptions): only the latest id is current when the lock check answers. */
    public final BitrateSample groupMenuRequests = new BitrateSample();
    public Job bootstrapEpgShellJob;
    public Job browseLoadJob;
    public Job cardAnimatorJob;
    public View categoryListView;
    public Set<Long> changedLocalChannelIds;
    public ChannelNavigatorAdapter channelAdapter;
    public List channelGroups;
    public ChannelIndex channelIndex = new ChannelIndex(getGuide());
    public boolean channelListFocused;
    public ChannelNavigatorAdapter channelNavigatorAdapter;
    public RecyclerView channelRecycler;
    public Clock clock;
    public Animator collapseAnimator;
    public boolean collapsePending;
    public Job contentLoader;
    public EpgFragmentContentMode contentMode;
    public Dialog contextDialog;
    public View contextDialogTarget;
    public Handler controlsHandler;
    public ChaineTVEntity currentChannel;
    public long currentChannelId;
    public Dialog currentDialog;
    public long currentFocusToken;
    public GroupAdapterHolder currentGroupHolder;
    public long currentGroupId;
    public String currentMediaId;
    public View currentSelection;
    public GroupEntity currentSource;
    public String currentStreamKey;
    public String currentStreamUrl;
    /** The custom-group store (groups, their entries, the 2000-entry cap); created in onCreate. */
    public WatchSyncHelper customGroupRepository;
    public boolean customTileLayout;
    public Job dbInitJob;
    public long defaultTimeMs;
    public boolean detailsOpen;
    public PlayerDiagnostics diagnostics;
    public boolean dialogShowing;
    public DolbyVisionChecker dolbyVisionChecker;
    public Job epgBootstrapBrowseTileJob;
    public Handler epgHostHandler;
    public Job epgListInitJob;
    public final GuideReloader epgLoader = new GuideReloader(this);
    public EpgMiniAdapter epgMiniAdapter;
    public long epgPlaylistId;
    public EpgState epgState;
    public EpgViewHelper epgViewHelper;
    // Guide paging state that openEpgAssignment (app/epg3/EpgAssignmentJob.kt) resets before it opens
    // the channel-assignment screen.
    public Job epgRefreshJob;
    public long epgLifecycleGeneration;
    public final List<Object> epgLoadedRows = new ArrayList<>();
    public boolean epgHasMoreRows;
    public boolean epgLoadingMore;
    public long epgLastUiNotifyAtMs;
    public long epgLastProgramRequestPlaylistId;
    public int epgExpectedTotalRows;
    public long epgLastLoadMs;
    public long epgInitialLoadJob;
    public ManualEpgAssignmentReturnState pendingEpgChannelFilter;
    public boolean requestInitialEpgLoad;
    // The My Wave sports panel's presentation; TvMyWaveFragment creates it on first full screen.
    public FocusOverlay sportsPanelPresentation;
    public boolean shouldFocusOnCurrentProgram;
    /** Opens the channel-assignment screen; when it returns, the guide load openEpgAssignment requested runs. */
    public final ActivityResultLauncher<Intent> epgAssignmentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (requestInitialEpgLoad) {
                    requestInitialEpgLoad = false;
                    requestGuideReload("epg-assignment");
                }
            });
    public Dialog exitDialog;
    public ExoPlayer exoPlayer;
    public boolean fadeInProgress;
    public View fallbackAnchor;
    public final Map<String, Job> favoriteJobs = new LinkedHashMap<>();
    public boolean favoritesVisible;
    public Dialog filterDialog;
    public boolean finishing;
    public boolean firstFrameDone;
    public long firstFrameStartMs;
    public long firstFrameTimeoutMs;
    public FocusLock focusGuard;
    /** Tracks which of the panel's lists should hold focus (EpgRowUpdater, ViewPositionRetryRunnable). */
    public RecyclerFocusHelper focusHelper = new RecyclerFocusHelper();
    public FocusLock focusLock;
    public boolean focusLockPending;
    public boolean focusLocked;
    public boolean focusPending;
    public Job focusPreviewJob;
    public Runnable focusPreviewTask;
    public long focusRequestId;
    public FocusState focusState = new FocusState();
    public long focusedRowId;
    public int focusedTopButtonId;
    public View gridContainer;
    public View gridFocusTarget;
    public boolean gridLoading;
    public boolean gridRefreshPending;
    public int gridRetryCount;
    public SidebarGroupListAdapter groupAdapter;
    public Dialog groupDialog;
    public boolean groupListVisible;
    public PopupWindow groupPickerPopup;
    public boolean groupRestorePending;
    public List groups;
    public boolean groupsReady;
    public boolean guideAnimating;
    public ProgramGuide guideData = getGuide();
    public boolean guideHiding;
    public View guideListView;
    public boolean guidePositionReported;
    public boolean guideTransitionRunning;
    public Job guideWarmupJob;
    public Handler handler;
    public EpgHideTask hideControlsTask;
    public Runnable hideOverlayRunnable;
    public Object historyController;
    public InactivityTracker inactivityTracker = new InactivityTracker();
    public InfoBarHelper infoBarHelper = new InfoBarHelper();
    public AlertDialog infoDialog;
    public int infoDuration;
    public boolean infoOverlayVisible;
    public boolean inputBlocked;
    public boolean insideCategory;
    public boolean isActive;
    public boolean isAnimating;
    public boolean isFocusLocked;
    public boolean isHidingOverlay;
    public boolean isReady;
    public boolean isScrollPending;
    public boolean isSeeking;
    public boolean keysLocked;
    public long lastBusyAt;
    /** The action dialog last shown over the sports rows (SportsActionHandler copies actionDialog here). */
    public AlertDialog lastDialog;
    public long lastFocusChangeTime;
    public View lastFocusedView;
    public int lastFocusedViewId;
    public String lastMediaId;
    public boolean lastPreviewFlag;
    public long lastReplayRequestTime;
    public ProgramGuideSchedule lastSchedule;
    public long lastSeekEventTime;
    public String lastTitle;
    public LatencyCache latencyCache;
    public View layerView;
    public boolean listEnabled;
    public RecyclerView listRecyclerView;
    public LoadMode loadMode = LoadMode.GROUP_CHANNELS;
    public Job logoReOpenJob;
    public boolean mainPlaybackActive;
    public boolean mainPlaybackEnded;
    public ExoPlayer mainPlayer;
    public View menuChannelsView;
    public boolean menuEntryActive;
    public long menuRequestId;
    public boolean menuVisible;
    public EpgMiniAdapter miniAdapter;
    public boolean modeSwitchInProgress;
    public MultiScreenState multiScreenState = new MultiScreenState();
    public MultiTileController multiTileController = new MultiTileController();
    public NavigatorFocus navigatorFocus = new NavigatorFocus();
    public GroupAdapterHolder navigatorPanel;
    public Handler offsetHandler;
    public Runnable offsetRunnable;
    public int openDialogCount;
    public boolean openedFromMenu;
    public Dialog optionsDialog;
    public PopupWindow optionsMenu;
    public OverlayHolder overlay;
    public boolean overlayAnimating;
    public View overlayBackground;
    public OverlayHolder overlayBinding;
    public PlayerOverlayController overlayController;
    public Dialog overlayDialog;
    public Object overlayHelper;
    public int overlayHoldCount;
    public OverlayHolder overlayHolder;
    public boolean overlayLocked;
    public boolean overlayOpen;
    public boolean overlayPaused;
    public boolean overlayShowing;
    public boolean overlayShown;
    public OverlayState overlayState;
    public Animator overlayTransition;
    public View overlayView;
    public boolean panelAnimating;
    public PlaylistPanelController panelController;
    public boolean panelHidden;
    public boolean panelTransitioning;
    public AlertDialog passthroughDialog;
    public PendingAction pendingAction;
    public int pendingChannelFocus;
    public Long pendingEpgTime;
    public String pendingFilter;
    public String pendingFilterQuery;
    public Long pendingFocusGroupId;
    public int pendingFocusIndex;
    public Runnable pendingFocusTask;
    public Long pendingFocusToken;
    public GroupLoadRunnable pendingGroupFocus;
    public Runnable pendingGroupLoad;
    public Runnable pendingGroupRefresh;
    public Long pendingLoadId;
    public Runnable pendingPlayTask;
    public PlaybackParams pendingPlayback;
    public boolean pendingPlaybackQueued;
    public PendingFocusRequest pendingRequest;
    /** The navigator's playlist selection (PostedTask 25); IntArgUiActionTask replaces it, and it clears it when it runs. */
    public PostedTask pendingPlaylistTask;
    public long pendingRequestId;
    public int pendingRowFocus;
    public long pendingSeekPosition;
    public boolean pinCheckInProgress;
    public boolean pinCheckPending;
    public ExoPlayer pipPlayer;
    public long playbackToken;
    public PlaybackTracker playbackTracker;
    public ExoPlayer player;
    public Job playerMiniAppToDetailTransitionJob;
    public OverlayHolder playerOverlay;
    public OverlayHolder playerOverlayHolder;
    public Job playerPreviewToDetailTransitionJob;
    public Job playerPreviewUiPrepareJob;
    public PlayerState playerState;
    public PlayerView playerView;
    public boolean playerVisible;
    public Job playlistEpgProbeJob;
    public PlaylistPanelController playlistPanelController;
    public List<PlaylistEntity> playlists;
    public PopupWindow popupWindow;
    public Job preloadPlayerJob;
    public OverlayHolder previewOverlay;
    public ExoPlayer previewPlayer;
    public long previewRequestId;
    public String previewStreamUrl;
    public Dialog primaryDialog;
    public View primaryFocusView;
    public View profileButton;
    public boolean quickActionsEnabled;
    public PlaybackHolder recorder;
    public RecordingController recordingController;
    public PlaybackState recordingState = PlaybackState.IDLE;
    /** The same helper as focusHelper: TaskRunnable kind 2 runs the same deferred focus step. */
    public RecyclerFocusHelper recyclerFocusHelper = focusHelper;
    public boolean refreshPending;
    public EpgChannelReorderState reorderState;
    /** The favourites move in progress (the favourites panel's reorder, started from a favourite's options), null when none. */
    public IntegratedFavoritesReorderState favoriteMoveState;
    /** The favourites edit running now (a favourite's removal, PopupOptionClickListener); one at a time, cleared when it ends. */
    public Job favoritesEditJob;
    public long reorderVersion;
    public long repeatDelay;
    public Handler repeatHandler;
    public int repeatIndex;
    public View repeatSource;
    public int repeatToken;
    public Job replayJob;
    public boolean replayStarting;
    public ReplayState replayState = new ReplayState();
    public long requestId;
    public int resizeMode;
    public String restoreChannelKey;
    public boolean restoreFocusOnDismiss;
    public long restoreRequestId;
    public int restoreRow;
    public ScrollDispatcher restoreScrollListener;
    public boolean restoreSelectionPending;
    public long restoreStartedAt;
    public boolean restoringGroupFocus;
    public boolean resultPending;
    public long resumePositionMs;
    /** The guide grid's descendant focusability saved while a focus restore runs; null when none is saved. */
    public Integer savedFocusability;
    public int savedScrollOffset;
    public int savedSelectedRow;
    public AdaptiveBackoff scrollBackoff;
    public IntRange scrollWindow;
    public long scrubPosition;
    public boolean scrubbing;
    public boolean searchActive;
    public boolean searchClosedByBack;
    public Job searchDebounceJob;
    public Dialog searchDialog;
    public String searchQuery;
    public boolean secondDialogShowing;
    public Dialog secondaryDialog;
    public View secondaryFocusView;
    public PopupWindow secondaryPopupWindow;
    public EpgFragmentTask seekCommitRunnable;
    public Handler seekHandler;
    public SeekHelper seekHelper;
    public long seekPositionMs;
    public ChaineTVEntity selectedChannel;
    public int selectedChannelId;
    public LocalDate selectedDate;
    public EPGEntity selectedEvent;
    public GroupEntity selectedGroup;
    public ProgramGuideSchedule selectedItem;
    public int selectedMenuEntry;
    public long selectedPlaylistId;
    public ProgramGuideSchedule selectedProgram;
    public int selectedRow;
    public ProgramGuideSchedule selectedSchedule;
    public int selectedStreamId;
    public boolean selectionRestored;
    public Dialog selectorDialog;
    public Dialog sortDialog;
    public StallDetector stallDetector = new StallDetector();
    public StreamStats streamStats;
    public StreamHealthWatchdog streamWatchdog;
    public AlertDialog subDialog;
    public SurfaceReadyPoller surfacePoller;
    public SwapState swapState = new SwapState();
    public Dialog themeDialog;
    public MultiTileController tileController;
    public Timeline timeline = new Timeline(getGuide());
    public boolean topMetadataOverlayEnabled;
    public TrackPreferenceHelper trackPreferenceHelper;
    public TrackPreferenceHelper trackPreferences = new TrackPreferenceHelper();
    public DefaultTrackSelector trackSelector;
    public boolean transitionPending;
    public boolean tvMyWaveShown;
    static volatile boolean tvMyWaveVisible;
    public Handler uiHandler;
    public boolean viewDestroyed;
    public ViewMode viewMode;
    public Runnable visibilityTask;
    public boolean visibleRefreshRequired;
    public boolean wasPlaying;
    public WatchlistController watchlistController;

    public long activeChannelId;
    public long activeGroupId;
    public long activePlaylistId;
    public ReminderEntity activeReminder;
    public long activeRenderToken;
    public Long activeRequestId;
    public Long activeRequestStamp;
    public boolean afterLibraryMutation;
    public List allChannels;
    public long allGroupId;
    public boolean allPlaylists;
    public boolean autoPlayEnabled;
    public boolean autoPlayPreview;
    public boolean canNavigateLeft;
    public Long catchupSourceId;
    public int catchupSourceIndex;
    public String catchupSourceName;
    public long changedPlaylistId;
    public Pair channelCatalog;
    public SidebarGroupListAdapter channelGroupAdapter;
    public long channelRequestId;
    public boolean channelsLoaded;
    public boolean channelsLoading;
    public boolean channelsRequested;
    public List channels;
    public boolean cloudPullPending;
    /**
     * The cloud pull that arrived while groups or the guide were loading: GroupOrderChangedReceiver
     * merges the signals into it, and EpgFragmentRunnable kind 3 applies it and clears it.
     */
    public DeferredCloudSyncPull pendingCloudPull;
    public int collapsedMenuWidth;
    public long currentActionRowId;
    public long currentDateStamp;
    public ProgramGuideSchedule currentEpgProgram;
    public String currentGroupName;
    public GroupEntity currentGroup;
    public long currentOwnerId;
    public long currentPeriod;
    public PlaybackRequest currentPlaybackRequest;
    public long currentPlaylistId;
    public long currentRequestId;
    public int currentTag;
    public String currentUrl;
    public ViewMode currentViewMode;
    public long defaultGroupId;
    public long deferredGroupSourceVersion;
    public boolean deferredRefresh;
    public ViewMode displayMode;
    public boolean epgExpanded;
    public Job epgReloadJob;
    public boolean epgShown;
    public long excludedGroupId;
    public List favoriteChannels;
    public List favoriteSections;
    /** The favourites group's id (-999), as the group counts and the options' reminders key it. */
    public long favoritesGroupId = -999L;
    public boolean favoritesMode;
    public Job favoritesRefreshJob;
    public boolean filterEnabled;
    public boolean filterStrict;
    public List filteredChannels;
    public boolean focusFirstGroup;
    public long focusedChannelId;
    public int focusedColumn;
    public boolean followPlayingGroup;
    public boolean followsNow;
    public boolean forceExpanded;
    public boolean forceFocus;
    public GuideChannelAdapter gridAdapter;
    public boolean gridUpdating;
    public long groupLoadGeneration;
    public Job groupLoadJob;
    public long groupNames;
    public boolean groupRefreshEnabled;
    public boolean groupSelected;
    public boolean groupsDirty;
    public boolean groupsLoaded;
    public boolean groupsLoading;
    public boolean groupsVisible;
    public long guideRequestId;
    public ViewMode guideViewMode;
    public boolean hasOverride;
    public boolean hasPendingChannelChanges;
    public boolean hasPendingRefresh;
    public boolean hasPendingReload;
    public boolean ignoreNextGroupFocus;
    public boolean inSpecialGroup;
    public long invalidSessionId;
    public boolean isAllFavorites;
    public boolean isBusy;
    public boolean isChannelPanelVisible;
    public boolean isCustomGroup;
    public boolean isDataLoading;
    public boolean isDialogOpen;
    public boolean isEpgLoading;
    public boolean isEpgUpdating;
    public boolean isFavoritesLoading;
    public boolean isFirstLoad;
    public boolean isFocusPending;
    public boolean isFocusRestoring;
    public boolean isGridAdapterInitialized;
    public boolean isGridVisible;
    public boolean isGroupLocked;
    public boolean isGroupPanelOpen;
    public boolean isGroupSelected;
    public boolean isGroupedMode;
    public boolean isGroupsLoading;
    public boolean isGuideLoaded;
    public boolean isGuidePending;
    public boolean isGuideVisible;
    public boolean isKeyForwardingEnabled;
    public boolean isLaunchingVod;
    public boolean isLiveOpened;
    public boolean isLoadPending;
    public boolean isLoadingFavorites;
    public boolean isLoadingGroups;
    public boolean isLoadingGroup;
    public boolean isLoadingPage;
    public boolean isLoading;
    public boolean isOverlayShown;
    public boolean isPaging;
    public boolean isPanelOpen;
    public boolean isPending;
    public boolean isPollingActive;
    public boolean isPollingEnabled;
    public boolean isPreparingPreview;
    public boolean isRefreshing;
    public boolean isReorderMode;
    public boolean isScrollingToNow;
    public boolean isSelectionLocked;
    public boolean isShowingCustomGroup;
    public boolean isSwitchingMode;
    public boolean isSwitchingPlayer;
    public boolean isUpdatingGrid;
    public boolean isUpdating;
    public boolean isUserInvalidationSuppressed;
    public long lastFavoritesKeyAt;
    public long lastFavoritesRefreshMs;
    public long lastFocusTime;
    public LocalDate lastGuideDate;
    public int lastMenuFocusId;
    public int lastMenuSelection;
    public long lastMutationPlaylistId;
    public long lastOpenedProgramId;
    public long lastOverlayRefreshMs;
    public ProgramGuideSchedule lastProgramSession;
    public long lastRefreshAt;
    public long lastResolvedId;
    public long lastScrollMs;
    public long lastScrollTime;
    public long lastTargetId;
    public CoroutineScope lifecycleScope;
    public static DeepRecursiveFunction loadEpg;
    public LoadState loadState;
    public long loadVersion;
    public List loadedChannels;
    public long loadedPlaylistId;
    public View menuAnchorView;
    public boolean menuAnimating;
    public AnimatorSet menuAnimator;
    public View menuChainesView;
    public boolean menuClosing;
    public boolean menuExpanded;
    public boolean menuLocked;
    public boolean myWavePanelOpen;
    public boolean needsFullReload;
    public int openState;
    public boolean overlayActive;
    public long overrideId;
    public SidebarGroupListAdapter paneAdapter;
    public long pendingAlternativesGroupId;
    public String pendingChannelKey;
    public int pendingChannelNumber;
    public long pendingChannelsGroupId;
    public ChaineTVEntity pendingChannel;
    public boolean pendingDateFocus;
    public long pendingDelayUntil;
    public long pendingFavoriteKeyAt;
    public boolean pendingFocusRestore;
    public long pendingFocusTime;
    public boolean pendingGridFocus;
    public Long pendingGroupId;
    public int pendingGroupPosition;
    public long pendingGroupTime;
    public int pendingIndex;
    public int pendingLoads;
    public boolean pendingLoad;
    public long pendingPlaylistId;
    public long pendingRefreshTime;
    public Long pendingRequestKey;
    public String pendingRestoreUrl;
    public Runnable pendingRunnable;
    public boolean pendingScroll;
    public Long pendingSelectionGroupId;
    public Long pendingSelectionId;
    public long pendingSelectionToken;
    public Long pendingTimestamp;
    public String pendingUrl;
    public boolean pinPromptShowing;
    public EpisodeActionDaoImpl profileLockManager;
    public long pinnedPlaylistId;
    public boolean playlistLoaded;
    public int playlistRequestId;
    public boolean preferSavedGroup;
    public boolean previewActive;
    public boolean previewDialogShowing;
    public boolean previewEnabled;
    public long previewPlaylistId;
    public boolean previewSuppressed;
    public Map programsByChannel;
    public List programs;
    public boolean refreshCompleted;
    public boolean refreshInProgress;
    public boolean refreshQueued;
    public long refreshRequestedAt;
    public boolean refreshRequested;
    public boolean reloadOnDismiss;
    public long renameTargetId;
    public long reorderGroupId;
    /** The group list as it was when reorder mode started (GroupMenuClickListener). */
    public List<GroupEntity> reorderSnapshot;
    /** Scrolls the group list while a group is held in reorder mode; released before a new one is made. */
    public app.expand.LongPressScroller reorderScroller;
    public boolean requestPending;
    public long requestSeq;
    public long requestToken;
    public long requestedDayStart;
    /** End (exclusive) of the day range of request requestId; with requestedDayStart, what isStillCurrent compares. */
    public long requestedDayEnd;
    public boolean resetScrollPending;
    public Runnable restartIndicatorRunnable;
    public long restoreFocusChannelId;
    public boolean restoreFocusEnabled;
    public boolean restoreFocusPending;
    public long restoreGeneration;
    public boolean restorePanelFocus;
    public boolean restoreProgramFocus;
    /** The dialogs opened over the overlay's programme list (kind 0) and playlist panel (kind 1); OverlayDialogDismissListener clears each on dismiss. */
    public Dialog programDialog;
    public Dialog panelDialog;
    public boolean resumeOnReturn;
    public boolean resumePlaybackInSettings;
    public boolean retryAllowed;
    public int retryCount;
    public boolean retryPending;
    public boolean rightKeyOpensPanel;
    public LocalDate savedDate;
    public long savedPlaylistId;
    public boolean scrollFinishPending;
    public int scrollState;
    public boolean scrollToTopPending;
    public boolean searchMode;
    public long selectedGroupId;
    public boolean selectedGroupIsCustom;
    public String selectedGroupName;
    public int selectedOptionIndex;
    public String settingsPlaybackUrl;
    public ProgramGuideSchedule settingsPlaybackSchedule;
    public String settingsPlaybackTitle;
    public boolean settingsAudioPassthrough;
    public int settingsFramerateMode;
    public WeakReference settingsPlayerRef;
    public long shownCustomGroupId;
    public boolean silentLoadActive;
    public long silentLoadGroupId;
    public Long silentLoadToken;
    public boolean silentUpdateInProgress;
    public boolean skipNextTransition;
    public long streamEpoch;
    public boolean suppressRefocus;
    public boolean todayLoaded;

    /** The channel-group list (groupAdapter's list); also read as groupRecyclerView and channelGroupView. */
    public RecyclerView recyclerViewChannelGroups;
    /** Bumped when a new guide load starts; a result carrying an older value is stale. */
    public long loadGeneration;
    public FavoritesAdapter favoritesAdapter;
    public ProgramListAdapter programAdapter;
    public Dialog reminderDialog;
    public long selectionRequestCounter;
    public Dialog menuDialog;
    public Dialog previewDialog;
    public Job programJob;
    public Job epgLoadJob;
    public Job epgJob;
    public Job channelLoadJob;
    public boolean scrollInProgress;
    public String lastOpenedChannelName;
    public Handler pollHandler;
    public Runnable channelSwitchRunnable;
    public Runnable watchdogRunnable;
    public Runnable pendingSelectionTask;
    public boolean focusDeferred;
    public Category favoritesCategory;
    public int selectedChannelIndex = -1;
    public long reorderPlaylistId;
    public long cooldownUntil;
    public String lockedGroupName;
    public boolean hasChannels;
    public long gridShownAtMs;
    public long groupsVersion;
    public long groupCountVersion;
    /** Newest group-source version applied; deferredGroupSourceVersion is compared with it. */
    public long groupSourceVersion;
    public String lastOpenedGroup;
    public Runnable hideGuideRunnable;
    /** elapsedRealtime of the last channel/group change the user made. */
    public long lastMutationTime;
    /** uptimeMillis until which group counts are left to settle after a change. */
    public long meaningfulMutationCountStabilizationKey;
    public long metadataCountStabilizationKey;
    public boolean isEditing;
    public boolean keepSelection;
    public Long lastPlaylistId;
    public int playlistReloadCount;
    /** Id of the last group click; a cache load started for another click stays silent. */
    public long lastGroupClickId;
    /** Grid cell that last took focus, and its channel id. */
    public int focusedGridPosition = -1;
    public String focusedGridChannelId;
    /** Width last applied to the resizable (navigator) panel by WidthAnimationListener. */
    public int panelWidth;
    /** Bumped on each integrated launch; the delayed focus runnable carries the value it was posted with. */
    public int focusToken;
    /** Key of the last live channel stream launched in the integrated player. */
    public String lastStreamKey;
    /** Flag per playlist id, read by the playlist menu's filter. */
    public final Map<Long, Boolean> playlistFlags = new HashMap<>();
    /** Channel of a navigation target, set before the target's IO work starts so that work finds it. */
    public int pendingChannelId;
    /** Favorite key of an integrated search selection to swallow once; set with pendingFavoriteKeyAt. */
    public String pendingFavoriteKey;
    /** Groups ticked in the group list (multi-selection). */
    public final Set<Long> selectedGroupIds = new LinkedHashSet<>();
    /** Last group toggle: its id and whether it became selected. */
    public IdFilter lastGroupToggle;
    /** Group list state kept across a filtered resubmit: stored top position, focused and default position. */
    public int restoreScroll;
    public int focusedGroupPosition = RecyclerView.NO_POSITION;
    public int defaultGroupPosition;
    /** The group list takes long-press actions. */
    public boolean groupsFocusable;
    /** A group is being restored (restoredGroupId) while the groups load. */
    public boolean restoringGroup;
    public long restoredGroupId = -1L;
    /** Group to select once the groups of a playlist are loaded: (playlistId, groupId). */
    public Pair<Long, Long> pendingSelection;
    /** The next group load leaves the channel refresh out. */
    public boolean skipRefresh;
    /** The groups' EPG is refreshed after a group load. */
    public boolean shouldRefreshEpg;
    /**
     * The activity's NavigationViewModel: destinations other screens send to the live-TV screen (by activityViewModels():
     * ActivityViewModelLambda kinds 0/2/1: store, factory, extras).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Lazy<NavigationViewModel> navigationViewModelLazy = new ViewModelLazy(
            JvmClassMappingKt.getKotlinClass(NavigationViewModel.class), new ActivityViewModelLambda(this, 0),
            new ActivityViewModelLambda(this, 2), new ActivityViewModelLambda(this, 1));
    /** This fragment's RecordingCreationViewModel, got from its own store on first use (EpgFragmentFunction kind 23). */
    public final Lazy recordingViewModelLazy = LazyKt.lazy(new EpgFragmentFunction(this, 23));


    /** Device mode read when the fragment attaches; read back through isTelevision(). */
    private static boolean television;

    /** Live-TV screens created and not yet destroyed; read back through isActive(). */
    private static int activeInstances;

    /** Entry the guide reported last through onScheduleSelected. */
    private ProgramGuideSchedule selectedEntry;

    /** The selected programme's panel as bindProgramProgress bound it last; EpgFragmentTask kind 22 binds it again each tick. */
    public ProgramGuideSchedule detailProgram;
    public ProgressBar detailProgress;
    public View detailProgressContainer;
    public TextView detailTimeLeft;

    /** The account line's text and image; EpgActionsCoroutine kind 15 shows the error text and the placeholder image in them when the user cannot be loaded. */
    public TextView errorTextView;
    public ImageView errorImageView;

    private EpgFocusChangeListener focusChangeListener;
    private EpgFirstFrameListener firstFrameListener;
    private EpgBackPressCallback backPressCallback;

    /** Receives the app's local group, channel and EPG change broadcasts while the view exists. */
    public GroupOrderChangedReceiver groupOrderChangedReceiver;
    /** Receives the local update status broadcasts while the view exists. */
    public UpdateStatusReceiver updateStatusReceiver;
    /** Receives the app-wide recordings-changed broadcasts while the view exists. */
    public GuideRecordingReceiver guideRecordingReceiver;

    private static final String[] GROUP_CHANGE_ACTIONS = {
            "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS",
            "com.albevo.wave_iptv.ACTION_EPG_UPDATED",
            "com.albevo.wave_iptv.ACTION_PRELOAD_EPG",
            "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
            "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED"};

    // ---- lifecycle ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        television = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
        controlsHandler = handler;
        seekHandler = handler;
        offsetHandler = handler;
        repeatHandler = handler;
        epgHostHandler = handler;
        focusHandler = handler;
        pollHandler = handler;
        uiHandler = handler;
        overlayController = new PlayerOverlayController();
        streamWatchdog = new StreamHealthWatchdog(new PlaybackResumer(this));
        // The record control keeps the running recording's state in recordingState; a stored
        // recording state change redraws the lists and guide.
        recorder = new PlaybackHolder(LifecycleOwnerKt.getLifecycleScope(this), new DeviceCode(requireContext()),
                state -> {
                    recordingState = state;
                    return Unit.INSTANCE;
                },
                state -> {
                    refreshRecordings();
                    return Unit.INSTANCE;
                });
        hideControlsTask = new EpgHideTask(this);
        hideOverlayRunnable = hideControlsTask;
        // The focus dwell of the guide views (EpgFocusChangeListener): its 300 ms dispatch is posted on and removed
        // from this handler; nothing gives it an item here, so its confirm callbacks are never reached.
        watchlistController = new WatchlistController(new app.sports.TaggedFunction2(this, 2), new app.epg3.EpgEventHandler(this, 0), null, null);
        profileLockManager = EpisodeActionDaoImpl.getInstance(requireContext());
        customGroupRepository = new WatchSyncHelper(requireContext().getApplicationContext(), getDatabase());
        topMetadataOverlayEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean("pref_top_metadata_overlay_enabled", false);
        changedLocalChannelIds = new HashSet<>();
        isActive = true;
        activeInstances++;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewDestroyed = false;
        firstFrameDone = false;
        firstFrameStartMs = SystemClock.uptimeMillis();
        playerView = view.findViewById(R.id.player_view_epg);
        playerView.setOnKeyListener((v, keyCode, event) -> handlePlayerColorKey(event));
        channelRecycler = view.findViewById(R.id.channelsRecyclerView);
        recyclerViewChannelGroups = view.findViewById(R.id.recyclerViewChannelGroups);
        // The group list's callers scroll it through a StickyFocusLinearLayoutManager (EpgProgramCoroutine, KeyEventRouter).
        recyclerViewChannelGroups.setLayoutManager(app.util.AppUtils.newFocusLayoutManager());
        listRecyclerView = view.findViewById(R.id.epgRecyclerView);
        guideListView = listRecyclerView;
        menuChannelsView = view.findViewById(R.id.channelNavigatorPanel);
        gridContainer = view.findViewById(R.id.programguide_grid);
        errorTextView = view.findViewById(R.id.epg_error_text);
        errorImageView = view.findViewById(R.id.epg_error_image);
        gridFocusTarget = gridContainer;
        primaryFocusView = channelRecycler;
        secondaryFocusView = listRecyclerView;
        fallbackAnchor = view;
        super.onViewCreated(view, savedInstanceState);
        installPlayerOverlay(view);

        // The guide's colour keys as the remote mapping sets them, for any key the grid's rows hand on.
        EpgKeyEventHandler keyEventHandler = new EpgKeyEventHandler(this);
        ((ProgramGuideGridView<?>) gridContainer).setExternalKeyEventInterceptor(event -> keyEventHandler.dispatchKey(gridContainer, event) || handlePlayerKey(event));
        focusChangeListener = new EpgFocusChangeListener(this, 1);
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
        firstFrameListener = new EpgFirstFrameListener(this, view);
        view.getViewTreeObserver().addOnPreDrawListener(firstFrameListener);
        backPressCallback = new EpgBackPressCallback(this);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);
        groupOrderChangedReceiver = new GroupOrderChangedReceiver(this);
        IntentFilter groupChangeFilter = new IntentFilter();
        for (String action : GROUP_CHANGE_ACTIONS) {
            groupChangeFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(groupOrderChangedReceiver, groupChangeFilter);
        updateStatusReceiver = new UpdateStatusReceiver(this);
        IntentFilter updateFilter = new IntentFilter("com.albevo.wave_iptv.UPDATE_STATUS");
        updateFilter.addAction("com.albevo.wave_iptv.UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateStatusReceiver, updateFilter);
        guideRecordingReceiver = new GuideRecordingReceiver(this);
        IntentFilter recordingsFilter = new IntentFilter("com.albevo.wave_iptv.action.RECORDINGS_CHANGED");
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU); older releases use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(guideRecordingReceiver, recordingsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(guideRecordingReceiver, recordingsFilter);
        }
        isReady = true;
        // A start that asked for TV My Wave, or named a channel or a stream (a search result, the warm start), is acted on once.
        if (getActivity() instanceof MainActivity2) {
            applyStartRequests((MainActivity2) getActivity(), false);
        }
        scheduleReminderCheck(0L);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            if (focusChangeListener != null) {
                view.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
            }
            removeFirstFrameListener(view);
        }
        focusChangeListener = null;
        if (overlayController != null) {
            overlayController.detach();
        }
        if (sportsPanelPresentation != null) {
            // The raised panel's saved layout belongs to this view: put it back and drop it, so a
            // rebuilt view gets a presentation of its own container.
            sportsPanelPresentation.cancelAnimation();
            sportsPanelPresentation = null;
        }
        if (groupOrderChangedReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupOrderChangedReceiver);
            groupOrderChangedReceiver = null;
        }
        if (updateStatusReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateStatusReceiver);
            updateStatusReceiver = null;
        }
        if (guideRecordingReceiver != null) {
            requireContext().unregisterReceiver(guideRecordingReceiver);
            guideRecordingReceiver = null;
        }
        if (backPressCallback != null) {
            backPressCallback.remove();
            backPressCallback = null;
        }
        dismissOptionsPopup();
        dismissMenu();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isReady = false;
        viewDestroyed = true;
        tvMyWaveVisible = false;
        playerView = null;
        channelRecycler = null;
        recyclerViewChannelGroups = null;
        listRecyclerView = null;
        guideListView = null;
        menuChannelsView = null;
        gridContainer = null;
        gridFocusTarget = null;
        primaryFocusView = null;
        secondaryFocusView = null;
        fallbackAnchor = null;
        lastFocusedView = null;
        overlayHolder = null;
        playerOverlay = null;
        overlay = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        if (recorder != null) {
            recorder.close();
        }
        if (streamWatchdog != null) {
            streamWatchdog.mainHandler.removeCallbacksAndMessages(null);
        }
        activeInstances = Math.max(0, activeInstances - 1);
        ExoPlayer current = exoPlayer;
        if (current != null) {
            releasePlayer(current);
        }
        ExoPlayer preview = previewPlayer;
        if (preview != null) {
            releasePlayer(preview);
        }
        releaseTimeshift();
        super.onDestroy();
    }

    public void removeFirstFrameListener(View view) {
        EpgFirstFrameListener listener = firstFrameListener;
        if (view != null && listener != null && view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnPreDrawListener(listener);
        }
        firstFrameListener = null;
    }

    public void onFirstFrameDrawn() {
        firstFrameDone = true;
        removeFirstFrameListener(getView());
    }

    public static void onFirstFrameShown(EpgFragment fragment) {
        fragment.onFirstFrameDrawn();
    }

    // ---- the program guide's steps ----

    @Override
    public void fetchGuideData() {
        View view = getView();
        if (view == null) {
            return;
        }
        loadGeneration++;
        Job previous = bootstrapEpgShellJob;
        if (previous != null) {
            previous.cancel(null);
        }
        EpgBootstrapper bootstrapper = new EpgBootstrapper(this, view);
        // The bootstrap collects the groups until its session change step (runSessionChange) ends.
        isCollectingGroups = true;
        // Started once it is the guide's job: its checkpoints read bootstrapEpgShellJob, and the cancelled load
        // before it would stop it.
        bootstrapEpgShellJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                Dispatchers.getIO(), CoroutineStart.LAZY,
                (scope, continuation) -> bootstrapper.bootstrap(continuation));
        bootstrapEpgShellJob.start();
    }

    @Override
    public void onDateChanged(LocalDate date) {
        selectedDate = date;
        // Today is anchored at the current time, any other date at its start in the guide's zone.
        epgState = new EpgState(date.equals(LocalDate.now()) ? System.currentTimeMillis()
                : date.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli());
        fetchGuideData();
    }

    @Override
    public void onScheduleSelected(ProgramGuideSchedule program) {
        selectedEntry = program;
    }

    /**
     * A click on a programme (or a channel's tile): the guide's player plays its channel, a finished programme with
     * timeshift as a replay; the airing programme of the live channel already playing opens the full-size player.
     */
    @Override
    public void onScheduleClicked(ProgramGuideSchedule program) {
        selectedEntry = program;
        SimpleChannel channel = channelOf(program);
        if (openFullPlayer(channel, program)) {
            return;
        }
        if (channel != null) {
            fetchEpgEntry(this, program.displayTitle, "", program.startsAtMillis, program.endsAtMillis, channel.getLogoUrl(),
                    channel.getVideoUrl(), String.valueOf(channel.getLocalChannelId()), String.valueOf(channel.getName()),
                    program.endsAtMillis > System.currentTimeMillis(), channel.getHasTimeshift(), false, false);
        }
    }

    /**
     * A long press on a programme of the grid (ItemLongClickListener, content: the row's channel key): the
     * options popup of that row's channel (by its number) and programme.
     */
    @Override
    public boolean onViewAction(View view, String content, ProgramGuideSchedule item) {
        String number = content;
        for (Object row : guideState.getChannels()) {
            SimpleChannel channel = (SimpleChannel) row;
            if (channel.channelId.equals(content) && channel.getLocalChannelId() != null) {
                number = String.valueOf(channel.getLocalChannelId());
            }
        }
        showChannelMenu(view, number, item);
        return true;
    }

    @Override
    public Integer getInitialFocusPosition() {
        return selectedRow >= 0 ? Integer.valueOf(selectedRow) : null;
    }

    // ---- view helpers used by the listener classes ----

    /** The guide's state before a date is chosen: today, anchored at the current time (as onDateChanged does for today). */
    public static EpgState buildDefaultState() {
        return new EpgState(System.currentTimeMillis());
    }

    public static boolean isDescendantOf(View view, View ancestor) {
        return view != null && ancestor != null && PortalWrap.isDescendantOf(view, ancestor);
    }

    public static boolean isDescendantOf(View view, RecyclerView ancestor) {
        return isDescendantOf(view, (View) ancestor);
    }

    public static View focusableOrNull(View view) {
        if (view != null && view.isShown() && view.isFocusable() && view.isEnabled()) {
            return view;
        }
        return null;
    }

    public static View focusableOrNull(Object view) {
        return view instanceof View ? focusableOrNull((View) view) : null;
    }

    public static void resetFocusView(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.clearFocus();
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        recyclerView.scrollToPosition(position);
    }

    public void scrollToPosition(RecyclerView recyclerView, int position, int offset) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(recyclerView, position);
        }
    }

    public void focusChannelRow(int position) {
        focusChannelRow(channelRecycler, position, 0);
    }

    public void focusChannelRow(RecyclerView recyclerView, int position, int attempt) {
        if (recyclerView == null || position < 0 || !isAdded()) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.requestFocus()) {
            return;
        }
        scrollToPosition(recyclerView, position);
        if (attempt < 3) {
            recyclerView.post(() -> focusChannelRow(recyclerView, position, attempt + 1));
        }
    }

    /** Gives focus back to the channel grid row whose stable item id is itemId, when that row is laid out. */
    public void tryRequestFocusForChannel(long itemId) {
        RecyclerView grid = gridAdapter != null ? gridAdapter.recyclerView : null;
        if (grid == null) {
            return;
        }
        RecyclerView.ViewHolder holder = grid.findViewHolderForItemId(itemId);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    /** Focuses the group panel's row at position, scrolling the list to it when it is not laid out yet. */
    public void focusGroupRow(RecyclerView groupList, int position) {
        focusRowItem(groupList, position, null, true, "focusGroupRow");
    }

    public int dpToPx(int dp) {
        return Math.round(dp * requireContext().getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static MediaItem buildMediaItem(String url) {
        return MediaItem.fromUri(url);
    }

    public static void prepareSurface(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        playerView.setKeepContentOnPlayerReset(true);
        View surface = playerView.getVideoSurfaceView();
        if (surface != null) {
            surface.setVisibility(View.VISIBLE);
        }
    }

    public static void applySurfaceLayout(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        View surface = playerView.getVideoSurfaceView();
        if (surface != null) {
            surface.requestLayout();
        }
        playerView.requestLayout();
    }

    public String formatTime(Date date) {
        return DateFormat.getTimeFormat(requireContext()).format(date);
    }

    public void showToast(int messageRes) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /** The message with formatArg put in its placeholder; a null formatArg shows it as it is. */
    public void showToast(int messageRes, String formatArg) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, formatArg == null ? context.getString(messageRes) : context.getString(messageRes, formatArg), Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(int messageRes) {
        showToast(messageRes);
    }

    public void showMessage(int messageRes, String formatArg) {
        showToast(messageRes, formatArg);
    }

    // ---- state read back by the listener classes ----

    public boolean isViewDestroyed() {
        return viewDestroyed || getView() == null;
    }

    public boolean isViewReady(View view) {
        return view != null && isAdded() && !isViewDestroyed() && view.isAttachedToWindow();
    }

    public boolean isUiReady() {
        return isAdded() && !isViewDestroyed() && isReady;
    }

    public boolean isOverlayShowing() {
        return overlayShowing;
    }

    public boolean isPlaybackPaused() {
        ExoPlayer current = exoPlayer;
        return current != null && !current.getPlayWhenReady();
    }

    public boolean isPlayerReady(ExoPlayer candidate) {
        return candidate != null && candidate == exoPlayer && candidate.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isPlayerReleased() {
        return exoPlayer == null;
    }

    public boolean isFirstFrameReady() {
        return firstFrameDone;
    }

    public boolean isCurrentFocusRequest(long id) {
        return id == focusRequestId;
    }

    public boolean isValidRow(int row) {
        RecyclerView list = getGuideList();
        RecyclerView.Adapter adapter = list != null ? list.getAdapter() : null;
        return adapter != null && row >= 0 && row < adapter.getItemCount();
    }

    public boolean isCurrentChannel(Long channelId) {
        return channelId != null && channelId == currentChannelId;
    }

    public boolean isChannelListHidden() {
        View list = channelRecycler;
        return list == null || list.getVisibility() != View.VISIBLE;
    }

    /** PlaylistPanelController.sectionVisibilityFor's value for a section that is not on screen. */
    private static final int PANEL_SECTION_HIDDEN = 1;

    /**
     * The navigator panel is on screen and its current state shows section (PlaylistPanelController's
     * sections: 1 playlists, 2 groups, 3 channels, 4 EPG).
     */
    public boolean isPaneActive(int section) {
        PlaylistPanelController controller = panelController;
        PlayerOverlayViews views = currentOverlayViews();
        return isAdded() && controller != null && views != null && PlaylistPanelController.isPanelVisible(views)
                && PlaylistPanelController.sectionVisibilityFor(controller.panelState, section) != PANEL_SECTION_HIDDEN;
    }

    public boolean isGuideShown() {
        View container = gridContainer;
        return container != null && container.getVisibility() == View.VISIBLE && !guideHiding;
    }

    public boolean guideVisible() {
        return isGuideShown();
    }

    /** A key the guide swallows before its colour keys (EpgKeyEventHandler): as handleGlobalKey, while input is blocked or keys are locked. */
    public boolean shouldConsumeKey(KeyEvent event, app.epg3.FocusScope scope) {
        return handleReorderKey(event) || handleGlobalKey(event.getKeyCode(), event);
    }

    /**
     * A colour key's mapped guide action (EpgKeyEventHandler), on the programme that has focus in the grid, as its
     * options popup runs it: the channel's favourite toggled, the programme's details, the custom-group picker; exit
     * needs no programme. True when it ran.
     */
    public boolean handleAction(EpgAction action) {
        if (action == EpgAction.EXIT_APPLICATION) {
            exitApp();
            return true;
        }
        View item = gridContainer != null ? gridContainer.findFocus() : null;
        while (item != null && !(item instanceof ProgramGuideItemView) && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        ProgramGuideSchedule schedule = item instanceof ProgramGuideItemView ? ((ProgramGuideItemView<?>) item).getSchedule() : null;
        SimpleChannel channel = schedule != null && schedule.program instanceof SimpleProgram ? ((SimpleProgram) schedule.program).getChannel() : null;
        if (channel == null || channel.getLocalChannelId() == null) {
            return false;
        }
        if (action == EpgAction.SHOW_PROGRAM_DETAILS) {
            openDetails(schedule);
            return true;
        }
        int number = channel.getLocalChannelId();
        long user = userId;
        long playlistId = getSessionManager().getActivePlaylistId();
        View anchor = item;
        if (action == EpgAction.ADD_CHANNEL_TO_FAVORITES) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                    (scope, continuation) -> new EpgFavoriteToggle(this, getDatabase().chaineFavoriteDao().isFavorite(number, user, playlistId),
                            user, playlistId, number).run(continuation));
            return true;
        }
        if (!isCustomGroupsEnabled()) {
            return false;
        }
        ExecutorsKt.asExecutor(Dispatchers.getIO()).execute(() -> {
            List<Object> groups = new ArrayList<>(customGroupRepository.findGroupsForChannel(user, playlistId, "LIVE"));
            groups.sort(new app.epg3.AscendingFieldComparator(15));
            handler.post(() -> showOptionsPopup(this, anchor, groups, number, user, playlistId));
        });
        return true;
    }

    public boolean isClosing() {
        return finishing || isRemoving();
    }

    public boolean isTileExpanded(PlayerOverlayViews views) {
        return views != null && views.multiScreenContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isChannelActive(int channelId, long sourceId) {
        int playing = getPlayingChannelId();
        return playing > 0 && playing == channelId && getPlayingSourceId() == sourceId;
    }

    /** The playback startPlayback recorded, while the main player plays it; null when none plays. */
    private PlaybackParams playingParams() {
        return mainPlaybackActive ? currentPlayback() : null;
    }

    /**
     * Number of the channel that plays: the playback's channel number, else the one in its
     * channel id (as findChannel(PlaybackParams) reads it); -1 when none plays.
     */
    public int getPlayingChannelId() {
        PlaybackParams params = playingParams();
        if (params == null) {
            return -1;
        }
        if (params.actualChannelId > 0) {
            return params.actualChannelId;
        }
        Integer parsed = parseChannelNumber(params.channelId);
        return parsed != null ? parsed : -1;
    }

    /** Playlist (the channel's sourceId) of the channel that plays, read as getPlayingChannelId does; -1 when none plays. */
    public long getPlayingSourceId() {
        PlaybackParams params = playingParams();
        if (params == null) {
            return -1L;
        }
        if (params.playlistId != -1L) {
            return params.playlistId;
        }
        Long parsed = parsePlaylistId(params.channelId);
        return parsed != null ? parsed : -1L;
    }

    /** Position in channels of the entry with channel's id and source id; -1 when it is not listed. */
    public int indexOfChannel(ChaineTVEntity channel) {
        List list = channels;
        if (channel == null || list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object entry = list.get(i);
            if (entry instanceof ChaineTVEntity
                    && ((ChaineTVEntity) entry).id == channel.id
                    && ((ChaineTVEntity) entry).sourceId == channel.sourceId) {
                return i;
            }
        }
        return -1;
    }

    public boolean isChannelShown(ChaineTVEntity channel) {
        ChaineTVEntity shown = selectedChannel;
        return channel != null && shown != null && shown.id == channel.id && shown.sourceId == channel.sourceId;
    }

    public boolean canSelectChannel(ChaineTVEntity channel) {
        return channel != null && isUiReady();
    }

    public boolean canRestoreFocus(View view) {
        return view != null && isViewReady(view) && view.isFocusable();
    }

    public boolean isPreviewPlaying(String url) {
        return url != null && url.equals(previewStreamUrl) && previewPlayer != null && previewPlayer.isPlaying();
    }

    public boolean isCurrentPlayback(long token, ExoPlayer expectedPlayer, Object unused) {
        return token == playbackToken && expectedPlayer == exoPlayer && isAdded();
    }

    public boolean isPlaybackCurrent(long token, ExoPlayer expectedPlayer, PlaybackParams params) {
        return isCurrentPlayback(token, expectedPlayer, params) && params != null && params == pendingPlayback;
    }

    public boolean isSessionCurrent(long token, ExoPlayer expectedPlayer, PlaybackParams params) {
        return isCurrentPlayback(token, expectedPlayer, params);
    }

    public static boolean isFocusRequestCurrent(EpgFragment fragment, long token, PlayerOverlayViews views) {
        return fragment.isAdded() && token == fragment.focusRequestId && views != null;
    }

    public static boolean isTelevision() {
        return television;
    }

    public static boolean isTvMode() {
        return isTelevision();
    }

    public boolean matchesSelection(Long selection) {
        return selection != null && selection == selectedChannelId;
    }

    public Long getSelectedGroupId() {
        GroupEntity group = selectedGroup;
        return group != null ? Long.valueOf(group.id) : null;
    }

    public Integer getCurrentRow() {
        return selectedRow >= 0 ? Integer.valueOf(selectedRow) : null;
    }

    public int currentScrollOffset() {
        RecyclerView list = getGuideList();
        return list != null ? list.computeVerticalScrollOffset() : 0;
    }

    public RecyclerView getGuideList() {
        return listRecyclerView;
    }

    public RecyclerView getRecyclerView() {
        return channelRecycler;
    }

    public View getGuideOverlayView() {
        return overlayView;
    }

    public View getListFocusTarget() {
        return focusableOrNull(guideListView);
    }

    public View findFocusView() {
        View last = focusableOrNull(lastFocusedView);
        return last != null ? last : findDefaultFocus();
    }

    public View findDefaultFocus() {
        View primary = focusableOrNull(primaryFocusView);
        if (primary != null) {
            return primary;
        }
        View secondary = focusableOrNull(secondaryFocusView);
        return secondary != null ? secondary : focusableOrNull(fallbackAnchor);
    }

    public boolean containsView(Object view) {
        return view instanceof View && isDescendantOf((View) view, getView());
    }

    public View getContainer() {
        return getView();
    }

    public View getContentView() {
        return requireView();
    }

    public View getGuideContainer() {
        return gridContainer;
    }

    public View getOverlayContainer() {
        return overlayView;
    }

    public View getPanelView() {
        return menuChannelsView;
    }

    public View requirePanelView() {
        View panel = getPanelView();
        if (panel == null) {
            throw new IllegalStateException("panel view not created");
        }
        return panel;
    }

    /** The activity's LivePlaybackCoordinatorViewModel (activityViewModels(): ActivityViewModelLambda kinds 3/5/4). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Lazy<LivePlaybackCoordinatorViewModel> playbackCoordinatorLazy = new ViewModelLazy(
            JvmClassMappingKt.getKotlinClass(LivePlaybackCoordinatorViewModel.class), new ActivityViewModelLambda(this, 3),
            new ActivityViewModelLambda(this, 5), new ActivityViewModelLambda(this, 4));

    public LivePlaybackCoordinatorViewModel getPlaybackCoordinator() {
        return playbackCoordinatorLazy.getValue();
    }

    public LivePlaybackCoordinatorViewModel getPlayerViewModel() {
        return getPlaybackCoordinator();
    }

    public LivePlaybackCoordinatorViewModel getPlaybackViewModel() {
        return getPlaybackCoordinator();
    }

    public LivePlaybackCoordinatorViewModel getDataModel() {
        return getPlaybackCoordinator();
    }

    public LivePlaybackCoordinatorViewModel getViewModel() {
        return getPlaybackCoordinator();
    }

    // ---- dialogs and popups ----

    public void dismissOptionsPopup() {
        PopupWindow popup = activePopup;
        if (popup != null) {
            popup.dismiss();
        }
        activePopup = null;
    }

    /**
     * The options popup's "add to custom group" row (OptionsPopupAction kind 0): a group picker at anchor listing
     * groups; the picked group gets the channel through CustomGroupAddLambda (userId, playlistId, channelId), as
     * CustomGroupRemovalAction kind 0 does for removal.
     */
    public static void showOptionsPopup(EpgFragment fragment, View anchor, List<Object> groups, int channelId, long userId, long playlistId) {
        if (fragment.isAdded() && fragment.getContext() != null && canShowPopups()) {
            if (groups.isEmpty()) {
                anchor.requestFocus();
                return;
            }
            PopupWindow popup = fragment.groupPickerPopup;
            if (popup != null) {
                popup.dismiss();
            }
            fragment.groupPickerPopup = null;
            Context context = fragment.requireContext();
            fragment.groupPickerPopup = GroupPickerTooltip.showGroupPicker(context, anchor,
                    fragment.getString(R.string.custom_groups_add_to_group), (List) groups,
                    group -> {
                        CustomGroupAddLambda add = new CustomGroupAddLambda(fragment, (GroupEntity) (Object) group, context, userId, playlistId, channelId);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, continuation) -> add.invoke(scope, continuation));
                        return Unit.INSTANCE;
                    },
                    new MenuButtonRefocusAction(3, anchor, fragment));
        }
    }

    /**
     * Opens the options popup of a channel and its programme at anchor (a long press): EpgOptionsJob
     * loads the options on the fragment's lifecycle scope and shows them under a new request id.
     */
    public void showChannelMenu(View anchor, String channelId, ProgramGuideSchedule schedule) {
        long requestId = SystemClock.uptimeMillis();
        activeRequestId = requestId;
        EpgOptionsJob job = new EpgOptionsJob(this, requestId, userId, schedule, channelId, anchor,
                getSessionManager().getActivePlaylistId(), -1L, StringsKt.toIntOrNull(channelId), new ArrayList<>());
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> job.run(continuation));
    }

    /**
     * The options popup's "details" row (DetailsAction): the programme details dialog for schedule, built by
     * detailsDialogCoroutine on the lifecycle scope. The programme's guide channel gives the channel id looked up
     * again in the database, and the archive flag and name used when that lookup finds nothing.
     */
    public void openDetails(ProgramGuideSchedule schedule) {
        SimpleChannel channel = schedule.program instanceof SimpleProgram ? ((SimpleProgram) schedule.program).getChannel() : null;
        String channelNumber = channel != null && channel.getLocalChannelId() != null ? String.valueOf(channel.getLocalChannelId()) : "";
        Ref.BooleanRef archiveFlag = new Ref.BooleanRef();
        archiveFlag.element = channel != null && channel.getHasTimeshift();
        Ref.ObjectRef<String> channelName = new Ref.ObjectRef<>();
        channelName.element = channel != null && channel.getName() != null ? channel.getName().toString() : null;
        boolean live = isCurrentProgram(this, schedule, System.currentTimeMillis());
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> DetailsDialogCoroutineKt.detailsDialogCoroutine(scope, this, channelNumber, archiveFlag,
                        channelName, schedule, schedule.startsAtMillis, schedule.endsAtMillis, live, continuation));
    }

    /** Releases the options popup's pending request, only while it is still requestId's. */
    public void clearPendingRequest(long requestId) {
        if (activeRequestId != null && activeRequestId == requestId) {
            activeRequestId = null;
        }
    }

    /** Dismisses and clears the programme options popup (popupWindow, the one EpgOptionsJob shows). */
    public void dismissPopup() {
        PopupWindow popup = popupWindow;
        popupWindow = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void dismissMenu() {
        PopupWindow menu = optionsMenu;
        if (menu != null) {
            menu.dismiss();
        }
        optionsMenu = null;
    }

    public void handleDialogClosed() {
        dialogShowing = false;
        if (restoreFocusOnDismiss) {
            restoreFocusOnDismiss = false;
            restoreFocus();
        }
    }

    public void restoreFocusAfterDialog() {
        handleDialogClosed();
    }

    /** The group menu (GroupMenuListener) is about to show: a dialog is up over the guide. */
    public void onGroupMenuShown() {
        dialogShowing = true;
    }

    /** A dialog of the group menu (rename, delete) is about to show over the guide, as onGroupMenuShown. */
    public void beforeDialogShown() {
        dialogShowing = true;
    }

    /** The menu of group groupId closed (GroupDismissListener): handled like any other dialog close. */
    public void onGroupDialogDismissed(long groupId) {
        handleDialogClosed();
    }

    public void onDialogCancelled() {
        handleDialogClosed();
    }

    public boolean restoreFocus() {
        View target = findFocusView();
        return target != null && target.requestFocus();
    }

    public void restoreDefaultFocus() {
        View target = findDefaultFocus();
        if (target != null) {
            target.requestFocus();
        }
    }

    public void saveFocusedViewId(int id) {
        lastFocusedViewId = id;
    }

    public void rememberFocusedControl(int id) {
        focusedTopButtonId = id;
    }

    public void rememberPreviewUrl(String url) {
        previewStreamUrl = url;
    }

    public void saveLastMediaId(String mediaId) {
        lastMediaId = mediaId;
    }

    public void setCurrentUrl(String url) {
        currentStreamUrl = url;
    }

    public void blockFocusFor(long durationMs) {
        inputBlocked = true;
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.postDelayed(() -> inputBlocked = false, durationMs);
    }

    public long clampScrubPosition(long position) {
        ExoPlayer current = exoPlayer;
        long duration = current != null ? current.getDuration() : C.TIME_UNSET;
        if (duration == C.TIME_UNSET || duration <= 0L) {
            return Math.max(0L, position);
        }
        return Math.max(0L, Math.min(position, duration));
    }

    /** The scrub player's playback state now (what seekTo moves), or null when there is no player. */
    public PlaybackInfo currentPlaybackInfo() {
        ExoPlayer current = exoPlayer;
        return current != null ? new PlaybackInfo(current.getCurrentPosition()) : null;
    }

    public long playbackPositionOf(PlaybackInfo info) {
        return info.positionMs;
    }

    public void seekTo(long positionMs) {
        ExoPlayer current = exoPlayer;
        if (current != null) {
            current.seekTo(clampScrubPosition(positionMs));
        }
    }

    public void pausePlayback() {
        ExoPlayer current = exoPlayer;
        if (current != null) {
            wasPlaying = current.isPlaying();
            current.pause();
        }
    }

    public void stopPlayback() {
        ExoPlayer current = exoPlayer;
        if (current != null) {
            current.stop();
        }
        mainPlaybackActive = false;
        setPlayerState(currentPlayback(), false);
    }

    public void stopMainPlayer() {
        ExoPlayer current = mainPlayer;
        if (current != null) {
            current.stop();
        }
        mainPlaybackActive = false;
    }

    public void releasePlayer(ExoPlayer target) {
        if (target == null) {
            return;
        }
        PlayerOverlayController controller = overlayController;
        if (controller != null && controller.player == target) {
            controller.detach();
        }
        playerIsReleasing = true;
        target.release();
        playerIsReleasing = false;
        if (target == exoPlayer) {
            exoPlayer = null;
        }
        if (target == mainPlayer) {
            mainPlayer = null;
        }
        if (target == previewPlayer) {
            previewPlayer = null;
        }
        if (target == player) {
            player = null;
        }
    }

    public void attachPlayer(ExoPlayer target) {
        PlayerView view = playerView;
        if (playbackSession != null && playbackSession.getActive()) {
            // The sports preview (PlaybackStarter) shows the player in its session's view; its close moves it back.
            PlayerView.switchTargetView(target, view, playbackSession.getPlayerView());
        } else if (view != null) {
            view.setPlayer(target);
        }
        exoPlayer = target;
    }

    public void detachPlayer(ExoPlayer target) {
        PlayerView view = playerView;
        if (view != null && view.getPlayer() == target) {
            view.setPlayer(null);
        }
    }

    public void setControlsVisible(boolean visible) {
        getPlaybackCoordinator().setControlsVisible(visible);
    }

    public void setPanelOffset(float offset) {
        View panel = getPanelView();
        if (panel != null) {
            panel.setTranslationX(offset);
        }
    }

    public void applyGuideTranslation(float offset) {
        View container = getGuideContainer();
        if (container != null) {
            container.setTranslationY(offset);
        }
    }

    public void applyAlpha(float alpha) {
        View panel = getPanelView();
        if (panel != null) {
            panel.setAlpha(alpha);
        }
    }

    public void applyTargetAlpha(float alpha) {
        View target = animatedOverlay;
        if (target != null) {
            target.setAlpha(alpha);
        }
    }

    public void logEvent(String event) {
        Log.d(TAG, event);
    }

    public void logPlaybackEvent(String event) {
        Log.d(TAG, "playback: " + event);
    }

    public void logPlaybackSource(String source) {
        Log.d(TAG, "source: " + source);
    }

    public void trackScreen(String screen) {
        Log.d(TAG, "screen: " + screen);
    }

    public void trackClick(String target) {
        Log.d(TAG, "click: " + target);
    }

    // Diagnostics under the names the guide's tasks use; like the helpers above, they only write to the log.

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void logMessage(String message) {
        Log.d(TAG, message);
    }

    public void logEpg(String message) {
        Log.d(TAG, "epg: " + message);
    }

    public void logFocus(String message) {
        Log.d(TAG, "focus: " + message);
    }

    public void logPreload(String message) {
        Log.d(TAG, "preload: " + message);
    }

    public void logCheckpoint(String checkpoint) {
        Log.d(TAG, "checkpoint: " + checkpoint);
    }

    public void logRequestFailure(String message) {
        Log.w(TAG, "request failed: " + message);
    }

    public void markTrace(String event) {
        Log.d(TAG, "trace: " + event);
    }

    public void traceGuideEvent(String event) {
        Log.d(TAG, "trace: " + event);
    }

    public void traceEvent(String event, String details) {
        Log.d(TAG, "trace: " + event + " " + details);
    }

    public void recordEvent(String event) {
        Log.d(TAG, "event: " + event);
    }

    public void reportEvent(String event) {
        Log.d(TAG, "event: " + event);
    }

    public void reportAction(String action) {
        Log.d(TAG, "action: " + action);
    }

    public void markNavigation(String target) {
        Log.d(TAG, "navigate: " + target);
    }

    public void trackMenuAction(String action) {
        Log.d(TAG, "menu: " + action);
    }

    public void trackMenuSelection(String entry) {
        Log.d(TAG, "menu: " + entry);
    }

    public void reportFocusResult(String step, boolean focused) {
        Log.d(TAG, "focus " + step + ": " + focused);
    }

    public void finishLoadTrace(String event, boolean current) {
        Log.d(TAG, "trace: " + event + " current=" + current);
    }

    public String cacheLoadDetails(long clickId, long playlistId, long userId) {
        return "clickId=" + clickId + " playlistId=" + playlistId + " userId=" + userId;
    }

    // ---- deferred work ----


    /** UI steps posted through post(), and how many of them have run; EpgBootstrapper compares the two. */
    public int pendingUiPosts;
    public int completedUiPosts;

    private void post(Runnable task) {
        Runnable counted = () -> {
            completedUiPosts++;
            task.run();
        };
        View view = getView();
        if (view != null) {
            pendingUiPosts++;
            view.post(counted);
        } else if (handler != null) {
            pendingUiPosts++;
            handler.post(counted);
        }
    }

    public void runWhenReady(CustomGroupRemovalAction action) {
        post(() -> {
            if (isAdded() && !isViewDestroyed()) {
                action.invoke();
            }
        });
    }

    public void runWhenIdle(Function0<?> action) {
        Looper.myQueue().addIdleHandler(() -> {
            if (isAdded() && !isViewDestroyed()) {
                action.invoke();
            }
            return false;
        });
    }

    public void runAction(Function0<?> action) {
        if (isAdded() && !isViewDestroyed()) {
            action.invoke();
        }
    }

    public void postAction(Function0<?> action) {
        post(() -> {
            if (isAdded()) {
                action.invoke();
            }
        });
    }

    public static void postAction(EpgFragment fragment, ChannelMenuAction action) {
        fragment.post(() -> {
            if (fragment.isAdded()) {
                action.invoke();
            }
        });
    }

    public static void resumeLoad(CancellableContinuation continuation, boolean value) {
        if (continuation.isActive()) {
            continuation.resumeWith(Boolean.valueOf(value));
        }
    }

    public static long beginAction(EpgFragment fragment) {
        long now = SystemClock.elapsedRealtime();
        fragment.lastBusyAt = now;
        return now;
    }

    public static void endAction(long startedAt, EpgFragment fragment) {
        Log.d(TAG, "action took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }

    // ---- selection state ----

    public void setSelectedChannel(ChaineTVEntity channel) {
        selectedChannel = channel;
        selectedChannelId = channel != null ? channel.id : -1;
    }

    public void clearSelectedChannel() {
        setSelectedChannel(null);
    }

    public void clearSelection() {
        selectedSchedule = null;
        selectedItem = null;
        selectedProgram = null;
        selectedEvent = null;
        lastSchedule = null;
    }

    public void setCurrentPlayback(PlaybackParams params, String mediaId) {
        pendingPlayback = params;
        currentMediaId = mediaId;
    }

    public int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public void cancelRestore(long id) {
        if (id == restoreRequestId) {
            restoreRequestId = 0L;
            selectionRestored = true;
        }
    }

    public void cancelSearch() {
        Job job = searchDebounceJob;
        if (job != null) {
            job.cancel(null);
        }
        searchDebounceJob = null;
        searchActive = false;
        Dialog dialog = searchDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        searchDialog = null;
    }

    public void clearSearch() {
        cancelSearch();
        searchQuery = null;
        pendingFilterQuery = null;
    }

    public void scheduleFocusRestore(long delayMs) {
        Handler target = handler;
        if (target != null) {
            target.postDelayed(new EpgFragmentTask(this, 4), delayMs);
        }
    }

    /**
     * Ends the focus restore that EpgBackPressCallback started (EpgFragmentTask 4 stops retrying):
     * the timeline listener is detached and the grid gets back its saved focusability. abandoned is
     * set when no programme row took focus; focus then goes back to the default view if none is held.
     */
    public void finishFocusRestore(boolean abandoned) {
        restoreStartedAt = 0L;
        View root = getView();
        ScrollDispatcher listener = restoreScrollListener;
        restoreScrollListener = null;
        if (listener != null && root != null) {
            RecyclerView timeRow = root.findViewById(R.id.programguide_time_row);
            if (timeRow != null) {
                timeRow.removeOnScrollListener(listener);
            }
        }
        Integer saved = savedFocusability;
        savedFocusability = null;
        RecyclerView grid = findGridView();
        if (saved != null && grid != null) {
            grid.setDescendantFocusability(isFocusLocked ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : saved);
        }
        if (abandoned && root != null && root.findFocus() == null) {
            restoreFocus();
        }
    }

    /** Fetches the guide again now; reason only goes to the log. */
    public void requestGuideReload(String reason) {
        logEpg("guide reload: " + reason);
        reloadGuide(true);
    }

    /**
     * Puts the guide back after openEpgAssignment cleared its rows but the assignment screen did
     * not open: keeps the return state and loads the guide again now. The group, day and view mode
     * the state holds were not changed, so the reload shows them; scroll and focus positions are not
     * restored here.
     */
    public void applyChannelFilter(ManualEpgAssignmentReturnState state) {
        pendingEpgChannelFilter = state;
        // The launcher's result callback never runs for a launch that failed, so its reload
        // request is consumed here.
        requestInitialEpgLoad = false;
        requestGuideReload("epg-assignment-failed");
    }

    public void exitApp() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    // ---- focus moves between the header buttons ----

    /** Gives focus to the first candidate that is shown, enabled and focusable; the tag names the move in the log. */
    private boolean focusFirstOf(String tag, View... candidates) {
        for (View candidate : candidates) {
            if (focusableOrNull(candidate) != null && candidate.requestFocus()) {
                Log.d(TAG, "focus " + tag + " -> " + candidate.getId());
                return true;
            }
        }
        Log.d(TAG, "focus " + tag + " -> none");
        return false;
    }

    public boolean focusFirst(String tag, Button first) {
        return focusFirstOf(tag, first);
    }

    public boolean focusFirst(String tag, Button first, Button second) {
        return focusFirstOf(tag, first, second);
    }

    public boolean focusFirst(String tag, Button first, Button second, Button third) {
        return focusFirstOf(tag, first, second, third);
    }

    public boolean focusFirst(String tag, Button first, View second) {
        return focusFirstOf(tag, first, second);
    }

    public boolean moveFocusBetween(String tag, Button first, Button second) {
        return focusFirstOf(tag, first, second);
    }

    public boolean moveFocusBetween(String tag, View first, Button second) {
        return focusFirstOf(tag, first, second);
    }

    public void restoreFocus(String tag) {
        View target = findFocusView();
        focusFirstOf(tag, target);
    }

    /**
     * A key the group list hands over (Back, Right, Up, Down, Center/Enter): Back closes what is open,
     * Right goes to the channel list; the others are left to the list's default handling.
     */
    public boolean handleGroupListKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && channelRecycler != null) {
            restoreChannelFocus();
            return true;
        }
        return false;
    }

    /** The playlist's group catalog (its Stalker store) is loaded; such playlists take no manual EPG assignment. */
    public boolean isGroupLoaded(long playlistId) {
        return CatalogRegistry.find(playlistId) != null;
    }

    /** The playlist is a Stalker portal, whose channels and groups stalker.CatalogRegistry serves (loaded or not); reads the database. */
    public boolean isCatalogSource(long playlistId) {
        return AppUtils.isStalkerPlaylist(getDatabase().playlistDao().findByKey(playlistId));
    }

    public void restoreChannelFocus() {
        RecyclerView list = channelRecycler;
        if (list == null) {
            return;
        }
        int position = selectedRow >= 0 ? selectedRow : 0;
        focusChannelRow(list, position, 0);
    }

    public void focusPlayer(boolean requestFocus) {
        PlayerView view = playerView;
        if (view != null && requestFocus) {
            view.requestFocus();
        }
    }

    public void handleFocusChange(View newFocus) {
        lastFocusChangeTime = SystemClock.uptimeMillis();
        if (newFocus != null && isDescendantOf(newFocus, getView())) {
            lastFocusedView = newFocus;
            lastFocusedViewId = newFocus.getId();
        }
    }

    public static boolean isEpgViewId(int id) {
        return id == R.id.programguide_grid || id == R.id.epgRecyclerView || id == R.id.channelsRecyclerView
                || id == R.id.channelNavigatorPanel;
    }

    public static boolean isGuideCellId(int id) {
        return id == R.id.programguide_grid;
    }

    public static boolean isGuideFocus(View view) {
        View current = view;
        while (current != null) {
            if (isGuideCellId(current.getId())) {
                return true;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    public static void hideKeyboard(View view, InputMethodManager manager) {
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- player listeners ----

    /** Analytics listener of the current player; it forwards events only while its player is current. */
    private GuidePlaybackAnalyticsListener analyticsListener;

    public void attachListeners(ExoPlayer target, PlaybackParams params) {
        addPlayerListeners(target);
    }

    public void addPlayerListeners(ExoPlayer target) {
        if (target == null) {
            return;
        }
        detachListeners(target);
        analyticsListener = new GuidePlaybackAnalyticsListener(this, playbackToken, target);
        target.addAnalyticsListener(analyticsListener);
    }

    public void detachListeners(ExoPlayer target) {
        GuidePlaybackAnalyticsListener listener = analyticsListener;
        if (target != null && listener != null) {
            target.removeAnalyticsListener(listener);
        }
        analyticsListener = null;
    }

    // ---- focus targets ----

    public void focusGrid(String tag, boolean requestFocus) {
        if (requestFocus) {
            focusFirstOf(tag, gridContainer);
        }
    }

    public void focusSidebar() {
        focusFirstOf("sidebar", menuChannelsView);
    }

    public void focusPlaylists() {
        focusFirstOf("playlists", menuChannelsView);
    }

    public boolean focusProgramList(boolean requestFocus) {
        RecyclerView list = listRecyclerView;
        if (list == null || !list.isShown()) {
            return false;
        }
        return !requestFocus || list.requestFocus();
    }

    public void focusCategoryAt(int position) {
        View categories = categoryListView;
        if (categories instanceof RecyclerView) {
            focusChannelRow((RecyclerView) categories, position, 0);
        } else if (categories != null) {
            categories.requestFocus();
        }
    }

    // ---- the player overlay (OverlayHolder) ----

    public void closeOverlay(boolean restoreFocus) {
        overlayOpen = false;
        OverlayHolder holder = overlayHolder;
        if (holder != null) {
            holder.hideOverlay(restoreFocus ? findFocusView() : null);
        }
    }

    public boolean dismissOverlay(Object focus) {
        OverlayHolder holder = overlayHolder;
        if (holder != null && holder.dismissOverlay()) {
            overlayOpen = false;
            return true;
        }
        return false;
    }

    public void cancelPendingPlayback() {
        Runnable task = pendingPlayTask;
        if (task != null && handler != null) {
            handler.removeCallbacks(task);
        }
        pendingPlayTask = null;
    }


    // ---- player overlay: the refresh step (bindOverlay / bindOverlayViews name the same step) ----

    public String formatClock(Date date) {
        Context context = getContext();
        return context != null ? DateFormat.getTimeFormat(context).format(date) : null;
    }

    public String formatDate(Date date) {
        Context context = getContext();
        return context != null ? DateFormat.getMediumDateFormat(context).format(date) : null;
    }

    /** Empty text hides the view; other text is shown. */
    private static void setOverlayText(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /** The playback the view model reports: the active media, else the selected channel. */
    public PlaybackParams currentPlayback() {
        if (getActivity() == null) {
            return null;
        }
        LivePlaybackCoordinatorViewModel model = getPlaybackCoordinator();
        PlaybackParams active = model.activeMedia;
        return active != null ? active : model.selectedChannel.getValue();
    }

    /** The views of the inflated player overlay, or null while it is not inflated. */
    public PlayerOverlayViews currentOverlayViews() {
        OverlayHolder holder = overlayHolder;
        return holder != null ? (PlayerOverlayViews) holder.overlayHolder : null;
    }

    /** Start and end of the program being played, or null when the playback has no program times. */
    public static long[] programBounds(PlaybackParams params) {
        if (params == null) {
            return null;
        }
        long start = params.epgProgramStart > 0L ? params.epgProgramStart : params.startTime;
        long end = params.epgProgramEnd > 0L ? params.epgProgramEnd : params.endTime;
        return start > 0L && end > start ? new long[] {start, end} : null;
    }

    /** Clock, date, channel and program of the current playback. */
    public void refreshOverlay(PlayerOverlayViews views) {
        if (views == null || !isAdded()) {
            return;
        }
        Date now = new Date();
        setOverlayText(views.clockOverlay, formatClock(now));
        setOverlayText(views.dateTime, formatDate(now));
        PlaybackParams params = currentPlayback();
        if (params == null) {
            return;
        }
        showChannelInfo(views, params);
        showProgramInfo(views, params);
    }

    /** The overlay's channel title shows params' channel. */
    public void showChannelInfo(PlayerOverlayViews views, PlaybackParams params) {
        if (views == null || params == null) {
            return;
        }
        setOverlayText(views.filmName, resolveDisplayTitle(params));
    }

    /** The overlay's program title, start and end times and progress show params' program. */
    public void showProgramInfo(PlayerOverlayViews views, PlaybackParams params) {
        if (views == null || params == null) {
            return;
        }
        setOverlayText(views.programName, getProgramTitle(params));
        long[] bounds = programBounds(params);
        setOverlayText(views.programStartTime, bounds != null ? formatClock(new Date(bounds[0])) : null);
        setOverlayText(views.programEndTime, bounds != null ? formatClock(new Date(bounds[1])) : null);
        if (views.programProgress instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) views.programProgress;
            if (bounds != null) {
                long now = System.currentTimeMillis();
                long elapsed = Math.max(0L, Math.min(now - bounds[0], bounds[1] - bounds[0]));
                bar.setMax(100);
                bar.setProgress((int) (elapsed * 100L / (bounds[1] - bounds[0])));
                bar.setVisibility(View.VISIBLE);
            } else {
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the selected programme's progress panel (ChannelEpgUiUpdate after a selection, EpgFragmentTask kind 22 each
     * tick): the panel shows only while the programme airs, with its elapsed share and the minutes left.
     */
    public void bindProgramProgress(ProgramGuideSchedule program, ProgressBar progress, View container, TextView timeLeft) {
        detailProgram = program;
        detailProgress = progress;
        detailProgressContainer = container;
        detailTimeLeft = timeLeft;
        long now = System.currentTimeMillis();
        boolean airing = !program.isGap && program.endsAtMillis > program.startsAtMillis && isCurrentProgram(this, program, now);
        if (container != null) {
            container.setVisibility(airing ? View.VISIBLE : View.GONE);
        }
        progress.setVisibility(airing ? View.VISIBLE : View.GONE);
        if (timeLeft != null) {
            timeLeft.setVisibility(airing ? View.VISIBLE : View.GONE);
        }
        if (!airing) {
            return;
        }
        progress.setMax(100);
        progress.setProgress((int) ((now - program.startsAtMillis) * 100L / (program.endsAtMillis - program.startsAtMillis)));
        if (timeLeft != null) {
            timeLeft.setText(((program.endsAtMillis - now + 59999L) / 60000L) + getString(R.string.text_min));
        }
    }

    public void bindOverlay(PlayerOverlayViews views) {
        refreshOverlay(views);
    }

    public void bindOverlayViews(PlayerOverlayViews views) {
        refreshOverlay(views);
    }

    /** Shows the player overlay like showOverlay(animate) and fills the given overlay views. */
    public void showOverlay(PlayerOverlayViews views, boolean animate) {
        showOverlay(animate);
        if (views != null && views != currentOverlayViews()) {
            refreshOverlay(views);
        }
    }

    /** Shows the player overlay (fading it in when animate is set) and fills it. */
    public void showOverlay(boolean animate) {
        OverlayHolder holder = overlayHolder;
        if (holder == null || !holder.showOverlay()) {
            return;
        }
        overlayShowing = true;
        isOverlayShown = true;
        View root = holder.getOrInflateView();
        if (animate && root != null) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(200L).start();
        }
        refreshOverlay((PlayerOverlayViews) holder.overlayHolder);
    }

    /** Transport buttons follow the main player: seek buttons only for seekable media. */
    public void updatePlayerControls() {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null) {
            return;
        }
        ExoPlayer current = mainPlayer != null ? mainPlayer : exoPlayer;
        boolean ready = current != null;
        boolean seekable = ready && current.isCurrentMediaItemSeekable();
        if (views.rewindButton != null) {
            views.rewindButton.setEnabled(seekable);
        }
        if (views.fastForwardButton != null) {
            views.fastForwardButton.setEnabled(seekable);
        }
        if (views.restartProgramButton != null) {
            views.restartProgramButton.setEnabled(seekable);
        }
        if (views.playPauseButton != null) {
            views.playPauseButton.setEnabled(ready);
            views.playPauseButton.setActivated(ready && current.getPlayWhenReady());
        }
        refreshOverlay(views);
    }

    /** Hides the player's loading spinner. */
    public void hideLoadingIndicator() {
        PlayerOverlayController controller = overlayController;
        if (controller != null) {
            controller.hideSpinner();
        }
        PlayerOverlayViews views = currentOverlayViews();
        if (views != null && views.loadingView != null) {
            views.loadingView.setVisibility(View.GONE);
        }
    }

    /** Seek, scrub and end-of-stream state go back to their start values. */
    public void resetPlaybackState() {
        mainPlaybackEnded = false;
        isSeeking = false;
        scrubbing = false;
        seekPositionMs = C.TIME_UNSET;
        lastSeekEventTime = C.TIME_UNSET;
        pendingSeekPosition = C.TIME_UNSET;
        scrubPosition = C.TIME_UNSET;
    }

    // ---- guide ----

    /** Redraws the guide rows; full also recomputes the time range and the date header. */
    public void refreshGuide(boolean full) {
        if (!isAdded() || getView() == null) {
            return;
        }
        RecyclerView grid = findGridView();
        RecyclerView.Adapter<?> adapter = grid != null ? grid.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (full) {
            refreshGridRange();
            updateDateHeader();
        }
    }

    public void refreshGuide() {
        refreshGuide(false);
    }

    private static void redraw(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list != null ? list.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshChannelList() {
        redraw(channelRecycler);
    }

    /** Redraws the channel list and the program list. */
    public void refreshList() {
        refreshChannelList();
        redraw(listRecyclerView);
    }

    /** Redraws the lists and the guide. */
    public void refreshEpg() {
        refreshList();
        refreshGuide();
    }

    // ---- panels and transitions ----

    public void onPanelHidden() {
        panelHidden = true;
        panelAnimating = false;
        View panel = getPanelView();
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        View root = getView();
        if (root != null && root.findFocus() == null) {
            restoreFocus();
        }
    }

    public void onPanelAnimationEnd() {
        panelAnimating = false;
        panelTransitioning = false;
        isAnimating = false;
    }

    public void finishTransition() {
        guideTransitionRunning = false;
        isAnimating = false;
        transitionPending = false;
        View root = getView();
        if (root != null && root.findFocus() == null) {
            restoreFocus();
        }
    }

    /** Down from the day and time buttons goes into the guide grid. */
    public void moveFocusDown() {
        focusGrid("moveFocusDown", true);
    }

    /** Keys are swallowed while input is blocked or the keys are locked. */
    public boolean handleGlobalKey(int keyCode, KeyEvent event) {
        return inputBlocked || keysLocked;
    }

    public TvMyWaveFragment getTvMyWaveFragment() {
        if (!isAdded()) {
            return null;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof TvMyWaveFragment) {
                return (TvMyWaveFragment) child;
            }
        }
        for (Fragment sibling : getParentFragmentManager().getFragments()) {
            if (sibling instanceof TvMyWaveFragment) {
                return (TvMyWaveFragment) sibling;
            }
        }
        return null;
    }

    /** The frame that holds the TV My Wave panel (the parent of the panel fragment's view), null when the panel has no view or its parent is no FrameLayout. */
    public FrameLayout getTvMyWaveContainer() {
        TvMyWaveFragment panel = getTvMyWaveFragment();
        View panelView = panel != null ? panel.getView() : null;
        ViewParent parent = panelView != null ? panelView.getParent() : null;
        return parent instanceof FrameLayout ? (FrameLayout) parent : null;
    }

    // ---- channel ids ----

    /** Channel ids are "playlistId:number" or a bare number; gives the number, null when there is none. */
    public static Integer parseChannelNumber(String channelId) {
        if (channelId == null) {
            return null;
        }
        String number = channelId.trim();
        int separator = number.lastIndexOf(':');
        if (separator >= 0) {
            number = number.substring(separator + 1);
        }
        try {
            int value = Integer.parseInt(number);
            return value > 0 ? Integer.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The playlist part of a "playlistId:number" channel id, null for a bare number. */
    public static Long parsePlaylistId(String channelId) {
        if (channelId == null) {
            return null;
        }
        int separator = channelId.indexOf(':');
        if (separator <= 0) {
            return null;
        }
        try {
            return Long.valueOf(channelId.substring(0, separator).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The long[] extra under key (a cloud pull's playlist ids) as a set in the sent order; null when
     * the intent has no such extra.
     */
    public static LinkedHashSet<Long> parsePlaylistIds(Intent intent, String key) {
        long[] ids = intent != null ? intent.getLongArrayExtra(key) : null;
        if (ids == null) {
            return null;
        }
        LinkedHashSet<Long> result = new LinkedHashSet<>();
        for (long id : ids) {
            result.add(id);
        }
        return result;
    }

    /** Identity of a channel across lists: its playlist and its id. */
    public static String channelKey(ChaineTVEntity channel) {
        return channel.sourceId + ":" + channel.id;
    }

    /** Another name of channelKey. */
    public static String channelKeyOf(ChaineTVEntity channel) {
        return channelKey(channel);
    }

    public static String channelKeyOf(long playlistId, int channelId) {
        return playlistId + ":" + channelId;
    }

    /** The "playlistId_number" key that ChannelState parses, null when the playlist or the channel id is not a real one. */
    public static String resolveChannelKey(long playlistId, int channelId) {
        return playlistId > 0L && channelId > 0 ? playlistId + "_" + channelId : null;
    }

    public String resolveChannelKey(ChaineTVEntity channel) {
        return channel != null ? resolveChannelKey(channel.sourceId, channel.id) : null;
    }

    /** The guide's key of a channel row, "channelId_sourceId" (the form ChannelEpgRepository.buildCacheKey gives the rows). */
    public static String buildProgramKey(long sourceId, int channelId) {
        return channelId + "_" + sourceId;
    }

    /**
     * The guide key query names when the guide lists a channel under it and that channel belongs
     * to the source id (the key's part after '_'); null otherwise. The manual EPG assignment's
     * return state keeps the first key that passes as the channel its focus goes back to.
     */
    public String searchPrograms(long sourceId, String query) {
        ProgramGuide guide = guideState;
        if (guide == null || query == null || !query.endsWith("_" + sourceId)) {
            return null;
        }
        return guide.getChannelPosition(query) != null ? query : null;
    }

    /**
     * The guide grid's first visible row and that row's top offset, as position..offset (what the
     * manual EPG assignment's return state keeps as guideFirstVisiblePosition/Offset); -1..0 when
     * the grid shows no row.
     */
    public IntRange getVisibleRange() {
        RecyclerView grid = findGridView();
        RecyclerView.LayoutManager manager = grid != null ? grid.getLayoutManager() : null;
        if (manager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            View row = position != RecyclerView.NO_POSITION ? manager.findViewByPosition(position) : null;
            if (row != null) {
                return new IntRange(position, row.getTop() - grid.getPaddingTop());
            }
        }
        return new IntRange(-1, 0);
    }

    /** A range's first and last values as a pair; -1, 0 when there is no range. */
    public static Pair<Integer, Integer> rangeToPair(IntRange range) {
        return range != null ? new Pair<>(range.getFirst(), range.getLast()) : new Pair<>(-1, 0);
    }

    /** The channel offers catch-up (its tv_archive flag). */
    public static boolean supportsReplay(ChaineTVEntity channel) {
        return channel != null && channel.visibility > 0;
    }

    /** The channel's logo as the lists show it; the given URL when there is no channel or it has none. */
    public String resolveLogo(ChaineTVEntity channel, String fallbackUrl) {
        Context context = getContext();
        String logo = channel != null && context != null ? app.core.StringUtils.getChannelLogoUrl(context, channel) : null;
        return logo != null && !logo.isEmpty() ? logo : fallbackUrl;
    }

    /** A loaded map or list holds at least one entry. */
    public static boolean hasEntries(Object data) {
        if (data instanceof Map) {
            return !((Map<?, ?>) data).isEmpty();
        }
        if (data instanceof java.util.Collection) {
            return !((java.util.Collection<?>) data).isEmpty();
        }
        return false;
    }

    // ---- services ----

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(requireContext());
    }

    /**
     * Stores channel for the user's playlist (a Stalker channel, fetched on demand, is saved before
     * a favourite or history row refers to it); an existing row is replaced. Runs off the main
     * thread, like the DAO it calls.
     */
    public static void saveChannel(AppDatabase database, long userId, long playlistId, ChaineTVEntity channel) {
        // ChaineTVEntity pairing (w3-10): the userId column is held in playlistId and the playlistId
        // column in sourceId.
        channel.playlistId = userId;
        channel.sourceId = playlistId;
        database.chaineTVDao().updateAll(java.util.Collections.singletonList(channel));
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance(requireContext());
    }

    /**
     * The films screen opened on a section ("films", "series") for the user and playlist, with the
     * extras FilmsActivity reads at launch (as TvHomeSync.buildFilmsIntent and the profile screen
     * build them).
     */
    public Intent buildSectionIntent(long userId, long playlistId, Context context, String section) {
        Intent intent = new Intent(context, FilmsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra(FilmsActivity.EXTRA_INITIAL_CONTENT_TYPE, section);
        intent.putExtra(FilmsActivity.EXTRA_FOCUS_TARGET, "films");
        return intent;
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** Shows the guide's loading overlay while loading; hides the loading UI when done. */
    public void setLoading(boolean loading) {
        isLoading = loading;
        gridLoading = loading;
        if (!loading) {
            hideLoadingUi();
            return;
        }
        View overlay = getLoadingOverlayView();
        if (overlay != null) {
            overlay.setAlpha(1f);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /** True while a live-TV screen exists (created and not destroyed). */
    public static boolean isActive() {
        return activeInstances > 0;
    }

    /** Watch history is kept unless "history_disabled" is set in IPTVPrefs (the settings' history switch, read as ChannelHistoryManager.add2 reads it). */
    public static boolean isHistoryEnabled() {
        return !MyApplication.appContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("history_disabled", false);
    }

    /** A profile and a playlist are active (SessionManager's ids; -1 means none), as FilmsActivity.isLoggedIn reads it. */
    public static boolean isLoggedIn() {
        SessionManager session = SessionManager.getInstance(MyApplication.appContext());
        return session.getActiveUserId() != -1L && session.getActivePlaylistId() != -1L;
    }

    /** Applies the stored navigator panel opacity (0..100) to the panel backgrounds. */
    public void applyPanelBgAlpha() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int alpha = NavigatorAppearance.getPanelBgAlpha(context) * 255 / 100;
        PlayerOverlayViews views = currentOverlayViews();
        View[] panels = {menuChannelsView, views != null ? views.channelNavigatorPanel : null,
                views != null ? views.navigatorDetailsPanel : null};
        for (View panel : panels) {
            if (panel != null && panel.getBackground() != null) {
                panel.getBackground().mutate().setAlpha(alpha);
                panel.invalidate();
            }
        }
    }

    /** A retried stream starts again: seek state is cleared and the spinner shows until it plays. */
    public void onPlaybackRestarted() {
        resetPlaybackState();
        mainPlaybackActive = true;
        PlayerOverlayController controller = overlayController;
        if (controller != null) {
            controller.showLoading();
        }
    }

    /** Back in fullscreen: closes the open popup, menu, search or overlay first; false when none was open. */
    public boolean handleBackPressed() {
        PopupWindow popup = activePopup;
        if (popup != null && popup.isShowing()) {
            dismissOptionsPopup();
            return true;
        }
        PopupWindow menu = optionsMenu;
        if (menu != null && menu.isShowing()) {
            dismissMenu();
            return true;
        }
        if (searchActive) {
            cancelSearch();
            return true;
        }
        return closeFullPlayer();
    }

    /** True while a live-TV screen shows its TV My Wave panel (TvMyWaveFragment.isHostActive). */
    public static boolean isTvMyWaveVisible() {
        return tvMyWaveVisible;
    }

    /** Sports Center exists in this build when the sports proxy address is set (the check TvMyWaveFragment.isSportsAvailable and ReminderSyncAction make). */
    public static boolean isSportsCenterEnabled() {
        return !"https://sports-proxy.example".trim().isEmpty();
    }

    /** The TV My Wave panel's view, which holds its top tab buttons (Sports among them); null while it has none. */
    public View getTabBarView() {
        TvMyWaveFragment panel = getTvMyWaveFragment();
        return panel != null ? panel.getView() : null;
    }

    /** A focus move named by tag may run only while this screen is ready; a skipped move is logged. */
    public boolean canRequestFocus(String tag) {
        boolean ready = isUiReady();
        if (!ready) {
            Log.d(TAG, "focus " + tag + " skipped: screen not ready");
        }
        return ready;
    }

    /**
     * Shows or hides the TV My Wave panel (the TvMyWaveFragment this screen hosts). Hiding it
     * hands focus back to the guide through onPanelClosed.
     */
    public void showMyWavePanel(boolean show) {
        TvMyWaveFragment panel = getTvMyWaveFragment();
        if (show && panel == null) {
            // The new panel reads this flag (isHostActive) when its view is made and resumed.
            tvMyWaveVisible = true;
            panel = addTvMyWaveFragment();
        }
        View panelView = panel != null ? panel.getView() : null;
        if (panelView != null) {
            panelView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // A panel added while this screen's view is being made gets its view just after; it shows
        // itself then, from the flags set here.
        boolean shown = show && panel != null;
        myWavePanelOpen = shown;
        tvMyWaveShown = shown;
        tvMyWaveVisible = shown;
        // The start screen "last" (SplashActivity, ProfileSelectionActivity) reads this back for the active user.
        AppUtils.saveLastScreen(getSessionManager().getActiveUserId(),
                MyApplication.appContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), shown ? "mywave_tv" : "epg");
        if (!show) {
            onPanelClosed();
        }
    }

    /** Adds the TV My Wave panel to its frame in this screen's view; null while the view has none. */
    private TvMyWaveFragment addTvMyWaveFragment() {
        View root = getView();
        if (root == null || root.findViewById(R.id.tvMyWaveContainer) == null) {
            return null;
        }
        TvMyWaveFragment panel = new TvMyWaveFragment();
        // commitNow, so getTvMyWaveFragment finds the panel at once.
        getChildFragmentManager().beginTransaction()
                .add(R.id.tvMyWaveContainer, panel)
                .commitNow();
        return panel;
    }

    /**
     * Plays a TV My Wave channel card on the main player, closing the panel and the guide so the
     * stream shows fullscreen. Without restartPlayback a stream of that url already playing is
     * kept; the screen then changes only when forceOpenFullscreen is set.
     */
    public void openChannelFullscreen(TvMyWaveItem item, boolean restartPlayback, boolean forceOpenFullscreen) {
        String url = item != null ? item.getLiveStreamUrl() : null;
        if (url == null || url.trim().isEmpty() || !isAdded()) {
            return;
        }
        boolean playing = exoPlayer != null && url.equals(currentStreamUrl);
        if (restartPlayback || !playing) {
            startPlayback(buildMyWaveParams(item, url), "openChannelFullscreen", false);
        } else if (!forceOpenFullscreen) {
            return;
        }
        showMyWavePanel(false);
        hideGuide();
    }

    // ---- the guide's full-screen player (FullscreenPlaybackAction) ----

    /** The key a playback's stream is known by: its stream url (null without a playback). */
    public static String streamKeyOf(PlaybackParams params) {
        return params != null ? params.videoUrl : null;
    }

    /** The full-screen player can open params: it has a stream url. */
    public boolean isFullscreenPlayable(PlaybackParams params) {
        return params != null && params.videoUrl != null && !params.videoUrl.trim().isEmpty();
    }

    /** Full screen can open while the screen shows in an activity that is not finishing. */
    public boolean canGoFullscreen() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing() && getView() != null;
    }

    /**
     * Opens params in the full-screen player (VideoPlayerActivity, on the extras that
     * MediaUtils.buildEpgIntent writes); false when params can't play or nothing takes the launch.
     */
    public boolean startFullscreen(PlaybackParams params) {
        if (!isFullscreenPlayable(params)) {
            return false;
        }
        Intent intent = MediaUtils.buildEpgIntent(requireContext(), params, false);
        intent.setClass(requireContext(), VideoPlayerActivity.class);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The playback of a TV My Wave channel card whose live url is url. */
    private static PlaybackParams buildMyWaveParams(TvMyWaveItem item, String url) {
        PlaybackRequest request = new PlaybackRequest();
        // PlaybackParams(request) reads each value from its paired request slot.
        request.streamUrl = item.getChannelName();
        request.programTitle = item.getChannelLogoUrl();
        request.programDescription = url;
        request.lastPosition = item.getChannelId();
        request.expiresAt = item.getUserId();
        request.resumeTime = item.getPlaylistId();
        request.bookmarkTime = item.getGroupId();
        request.isPaused = item.isCustomGroupContext();
        request.sourceTag = item.getChannelTvgId();
        return new PlaybackParams(request);
    }

    /**
     * A settled TV My Wave card previews its live channel on the main player behind the panel. The
     * panel and the guide stay open; nothing happens when the card has no live url or that url
     * already plays.
     */
    public void previewItem(TvMyWaveItem item) {
        String url = item != null ? item.getLiveStreamUrl() : null;
        if (url == null || url.trim().isEmpty() || !isAdded()) {
            return;
        }
        if (exoPlayer != null && url.equals(currentStreamUrl)) {
            return;
        }
        startPlayback(buildMyWaveParams(item, url), "previewItem", false);
    }

    /** A TV My Wave card was clicked: its channel plays fullscreen (a stream already playing is kept). */
    public void onMyWaveItemClicked(TvMyWaveItem item) {
        openChannelFullscreen(item, false, true);
    }

    /** The tapped player tile takes focus (and with it the audio); an empty one waits for a channel (waitForChannel). */
    public void selectTile(int index) {
        MultiTileController controller = tileController;
        if (controller != null && !waitForChannel(controller, index)) {
            controller.focusTile(index);
        }
    }

    /** The MyWave panel closed: focus comes back to the guide. */
    public void onPanelClosed() {
        myWavePanelOpen = false;
        View root = getView();
        if (root != null && root.findFocus() == null) {
            restoreFocus();
        }
    }

    /** Left from the MyWave panel's first column goes to the channel sidebar. */
    public void handleDpadLeft() {
        focusSidebar();
    }

    /** Leaves the live-TV screen: the overlay closes, playback stops, the screen is popped (or the activity ends). */
    public void exitGuide() {
        closeOverlay(false);
        stopPlayback();
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    /** Ends the loading state: the guide's loading UI and the player's spinner are hidden. */
    public void hideLoading() {
        setLoading(false);
        hideLoadingIndicator();
    }

    /** The guide's program-information state; an error comes with its message when there is one. */
    public void setLoadState(LoadState state, String message) {
        loadState = state;
        setLoading(state == LoadState.LOADING);
        if (state == LoadState.ERROR && message != null && !message.isEmpty()) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Reapplies the resize mode and surface layout to the player view. */
    public void refreshVideoSettings() {
        PlayerView view = playerView;
        if (view == null) {
            return;
        }
        view.setResizeMode(resizeMode);
        applySurfaceLayout(view);
    }

    /** The overlay's quality label shows the video height ("1080p"); hidden while the size is unknown. */
    public void updateVideoSize(VideoSize size) {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null) {
            return;
        }
        boolean known = size != null && size.width > 0 && size.height > 0;
        setOverlayText(views.qualityText, known ? size.height + "p" : null);
    }

    /** Focus that was lost or sits on a hidden view goes back to the remembered view. */
    public void refreshFocus() {
        View root = getView();
        if (root == null) {
            return;
        }
        View focused = root.findFocus();
        if (focused == null || !focused.isShown()) {
            restoreFocus();
        }
    }

    /** Redraws the overlay and the guide after a state change. */
    public void refreshUi() {
        refreshOverlay(currentOverlayViews());
        refreshGuide();
        refreshFocus();
    }

    /** Audio offset as shown next to the offset buttons, e.g. "+120 ms". */
    public void showAudioOffset(TextView label, long offsetMs) {
        if (label == null) {
            return;
        }
        label.setText(String.format(Locale.getDefault(), "%+d ms", offsetMs));
    }

    public void logFirstFrame(String outcome) {
        long elapsed = SystemClock.uptimeMillis() - firstFrameStartMs;
        Log.d(TAG, "first frame " + outcome + " after " + elapsed + " ms");
    }

    /** The guide's show/hide animation ended: its visibility is read back and focus is checked. */
    public void onGuideAnimationFinished() {
        View guide = getGuideContainer();
        isGuideVisible = guide != null && guide.getVisibility() == View.VISIBLE;
        refreshFocus();
    }

    public void showGuide() {
        View guide = getGuideContainer();
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
        if (guide != null) {
            guide.setAlpha(1f);
            guide.setVisibility(View.VISIBLE);
        }
        isGuideVisible = guide != null;
    }

    public void hideGuide() {
        View guide = getGuideContainer();
        if (guide != null) {
            guide.setVisibility(View.GONE);
        }
        isGuideVisible = false;
        refreshFocus();
    }

    /**
     * Runs a remote-key action (RemoteKeyHandler). True when the fragment ran it; false sends the
     * caller to its fallback. Actions this fragment has no member for are not run here.
     */
    public static boolean performRemoteAction(EpgFragment fragment, RemoteAction action) {
        if (fragment == null || action == null || !fragment.isAdded()) {
            return false;
        }
        switch (action) {
            case SHOW_CONTROLS_PANEL:
                fragment.showPlayerControls(true);
                return true;
            case SHOW_EPG_PANEL:
                fragment.showGuide();
                return fragment.isGuideVisible;
            case SHOW_PROGRAM_LIST:
                return fragment.focusProgramList(true);
            case CHANNEL_NEXT:
                return fragment.switchChannel(1);
            case CHANNEL_PREVIOUS:
                return fragment.switchChannel(-1);
            case SHOW_ADVANCED_CONTROLS:
                return fragment.showPlayerOptions();
            default:
                return false;
        }
    }

    /** Fetches the guide again; without force only when no load is running. */
    public void reloadGuide(boolean force) {
        if (force || !isLoading) {
            fetchGuideData();
        }
    }

    public void reloadGuide() {
        reloadGuide(false);
    }

    /** Hides the player overlay, fading it out first when animate is set. */
    public void hideOverlay(boolean animate) {
        OverlayHolder holder = overlayHolder;
        overlayShowing = false;
        isOverlayShown = false;
        if (holder == null) {
            return;
        }
        View root = holder.inflatedView instanceof View ? (View) holder.inflatedView : null;
        if (animate && root != null && root.getVisibility() == View.VISIBLE) {
            isHidingOverlay = true;
            root.animate().alpha(0f).setDuration(200L).withEndAction(() -> {
                isHidingOverlay = false;
                holder.hideOverlay(null);
                root.setAlpha(1f);
            }).start();
            return;
        }
        holder.hideOverlay(null);
    }

    /** Hides the player overlay that shows views (at once, before a new playback starts); focus leaves it. */
    public void hideOverlay(PlayerOverlayViews views) {
        OverlayHolder holder = overlayHolder;
        if (views == null || holder == null || holder.overlayHolder != views) {
            return;
        }
        hideOverlay(false);
        onOverlayHidden(views);
    }

    /** Hides the channel navigator and its details panel; focus goes back to the player. */
    public void closeNavigator() {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null) {
            return;
        }
        if (views.channelNavigatorPanel != null) {
            views.channelNavigatorPanel.setVisibility(View.GONE);
        }
        if (views.navigatorDetailsPanel != null) {
            views.navigatorDetailsPanel.setVisibility(View.GONE);
        }
        focusPlayer(true);
    }

    /** Position as h:mm:ss, or m:ss under an hour. */
    public static String formatPosition(long positionMs) {
        long seconds = Math.max(0L, positionMs) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long rest = seconds % 60L;
        return hours > 0L
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    /** The scrub time label shows the scrubbed position; TIME_UNSET hides it. */
    public void updateScrubPosition(long positionMs) {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null) {
            return;
        }
        setOverlayText(views.scrubTime, positionMs == C.TIME_UNSET ? null : formatPosition(positionMs));
    }

    /** Puts the overlay's scrub time and progress bar at the position (TIME_UNSET clears the time and leaves the bar). */
    public void applySeekPosition(long positionMs, PlayerOverlayViews views) {
        if (views == null) {
            return;
        }
        setOverlayText(views.scrubTime, positionMs == C.TIME_UNSET ? null : formatPosition(positionMs));
        if (positionMs != C.TIME_UNSET && views.exoProgress instanceof TimeBar) {
            ((TimeBar) views.exoProgress).setPosition(positionMs);
        }
    }

    /** A key seek's pending position on the overlay's scrub time and progress bar. */
    public void showSeekPosition(long positionMs) {
        applySeekPosition(positionMs, currentOverlayViews());
    }

    /** Where a key seek starts: the player's position, kept within the program's timeline. */
    public long getCurrentSeekPosition(IntegratedProgramPlaybackTimeline timeline) {
        ExoPlayer current = exoPlayer;
        long position = current != null ? current.getCurrentPosition() : 0L;
        long clamped = timeline.clampPosition(position);
        return clamped == C.TIME_UNSET ? position : clamped;
    }

    /**
     * The progress bar follows the scrub position while scrubbing, else the player. Without force
     * a hidden overlay is left alone.
     */
    public void updateProgressViews(boolean force) {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null || !(views.exoProgress instanceof TimeBar)) {
            return;
        }
        if (!force && views.root.getVisibility() != View.VISIBLE) {
            return;
        }
        ExoPlayer current = mainPlayer != null ? mainPlayer : exoPlayer;
        TimeBar bar = (TimeBar) views.exoProgress;
        long duration = current != null ? current.getDuration() : C.TIME_UNSET;
        bar.setDuration(duration == C.TIME_UNSET ? 0L : duration);
        long position = scrubbing && scrubPosition != C.TIME_UNSET ? scrubPosition
                : (current != null ? current.getCurrentPosition() : 0L);
        bar.setPosition(position);
        bar.setBufferedPosition(current != null ? current.getBufferedPosition() : 0L);
    }

    /** Id of the channel row that holds focus, null when none does or the list has no stable ids. */
    public Long getFocusedItemId() {
        RecyclerView list = channelRecycler;
        View focused = list != null ? list.getFocusedChild() : null;
        if (focused == null) {
            return null;
        }
        long id = list.getChildViewHolder(focused).getItemId();
        return id != RecyclerView.NO_ID ? Long.valueOf(id) : null;
    }

    public void refreshLayout() {
        View root = getView();
        if (root != null) {
            root.requestLayout();
        }
    }

    /** Runs the task on the main thread while the fragment has an activity. */
    public void runOnUi(Runnable task) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    /** True while the user drags the guide grid, the channel list or the program list. */
    public boolean isUserScrolling() {
        RecyclerView[] lists = {findGridView(), channelRecycler, listRecyclerView};
        for (RecyclerView list : lists) {
            if (list != null && list.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                return true;
            }
        }
        return false;
    }

    public RecyclerView getGridRecycler() {
        return findGridView();
    }

    /** D-pad up, down, left and right. */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /** A context that may still be used for UI work: present, and not a finishing or destroyed activity. */
    public static boolean isContextUsable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public void updateHeader() {
        updateDateHeader();
    }

    public void showLoading(boolean loading) {
        setLoading(loading);
    }

    public void scrollToChannel(int position) {
        scrollToChannel(position, false);
    }

    /** Brings the channel row at position into view, scrolling smoothly when asked. */
    public void scrollToChannel(int position, boolean smooth) {
        RecyclerView list = channelRecycler;
        if (list == null || position < 0) {
            return;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        if (smooth) {
            list.smoothScrollToPosition(position);
        } else {
            scrollToPosition(list, position);
        }
    }

    /**
     * Brings channel's row into view: position is used only while the entry there is still that
     * channel (same id and source id, as PostedTask kind 24 checks); otherwise it is looked up.
     */
    public void scrollToChannel(ChaineTVEntity channel, int position) {
        List list = channels;
        Object entry = list != null && position >= 0 && position < list.size() ? list.get(position) : null;
        boolean same = entry instanceof ChaineTVEntity && channel != null
                && ((ChaineTVEntity) entry).id == channel.id
                && ((ChaineTVEntity) entry).sourceId == channel.sourceId;
        scrollToChannel(same ? position : indexOfChannel(channel));
    }

    /** Whether the guide row of channelId is the channel being played (its row is highlighted). */
    public boolean isChannelPlaying(String channelId) {
        PlaybackParams params = currentPlayback();
        return channelId != null && params != null && channelId.equals(params.channelId);
    }

    // ---- screen state read by the periodic tasks ----

    /** The screen is going away: removed, view destroyed or activity finishing. */
    public boolean isTearingDown() {
        FragmentActivity activity = getActivity();
        return isRemoving() || viewDestroyed || activity == null || activity.isFinishing();
    }

    /** A guide, panel or overlay animation is running. */
    public boolean isTransitioning() {
        return guideTransitionRunning || panelTransitioning || isAnimating || overlayAnimating || guideAnimating;
    }

    /** A RecyclerView scroll state other than idle. */
    public static boolean isScrolling(int scrollState) {
        return scrollState != RecyclerView.SCROLL_STATE_IDLE;
    }

    public static boolean isJobActive(Job job) {
        return job != null && job.isActive();
    }

    /** The app as a whole is not in the foreground. */
    public static boolean isInBackground() {
        return !ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public RecyclerView guideView() {
        return findGridView();
    }

    public boolean hasFocusInGuide() {
        RecyclerView guide = findGridView();
        return guide != null && guide.hasFocus();
    }

    public void focusGuide() {
        focusGrid("focusGuide", true);
    }

    /** Focuses the overlay control with the given id. */
    public void focusControl(int id) {
        PlayerOverlayViews views = currentOverlayViews();
        View control = views != null ? views.root.findViewById(id) : null;
        if (control != null && control.isShown()) {
            control.requestFocus();
        }
    }

    /** Shows or hides the player's controls and records it in the view model. */
    public void showPlayerControls(boolean show) {
        PlayerOverlayViews views = currentOverlayViews();
        PlayerView view = views != null ? views.playerView : null;
        if (view != null) {
            if (show) {
                view.showController();
            } else {
                view.hideController();
            }
        }
        setControlsVisible(show);
    }

    /** The overlay clock shows the current time. */
    public void updateClock() {
        PlayerOverlayViews views = currentOverlayViews();
        if (views != null) {
            setOverlayText(views.clockOverlay, formatClock(new Date()));
        }
    }

    /** Day buttons are disabled while a day loads. */
    public void setDayFiltersEnabled(boolean enabled) {
        View root = getView();
        View filter = root != null ? root.findViewById(R.id.programguide_day_filter) : null;
        if (filter == null) {
            return;
        }
        filter.setEnabled(enabled);
        if (filter instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) filter;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /** Following "now" hides the jump-to-live button; leaving it shows the button. */
    public void setFollowNow(boolean follow) {
        followsNow = follow;
        setJumpToLiveVisible(!follow);
    }

    /** The day filter shows date: yesterday, today and tomorrow by name, other days through dayFormatter. */
    public void updateDayLabel(LocalDate date) {
        View root = getView();
        View filter = root != null ? root.findViewById(R.id.programguide_day_filter) : null;
        TextView title = filter != null ? filter.findViewById(R.id.programguide_filter_title) : null;
        if (title == null || date == null) {
            return;
        }
        long days = LocalDate.now().until(date, ChronoUnit.DAYS);
        if (showRelativeDayNames && days == -1) {
            title.setText(getString(R.string.programguide_day_yesterday));
        } else if (showRelativeDayNames && days == 0) {
            title.setText(getString(R.string.programguide_day_today));
        } else if (showRelativeDayNames && days == 1) {
            title.setText(getString(R.string.programguide_day_tomorrow));
        } else {
            title.setText(getDayFormatter().format(date.atStartOfDay(getConfiguredZone())));
        }
    }

    /** The part-of-day filter shows morning (0), afternoon (1) or evening (2). */
    public void updateTimeOfDayLabel(int index) {
        View root = getView();
        View filter = root != null ? root.findViewById(R.id.programguide_time_of_day_filter) : null;
        TextView title = filter != null ? filter.findViewById(R.id.programguide_filter_title) : null;
        if (title == null) {
            return;
        }
        if (index == 0) {
            title.setText(getString(R.string.programguide_part_of_day_morning));
        } else if (index == 1) {
            title.setText(getString(R.string.programguide_part_of_day_afternoon));
        } else if (index == 2) {
            title.setText(getString(R.string.programguide_part_of_day_evening));
        }
    }

    /** Part of day of the current time in the guide's zone: before 12 morning (0), before 19 afternoon (1), else evening (2). */
    public int computeTimeOfDay() {
        int hour = ZonedDateTime.ofInstant(Instant.now(), getConfiguredZone()).getHour();
        return hour < 12 ? 0 : hour < 19 ? 1 : 2;
    }

    /** Resumes the main player. */
    public void resumePlayback() {
        ExoPlayer current = mainPlayer != null ? mainPlayer : exoPlayer;
        if (current == null) {
            return;
        }
        current.play();
        mainPlaybackActive = true;
        wasPlaying = true;
    }

    // ---- playback ----

    /**
     * Plays params on the main player, creating it (with the screen's track selector) on first use.
     * A preload prepares the stream without starting it. The view model records the playback.
     */
    public void startPlayback(PlaybackParams params, String source, boolean preload) {
        Context context = getContext();
        if (context == null || params == null || params.videoUrl == null || params.videoUrl.isEmpty()) {
            return;
        }
        if (playInPendingTile(params)) {
            return;
        }
        cancelPendingPlayback();
        ExoPlayer current = exoPlayer;
        if (current == null) {
            if (trackSelector == null) {
                trackSelector = new DefaultTrackSelector(context);
            }
            current = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            attachPlayer(current);
        }
        playbackToken++;
        mainPlayer = current;
        player = current;
        addPlayerListeners(current);
        postStartupTimeout(current, params.videoUrl);
        resetPlaybackState();
        setStreamItem(current, params);
        current.prepare();
        current.setPlayWhenReady(!preload);
        mainPlaybackActive = !preload;
        setPlayerState(params, !preload);
        currentStreamUrl = params.videoUrl;
        currentMediaId = params.videoUrl;
        LivePlaybackCoordinatorViewModel model = getPlaybackCoordinator();
        model.activeMedia = params;
        model.setSelectedChannel(params);
        logPlaybackSource(source);
        PlayerOverlayController controller = overlayController;
        if (controller != null) {
            PlayerOverlayViews views = currentOverlayViews();
            if (views != null) {
                controller.attach(current, views);
            }
            controller.showLoading();
        }
        refreshOverlay(currentOverlayViews());
    }

    /**
     * Starts the current playback again on the main player (a track dialog closing on a player
     * that is not ready). With play false the stream is only prepared.
     */
    public void refreshPlayer(boolean play) {
        PlaybackParams params = currentPlayback();
        if (params == null) {
            return;
        }
        startPlayback(params, "refreshPlayer", !play);
    }

    /** Start and end of the playback's program as a pair, or null when it has no program times. */
    public Pair<Long, Long> getProgramBounds(PlaybackParams params) {
        long[] bounds = programBounds(params);
        return bounds != null ? new Pair<>(bounds[0], bounds[1]) : null;
    }

    /** A live broadcast: neither a replay nor a recording. */
    public boolean isLiveBroadcast(PlaybackParams params) {
        return params != null && !params.isReplayLaunch && !params.isRecordedPlayback;
    }

    /**
     * The programme details dialog's watch button (EpgFetchCoroutine): plays the programme through
     * startPlayback. A live programme plays live; a finished one (the button shows for it only with
     * timeshift) starts as a replay of its start and end times, on the archive URL that
     * CatchupUrls.buildArchiveUrl builds from the channel's stream.
     */
    public static void fetchEpgEntry(EpgFragment fragment, String title, String description, long startTime, long endTime,
                                     String channelLogoUrl, String videoUrl, String streamId, String channelName,
                                     boolean isLive, boolean hasTimeshift, boolean isPausable, boolean isGridView) {
        if (fragment == null || !fragment.isAdded() || videoUrl == null || videoUrl.isEmpty()) {
            return;
        }
        boolean replay = !isLive && hasTimeshift && endTime > 0 && endTime < System.currentTimeMillis();
        PlaybackRequest request = new PlaybackRequest();
        // PlaybackParams(request) reads each value from its paired request slot.
        request.channelName = title;
        request.channelId = description;
        request.startTime = startTime;
        request.endTime = endTime;
        request.programTitle = channelLogoUrl;
        request.programDescription = videoUrl;
        request.streamUrl = channelName;
        request.logoUrl = channelName;
        request.groupName = streamId;
        request.token = title;
        request.lastUpdated = startTime;
        request.createdAt = endTime;
        // The channel's ids, as the guide row that lists it holds them (the full-screen player switches through its group);
        // that row becomes the selected one.
        SimpleChannel row = fragment.findGuideRow(videoUrl, streamId);
        if (row != null) {
            fragment.selectedRow = fragment.guideState.getChannels().indexOf(row);
            request.lastPosition = row.getLocalChannelId() != null ? row.getLocalChannelId() : -1;
            request.bookmarkTime = row.getSourceGroupId() != null ? row.getSourceGroupId() : -1L;
            request.expiresAt = row.getSourceUserId();
            request.resumeTime = row.getSourcePlaylistId();
        }
        // A replay plays the programme's archive URL; without one the channel plays live.
        String archiveUrl = replay ? app.core.CatchupUrls.buildArchiveUrl(fragment.requireContext(), request.resumeTime, videoUrl, streamId,
                startTime, endTime) : null;
        request.hasArchive = archiveUrl != null;
        if (archiveUrl != null) {
            request.programDescription = archiveUrl;
            request.mode = app.playback.PlaybackMode.TIMESHIFT;
        }
        fragment.startPlayback(new PlaybackParams(request), "programDetails", false);
    }

    public void onOptionsDialogClosed(boolean restoreFocus) {
        optionsDialog = null;
        dialogShowing = false;
        if (restoreFocus) {
            restoreFocus();
        }
    }

    // ---- session and groups, for EpgBootstrapper ----

    /** Stops a bootstrap step once its job was cancelled or the screen is going away. */
    public void checkpoint() {
        Job job = bootstrapEpgShellJob;
        if ((job != null && job.isCancelled()) || isTearingDown()) {
            throw new CancellationException("live-TV screen no longer loading");
        }
    }

    /** The stored session: active user (X) and active playlist (Y). */
    public IdPair resolveSession() {
        return getSessionManager().getSession();
    }

    /** Activates the user and playlist in the session manager when allowed; true when it is active. */
    public boolean ensureSession(long userId, long playlistId, Function0<?> allowed) {
        return Boolean.TRUE.equals(allowed.invoke()) && getSessionManager().activateSession(userId, playlistId);
    }

    /** Owner of the playlist, -1 when the playlist is unknown. */
    public long toUserId(long playlistId) {
        PlaylistEntity playlist = getDatabase().playlistDao().findByKey(playlistId);
        return playlist != null ? playlist.getUserOwnerId() : -1L;
    }

    /** Live-TV groups of the user's playlist: a Stalker portal's come from its catalogue, before the stored ones. */
    public List<GroupEntity> fetchGroups(long userId, long playlistId) {
        List<GroupEntity> groups = getDatabase().groupDao().getGroupsByUserType(userId, playlistId, "LIVE");
        // The favourites group (-999) leads the list when it belongs there (isFavoritesGroupVisible).
        if (isFavoritesGroupVisible(getDatabase().chaineFavoriteDao().countFavoriteChannels(userId, playlistId))) {
            GroupEntity favorites = new GroupEntity();
            favorites.id = favoritesGroupId;
            favorites.playlistId = playlistId;
            favorites.userId = userId;
            favorites.type = "LIVE";
            favorites.customName = favorites.originalName = getString(R.string.favoris);
            favorites.isVisible = true;
            favorites.order = Integer.MIN_VALUE;
            groups = new ArrayList<>(groups != null ? groups : new ArrayList<>());
            groups.add(0, favorites);
        }
        if (isCatalogSource(playlistId)) {
            ArrayList<GroupEntity> catalogue = CatalogRegistry.getOrCreate(requireContext(), playlistId).getCategories("LIVE");
            if (groups != null) {
                catalogue.addAll(groups);
            }
            return catalogue;
        }
        return groups != null ? groups : new ArrayList<>();
    }

    public GroupVisibilityDao getGroupVisibilityDao() {
        return getDatabase().groupVisibilityDao();
    }

    /** Owner of the live-TV playlist, set by EpgBootstrapper; -1 until then. */
    public long userId = -1L;

    /** Main-thread handler for delayed focus work (the same handler as the others). */
    public Handler focusHandler;

    /** Left from the guide's day and time buttons goes to the channel sidebar. */
    public void moveFocusLeft() {
        focusSidebar();
    }

    /** The panel came back: it is shown at full opacity and no longer marked hidden. */
    public void onPanelRestored() {
        panelHidden = false;
        collapsePending = false;
        View panel = getPanelView();
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            panel.setAlpha(1f);
        }
    }

    /** The overlay finished hiding: it no longer counts as shown, and focus leaves it. */
    public void onOverlayHidden(PlayerOverlayViews views) {
        overlayShowing = false;
        isOverlayShown = false;
        View focused = views != null ? views.root.findFocus() : null;
        if (focused != null) {
            focused.clearFocus();
        }
        refreshFocus();
    }

    /** Scrolling to a position may start: the view is ready and nothing is animating. */
    public boolean isReadyForScroll() {
        return isUiReady() && !isTransitioning();
    }

    /**
     * The lists can take a scroll or focus now: the view is ready and, unless duringTransition is
     * set, no screen transition is running (the group list's posted focus passes false).
     */
    public boolean isContentReady(boolean duringTransition) {
        return isUiReady() && (duringTransition || !isTransitioning());
    }

    /** Closes the popup and menu before a new popup is shown. */
    public void resetState() {
        dismissOptionsPopup();
        dismissMenu();
    }

    /** The pending channel focus landed on row index. */
    public void onChannelFocused(int index) {
        pendingChannelFocus = -1;
        selectedRow = index;
        RecyclerView list = channelRecycler;
        View focused = list != null ? list.getFocusedChild() : null;
        if (focused != null) {
            lastFocusedView = focused;
        }
    }

    /** Drops the queued selection task, so an older posted selection can't replace a newer one. */
    public void cancelPendingSelection() {
        Runnable pending = pendingSelectionTask;
        if (pending != null && focusHandler != null) {
            focusHandler.removeCallbacks(pending);
        }
        pendingSelectionTask = null;
    }

    /** The navigator load for requestId finished; it is no longer pending. */
    public void onLoadFinished(Long requestId) {
        if (requestId != null && requestId.equals(pendingLoadId)) {
            pendingLoadId = null;
        }
        isDataLoading = false;
    }

    /** The top metadata bar follows its setting; its timeshift icon shows for replays and recordings. */
    public void updateTopMetadataOverlay(PlayerOverlayViews views) {
        if (views == null || views.topMetadataContainer == null) {
            return;
        }
        PlaybackParams params = currentPlayback();
        boolean shown = topMetadataOverlayEnabled && params != null;
        views.topMetadataContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown && views.timeshiftIcon != null) {
            views.timeshiftIcon.setVisibility(isLiveBroadcast(params) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Focuses the item at position of a row list; false when the row is detached, the position is
     * outside the list or the item is not laid out (then the list is scrolled to it when asked).
     */
    public boolean focusRowItem(RecyclerView list, int position, View row, boolean scrollIntoView, String tag) {
        if (list == null || position < 0 || (row != null && !row.isAttachedToWindow())) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            return false;
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.isShown() && holder.itemView.requestFocus()) {
            if (tag != null) {
                Log.d(TAG, tag + ": focused item " + position);
            }
            return true;
        }
        if (scrollIntoView) {
            list.scrollToPosition(position);
        }
        return false;
    }

    /** Puts focus back on the saved position of list; false when there is none or it cannot be focused. */
    public boolean restoreFocus(RecyclerView list, Integer position, View saved, boolean scrollIntoView, String tag) {
        return position != null && focusRowItem(list, position, saved, scrollIntoView, tag);
    }

    /** isActive() under the names other callers use. */
    public static boolean isEpgActive() {
        return isActive();
    }

    /**
     * The guide's coroutines check this before their database and sync steps (EpgFavoriteToggle), as
     * EpgProgramCoroutine checks isActive before its rename: while a live-TV screen exists.
     */
    public static boolean isSyncEnabled() {
        return isActive();
    }

    /** A favourite of the user's playlist changed (EpgFavoriteToggle): the group menus cached for the user's live groups are dropped. */
    public void markChannelChanged(long userId, long playlistId) {
        Context context = getContext();
        if (context != null) {
            GroupMenuCache.getInstance(context).invalidateGroups(3, "LIVE", userId);
        }
    }

    /**
     * The playlist's channels changed for a day (EpgFavoriteToggle, off the main thread): the shown group's
     * rows load again on the main thread when that playlist and day are the ones shown.
     */
    public static void reloadDay(EpgFragment fragment, long playlistId, LocalDate date) {
        Handler main = fragment.handler;
        if (main == null || date == null) {
            return;
        }
        main.post(() -> {
            LocalDate shown = fragment.selectedDate != null ? fragment.selectedDate : LocalDate.now();
            if (fragment.getView() != null && fragment.getSessionManager().getActivePlaylistId() == playlistId && date.equals(shown)) {
                fragment.loadChannels(date);
            }
        });
    }

    public static boolean isScreenActive() {
        return isActive();
    }

    /** The options menu is the popup dismissMenu() closes. */
    public void dismissOptionsMenu() {
        dismissMenu();
    }

    /** A live channel URL: no VOD, series, timeshift, catch-up or archive marker (FramerateController's test). */
    public static boolean isLiveStreamUrl(String url) {
        return FramerateController.isLiveUrl(url);
    }

    /**
     * The stream URL rebased onto the selected server of the playing channel's playlist
     * (PlaylistUtils.resolveStreamUrl); the URL as given without a context or a playing channel.
     */
    public String resolveStreamUrl(String url) {
        Context context = getContext();
        PlaybackParams params = getPlayerViewModel().selectedChannel.getValue();
        if (context == null || params == null) {
            return url;
        }
        return PlaylistUtils.resolveStreamUrl(context, url, params.playlistId);
    }

    /** Only a live broadcast on a live URL can resume at the live edge. */
    public static boolean canResume(PlaybackParams params) {
        return params != null && !params.isReplayLaunch && !params.isRecordedPlayback && isLiveStreamUrl(params.videoUrl);
    }

    /** Something that Back closes first: a popup, the menu, the search or the player overlay. */
    private boolean hasBackTarget() {
        PopupWindow popup = activePopup;
        PopupWindow menu = optionsMenu;
        OverlayHolder holder = overlayHolder;
        return (popup != null && popup.isShowing()) || (menu != null && menu.isShowing()) || searchActive
                || (holder != null && holder.visible);
    }

    /** Back is taken on key down when something will close, and acted on at key up. */
    public boolean handleBackKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return hasBackTarget();
        }
        return event.getAction() == KeyEvent.ACTION_UP && handleBackPressed();
    }

    /** Params with a stream URL to play. */
    public static boolean isPlayable(PlaybackParams params) {
        return params != null && params.videoUrl != null && !params.videoUrl.trim().isEmpty();
    }

    /** A deferred playback was started or dropped: it is no longer queued, and focus is checked. */
    public void finishDeferredPlayback() {
        pendingPlaybackQueued = false;
        refreshFocus();
    }

    /** A timeshift (catch-up) URL: a /timeshift/ path or a timeshift= parameter. */
    public static boolean isTimeshiftUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.contains("/timeshift/") || lower.contains("timeshift=");
    }

    /** The program airs at now; both bounds count, as in ProgramGuideSchedule.isCurrentlyAiring. */
    public static boolean isCurrentProgram(EpgFragment fragment, ProgramGuideSchedule schedule, long now) {
        return schedule != null && schedule.startsAtMillis <= now && now <= schedule.endsAtMillis;
    }

    /** The programme the guide shows as airing now on the channel's row (its key buildProgramKey), or null when the guide lists no such row. */
    public ProgramGuideSchedule findScheduleForChannel(ChaineTVEntity channel) {
        return channel != null ? guideState.getCurrentProgram(buildProgramKey(channel.sourceId, channel.id)) : null;
    }

    /** The programme airing now on the guide row that lists the schedule, or null when no row lists it. */
    public ProgramGuideSchedule findScheduleForProgram(ProgramGuideSchedule schedule) {
        String rowKey = findGuideRowKey(schedule);
        return rowKey != null ? guideState.getCurrentProgram(rowKey) : null;
    }

    /** The grid slot at now on the guide row that lists the programme, or null when that row has none at now. */
    public ProgramGuideSchedule gridSchedule(ProgramGuideSchedule program, long now) {
        String rowKey = findGuideRowKey(program);
        if (rowKey == null) {
            return null;
        }
        synchronized (guideState.getProgramsLock()) {
            for (ProgramGuideSchedule slot : guideState.getProgramsByChannel().get(rowKey)) {
                if (slot.startsAtMillis <= now && now < slot.endsAtMillis) {
                    return slot;
                }
            }
        }
        return null;
    }

    /** The channel key (SimpleChannel.channelId, as ChannelIndex lists it) of the schedule's programme, or null without one. */
    public String channelKeyFor(ProgramGuideSchedule schedule) {
        SimpleChannel channel = schedule != null && schedule.program instanceof SimpleProgram
                ? ((SimpleProgram) schedule.program).getChannel() : null;
        return channel != null ? channel.channelId : null;
    }

    /** The key of the guide row whose programmes include the schedule, or null. */
    private String findGuideRowKey(ProgramGuideSchedule schedule) {
        if (schedule == null) {
            return null;
        }
        synchronized (guideState.getProgramsLock()) {
            for (Map.Entry<String, List<ProgramGuideSchedule>> row : guideState.getProgramsByChannel().entrySet()) {
                if (row.getValue().contains(schedule)) {
                    return row.getKey();
                }
            }
        }
        return null;
    }

    /** The channel's stream URL (the urlStream column), or null when there is none. */
    public String getRecordableUrl(ChaineTVEntity channel) {
        if (channel == null || channel.streamUrl == null || channel.streamUrl.trim().isEmpty()) {
            return null;
        }
        return channel.streamUrl;
    }

    /** The schedule's start and end, the provider's UTC times preferred over the original ones (as EpgViewHelper reads them). */
    private static long[] programUtcTimes(ProgramGuideSchedule schedule) {
        Long start = schedule.providerStartUtcMillis;
        Long end = schedule.providerEndUtcMillis;
        return new long[] {
                start != null ? start : schedule.originalTimes.startsAtMillis,
                end != null ? end : schedule.originalTimes.endsAtMillis};
    }

    /**
     * The first active recording of the user, playlist and channel that records the schedule: the same EPG program id
     * when programId and the recording's id are both positive, else the exact start and end (FindRecordingLambda's
     * match); null when none does.
     */
    public RecordingEntity findRecording(ProgramGuideSchedule schedule, Long programId, long userId, long playlistId, int channelId, List<?> recordings) {
        long[] times = programUtcTimes(schedule);
        for (Object item : recordings) {
            RecordingEntity recording = (RecordingEntity) item;
            if (!RecordingUtils.isActiveStatus(recording.status) || recording.userId != userId
                    || recording.playlistId != playlistId || recording.channelId != channelId) {
                continue;
            }
            if (programId != null && programId > 0L && recording.epgProgramId > 0L && recording.epgProgramId == programId) {
                return recording;
            }
            if (recording.programStartUtcMillis == times[0] && recording.programEndUtcMillis == times[1]) {
                return recording;
            }
        }
        return null;
    }

    /** The programme's time range, from its start to its end. */
    public LongRange timeRangeOf(ProgramGuideSchedule schedule, long now) {
        return new LongRange(schedule.startsAtMillis, schedule.endsAtMillis);
    }

    /** The part of the programme that has aired at now: from its start to now, kept within start and end. */
    public static LongRange progressRangeOf(ProgramGuideSchedule schedule, long now) {
        return new LongRange(schedule.startsAtMillis, Math.max(schedule.startsAtMillis, Math.min(now, schedule.endsAtMillis)));
    }

    /** The play/pause button shows whether the main player is set to play. */
    public static void syncOverlayPlayState(EpgFragment fragment, Object overlayViews) {
        if (!(overlayViews instanceof PlayerOverlayViews)) {
            return;
        }
        View button = ((PlayerOverlayViews) overlayViews).playPauseButton;
        ExoPlayer current = fragment.mainPlayer != null ? fragment.mainPlayer : fragment.exoPlayer;
        if (button != null) {
            button.setActivated(current != null && current.getPlayWhenReady());
        }
    }

    /** The player is still the screen's main player. */
    public boolean isActivePlayer(Player player) {
        return player != null && (player == exoPlayer || player == mainPlayer);
    }

    // ---- after the diagnostics dialog ----

    public void resumeAfterDiagnostics() {
        resumePlayback();
        restoreFocus();
    }

    public void restoreAfterDiagnostics() {
        restoreFocus();
    }

    /** The overlay and its controls show the player's state again. */
    public void refreshAfterDiagnostics() {
        updatePlayerControls();
    }

    /** The periodic guide refresh: data is fetched again unless a load is running. */
    public void performAutoRefresh() {
        reloadGuide(false);
    }

    /** Title of the program being played: the guide's title, else the playback's own. */
    public static String getProgramTitle(PlaybackParams params) {
        return params.epgProgramTitle != null && !params.epgProgramTitle.isEmpty() ? params.epgProgramTitle : params.programTitle;
    }

    /** Name shown for the playback: the channel name, else the film name. */
    public String resolveDisplayTitle(PlaybackParams params) {
        return params.channelName != null && !params.channelName.isEmpty() ? params.channelName : params.filmName;
    }

    /** Shows title as the overlay's channel title. */
    public void showTitle(String title) {
        PlayerOverlayViews views = currentOverlayViews();
        if (views != null) {
            setOverlayText(views.filmName, title);
        }
    }

    /** Media ids are stream URLs (see setCurrentPlayback callers); null for params without one. */
    public String getMediaId(PlaybackParams params) {
        return isPlayable(params) ? params.videoUrl : null;
    }

    /** The stream of mediaId now plays from url. */
    public void recordStreamSwitch(String mediaId, String url) {
        currentStreamUrl = url;
        logPlaybackEvent("stream switch " + mediaId + " -> " + url);
    }

    public void cancelPendingRetries() {
        retryPending = false;
        retryCount = 0;
    }

    /** Clears a shown playback error: retry state, end-of-stream flag and the status text. */
    public void resetErrorState() {
        cancelPendingRetries();
        mainPlaybackEnded = false;
        PlayerOverlayController controller = overlayController;
        if (controller != null) {
            controller.hideText();
        }
    }

    /** Url to play for mediaId; media ids are stream URLs here (getMediaId), so it is the id itself. */
    public String buildStreamUrl(PlaybackParams params, String mediaId) {
        return mediaId;
    }

    /** params plays again from url (a restart in place): the view model and the overlay follow it. */
    public void updateNowPlaying(PlaybackParams params, String url) {
        currentStreamUrl = url;
        getPlaybackCoordinator().activeMedia = params;
        refreshOverlay(currentOverlayViews());
    }

    /** The overlay controller follows the current player on views, as startPlayback attaches it. */
    public static void applyOverlay(EpgFragment fragment, PlayerOverlayViews views) {
        PlayerOverlayController controller = fragment.overlayController;
        ExoPlayer current = fragment.player;
        if (controller != null && current != null && views != null) {
            controller.attach(current, views);
        }
    }

    /** Hides the controls after delayMs, replacing a pending auto-hide. */
    public void scheduleHideControls(long delayMs) {
        Handler h = controlsHandler;
        EpgHideTask task = hideControlsTask;
        if (h == null || task == null) {
            return;
        }
        h.removeCallbacks(task);
        h.postDelayed(task, delayMs);
    }

    /**
     * Opens the group's menu (GroupEpgAction kind 1, once the group is selected), as FilmsActivity
     * does for its groups: the parental lock of the active user is checked on the lock manager's
     * executor, then GroupMenuListener opens the menu while this request and unlock session are
     * still the latest.
     */
    public void showGroupOptions(GroupEntity group) {
        if (group == null || !isAdded()) {
            return;
        }
        SessionManager sessions = getSessionManager();
        long sessionId = sessions.nextId();
        long requestId = groupMenuRequests.nextId();
        long userId = sessions.getActiveUserId();
        LockFragmentCallback onUnlocked = new LockFragmentCallback(this, requestId, sessionId, group, 0);
        ParentalLockManager manager = ParentalLockManager.getInstance(requireContext());
        ParentalLockCallback callback = new ParentalLockCallback(manager, userId, group.getPlaylistId(), group.getId(),
                requireActivity(), this, onUnlocked, groupMenuRequests);
        manager.executor.execute(new DispatchTask(manager, userId, callback, 0));
    }

    /** The guide's loading state, shown while a group edit (rename, hide) runs; the edit's end hides it. */
    public void showProgress() {
        setLoading(true);
    }

    /**
     * Renames a group (DialogActionClickListener kind 0, run on the IO dispatcher) as the group
     * list's GroupRenameTask does: a custom group gets both names and a newer syncUpdatedAt, another
     * group the custom name; a group sync is requested when the playlist syncs its groups. Then, on
     * the main thread, the progress ends, the result is shown and the groups are read again.
     */
    public void renameGroup(long groupId, String name) {
        boolean renamed = false;
        try {
            AppDatabase database = getDatabase();
            GroupDao groupDao = database.groupDao();
            long now = System.currentTimeMillis();
            GroupEntity entity = groupDao.getGroupById(groupId);
            if (entity != null && entity.isCustom()) {
                entity.originalName = name;
                entity.customName = name;
                entity.syncUpdatedAt = Math.max(now, entity.syncUpdatedAt + 1L);
                groupDao.updateGroup(entity);
            } else {
                groupDao.updateGroupName(groupId, now, name);
            }
            long userId = getSessionManager().getActiveUserId();
            long playlistId = entity != null ? entity.playlistId : getSessionManager().getActivePlaylistId();
            if (userId != -1 && playlistId != -1) {
                new GroupSyncCoordinator(database).requestGroupSync(userId, playlistId);
            }
            renamed = true;
        } catch (Exception e) {
            Log.w(TAG, "group rename failed", e);
        }
        final boolean success = renamed;
        Handler main = handler;
        if (main == null) {
            return;
        }
        main.post(() -> {
            if (!isAdded()) {
                return;
            }
            setLoading(false);
            showToast(success ? R.string.ui_groupe_renomm_avec_succs : R.string.error_erreur_lors_du_renommage);
            if (success) {
                reloadGroups(true);
            }
        });
    }

    /**
     * A group was hidden (SportsEpgLoader, the group menu's "hide"). Saved (synced): it leaves the
     * group list; if it was the open group, the group now at its position (else the one before,
     * else the selection the menu captured) is opened; the change is broadcast as other
     * visibility changes are. Not saved (group editing not allowed, see isGroupEditingEnabled, or the
     * save failed): the group error toast, as FilmsActivity shows it.
     */
    public void applyGroupVisibility(GroupEntity group, boolean editable, boolean synced, Long selectedGroupId, int position) {
        if (!isAdded() || group == null) {
            return;
        }
        // Ends the progress that showProgress() started before the hide-group work (GroupMenuClickListener).
        setLoading(false);
        if (!editable || !synced) {
            PlaylistUtils.makeWaveToast(requireContext(), getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
            return;
        }
        SidebarGroupListAdapter adapter = getCurrentGroupAdapter();
        if (adapter != null) {
            adapter.removeGroup(group.getId());
            if (activeGroupId == group.getId()) {
                List<GroupEntity> groups = adapter.getGroups();
                GroupEntity next = null;
                if (!groups.isEmpty() && position >= 0) {
                    int index = Math.min(position, groups.size() - 1);
                    next = groups.get(index);
                }
                if (next == null && selectedGroupId != null && selectedGroupId != group.getId()) {
                    for (GroupEntity candidate : groups) {
                        if (candidate.getId() == selectedGroupId) {
                            next = candidate;
                            break;
                        }
                    }
                }
                if (next != null) {
                    openGroup(next);
                }
            }
        }
        LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
    }

    /** The name the user gave the group, else its original name (as FilmsActivity shows groups). */
    public String groupDisplayName(GroupEntity group) {
        if (group == null) {
            return getString(R.string.text_groupe_inconnu);
        }
        String name = group.getCustomName();
        return name == null || name.trim().isEmpty() ? getString(R.string.text_groupe_inconnu) : name.trim();
    }

    /** The group menu's title: the group's display name. */
    public String groupTitle(GroupEntity group) {
        return groupDisplayName(group);
    }

    /** Playlist a group's menu counts siblings in: -1 for a group across all playlists. */
    public long groupPlaylistId(GroupEntity group) {
        return group == null || group.isAllPlaylists ? -1L : group.getPlaylistId();
    }

    /** Day and time-of-day saved before jumping to "now", restored afterwards (EpgFragmentRunnable 20/25). */
    public Integer savedDayIndex;
    public Integer savedTimeOfDay;
    /** Part of day (0 morning, 1 afternoon, 2 evening) when the guide last jumped to "now". */
    public int lastTimeOfDay;

    /** A copy of the guide's channels and of their schedules, taken under the guide's locks. */
    public DisplayedProgramGuideSnapshot getGuideSnapshot() {
        ProgramGuide guide = guideState;
        ArrayList<Object> channels;
        synchronized (guide.getChannelsLock()) {
            channels = new ArrayList<>(guide.getChannels());
        }
        LinkedHashMap<String, List<ProgramGuideSchedule>> schedules;
        synchronized (guide.getProgramsLock()) {
            schedules = new LinkedHashMap<>(guide.getProgramsByChannel());
        }
        return new DisplayedProgramGuideSnapshot(channels, schedules);
    }

    /** An XMLTV time ("yyyyMMddHHmmss Z", or without the offset in local time) in ms, or null. */
    private static Long parseXmltvTime(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        String pattern = text.length() > 14 ? "yyyyMMddHHmmss Z" : "yyyyMMddHHmmss";
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(text);
            return parsed != null ? Long.valueOf(parsed.getTime()) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Start and end of an EPG entry in ms; null when either time cannot be read. */
    public static Pair<Long, Long> parseTimes(EPGEntity entry) {
        Long start = parseXmltvTime(entry.startTime);
        Long end = parseXmltvTime(entry.endTime);
        return start != null && end != null ? new Pair<>(start, end) : null;
    }

    /**
     * A live-TV slot is kept when it overlaps the given day (in the guide's zone) and, with a
     * threshold, has not ended by then.
     */
    public boolean livetvSlotPassesDateAndTime(long startMs, long endMs, LocalDate date, Long threshold) {
        if (endMs <= startMs) {
            return false;
        }
        if (date != null) {
            ZoneId zone = getConfiguredZone();
            long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
            long dayEnd = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
            if (endMs <= dayStart || startMs >= dayEnd) {
                return false;
            }
        }
        return threshold == null || endMs > threshold;
    }

    /** Input is blocked for a short time after blockFocusFor(). */
    public boolean isInputBlocked() {
        return inputBlocked;
    }

    /** Hides the channel history panel; focus goes back to the player. */
    public void closeHistoryPanel(PlayerOverlayViews views) {
        if (views == null || views.channelHistoryLayout == null) {
            return;
        }
        views.channelHistoryLayout.setVisibility(View.GONE);
        focusPlayer(true);
    }

    /** Hides every side panel of the player overlay (program list, history, favorites, navigator). */
    public void hidePanels() {
        PlayerOverlayViews views = currentOverlayViews();
        if (views == null) {
            return;
        }
        View[] panels = {views.programListLayout, views.channelHistoryLayout, views.favoritesPanelLayout,
                views.channelNavigatorPanel, views.navigatorDetailsPanel};
        for (View panel : panels) {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
    }

    /** Closes the popups, the options menu and the overlay's side panels (before the guide's channel reorder starts). */
    public void hideOverlays() {
        dismissOptionsPopup();
        dismissPopup();
        dismissMenu();
        hidePanels();
    }

    /** Focuses the selected channel row (the first row without a selection), else the list itself. */
    public void focusChannelList() {
        RecyclerView list = channelRecycler;
        if (list == null || !list.isShown()) {
            return;
        }
        int row = selectedRow >= 0 ? selectedRow : 0;
        if (!focusRowItem(list, row, null, true, "focusChannelList")) {
            list.requestFocus();
        }
    }

    public void logLoadError(String message) {
        Log.w(TAG, "guide load failed: " + message);
    }

    /** Focus is somewhere inside the player overlay. */
    public boolean hasFocusWithin(PlayerOverlayViews views) {
        return views != null && views.root.hasFocus();
    }

    /** The guide grid is scrolling (dragged or settling). */
    public boolean isGridScrolling() {
        RecyclerView grid = findGridView();
        return grid != null && grid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /** The host activity exists and is neither finishing nor destroyed. */
    public boolean isActivityAlive() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Redraws the group list. */
    public void refreshGroups() {
        SidebarGroupListAdapter adapter = groupAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ---- members the guide's tasks call ----

    /** The group list under the names some callers use. */
    public RecyclerView getGroupRecyclerView() {
        return recyclerViewChannelGroups;
    }

    public RecyclerView getChannelGroupView() {
        return recyclerViewChannelGroups;
    }

    /** The guide grid's container (gridContainer). */
    public View getGridRoot() {
        return gridContainer;
    }

    /** The guide model of ProgramGuideFragment. */
    public ProgramGuide getProgramGuide() {
        return guideState;
    }

    /** A result tagged with this generation may still be applied. */
    public boolean isRequestCurrent(long token) {
        return token == loadGeneration;
    }

    /** Another name of isCurrentFocusRequest. */
    public boolean isCurrentToken(long token) {
        return isCurrentFocusRequest(token);
    }

    /** Other names of isCurrentFocusRequest (the focus request/generation id). */
    public boolean isCurrentRequest(long id) {
        return isCurrentFocusRequest(id);
    }

    public boolean isFocusGenerationCurrent(long id) {
        return isCurrentFocusRequest(id);
    }

    /**
     * Content update broadcasts (UpdateStatusReceiver): true while the update runs; when it ends the
     * guide is loaded again so it shows the updated content. The message is logged.
     */
    public void updateStatus(boolean updating, String message) {
        boolean wasUpdating = isUpdating;
        isUpdating = updating;
        if (message != null) {
            Log.d(TAG, "update: " + message);
        }
        if (wasUpdating && !updating && isAdded() && getView() != null) {
            fetchGuideData();
        }
    }

    /** groupsVersion under the names of the group-saving and group-invalidating callers. */
    public long getGroupsReloadCounter() {
        return groupsVersion;
    }

    public void setGroupsReloadCounter(long value) {
        groupsVersion = value;
    }

    public long getGroupsInvalidationCount() {
        return groupsVersion;
    }

    public void setGroupsInvalidationCount(long value) {
        groupsVersion = value;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    /** The channel navigator panel, whose width the menu animations change. */
    public View getResizablePanel() {
        return menuChannelsView;
    }

    /** The guide holds channels. */
    public boolean hasEpgContent() {
        ProgramGuide guide = guideState;
        return guide != null && guide.getChannelCount() > 0;
    }

    /** Another name of hasEpgContent. */
    public boolean hasCachedData() {
        return hasEpgContent();
    }

    /** Closes the reminder popup, if one is shown. */
    public void hideReminderDialog() {
        Dialog dialog = reminderDialog;
        reminderDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Drops a reminder the user dismissed (or that has no start left to snooze to): deletes its row
     * for its user off the main thread and forgets it as the active one. The caller closes the
     * popup; the reason is only logged.
     */
    public void dismissReminder(ReminderEntity reminder, String reason) {
        if (reminder == null) {
            return;
        }
        ReminderEntity active = activeReminder;
        if (active != null && active.id == reminder.id && active.userId == reminder.userId) {
            activeReminder = null;
        }
        Log.d(TAG, "reminder " + reminder.id + " dismissed: " + reason);
        if (getContext() == null) {
            return;
        }
        AppDatabase database = getDatabase();
        long userId = reminder.userId;
        long reminderId = reminder.id;
        new Thread(() -> database.reminderDao().deleteByUserAndId(userId, reminderId),
                "reminder-dismiss").start();
    }

    /**
     * Moves a reminder to atMillis and stores it active again off the main thread, then the reminder
     * views are refreshed (EpgActionLambda6); it is no longer the active one. The reason is only
     * logged.
     */
    public void scheduleReminder(ReminderEntity reminder, long atMillis, String reason) {
        if (reminder == null) {
            return;
        }
        ReminderEntity active = activeReminder;
        if (active != null && active.id == reminder.id && active.userId == reminder.userId) {
            activeReminder = null;
        }
        Log.d(TAG, "reminder " + reminder.id + " scheduled at " + atMillis + ": " + reason);
        LifecycleOwner owner = getView() != null ? getViewLifecycleOwner() : this;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new EpgActionLambda6(reminder, atMillis, this, getContext()));
    }

    /**
     * A reminder row was cancelled (EpgReminderTask kind 3, on the main thread): as
     * EpgActionsCoroutine kind 0, the success toast and a redraw of the lists while attached.
     */
    public void onRemindersChanged() {
        if (isAdded()) {
            showToast(R.string.reminder_cancelled_success);
            refreshList();
        }
    }

    /** Cancelling a reminder failed: as EpgActionsCoroutine kind 1, the error toast while attached. */
    public void onRemindersChangeFailed() {
        if (isAdded()) {
            showToast(R.string.error_reminder_action);
        }
    }

    /** Closes the menu's selector dialog, if one is shown. */
    public void dismissDialog() {
        Dialog dialog = menuDialog;
        menuDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The options picker closed without a change: same as a cancelled dialog. */
    public void onOptionsClosed() {
        handleDialogClosed();
    }

    /** Items of one loaded batch: the sizes of its list/map values, 1 for any other value. */
    public int countEntries(Map<?, ?> batch) {
        int count = 0;
        for (Object value : batch.values()) {
            if (value instanceof java.util.Collection) {
                count += ((java.util.Collection<?>) value).size();
            } else if (value instanceof Map) {
                count += ((Map<?, ?>) value).size();
            } else if (value != null) {
                count++;
            }
        }
        return count;
    }

    /** The adapter holds a row at this position. */
    public boolean canFocusPosition(int position, androidx.recyclerview.widget.ListAdapter adapter) {
        return adapter != null && position >= 0 && position < adapter.getItemCount();
    }

    /** The playing programme's schedule (currentEpgProgram) under its callers' other name. */
    public ProgramGuideSchedule getCurrentSchedule() {
        return currentEpgProgram;
    }

    /** The guide's shown day (selectedDate) under its callers' other name. */
    public LocalDate getDisplayDate() {
        return selectedDate;
    }

    /** pendingRequest under the name the focus tasks use. */
    public PendingFocusRequest getFocusRequest() {
        return pendingRequest;
    }

    /** Drops the pending focus request (EpgFragmentFunction 12, after the navigator's parental unlock); reason only goes to the log. */
    public void clearFocusRequest(String reason) {
        if (pendingRequest != null) {
            logFocus("focus request cleared: " + reason);
        }
        pendingRequest = null;
    }

    public void setUiState(GuideUiState state) {
        setState(state);
    }

    public void setSelectedGroupId(long groupId) {
        selectedGroupId = groupId;
    }

    /** Selects a group (-1: none) and marks it in the group list. */
    public void selectGroup(long groupId) {
        markSelectedGroup(groupId, null);
    }

    /**
     * Applies the group the group load settled on (activeGroupId, -1: none) for this playlist
     * (ChannelGroupsLoader): it becomes the selected group and is marked in the group list. The
     * load has used that playlist's pending selection (ChannelGroupsLoader prefers it): it is cleared.
     */
    public void applyGroupSelection(long playlistId) {
        markSelectedGroup(activeGroupId, playlistId);
        if (pendingSelection != null && pendingSelection.getFirst() == playlistId) {
            pendingSelection = null;
        }
    }

    /**
     * Takes MainActivity2's one-shot start requests, once each: TV My Wave opens its panel, a named
     * channel opens the guide on it (with reload, the groups load again so a shown guide moves to it),
     * a named stream plays.
     */
    public void applyStartRequests(MainActivity2 host, boolean reload) {
        if (host.consumeOpenTvMyWaveRequest()) {
            showMyWavePanel(true);
        }
        EpgNavigationTarget target = host.consumeNavigationTarget();
        if (target != null) {
            openNavigationTarget(target);
            if (reload) {
                reloadGroups(true);
            }
        }
        PlaybackParams startParams = host.consumeStartPlayback();
        if (startParams != null) {
            startPlayback(startParams, "startIntent", false);
        }
    }

    /**
     * Opens the guide on a navigation target of the active playlist: its group is the one the next
     * group load of that playlist selects (pendingSelection) and its channel the selected row
     * (ChannelState, keyed as a restored last channel is: the number alone when no key resolves)
     * when that group is already shown; a group change clears it (ChannelState.updateGroupKey).
     */
    public void openNavigationTarget(EpgNavigationTarget target) {
        if (target.targetPlaylistId != getSessionManager().getActivePlaylistId()) {
            return;
        }
        pendingSelection = new Pair<>(target.targetPlaylistId, target.targetGroupId);
        String key = resolveChannelKey(target.targetPlaylistId, target.targetChannelId);
        ChannelState.INSTANCE.selectChannel(key != null ? key : String.valueOf(target.targetChannelId));
    }

    /** Selects the group and marks it in the group list, under its own playlist when none is given. */
    private void markSelectedGroup(long groupId, Long playlistId) {
        selectedGroupId = groupId;
        SidebarGroupListAdapter adapter = groupAdapter;
        if (adapter != null) {
            if (groupId < 0L) {
                adapter.setSelection(null, null);
            } else {
                adapter.setSelection(playlistId != null ? playlistId : adapter.getPlaylistIdForGroup(groupId), groupId);
            }
        }
    }

    public void selectGroupById(long groupId) {
        selectGroup(groupId);
    }

    public void selectGroup(GroupEntity group) {
        if (group == null) {
            selectGroup(-1L);
            return;
        }
        selectedGroup = group;
        selectedGroupName = group.getCustomName();
        selectedGroupIsCustom = group.isCustom;
        selectedGroupId = group.id;
        // As the group load marks the group it picks: the favourites group is a system group, shown with no concrete one.
        setSelectedGroup(group.id == favoritesGroupId ? -1L : group.id);
        ChannelState.INSTANCE.setSelectedGroupId(group.id);
        SidebarGroupListAdapter adapter = groupAdapter;
        if (adapter != null) {
            adapter.setSelection(group.playlistId, group.id);
        }
        loadChannels(selectedDate);
    }

    /** Token of the newest channel load (GuideChannelsLoad); an older load's rows are not shown. */
    public long channelLoadToken;

    /** The selected group's channels (a custom group's own entries), hidden ones left out, shown with their programmes of the date. */
    public void loadChannels(LocalDate date) {
        long userId = getSessionManager().getActiveUserId();
        long playlistId = getSessionManager().getActivePlaylistId();
        long groupId = selectedGroupId;
        if (groupId == favoritesGroupId) {
            loadFavoriteChannels(date);
            return;
        }
        boolean custom = selectedGroupIsCustom;
        ChaineTVDao dao = getDatabase().chaineTVDao();
        Context context = requireContext().getApplicationContext();
        startChannelLoad(date, playlistId, groupId, () -> custom ? dao.getCustomGroupChannels(userId, groupId).stream()
                .filter(channel -> !channel.hidden).collect(java.util.stream.Collectors.toList())
                : isCatalogSource(playlistId) ? CatalogRegistry.getOrCreate(context, playlistId).getGroupChannels(groupId)
                : dao.findSince(userId, playlistId, groupId));
    }

    /** The user's favourite channels of the active playlist, hidden ones left out, in their favourites order, with their programmes. */
    public void loadFavoriteChannels(LocalDate date) {
        long userId = getSessionManager().getActiveUserId();
        long playlistId = getSessionManager().getActivePlaylistId();
        AppDatabase database = getDatabase();
        startChannelLoad(date, playlistId, favoritesGroupId, () -> ((List<ChaineTVEntity>) database.chaineFavoriteDao()
                .getFavoritesOrdered(userId, playlistId)).stream().filter(channel -> !channel.hidden)
                .collect(java.util.stream.Collectors.toList()));
    }

    /**
     * The playlist's channels when no concrete group is chosen (all channels): those of its visible live
     * groups when visibleOnly, else every stored channel, with their programmes.
     */
    public void loadGroupChannels(LocalDate date, boolean visibleOnly, long playlistId) {
        long userId = getSessionManager().getActiveUserId();
        ChaineTVDao dao = getDatabase().chaineTVDao();
        startChannelLoad(date, playlistId, allGroupId, () -> visibleOnly ? dao.findVisibleInLiveGroups(userId, playlistId)
                : dao.getChannels(userId, playlistId));
    }

    private void startChannelLoad(LocalDate date, long playlistId, long sourceId, Function0<List<ChaineTVEntity>> query) {
        if (getView() == null) {
            return;
        }
        long token = ++channelLoadToken;
        GuideChannelsLoad load = new GuideChannelsLoad(this, playlistId, sourceId, date != null ? date : LocalDate.now(),
                token, query);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), Dispatchers.getMain(),
                CoroutineStart.DEFAULT, (scope, continuation) -> load.load(continuation));
    }

    /** A channel load's rows and programmes, shown in the guide while it is the newest load; no rows show the group's message. */
    public void showChannels(long token, List<SimpleChannel> rows, Map<String, List<ProgramGuideSchedule>> programmes, LocalDate date) {
        if (token != channelLoadToken || getView() == null) {
            return;
        }
        applyGuideData(this, rows, programmes, date);
        setState(rows.isEmpty() ? new ErrorState(getString(R.string.error_aucune_chaine_trouvee_pour_ce_groupe)) : ContentState.INSTANCE);
    }

    /**
     * The guide refresh a group load asked for (shouldRefreshEpg) is taken: when the shown group is one of
     * these, its channel rows read their programmes from the stored guide again.
     */
    public void refreshGroupsEpg(long playlistId, List<GroupEntity> groups) {
        shouldRefreshEpg = false;
        for (GroupEntity group : groups) {
            if (group.id == selectedGroupId && group.playlistId == playlistId) {
                loadChannels(selectedDate);
                return;
            }
        }
    }

    /** Focus on the group list (the active group's row) or, when false, off it to the programme grid. */
    public void setGroupListFocused(boolean focused) {
        RecyclerView list = recyclerViewChannelGroups;
        if (list == null) {
            return;
        }
        if (!focused) {
            View grid = findGridView();
            if (list.hasFocus() && grid != null) {
                grid.requestFocus();
            }
            return;
        }
        SidebarGroupListAdapter adapter = getCurrentGroupAdapter();
        int position = adapter != null ? adapter.indexOfGroup(activeGroupId) : -1;
        focusGroupRow(list, Math.max(position, 0));
    }

    /**
     * The options' reminder entry on a programme still to come (EpgSelectCallback kind 5): a reminder of it
     * for the user, on its guide channel, in the shown group; the guide's reminder toast tells the result.
     */
    public void openSchedule(long userId, ProgramGuideSchedule schedule) {
        long groupId = activeGroupId;
        SimpleChannel channel = channelOf(schedule);
        createReminder(userId, schedule, channel != null ? channel.getSourcePlaylistId() : getSessionManager().getActivePlaylistId(),
                groupId == -999L || groupId > 0L ? Long.valueOf(groupId) : null,
                groupId > 0L && selectedGroupIsCustom, new ReminderResultHandler(this));
    }

    /**
     * A My Wave item's programme as a guide schedule (its detail title and UTC times) on the item's channel
     * (number, playlist, group, name, logo, stream), for the reminder of its action menu; gap marks a gap.
     */
    public ProgramGuideSchedule buildSchedule(TvMyWaveItem item, boolean gap) {
        String url = item.getLiveStreamUrl() != null ? item.getLiveStreamUrl() : "";
        SimpleChannel channel = new SimpleChannel(item.getChannelId() + "_" + item.getPlaylistId(), new SpannedString(item.getChannelName()),
                item.getChannelLogoUrl(), url, item.getChannelTvgId() != null ? item.getChannelTvgId() : "", false, item.getChannelId(),
                item.getPlaylistId(), item.getUserId(), item.getGroupId(), item.getChannelLogoUrl(), null, "inherit");
        SimpleProgram program = new SimpleProgram(item.getStableId(), item.getDetailDescription() != null ? item.getDetailDescription() : "",
                "", item.getChannelName(), channel, item.getDetailProgramIconUrl());
        long start = item.getDetailStartUtcMillis();
        long end = item.getDetailEndUtcMillis();
        return new ProgramGuideSchedule(start, start, end, new OriginalTimes(start, end), !gap, item.getDetailTitle(), program,
                item.getChannelLogoUrl(), url, gap, start, end);
    }

    /** The guide row (channel) whose programmes hold the schedule: its programme's own channel, else the row listing it. */
    public SimpleChannel channelOf(ProgramGuideSchedule schedule) {
        if (schedule.program instanceof SimpleProgram && ((SimpleProgram) schedule.program).getChannel() != null) {
            return ((SimpleProgram) schedule.program).getChannel();
        }
        String key = null;
        synchronized (guideState.getProgramsLock()) {
            for (Map.Entry<String, List<ProgramGuideSchedule>> row : guideState.getProgramsByChannel().entrySet()) {
                if (row.getValue().contains(schedule)) {
                    key = row.getKey();
                }
            }
        }
        for (Object row : guideState.getChannels()) {
            if (((SimpleChannel) row).channelId.equals(key)) {
                return (SimpleChannel) row;
            }
        }
        return null;
    }

    /**
     * Stores an active reminder of the programme (content type LIVE, its channel's number as content id,
     * its start and end in UTC, scheduled the settings' lead time (reminder_lead_time_minutes, 5 by default) before
     * its start) for the user and playlist, off the main thread, then
     * tells the app (REMINDERS_CHANGED) and onResult (on the main thread) whether it was stored.
     */
    public void createReminder(long userId, ProgramGuideSchedule schedule, long playlistId, Long groupId, boolean customGroup,
            Function1<Boolean, Unit> onResult) {
        SimpleChannel channel = channelOf(schedule);
        Context context = requireContext().getApplicationContext();
        AppDatabase database = getDatabase();
        long leadMillis = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("reminder_lead_time_minutes", 5) * 60_000L;
        ExecutorsKt.asExecutor(Dispatchers.getIO()).execute(() -> {
            boolean stored;
            try {
                int number = channel != null && channel.getLocalChannelId() != null ? channel.getLocalChannelId() : -1;
                ReminderEntity reminder = new ReminderEntity(userId, "LIVE", String.valueOf(number), schedule.displayTitle,
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(schedule.startsAtMillis - leadMillis), ZoneOffset.UTC), null, true);
                reminder.playlistId = playlistId;
                reminder.channelId = number;
                reminder.channelName = channel != null && channel.getName() != null ? channel.getName().toString() : null;
                reminder.channelLogoUrl = channel != null ? channel.getLogoUrl() : null;
                reminder.groupId = groupId != null ? groupId : -1L;
                reminder.isCustomGroupContext = customGroup;
                reminder.programStartUtcMillis = schedule.startsAtMillis;
                reminder.programEndUtcMillis = schedule.endsAtMillis;
                database.reminderDao().insertReminder(reminder);
                context.sendBroadcast(new Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED").setPackage(context.getPackageName())
                        .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", reminder.playlistId));
                stored = true;
            } catch (Exception e) {
                Log.w(TAG, "reminder not stored", e);
                stored = false;
            }
            boolean result = stored;
            new Handler(Looper.getMainLooper()).post(() -> onResult.invoke(result));
        });
    }

    /** The group list is on screen: when nothing in the guide holds focus, it goes to the group list. */
    public void onGroupsShown() {
        View root = getView();
        if (root != null && root.findFocus() == null) {
            setGroupListFocused(true);
        }
    }

    /** Token of the newest group focus; a delayed group load runs only while it holds this token. */
    public long groupFocusToken;

    /** Starts a new group focus request and returns its token; the reason only goes to the log. */
    public long nextRequestToken(long groupId, String reason) {
        groupFocusToken++;
        logFocus(reason + ": group " + groupId + ", token " + groupFocusToken);
        return groupFocusToken;
    }

    /** The group is the one the guide shows now; a null group is not. */
    public boolean isGroupShown(GroupEntity group) {
        return group != null && group.id == selectedGroupId;
    }

    /** Loads the group a delayed focus load asked for, unless a newer group focus replaced it. */
    public void loadGroup(long token, GroupEntity group) {
        if (token != groupFocusToken) {
            return;
        }
        loadGroup(group);
    }

    /**
     * Shows the group in the guide: it becomes the selected group, kept as the playlist's last live group
     * (the group a later group load picks), and its channels load. A group locked for the active profile
     * opens only once its PIN is given (GroupUnlockCallback on the lock table's answer), unless it was
     * unlocked in this guide already.
     */
    public void loadGroup(GroupEntity group) {
        if (group == null || isViewDestroyed()) {
            return;
        }
        Function0<Unit> open = () -> {
            getSessionManager().saveLastLiveGroup(group.playlistId, group.id);
            selectGroup(group);
            return Unit.INSTANCE;
        };
        long userId = getSessionManager().getActiveUserId();
        if (group.id <= 0L || isGroupUnlocked(group.id, group.playlistId)) {
            open.invoke();
            return;
        }
        ParentalLockManager manager = ParentalLockManager.getInstance(requireContext());
        app.epg3.GroupUnlockCallback unlock = new app.epg3.GroupUnlockCallback(this, requestGuard.nextId(), userId,
                group.playlistId, group, open, true, null, System.currentTimeMillis());
        manager.executor.execute(new app.epg3.ParentalLockTask(manager, userId, group.id, group.playlistId, unlock, 6));
    }

    /** Opens the group at once: a delayed group load still queued is cancelled first. */
    public void openGroup(GroupEntity group) {
        clearPendingGroup();
        loadGroup(group);
    }

    /**
     * A group row was clicked (GroupAdapterHolder): the group at position, if it still has this id
     * (else the group with this id), is opened when open is set, else only marked.
     */
    public void selectGroup(long groupId, int position, boolean open) {
        cancelPreview();
        List list = groups;
        Object entry = list != null && position >= 0 && position < list.size() ? list.get(position) : null;
        GroupEntity group = entry instanceof GroupEntity && ((GroupEntity) entry).id == groupId ? (GroupEntity) entry : null;
        if (group == null && list != null) {
            for (Object item : list) {
                if (item instanceof GroupEntity && ((GroupEntity) item).id == groupId) {
                    group = (GroupEntity) item;
                    break;
                }
            }
        }
        if (group == null) {
            selectGroup(groupId);
            return;
        }
        selectGroup(group, open, null);
    }

    /** Opens (open set) or marks the group, then runs then (may be null), as EpgGroupRunnable kind 2 asks. */
    public void selectGroup(GroupEntity group, boolean open, Function0<?> then) {
        if (open) {
            openGroup(group);
        } else {
            selectGroup(group);
        }
        if (then != null) {
            then.invoke();
        }
    }

    /** Cancels the pending focus preview: the queued preview task and a preview job still running. */
    public void cancelPreview() {
        Runnable task = focusPreviewTask;
        if (task != null && handler != null) {
            handler.removeCallbacks(task);
        }
        focusPreviewTask = null;
        Job job = focusPreviewJob;
        if (job != null) {
            job.cancel(null);
        }
        focusPreviewJob = null;
    }

    /** Re-arms the controls' auto-hide; false only cancels it. */
    public void restartHideTimer(boolean rearm) {
        Handler h = controlsHandler;
        EpgHideTask task = hideControlsTask;
        if (h == null || task == null) {
            return;
        }
        h.removeCallbacks(task);
        if (rearm) {
            h.postDelayed(task, autoHideDelayMs > 0L ? autoHideDelayMs : 1500L);
        }
    }

    /** Ends a programme restart, whichever way it ended: a new replay may start. */
    public void onRestartFinished() {
        replayStarting = false;
        replayJob = null;
    }

    /** The group list's adapter in use: the channel group adapter when set, else groupAdapter (as isGroupVisible reads it). */
    public SidebarGroupListAdapter getCurrentGroupAdapter() {
        return channelGroupAdapter != null ? channelGroupAdapter : groupAdapter;
    }

    /** The group list the current group adapter is shown in. */
    public RecyclerView getCurrentGroupRecyclerView() {
        return recyclerViewChannelGroups;
    }

    /** groupAdapter under the name of the playlist/group panel's callers. */
    public SidebarGroupListAdapter getPlaylistGroupAdapter() {
        return groupAdapter;
    }

    /**
     * The screen can act on a user's choice now: attached, view alive, activity neither finishing nor
     * destroyed. The name only goes to the log. Callers also use canRunAction and canPerform.
     */
    public boolean isActionAllowed(String action) {
        boolean allowed = isAdded() && !isViewDestroyed() && isActivityAlive();
        if (!allowed) {
            Log.d(TAG, "action skipped: " + action);
        }
        return allowed;
    }

    public boolean canRunAction(String action) {
        return isActionAllowed(action);
    }

    public boolean canPerform(String action) {
        return isActionAllowed(action);
    }

    public boolean isClickAllowed(String action) {
        return isActionAllowed(action);
    }

    /** The fragment is attached and the owner's lifecycle is at least started. */
    public static boolean isLifecycleReady(EpgFragment fragment, LifecycleOwner owner) {
        return fragment != null && owner != null && fragment.isAdded() && !fragment.isViewDestroyed()
                && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public void showError(ErrorState state) {
        setState(state);
    }

    /** Request requestId for this day range is still the one the screen waits for. */
    public boolean isStillCurrent(long id, long dayStart, long dayEnd) {
        return id == requestId && dayStart == requestedDayStart && dayEnd == requestedDayEnd;
    }

    /** Another name of isStillCurrent, used by the favorites loads. */
    public boolean isLoadCurrent(long token, long windowStart, long windowEnd) {
        return isStillCurrent(token, windowStart, windowEnd);
    }

    public static boolean matchesTimeWindow(EpgFragment fragment, long id, long dayStart, long dayEnd) {
        return fragment.isStillCurrent(id, dayStart, dayEnd);
    }

    /**
     * The channels of groupId were just put into ChannelState (GroupChannelsLoader, source names
     * the load): that group becomes the active one, and the load is logged.
     */
    public void onGroupChannelsLoaded(long groupId, long timestamp, String source) {
        setSelectedGroup(groupId);
        logDebug(source + ": channels of group " + groupId + " loaded at " + timestamp);
    }

    /** Makes groupId the active group (-1: no concrete group); callers read activeGroupId right after. */
    public void setSelectedGroup(long groupId) {
        activeGroupId = groupId;
    }

    /** The group is in the shown group list. */
    public boolean isGroupVisible(long groupId) {
        SidebarGroupListAdapter adapter = channelGroupAdapter != null ? channelGroupAdapter : groupAdapter;
        return adapter != null && adapter.indexOfGroup(groupId) >= 0;
    }

    /** The group is in the shown group list; a null group is not. */
    public boolean isGroupVisible(GroupEntity group) {
        return group != null && isGroupVisible(group.getId());
    }

    /**
     * The favourites group (-999) belongs in the group list for this favourites count: as the group
     * list is built (AppUtils, the -999 group), only with premium and only when favourites exist.
     */
    public boolean isFavoritesGroupVisible(int count) {
        return count > 0 && AppUtils.hasPremiumAccess(getContext());
    }

    /** The pending group when one is set, else fallback (as the group bootstrap prefers the pending selection). */
    public long resolveGroupId(Long pendingGroupId, long fallback) {
        return pendingGroupId != null ? pendingGroupId : fallback;
    }

    /**
     * The group with this id: from the loaded group list (as selectGroup looks it up), else read
     * through the group DAO.
     */
    public GroupEntity groupEntityFor(long groupId) {
        List list = groups;
        if (list != null) {
            for (Object item : list) {
                if (item instanceof GroupEntity && ((GroupEntity) item).id == groupId) {
                    return (GroupEntity) item;
                }
            }
        }
        return getDatabase().groupDao().getGroupById(groupId);
    }

    /** The list that holds the focused view, null when focus is elsewhere. */
    public RecyclerView getFocusedRecyclerView() {
        View root = getView();
        View view = root != null ? root.findFocus() : null;
        while (view != null) {
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /** The view is there, shown, enabled and clickable. */
    public static boolean canPerformClick(View view) {
        return view != null && view.isShown() && view.isEnabled() && view.isClickable();
    }

    /** A stream URL in the form two URLs of the same stream share (see EpgChannelMatcher.normalizeUrl); null when blank. */
    public String normalizeUrl(String url) {
        return EpgChannelMatcher.normalizeUrl(url);
    }

    /** Start of the reminded programme: its UTC start, else the reminder's time (stored as UTC); 0 when unknown. */
    public static long reminderStartMillis(ReminderEntity reminder) {
        if (reminder.programStartUtcMillis > 0L) {
            return reminder.programStartUtcMillis;
        }
        return reminder.scheduledAt != null ? reminder.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli() : 0L;
    }

    /** The channel of number channelId in the user's playlist (ChaineTVDao.findChannel's order); null when absent. */
    public ChaineTVEntity findChannel(int channelId, long userId, long playlistId) {
        return getDatabase().channelDao().findChannel(channelId, userId, playlistId);
    }

    /**
     * The playlist's channel with that number, else the one that plays videoUrl; null when neither
     * is stored. A missing or non-positive number goes straight to the URL lookup.
     */
    public ChaineTVEntity findChannel(Integer actualChannelId, long playlistId, long userId, String videoUrl) {
        ChaineTVDao dao = getDatabase().channelDao();
        ChaineTVEntity channel = null;
        if (actualChannelId != null && actualChannelId > 0) {
            channel = dao.findChannel(actualChannelId, userId, playlistId);
        }
        if (channel == null && videoUrl != null && !videoUrl.trim().isEmpty()) {
            channel = dao.findByVideoUrl(userId, playlistId, videoUrl);
        }
        return channel;
    }

    /**
     * The stored channel a playback request plays. Playlist: the request's, else the one in its
     * "playlistId:number" channel id, else the active one; user: the request's, else the active one;
     * number: the request's, else the one in its channel id. Null when no playlist is known.
     */
    public ChaineTVEntity findChannel(PlaybackParams params) {
        SessionManager session = getSessionManager();
        long playlistId = params.playlistId;
        if (playlistId == -1L) {
            Long parsed = parsePlaylistId(params.channelId);
            playlistId = parsed != null ? parsed : session.getActivePlaylistId();
        }
        if (playlistId == -1L) {
            return null;
        }
        long userId = params.userId != -1L ? params.userId : session.getActiveUserId();
        Integer actualChannelId = params.actualChannelId > 0 ? Integer.valueOf(params.actualChannelId)
                : parseChannelNumber(params.channelId);
        return findChannel(actualChannelId, playlistId, userId, params.videoUrl);
    }

    /**
     * A group load failed (EpgActionsCoroutine kind 23, after the error state and toast): no group
     * load counts as running or done any more, so the next reloadGroups starts afresh.
     */
    public void resetGroupsUi() {
        groupsLoading = false;
        isGroupsLoading = false;
        isLoadingGroups = false;
        groupsLoaded = false;
    }

    /** Reloads the groups unless a load is already running; see reloadGroups(boolean). */
    public void reloadGroups() {
        reloadGroups(false);
    }

    /**
     * Loads the group list again from the database, through the same bootstrap as the first load
     * (groups, their visibility, then the selected group's channels). Without force, a load that is
     * still running is left to finish instead.
     */
    public void reloadGroups(boolean force) {
        Job running = bootstrapEpgShellJob;
        if (!force && running != null && running.isActive()) {
            return;
        }
        groupsLoaded = false;
        fetchGuideData();
    }

    /**
     * Loads the selected group's channels again. The bootstrap (fetchGuideData) is the screen's one
     * load path: it reads the groups and then the selected group's channels, so the group list is
     * read along with them. A load that is still running is cancelled, since it may have read the
     * channels before the change.
     */
    public void reloadChannels() {
        fetchGuideData();
    }

    /** Puts focus back on the guide row that was selected before the guide was loaded again. */
    public void restoreSelection() {
        restoreSelection(null);
    }

    /** As restoreSelection(); tag names the caller in the log. */
    public void restoreSelection(String tag) {
        restoreSelectionPending = false;
        RecyclerView grid = getGridRecycler();
        if (grid == null) {
            return;
        }
        restoreFocus(grid, getInitialFocusPosition(), null, true, tag != null ? tag : "restoreSelection");
    }

    /** Brings the guide back to the row it showed before another view mode was shown. */
    public void restoreGuidePosition() {
        RecyclerView grid = getGridRecycler();
        Integer row = getInitialFocusPosition();
        if (grid != null && row != null) {
            scrollToPosition(grid, row);
        }
    }

    /**
     * Puts focus on row position of the dialog's item list (the sports action dialog, once shown);
     * a position outside the list leaves focus where it is.
     */
    public void applyDialogFocus(AlertDialog dialog, int position) {
        ListView list = dialog != null ? dialog.getListView() : null;
        if (list == null || position < 0 || position >= list.getCount()) {
            return;
        }
        list.setSelection(position);
        list.requestFocus();
    }

    /**
     * Recording is off for the playlist: the tree keeps no recording setting per playlist and no
     * premium tie, so only an item without a playlist (id 0 or less) has nothing to record from.
     */
    public boolean isRecordingDisabled(long playlistId) {
        return playlistId <= 0L;
    }

    /** Redraws the lists and the guide so that they show the recordings' current state. */
    public void refreshRecordings() {
        refreshEpg();
    }

    /** Redraws the lists and the guide so that they show the reminders' current state. */
    public void refreshReminders() {
        refreshEpg();
    }

    /** The recording repository of the record control. */
    public DeviceCode getRecordingManager() {
        return recorder != null ? recorder.getRepository() : new DeviceCode(requireContext());
    }

    /**
     * Stops the recording with the given id off the main thread. While the view is still started,
     * the lists are redrawn and a toast tells whether it stopped.
     */
    public void stopRecording(long recordingId) {
        LifecycleOwner owner = getView() != null ? getViewLifecycleOwner() : this;
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(owner), null,
                new RecordingSuspendLambda(this, recordingId, owner, 4), 3);
    }

    /** Runs the refresh that was held back while a dialog was open: the lists and the guide are redrawn. */
    public void runDeferredRefresh() {
        refreshEpg();
    }

    /**
     * Loads the guide of date; groupId names the group to show first, -1 keeps the selected
     * group.
     */
    public void loadGuide(long groupId, LocalDate date) {
        if (groupId >= 0L) {
            selectGroup(groupId);
        }
        onDateChanged(date);
    }

    /** The guide cell that holds focus, or null when focus is outside the guide grid. */
    public ProgramGuideItemView<?> getFocusedProgramView() {
        FragmentActivity activity = getActivity();
        View focus = activity != null ? activity.getCurrentFocus() : null;
        RecyclerView grid = getGridRecycler();
        if (!(focus instanceof ProgramGuideItemView) || grid == null || !isDescendantOf(focus, grid)) {
            return null;
        }
        return (ProgramGuideItemView<?>) focus;
    }

    /** A focus restore started by the back key is running (EpgFragmentTask 4 until finishFocusRestore). */
    public boolean isRestoreInProgress() {
        return restoreStartedAt != 0L;
    }

    /** Leaves the opened category for the category list, which takes focus when requestFocus is set. */
    public void leaveCategory(boolean requestFocus) {
        insideCategory = false;
        View categoryList = categoryListView;
        if (requestFocus && categoryList != null) {
            categoryList.requestFocus();
        }
    }

    // ---- members the group change receiver calls (GroupOrderChangedReceiver) ----

    /**
     * The guide's EPG loads still running, by the user and playlist they load for. The receiver
     * cancels a playlist's loads when an EPG update of that playlist starts, and cancelPendingEpg
     * cancels them all.
     */
    public final Map<ReloadKey, Job> epgJobs = new ConcurrentHashMap<>();
    /** The source mode the guide loads its EPG in; null until one is chosen (SourceMode.defaultMode then). */
    public SourceMode selectedSourceMode;
    /** The source mode captured when an EPG update started; the reload at its end uses it. */
    public SourceMode lastRequestedSourceMode;
    /** An EPG playlist override no guide load has applied yet; null when there is none. */
    public PendingEpgOverride pendingOverride;
    /** The guide's playlist selection with its EPG playlist overrides; null when none was made. */
    public EpgPlaylistSelection playlistSelection;

    /** Another name of getCurrentGroupAdapter: the shown group list's adapter, whose groups the receiver searches. */
    public SidebarGroupListAdapter getGroupList() {
        return getCurrentGroupAdapter();
    }

    /**
     * The playlist an id stands for: the playlist of the shown group with that id, else the id
     * itself, taken as a playlist id (a group across all playlists has no playlist of its own).
     */
    public long resolvePlaylistId(long id) {
        SidebarGroupListAdapter adapter = getGroupList();
        Long playlistId = adapter != null ? adapter.getPlaylistIdForGroup(id) : null;
        return playlistId != null && playlistId > 0L ? playlistId : id;
    }

    /**
     * The playlist whose EPG the guide shows for the group: the group's playlist
     * (resolvePlaylistId), else the session's active playlist, else fallback.
     */
    public long resolveEpgPlaylistId(long groupId, long fallback) {
        long playlistId = resolvePlaylistId(groupId);
        if (playlistId > 0L) {
            return playlistId;
        }
        long active = getSessionManager().getActivePlaylistId();
        return active > 0L ? active : fallback;
    }

    /**
     * The playlist's EPG override is recorded as -1 (excluded): by the pending override for its
     * base playlist, else by the playlist selection's override for that base.
     */
    public boolean isPlaylistExcluded(long playlistId) {
        long base = resolvePlaylistId(playlistId);
        PendingEpgOverride pending = pendingOverride;
        if (pending != null && resolvePlaylistId(pending.baseId) == base) {
            return pending.overridePlaylistId == -1L;
        }
        EpgPlaylistSelection selection = playlistSelection;
        Long override = selection != null ? selection.getOverridePlaylistId(base) : null;
        return override != null && override == -1L;
    }

    /** Another name of requestGuideReload: the guide is fetched again now; reason only goes to the log. */
    public void requestEpgRefresh(String reason) {
        requestGuideReload(reason);
    }

    /** Another name of clearSelection: the selected programme is dropped once the EPG changes. */
    public void resetSelection() {
        clearSelection();
    }

    /** Cancels every running EPG load (epgLoadJob and epgJobs) and the EPG refresh posted on the view. */
    public void cancelPendingEpg() {
        Job load = epgLoadJob;
        if (load != null) {
            load.cancel(null);
        }
        epgLoadJob = null;
        for (Job job : epgJobs.values()) {
            job.cancel(null);
        }
        epgJobs.clear();
        Runnable pending = pendingRunnable;
        View view = getView();
        if (pending != null && view != null) {
            view.removeCallbacks(pending);
        }
        pendingRunnable = null;
    }

    /**
     * Loads the guide again in the source mode: groupId names the group to show (-1 keeps the
     * selected one). The EPG override that asked for this reload is consumed with the captured
     * source mode.
     */
    public void reloadEpg(long groupId, SourceMode source) {
        selectedSourceMode = source;
        lastRequestedSourceMode = null;
        hasOverride = false;
        if (groupId >= 0L) {
            selectGroup(groupId);
        }
        reloadGuide(true);
    }

    /** Shows the programme guide in the source mode; its rows are redrawn with their time range. */
    public void showEpg(SourceMode source) {
        selectedSourceMode = source;
        showGuide();
        refreshGuide(true);
    }

    /**
     * Shows the group's EPG in the source mode: groupId is marked as the selected group, the guide
     * is redrawn, and focus goes to channelId's row when one is given (-1: none).
     */
    public void loadGroupEpg(long groupId, long channelId, SourceMode source) {
        selectedSourceMode = source;
        if (groupId >= 0L) {
            selectGroup(groupId);
        }
        refreshGuide(true);
        if (channelId >= 0L) {
            tryRequestFocusForChannel(channelId);
        }
    }

    /**
     * The guide's reload after an EPG update of playlistId, with the state captured when the update
     * ended. It runs only while the EPG version is still the one captured (a later reload counts it
     * up first) and the session still shows the captured playlist and layout; then the source mode
     * is taken, the EPG view's day is referenced at the time the guide shows (its window start, which the
     * load keeps: startTime, the timeline's position, follows no move of the window), the guide loads, and
     * focus goes back to the focused channel's row when the grid held it.
     */
    public void reloadEpgAfterUpdate(long groupId, SourceMode source, long sessionPlaylistId, boolean groupedMode,
                                     boolean allPlaylistsShown, long playlistId, long epgVersion, boolean previewShown,
                                     Long selectedPlaylist, boolean epgView, long startTime, boolean gridHadFocus,
                                     long focusedChannel) {
        if (getView() == null || !EpgVersion.counter.compareAndSet(epgVersion, epgVersion + 1)) {
            return;
        }
        if (getSessionManager().getActivePlaylistId() != sessionPlaylistId || isGroupedMode != groupedMode
                || allPlaylists != allPlaylistsShown) {
            // The session or layout changed since the update ended; that change loads the guide itself.
            return;
        }
        logEpg("reload after the EPG update of playlist " + playlistId + " (group " + groupId + ", selection "
                + selectedPlaylist + ", preview " + previewShown + ")");
        if (pendingPlaylistId == playlistId) {
            pendingPlaylistId = -1L;
        }
        selectedSourceMode = source;
        if (epgView) {
            epgState = new EpgState(guideState.loadStart);
        }
        fetchGuideData();
        Job load = bootstrapEpgShellJob;
        if (gridHadFocus && focusedChannel > 0L && load != null) {
            load.invokeOnCompletion(cause -> {
                if (cause == null && handler != null) {
                    handler.post(() -> tryRequestFocusForChannel(focusedChannel));
                }
                return Unit.INSTANCE;
            });
        }
    }

    /** Applies a cloud pull now that nothing loads: the stored pull is consumed and the groups load again. */
    public void refreshVisibleGroups() {
        pendingCloudPull = null;
        reloadGroups(false);
    }

    /** The loaded groups are out of date: the next group refresh loads them again. */
    public void invalidateGroupCache(String reason) {
        groupsDirty = true;
        groupsLoaded = false;
        logEpg("group cache invalidated: " + reason);
    }

    /** Redraws the channel navigator panel's rows, so they show the channels' changed metadata. */
    public void refreshChannelPanel() {
        ChannelNavigatorAdapter adapter = channelNavigatorAdapter != null ? channelNavigatorAdapter : activeChannelAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Redraws the group list after its groups changed. */
    public void notifyGroupsChanged(String reason) {
        logEpg("groups changed: " + reason);
        refreshGroups();
    }

    /**
     * Posts one group reload: a reload posted before and not run yet is replaced. It runs while
     * the groups are out of date, and restarts a load still running, which may have read them before
     * the change.
     */
    public void scheduleGroupRefresh() {
        Handler target = handler;
        if (target == null) {
            return;
        }
        Runnable previous = pendingGroupRefresh;
        if (previous != null) {
            target.removeCallbacks(previous);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (pendingGroupRefresh == this) {
                    pendingGroupRefresh = null;
                }
                if (groupsDirty && getView() != null) {
                    groupsDirty = false;
                    reloadGroups(true);
                }
            }
        };
        pendingGroupRefresh = task;
        target.post(task);
    }

    /**
     * Posts one guide reload on the view (pendingRunnable, which cancelPendingEpg drops): a reload
     * posted before and not run yet is replaced.
     */
    public void scheduleEpgRefresh() {
        View view = getView();
        if (view == null) {
            return;
        }
        Runnable previous = pendingRunnable;
        if (previous != null) {
            view.removeCallbacks(previous);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (pendingRunnable == this) {
                    pendingRunnable = null;
                }
                reloadGuide(true);
            }
        };
        pendingRunnable = task;
        view.post(task);
    }

    /**
     * The live group counts of the user's playlist are out of date: the per-group channel counts
     * (NetworkWarmer) when they are held for that playlist, and the user's live group menu.
     */
    public void invalidatePlaylistCounts(long userId, long playlistId) {
        if (NetworkWarmer.isCached(playlistId, userId)) {
            NetworkWarmer.warmUp();
        }
        Context context = getContext();
        if (context != null) {
            GroupMenuCache.getInstance(context).invalidateGroups(3, "LIVE", userId);
        }
    }

    /**
     * Checks the favourites group (-999) against its stored channel count (NetworkWarmer, as
     * EpgSessionCallback does): when the list shows it and it no longer belongs there, or the other
     * way round, the groups load again (force: even while a load runs).
     */
    public void refreshFavoriteGroupFlag(boolean force) {
        SessionManager session = getSessionManager();
        Integer count = NetworkWarmer.getKnownCount(session.getActiveUserId(), session.getActivePlaylistId(), -999L);
        if (count == null) {
            return;
        }
        boolean shouldShow = isFavoritesGroupVisible(count);
        favoritesVisible = shouldShow;
        if (shouldShow != isGroupVisible(-999L)) {
            reloadGroups(force);
        }
    }

    /**
     * Loads the group list again (see reloadGroups(boolean)) and runs onLoaded on the main thread
     * once that load has finished; a load that fails or is cancelled runs nothing.
     */
    public void reloadGroups(boolean force, Function0<Unit> onLoaded) {
        reloadGroups(force);
        Job load = bootstrapEpgShellJob;
        if (onLoaded == null || load == null) {
            return;
        }
        load.invokeOnCompletion(cause -> {
            if (cause == null && handler != null) {
                handler.post(() -> {
                    if (getView() != null) {
                        onLoaded.invoke();
                    }
                });
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * After a group reload a group change broadcast asked for: with keepSelection, the group selected
     * when the broadcast came (groupId) is selected again while the list still shows it; the guide
     * is redrawn for the reloaded groups.
     */
    public void onGroupsReloaded(boolean visibilityChanged, long groupId, boolean cloudPull, boolean keepSelection) {
        logEpg("groups reloaded (visibility " + visibilityChanged + ", cloud pull " + cloudPull + ")");
        if (keepSelection && groupId > 0L && isGroupVisible(groupId)) {
            selectGroup(groupId);
        }
        refreshGuide(true);
    }

    /**
     * Puts the favourite channels in the order stored for the user ("all_favorites_order",
     * DeviceUiUtils.loadFavoritesOrder, "channelId:sourceId" keys, built as DeviceUiUtils builds
     * them); channels without a stored place follow in their current order. Redraws the channel list
     * when it changed.
     */
    public void updateFavoritesOrderCacheFromPrefs(long userId, long playlistId) {
        Context context = getContext();
        List list = favoriteChannels;
        if (context == null || list == null || list.isEmpty()) {
            return;
        }
        List<String> order = DeviceUiUtils.INSTANCE.loadFavoritesOrder(context, userId);
        Map<String, Integer> rank = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            rank.put(order.get(i), i);
        }
        ArrayList<Object> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt(item -> {
            if (!(item instanceof ChaineTVEntity)) {
                return Integer.MAX_VALUE;
            }
            ChaineTVEntity channel = (ChaineTVEntity) item;
            Integer place = rank.get(DeviceUiUtils.INSTANCE.buildFavoriteKey(channel.id, channel.sourceId));
            return place != null ? place : Integer.MAX_VALUE;
        }));
        if (!sorted.equals(list)) {
            favoriteChannels = sorted;
            refreshChannelList();
        }
    }

    /**
     * An EPG preload request (ACTION_PRELOAD_EPG, from source) for the session's playlist: the guide
     * loads unless a load is running. A request for another playlist, or for a group other than the
     * selected one, is only logged.
     */
    public void preloadEpg(long playlistId, long groupId, String channelId, String source) {
        long active = getSessionManager().getActivePlaylistId();
        if ((playlistId != -1L && playlistId != active) || (groupId > 0L && groupId != selectedGroupId)) {
            logPreload("skipped (" + source + "): playlist " + playlistId + ", group " + groupId);
            return;
        }
        logPreload("guide (" + source + "): channel " + channelId);
        reloadGuide(false);
    }

    // ---- members the group load and the guide's popups call (ChannelGroupsLoader, EpgOptionsJob,
    // EpgFavoriteToggle, RecordingActionCallback, MenuButtonRefocusAction) ----

    /**
     * The groups a load settled on (ChannelGroupsLoader; key names the load's request and
     * playlist): they become the groups the group clicks and lookups read (groups). The group
     * list's adapter is left to the loader, which builds or clears it itself. The key and the
     * filter the groups were built with are kept (lastLoadedKey, lastLoadedFilter).
     */
    public void applyGroups(ReloadKey key, List<GroupEntity> visibleGroups) {
        groups = new ArrayList<>(visibleGroups);
        lastLoadedKey = key;
        lastLoadedFilter = currentFilterState();
        logEpg("groups applied: " + visibleGroups.size() + " (" + key + ")");
    }

    /** Another name of updateHeader: the header is redrawn after the group selection changed. */
    public void updateToolbar() {
        updateHeader();
    }

    /**
     * Loads the channel counts of the shown groups (CountMapLoader through NetworkWarmer's cache,
     * the favourites group -999 counted from the user's favourite channels) off the main thread;
     * the group list shows them while the screen's tag is still the one of this request.
     */
    public void prepareGroupChannels(long playlistId, long requestId, List<GroupEntity> groups) {
        if (groups.isEmpty()) {
            return;
        }
        long userId = getSessionManager().getActiveUserId();
        AppDatabase database = getDatabase();
        CountMapLoader loader = new CountMapLoader(playlistId, userId, database, new ArrayList<>(groups),
                () -> database.chaineFavoriteDao().countFavoriteChannels(userId, playlistId),
                NetworkWarmer.currentGeneration.get(), NetworkWarmer.currentVersion.get());
        int tag = currentTag;
        ExecutorsKt.asExecutor(Dispatchers.getIO()).execute(() -> {
            Map<Long, Integer> loaded;
            try {
                loaded = (Map<Long, Integer>) loader.call();
            } catch (Exception e) {
                logEpg("group counts of playlist " + playlistId + " (request " + requestId + ") failed: " + e);
                return;
            }
            Map<Long, Integer> counts = loaded;
            Handler target = handler;
            if (target == null) {
                return;
            }
            target.post(() -> {
                SidebarGroupListAdapter adapter = channelGroupAdapter;
                if (tag == currentTag && adapter != null) {
                    adapter.setCounts(counts);
                }
            });
        });
    }

    /** Marks the active group (activeGroupId, -1: none) in the shown group list again. */
    public void refreshSelection() {
        SidebarGroupListAdapter adapter = getCurrentGroupAdapter();
        if (adapter == null) {
            return;
        }
        long groupId = activeGroupId;
        if (groupId == -1L) {
            adapter.setSelection(null, null);
        } else {
            adapter.setSelection(adapter.getPlaylistIdForGroup(groupId), groupId);
        }
    }

    /**
     * Selects the group and moves focus to its row of the playlist's group list; the focus is a
     * restored one (restoringGroupFocus), so the shown group is not loaded again by it.
     */
    public void selectGroupAndFocus(long playlistId, GroupEntity group) {
        selectGroup(group);
        SidebarGroupListAdapter adapter = getCurrentGroupAdapter();
        RecyclerView list = recyclerViewChannelGroups;
        if (adapter == null || list == null) {
            return;
        }
        adapter.setSelection(playlistId, group.id);
        int position = adapter.indexOfGroupInPlaylist(playlistId, group.id);
        if (position >= 0) {
            restoringGroupFocus = true;
            focusGroupRow(list, position);
        }
    }

    /**
     * While the group list holds focus, focus goes back to the active group's row after the groups
     * loaded again; as a restored focus (restoringGroupFocus) it does not load the shown group again.
     */
    public void restoreGroupFocus() {
        RecyclerView list = recyclerViewChannelGroups;
        SidebarGroupListAdapter adapter = getCurrentGroupAdapter();
        if (list == null || adapter == null || !list.hasFocus()) {
            return;
        }
        int position = adapter.indexOfGroup(activeGroupId);
        if (position >= 0) {
            restoringGroupFocus = true;
            focusGroupRow(list, position);
        }
    }

    /** The success twin of resetGroupsUi: the group load has finished and no group load runs. */
    public void onGroupsLoaded() {
        groupsLoaded = true;
        groupsLoading = false;
        isGroupsLoading = false;
    }

    /** Another name of hideLoading: the guide's loading state ends (a load that found no groups). */
    public void finishEpgLoading() {
        hideLoading();
    }

    /** The programme's start and end, as getProgramBounds gives them for a playback. */
    public Pair<Long, Long> boundsOf(ProgramGuideSchedule schedule, long now) {
        return new Pair<>(schedule.startsAtMillis, schedule.endsAtMillis);
    }

    /**
     * A programme that is not live offers "switch and preview" only with the guide's preview on
     * (previewEnabled, refreshed from the settings; PlaybackStarter's preview also needs it); a null programme never.
     */
    public boolean canShowPreview(ProgramGuideSchedule program, long now) {
        return refreshPreviewEnabled() && program != null;
    }

    /** The channel order can't be changed from the options popup; nothing sets it yet. */
    public boolean channelOrderLocked;

    /**
     * Sizes the options popup's list for count rows, as the films' options popup does
     * (FilmOptionsPopupTask): at most five rows of epg_options_action_item_height plus the row gap
     * show, the list scrolls beyond that; no rows keep WRAP_CONTENT.
     */
    public void updateOptionsCount(RecyclerView list, int count) {
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height)
                + getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
        ViewGroup.LayoutParams params = list.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = count <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(count, 5) * rowHeight;
        list.setLayoutParams(params);
    }

    /**
     * The favourites cache (FavoritesManager) of the user's playlist was brought in line with the
     * stored favourites (FavoriteSyncStore, off the main thread): the cached favourites count
     * (NetworkWarmer, group -999) takes the stored one, so refreshFavoriteGroupFlag sees it.
     */
    public void onFavoriteSynced(long userId, long playlistId) {
        NetworkWarmer.updateCount(userId, playlistId, favoritesGroupId, getDatabase().chaineFavoriteDao().countFavoriteChannels(userId, playlistId));
    }

    /**
     * A favourite was added or removed and synced (EpgFavoriteToggle, on the main thread): the
     * favourites group is shown or hidden for its new count, the lists and the guide are redrawn,
     * and the toggle's loading state ends.
     */
    public void onFavoriteChanged(boolean removed, long userId, long playlistId) {
        logEpg("favourite " + (removed ? "removed" : "added") + " (user " + userId + ", playlist " + playlistId + ")");
        refreshFavoriteGroupFlag(false);
        refreshEpg();
        hideLoading();
    }

    /**
     * Opens the recording editor for the card's programme (create, or edit when the card has a
     * recording id), with the card's channel, group and programme as QuickRecordingRequest passes
     * them. labels: nothing the callers pass is read (null, or attachedLabels, which nothing sets).
     */
    public void openItem(TvMyWaveItem item, Object labels) {
        if (item == null || !isAdded()) {
            return;
        }
        QuickRecordingRequest request = new QuickRecordingRequest(item.getUserId(), item.getPlaylistId(),
                item.getChannelId(), item.getChannelTvgId(), item.getGroupId(), item.isCustomGroupContext(),
                item.getChannelName(), item.getChannelLogoUrl(), item.getDetailTitle(), item.getDetailDescription(),
                item.getDetailStartUtcMillis(), item.getDetailEndUtcMillis(), -1L, item.getLiveStreamUrl(),
                item.getDetailProgramIconUrl());
        Intent intent = request.toEditorIntent(requireContext());
        if (item.getRecordingId() > 0L) {
            intent.putExtra("extra_recording_id", item.getRecordingId());
        }
        startActivity(intent);
    }

    /** The value RecordingActionCallback's other kinds pass to openItem; nothing sets it, so null. */
    public Object attachedLabels;

    /** Opens the card's recording (its playback uri) in the external player. */
    public void playItem(TvMyWaveItem item) {
        openExternal(item != null ? item.getPlaybackUri() : null);
    }

    /** Opens the card's stream (its playback uri, else its live url) in the external player. */
    public void openChannel(TvMyWaveItem item) {
        openExternal(item != null ? item.resolveUrl() : null);
    }

    private void openExternal(String url) {
        if (url == null || url.trim().isEmpty() || !isAdded()) {
            return;
        }
        PlaylistUtils.openExternalPlayer(requireActivity(), null, url);
    }

    /**
     * Plays the card's recording (its playback uri) from its start on the main player, fullscreen:
     * the panel and the guide close, as openChannelFullscreen does for a live card.
     */
    public void watchFromStart(TvMyWaveItem item) {
        String url = item != null ? item.getPlaybackUri() : null;
        if (url == null || url.trim().isEmpty() || !isAdded()) {
            return;
        }
        startPlayback(buildMyWaveParams(item, url), "watchFromStart", false);
        showMyWavePanel(false);
        hideGuide();
    }

    /** The card's group: -999 for the favourites, a group id, or another value when it has none. */
    public static long customGroupId(TvMyWaveItem item) {
        return item.getGroupId();
    }

    /** A focus target waiting to be applied; a focus restore yields while it is set. Nothing sets it yet. */
    public Object pendingFocusTarget;

    /**
     * The recordings the guide shows record indicators for (GuideChannelViewHolder matches each on status, user,
     * playlist and channel). Nothing in this tree loads them into the guide yet, so the list stays empty.
     */
    public List<RecordingEntity> recordings = new ArrayList<>();

    // ---- the guide's static gates (ChannelGroupsLoader, EpgLoadCoroutine11, GroupMenuClickListener,
    // DialogActionClickListener, SportsEpgLoader, DialogActionListener), each on the check that the
    // same feature's gate makes elsewhere in the tree ----

    /**
     * Group management (rename, hide, delete, reorder a group) needs premium, as the settings' group
     * lists check it: GroupListFragment.isAccessGranted and GroupVisibilityListFragment.hasPremiumAccess,
     * PremiumManager.isSupported(); any failure (no application context yet) counts as no access.
     */
    private static boolean hasGroupManagementAccess() {
        try {
            return PremiumManager.getInstance(MyApplication.appContext()).isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Custom groups and the favourites system groups in the guide's group list need premium: the
     * group list is built with the favourites groups only with premium (AppUtils.hasPremiumAccess,
     * as isFavoritesGroupVisible reads it), and custom-group management sits behind the premium
     * gate (EpgClickListener2). Any failure counts as not premium.
     */
    public static boolean customGroupsEnabled() {
        try {
            return AppUtils.hasPremiumAccess(MyApplication.appContext());
        } catch (Exception e) {
            return false;
        }
    }

    /** The custom-group lookups of the channel options popup: the same check as customGroupsEnabled. */
    public static boolean isCustomGroupsEnabled() {
        return customGroupsEnabled();
    }

    /** The group menu's entries (GroupMenuClickListener kind 0): group management access. */
    public static boolean isGroupEditingAllowed() {
        return hasGroupManagementAccess();
    }

    /**
     * Hiding a group (SportsEpgLoader, checked before the save and again after it): group
     * management access, as GroupVisibilityTask2 checks hasPremiumAccess around the same save.
     */
    public static boolean isGroupEditingEnabled() {
        return hasGroupManagementAccess();
    }

    /**
     * Renaming a group (DialogActionClickListener kind 0): group management access, the check kind 2
     * of the same listener makes for the group list's rename (GroupListFragment.isAccessGranted).
     */
    public static boolean isEditingAllowed() {
        return hasGroupManagementAccess();
    }

    /**
     * Renaming a channel (DialogActionListener kind 2): the check the channel list's rename makes
     * (ClickHandler kind 1, ChannelVisibilityListFragment.isPremium): a lifetime premium that is
     * active; any failure counts as not premium.
     */
    public static boolean canEditChannels() {
        try {
            PremiumManager premium = PremiumManager.getInstance(MyApplication.appContext());
            return premium.isLifetime() && premium.isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stopping and deleting a recording from the guide (RecordingActionTask) and loading the
     * recordings' sessions (SessionCheckTask) need premium: the check the recording editor makes
     * (TvRecordingEditorActivity.hasActiveSubscription, PremiumManager.isPremiumActive); any
     * failure (no application context yet) counts as not premium.
     */
    public static boolean isRecordingEnabled() {
        try {
            return PremiumManager.getInstance(MyApplication.appContext()).isPremiumActive();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- the groups collection's state, for runSessionChange (EpgSessionChangeTask) ----

    /** True while a bootstrap collects the groups: set by fetchGuideData, cleared by runSessionChange. */
    public boolean isCollectingGroups;

    /** A groups request that waits for the running collection to end; runSessionChange takes it (null: none). */
    public ListenerList pendingGroupRequest;

    /** A group reload deferred until the running collection ends; runSessionChange takes it. */
    public boolean pendingGroupReload;

    /** Position of the selected group in the group list; -1 (RecyclerView.NO_POSITION) when none is known. */
    public int selectedGroupPosition = RecyclerView.NO_POSITION;

    /** The running group load of loadGroups (EpgGroupLoads), null before the first. */
    public Job groupsLoadJob;

    /** Key of the groups last applied (applyGroups), null before the first. */
    public ReloadKey lastLoadedKey;

    /** The filter (currentFilterState) the groups last applied were built with, null before the first. */
    public Boolean lastLoadedFilter;

    /**
     * The filter the guide's group lists are built with: whether custom groups are shown
     * (customGroupsEnabled), the setting ChannelGroupsLoader filters the groups by.
     */
    public static boolean currentFilterState() {
        return customGroupsEnabled();
    }

    /** Another name of applyGroups: a group load's listeners are done and its groups are applied. */
    public void applyFilterResult(ReloadKey key, List<GroupEntity> visibleGroups) {
        applyGroups(key, visibleGroups);
    }

    /**
     * The recording manager (DeviceCode on the application context, EpgFragmentAction kind 3) that the
     * options popup reads the running recordings through (loadEpgOptions).
     */
    @SuppressWarnings("unchecked")
    public final Lazy<DeviceCode> recordingRepositoryLazy = (Lazy) LazyKt.lazy(new EpgFragmentAction(this, 3));

    /**
     * The channel list that the options popup's rename, hide and order rows change (loadEpgOptions): the shown
     * favourites group (-999, the system group ChannelGroupsLoader picks; all favourites while isAllFavorites) with
     * the user's favourite channels of the active playlist in their order, or the selected custom group with the
     * channels of its live entries; each row is keyed by its channel id. The target is channelId's row (without
     * channelId, the row of the programme's channel number). Null for any other group, or when the channel is not in
     * the list. Reads the database: called off the main thread.
     */
    public ChannelMutationContext loadEntryContext(String channelId, ProgramGuideSchedule program) {
        String key = channelId;
        if ((key == null || key.isEmpty()) && program != null && program.program instanceof SimpleProgram) {
            SimpleChannel channel = ((SimpleProgram) program.program).getChannel();
            if (channel != null && channel.getLocalChannelId() != null) {
                key = String.valueOf(channel.getLocalChannelId());
            }
        }
        if (key == null) {
            return null;
        }
        long playlistId = getSessionManager().getActivePlaylistId();
        AppDatabase database = getDatabase();
        List<EpgChannelMutationItem> items = new ArrayList<>();
        ChannelMutationType type;
        long groupId;
        GroupEntity group = selectedGroup;
        long customGroupId = group != null && group.isCustom ? group.id : selectedGroupIsCustom ? activeGroupId : -1L;
        Long shownSystemGroup = ChannelState.INSTANCE.getSelectedGroupId();
        if (activeGroupId == -1L && (isAllFavorites || (shownSystemGroup != null && shownSystemGroup == -999L))) {
            type = isAllFavorites ? ChannelMutationType.ALL_FAVORITES_GROUP : ChannelMutationType.FAVORITES_GROUP;
            groupId = -999L;
            for (Object row : database.chaineFavoriteDao().getFavoritesOrdered(userId, playlistId)) {
                ChaineTVEntity channel = (ChaineTVEntity) row;
                items.add(new EpgChannelMutationItem(channel, String.valueOf(channel.id), null));
            }
        } else if (customGroupId > 0L) {
            type = ChannelMutationType.CUSTOM_GROUP;
            groupId = customGroupId;
            for (CustomGroupEntryEntity entry : database.customGroupEntryDao().getEntriesForGroup(groupId)) {
                if (entry.contentType == null || !"LIVE".equalsIgnoreCase(entry.contentType.trim())) {
                    continue;
                }
                ChaineTVEntity channel = findChannel((int) entry.contentId, userId, entry.playlistId);
                if (channel != null) {
                    items.add(new EpgChannelMutationItem(channel, String.valueOf(channel.id), entry.id));
                }
            }
        } else {
            return null;
        }
        for (EpgChannelMutationItem item : items) {
            if (key.equals(item.getChannelId())) {
                return new ChannelMutationContext(type, userId, playlistId, groupId, items, item, false);
            }
        }
        return null;
    }

    /**
     * Shows the action dialog (actionDialog) with one item, labelRes; choosing it runs action.
     * A dialog still showing is dismissed first.
     */
    public void showActionItem(int labelRes, Function0<?> action) {
        if (!isAdded()) {
            return;
        }
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(labelRes)}, (d, which) -> action.invoke())
                .create();
        actionDialog = dialog;
        dialog.show();
    }

    /**
     * Opens the recording editor for schedule's programme (as openItem does for a card): the active
     * user and playlist, the given channel, group, tvg id, name, logo, stream and server program id
     * (-1 when none), and the programme's title, description, icon and times. startUtcMillis and
     * endUtcMillis replace the programme's times unless mask marks them as defaulted (0x200, 0x400).
     */
    public static void startRecording(EpgFragment fragment, ProgramGuideSchedule schedule, int channelId, long groupId,
            boolean isCustomGroupContext, String channelTvgId, String channelName, String channelLogoUrl,
            String sourceUrl, long epgProgramId, long startUtcMillis, long endUtcMillis, int mask) {
        if (schedule == null || !fragment.isAdded()) {
            return;
        }
        SimpleProgram program = schedule.program instanceof SimpleProgram ? (SimpleProgram) schedule.program : null;
        long start = (mask & 0x200) != 0 ? schedule.startsAtMillis : startUtcMillis;
        long end = (mask & 0x400) != 0 ? schedule.endsAtMillis : endUtcMillis;
        SessionManager session = fragment.getSessionManager();
        QuickRecordingRequest request = new QuickRecordingRequest(session.getActiveUserId(), session.getActivePlaylistId(),
                channelId, channelTvgId, groupId, isCustomGroupContext, channelName, channelLogoUrl,
                schedule.displayTitle, program != null ? program.getDescription() : null, start, end, epgProgramId,
                sourceUrl, program != null ? program.getIconUrl() : null);
        fragment.trackScreen("recording-editor");
        fragment.startActivity(request.toEditorIntent(fragment.requireContext()));
    }

    /**
     * Focuses a guide row: true when the row view is a child of the guide grid and takes focus.
     */
    public boolean focusRow(View row, ProgramGuideGridView grid) {
        return row != null && grid != null && row.getParent() == grid && row.requestFocus();
    }

    /**
     * The custom-group pickers of the channel options popup (showOptionsPopup, CustomGroupRemovalAction kind 0, posted
     * after the options popup closes) open only while the app is in the foreground (isInBackground). Which rows
     * the options popup offers is decided when it is built (isCustomGroupsEnabled), not here.
     */
    public static boolean canShowPopups() {
        return !isInBackground();
    }

    /**
     * Dismisses the programme dialog (programDialog) when it is showing; restoreFocus says whether its
     * dismiss listener (OverlayDialogDismissListener) gives focus back to the programme.
     */
    public void dismissProgramDialog(boolean restoreFocus) {
        Dialog dialog = programDialog;
        if (dialog != null && dialog.isShowing()) {
            restoreProgramFocus = restoreFocus;
            dialog.dismiss();
        }
    }

    /** Back with the details open (EpgBackPressCallback): closes them, the programme dialog with its focus restored. */
    public void closeDetails() {
        detailsOpen = false;
        dismissProgramDialog(true);
    }

    /**
     * The guide's outermost level for back (EpgBackPressCallback): not inside a category, with the
     * category list holding focus.
     */
    public boolean isAtTopLevel() {
        View categoryList = categoryListView;
        return !insideCategory && categoryList != null && categoryList.hasFocus();
    }

    // playback:

    /** The local timeshift buffer's start (HlsTimeshiftCache.startSession) while it is pending. */
    public Deferred<Object> timeshiftStart;

    /** The local buffer the main player plays, until a stream that doesn't play through it releases it. */
    public PlaybackHandle timeshiftHandle;

    /**
     * The main player's item for params (startPlayback). With local timeshift on (TimeshiftPrefs), a live HTTP HLS
     * stream plays from the local buffer that HlsTimeshiftCache fills, so a pause plays on from where it stopped; the
     * item is set once the buffer holds its first segments, and the source plays itself when the buffer can't start.
     */
    public void setStreamItem(ExoPlayer target, PlaybackParams params) {
        Deferred<Object> pending = timeshiftStart;
        timeshiftStart = null;
        if (pending != null) {
            pending.cancel(null);
        }
        String url = params.videoUrl;
        Context context = getContext();
        String path = Uri.parse(url).getPath();
        if (context == null || !TimeshiftPrefs.isEnabled(context) || !isLiveBroadcast(params)
                || path == null || !path.toLowerCase(Locale.US).endsWith(".m3u8")) {
            releaseTimeshift();
            target.setMediaItem(buildMediaItem(url));
            return;
        }
        Context appContext = context.getApplicationContext();
        long token = playbackToken;
        Deferred<Object> start = CoroutineLauncher.async(lifecycleScope, Dispatchers.getIO(),
                (scope, continuation) -> HlsTimeshiftCache.INSTANCE.startSession(appContext, url, params.playlistId, url,
                        (kotlin.coroutines.Continuation<? super PlaybackHandle>) continuation), 2);
        timeshiftStart = start;
        start.invokeOnCompletion(cause -> {
            PlaybackHandle handle = cause == null ? (PlaybackHandle) start.getCompleted() : null;
            Handler main = handler != null ? handler : new Handler(Looper.getMainLooper());
            main.post(() -> onTimeshiftStarted(start, target, token, url, handle));
            return Unit.INSTANCE;
        });
    }

    /** Ends the local buffer's session (its downloads) once the main player plays a stream without it. */
    public void releaseTimeshift() {
        PlaybackHandle handle = timeshiftHandle;
        timeshiftHandle = null;
        if (handle != null) {
            HlsTimeshiftCache.INSTANCE.releaseSessionKey(handle);
        }
    }

    /** The buffer's start came back: the same playback still current plays the local playlist, or the source without it. */
    public void onTimeshiftStarted(Deferred<Object> start, ExoPlayer target, long token, String url, PlaybackHandle handle) {
        if (start != timeshiftStart || token != playbackToken || target != exoPlayer) {
            return;
        }
        timeshiftStart = null;
        if (timeshiftHandle != handle) {
            releaseTimeshift();
        }
        timeshiftHandle = handle;
        target.setMediaItem(handle != null ? MediaItem.fromUri(handle.getUri()) : buildMediaItem(url));
        target.prepare();
    }

    // recordings:

    /**
     * A My Wave card names a stored recording: the card loaders (SyncManager.recordingSection) set a
     * card's recording id from its stored row, and the other cards carry 0 or -1.
     */
    public boolean hasRecording(long recordingId) {
        return recordingId > 0L;
    }

    /** The guide's player reads no SMB share: a recording stored on one (smb://) opens in an external player. */
    public static boolean requiresExternalPlayer(String url) {
        return SmbBackupHelper.INSTANCE.isSmbUrl(url);
    }

    // films:

    // The guide opens in its EPG mode (rows of programmes) until its menu switches it (EpgMenuClickListener);
    // the guide's receivers and the manual EPG assignment's return state read viewMode.
    {
        viewMode = ViewMode.EPG;
    }

    /** The channel id (SimpleChannel.localChannelId) of the row a guide schedule belongs to; null when its programme names none. */
    public Integer getChannelPosition(ProgramGuideSchedule schedule) {
        SimpleChannel channel = schedule != null && schedule.program instanceof SimpleProgram ? ((SimpleProgram) schedule.program).getChannel() : null;
        return channel != null ? channel.getLocalChannelId() : null;
    }

    /** The playlist a guide row's channel comes from: its channel's source, else the part after '_' of its key ("channelId_sourceId"); -1 when neither. */
    public long resolveChannelId(String channelKey, ProgramGuideSchedule schedule) {
        SimpleChannel channel = schedule != null && schedule.program instanceof SimpleProgram ? ((SimpleProgram) schedule.program).getChannel() : null;
        if (channel != null && channel.getSourcePlaylistId() > 0L) {
            return channel.getSourcePlaylistId();
        }
        int split = channelKey != null ? channelKey.lastIndexOf('_') : -1;
        try {
            return split >= 0 ? Long.parseLong(channelKey.substring(split + 1)) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /** Runs an options-popup row's action (labelled labelRes) after the closing popup has gone, posted like postAction. */
    public void showTooltip(int labelRes, Function0<Unit> action) {
        post(() -> {
            if (isAdded()) {
                action.invoke();
            }
        });
    }

    // ---- guide7: members the guide's callbacks classes call (EpgFragmentCallbacks, EpgCallbacks, RemoteKeyHandler) ----

    /** The channels of the last history load (loadChannelHistory), newest first, for the history panel. */
    public List<ChaineTVEntity> channelHistory = new ArrayList<>();

    /** The history opens inline in the player overlay on a TV; elsewhere the separate history view is used. */
    public static boolean isInlinePanelSupported() {
        return isTelevision();
    }

    /**
     * The overlay's channel history panel (the channels watched before): shown and loaded for the current playback,
     * focused when focus is set. False when there is no overlay, panel or playback to show it for.
     */
    public boolean showChannelHistory(boolean focus) {
        PlayerOverlayViews views = currentOverlayViews();
        PlaybackParams params = currentPlayback();
        if (views == null || views.channelHistoryLayout == null || params == null) {
            return false;
        }
        views.channelHistoryLayout.setVisibility(View.VISIBLE);
        getPlayerViewModel().setHistoryPanelVisible(true);
        loadChannelHistory(params);
        if (focus) {
            views.channelHistoryLayout.requestFocus();
        }
        return true;
    }

    /**
     * Reads the stored channel history of params' playlist off the main thread into channelHistory; the history
     * panel then shows its list, or its empty message when there is none.
     */
    public void loadChannelHistory(PlaybackParams params) {
        Context context = getContext();
        if (context == null || params == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        ExecutorsKt.asExecutor(Dispatchers.getIO()).execute(() -> {
            List<ChaineTVEntity> history = app.epg3.AppUtils.loadChannelHistory(appContext, params.playlistId);
            handler.post(() -> {
                channelHistory = history;
                PlayerOverlayViews views = currentOverlayViews();
                View panelView = views != null ? views.channelHistoryLayout : null;
                if (panelView == null) {
                    return;
                }
                app.playback.SidePanelViews panel = new app.playback.SidePanelViews(panelView, 1);
                if (panel.loadingIndicator != null) {
                    panel.loadingIndicator.setVisibility(View.GONE);
                }
                if (panel.emptyMessageView != null) {
                    panel.emptyMessageView.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
                }
                if (panel.recyclerView != null) {
                    panel.recyclerView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        });
    }

    /** Local timeshift was turned off in the player's options (EpgCallbacks.applyFilter): the local buffer's session ends. */
    public void refreshFilter() {
        releaseTimeshift();
    }

    /** Plays params again on the main player (an option that changes how its stream plays); source names the caller. */
    public void updateOverlayChannel(PlaybackParams params, String source) {
        startPlayback(params, source != null ? source : "updateOverlayChannel", false);
    }

    /**
     * Focus goes back where it belongs once a panel, dialog or key the guide gave up on is done: to the guide while it
     * is shown, else to the player; closePanels first hides the overlay's side panels. True when a view took focus.
     */
    public boolean resetFocus(boolean closePanels) {
        if (closePanels) {
            hidePanels();
        }
        if (isGuideShown()) {
            return restoreFocus();
        }
        PlayerView view = playerView;
        return view != null && view.requestFocus();
    }

    /** Track choices are read from the settings again: the ones read before are forgotten (TrackPreferenceHelper keeps a value it finds no new one for). */
    public void prepareTrackSelection() {
        trackPreferences.audioPreference = null;
        trackPreferences.subtitlePreference = null;
    }

    /** The video size limits of this screen's display (DisplayModeController on the guide's player host). */
    public app.framerate.DisplayModeController getTrackSettings() {
        return new app.framerate.DisplayModeController(new app.epg3.PlayerHostAdapter(this));
    }

    /** A player that stopped (idle or failed) before the new track settings starts its playback again. */
    public void onTrackSettingsApplied() {
        ExoPlayer current = exoPlayer;
        if (current != null && current.getPlaybackState() == Player.STATE_IDLE) {
            refreshPlayer(true);
        }
    }

    /** The stream a decoder option restarts (EpgCallbacks.onSearchSubmit): the one playing, else params'; null when neither. */
    public String resolveSearchText(PlaybackParams params) {
        String url = currentStreamUrl;
        if (url == null || url.isEmpty()) {
            url = params.videoUrl;
        }
        return url == null || url.isEmpty() ? null : url;
    }

    /** The main player is released so that the restarted stream gets a player built with the changed decoder options. */
    public void prepareSearch(PlayerOverlayViews views) {
        ExoPlayer current = exoPlayer;
        if (current != null) {
            detachPlayer(current);
            releasePlayer(current);
        }
        releaseTimeshift();
    }

    /** Plays params on a new main player after a decoder option changed; true when the player was built. */
    public boolean performSearch(PlaybackParams params, String url, PlayerOverlayViews views) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        startPlayback(params, "decoderOptions", false);
        ExoPlayer current = exoPlayer;
        if (current != null && views != null && views.playerView != null) {
            views.playerView.setPlayer(current);
        }
        return current != null;
    }

    /** After the restart: the overlay shows params again, and the controls show or stay hidden. */
    public void applySearchResult(PlaybackParams params, boolean showControls, boolean refresh) {
        if (refresh) {
            refreshOverlay(currentOverlayViews());
        }
        setControlsVisible(showControls);
    }

    /** Seconds the player's info bar stays up: the player controls' auto-hide setting (AppUtils.getAutoHideSeconds). */
    public static int loadInfoDuration(Context context) {
        return app.core.AppUtils.getAutoHideSeconds(context);
    }

    /** The info bar shows params' channel and programme; unless keep is set it hides after seconds. */
    public void showChannelInfo(PlaybackParams params, int seconds, boolean keep) {
        PlayerOverlayViews views = currentOverlayViews();
        showChannelInfo(views, params);
        showProgramInfo(views, params);
        Handler target = handler;
        if (keep || target == null) {
            return;
        }
        target.postDelayed(() -> {
            if (infoBarHelper.hide()) {
                getPlayerViewModel().setInfoVisible(false);
            }
        }, Math.max(1, seconds) * 1000L);
    }

    /** The player's remote keys (RemoteKeyHandler with this screen's EpgCallbacks), made on the first channel key. */
    public app.playback.RemoteKeyHandler remoteKeyHandler;
    public app.epg3.EpgCallbacks playerCallbacks;

    /** The guide's player callbacks (EpgCallbacks, mode 0), made on first use. */
    public app.epg3.EpgCallbacks getPlayerCallbacks() {
        if (playerCallbacks == null) {
            playerCallbacks = new app.epg3.EpgCallbacks(this, 0);
        }
        return playerCallbacks;
    }

    /**
     * A channel key pressed in the guide while a channel plays in its player goes to the remote key handler, which runs
     * the action the remote mapping gives it (by default the next or previous channel). False for other keys, while
     * nothing plays, and while the grid pages through its rows with the channel keys itself.
     */
    public boolean handlePlayerKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if ((keyCode != KeyEvent.KEYCODE_CHANNEL_UP && keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN)
                || currentPlayback() == null || getContext() == null
                || (gridContainer instanceof ProgramGuideGridView && ((ProgramGuideGridView<?>) gridContainer).getFeatureNavigateWithChannelKeys())) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (remoteKeyHandler == null) {
                remoteKeyHandler = new app.playback.RemoteKeyHandler(requireContext());
            }
            remoteKeyHandler.handleNavigationKey(keyCode, getPlayerCallbacks());
        }
        return true;
    }

    /**
     * The guide's player plays the channel step rows after the one playing (-1: before it), around the ends of the
     * shown group, with the programme airing on it; false when the guide lists no other channel.
     */
    public boolean switchChannel(int step) {
        PlaybackParams playing = currentPlayback();
        int count = guideState.getChannelCount();
        if (playing == null || count < 2) {
            return false;
        }
        int index = -1;
        for (int i = 0; i < count && index < 0; i++) {
            SimpleChannel row = (SimpleChannel) guideState.getChannel(i);
            if (row != null && row.getVideoUrl().equals(playing.videoUrl)) {
                index = i;
            }
        }
        SimpleChannel next = (SimpleChannel) guideState.getChannel(((index < 0 ? 0 : index + step) % count + count) % count);
        if (next == null) {
            return false;
        }
        ProgramGuideSchedule airing = guideState.getCurrentProgram(next.channelId);
        if (airing != null && channelOf(airing) != null) {
            onScheduleClicked(airing);
        } else {
            fetchEpgEntry(this, String.valueOf(next.getName()), "", 0L, 0L, next.getLogoUrl(), next.getVideoUrl(),
                    String.valueOf(next.getLocalChannelId()), String.valueOf(next.getName()), true, next.getHasTimeshift(), false, false);
        }
        return true;
    }

    // ---- the guide player's overlay and top bar (part rec7) ----

    /** The top-bar buttons that get click actions (TvHelper.setClickAction) and their positions in MultiActionClickListener kind 5. */
    private static final int[] TOP_BAR_BUTTONS = {R.id.btnEPG, R.id.btnMultiScreen, R.id.exo_rew, R.id.exo_ffwd, R.id.btnRecord};
    private static final int[] TOP_BAR_POSITIONS = {0, 4, 6, 8, 12};

    /**
     * Lays the player overlay (epg_player_overlay, inflated on its first showOverlay) over the screen: its buttons
     * get their click actions when it inflates, and while it shows, the player draws in its player view (the
     * overlay's backdrop is opaque). The seek buttons step through seekHelper.
     */
    public void installPlayerOverlay(View root) {
        if (!(root instanceof ViewGroup) || overlayHolder != null) {
            return;
        }
        android.view.ViewStub stub = new android.view.ViewStub(requireContext(), R.layout.epg_player_overlay);
        ((ViewGroup) root).addView(stub, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stub.setOnInflateListener((inflatedStub, overlay) -> {
            bindTopBar(overlay);
            bindFullscreenButton(overlay);
            PlayerView overlayPlayerView = overlay.findViewById(R.id.player_view);
            overlay.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                boolean shown = overlay.getVisibility() == View.VISIBLE && overlayHolder != null && overlayHolder.visible;
                if (player != null && shown && overlayPlayerView.getPlayer() != player) {
                    PlayerView.switchTargetView(player, playerView, overlayPlayerView);
                } else if (player != null && !shown && overlayPlayerView.getPlayer() == player) {
                    PlayerView.switchTargetView(player, overlayPlayerView, playerView);
                }
            });
        });
        OverlayHolder holder = new OverlayHolder(stub);
        holder.enabled = true;
        overlayHolder = playerOverlay = overlay = holder;
        seekHelper = new SeekHelper(0);
        followRecordingChanges();
    }

    /**
     * While the view lives, the record control (recorder) reads its recording back on each recordings-changed
     * broadcast for its user and playlist (RecordingsChangedReceiver): a recording ended elsewhere (its stop alarm,
     * a card's stop) turns the control back to IDLE.
     */
    public void followRecordingChanges() {
        PlaybackHolder holder = recorder;
        if (holder == null) {
            return;
        }
        Context context = requireContext();
        com.albevo.wave_iptv.recording.RecordingsChangedReceiver receiver = new com.albevo.wave_iptv.recording.RecordingsChangedReceiver(holder);
        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.action.RECORDINGS_CHANGED");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        getViewLifecycleOwner().getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                context.unregisterReceiver(receiver);
            }
        });
    }

    /** Sets the top bar's click actions (kind 5 of MultiActionClickListener, one position a button) on overlay's buttons. */
    public void bindTopBar(View overlay) {
        app.epg3.EpgRefresher refresher = new app.epg3.EpgRefresher(this);
        for (int i = 0; i < TOP_BAR_BUTTONS.length; i++) {
            // The action type handed with a position is that position + 1 (ActionCodes: a code is never 0).
            app.epg.TvHelper.setClickAction(overlay.findViewById(TOP_BAR_BUTTONS[i]), TOP_BAR_POSITIONS[i] + 1,
                    new app.playback.IndexedItem(refresher, TOP_BAR_POSITIONS[i]), refresher);
        }
    }

    /** The top bar's guide button: the overlay closes and the guide shows over the player; false when the screen has no guide. */
    public boolean showEpgGuide(boolean animate) {
        if (getGuideContainer() == null) {
            return false;
        }
        hideOverlay(animate);
        showGuide();
        restoreDefaultFocus();
        return true;
    }

    /**
     * Runs a top-bar button's action between beginAction and endAction, as the record button's stop runs: the
     * button (buttonId) is kept for focus to come back to, and forgotten when the action answers FALSE (nothing
     * was shown). True when the action ran.
     */
    public static boolean runGuarded(int buttonId, EpgFragment fragment, Function0<?> action) {
        if (!fragment.isAdded()) {
            return false;
        }
        fragment.focusedTopButtonId = buttonId;
        long start = beginAction(fragment);
        try {
            if (Boolean.FALSE.equals(action.invoke())) {
                fragment.focusedTopButtonId = -1;
                return false;
            }
            return true;
        } finally {
            endAction(start, fragment);
        }
    }

    /**
     * The record button's request (ActionDispatcher kind 16): the programme of the live channel playing, with its
     * times, for the playback's user and playlist (else the session's); null when no live channel with a
     * programme plays.
     */
    public QuickRecordingRequest playingRecordingRequest() {
        PlaybackParams params = currentPlayback();
        long[] bounds = programBounds(params);
        Integer channelId = params == null ? null
                : params.actualChannelId > 0 ? Integer.valueOf(params.actualChannelId) : StringsKt.toIntOrNull(String.valueOf(params.channelId));
        if (bounds == null || !isLiveBroadcast(params) || channelId == null) {
            return null;
        }
        SessionManager session = getSessionManager();
        String title = params.epgProgramTitle != null && !params.epgProgramTitle.isEmpty() ? params.epgProgramTitle : params.programTitle;
        return new QuickRecordingRequest(params.userId > 0L ? params.userId : session.getActiveUserId(),
                params.playlistId > 0L ? params.playlistId : session.getActivePlaylistId(), channelId,
                params.epgChannelTvgId, params.actualGroupId, params.isCustomGroupContext, params.channelName,
                params.channelLogo, title, params.description, bounds[0], bounds[1], -1L, params.videoUrl, null);
    }

    // ---- opts7: the player's options dialog (PlayerAdvancedOptions), opened by the player's colour key mapping ----

    /** The player's options dialog over this screen's player (PlayerAdvancedOptions with the guide's EpgCallbacks), made on first use. */
    public app.playback.PlayerAdvancedOptions playerOptions;

    /** playerState follows the main player: active while params plays, item the playing params. */
    public void setPlayerState(PlaybackParams params, boolean active) {
        if (playerState == null) {
            playerState = new PlayerState();
        }
        playerState.item = params;
        playerState.active = active && params != null;
    }

    /** RemoteAction.SHOW_ADVANCED_CONTROLS: the player's options dialog; false while it can't show (no playback, the guide shown). */
    public boolean showPlayerOptions() {
        if (playerOptions == null) {
            playerOptions = new app.playback.PlayerAdvancedOptions(getPlayerCallbacks());
        }
        return playerOptions.showOptions(-1, false);
    }

    /**
     * A colour key pressed on the player runs the action the remote mapping gives that button for the player
     * (RemoteControlMapping.loadColorActions; blue shows the player's options by default), once a press.
     */
    public boolean handlePlayerColorKey(KeyEvent event) {
        app.remote.ColorButton button = app.remote.ColorButton.findByKeyCode(event.getKeyCode());
        Context context = getContext();
        if (button == null || context == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }
        return performRemoteAction(this, app.remote.RemoteControlMapping.loadColorActions(context).get(button));
    }

    // ---- misc8: the player options' reopen step and frame-rate reapply (PlayerAdvancedOptions, SettingsToggleListener) ----

    /** The display frame-rate requests of the guide's player surface (FrameRateManager), made on first use. */
    public app.epg3.FrameRateManager frameRateManager;

    /**
     * The options' reopen step: params plays again on fragment's main player (a preload when preload); reason names
     * the request in the playback log. Its only caller passes every flag false; flagB and flagC are not read.
     */
    public static void showChannel(EpgFragment fragment, PlaybackParams params, boolean preload, boolean flagB,
            boolean flagC, int reason) {
        fragment.startPlayback(params, "showChannel:" + reason, preload);
    }

    /**
     * The options' frame-rate toggle applies the playing video's frame rate to the player's surface again: with auto
     * on, the surface asks for the main player's video frame rate (FrameRateManager, forced); else its rate is cleared.
     */
    public void applyCurrentFrameRate(boolean auto) {
        Context context = getContext();
        PlayerView view = playerView;
        if (context == null || view == null || !(view.getVideoSurfaceView() instanceof android.view.SurfaceView)) {
            return;
        }
        android.view.Surface surface = ((android.view.SurfaceView) view.getVideoSurfaceView()).getHolder().getSurface();
        if (surface == null || !surface.isValid()) {
            return;
        }
        if (frameRateManager == null) {
            frameRateManager = new app.epg3.FrameRateManager(context);
        }
        frameRateManager.autoFrameRateEnabled = auto;
        androidx.media3.common.Format format = mainPlayer != null ? mainPlayer.getVideoFormat() : null;
        if (auto && format != null && format.frameRate > 0f) {
            frameRateManager.requestFrameRate(surface, format.frameRate, true, true);
        } else {
            frameRateManager.resetFrameRate(surface);
        }
    }

    // ---- overlay8: the guide's full-size player and its overlay, opened from the guide; full screen from the overlay ----

    /**
     * A click (or OK) on the airing programme of the live channel that plays in the guide's player: the guide hides,
     * the full-size player (player_view_epg) shows and takes focus, and the focus step (OverlayShowFocusTask) shows the
     * player's overlay. False when that channel does not play live here or the overlay can't inflate.
     */
    public boolean openFullPlayer(SimpleChannel channel, ProgramGuideSchedule program) {
        PlaybackParams playing = currentPlayback();
        OverlayHolder holder = overlayHolder;
        if (channel == null || program == null || !program.isCurrentlyAiring() || exoPlayer == null || playerView == null
                || !isLiveBroadcast(playing) || !channel.getVideoUrl().equals(playing.videoUrl)
                || holder == null || holder.getOrInflateView() == null) {
            return false;
        }
        View root = getView();
        View focused = root != null ? root.findFocus() : null;
        hideGuide();
        playerView.setVisibility(View.VISIBLE);
        playerView.setFocusable(true);
        playerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        playerView.requestFocus();
        focusPending = true;
        OverlayShowFocusTask task = new OverlayShowFocusTask(this, focused != null ? focused : playerView, false, currentOverlayViews(), 1);
        pendingFocusTask = task;
        playerView.post(task);
        return true;
    }

    /**
     * Back on the full-size player (with its overlay, or shown without it): the overlay closes and the guide shows
     * again, as the top bar's guide button does; false while neither shows.
     */
    public boolean closeFullPlayer() {
        OverlayHolder holder = overlayHolder;
        if ((holder == null || !holder.visible) && (playerView == null || !playerView.isShown())) {
            return false;
        }
        return showEpgGuide(false);
    }

    /** The overlay's full-screen button: the live channel playing opens in the full-screen player (FullscreenPlaybackAction). */
    public void bindFullscreenButton(View overlay) {
        View button = overlay.findViewById(R.id.btnFullscreen);
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            PlaybackParams playing = getPlaybackViewModel().selectedChannel.getValue();
            if (playing != null) {
                v.post(new app.epg3.DispatchRunnable(new app.epg3.FullscreenPlaybackAction(this, currentRequestId,
                        streamKeyOf(playing), playing, true), 1));
            }
        });
    }

    // ---- sportsrem8: the sports preview's session (PlaybackSession driven by app.epg3.PlaybackStarter) ----

    /** The sports preview's session while an event's details dialog holds one (SportsActionHandler's gate). */
    public app.playback.PlaybackSession playbackSession;
    /** A channel switch waiting on channelSwitchRunnable, and what it shows; a preview taking the player drops them. */
    public Object pendingChannelSwitch;
    public Object channelSwitchInfo;
    /** The programme shown for the main playback; a preview restores it on close. */
    public ProgramGuideSchedule currentProgram;
    /** The main playback's resume after a preview closes, held until the view is resumed. */
    public final PlaybackRestoreGate voiceInputPending = new PlaybackRestoreGate();

    /**
     * The event dialog's preview session on playerView: PlaybackStarter keeps what the main player plays now
     * (its stream, programme, volume, tracks, position) to restore it when the session closes; render gets the
     * session's states.
     */
    @Override
    public app.playback.PlaybackSession createSportsPreviewSession(PlayerView view, Function1<? super app.sports.SportsPreviewState, Unit> render) {
        if (!isAdded() || getView() == null || view == null) {
            return null;
        }
        refreshPreviewEnabled();
        ExoPlayer current = player;
        PlaybackParams params = currentPlayback();
        long[] bounds = programBounds(params);
        MediaItem item = current != null ? current.getCurrentMediaItem() : null;
        boolean playing = current != null && current.getPlayWhenReady();
        Ref.ObjectRef<app.playback.PlaybackSession> sessionRef = new Ref.ObjectRef<>();
        app.epg3.PlaybackStarter starter = new app.epg3.PlaybackStarter(this, sessionRef, view, getPlayingChannelId(),
                bounds != null ? bounds[0] : 0L, bounds != null ? bounds[1] : 0L, playing,
                current != null ? Float.valueOf(current.getVolume()) : null, view, new Ref.ObjectRef<>(), new Ref.ObjectRef<>(),
                current, item != null && item.localConfiguration != null ? item.localConfiguration.uri : null, true,
                currentPlaybackRequest, currentProgram, currentEpgProgram, catchupSourceName, catchupSourceId, catchupSourceIndex,
                currentStreamUrl, mainPlaybackActive, currentPlaybackRequest,
                current != null ? current.getTrackSelectionParameters() : null,
                current != null ? current.getPlaybackParameters() : null, playing,
                current != null ? current.getCurrentPosition() : 0L, true);
        app.playback.PlaybackSession session = new app.playback.PlaybackSession(view,
                LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), starter,
                state -> render.invoke(app.sports.SportsPreviewState.valueOf(state.name())));
        sessionRef.element = session;
        playbackSession = session;
        return session;
    }

    /** The preview's anchor view is still on this screen's window. */
    public static boolean isPlaybackRequestCurrent(EpgFragment fragment, View anchor, long channelId, long startTs, long endTs) {
        return fragment.isAdded() && fragment.getView() != null && anchor != null && anchor.isAttachedToWindow();
    }

    /** The playback request of a channel item, with the times and title of its programme when one is known. */
    public static PlaybackRequest buildPlaybackRequest(EpgFragment fragment, TvMyWaveItem item, ProgramGuideSchedule schedule) {
        PlaybackRequest request = new PlaybackRequest();
        request.channelId = String.valueOf(item.getChannelId());
        request.channelName = item.getChannelName();
        request.streamUrl = item.getLiveStreamUrl();
        request.logoUrl = item.getChannelLogoUrl();
        request.playlistId = item.getPlaylistId();
        request.isPreview = true;
        if (schedule != null) {
            request.startTime = schedule.startsAtMillis;
            request.endTime = schedule.endsAtMillis;
            request.programTitle = schedule.displayTitle;
        }
        return request;
    }

    /** A request plays when it has a stream and is not locked. */
    public static boolean isPlaybackAllowed(EpgFragment fragment, PlaybackRequest request) {
        return request != null && !request.isLocked && request.streamUrl != null && !request.streamUrl.trim().isEmpty();
    }

    /** The request's stream rebased as resolveStreamUrl(String) does; null without a stream. */
    public String resolveStreamUrl(PlaybackRequest request) {
        return request == null || request.streamUrl == null ? null : resolveStreamUrl(request.streamUrl);
    }

    /** Whether view keeps the last frame while its player is reset. */
    public static void configurePlayerView(PlayerView view, EpgFragment fragment, boolean keepContent) {
        if (view != null) {
            view.setKeepContentOnPlayerReset(keepContent);
        }
    }

    /** Plays url on the screen's player (made on first use), started when play. */
    public void playUrl(String url, boolean play) {
        Context context = getContext();
        if (context == null || url == null) {
            return;
        }
        ExoPlayer current = player != null ? player : exoPlayer;
        if (current == null) {
            if (trackSelector == null) {
                trackSelector = new DefaultTrackSelector(context);
            }
            current = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        }
        player = current;
        mainPlayer = current;
        current.setMediaItem(buildMediaItem(url));
        current.prepare();
        current.setPlayWhenReady(play);
        currentStreamUrl = url;
    }

    /** The playing programme and stream are forgotten (a preview takes the player). */
    public void clearPlaybackInfo() {
        currentMediaId = null;
        setPlayerState(null, false);
    }

    /** Track choices made for the previous stream are dropped. */
    public void clearTrackInfo() {
        ExoPlayer current = player;
        if (current != null) {
            current.setTrackSelectionParameters(current.getTrackSelectionParameters().buildUpon().clearOverrides().build());
        }
    }

    /** The preview's request becomes the screen's playback. */
    public boolean commitPlaybackRequest(PlaybackRequest request) {
        if (request == null || !isAdded()) {
            return false;
        }
        currentPlaybackRequest = request;
        return true;
    }

    /** The previewed item now plays: its stream is the screen's. */
    public void onItemStarted(TvMyWaveItem item) {
        setCurrentUrl(item.getLiveStreamUrl());
        logPlaybackSource("sportsPreview");
    }

    /** The main player's view shows again after a preview. */
    public void restoreMainUi() {
        PlayerView view = playerView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void applyPreparation(app.epg3.TvPlaybackPreparation preparation) {
        currentEpgProgram = preparation.schedule;
    }

    public void selectPlaybackRequest(PlaybackRequest request, boolean restart, boolean fromPreview) {
        currentPlaybackRequest = request;
        updatePlaybackUi();
    }

    public void applyRestoredRequest(PlaybackRequest request) {
        selectPlaybackRequest(request, false, false);
    }

    /** The player a preview committed becomes the main view's. */
    public void finishPlayerSwitch(ExoPlayer target) {
        attachPlayer(target);
        mainPlayer = target;
    }

    public void setCurrentProgram(ProgramGuideSchedule program) {
        currentProgram = program;
    }

    public void resetProgramInfo() {
        currentProgram = null;
        currentEpgProgram = null;
    }

    /** The player is released and forgotten. */
    public void clearPlayer() {
        releasePlayer(player);
    }

    public void updatePlaybackUi() {
        refreshOverlay(currentOverlayViews());
        updatePlayerControls();
    }

    /**
     * The main playback's resume after a preview: it runs now while the view is resumed (requestRestore gives
     * true), else once the view resumes; destroyed first, onCancel runs. reset drops one that waits.
     */
    public static final class PlaybackRestoreGate {
        private LifecycleOwner waitingOwner;
        private androidx.lifecycle.LifecycleEventObserver waiting;

        public void reset() {
            if (waitingOwner != null && waiting != null) {
                waitingOwner.getLifecycle().removeObserver(waiting);
            }
            waitingOwner = null;
            waiting = null;
        }

        public boolean requestRestore(Context context, LifecycleOwner owner, long channelId, long start, String url,
                PlaybackRequest request, Function0<?> onCancel, Function0<?> onReady) {
            reset();
            if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return true;
            }
            waitingOwner = owner;
            waiting = (source, event) -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    reset();
                    onReady.invoke();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    reset();
                    onCancel.invoke();
                }
            };
            owner.getLifecycle().addObserver(waiting);
            return false;
        }
    }

    // TV My Wave's "create recording" buttons (TvMyWaveClickListener kind 1):

    /**
     * The recording editor's result handler (EpgFragmentCallback kind 1): a saved recording's id
     * ("extra_recording_id") opens it on the TV My Wave page (showRecording).
     */
    @SuppressWarnings("unchecked")
    public final ActivityResultLauncher<Intent> recordingEditorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new app.epg3.EpgFragmentCallback(this, 1));

    /** The playlist whose editor createRecording opened and whose result has not come back; -1 when none. */
    public long awaitedRecordingPlaylistId = -1L;

    /** Another name of isActionAllowed, used by the create-recording buttons. */
    public boolean isActionPending(String action) {
        return isActionAllowed(action);
    }

    /** The editor that createRecording opened for playlistId is still open (its result has not come back). */
    public boolean isRecordingAwaited(long playlistId) {
        return playlistId != -1L && awaitedRecordingPlaylistId == playlistId;
    }

    /**
     * Opens the recording editor for a new recording of the user's playlist, no channel or programme given
     * (the editor offers the playlist's first channel, now, for an hour), through recordingEditorLauncher.
     */
    public void createRecording(long userId, long playlistId) {
        if (!isAdded()) {
            return;
        }
        awaitedRecordingPlaylistId = playlistId;
        trackScreen("recording-editor");
        recordingEditorLauncher.launch(new Intent(requireContext(), TvRecordingEditorActivity.class)
                .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", playlistId));
    }

    // ---- multiview8: the player overlay's multi-view tiles (MultiTileController; the top bar's multi-screen button,
    // EpgFragmentAction kind 4) ----

    /** The tile that waits for a channel from the guide (selectTile on an empty tile); -1 while none waits. */
    public int pendingTileIndex = -1;

    /**
     * Before the multi view starts (EpgFragmentAction kind 4) or a section opens: the players of an earlier multi
     * view's tiles are released and their views emptied (a fullscreen tile keeps its player).
     */
    public void releasePlayerViews(PlayerOverlayViews views) {
        pendingTileIndex = -1;
        for (app.playback.PlayerHolder tile : multiTileController.tiles) {
            if (!tile.fullscreen) {
                MultiTileController.releasePlayer(tile);
            }
        }
    }

    /**
     * The overlay holds the multi view: it no longer hides by itself, its grid shows, and the tile actions and player
     * errors (which read overlayBinding and tileController) reach this overlay and controller.
     */
    public void prepareMultiView(PlayerOverlayViews views) {
        restartHideTimer(false);
        overlayBinding = overlayHolder;
        tileController = multiTileController;
        if (views.multiScreenContainer != null) {
            views.multiScreenContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tile's tap (selectTile, from ClickDispatcher kind 27) on an empty tile of the active multi view: the tile waits
     * for a channel, the guide shows, and the channel chosen there plays in that tile (playInPendingTile). False for a
     * tile that plays, which takes focus instead.
     */
    public boolean waitForChannel(MultiTileController controller, int index) {
        app.playback.PlayerHolder tile = controller.getTile(index);
        if (!controller.active || tile == null || MultiTileController.hasContent(tile)) {
            return false;
        }
        pendingTileIndex = index;
        controller.focusIndex = index;
        showEpgGuide(false);
        return true;
    }

    /**
     * startPlayback's first step while a tile waits for a channel (selectTile): params plays in that tile on a player
     * of its own (heard while the tile has focus), the guide closes and the overlay shows the grid again. False when
     * no tile waits, and params plays on the main player.
     */
    public boolean playInPendingTile(PlaybackParams params) {
        int index = pendingTileIndex;
        pendingTileIndex = -1;
        MultiTileController controller = multiTileController;
        app.playback.PlayerHolder tile = controller.getTile(index);
        Context context = getContext();
        if (!controller.active || tile == null || tile.fullscreen || tile.playerView == null || context == null) {
            return false;
        }
        MultiTileController.releasePlayer(tile);
        ExoPlayer tilePlayer = new ExoPlayer.Builder(context).build();
        tilePlayer.addListener(new app.playback.PlayerErrorListener(controller, tilePlayer, controller.generation));
        tile.player = tilePlayer;
        tile.controls = params;
        tile.label = params.channelName;
        tile.playerView.setPlayer(tilePlayer);
        MultiTileController.applyTileVisibility(tile);
        tilePlayer.setMediaItem(buildMediaItem(params.videoUrl));
        tilePlayer.prepare();
        tilePlayer.setPlayWhenReady(true);
        hideGuide();
        showOverlay(false);
        PlayerOverlayViews views = currentOverlayViews();
        if (views != null) {
            MultiTileController.setOverlayVisible(views, controller.countActive() < Math.min(2, controller.tileCount));
        }
        controller.focusTile(index);
        return true;
    }

    /**
     * A tile's long press (FavoriteLongClickListener kind 1): a tile other than the main player's stops its channel
     * and shows empty again, ready for another (its tap picks one); the main player's tile and an empty tile stay.
     */
    public void onTileLongClick(int index) {
        MultiTileController controller = multiTileController;
        app.playback.PlayerHolder tile = controller.getTile(index);
        if (index <= 0 || tile == null || !MultiTileController.hasContent(tile)) {
            return;
        }
        controller.stopTile(tile);
        MultiTileController.animateTileVisibility(tile, index < controller.tileCount, false);
        PlayerOverlayViews views = currentOverlayViews();
        if (views != null) {
            MultiTileController.setOverlayVisible(views, controller.countActive() < Math.min(2, controller.tileCount));
        }
        controller.focusTile(index);
        controller.updateVolumes();
    }

    // ---- player11: the guide's preview switch (previewEnabled, read by canShowPreview and PlaybackStarter.isReady) ----

    /**
     * previewEnabled follows the live focus preview's scope in the settings: on when the scope covers the guide
     * (guide only, or guide and player EPG), off when it is disabled or covers only the player's EPG. Read again
     * each time a preview may start (the options popup's "switch and preview", the sports preview's session).
     */
    public boolean refreshPreviewEnabled() {
        Context context = getContext();
        int scope = context != null ? app.core.StringUtils.getFocusPreviewScope(context) : 1;
        previewEnabled = scope == 2 || scope == 4;
        return previewEnabled;
    }

    // ---- guide12: the preview player's audio events (GuidePlaybackAnalyticsListener) ----

    /** The playback whose audio was re-synchronised after a timestamp discontinuity (once per playback). */
    public long audioResyncToken = -1L;

    /**
     * The audio format of the playback changed (a stream's tracks are known): the audio track the user saved
     * (TrackPreferenceHelper's audio preference, from the settings) is selected when the player picked another one.
     */
    public static void updateAudioTracks(EpgFragment fragment, PlayerOverlayViews views) {
        ExoPlayer current = fragment.player;
        Context context = fragment.getContext();
        if (current == null || context == null || views == null) {
            return;
        }
        TrackPreferenceHelper preferences = fragment.trackPreferenceHelper;
        if (preferences == null) {
            preferences = fragment.trackPreferenceHelper = new TrackPreferenceHelper();
            preferences.loadAudioPreference(context);
        }
        if (preferences.audioPreference == null) {
            return;
        }
        app.playback.TrackOption best = TrackPreferenceHelper.findBestTrack(current, C.TRACK_TYPE_AUDIO, preferences.audioPreference);
        if (best != null && !best.group.isTrackSelected(best.trackIndex)) {
            TrackPreferenceHelper.overrideAudioTrack(current, best);
        }
    }

    /**
     * The audio sink saw its timestamps jump (a stream that restarts its clock): the player seeks to where it is,
     * which restarts the audio in step with the video; a playback is re-synchronised once.
     */
    public void handleAudioDiscontinuity() {
        ExoPlayer current = player;
        logPlaybackEvent("audio discontinuity");
        if (current == null || audioResyncToken == playbackToken || current.getPlaybackState() == Player.STATE_IDLE) {
            return;
        }
        audioResyncToken = playbackToken;
        current.seekTo(current.getCurrentPosition());
    }

    /** Any other audio sink error: the player goes on (the sink recovers), the error is logged with the playback. */
    public void handleAudioSinkError(Exception error) {
        logPlaybackEvent("audio sink error: " + error);
    }

    // ---- groups12: the group menu's gate (GroupMenuListener, type 0) ----

    /** The guide's group menu opens with group management access, the check its entries make (isGroupEditingAllowed). */
    public static boolean isGroupMenuEnabled() {
        return hasGroupManagementAccess();
    }

    // ---- groups12: keys held over the guide (SidebarGroupClickListener: a group row click while the centre key is held is dropped) ----

    /** Key codes pressed over the guide and not yet released (MainActivity2.dispatchKeyEvent). */
    public final java.util.Set<Integer> heldKeys = new java.util.HashSet<>();

    public boolean isKeyHeld(int keyCode) {
        return heldKeys.contains(keyCode);
    }

    /** A key down marks its key held; its release or cancel frees it. */
    public void onActivityKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
            heldKeys.add(event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            heldKeys.remove(event.getKeyCode());
        }
    }

    // ---- guideopts12: the options popup's channel rows (ChannelMenuAction kinds 3 and 2) ----

    /**
     * A time of the day the guide shows: the chosen day's anchor (epgState, set by onDateChanged), else now, as
     * the guide opens on today (loadChannels without a chosen day loads today's).
     */
    public Long selectedTimeMs() {
        return epgState != null ? epgState.referenceTime : System.currentTimeMillis();
    }

    /**
     * The popup's channel rows change the channels the guide shows today (the job sets the rows again for the
     * clock's day): they are restricted while the guide shows another day than today, timeMs being a time of the
     * shown day (in the guide's zone).
     */
    public boolean isTimeRestricted(long timeMs) {
        ZoneId zone = getConfiguredZone();
        return !Instant.ofEpochMilli(timeMs).atZone(zone).toLocalDate().equals(LocalDate.now(zone));
    }

    /** Tells that the popup's channel rows act on today's guide only. */
    public void showRestrictedToast() {
        kotlin.collections.unsigned.CommonHelpers.toast(this, R.string.guide_channel_edit_today_only, 0);
    }

    /** The guide's reorder starts (app.sports.EpgCoroutine): state's rows are the ones moved, a hint tells the keys. */
    public void startReorder(EpgChannelReorderState state) {
        reorderState = state;
        reorderVersion++;
        showReorderedRows();
        kotlin.collections.unsigned.CommonHelpers.toast(this, R.string.guide_channel_order_hint, 0);
    }

    /**
     * While the guide reorders (reorderState), it takes the keys: up and down move the selected channel one row,
     * OK / Enter saves the order, Back cancels it (the group loads again in its stored order).
     */
    public boolean handleReorderKey(KeyEvent event) {
        EpgChannelReorderState state = reorderState;
        if (state == null) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
            List<EpgChannelMutationItem> items = new ArrayList<>(state.getVisibleItems());
            int from = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getChannelId().equals(state.getSelectedChannelId())) {
                    from = i;
                }
            }
            int to = from + (key == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            if (from >= 0 && to >= 0 && to < items.size()) {
                items.add(to, items.remove(from));
                reorderState = state.copy(state.getContext(), state.getHiddenItems(), state.getInitialVisibleChannelIds(),
                        state.getSchedulesByChannelId(), state.getPreservedScrollUtcMillis(), state.getSelectedChannelId(), items);
                reorderVersion++;
                showReorderedRows();
            }
        } else if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
            CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(this), null,
                    (scope, continuation) -> app.sports.EpgCoroutineKt.saveChannelOrder(this, state, (kotlin.coroutines.Continuation) continuation), 3);
        } else if (key == KeyEvent.KEYCODE_BACK) {
            endReorder();
        }
        return true;
    }

    /** The reorder's rows in their new order, with the programmes the guide showed, for the reorder's day. */
    private void showReorderedRows() {
        EpgChannelReorderState state = reorderState;
        List<Object> rows = new ArrayList<>();
        for (EpgChannelMutationItem item : state.getVisibleItems()) {
            for (Object row : getGuideSnapshot().getChannels()) {
                if (row instanceof SimpleChannel && Integer.valueOf(item.getEntity().id).equals(((SimpleChannel) row).getLocalChannelId())) {
                    rows.add(row);
                }
            }
        }
        ZoneId zone = getConfiguredZone();
        applyGuideData(this, rows, state.getSchedulesByChannelId(),
                Instant.ofEpochMilli(state.getPreservedScrollUtcMillis()).atZone(zone).toLocalDate());
        refreshEpg();
    }

    /** The reorder ends: the shown group loads again in its stored order. */
    public void endReorder() {
        reorderState = null;
        reorderVersion++;
        loadChannels(selectedDate);
    }

    // ---- player: the playback's startup timeout (app.ui.DispatchTask kind 7, cancelled by GuidePlaybackAnalyticsListener) ----

    /** How long a started stream may go without its first frame before its startup watchdog fires. */
    public static final long STARTUP_TIMEOUT_MS = 15_000L;

    /** True while releasePlayer releases a player (the startup watchdog leaves such a player alone). */
    public boolean playerIsReleasing;

    /**
     * startPlayback posts the startup watchdog of the playback it starts (token, target) for url; a later start
     * replaces it (the replaced one finds itself no longer registered and does nothing).
     */
    public void postStartupTimeout(ExoPlayer target, String url) {
        Ref.ObjectRef<Runnable> watchdog = new Ref.ObjectRef<>();
        watchdog.element = watchdogRunnable = new app.ui.DispatchTask(this, playbackToken, watchdog, target, 7);
        pendingUrl = url;
        handler.postDelayed(watchdog.element, STARTUP_TIMEOUT_MS);
    }

    /** The first frame is shown: the startup watchdog is taken off the handler. */
    public void cancelStartupTimeout() {
        if (watchdogRunnable != null) {
            handler.removeCallbacks(watchdogRunnable);
        }
        watchdogRunnable = null;
    }

    // ---- pending: the guide's pending action, run once the first frame of its target's playback shows (GuidePlaybackAnalyticsListener) ----

    /** A pending action's target is current while it is the playing player, playback token, stream URL or channel. */
    public boolean isTargetCurrent(Object target) {
        return target != null && (target == exoPlayer || target.equals(playbackToken) || target.equals(currentStreamUrl)
                || (playerState != null && target == playerState.item));
    }

    /** The pending action runs with argument, posted on the guide's handler; it stays kept until EpgFragmentFunction kind 22 clears it. */
    public void runPendingAction(Object argument) {
        PendingAction action = pendingAction;
        handler.post(new PendingAction(action.target, argument, action.extra, action.kind));
    }

    // lock: the group-open PIN step (GroupUnlockCallback, GuardedActionCallback mode 0, UnlockCancelCallback)

    /** Group open requests and the groups unlocked with the PIN in this guide (keys pair the user id with the group id). */
    public final BitrateSample requestGuard = new BitrateSample();

    /** The active profile unlocked the group with its PIN in this guide; group ids are unique, so the playlist is not needed. */
    public boolean isGroupUnlocked(long groupId, Long playlistId) {
        return !requestGuard.isGroupLocked(getSessionManager().getActiveUserId(), groupId);
    }

    /** The guide shows: added, not hidden and its view on screen. */
    public boolean isScreenVisible() {
        return isVisible();
    }

    /** The opened group replaces a delayed group load still queued (openGroup's first step). */
    public void clearPendingGroup() {
        View root = getView();
        if (root != null) {
            root.removeCallbacks(pendingGroupFocus);
            root.removeCallbacks(pendingGroupLoad);
        }
        pendingGroupFocus = null;
        pendingGroupLoad = null;
    }

    /** The group whose PIN was just given opens: a delayed group load still queued is dropped. */
    public void clearParentalPrompt() {
        clearPendingGroup();
    }

    /** Redraws the group list; the reason only goes to the log. */
    public void refreshGroups(String reason) {
        logFocus("refreshGroups: " + reason);
        refreshGroups();
    }

    // ---- part reminders: the due-reminder check (EpgCoroutineTask kind 5) and what the reminder popup reads ----

    /** The pending reminder check on the guide's handler; onDestroyView takes it off with the handler's other work. */
    private Runnable reminderCheck;

    /**
     * Checks the active user's reminders after delayMillis, in place of a check already pending: the due one (the
     * first active reminder whose time has come) and the next one (the first still to come) are read off the main
     * thread, then EpgCoroutineTask kind 5 runs with them on the main thread. It shows the due one, or checks again
     * when the next one is due. While a due one is shown, the check runs again a minute later, so that a snoozed
     * reminder, or another one, is still seen.
     */
    public void scheduleReminderCheck(long delayMillis) {
        if (reminderCheck != null) {
            handler.removeCallbacks(reminderCheck);
        }
        reminderCheck = () -> {
            reminderCheck = null;
            if (getContext() == null) {
                return;
            }
            long userId = getSessionManager().getActiveUserId();
            AppDatabase database = getDatabase();
            ExecutorsKt.asExecutor(Dispatchers.getIO()).execute(() -> {
                long now = System.currentTimeMillis();
                ReminderEntity due = null;
                for (Object row : database.reminderDao().findDue(userId)) {
                    ReminderEntity reminder = (ReminderEntity) row;
                    if (reminder.scheduledAt != null && reminder.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli() <= now) {
                        due = reminder;
                        break;
                    }
                }
                List next = database.reminderDao().findByUserAndType(userId,
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneOffset.UTC));
                ReminderEntity dueReminder = due;
                ReminderEntity nextReminder = next.isEmpty() ? null : (ReminderEntity) next.get(0);
                handler.post(() -> {
                    new app.sports.EpgCoroutineTask(5, this, dueReminder, nextReminder).run();
                    if (dueReminder != null && getView() != null) {
                        scheduleReminderCheck(60_000L);
                    }
                });
            });
        };
        handler.postDelayed(reminderCheck, delayMillis);
    }

    /**
     * Where a snoozed reminder moves: the start of its programme (reminderStartMillis). 0 when that is unknown;
     * ReminderActionListener takes it, like a start already past, as nothing left to snooze to.
     */
    public static long snoozeTargetTime(ReminderEntity reminder) {
        return reminderStartMillis(reminder);
    }

    /**
     * The reminded channel: its number (channelId, else the number in contentId) in the reminder's playlist of its
     * user; null when unknown or not stored. Reads the database: call off the main thread.
     */
    public ChaineTVEntity findReminderChannel(ReminderEntity reminder) {
        Integer number = reminder.channelId > 0L ? Integer.valueOf((int) reminder.channelId)
                : reminder.contentId != null ? StringsKt.toIntOrNull(reminder.contentId) : null;
        return number != null ? findChannel(number, reminder.userId, reminder.playlistId) : null;
    }

    // guideplay: the guide row of a channel fetchEpgEntry plays
    /** The guide row that streams videoUrl with the local channel id streamId, null when the guide lists none. */
    public SimpleChannel findGuideRow(String videoUrl, String streamId) {
        for (Object row : guideState.getChannels()) {
            SimpleChannel channel = (SimpleChannel) row;
            if (channel.getVideoUrl().equals(videoUrl) && String.valueOf(channel.getLocalChannelId()).equals(streamId)) {
                return channel;
            }
        }
        return null;
    }
}
