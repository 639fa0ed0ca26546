package com.albevo.wave_iptv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import app.core.PlayerSettings;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.dao.PlaybackWatcher;
import app.dao.SessionUpdateHelper;
import app.diagnostics.SeekKeyHandler;
import app.epg2.SubtitlePlaybackSelection;
import app.epg2.ExternalIdResolver;
import app.epg2.SyncState;
import app.epg3.ContentLoadTask;
import app.epg3.SubtitleLoadTask;
import app.epg3.DialogClickListener3;
import app.ui.ContentType;
import app.core.MenuCallback;
import app.epg3.AdvancedOptionToggle;
import app.epg3.ClockOverlayClickListener;
import app.epg3.ConditionSupplier;
import app.epg3.ControlsVisibilityListener;
import app.epg3.FrameRateManager;
import app.epg3.EpisodeLoadRunnable;
import app.epg3.TimestampedEpisodeProgressSaver;
import app.epg3.FilmProgressSaver;
import app.epg3.HevcDecoderSelector;
import app.epg3.OptionClickListener;
import app.epg3.PlayerActionClickListener;
import app.epg3.PlayerActionRunnable;
import app.epg3.PlayerAnalyticsListener;
import app.epg3.PlayerClickListener;
import app.epg3.PlayerErrorListener;
import app.epg3.PlayerEventListener;
import app.epg3.PlayerKeyListener;
import app.epg3.PlayerFallbackRenderersFactory;
import app.epg3.PlayerStateListener;
import app.epg3.PlayerStateListener3;
import app.epg3.SpeedAndReadyListener;
import app.epg3.PlayerTask;
import app.epg3.PlayerTickTask;
import app.epg3.RelatedItemsAdapter;
import app.epg3.SubtitleLanguageListener;
import app.epg3.SubtitleTrack;
import app.epg3.TrackDescriptor;
import app.epg3.VideoPlayerActionTask;
import app.epg3.VideoStartTask;
import app.focus.VodPauseController;
import app.framerate.FrameRateEstimator;
import app.player.PositionTracker;
import app.privavia.sync.AutoSeekListener;
import app.ratings.RequestParams;
import app.subtitle.SubtitlePaddingController;
import app.subtitles.ConnectionPrefs;
import integration.IntegrationStore;
import keys.SeekKeyListener;
import overlay.PlaybackOverlay;
import panels.PlaybackPanel;
import listeningActive.TrackPair;
import stalker.StalkerUtils;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most fields are public because helper tasks and listeners in other packages read and write them
 * directly. Changing a field's meaning therefore reaches beyond this class, so check every user of
 * the field first.
 */
public class VideoPlayerActivity extends BaseActivity {

    // Shared workers of the player screen and its tasks.
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    /**
     * Both single-thread executors run their tasks one at a time, in the order they were
     * submitted. This differs from the cached pool above, where loaders, savers and subtitle
     * searches may run in parallel and finish in any order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();
    public static final ExecutorService G4 = Executors.newSingleThreadExecutor();
    /**
     * Holds the media3 encoding constants for compressed multichannel audio, from AC-3 through
     * Dolby TrueHD, in this fixed order. They are not key codes, whatever the name suggests.
     */
    public static final int[] SEEK_KEY_CODES = {
            C.ENCODING_AC3, C.ENCODING_E_AC3, C.ENCODING_E_AC3_JOC, C.ENCODING_AC4, C.ENCODING_DTS, C.ENCODING_DTS_HD, C.ENCODING_DOLBY_TRUEHD};

    /**
     * Bound for the audio offset: clampOffset keeps any requested value within plus or minus 10
     * seconds before applyOffset stores it.
     */
    private static final long MAX_OFFSET_MS = 10000L;
    /**
     * Wider bound used by clampSeekOffset: plus or minus 30 seconds. For example, a request of
     * 45000 ms becomes 30000 ms.
     */
    private static final long MAX_SUBTITLE_OFFSET_MS = 30000L;
    /**
     * One private preferences file holds per-content positions and durations ("position_",
     * "duration_"), offsets, remembered subtitle and audio languages ("subtitle_", "audio_"),
     * start stamps and the global resize mode. Keep the key prefixes in step with every reader.
     */
    private static final String PREFS = "PlayerPreferences";

    /**
     * Every delayed UI task (auto-hide, refreshes, retries, watchdog) is posted here. onDestroy
     * clears all of them with a single removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Aliases of the same objects, not copies. Removing callbacks through mainHandler also removes
     * them from handler, and the two executor fields below are the shared cached pool.
     */
    public final Handler mainHandler = handler;
    public final ExecutorService backgroundExecutor2 = backgroundExecutor;
    public final ExecutorService ioExecutor = backgroundExecutor;

    // Player and its helpers.
    public ExoPlayer player;
    /**
     * Set and cleared together with player in initializePlayer and releasePlayer, so the two
     * always refer to the same instance or are both null.
     */
    public ExoPlayer activePlayer;
    /**
     * Built anew for each player instance. Track dialogs, subtitle rows, audio offload and
     * saved-language restores all change its parameters, and those changes are lost when
     * reinitializePlayer builds a new selector.
     */
    public DefaultTrackSelector trackSelector;
    public MediaSource.Factory mediaSourceFactory;
    /**
     * applySubtitleOffset pushes the offset into this renderer, in microseconds, only once the
     * field has been set.
     */
    public OffsetTextRenderer subtitleRenderer;
    /**
     * Device audio capabilities captured in onCreate. createPlayerAudioSink uses them only while
     * passthrough is enabled.
     */
    public AudioCapabilities audioCapabilities;
    public Format currentFormat;
    public PlaybackWatcher activeSession;
    public PositionTracker pipHelper = new PositionTracker();
    public FrameRateEstimator frameMetadataListener;
    public SeekKeyHandler eventLogger;
    public SubtitlePaddingController controlsHelper;
    public VodPauseController loadingHelper;
    public AutoSeekListener episodeCache2;
    /**
     * Its generation field is the single counter that both fetchSubtitles and RequestTracker.next
     * increment. Searches and downloads therefore share one sequence, and any newer request of
     * either kind makes older ids stale.
     */
    public SyncState languageRepository = new SyncState();
    public FrameRateManager episodeAdapter;
    public RelatedItemsAdapter relatedAdapter;
    public RelatedItemsAdapter refresher;
    public AppDatabase database;
    public SourceFlags analyticsHelper = new SourceFlags();
    public Object dialogHelper;
    /**
     * Two separate ViewRevealer instances with identical behaviour. Each one only sets alpha and
     * visibility and, on request, moves focus.
     */
    public final ViewRevealer focusHelper = new ViewRevealer();
    public final ViewRevealer seasonCallback = new ViewRevealer();
    public Object activeSegment;
    public Object cachedData;
    public String currentStreamInfo;
    public Object serieDetails;
    public Map seasonMap;
    /**
     * The single side-loaded subtitle attached to every MediaItem that startPlayback builds.
     * resetPendingMedia clears it whenever the content changes, so a new episode, film or channel
     * starts without it.
     */
    public MediaItem.SubtitleConfiguration subtitleConfig;

    // Views.
    public PlayerView playerView;
    /**
     * The film info container. isDetailShowing and showInfoOverlay treat its visibility as whether
     * the detail card is open.
     */
    public View controlsCard;
    public View controlsOverlay;
    public View anchorView;
    public View aspectRatioButton;
    public View audioButton2;
    public View autoplayButtonContainer;
    public View episodeList;
    public View episodeList2;
    public View episodeList3;
    public View loadingView;
    public View menuView;
    public View subtitleView;
    public TextView bufferingText;
    public TextView clockOverlayView;
    public TextView dateTimeView;
    public TextView filmNameView;
    public TextView synopsisView;
    public SynopsisAutoScrollView synopsisScrollView;
    public DefaultTimeBar progressTimeBar;

    // Dialogs.
    public AlertDialog activeDialog;
    /**
     * Holds the advanced options dialog only while it is shown. Its dismiss listener resets the
     * field to null.
     */
    public AlertDialog activeSecondaryDialog;
    public Dialog activeDialog2;
    public Dialog errorDialog;

    // Content being played.
    public FilmEntity film;
    public EpisodeEntity currentEpisode;
    /**
     * -1 means no film. Live detection requires this value, and for live content getContentId
     * therefore yields "-1".
     */
    public int filmId = -1;
    public int serieId = -1;
    /**
     * A non-empty value is what marks the session as a series, both in onCreate and in
     * startEpisodeFromIntent.
     */
    public String episodeId;
    public long userId = -1L;
    public long playlistId = -1L;
    public long contentId;
    public String liveChannelId;
    /**
     * Holds the stream URL, not a title: onCreate fills it from the "videoUrl" extra, and
     * startPlayback overwrites it with each URL it plays.
     */
    public String contentTitle;
    public String currentTitle;
    public String seriesTitle;
    public String audioLanguage;
    public String currentLanguage2;
    public String backdropUrl;
    public String cachedFilmKey;
    /**
     * The URL most recently passed to startPlayback. Retries, subtitle reloads, reinitializePlayer
     * and the .ts/.m3u8 fallback all restart from it.
     */
    public String currentUrl;
    /**
     * Set by tryFallbackSource to the URL in use before the swap. isSameSource compares currentUrl
     * with it.
     */
    public String originalUrl;
    public String openSubtitlesFileId;
    public String currentSubtitleKey;
    public String lastErrorMessage;
    public int currentSeason = -1;
    public boolean isSeries;
    public boolean isLive;
    public boolean isCatchup;
    /**
     * Season number mapped to that season's episodes in play order. findNextEpisode and
     * selectEpisodeIndex rely on that order and never cross into another season.
     */
    public Map episodesBySeason;
    public final HashSet<Integer> loadedEpisodeIds = new HashSet<>();
    /**
     * Downloaded subtitles keyed by OpenSubtitles file id. resetPendingMedia clears this map when
     * the content changes.
     */
    public final HashMap activeItems = new HashMap();
    /**
     * Downloaded subtitles keyed by language. A later download in the same language replaces the
     * earlier entry.
     */
    public final HashMap subtitleTracksByLanguage = new HashMap();
    public ArrayList cachedCandidates;

    // Tasks.
    public PlayerTickTask autoHideRunnable;
    /**
     * The progress-tracking tick task. It is non-null only while posted, and startProgressTracking
     * and cancelPendingTask rely on that to keep at most one running.
     */
    public PlayerTickTask contentAdapter;
    public PlayerActionRunnable progressTask;
    public PlayerActionRunnable retryRunnable;
    public Runnable audioFocusHelper;
    public Runnable episodeResolver;
    public Runnable hideControlsTask;
    /**
     * The auto-hide task. scheduleAutoHide always removes it before posting it again, so at most
     * one hide is ever pending.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    public Runnable pendingSwitchTask;
    public PlayerActionRunnable resumeTask;
    public PlayerActionRunnable seekTask;

    // Playback state.
    public boolean finishing;
    /**
     * Set by onStop and cleared by onStart, so it is true while the activity is not visible.
     */
    public boolean stopped;
    public boolean isBuffering;
    public boolean isBuffering2;
    public boolean isChanging;
    public boolean isClosing;
    /**
     * True only during releasePlayer, between the position save and the release of the player.
     */
    public boolean isReleasing;
    /**
     * Set by releasePlayer and cleared only by initializePlayer. While it is set,
     * isFinishingOrReleased returns true, so startPlayback and tryPlayback return early. A restart
     * must therefore call initializePlayer first, as reinitializePlayer and restorePlayerState do.
     */
    public boolean isReleased;
    /** Episode progress is saved while this holds; a failed save turns it off. */
    public boolean progressTracking = true;
    /**
     * Set when startPlayback prepares a source and when onMoviePrepared runs. checkPlayerState
     * restarts a paused player only after this is set.
     */
    public boolean isPrepared;
    public boolean isMonitoring;
    public boolean isInBackground;
    public boolean isControllerLocked;
    public boolean isSubtitleSelected;
    public boolean hasEnded;
    public boolean hasResumed;
    public boolean hasUserStarted;
    public boolean hasEpisodeMenu;
    public boolean playbackEnded;
    public boolean exitRequested;
    public boolean externalUrlResolved;
    public boolean contentChanged;
    public boolean forceShowControls;
    public boolean fromIntentFlag;
    public boolean afrInterrupted;
    public boolean allowFallbackCodec;
    public boolean audioOffloadActive;
    public boolean audioPassthroughEnabled;
    public boolean audioSinkFlag;
    public boolean autoPlayEnabled;
    public boolean autoSubtitleLoading;
    /**
     * Starts true.
     */
    public boolean canRetryOnParseError = true;
    public boolean candidatesLoading;
    public boolean controllerToggling;
    public boolean controlsAnimated;
    public boolean controlsShown;
    public boolean controlsVisible;
    public boolean controlsVisible3;
    public boolean controlsVisibleFlag;
    public boolean focusLocked;
    public boolean focusRequested;
    public boolean inPipMode;
    public boolean inputBlocked;
    public boolean menuVisible;
    public boolean pauseRetryLoop;
    public boolean searchRunning;
    /**
     * Starts true.
     */
    public boolean seekSettled = true;
    public boolean subtitleRestorePending;
    public boolean subtitlesEnabled;
    public boolean textTracksDisabled;
    public boolean triedAlternateUrl;
    public long applyEpisodeUpdates;
    /**
     * Always within plus or minus 10000 ms once written by applyOffset. loadContentSettings
     * reloads it from the global "audio_offset_ms" key.
     */
    public long audioOffsetMs;
    public long bitrate;
    /**
     * C.TIME_UNSET marks "no buffering start recorded".
     */
    public long bufferStartMs2 = C.TIME_UNSET;
    public long bufferedPositionMs;
    public long durationMs;
    /**
     * Milliseconds the controls stay visible before hideRunnable fires. Each scheduleAutoHide
     * restarts this countdown.
     */
    public long hideDelay = 5000L;
    public long lastBufferUpdate;
    public long lastPositionMs;
    /**
     * -1 means no seek has been recorded.
     */
    public long lastSeekMs = -1L;
    public long lastSeekPosition;
    public long lastSeekTime;
    public long lastSkipMs = C.TIME_UNSET;
    public long lastSkipTimeMs;
    public long lastVodSeekTime;
    public long seekStartPosition = C.TIME_UNSET;
    public long seekTargetPosition = C.TIME_UNSET;
    public int backPressCount;
    /**
     * -1 means no advanced option row is focused. showAdvancedOptionsDialog records the requested
     * id, and resetSelection puts -1 back.
     */
    public int focusedViewId = -1;
    public int lastLoadedSubtitleIndex;
    public int lastTrackIndex;
    public int pendingSeekState;
    public int playbackState;
    public int releaseCount;
    public int retryCount2;
    public int retryCount3;
    public int retryCount4;
    public int retryCount5;
    public int selectedIndex;
    /**
     * Index into speedOptions. setSpeedIndex ignores out-of-range values, so this always stays
     * between 0 and 3.
     */
    public int speedIndex = 0;
    // Index by index with PlayerClickListener's four labels (normal, 1.25, 1.5, very fast).
    public final float[] speedOptions = {1.0f, 1.25f, 1.5f, 2.0f};
    public float playbackSpeed;
    /**
     * The speed actually applied to the player and shown by the speed labels. It starts at 1.0,
     * normal speed.
     */
    public float playbackSpeed3 = 1.0f;
    /**
     * 0 means no frame rate has been requested. currentFrameRate falls back to the video format's
     * rate whenever this value is not a valid rate.
     */
    public float appliedFrameRate;
    /**
     * Null until a video size is first stored. checkVideoSizeReady polls the player only while it
     * is still null.
     */
    private VideoSize lastVideoSize;
    /**
     * Millisecond position that startPlayback seeks to when resuming. reloadVideo, tryPlayback,
     * reinitializePlayer and tryFallbackSource overwrite it with the live position before
     * restarting. changeEpisode and the film switch reset it to 0.
     */
    private long startPosition;
    /**
     * From the "should_resume" extra. startPlayback resumes when either its own flag or this one
     * is set, so changeEpisode clears it to make a new episode start at the beginning.
     */
    private boolean shouldResume;
    private boolean skipPrivaviaResume;
    /**
     * isCurrentFilm accepts a generation only when it equals this value.
     */
    private int filmGeneration;
    /**
     * Id of the newest subtitle search or download. isModeAvailable, showSubtitleDialog and
     * RequestTracker compare against it.
     */
    private int subtitleGeneration;
    /**
     * Content id captured when a search starts. isActiveSubtitleSearch also requires it to match,
     * so results for an episode that has since been left are ignored.
     */
    private String subtitleSearchKey;
    private int clockPosition;
    /**
     * Starts at 100; formatUiProgress records the last percentage it formatted.
     */
    private int uiProgress = 100;
    /**
     * Loaded by loadDecoderPreferences. applyFrameRate does nothing while it is off.
     */
    private boolean vodFramerateMode;

    /**
     * Finds the views first so that the listeners below can bind to them. loadDecoderPreferences
     * runs before initializePlayer so the passthrough, software-decoder and frame-rate flags are
     * loaded by the time the player is built. Content loading starts only after the player exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The screen stays on for as long as this window is shown, whether playback is running or
        // not.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playerView = findViewById(R.id.player_view);
        controlsCard = findViewById(R.id.filmInfoContainer);
        controlsOverlay = findViewById(R.id.containerPlayerActions);
        anchorView = findViewById(R.id.btnNextEpisode);
        aspectRatioButton = findViewById(R.id.btnAspectRatio);
        audioButton2 = findViewById(R.id.btnAudio);
        autoplayButtonContainer = findViewById(R.id.controls_playback_cluster);
        episodeList = findViewById(R.id.rvEpisodes);
        episodeList2 = findViewById(R.id.rvSeasonEpisodes);
        episodeList3 = findViewById(R.id.episodeNavigationContainer);
        loadingView = findViewById(R.id.loadingContainer);
        menuView = findViewById(R.id.controls_left_actions);
        // Null when the layout has no player view, so every later use is guarded.
        subtitleView = playerView != null ? playerView.getSubtitleView() : null;
        bufferingText = findViewById(R.id.tvLoadingMessage);
        clockOverlayView = findViewById(R.id.tvClockOverlay);
        dateTimeView = findViewById(R.id.tvDateTime);
        filmNameView = findViewById(R.id.tvFilmName);
        synopsisView = findViewById(R.id.vodPauseSynopsis);
        progressTimeBar = findViewById(R.id.vodSeekPreviewTimeBar);

        Intent intent = getIntent();
        // Absent extras fall back to -1 ids, a start position of 0 and no resume.
        filmId = intent.getIntExtra("filmId", -1);
        serieId = intent.getIntExtra("serieId", -1);
        episodeId = intent.getStringExtra("episodeId");
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        startPosition = intent.getLongExtra("start_position", 0L);
        shouldResume = intent.getBooleanExtra("should_resume", false);
        skipPrivaviaResume = intent.getBooleanExtra("skip_privavia_resume", false);
        isSeries = !TextUtils.isEmpty(episodeId);
        // The "videoUrl" extra also seeds the live loader and getPlaybackUrl's fallback.
        contentTitle = intent.getStringExtra("videoUrl");
        currentTitle = intent.getStringExtra("filmName");
        // A live channel comes with the extras the guide and search give the player shell
        // (MediaUtils.buildEpgIntent): its channel ids and stream URL, no film or episode.
        liveChannelId = intent.getStringExtra("channelId");
        // Example: a launch with no filmId extra (-1), no episodeId and an actualChannelId extra
        // is live. The same launch without actualChannelId is treated as a film. isLive and
        // liveMode are always set together here.
        isLive = liveMode = filmId == -1 && !isSeries && intent.hasExtra("actualChannelId");
        isCatchup = intent.getBooleanExtra("isReplayLaunch", false);
        // When the "filmName" extra is absent, currentTitle stays null and the title view is set
        // to null text.
        updateTitle(currentTitle);

        PlayerSettings settings = PlayerSettings.getInstance(this);
        // Autoplay is read through canUseFeatureOne, the same premium-gated value that
        // toggleAutoPlay writes back later.
        autoPlayEnabled = settings.canUseFeatureOne();
        vodPauseOverlayEnabled = settings.isVodPauseOverlayEnabled();
        loadDecoderPreferences();
        episodeAdapter = new FrameRateManager(this);
        audioCapabilities = AudioCapabilities.getCapabilities(this);

        // statusText is an alias of the loading message view, so setErrorMessage writes into the
        // same text view the loading indicator uses.
        statusText = bufferingText;
        // refresher and relatedAdapter are one adapter, so a refresh through either field reaches
        // the same list.
        relatedAdapter = new RelatedItemsAdapter(this, this);
        refresher = relatedAdapter;
        // The adapter is attached only when the episode view really is a RecyclerView; it gets a
        // horizontal layout manager. A different view type is left without one.
        if (episodeList instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) episodeList;
            list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this,
                    androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
            list.setAdapter(relatedAdapter);
        }
        // The padding controller is built only when a subtitle view exists.
        if (playerView != null && playerView.getSubtitleView() != null) {
            controlsHelper = new SubtitlePaddingController(playerView.getSubtitleView(), playerView, new VideoPlayerActionTask(this, 18));
        }
        if (playerView != null) {
            playerView.setOnKeyListener(new PlayerKeyListener(this, 0));
            playerView.setControllerVisibilityListener(new ControlsVisibilityListener(this));
            // Resize mode 0 is media3's fit mode, and it is used until "global_resize_mode" has
            // been saved.
            playerView.setResizeMode(getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("global_resize_mode", 0));
        }
        // Player menu buttons: audio 0, subtitles 1, speed 2, audio settings 3, display 6,
        // technical info 11 (PlayerActionClickListener codes).
        bindAction(R.id.btnAudio, 0);
        // Missing buttons are skipped by bindAction, so a layout without one of these ids still
        // starts.
        bindAction(R.id.btnSubtitles, 1);
        bindAction(R.id.btnSpeed, 2);
        bindAction(R.id.btnAudioSettings, 3);
        bindAction(R.id.btnAspectRatio, 6);
        bindAction(R.id.textFilmTitle, 11);
        // switchChannel(1) moves to the next channel when live and to the next episode of the same
        // season for a series. For a film it does nothing.
        View next = findViewById(R.id.btnNextEpisode);
        if (next != null) {
            next.setOnClickListener(v -> switchChannel(1));
        }
        // The player has to exist before the loaders below, since their results reach
        // startPlayback and other player calls.
        initializePlayer();

        // Exactly one loader runs, chosen in order: live, then series, then film. The live loader
        // reads the channel group from the database on the worker thread.
        if (isLive) {
            backgroundExecutor.execute(() -> loadLiveChannels(intent.getIntExtra("actualChannelId", -1),
                    intent.getLongExtra("actualGroupId", -1L), intent.getStringExtra("videoUrl")));
        } else if (isSeries) {
            backgroundExecutor.execute(new EpisodeLoadRunnable(this, serieId, serieId, episodeId, startPosition, shouldResume));
        } else {
            backgroundExecutor.execute(new VideoStartTask(this, playlistId, filmId, userId, shouldResume, startPosition, startPosition));
        }
        // Posted to the main looper, so the tick task runs only after onCreate has returned.
        handler.post(new PlayerTickTask(this, 0));
    }

    /**
     * A view id missing from the layout is skipped without error.
     */
    private void bindAction(int viewId, int action) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new PlayerActionClickListener(this, action));
        }
    }

    /** Builds the ExoPlayer with the screen's renderers and track selector and attaches the listeners. */
    public void initializePlayer() {
        // Returns at once when a player already exists, so the repeated calls from startPlayback
        // and restorePlayerState never build a second one.
        if (player != null) {
            return;
        }
        // A fresh selector starts with default parameters. Disabled text tracks, overrides and
        // preferred languages from an earlier player do not carry over.
        trackSelector = new DefaultTrackSelector(this);
        ExoPlayer exoPlayer = new ExoPlayer.Builder(this, new PlayerFallbackRenderersFactory(this, this))
                .setTrackSelector(trackSelector)
                .build();
        player = exoPlayer;
        activePlayer = exoPlayer;
        exoPlayer.addListener(new PlayerEventListener(this, exoPlayer, "main"));
        exoPlayer.addListener(new PlayerStateListener(this, exoPlayer));
        exoPlayer.addListener(new PlayerErrorListener(this, exoPlayer));
        exoPlayer.addListener(new PlayerStateListener3(this));
        exoPlayer.addListener(new SpeedAndReadyListener(this));
        exoPlayer.addAnalyticsListener(new PlayerAnalyticsListener(this, exoPlayer));
        // progressReporter is already non-null here: instance field initializers run when the
        // activity object is constructed, before onCreate. It saves the position each time
        // playback stops.
        progressReporter.attach(exoPlayer);
        // The seek key handler is bound to this player and becomes the time bar's key listener. A
        // new handler is built for every new player.
        eventLogger = new SeekKeyHandler();
        eventLogger.player = exoPlayer;
        eventLogger.activityHost = new HevcDecoderSelector(this);
        if (progressTimeBar != null) {
            progressTimeBar.setOnKeyListener(eventLogger);
        }
        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
        }
        // Cleared last, once the new player is attached, so startPlayback can run again.
        isReleased = false;
    }

    // ---- Playback ----

    public void startPlayback(String url, boolean resume) {
        // Nothing happens for an empty URL or once the activity is finishing, destroyed or
        // released; the released case is why a restart must initialize first.
        if (TextUtils.isEmpty(url) || isFinishingOrReleased()) {
            return;
        }
        // Builds the player if releasePlayer left none; when one exists this call returns at once.
        initializePlayer();
        currentUrl = url;
        contentTitle = url;
        triedAlternateUrl = false;
        hasEnded = false;
        playbackEnded = false;
        MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.parse(url));
        // The side-loaded subtitle, if any, rides along with every new item, so restarts and URL
        // fallbacks keep it.
        if (subtitleConfig != null) {
            builder.setSubtitleConfigurations(Collections.singletonList(subtitleConfig));
        }
        player.setMediaItem(builder.build());
        // prepare must follow setMediaItem. Without it the new item stays idle and nothing loads.
        player.prepare();
        // Example: a launch with should_resume and start_position 120000 seeks to 120 s even when
        // resume is false. changeEpisode clears both values first, so a new episode computes 0 and
        // is not seeked.
        long position = resume || shouldResume ? startPosition : 0L;
        // A position of 0 leaves the player at its default start, which for a live stream is the
        // live edge.
        if (position > 0L) {
            player.seekTo(position);
        }
        player.setPlayWhenReady(true);
        isPrepared = true;
        // The indicator stays up until hideBuffering runs, for example from onMoviePrepared,
        // onPlaybackReady or onStreamStarted.
        showLoadingIndicator();
        // Runs after every start, but startPrivaviaResume builds its listener at most once.
        startPrivaviaResume();
    }

    void startPrivaviaResume() {
        // At most one AutoSeekListener per activity: once episodeCache2 is set, later starts
        // return here. The listener is also skipped when the launch asked for it or when the user
        // has no Privavia link.
        if (skipPrivaviaResume || episodeCache2 != null || !IntegrationStore.isPrivaviaLinked(this, userId)) {
            return;
        }
        // Season and episode numbers are null for films and for series whose episode has not
        // loaded yet.
        Integer season = currentEpisode != null ? currentEpisode.seasonNumber : null;
        Integer number = currentEpisode != null ? currentEpisode.episodeNumber : null;
        // A series passes its series id with type "show", a film passes its film id with type
        // "movie". The condition supplier gets buildSessionKey, which includes releaseCount, so
        // its key changes whenever the player is rebuilt.
        episodeCache2 = new AutoSeekListener(this, player, userId, playlistId, isSeries ? serieId : filmId,
                isSeries ? "show" : "movie", season, number,
                new ConditionSupplier(this, player, buildSessionKey(), 0), new PlayerTask(this, player, 3));
    }

    public void playUrl(String url, boolean resume) {
        startPlayback(url, resume);
    }

    public void reloadVideo(String url) {
        // Example: reloading at 95000 ms stores 95000 as startPosition, and startPlayback(url,
        // true) seeks back there on the new URL.
        long position = player != null ? player.getCurrentPosition() : 0L;
        startPosition = position;
        startPlayback(url, true);
    }

    public boolean tryPlayback(String reason, boolean keepPosition, boolean resetFallback) {
        // Returns false without doing anything when no URL has played yet or the activity is going
        // away. The reason text is not read here.
        if (TextUtils.isEmpty(currentUrl) || isFinishingOrReleased()) {
            return false;
        }
        // Passing resetFallback lets the .ts/.m3u8 swap be tried again after this restart.
        if (resetFallback) {
            triedAlternateUrl = false;
        }
        // With keepPosition, the current position becomes the resume point and startPlayback is
        // asked to resume. Without it, startPlayback seeks only if shouldResume is set.
        if (keepPosition && player != null) {
            startPosition = player.getCurrentPosition();
        }
        startPlayback(currentUrl, keepPosition);
        return true;
    }

    public void tryRecoverPlayback(String reason) {
        // Restarts the current URL at the current position while keeping the fallback flag as it
        // is.
        tryPlayback(reason, true, false);
    }

    public void restorePlayback() {
        if (player != null) {
            player.setPlayWhenReady(true);
            // prepare is only needed from IDLE, the state after an error or stop. In other states,
            // setting playWhenReady alone resumes.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            }
        }
    }

    public void restorePlayerState() {
        // With no player, a new one is built and the current URL restarts from startPosition.
        // Otherwise the existing player is simply resumed.
        if (player == null) {
            initializePlayer();
            startPlayback(currentUrl, true);
        } else {
            restorePlayback();
        }
    }

    public void reinitializePlayer() {
        // The position is read before releasePlayer clears player. With no player, the previous
        // startPosition is kept.
        long position = player != null ? player.getCurrentPosition() : startPosition;
        releasePlayer();
        startPosition = position;
        initializePlayer();
        startPlayback(currentUrl, true);
    }

    public void releasePlayer() {
        ExoPlayer exoPlayer = player;
        // Safe to call repeatedly: once the player is gone, later calls return here.
        if (exoPlayer == null) {
            return;
        }
        isReleasing = true;
        // The position must be read before release, because a released player no longer reports
        // its position.
        savePlaybackPosition();
        exoPlayer.release();
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        player = null;
        activePlayer = null;
        // releaseCount makes buildSessionKey differ for each player instance.
        releaseCount++;
        isReleasing = false;
        isReleased = true;
    }

    public void releasePlayer2() {
        releasePlayer();
    }

    public void resetPlayback() {
        // Clears the episode-change flag and the retry counter used by the retry loop.
        isChanging = false;
        retryCount4 = 0;
        pauseRetryLoop = false;
    }

    public void resetFlags() {
        hasEnded = false;
        hasResumed = false;
        isBuffering = false;
        triedAlternateUrl = false;
        textTracksDisabled = false;
    }

    public void resetPendingMedia() {
        // Drops the side-loaded subtitle and downloaded tracks so the next content does not
        // inherit them. subtitleTracksByLanguage is left as it is.
        subtitleConfig = null;
        activeItems.clear();
    }

    public void resumeIfNeeded() {
        // Seeks only when the player is more than 1.5 s away from the resume point. Example:
        // startPosition 60000 with the player at 59000 is 1000 ms off, so no seek happens.
        // hasResumed is set either way, so this acts once.
        if (!hasResumed && shouldResume && startPosition > 0L && player != null
                && Math.abs(player.getCurrentPosition() - startPosition) > 1500L) {
            player.seekTo(startPosition);
        }
        hasResumed = true;
    }

    public void resumeActivity() {
        // A backgrounded activity only reschedules auto-hide and does not restart playback.
        if (player != null && !isInBackground) {
            player.setPlayWhenReady(true);
        }
        scheduleAutoHide();
    }

    public void runWhenReady(Runnable task) {
        // Runs at once when the player is ready. Otherwise it posts the task once after 250 ms,
        // and the task then runs without the state being checked again.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            task.run();
        } else {
            handler.postDelayed(task, 250L);
        }
    }

    public void saveAndFinish() {
        // The preferences position is written first, so it is saved even when no result is built
        // below.
        savePlaybackPosition();
        // The details screen that started the player (request 1001) reads the result: a film by
        // filmId/userId/playlistId, an episode by episodeId and its season and number. The same
        // values go to the database writers (episode or film progress, watched mark, history); a
        // live channel has no progress to keep.
        if (player != null && !finishing) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            long updatedAt = System.currentTimeMillis();
            // The watched flag uses the same threshold as every other progress write, through
            // isWatchedEnough.
            boolean watched = isWatchedEnough(position, duration);
            Intent result = new Intent();
            result.putExtra("filmId", filmId);
            result.putExtra("userId", userId);
            result.putExtra("playlistId", playlistId);
            result.putExtra("episodeId", episodeId);
            result.putExtra("progress", position);
            result.putExtra("duration", duration);
            result.putExtra("isWatched", watched);
            result.putExtra("updatedAt", updatedAt);
            // An episode is written when currentEpisode is known, a film when the session is
            // neither series nor live. A series whose episode has not loaded yet writes nothing to
            // the database.
            if (currentEpisode != null) {
                result.putExtra("lastWatchedSeason", currentEpisode.seasonNumber);
                result.putExtra("lastWatchedEpisodeNum", currentEpisode.episodeNumber);
                backgroundExecutor.execute(new TimestampedEpisodeProgressSaver(this, getApplicationContext(), userId, playlistId, episodeId,
                        updatedAt, position, duration, watched, String.valueOf(serieId), currentEpisode.seasonNumber, currentEpisode.episodeNumber));
            } else if (!isSeries && !isLive) {
                backgroundExecutor.execute(new FilmProgressSaver(filmId, userId, playlistId, getApplicationContext(), position, duration,
                        watched, updatedAt, computeDurationWatched(position, duration), film));
            }
            // The result is set only on the first call that still has a player. Later calls skip
            // it and only finish.
            setResult(RESULT_OK, result);
        }
        // Set before finish, so any path that runs saveAndFinish again does not queue a second
        // write.
        finishing = true;
        finish();
    }

    public void exitPlayer() {
        // Marks the exit as requested, which shouldExit reports, before the usual save and finish.
        exitRequested = true;
        saveAndFinish();
    }

    public boolean shouldExit() {
        // True once an exit was requested, saveAndFinish has run or the system is finishing the
        // activity.
        return exitRequested || finishing || isFinishing();
    }

    public boolean isFinishingOrReleased() {
        // The single liveness test used by playback starts, posts and request checks. It includes
        // isReleased, so it is also true between releasePlayer and the next initializePlayer.
        return isFinishing() || isDestroyed() || finishing || isReleased;
    }

    public boolean isSameSource() {
        // True when no fallback has happened (originalUrl null) or the current URL is the
        // original. After a .ts/.m3u8 swap it is false.
        return TextUtils.equals(currentUrl, originalUrl == null ? currentUrl : originalUrl);
    }

    public boolean ignoreVideoSize() {
        return isInPipMode();
    }

    public String getVideoUrl() {
        return currentUrl;
    }

    public String getPlaybackUrl() {
        // Falls back to the launch URL until something has played.
        return !TextUtils.isEmpty(currentUrl) ? currentUrl : getIntent().getStringExtra("videoUrl");
    }

    public String getContentId() {
        // Episode key for series, the film id as text otherwise. Example: filmId 42 gives "42".
        // Every live channel has filmId -1 and so shares the key "-1".
        return isSeries ? episodeId : String.valueOf(filmId);
    }

    public String buildSessionKey() {
        // Example: user 7, playlist 3, film 42 on the first player gives "7:3:42:0". After one
        // release the last part becomes 1.
        return userId + ":" + playlistId + ":" + getContentId() + ":" + releaseCount;
    }

    public boolean isCurrentFilm(int generation) {
        return generation == filmGeneration && !isFinishingOrReleased();
    }

    public Format getCurrentVideoFormat() {
        return player != null ? player.getVideoFormat() : null;
    }

    public boolean isOffloadCapable(ExoPlayer exoPlayer) {
        // True only for a compressed audio track: for example "audio/ac3" passes, while raw PCM
        // ("audio/raw") or a missing audio format fails.
        return exoPlayer != null && exoPlayer.getAudioFormat() != null
                && MimeTypes.isAudio(exoPlayer.getAudioFormat().sampleMimeType)
                && !MimeTypes.AUDIO_RAW.equals(exoPlayer.getAudioFormat().sampleMimeType);
    }

    public void startFilmPlayback(int type) {
        // Starts only when a film is loaded and its type field equals the requested type. It
        // prefers the URL already playing over the launch URL.
        if (film != null && film.type == type) {
            String url = !TextUtils.isEmpty(currentUrl) ? currentUrl : getIntent().getStringExtra("videoUrl");
            startPlayback(url, shouldResume);
        }
    }

    public void changeEpisode(EpisodeEntity episode, String url, int track) {
        // Nothing happens without an episode or a URL, so the current episode keeps playing.
        if (episode == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Saved before episodeId changes: savePlaybackPosition keys by episodeId, so saving later
        // would put the old position under the new episode's key.
        savePlaybackPosition();
        isChanging = true;
        resetPendingMedia();
        currentEpisode = episode;
        episodeId = episode.episodeKey;
        // Zero start and no resume make startPlayback begin the new episode at its start, whatever
        // the launch asked for.
        startPosition = 0L;
        shouldResume = false;
        hasEnded = false;
        updateTitle(episode.title);
        startPlayback(url, false);
    }

    public String resolveStreamUrl() {
        // With no current episode, the URL already playing is returned unchanged.
        return currentEpisode != null ? resolveStreamUrl(currentEpisode, currentEpisode.streamUrl) : currentUrl;
    }

    public String resolveStreamUrl(EpisodeEntity episode, String url) {
        // Non-Stalker episodes first ask PlaylistUtils for the playlist's series URL. An empty
        // answer falls through to the rules below.
        if (episode != null && !StalkerUtils.isStalkerUrl(url)) {
            String built = PlaylistUtils.seriesUrl(getApplicationContext(), playlistId, url, episode.episodeKey, episode.containerExtension);
            if (!TextUtils.isEmpty(built)) {
                return built;
            }
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String extension = getIntent().getStringExtra("container_extension");
        // Absolute URLs (http, https, anything starting with rtmp, file:) are returned as they
        // are.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtmp") || url.startsWith("file:")) {
            return url;
        }
        String server = getIntent().getStringExtra("serverUrl");
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        // Without a server or username extra, a relative URL is returned unchanged.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(username)) {
            return url;
        }
        // Example: server "S/", username "U", password "P", url "123" and extension "mkv" give
        // "S/series/U/P/123.mkv". The trailing slash of the server is dropped first, so no double
        // slash appears.
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + "/series/" + username + "/" + password + "/" + url
                + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }

    public long resolveUserId(long id) {
        // -1 stands for "not given" and falls back to the activity's own id. resolvePlaylistId
        // below works the same way.
        return id != -1L ? id : userId;
    }

    public long resolvePlaylistId(long id) {
        return id != -1L ? id : playlistId;
    }

    public void requestEpisodeStream() {
        // Only records the current position as lastPositionMs; nothing is requested from the
        // network here.
        if (currentEpisode != null) {
            lastPositionMs = player != null ? player.getCurrentPosition() : 0L;
        }
    }

    public boolean hasNextEpisode() {
        return findNextEpisode() != null;
    }

    public EpisodeEntity findNextEpisode() {
        // Searches only the current episode's season. The last episode of a season therefore has
        // no next episode, even when a later season exists.
        if (currentEpisode == null || episodesBySeason == null) {
            return null;
        }
        List list = (List) episodesBySeason.get(currentEpisode.seasonNumber);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            EpisodeEntity e = (EpisodeEntity) list.get(i);
            // Episodes are matched by episodeKey, not by object identity, so a reloaded list still
            // finds the current one.
            if (e != null && TextUtils.equals(e.episodeKey, currentEpisode.episodeKey)) {
                return i + 1 < list.size() ? (EpisodeEntity) list.get(i + 1) : null;
            }
        }
        return null;
    }

    // ---- Position / progress ----

    void savePlaybackPosition() {
        // Without a player there is no position to read, so nothing is written.
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        // For live or not-yet-known durations this is C.TIME_UNSET, and that value is stored as it
        // is.
        long duration = player.getDuration();
        // Keys are "position_"+episode key for series and "position_"+film id otherwise. Example:
        // film 42 writes "position_42" and "duration_42". apply() writes in the background, and
        // loadEpisodeProgress reads the same episode keys.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("position_" + (isSeries ? episodeId : tagIndex(filmId)), position)
                .putLong("duration_" + (isSeries ? episodeId : tagIndex(filmId)), duration)
                .apply();
        lastPositionMs = position;
    }

    /** Saves the current episode's position (posted after an episode ends), unless tracking is off. */
    public void saveEpisodeProgress() {
        if (progressTracking) {
            savePlaybackPosition();
            // The database write also needs the episode entity for its season and number. Without
            // it, only the preferences save above happens.
            if (player != null && currentEpisode != null) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                backgroundExecutor.execute(new TimestampedEpisodeProgressSaver(this, getApplicationContext(), userId, playlistId, episodeId,
                        System.currentTimeMillis(), position, duration, isWatchedEnough(position, duration), String.valueOf(serieId),
                        currentEpisode.seasonNumber, currentEpisode.episodeNumber));
            }
        }
    }

    public int tagIndex(int kind) {
        // Returns its argument unchanged, so film keys use the plain film id.
        return kind;
    }

    public static long computeDurationWatched(long position, long duration) {
        // Clamps to the duration. Example: position 130000 of 120000 gives 120000. An unknown
        // (negative) duration or a negative position gives 0.
        if (duration <= 0L || position < 0L) {
            return 0L;
        }
        return Math.min(position, duration);
    }

    public boolean isWatchedEnough(long position, long duration) {
        // The threshold is a percentage. Example: with 90, 108000 of 120000 is 0.9, so the content
        // counts as watched. A zero or unknown duration never does.
        return duration > 0L && position > 0L
                && (float) position / duration >= StringUtils.getWatchedThreshold(this) / 100.0f;
    }

    public void startProgressTracking() {
        // The null check keeps at most one tracking task posted.
        if (contentAdapter == null) {
            contentAdapter = new PlayerTickTask(this, 1);
            handler.post(contentAdapter);
        }
    }

    public void cancelPendingTask() {
        // Removes the posted task and nulls the field so startProgressTracking can post a new one.
        if (contentAdapter != null) {
            handler.removeCallbacks(contentAdapter);
            contentAdapter = null;
        }
    }

    public HashMap loadEpisodeProgress(EpisodeEntity episode) {
        HashMap result = new HashMap();
        // The episode argument is only checked for null. The scan below covers every loaded
        // season, not just the episode's own.
        if (episode == null) {
            return result;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (episodesBySeason != null) {
            for (Object seasonList : episodesBySeason.values()) {
                for (Object item : (List) seasonList) {
                    EpisodeEntity e = (EpisodeEntity) item;
                    long position = prefs.getLong("position_" + e.episodeKey, 0L);
                    // Only episodes with a positive saved position appear, keyed by episode key;
                    // unwatched ones are left out.
                    if (position > 0L) {
                        result.put(e.episodeKey, position);
                    }
                }
            }
        }
        return result;
    }

    // ---- Controls ----

    public void showControls() {
        controlsShown = true;
        controlsVisible = true;
        if (playerView != null) {
            // controllerToggling is true only while showController runs, so listeners called
            // synchronously inside that call see it set.
            controllerToggling = true;
            playerView.showController();
            controllerToggling = false;
        }
        if (controlsOverlay != null) {
            // Alpha is reset because fadeOutControls animates it to 0. Without the reset, the
            // overlay would stay invisible after a fade even though it is VISIBLE.
            controlsOverlay.setAlpha(1.0f);
            controlsOverlay.setVisibility(View.VISIBLE);
        }
        // Every show restarts the hide countdown.
        scheduleAutoHide();
    }

    public void hideControls() {
        controlsShown = false;
        controlsVisible = false;
        if (playerView != null) {
            controllerToggling = true;
            // Hiding does not cancel a pending hideRunnable; if it fires later it simply hides
            // again.
            playerView.hideController();
            controllerToggling = false;
        }
        if (controlsOverlay != null) {
            controlsOverlay.setVisibility(View.GONE);
        }
    }

    public void fadeOutControls(boolean animate) {
        // With no overlay or no animation, the controls hide at once.
        if (controlsOverlay == null || !animate) {
            hideControls();
            return;
        }
        // Fades the overlay over 250 ms, then runs the usual hide so the visibility flags match.
        controlsOverlay.animate().alpha(0f).setDuration(250L).withEndAction(this::hideControls).start();
    }

    public void scheduleAutoHide() {
        // Removed first, so repeated calls only push the deadline back. While focus is locked
        // (episode list open) or input is blocked, nothing is reposted and the controls stay up.
        handler.removeCallbacks(hideRunnable);
        if (!focusLocked && !inputBlocked) {
            handler.postDelayed(hideRunnable, hideDelay);
        }
    }

    public void setControllerVisible(boolean visible) {
        if (visible) {
            showControls();
        } else {
            hideControls();
        }
    }

    public void updateControllerAutoShow(boolean autoShow) {
        if (playerView != null) {
            playerView.setControllerAutoShow(autoShow);
        }
    }

    public void hidePlayerMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
        // Closing the menu restarts the hide countdown.
        menuVisible = false;
        scheduleAutoHide();
    }

    public void dismissOverlay() {
        // Only the flag and the card's visibility change; nothing is reposted.
        controlsVisibleFlag = false;
        if (controlsCard != null) {
            controlsCard.setVisibility(View.GONE);
        }
    }

    public void resetOverlayFocus() {
        if (playerView != null) {
            playerView.requestFocus();
        }
    }

    public void hideSubtitlePanel(boolean restoreFocus) {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        if (restoreFocus) {
            resetOverlayFocus();
        }
    }

    public void showLoadingIndicator() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showBuffering() {
        // The buffering flag is cleared only by hideBuffering, or by resetFlagIfAccepted for a
        // matching retry id.
        isBuffering2 = true;
        showLoadingIndicator();
    }

    public void hideBuffering() {
        isBuffering2 = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isDialogShowing() {
        // Any of the four dialog slots that is non-null and showing counts. shouldSkip,
        // canHandleRemoteKeys and getPlaybackBlockReason all rely on this.
        return (activeDialog != null && activeDialog.isShowing())
                || (activeSecondaryDialog != null && activeSecondaryDialog.isShowing())
                || (activeDialog2 != null && activeDialog2.isShowing())
                || (errorDialog != null && errorDialog.isShowing());
    }

    public boolean isDetailShowing() {
        return controlsCard != null && controlsCard.getVisibility() == View.VISIBLE;
    }

    public boolean isInPipMode() {
        // Picture-in-picture exists only from API 24; older devices always report false.
        return Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode();
    }

    public boolean isNextButtonShown() {
        return anchorView != null && anchorView.getVisibility() == View.VISIBLE;
    }

    public void updateTitle(String title) {
        // A null title keeps the previous one and only re-renders it.
        if (title != null) {
            currentTitle = title;
        }
        if (filmNameView != null) {
            filmNameView.setText(currentTitle);
        }
    }

    public void showTitle(String title) {
        updateTitle(title);
    }

    public String currentDateTitle() {
        // A new formatter in the default locale on each call: weekday, day, month name, two
        // spaces, then 24-hour time.
        return new SimpleDateFormat("EEEE d MMMM  HH:mm", Locale.getDefault()).format(new Date());
    }

    public int dpToPx(float dp) {
        // The cast truncates: 1.5 dp at density 1.5 gives 2.25 px, so 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTextOrNa(TextView view, String text) {
        if (view != null) {
            // An empty or null text shows the uppercase "N/A" string instead.
            view.setText(TextUtils.isEmpty(text) ? getString(R.string.text_na_uppercase) : text);
        }
    }

    public void updateStatusText(TextView view, boolean enabled) {
        if (view != null) {
            // Shows the active or inactive state string. The two methods below reuse it unchanged.
            view.setText(enabled ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive);
        }
    }

    public void updateToggleLabel(TextView view, boolean enabled) {
        updateStatusText(view, enabled);
    }

    public void updateFocusLabels(TextView view, boolean enabled) {
        updateStatusText(view, enabled);
    }

    // ---- Async helpers ----

    public void postIfAlive(Runnable task) {
        // Liveness is checked only when posting. A task already queued still runs later, unless
        // onDestroy's callback purge removes it first.
        if (!isFinishingOrReleased()) {
            handler.post(task);
        }
    }

    public void postToUi(Runnable task) {
        postIfAlive(task);
    }

    public void runOnWorker(Runnable task) {
        // The cached pool may run several tasks at the same time, so submitted work has no
        // guaranteed order.
        backgroundExecutor.execute(task);
    }

    public void postDelayedRefresh(int viewId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Liveness is checked again when the refresh runs, 300 ms later, because the
                // activity may have finished in between.
                if (!isFinishingOrReleased()) {
                    updateControls();
                }
            }
        }, 300L);
    }

    // ---- Speed / offsets ----

    public void setSpeedIndex(int index) {
        // Out-of-range indexes are ignored. Example: index 2 selects 1.5x, index 4 changes
        // nothing.
        if (index < 0 || index >= speedOptions.length) {
            return;
        }
        speedIndex = index;
        playbackSpeed3 = speedOptions[index];
        if (player != null) {
            // The single-argument PlaybackParameters keeps pitch at 1, so only the speed changes.
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed3));
        }
    }

    public String speedLabel() {
        return getSpeedLabel(playbackSpeed3);
    }

    public String getSpeedLabel(float speed) {
        // Whole speeds drop the decimal: 2.0 shows "2x" and 1.25 shows "1.25x".
        return String.format(Locale.US, "%sx", speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed));
    }

    public void restorePlaybackSpeed() {
        // Re-applies the stored speed, for example to a freshly built player, which starts at
        // normal speed.
        setSpeedIndex(speedIndex);
    }

    public static float normalizeSpeed(float speed) {
        // Clamps to 0.25x through 4x. Example: 6.0 becomes 4.0.
        return Math.max(0.25f, Math.min(4.0f, speed));
    }

    public static long clampOffset(long offsetMs) {
        // Example: 12000 becomes 10000 and -15000 becomes -10000.
        return Math.max(-MAX_OFFSET_MS, Math.min(MAX_OFFSET_MS, offsetMs));
    }

    public static long clampSeekOffset(long offsetMs) {
        return Math.max(-MAX_SUBTITLE_OFFSET_MS, Math.min(MAX_SUBTITLE_OFFSET_MS, offsetMs));
    }

    public void applyOffset(long offsetMs) {
        // Only the clamped value is stored; the shown code does not pass it to the audio sink.
        audioOffsetMs = clampOffset(offsetMs);
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("audio_offset_ms", audioOffsetMs).apply();
    }

    public void updateOffsetLabel(TextView view, long offsetMs) {
        if (view != null) {
            // The explicit sign keeps positive values marked: 250 shows "+250 ms" and -1200 shows
            // "-1200 ms".
            view.setText(String.format(Locale.US, "%+d ms", offsetMs));
        }
    }

    public String formatSubtitleOffset(long offsetMs) {
        // Shows seconds with one decimal and a sign: 1500 shows "+1.5 s" and -250 shows "-0.3 s".
        return String.format(Locale.US, "%+.1f s", offsetMs / 1000f);
    }

    public long getSubtitleOffset(String key) {
        // Offsets are stored per key, so each content key keeps its own subtitle delay. The
        // default is 0.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("subtitle_offset_" + key, 0L);
    }

    public void saveSubtitleOffset(long offsetMs, String key) {
        // The new value is stored first, then pushed to the renderer at once.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("subtitle_offset_" + key, offsetMs).apply();
        applySubtitleOffset(offsetMs, true);
    }

    public void applySubtitleOffset(long offsetMs, boolean apply) {
        // bufferedPositionMs holds the subtitle offset in milliseconds. The renderer takes
        // microseconds, hence the factor of 1000.
        bufferedPositionMs = offsetMs;
        if (apply && subtitleRenderer != null) {
            subtitleRenderer.setSubtitleOffsetUs(offsetMs * 1000L);
        }
    }

    public void loadContentSettings(String key) {
        // Reads the single global audio offset. The key argument does not change which value is
        // read.
        audioOffsetMs = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("audio_offset_ms", 0L);
    }

    // ---- Frame rate ----

    public static boolean isValidFrameRate(float fps) {
        // NaN would already fail the comparisons; the explicit check only states it. The valid
        // range is strictly between 1 and 200 fps.
        return fps > 1f && fps < 200f && !Float.isNaN(fps);
    }

    public static float normalizeFrameRate(float fps) {
        // Snaps to the first known rate within 0.02. Example: 23.98 becomes 23.976, while 23.9
        // stays as it is. For a value close to two entries, such as 23.988, the earlier entry
        // 23.976 wins.
        float[] known = {23.976f, 24f, 25f, 29.97f, 30f, 47.952f, 48f, 50f, 59.94f, 60f, 100f, 119.88f, 120f};
        for (float k : known) {
            if (Math.abs(fps - k) < 0.02f) {
                return k;
            }
        }
        return fps;
    }

    public static float normalizeFrameRate(int fps) {
        return normalizeFrameRate((float) fps);
    }

    public static String formatFrameRate(float fps) {
        if (!isValidFrameRate(fps)) {
            return "";
        }
        // Trailing zeros and then a bare dot are removed. Example: 25 becomes "25.000", then "25."
        // and finally "25 fps"; 29.97 becomes "29.97 fps". For 100, zero-stripping stops at the
        // dot, so the result is "100 fps".
        return String.format(Locale.US, "%.3f", fps).replaceAll("0+$", "").replaceAll("\\.$", "") + " fps";
    }

    public float currentFrameRate() {
        // A rate requested earlier wins. Otherwise the player's video format rate is used, which
        // may be Format.NO_VALUE.
        if (isValidFrameRate(appliedFrameRate)) {
            return appliedFrameRate;
        }
        Format format = getCurrentVideoFormat();
        return format != null ? format.frameRate : Format.NO_VALUE;
    }

    public void applyFrameRate(Format format) {
        // The format's rate is normalized before use, so 23.98 from a container is requested as
        // 23.976.
        if (format != null && isValidFrameRate(format.frameRate)) {
            applyFrameRate("format", normalizeFrameRate(format.frameRate));
        }
    }

    public void applyFrameRate(String source, float fps) {
        // Surface frame rate requests exist only from API 30. Invalid rates and a disabled VOD
        // frame-rate mode also return without any request.
        if (!isValidFrameRate(fps) || !vodFramerateMode || Build.VERSION.SDK_INT < 30) {
            return;
        }
        android.view.Surface surface = videoSurface();
        // Only a valid SurfaceView surface can take the request. With a TextureView or no surface,
        // nothing changes and appliedFrameRate stays as it was.
        if (surface != null && episodeAdapter != null) {
            pendingFrameRate = fps;
            pendingFrameRateSource = source;
            episodeAdapter.requestFrameRate(surface, fps, false, frameRateApplied);
            appliedFrameRate = fps;
        }
    }

    private android.view.Surface videoSurface() {
        // Returns null unless the player view renders into a SurfaceView whose surface is
        // currently valid.
        if (playerView != null && playerView.getVideoSurfaceView() instanceof android.view.SurfaceView) {
            android.view.Surface surface = ((android.view.SurfaceView) playerView.getVideoSurfaceView()).getHolder().getSurface();
            return surface != null && surface.isValid() ? surface : null;
        }
        return null;
    }

    public void applyRefreshRate(String source) {
        // Always re-applies the current video format's rate, whatever source label is passed.
        applyFrameRate(getCurrentVideoFormat());
    }

    public boolean getVodFramerateMode() {
        return vodFramerateMode;
    }

    public void setVodFramerateMode(boolean enabled) {
        // Stored as 1 or 0 in the shared settings, the same encoding loadDecoderPreferences reads
        // back.
        vodFramerateMode = enabled;
        PlayerSettings.getInstance(this).setVodFramerateMode(enabled ? 1 : 0);
    }

    public void loadDecoderPreferences() {
        PlayerSettings settings = PlayerSettings.getInstance(this);
        allowFallbackCodec = settings.isSoftwareVideoDecoderPreferred();
        // optionEnabled and audioPassthroughEnabled are set together here and in applyOption, so
        // they always match.
        optionEnabled = audioPassthroughEnabled = settings.isAudioPassthroughEnabled();
        vodFramerateMode = settings.getVodFramerateMode() != 0;
    }

    public static boolean isEmulator() {
        // Matches common emulator build values in the fingerprint, model or hardware. Any single
        // match is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    // ---- Codecs / renderers ----

    public static MediaCodecSelector buildMediaCodecSelector(VideoPlayerActivity activity) {
        // Builds a new selector bound to the given activity on each call.
        return new HevcDecoderSelector(activity);
    }

    public static void addDecoderInfo(ArrayList list, MediaCodecInfo info) {
        // Nulls and entries already in the list (by equals) are skipped, so each decoder appears
        // at most once.
        if (info != null && !list.contains(info)) {
            list.add(info);
        }
    }

    public static AudioSink createPlayerAudioSink(VideoPlayerActivity activity) {
        // The device's capabilities are used only with passthrough on and known. Otherwise the
        // default capabilities make compressed audio decode to PCM instead of passing through.
        return new DefaultAudioSink.Builder(activity)
                .setAudioCapabilities(activity.audioPassthroughEnabled && activity.audioCapabilities != null
                        ? activity.audioCapabilities : AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES)
                .build();
    }

    public AudioSink createAudioSink() {
        return createPlayerAudioSink(this);
    }

    public AudioSink createAudioSinkWrapper(AudioSink sink) {
        // Returns the sink unchanged.
        return sink;
    }

    public static void releaseRenderersAbove(VideoPlayerActivity activity, ArrayList<Renderer> renderers, int count) {
        // Removes from the end until at most count renderers remain, releasing each one removed.
        // Example: five renderers with count 3 release the last two.
        while (renderers.size() > count) {
            Renderer renderer = renderers.remove(renderers.size() - 1);
            renderer.release();
        }
    }

    public void applyAudioCapabilities(AudioCapabilities capabilities) {
        audioCapabilities = capabilities;
    }

    // ---- Track / media info ----

    public static String hdrLabel(Format format) {
        // Missing color info gives null; so does SDR.
        if (format == null || format.colorInfo == null) {
            return null;
        }
        switch (format.colorInfo.colorTransfer) {
            // PQ transfer is reported as Dolby Vision when the MIME type is Dolby Vision, and as
            // HDR10 otherwise.
            case C.COLOR_TRANSFER_ST2084:
                return MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType) ? "Dolby Vision" : "HDR10";
            case C.COLOR_TRANSFER_HLG:
                return "HLG";
            default:
                return null;
        }
    }

    public static int parseIntSafe(String value) {
        try {
            // Surrounding spaces are trimmed: " 6 " gives 6. Null, "6.0" or any other non-integer
            // gives 0. parseLongSafe below follows the same rules.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLongSafe(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String formatBitrate(String bps) {
        long value = parseLongSafe(bps);
        // Zero, negative or unparsable input gives null.
        if (value <= 0L) {
            return null;
        }
        // Example: 2500000 shows "2.50 Mbps" and 640000 shows "640 kbps". Below 1000 the integer
        // division gives "0 kbps".
        return value >= 1000000L ? String.format(Locale.US, "%.2f Mbps", value / 1000000.0) : String.format(Locale.US, "%d kbps", value / 1000L);
    }

    public String formatChannelLayout(String channels) {
        int count = parseIntSafe(channels);
        // 0, which includes unparsable input, gives null. Counts without a name show as a number:
        // 3 shows "3 ch".
        switch (count) {
            case 0: return null;
            case 1: return "Mono";
            case 2: return "Stereo";
            case 6: return "5.1";
            case 8: return "7.1";
            default: return count + " ch";
        }
    }

    public String formatSampleRate(String sampleRate) {
        int rate = parseIntSafe(sampleRate);
        // Example: 48000 shows "48.0 kHz" and 44100 shows "44.1 kHz". Zero or bad input gives
        // null.
        return rate > 0 ? String.format(Locale.US, "%.1f kHz", rate / 1000f) : null;
    }

    public SharedPreferences getVideoCachePrefs(int id) {
        // Each id gets its own preferences file, separate from PlayerPreferences. getAudioCache
        // below does the same with the "audio_cache_" prefix.
        return getSharedPreferences("video_cache_" + id, Context.MODE_PRIVATE);
    }

    public SharedPreferences getAudioCache(int id) {
        return getSharedPreferences("audio_cache_" + id, Context.MODE_PRIVATE);
    }

    public static String playbackStateName(int state) {
        switch (state) {
            case Player.STATE_IDLE: return "IDLE";
            case Player.STATE_BUFFERING: return "BUFFERING";
            case Player.STATE_READY: return "READY";
            case Player.STATE_ENDED: return "ENDED";
            // Any other value shows its number, as in "UNKNOWN(7)".
            default: return "UNKNOWN(" + state + ")";
        }
    }

    public static Throwable rootCause(PlaybackException error) {
        Throwable cause = error;
        // Walks to the deepest cause and stops at an exception that names itself as its cause. A
        // null error gives null.
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static String alternateUrl(String url) {
        if (url == null) {
            return null;
        }
        // Swaps the two suffixes: "live/5.ts" becomes "live/5.m3u8" and back again. Any other
        // ending, including upper-case suffixes, gives null.
        if (url.endsWith(".ts")) {
            return url.substring(0, url.length() - 3) + ".m3u8";
        }
        if (url.endsWith(".m3u8")) {
            return url.substring(0, url.length() - 5) + ".ts";
        }
        return null;
    }

    public static boolean isCurrentMediaItem(VideoPlayerActivity activity, ExoPlayer exoPlayer, AnalyticsListener.EventTime eventTime) {
        // True only when the event comes from the player this activity currently holds and
        // concerns its current media item index.
        return activity.player == exoPlayer && exoPlayer != null
                && eventTime.currentWindowIndex == exoPlayer.getCurrentMediaItemIndex();
    }

    public static void storeVideoSize(VideoPlayerActivity activity, VideoSize size) {
        activity.lastVideoSize = size;
    }

    public static void applyVideoSize(VideoPlayerActivity activity, VideoSize size) {
        storeVideoSize(activity, size);
        // The layout is requested only for a real picture size. A 0x0 size is stored but changes
        // nothing.
        if (activity.playerView != null && size.width > 0 && size.height > 0) {
            activity.playerView.requestLayout();
        }
    }

    public static void onVideoSizeChanged(VideoPlayerActivity activity, VideoSize size) {
        storeVideoSize(activity, size);
    }

    public static void checkVideoSizeReady(VideoPlayerActivity activity) {
        // Polls the player only until a size has been stored, and uses it only when both
        // dimensions are positive.
        if (activity.player != null && activity.lastVideoSize == null) {
            VideoSize size = activity.player.getVideoSize();
            if (size.width > 0 && size.height > 0) {
                applyVideoSize(activity, size);
            }
        }
    }

    public static void onMoviePrepared(VideoPlayerActivity activity) {
        // Hides the loading view and marks the source prepared before the follow-up tick tasks are
        // queued.
        activity.hideBuffering();
        activity.isPrepared = true;
        activity.handler.post(new PlayerTickTask(activity, 3));
        activity.handler.post(new PlayerTickTask(activity, 4));
    }

    public static void onVodReady(VideoPlayerActivity activity) {
        onMoviePrepared(activity);
    }

    public static void maybeResumePlayback(VideoPlayerActivity activity, boolean playWhenReady, int reason, String source) {
        // Only a request to play marks the user as started. A pause leaves the flag as it was.
        if (playWhenReady) {
            activity.hasUserStarted = true;
        }
    }

    public static void playWhenReady(VideoPlayerActivity activity, boolean playWhenReady, int reason, String source) {
        maybeResumePlayback(activity, playWhenReady, reason, source);
    }

    public void onPlaybackPaused() {
        // Saves the position on every pause and informs the pause overlay controller when one
        // exists.
        savePlaybackPosition();
        if (loadingHelper != null) {
            loadingHelper.onPlayPauseChanged();
        }
    }

    public void onPlaybackReady() {
        hideBuffering();
    }

    public void onPlayerReady() {
        hideBuffering();
    }

    public void onVodEnded() {
        playbackEnded = true;
        // A film finishes and saves at once; a series keeps the activity open.
        if (!isSeries) {
            saveAndFinish();
        }
    }

    public static boolean tryRecoverPlayback(VideoPlayerActivity activity, PlaybackException error) {
        // Only falling behind a live window is handled here: the player jumps to the default
        // position, the live edge, and prepares again. Every other error returns false.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && activity.player != null) {
            activity.player.seekToDefaultPosition();
            activity.player.prepare();
            return true;
        }
        return false;
    }

    public static boolean tryRecoverFromError(VideoPlayerActivity activity, PlaybackException error) {
        return tryRecoverPlayback(activity, error);
    }

    public static boolean tryFallbackSource(VideoPlayerActivity activity, PlaybackException error) {
        // At most one swap per flag: once triedAlternateUrl is set, or when the URL has no
        // .ts/.m3u8 suffix, this returns false.
        if (activity.triedAlternateUrl) {
            return false;
        }
        String alternate = alternateUrl(activity.currentUrl);
        if (alternate == null) {
            return false;
        }
        activity.triedAlternateUrl = true;
        activity.originalUrl = activity.currentUrl;
        if (activity.player != null) {
            // The current position is kept so the alternate stream resumes where the failed one
            // stopped.
            activity.startPosition = activity.player.getCurrentPosition();
        }
        activity.startPlayback(alternate, true);
        return true;
    }

    public static boolean tryFallbackPlayback(VideoPlayerActivity activity, PlaybackException error) {
        return tryFallbackSource(activity, error);
    }

    public static void handleBlockedResponse(VideoPlayerActivity activity) {
        // Shows the authentication error toast, then saves progress and closes the player.
        Toast.makeText(activity, R.string.toast_erreur_dauthentification, Toast.LENGTH_LONG).show();
        activity.saveAndFinish();
    }

    public static void handleHttp458Error(VideoPlayerActivity activity) {
        handleBlockedResponse(activity);
    }

    public static void onTracksUpdated(VideoPlayerActivity activity, Tracks tracks) {
        updateTrackInfo(activity, tracks);
    }

    public static void updateTrackInfo(VideoPlayerActivity activity, Tracks tracks) {
        // subtitlesEnabled follows whether any text track is selected right now.
        activity.subtitlesEnabled = tracks.isTypeSelected(C.TRACK_TYPE_TEXT);
        activity.updateTrackButtons();
    }

    public void updateTrackInfo(int filmId) {
        // Reads the current tracks from the player. The id argument does not affect the result.
        if (player != null) {
            updateTrackInfo(this, player.getCurrentTracks());
        }
    }

    public static void applyTrackSelection(VideoPlayerActivity activity, Tracks tracks) {
        // Only disables text tracks while textTracksDisabled is set; it never re-enables them.
        if (activity.textTracksDisabled && activity.trackSelector != null) {
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
        }
    }

    public static void checkAv1Playback(VideoPlayerActivity activity, Format format) {
        boolean decodable = true;
        // Only AV1 is checked, with a non-secure, non-tunneling decoder query. An empty result or
        // a failed query counts as undecodable. All other formats stay decodable.
        if (format != null && MimeTypes.VIDEO_AV1.equals(format.sampleMimeType)) {
            try {
                decodable = !MediaCodecUtil.getDecoderInfos(MimeTypes.VIDEO_AV1, false, false).isEmpty();
            } catch (MediaCodecUtil.DecoderQueryException e) {
                decodable = false;
            }
        }
        if (!decodable) {
            Toast.makeText(activity, R.string.toast_erreur_lors_du_chargement_du_film, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateTrackButtons() {
        if (audioButton2 != null && player != null) {
            // The audio button is enabled only when the current tracks include a supported audio
            // track.
            audioButton2.setEnabled(player.getCurrentTracks().isTypeSupported(C.TRACK_TYPE_AUDIO));
        }
    }

    public void updateCodecName(Format format) {
        currentFormat = format;
    }

    public void updateMediaInfo() {
        if (player != null) {
            // Overwrites currentFormat with the audio format, replacing whatever updateCodecName
            // stored last.
            currentFormat = player.getAudioFormat();
        }
    }

    public void updateInfoBar() {
        updateTitle(null);
    }

    public void updateControls() {
        updateTrackButtons();
        if (anchorView != null) {
            // The next button shows only for a series whose current season has a following
            // episode.
            anchorView.setVisibility(isSeries && hasNextEpisode() ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshControls() {
        updateControls();
    }

    public void refreshPlayerControls() {
        updateControls();
    }

    public void updateEpisodeNavigation() {
        updateControls();
    }

    public void logTracks(Tracks tracks) {
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Selected tracks are marked with a trailing "*".
                android.util.Log.d("VideoPlayer", group.getType() + " " + Format.toLogString(format) + (group.isTrackSelected(i) ? " *" : ""));
            }
        }
    }

    // ---- Subtitles ----

    public boolean isModeAvailable(int generation) {
        // A generation counts only while it is the newest subtitle request and the activity is
        // alive.
        return generation == subtitleGeneration && !isFinishingOrReleased();
    }

    public boolean isActiveSubtitleSearch(int generation, String key) {
        // Also requires the content key to match, so results for an episode left since the search
        // started are rejected.
        return isModeAvailable(generation) && TextUtils.equals(key, subtitleSearchKey);
    }

    public boolean isOpenSubtitlesEnabled() {
        // A new ConnectionPrefs on each call, so the value read is always the current stored one.
        // The two checks below work the same way.
        return new ConnectionPrefs(this).isOpenSubtitlesEnabled();
    }

    public boolean shouldAutoDownloadSubtitles() {
        return new ConnectionPrefs(this).isAutoDownloadEnabled();
    }

    public boolean isSubtitlesConnected() {
        return new ConnectionPrefs(this).isSubtitlesConnected();
    }

    public ArrayList getPreferredLanguages() {
        // The preferred language comes first, then the system language if different. Example:
        // preferred "fr" on a French system gives ["fr"]; with no preference it is just the system
        // language.
        ArrayList list = new ArrayList();
        String preferred = new ConnectionPrefs(this).getPreferredLanguage();
        if (!TextUtils.isEmpty(preferred)) {
            list.add(preferred);
        }
        String system = Locale.getDefault().getLanguage();
        if (!list.contains(system)) {
            list.add(system);
        }
        return list;
    }

    /**
     * A downloaded subtitle: kept as a SubtitleTrack by its file id (applySubtitle's lookup) and its language (the
     * remembered choice), and added to the playing item at the current position.
     */
    public void registerSubtitleTrack(SubtitlePlaybackSelection selection, MediaItem.SubtitleConfiguration configuration, Subtitle subtitle) {
        app.media.model.OpenSubtitleCandidate candidate = selection.getCandidate();
        // The label is the release name, or the language when there is none.
        SubtitleTrack track = new SubtitleTrack(candidate.getFileId(), selection.getSubtitleFile().getUri().toString(),
                candidate.getRelease() != null ? candidate.getRelease() : candidate.getLanguage(), configuration, candidate, subtitle);
        activeItems.put(candidate.getFileId(), track);
        subtitleTracksByLanguage.put(candidate.getLanguage(), track);
        subtitleConfig = configuration;
        // A side-loaded subtitle is only read from a new MediaItem, so the item is rebuilt at the
        // current position. prepare then loads it again.
        if (player != null && currentUrl != null && configuration != null) {
            player.setMediaItem(new MediaItem.Builder().setUri(Uri.parse(currentUrl))
                    .setSubtitleConfigurations(Collections.singletonList(configuration)).build(), player.getCurrentPosition());
            player.prepare();
        }
    }

    public boolean applySubtitle(SubtitleTrack track, boolean remember) {
        // Returns false unless a player, a URL and an already configured side-loaded subtitle all
        // exist. A track's own config takes effect only once one is configured.
        if (track == null || player == null || currentUrl == null || subtitleConfig == null) {
            return false;
        }
        if (track.config != null) {
            subtitleConfig = track.config;
        }
        long position = player.getCurrentPosition();
        MediaItem item = new MediaItem.Builder().setUri(Uri.parse(currentUrl))
                .setSubtitleConfigurations(Collections.singletonList(subtitleConfig)).build();
        // The item is replaced at the current position, so switching subtitles does not restart
        // the content.
        player.setMediaItem(item, position);
        player.prepare();
        isSubtitleSelected = true;
        if (remember) {
            // Remembering stores the language of the configuration now in use.
            persistRememberedSubtitle(track, false);
        }
        return true;
    }

    public void persistRememberedSubtitle(SubtitleTrack track, boolean clear) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Removes the remembered choice when asked or when no track is given. Otherwise it stores
        // the configured subtitle language under the content's key.
        if (clear || track == null) {
            editor.remove("subtitle_" + getContentId());
        } else if (subtitleConfig != null) {
            editor.putString("subtitle_" + getContentId(), subtitleConfig.language);
        }
        editor.apply();
    }

    public boolean applySavedSubtitle() {
        // The restore counts as done whether or not a saved language exists.
        subtitleRestorePending = false;
        String language = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("subtitle_" + getContentId(), null);
        if (language == null || trackSelector == null) {
            return false;
        }
        // Only sets a preferred text language; the selector then picks a matching track itself,
        // with no override.
        trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredTextLanguage(language));
        return true;
    }

    /**
     * Starts a subtitle search for the content being played: a manual search lists the results
     * (ContentLoadTask), an automatic one downloads the best match (SubtitleLoadTask). Each search
     * gets a new generation, so results of older searches are dropped.
     */
    public void fetchSubtitles(String fileId, boolean manual) {
        // Each call takes the next id from the shared counter. The id becomes the current
        // generation and the pending search state, so any older search's results and completion
        // are ignored.
        int requestId = ++languageRepository.generation;
        subtitleGeneration = requestId;
        subtitleSearchKey = getContentId();
        pendingSeekState = requestId;
        searchRunning = true;
        Integer season = currentEpisode != null ? currentEpisode.seasonNumber : null;
        Integer episode = currentEpisode != null ? currentEpisode.episodeNumber : null;
        // The resolver gets the series id for series, the film id otherwise, plus the current
        // title.
        ExternalIdResolver resolver = new ExternalIdResolver(getIntent(), isSeries, isSeries ? serieId : filmId,
                userId, playlistId, new SessionUpdateHelper((String) null, (String) null), currentTitle, null);
        ContentType type = isSeries ? ContentType.TV : ContentType.MOVIE;
        if (manual) {
            backgroundExecutor.execute(new ContentLoadTask(this, requestId, resolver, requestId, subtitleSearchKey, type, season, episode));
        } else {
            backgroundExecutor.execute(new SubtitleLoadTask(this, subtitleSearchKey, type, season, episode, requestId, resolver, false));
        }
    }

    public void loadSubtitles(boolean force) {
        // Searches automatically only when forced or when no side-loaded subtitle exists yet.
        if (force || subtitleConfig == null) {
            fetchSubtitles(openSubtitlesFileId, false);
        }
    }

    public void loadSubtitleFromUrl() {
        // Restarts the current URL with the configured subtitle attached. It resumes from
        // startPosition, not from the live position.
        if (subtitleConfig != null && currentUrl != null) {
            startPlayback(currentUrl, true);
        }
    }

    public void handleSubtitleAction(TrackDescriptor descriptor) {
        if (descriptor != null && descriptor.source != null && descriptor.source.support != null) {
            // A search result: downloaded off the main thread and added to the playing item (DispatchTask kind 25).
            int request = subtitleRequests.next();
            // The download's id becomes the pending state, so clearPendingSeek will only clear it
            // while this download is still the newest.
            pendingSeekState = request;
            searchRunning = true;
            backgroundExecutor.execute(new app.tasks.DispatchTask(this, request, descriptor.source.support, getContentId(), 25));
            return;
        }
        // Anything else needs a descriptor and a selector. A row with a source acts through
        // applySubtitleRow; one without only re-enables text tracks.
        if (descriptor == null || trackSelector == null) {
            return;
        }
        if (descriptor.source != null) {
            applySubtitleRow(descriptor);
            return;
        }
        // Turns text tracks back on without an override, leaving the choice to the selector's
        // preferences.
        trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false));
        isSubtitleSelected = true;
    }

    // ---- Menus and dialogs ----

    /** Saves the position whenever the attached player stops playing; detached before release. */
    public final class ProgressReporter implements Player.Listener {
        public void attach(ExoPlayer exoPlayer) {
            // Attached once per player in initializePlayer.
            exoPlayer.addListener(this);
        }

        public void detach(ExoPlayer exoPlayer) {
            exoPlayer.removeListener(this);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // isPlaying turns false on pause, buffering, end and errors, so each of these saves
            // the position.
            if (!isPlaying) {
                savePlaybackPosition();
            }
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this exists
     * before initializePlayer attaches it.
     */
    public final ProgressReporter progressReporter = new ProgressReporter();

    /** Makes a panel visible and, when asked, moves the focus into it. */
    public static final class ViewRevealer {
        public void show(View view, boolean requestFocus) {
            if (view == null) {
                return;
            }
            // Alpha is reset because a panel may have been faded to 0 earlier; without it the
            // panel would be VISIBLE but unseen.
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
            if (requestFocus) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }
    }

    /** Flag holder read and written by the option toggles. */
    public static final class SourceFlags {
        /**
         * Starts enabled.
         */
        public boolean enabled = true;
    }

    /**
     * A separate flag holder returned by getCachedSource, distinct from analyticsHelper.
     */
    private final SourceFlags cachedSource = new SourceFlags();

    public SourceFlags getCachedSource() {
        return cachedSource;
    }

    private void showTrackDialog(final int trackType, int titleRes) {
        // Nothing opens without a player and selector, or while finishing.
        if (player == null || trackSelector == null || isFinishing()) {
            return;
        }
        // The three lists run in parallel: a row index in the dialog indexes labels, groups and
        // indexes alike, so they must only ever grow together.
        final List<Tracks.Group> groups = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int checked = -1;
        // For text, row 0 is "off" with a null group. It is pre-checked when no text track is
        // selected.
        if (trackType == C.TRACK_TYPE_TEXT) {
            labels.add(getString(R.string.dialog_subtitles_off));
            groups.add(null);
            indexes.add(-1);
            if (!player.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT)) {
                checked = 0;
            }
        }
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                // Unsupported tracks get no row, so a row index does not equal a track index
                // within its group.
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                StringBuilder label = new StringBuilder();
                // Label order: the track's own label, then the language's display name, then the
                // resolution, then a row number. Audio adds the channel layout, as in "English
                // (5.1)".
                if (format.label != null) {
                    label.append(format.label);
                } else if (format.language != null) {
                    label.append(new Locale(format.language).getDisplayLanguage());
                } else if (format.height > 0) {
                    label.append(format.width).append('x').append(format.height);
                } else {
                    label.append('#').append(labels.size() + 1);
                }
                if (format.channelCount > 0 && trackType == C.TRACK_TYPE_AUDIO) {
                    label.append(" (").append(formatChannelLayout(String.valueOf(format.channelCount))).append(')');
                }
                // The last selected supported track becomes the checked row. With none, the
                // checked row stays -1 and nothing is checked.
                if (group.isTrackSelected(i)) {
                    checked = labels.size();
                }
                labels.add(label.toString());
                groups.add(group);
                indexes.add(i);
            }
        }
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked, (dialog, which) -> {
                    Tracks.Group group = groups.get(which);
                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
                    // The "off" row disables the type. Any other row re-enables it and sets an
                    // override for its exact track, replacing any earlier override of that type.
                    if (group == null) {
                        builder.setTrackTypeDisabled(trackType, true);
                    } else {
                        builder.setTrackTypeDisabled(trackType, false)
                                .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), indexes.get(which)));
                        if (trackType == C.TRACK_TYPE_TEXT) {
                            isSubtitleSelected = true;
                        }
                    }
                    trackSelector.setParameters(builder);
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> scheduleAutoHide())
                .show();
    }

    public void showAudioOptions() {
        showTrackDialog(C.TRACK_TYPE_AUDIO, R.string.player_focus_label_audio);
    }

    public void showSubtitleOptions(int tab) {
        showSubtitleTabs(tab);
    }

    public void showTrackOptions(int trackType) {
        // Video opens with the quality title, audio with the audio title, and every other type
        // with the subtitles title.
        showTrackDialog(trackType, trackType == C.TRACK_TYPE_VIDEO ? R.string.player_focus_label_quality
                : trackType == C.TRACK_TYPE_AUDIO ? R.string.player_focus_label_audio : R.string.player_focus_label_subtitles);
    }

    public void showSubtitleDialog(int generation) {
        // Opens only for the newest subtitle request, so a late result from an older search shows
        // nothing.
        if (generation == subtitleGeneration) {
            showSubtitleOptions(0);
        }
    }

    /** The aspect choice: its rows in DialogClickListener3 kind 1's order (fit, zoom, fill, fixed width, fixed height). */
    public void showDisplayOptions() {
        if (playerView == null) {
            return;
        }
        String[] labels = {getString(R.string.dialog_adapter_conserver_ratio), getString(R.string.dialog_zoom),
                getString(R.string.dialog_remplir_ecran), getString(R.string.dialog_largeur_fixe), getString(R.string.dialog_hauteur_fixe)};
        // Maps media3's resize mode to the dialog row: FIT 0 to row 0, FIXED_WIDTH 1 to row 3,
        // FIXED_HEIGHT 2 to row 4, FILL 3 to row 2, ZOOM 4 to row 1. An unknown mode checks row 0.
        int[] rowOfMode = {0, 3, 4, 2, 1};
        int mode = playerView.getResizeMode();
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_settings_aspect_ratio)
                .setSingleChoiceItems(labels, mode >= 0 && mode < rowOfMode.length ? rowOfMode[mode] : 0, new DialogClickListener3(this, labels, 1))
                .setOnDismissListener(dialog -> scheduleAutoHide())
                .show();
    }

    public void showEpisodeList() {
        if (episodeList != null) {
            episodeList.setVisibility(View.VISIBLE);
            // Focus moves into the list and auto-hide stops while focusLocked is set.
            // handleKeyEvent clears it again on Back.
            episodeList.requestFocus();
            focusLocked = true;
        }
    }

    public void showInfoOverlay() {
        if (controlsCard != null) {
            controlsCard.setVisibility(View.VISIBLE);
            controlsVisibleFlag = true;
            // Showing the card cancels auto-hide and refreshes the synopsis layout.
            onControlsCardShown();
        }
    }

    public void showSettingsSection(int sectionId) {
        showAdvancedOptionsDialog(sectionId);
    }

    public void showAdvancedOptionsDialog(int focusId) {
        // Nothing is built while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        View content = getLayoutInflater().inflate(R.layout.dialog_player_advanced_options, null);
        // Each row opens its option through the listener of its kind; the label beside it shows the state.
        PlayerSettings options = PlayerSettings.getInstance(this);
        content.findViewById(R.id.container_clock_position).setOnClickListener(new ClockOverlayClickListener(this,
                content.findViewById(R.id.container_clock_position), (TextView) content.findViewById(R.id.text_clock_position_state), 0));
        content.findViewById(R.id.container_clock_opacity).setOnClickListener(new ClockOverlayClickListener(this,
                content.findViewById(R.id.container_clock_opacity), (TextView) content.findViewById(R.id.text_clock_opacity_state), 1));
        content.findViewById(R.id.container_clock_size).setOnClickListener(new ClockOverlayClickListener(this,
                content.findViewById(R.id.container_clock_size), (TextView) content.findViewById(R.id.text_clock_size_state), 2));
        content.findViewById(R.id.container_player_focus_labels).setOnClickListener(new PlayerClickListener(this,
                (TextView) content.findViewById(R.id.text_player_focus_labels_state), 3));
        content.findViewById(R.id.container_audio_software).setOnClickListener(new OptionClickListener(this,
                content.findViewById(R.id.container_audio_software), (TextView) content.findViewById(R.id.text_audio_software_state), options, 3));
        content.findViewById(R.id.container_video_software).setOnClickListener(new OptionClickListener(this,
                content.findViewById(R.id.container_video_software), (TextView) content.findViewById(R.id.text_video_software_state), options, 4));
        content.findViewById(R.id.container_auto_resolution).setOnClickListener(new OptionClickListener(this,
                content.findViewById(R.id.container_auto_resolution), (TextView) content.findViewById(R.id.text_auto_resolution_state), options, 5));
        activeSecondaryDialog = new AlertDialog.Builder(this).setView(content).create();
        activeSecondaryDialog.setOnDismissListener(dialog -> {
            activeSecondaryDialog = null;
            scheduleAutoHide();
        });
        activeSecondaryDialog.show();
        // Focus is requested after show() so the row is attached. focusedViewId records the id
        // even when no such row exists.
        View focus = content.findViewById(focusId);
        if (focus != null) {
            focus.requestFocus();
        }
        focusedViewId = focusId;
    }

    public void showOptionPopup(View anchor, int titleRes, AdvancedOptionToggle toggle) {
        // Every option popup goes through the premium gate before its toggle runs.
        showPremiumGate(anchor, titleRes, toggle);
    }

    /** Runs the action for premium users; others get the paywall (AppUtils.showPremiumGate). */
    public void showPremiumGate(View anchor, int titleRes, final Runnable action) {
        AppUtils.showPremiumGate(this, getString(titleRes), new MenuCallback() {
            @Override
            public void onActionComplete() {
                // The action runs only when the gate completes. Cancelling just restarts the
                // controls' hide countdown.
                action.run();
            }

            @Override
            public void onCancel2() {
                scheduleAutoHide();
            }
        });
    }

    public void onMenuDialogShown() {
        // Cancels auto-hide while a menu dialog is open; nothing here reschedules it.
        handler.removeCallbacks(hideRunnable);
    }

    public void onDialogDismissed() {
        // Clears the slot before rescheduling so isDialogShowing no longer counts this dialog.
        activeDialog = null;
        scheduleAutoHide();
    }

    public void onControlsCardShown() {
        handler.removeCallbacks(hideRunnable);
        scheduleSynopsisRefresh();
    }

    public void bindDetailViews() {
        bindFilmDetails();
    }

    public void bindFilmDetails() {
        // Without a loaded film nothing changes. The synopsis view is filled from the film's
        // imageUrl field.
        if (film != null) {
            updateTitle(film.title);
            if (synopsisView != null) {
                synopsisView.setText(film.imageUrl);
            }
        }
    }

    public void scheduleSynopsisRefresh() {
        if (synopsisScrollView != null) {
            // Waits 200 ms so the new text is laid out before the scroll view measures again.
            handler.postDelayed(synopsisScrollView::requestLayout, 200L);
        }
    }

    public void refreshPlotForCurrentEpisode(TextView view, String text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
            scheduleSynopsisRefresh();
        }
    }

    public void updateSynopsisPadding() {
        // Bottom padding is 96 dp while the controls are shown and 24 dp otherwise.
        if (synopsisView != null && controlsCard != null) {
            synopsisView.setPadding(synopsisView.getPaddingLeft(), synopsisView.getPaddingTop(),
                    synopsisView.getPaddingRight(), dpToPx(controlsShown ? 96f : 24f));
        }
    }

    public void animateViewsVisibility(boolean visible, boolean animate, View[] views) {
        for (View view : views) {
            // Null entries are skipped, so callers may pass views the layout lacks.
            if (view == null) {
                continue;
            }
            if (animate) {
                view.animate().alpha(visible ? 1f : 0f).setDuration(200L).start();
            }
            // Visibility is set at once, right after the alpha animation starts.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void applyOverlayLayout() {
        updateSynopsisPadding();
    }

    public void configureDisplayMode() {
        if (playerView != null) {
            // Re-reads the saved resize mode, default 0 (fit), and applies it to the view.
            playerView.setResizeMode(getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("global_resize_mode", 0));
        }
    }

    public void applyFeatureTwo() {
        // Simply resumes the current player.
        restorePlayback();
    }

    public void bindBufferLabel(TextView label, String value) {
        if (label != null) {
            label.setText(value);
        }
    }

    public String formatOpacity(int percent) {
        return percent + " %";
    }

    public String formatSeekValue(int percent) {
        return percent + " %";
    }

    public String formatUiProgress(int percent) {
        // Records the percentage before formatting it.
        uiProgress = percent;
        return percent + " %";
    }

    public void applySeekValue() {
        scheduleAutoHide();
    }

    public String getClockPositionLabel(int position) {
        clockPosition = position;
        int[] labels = {R.string.player_clock_overlay_position_top_left, R.string.player_clock_overlay_position_top_right,
                R.string.player_clock_overlay_position_bottom_left, R.string.player_clock_overlay_position_bottom_right};
        // 0 to 3 name the corners; any other value shows its raw number.
        return position >= 0 && position < labels.length ? getString(labels[position]) : String.valueOf(position);
    }

    public void updateClockOverlay() {
        if (clockOverlayView == null) {
            return;
        }
        PlayerSettings settings = PlayerSettings.getInstance(this);
        clockOverlayView.setVisibility(settings.isClockOverlayEnabled() ? View.VISIBLE : View.GONE);
        // Opacity is clamped to 0..100 before becoming alpha: 150 gives 1.0 and 40 gives 0.4.
        clockOverlayView.setAlpha(Math.max(0, Math.min(100, settings.getClockOverlayOpacity())) / 100f);
    }

    public static void setViewEnabledState(View view, boolean dimmed) {
        if (view != null) {
            // A dimmed view is disabled and drawn at half opacity; undimming restores both.
            view.setEnabled(!dimmed);
            view.setAlpha(dimmed ? 0.5f : 1f);
        }
    }

    public static void refreshThemeColors(VideoPlayerActivity activity) {
        if (activity.playerView != null) {
            activity.playerView.setShutterBackgroundColor(Color.BLACK);
        }
    }

    public static void toggleAutoPlay(VideoPlayerActivity activity) {
        // Autoplay is feature flag 1; the stored flag records the premium status, and the value
        // read back stays premium-gated (PlayerSettings.canUseFeatureOne).
        PlayerSettings settings = PlayerSettings.getInstance(activity);
        // Writes the inverted flag together with the current premium status. The value is then
        // read back through canUseFeatureOne rather than trusted as written.
        settings.flagStore.saveFlags(1, !activity.autoPlayEnabled, AppUtils.isPremiumStatusSafe(activity));
        activity.autoPlayEnabled = settings.canUseFeatureOne();
        activity.updateAutoplayIcon();
    }

    public void updateAutoplayIcon() {
        if (autoplayButtonContainer != null) {
            // The activated state mirrors autoPlayEnabled, so the icon follows the premium-gated
            // value.
            autoplayButtonContainer.setActivated(autoPlayEnabled);
        }
    }

    public void updateAudioIcon(Format format) {
        if (audioButton2 != null) {
            // Activated only for audio that is neither raw PCM nor AAC, for example AC-3. Without
            // a format it is off.
            audioButton2.setActivated(format != null && !MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)
                    && !MimeTypes.AUDIO_AAC.equals(format.sampleMimeType));
        }
    }

    public void refreshAudioState() {
        // The media info is refreshed first so the icon reflects the current audio format.
        updateMediaInfo();
        updateAudioIcon(currentFormat);
    }

    public boolean handleKeyEvent(View list, int keyCode, KeyEvent event) {
        // Only a visible list takes keys. Otherwise the caller goes on with its own handling.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Back hides the list, releases the focus lock and returns focus to the player. All other
        // keys go to the list itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            list.setVisibility(View.GONE);
            focusLocked = false;
            resetOverlayFocus();
            return true;
        }
        return list.dispatchKeyEvent(event);
    }

    public void seekPastSegment() {
        if (player != null) {
            // Jumps 85 seconds forward from the current position.
            player.seekTo(player.getCurrentPosition() + 85000L);
        }
    }

    public void updateSkipButton() {
        if (anchorView != null && player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            // Shows the next-episode button within the last 60 s of a known duration. Example:
            // duration 2700000 at position 2650000 leaves 50000 ms, so it shows if a next episode
            // exists.
            anchorView.setVisibility(isSeries && duration > 0 && duration - position < 60000L && hasNextEpisode()
                    ? View.VISIBLE : View.GONE);
        }
    }

    public String getPlaybackBlockReason() {
        // Checked in this order: no player, finishing or released, an open dialog. null means
        // nothing blocks playback.
        if (player == null) {
            return "no-player";
        }
        if (isFinishingOrReleased()) {
            return "finishing";
        }
        return isDialogShowing() ? "dialog" : null;
    }

    public boolean isRecoverable(ExoPlayer exoPlayer) {
        // Recoverable means the player still wants to play and has not reached the end.
        return exoPlayer != null && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean shouldSkip(String reason) {
        // Skips while backgrounded, while changing episodes or while any dialog is open.
        return isInBackground || isChanging || isDialogShowing();
    }

    public static boolean isSupportedFormat(Format format) {
        // A missing format or an unknown MIME type counts as supported; a known MIME type must be
        // video.
        return format == null || format.sampleMimeType == null || MimeTypes.isVideo(format.sampleMimeType);
    }

    public static boolean isNearEnd(VideoPlayerActivity activity, long position, long duration) {
        // Near end means less than 30 s remain of a known duration.
        return duration > 0L && duration - position < 30000L;
    }

    public static void exitPlayback(VideoPlayerActivity activity) {
        activity.saveAndFinish();
    }

    public boolean isRecoveryActive() {
        return isMonitoring;
    }

    public void checkPlayerState(String reason) {
        // Ends monitoring. A prepared foreground player that is paused is told to play again.
        isMonitoring = false;
        if (player != null && !isInBackground && isPrepared && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
    }

    public void clearRecoveryState(String reason) {
        // Resets the monitoring and interruption flags and the retry counter together.
        isMonitoring = false;
        afrInterrupted = false;
        retryCount4 = 0;
    }

    public void checkEpisodeCompletion() {
        // Moves on only when a series episode has ended and autoplay is on. The next episode comes
        // from the same season and starts from 0.
        if (player != null && isSeries && player.getPlaybackState() == Player.STATE_ENDED && autoPlayEnabled) {
            EpisodeEntity next = findNextEpisode();
            if (next != null) {
                changeEpisode(next, resolveStreamUrl(next, next.streamUrl), 0);
            }
        }
    }

    public void reportPauseEvent(String reason) {
        // Pause, stop and progress reports all just save the position. The two methods below
        // forward to them.
        savePlaybackPosition();
    }

    public void reportStopEvent(String reason) {
        savePlaybackPosition();
    }

    public void reportProgress(String reason) {
        savePlaybackPosition();
    }

    public void onIsPlaying(String source) {
        reportPauseEvent(source);
    }

    public void onVideoPaused(String source) {
        reportStopEvent(source);
    }

    public void markFilmStarted(int id) {
        // Stores wall-clock milliseconds under "started_"+id.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("started_" + id, System.currentTimeMillis()).apply();
    }

    public void onStreamStarted(String streamId) {
        hideBuffering();
        // Clears the loading view and stamps the time of this update.
        lastBufferUpdate = System.currentTimeMillis();
    }

    public String lookupStreamInfo(String streamId) {
        // Without a video format, the id comes back unchanged. Otherwise the result reads like
        // "1920x1080 25 fps", with the rate only when valid.
        Format format = getCurrentVideoFormat();
        if (format == null) {
            return streamId;
        }
        return format.width + "x" + format.height + (isValidFrameRate(format.frameRate) ? " " + formatFrameRate(format.frameRate) : "");
    }

    public void showStreamInfo(String info, boolean persistent) {
        // Null text leaves the current message in place.
        if (bufferingText != null && info != null) {
            bufferingText.setText(info);
        }
    }

    public void refreshLiveInfo() {
        updateTitle(null);
    }

    public void scheduleEpgRefresh() {
        // A single refresh after 60 s; it does not repeat itself.
        handler.postDelayed(this::refreshLiveInfo, 60000L);
    }

    public void refreshPlaybackUi() {
        updateControls();
        updateAutoplayIcon();
    }

    public void refreshVideoState() {
        checkVideoSizeReady(this);
    }

    public void updatePauseInfo() {
        if (loadingHelper != null) {
            loadingHelper.refresh();
        }
    }

    public void resetSelection() {
        // Clears the focused row and returns to the first track.
        focusedViewId = -1;
        lastTrackIndex = 0;
    }

    public static void clearPendingSeek(VideoPlayerActivity activity, int generation) {
        // Clears only when the finishing request is still the pending one, so an older search
        // ending cannot clear a newer one's running flag.
        if (activity.pendingSeekState == generation) {
            activity.pendingSeekState = 0;
            activity.searchRunning = false;
        }
    }

    public static void resetFlagIfAccepted(VideoPlayerActivity activity, int generation) {
        // The buffering flag clears only for the retry id recorded in retryCount2.
        if (activity.retryCount2 == generation) {
            activity.isBuffering2 = false;
        }
    }

    public static com.bumptech.glide.request.RequestOptions buildPosterOptions(int placeholderRes, boolean centerCrop) {
        // The placeholder also serves as the error image. centerCrop is added only on request.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeholderRes).error(placeholderRes);
        return centerCrop ? options.centerCrop() : options;
    }

    public static float mapValue(float x) {
        // Smoothstep: 0 maps to 0, 1 to 1, 0.5 to 0.5 and 0.25 to 0.15625. Inputs outside 0..1 are
        // not clamped: 2 gives -4.
        return x * x * (3f - 2f * x);
    }

    public static String describeSegment(Object segment) {
        return segment == null ? "none" : String.valueOf(segment);
    }

    public static String describeAudioConfig(AudioSink.AudioTrackConfig config) {
        // A missing config is written as "none".
        return config == null ? "none" : "encoding=" + config.encoding + " rate=" + config.sampleRate
                + " channels=" + config.channelConfig + " offload=" + config.offload;
    }

    public static void logAudioOutput(VideoPlayerActivity activity, String event, Format format, AudioSink.AudioTrackConfig config) {
        // Logs at debug level; a missing format is written as "no-format".
        android.util.Log.d("VideoPlayer", event + " " + (format != null ? Format.toLogString(format) : "no-format") + " " + describeAudioConfig(config));
    }

    public static float findVideoFrameRate(Tracks tracks) {
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                // Returns the first selected video track with a valid rate. With none,
                // Format.NO_VALUE (-1) is returned.
                if (group.isTrackSelected(i) && isValidFrameRate(group.getTrackFormat(i).frameRate)) {
                    return group.getTrackFormat(i).frameRate;
                }
            }
        }
        return Format.NO_VALUE;
    }

    public static TrackPair findMatchingTrack(Tracks tracks, String type, String groupId, String mimeType,
                                              String language, Integer groupIndex, Integer trackIndex) {
        List<Tracks.Group> groups = tracks.getGroups();
        // Indexes that point at an existing group and track win over every filter.
        if (groupIndex != null && trackIndex != null && groupIndex >= 0 && groupIndex < groups.size()) {
            Tracks.Group group = groups.get(groupIndex);
            if (trackIndex >= 0 && trackIndex < group.length) {
                return new TrackPair(group, trackIndex);
            }
        }
        for (Tracks.Group group : groups) {
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Otherwise the first track whose non-null filters all match is returned. With
                // every filter null, that is the first track of the first group.
                if ((groupId == null || groupId.equals(group.getMediaTrackGroup().id))
                        && (mimeType == null || mimeType.equals(format.sampleMimeType))
                        && (language == null || language.equals(format.language))) {
                    return new TrackPair(group, i);
                }
            }
        }
        return null;
    }

    public void applySubtitleTracks() {
        // Applying subtitle tracks only restores the saved preferred language.
        applySavedSubtitle();
    }

    public String resolveImdbId() {
        Intent intent = getIntent();
        String imdb = intent.getStringExtra("imdb_id");
        // The "imdb_id" extra wins. Otherwise the film's trailerUrl is used only when it starts
        // with "tt".
        if (TextUtils.isEmpty(imdb) && film != null && film.trailerUrl != null && film.trailerUrl.startsWith("tt")) {
            imdb = film.trailerUrl;
        }
        return imdb;
    }

    public FilmEntity buildFilmEntity(int type, long playlist, long id) {
        FilmEntity entity = new FilmEntity();
        entity.type = type;
        entity.title = getIntent().getStringExtra("filmName");
        // Both originalTitle and streamUrl receive the launch URL, and the title comes from the
        // "filmName" extra.
        entity.originalTitle = getIntent().getStringExtra("videoUrl");
        entity.streamUrl = entity.originalTitle;
        return entity;
    }

    public void enrichFilmDetails(int type, FilmEntity entity, String trailerUrl) {
        // Applies only when the entity is the same object as the loaded film, not merely an equal
        // one. Binding is posted to the main thread.
        if (entity != null && film == entity) {
            postToUi(this::bindFilmDetails);
        }
    }

    public void updateRelatedList(List<FilmEntity> items, FilmEntity current, long start, long end) {
        if (relatedAdapter != null) {
            // The current entity's title goes to the adapter along with the list.
            relatedAdapter.submitItems(items, current, current != null ? current.title : null);
        }
        if (current != null && film == current) {
            bindFilmDetails();
        }
    }

    public void updateSeasonInfo(Map seasons, Object details, int season) {
        // Records the season and refreshes the episode-dependent controls.
        currentSeason = season;
        updateEpisodeViews();
    }

    public void updateEpisodeViews() {
        updateControls();
    }

    public void onEpisodeSwitched() {
        hasEnded = false;
        updateEpisodeNavigation();
    }

    public void refreshSeasonSelection() {
        if (episodeList2 != null) {
            episodeList2.requestFocus();
        }
    }

    public void selectEpisodeIndex(int index) {
        if (currentEpisode == null || episodesBySeason == null) {
            return;
        }
        List list = (List) episodesBySeason.get(currentEpisode.seasonNumber);
        // The index counts within the current episode's season. Out-of-range indexes do nothing.
        if (list != null && index >= 0 && index < list.size()) {
            EpisodeEntity episode = (EpisodeEntity) list.get(index);
            changeEpisode(episode, resolveStreamUrl(episode, episode.streamUrl), 0);
        }
    }

    /**
     * Records the loaded episode's season; DeferredUiRunnable mode 2 passes it (EpisodeLoadRunnable),
     * not a list index.
     */
    public void applyEpisodeIndex(int season) {
        // Passes the stored season map and series details along with the season.
        updateSeasonInfo(seasonMap, serieDetails, season);
    }

    public void refreshCache() {
        // Reloads saved episode positions when an episode is current; the result is discarded.
        if (currentEpisode != null) {
            loadEpisodeProgress(currentEpisode);
        }
    }

    public void loadEpisodeMetadata() {
        // Loads from the start without resuming, unlike the launch load in onCreate.
        if (isSeries && !TextUtils.isEmpty(episodeId)) {
            backgroundExecutor.execute(new EpisodeLoadRunnable(this, serieId, serieId, episodeId, 0L, false));
        }
    }

    public void startEpisodeFromIntent() {
        episodeId = getIntent().getStringExtra("episodeId");
        // Series mode is re-derived from the intent, exactly as onCreate does.
        isSeries = !TextUtils.isEmpty(episodeId);
        loadEpisodeMetadata();
    }

    public void updateStreamHeaders(HashMap episodes, String poster, HashMap extras) {
        // A null map keeps the episodes already loaded.
        if (episodes != null) {
            episodesBySeason = episodes;
        }
        updateEpisodeNavigation();
    }

    // ---- Members used by the Kotlin tasks ----

    public boolean advancedOptionsShown;
    public String currentUrl2;
    public String lastRequestSignature;
    public int pendingRetries;
    public final HashSet<String> pendingIds = new HashSet<>();
    public Runnable skipTask;
    public boolean afrRecoveryArmed;
    public boolean afrRecoveryStarted;
    public boolean afrWasPlaying;
    /**
     * afrPosition, afrWasPlaying, afrDeadline (elapsedRealtime milliseconds), afrAttempts and
     * afrUrl describe the single pending auto-frame-rate recovery that AfrWatchdog checks.
     */
    public long afrPosition;
    public long afrDeadline;
    public int afrAttempts;
    public int afrModeId;
    public float afrTargetFps;
    public String afrUrl;
    public boolean frameRateApplied;
    public float pendingFrameRate;
    public String pendingFrameRateSource;
    public String appliedFrameRateSource;
    public boolean isLandscapeLayout;
    public boolean showTopInfoBar = true;
    public boolean liveMode;
    /**
     * The live group's channels in display order. liveIndex is the position of the channel
     * playing.
     */
    public List<ChaineTVEntity> liveChannels = new ArrayList<>();
    public int liveIndex;
    public View primaryList;
    public View secondaryList;
    public ViewGroup controlsContainer;
    public int relatedRequestCount;
    public int pendingRemoteKey;
    public boolean optionEnabled;
    public boolean optionRestartPending;
    public boolean optionRestartScheduled;
    public boolean vodPauseOverlayEnabled;
    public VodPauseController pauseController;
    public boolean rememberAudioPerSeries;
    public Format selectedAudioFormat;
    public String seriesKey;
    public FilmEntity currentFilm;
    public final HashSet<String> expandedSeasons = new HashSet<>();
    public final HashMap<Integer, Object> pendingLoads = new HashMap<>();
    /**
     * Points at the loading message view after onCreate.
     */
    public TextView statusText;
    private String errorMessage;
    private String requestSignature;
    private int currentRequestIndex;

    public String buildEpisodeKey() {
        // Example: episode key "E12" on playlist 3 gives "E12@3". Before an episode loads, the
        // launch episodeId is used.
        return (currentEpisode != null ? currentEpisode.episodeKey : episodeId) + "@" + playlistId;
    }

    public static String trimOrPlaceholder(String value) {
        // Empty or null input shows "-"; any other input is trimmed.
        return TextUtils.isEmpty(value) ? "-" : value.trim();
    }

    public void cancelHideRunnable() {
        handler.removeCallbacks(hideRunnable);
    }

    public void setSignature(String signature) {
        requestSignature = signature;
    }

    public boolean isCurrentSubtitleRequest(int version, String episodeKey) {
        // Same test as isActiveSubtitleSearch: newest generation and matching content key.
        return isActiveSubtitleSearch(version, episodeKey);
    }

    public boolean isCurrentRequest(int index) {
        // The request must match currentRequestIndex while the activity is alive.
        return index == currentRequestIndex && !isFinishingOrReleased();
    }

    public void postToPlayer(Runnable task) {
        postIfAlive(task);
    }

    public boolean isCandidateSelected(Object candidate) {
        // An absent candidate has index -1, so it counts as selected only when lastTrackIndex is
        // -1.
        return cachedCandidates != null && cachedCandidates.indexOf(candidate) == lastTrackIndex;
    }

    public void clearAppliedFrameRate() {
        // The surface's frame-rate request is cleared when a valid surface exists. The fields
        // reset in either case.
        android.view.Surface surface = videoSurface();
        if (surface != null && episodeAdapter != null) {
            episodeAdapter.resetFrameRate(surface);
        }
        appliedFrameRate = 0f;
        frameRateApplied = false;
    }

    public void scheduleAfrCheck(long delayMs) {
        // Cancelled first, so only one watchdog is ever pending.
        frameRateWatchdog.cancel();
        handler.postDelayed(frameRateWatchdog, delayMs);
    }

    public boolean isPlaybackActive() {
        // Active means a player exists and is neither idle nor ended.
        return player != null && player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean canHandleRemoteKeys() {
        return !isDialogShowing() && !isFinishingOrReleased();
    }

    public boolean isSeekBarVisible() {
        return progressTimeBar != null && progressTimeBar.isShown();
    }

    public boolean handleSeekAction(int action, KeyEvent event) {
        if (player == null) {
            return false;
        }
        // Action 1 steps back 10 s, stopping at 0, and action 2 steps forward 10 s. Other actions
        // return false and leave the controls as they are.
        long step = 10000L;
        if (action == 1) {
            player.seekTo(Math.max(0L, player.getCurrentPosition() - step));
        } else if (action == 2) {
            player.seekTo(player.getCurrentPosition() + step);
        } else {
            return false;
        }
        showControls();
        return true;
    }

    public void toggleListPanel() {
        // Live mode toggles the secondary list, other modes the primary list.
        View list = liveMode ? secondaryList : primaryList;
        if (list != null) {
            list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void prepareSidePanel() {
        hideControls();
    }

    public void showInfoPanel() {
        showInfoOverlay();
    }

    public void openChannelGuide() {
        toggleListPanel();
    }

    /** Live: the channel's group in display order (for switching), then its stream resolved for the playlist. */
    void loadLiveChannels(int channelId, long groupId, String url) {
        // Runs on the worker thread: the database read and the stream resolution stay off the main
        // thread. Only the results are posted.
        ArrayList<ChaineTVEntity> channels = AppDatabase.getInstance(this).chaineTvDao().findSince(userId, playlistId, groupId);
        String stream = PlaylistUtils.resolveStreamUrl(this, url, playlistId);
        postToUi(() -> {
            liveChannels = channels;
            // liveIndex keeps its previous value when the channel id is not in the group. With
            // duplicate ids, the last one wins.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id == channelId) liveIndex = i;
            }
            startPlayback(stream, false);
        });
    }

    /** Plays the live channel at index (wrapping round the group), its stream resolved off the main thread. */
    void playLiveChannel(int index) {
        int size = liveChannels.size();
        // Wraps in both directions. Example: with ten channels, -1 becomes 9 and 10 becomes 0. An
        // empty list would divide by zero, which is why switchChannel checks emptiness first.
        ChaineTVEntity channel = liveChannels.get(liveIndex = ((index % size) + size) % size);
        liveChannelId = String.valueOf(channel.id);
        // The side-loaded subtitle is dropped before the title changes, so the next channel starts
        // without it.
        resetPendingMedia();
        currentTitle = channel.getDisplayName();
        updateTitle(currentTitle);
        // Resolution happens on the worker thread, and the start is posted back only while the
        // activity is alive.
        backgroundExecutor.execute(() -> {
            String stream = PlaylistUtils.resolveStreamUrl(this, channel.streamUrl, playlistId);
            postToUi(() -> startPlayback(stream, false));
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Channel up and down are consumed only in live mode. Every other key goes to the base
        // class.
        if (isLive && (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
            switchChannel(keyCode == KeyEvent.KEYCODE_CHANNEL_UP ? 1 : -1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void switchChannel(int direction) {
        // Live and series are exclusive, since live requires no episode id, so at most one branch
        // acts. Any positive direction moves forward by one.
        if (isLive && !liveChannels.isEmpty()) {
            playLiveChannel(liveIndex + (direction > 0 ? 1 : -1));
        }
        if (isSeries) {
            EpisodeEntity next = findNextEpisode();
            // Series only move forward, and only within the current season.
            if (next != null && direction > 0) {
                changeEpisode(next, resolveStreamUrl(next, next.streamUrl), 0);
            }
        }
    }

    public void showSubtitleMenu() {
        showSubtitleOptions(0);
    }

    public void showTrackMenu(int type) {
        // 0 maps to audio; any other value is passed on as a media3 track type.
        showTrackOptions(type == 0 ? C.TRACK_TYPE_AUDIO : type);
    }

    public void showSpeedMenu() {
        // Runs the speed listener directly with the speed label view, without a clicked view.
        new PlayerClickListener(this, (TextView) findViewById(R.id.tvSpeedLabel), 4).onClick(null);
    }

    public void showToggleOption(View anchor, int titleRes, Runnable action) {
        showPremiumGate(anchor, titleRes, action);
    }

    public void showSettingToggle(View anchor, int titleRes, Runnable action) {
        showPremiumGate(anchor, titleRes, action);
    }

    public void setAudioOffload(boolean enabled) {
        audioOffloadActive = enabled;
        if (trackSelector != null) {
            // Writes the offload mode as enabled or disabled into the selector. audioOffloadActive
            // records the requested state either way.
            trackSelector.setParameters(trackSelector.buildUponParameters().setAudioOffloadPreferences(
                    new androidx.media3.common.TrackSelectionParameters.AudioOffloadPreferences.Builder()
                            .setAudioOffloadMode(enabled
                                    ? androidx.media3.common.TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_ENABLED
                                    : androidx.media3.common.TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED)
                            .build()));
        }
    }

    public void applyVideoPreferences(DefaultTrackSelector.Parameters.Builder builder) {
        // The VOD auto-resolution setting forces the highest supported bitrate.
        builder.setForceHighestSupportedBitrate(PlayerSettings.getInstance(this).isVodAutoResolution());
    }

    public void applyAudioPreferences(DefaultTrackSelector.Parameters.Builder builder) {
        // The key is "audio_" plus the series key when audio is remembered per series, or the
        // content id otherwise. Nothing is set when no language was stored.
        String language = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("audio_" + seriesKeyOrContent(), null);
        if (language != null) {
            builder.setPreferredAudioLanguage(language);
        }
    }

    public void applyTrackPreferences(DefaultTrackSelector.Parameters.Builder builder) {
        // Video preferences are applied first, then audio, on the same builder.
        applyVideoPreferences(builder);
        applyAudioPreferences(builder);
    }

    private String seriesKeyOrContent() {
        // Falls back to the content id while per-series memory is off or no series key is known.
        return rememberAudioPerSeries && seriesKey != null ? seriesKey : getContentId();
    }

    public void rememberAudioTrack(Format format, String key) {
        // Tracks without a language are not remembered.
        if (format != null && format.language != null) {
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("audio_" + key, format.language).apply();
        }
    }

    public void preparePlayback(String url, boolean resume) {
        startPlayback(url, resume);
    }

    public void playEpisode(EpisodeEntity episode, int source) {
        if (episode != null) {
            // The episode's URL goes through resolveStreamUrl before the switch.
            changeEpisode(episode, resolveStreamUrl(episode, episode.streamUrl), source);
        }
    }

    /**
     * Plays a row of the related list (RelatedItemsAdapter, ClickHandler2 kind 8) in place: an
     * episode through playEpisode, a film through startPlayback under the current request. Any
     * other entity plays nothing.
     */
    public void switchContent(Object entity) {
        if (entity instanceof EpisodeEntity) {
            // Episodes go through playEpisode; films restart under the current request index.
            playEpisode((EpisodeEntity) entity, 0);
        } else if (entity instanceof FilmEntity) {
            startPlayback(currentRequestIndex, (FilmEntity) entity, ((FilmEntity) entity).originalTitle);
        }
    }

    public void applyOption(boolean enabled) {
        // Updates both passthrough flags and the stored switch, then marks that a restart is
        // pending.
        optionEnabled = audioPassthroughEnabled = enabled;
        PlayerSettings.getInstance(this).saveSwitchState(enabled);
        optionRestartPending = true;
    }

    public void restartOption() {
        // Rebuilds the player and resumes the current URL at its current position.
        reinitializePlayer();
    }

    public void bindToggleRow(View row, boolean enabled) {
        if (row != null) {
            // The activated state mirrors the option's state.
            row.setActivated(enabled);
        }
    }

    public void updatePauseOverlay() {
        if (pauseController != null) {
            pauseController.refresh();
        }
    }

    public void centerListItem(android.widget.ListView list, int position) {
        // Negative positions are ignored.
        if (list != null && position >= 0) {
            list.setSelection(position);
        }
    }

    public void onPanelItemFocused() {
        // Focus inside a panel cancels the controls' auto-hide.
        handler.removeCallbacks(hideRunnable);
    }

    public void onDialogClosed() {
        onDialogDismissed();
    }

    public void hideOverlays() {
        // Hides the info card and the subtitle view without moving focus.
        dismissOverlay();
        hideSubtitlePanel(false);
    }

    public void resetPlayerUi() {
        // Hides the controls and shows the loading view.
        hideControls();
        showLoadingIndicator();
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
        // The message is always kept, but the view is updated only for non-null text.
        if (statusText != null && message != null) {
            statusText.setText(message);
        }
    }

    public String statusMessage() {
        // With no error stored, the "searching" string is shown.
        return !TextUtils.isEmpty(errorMessage) ? errorMessage : getString(R.string.opensubtitles_searching);
    }

    public static String getTmdbLanguage() {
        // Returns the default locale as a BCP 47 tag, for example "fr-FR".
        return Locale.getDefault().toLanguageTag();
    }

    public static String normalizeLanguage(String language) {
        // Empty or "und" gives null. Otherwise media3 normalizes the code, for example "eng" to
        // "en", with lower-casing as a fallback.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return null;
        }
        String normalized = androidx.media3.common.util.Util.normalizeLanguageCode(language);
        return normalized != null ? normalized : language.toLowerCase(Locale.ROOT);
    }

    public static boolean isTextFormat(Format format) {
        return format != null && MimeTypes.isText(format.sampleMimeType);
    }

    public static boolean isHiddenTextFormat(Format format) {
        // Hidden here means flagged as forced.
        return format != null && (format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0;
    }

    public static boolean matchesTextSelection(Format format, String language) {
        String normalized = normalizeLanguage(format != null ? format.language : null);
        // Both sides are normalized, so "eng" matches "en". A null language on either side never
        // matches.
        return normalized != null && normalized.equals(normalizeLanguage(language));
    }

    public static int labelType(String label) {
        // Kinds: 0 for no label, 2 for SDH or CC, 1 for forced, 3 for any other label. Matching is
        // by substring, so any label containing "cc" counts as 2.
        if (label == null) {
            return 0;
        }
        String lower = label.toLowerCase(Locale.ROOT);
        if (lower.contains("sdh") || lower.contains("cc")) {
            return 2;
        }
        return lower.contains("forced") ? 1 : 3;
    }

    public static Pair<Tracks.Group, Integer> findPreferredTextTrack(List<Tracks.Group> groups, String language, String mimeLanguage, String label) {
        for (Tracks.Group group : groups) {
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Returns the first non-forced text track in the language. When a label is given,
                // its kind must also match.
                if (!isHiddenTextFormat(format) && matchesTextSelection(format, language)
                        && (label == null || labelType(format.label) == labelType(label))) {
                    return new Pair<>(group, i);
                }
            }
        }
        return null;
    }

    public static Pair<Tracks.Group, Integer> findFallbackTextTrack(List<Tracks.Group> groups, String language, String mimeLanguage) {
        // The fallback ignores labels and takes the first non-forced track in the language.
        return findPreferredTextTrack(groups, language, mimeLanguage, null);
    }

    public static Map<Integer, List<EpisodeEntity>> groupBySeason(List<EpisodeEntity> episodes) {
        // Input order is kept within each season. A null list gives an empty map.
        HashMap<Integer, List<EpisodeEntity>> map = new HashMap<>();
        if (episodes != null) {
            for (EpisodeEntity episode : episodes) {
                List<EpisodeEntity> list = map.get(episode.seasonNumber);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(episode.seasonNumber, list);
                }
                list.add(episode);
            }
        }
        return map;
    }

    public static Map<Integer, List<EpisodeEntity>> mergeEpisode(Map<Integer, List<EpisodeEntity>> map, EpisodeEntity episode) {
        if (episode == null) {
            return map;
        }
        // Appends unless an episode with the same key is already in its season. The given map is
        // changed in place and returned.
        List<EpisodeEntity> list = map.get(episode.seasonNumber);
        if (list == null) {
            list = new ArrayList<>();
            map.put(episode.seasonNumber, list);
        }
        for (EpisodeEntity e : list) {
            if (TextUtils.equals(e.episodeKey, episode.episodeKey)) {
                return map;
            }
        }
        list.add(episode);
        return map;
    }

    public static void saveWatchHistory(AppDatabase db, WatchHistoryEntity history, FilmEntity film, SerieEntity serie) {
        // Writes only when both a database and a history row exist.
        if (db != null && history != null) {
            db.watchHistoryDao().saveWatchHistory(history);
        }
    }

    public static void syncSeriesHistory(AppDatabase db, WatchHistoryEntity history, EpisodeEntity episode, SerieEntity serie) {
        // The episode is not read; the history row is saved as it is.
        saveWatchHistory(db, history, null, serie);
    }

    public static String describeSkipSegments(Object segments) {
        // A null argument is written as "none".
        return segments == null ? "none" : String.valueOf(segments);
    }

    /** Pending auto-frame-rate check; cancel() drops it. */
    public final class AfrWatchdog implements Runnable {
        @Override
        public void run() {
            // The watchdog counts as disarmed on every run, even one that stops early.
            afrRecoveryArmed = false;
            // Stops when the player is gone, the activity is going away, or another URL now plays.
            if (player == null || isFinishingOrReleased() || (afrUrl != null && !TextUtils.equals(afrUrl, currentUrl))) {
                return;
            }
            // Stops once recovery has started or the deadline has passed.
            if (afrRecoveryStarted || android.os.SystemClock.elapsedRealtime() > afrDeadline) {
                return;
            }
            // Counting starts from afrAttempts' current value, so a fresh check starting at 0 runs
            // at most eight times, once per second.
            afrAttempts++;
            // An idle player is prepared once at the saved position with its previous play state.
            // A player that is not idle is checked again a second later.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                afrRecoveryStarted = true;
                player.prepare();
                player.seekTo(afrPosition);
                player.setPlayWhenReady(afrWasPlaying);
            } else if (afrAttempts < 8) {
                handler.postDelayed(this, 1000L);
            }
        }

        public void cancel() {
            // Removes every pending post of this watchdog from the handler.
            handler.removeCallbacks(this);
        }
    }

    /** Asks the display for the mode that matches the content frame rate. */
    public final class FrameRateController {
        public void requestMode(float fps, int modeId) {
            // Mode ids of 0 or below are ignored.
            if (modeId <= 0) {
                return;
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window attributes are written only when the preferred mode changes, so repeated
            // requests for the same mode do not update the window.
            if (params.preferredDisplayModeId != modeId) {
                params.preferredDisplayModeId = modeId;
                getWindow().setAttributes(params);
            }
            // Records the rate as applied even when the mode was already current.
            appliedFrameRate = fps;
            frameRateApplied = true;
        }
    }

    /** Generation counter for subtitle requests; only the newest one is active. */
    /** A subtitle download started from a search result takes a new subtitle generation, so a newer search or download drops its result. */
    public final class RequestTracker {
        public int next() {
            // Takes the next id from the same counter fetchSubtitles uses, so downloads and
            // searches supersede each other.
            subtitleGeneration = ++languageRepository.generation;
            return subtitleGeneration;
        }

        public boolean isActive(int generation) {
            // Same test as isModeAvailable: newest generation and activity alive.
            return isModeAvailable(generation);
        }
    }

    /** Audio track chosen in the track dialog, until the selection is reset. */
    public static final class TrackSelectionState {
        public Format format;

        public void reset() {
            // After reset no audio format is chosen.
            format = null;
        }
    }

    public final AfrWatchdog frameRateWatchdog = new AfrWatchdog();
    private final FrameRateController frameRateControllerInstance = new FrameRateController();
    public final RequestTracker subtitleRequests = new RequestTracker();
    public final TrackSelectionState audioSelectionState = new TrackSelectionState();
    public SeekKeyListener seekKeyListener;
    public PlaybackOverlay playbackOverlay;
    public PlaybackPanel playbackPanel;

    public FrameRateController frameRateController() {
        return frameRateControllerInstance;
    }

    public String getSpeedLabel() {
        return getSpeedLabel(playbackSpeed3);
    }

    public void showControls(boolean keepFocus) {
        showControls();
        // The player view takes focus only when asked.
        if (keepFocus && playerView != null) {
            playerView.requestFocus();
        }
    }

    public void startPlayback(int requestIndex, FilmEntity entity, String url) {
        // Ignored unless the request index is still current. A late answer therefore cannot
        // replace the film now playing.
        if (isCurrentRequest(requestIndex)) {
            film = entity;
            // filmId takes the entity's type field, and the film starts from 0 without resuming.
            filmId = entity.type;
            startPosition = 0L;
            shouldResume = false;
            // Pending subtitles are dropped before the start, so the new film plays without the
            // previous side-loaded subtitle.
            resetPendingMedia();
            startPlayback(url, false);
            bindFilmDetails();
        }
    }

    public void applyEpisodeUpdates(RequestParams updates) {
        // Only updates that carry headers change the episodes; their url is passed as the poster.
        if (updates != null && updates.headers != null) {
            updateStreamHeaders(updates.headers, updates.url, null);
        }
    }

    public void showSubtitleDialog(String title, final List<TrackDescriptor> tracks) {
        if (isFinishing() || tracks == null) {
            return;
        }
        // Rows follow the order of the list; the listener receives a copy of it.
        CharSequence[] labels = new CharSequence[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            labels[i] = tracks.get(i).label;
        }
        activeDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(labels, new SubtitleLanguageListener(this, new ArrayList(tracks), 1))
                .setOnDismissListener(dialog -> scheduleAutoHide())
                .show();
    }

    /** Series of the current episode, looked up by series id, the session user and the playlist. */
    public SerieEntity findSerie(AppDatabase db, String name, Number seriesId, Number playlist) {
        if (db == null) {
            return null;
        }
        // Missing ids fall back to the activity's own. A -1 series or playlist gives null without
        // querying.
        int id = seriesId != null ? seriesId.intValue() : serieId;
        long playlistKey = playlist != null ? playlist.longValue() : playlistId;
        if (id == -1 || playlistKey == -1L) {
            return null;
        }
        return db.serieDao().findSerie(id, userId, playlistKey);
    }

    public void setupListSelection(android.widget.ListView list, int position) {
        if (list == null) {
            return;
        }
        // Single choice is set first, so checking the position marks one row. Focus moves to the
        // list even without a position.
        list.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
        if (position >= 0) {
            list.setItemChecked(position, true);
            list.setSelection(position);
        }
        list.requestFocus();
    }

    public void dismissDialog() {
        // Dismisses and clears the main dialog slot, then restarts auto-hide in any case.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        scheduleAutoHide();
    }

    public void prefetchThumbnail(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Preloads the image into Glide's cache; empty URLs are skipped.
            com.bumptech.glide.Glide.with(this).load(url).preload();
        }
    }

    public void enrichSerieDetails(int id, SerieEntity serie, String key) {
        // Applies only to the series now playing; the title update is posted to the main thread.
        if (serie != null && id == serieId) {
            seriesTitle = serie.title;
            postToUi(() -> updateTitle(seriesTitle));
        }
    }

    // ---- Lifecycle ----

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position on every pause. Playback continues only in picture-in-picture,
        // otherwise it is paused.
        savePlaybackPosition();
        if (player != null && !isInPipMode()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onDestroy() {
        // Queued callbacks are removed before the player is released, so no pending task runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first Back only hides visible controls; the next one saves and closes.
        if (controlsShown) {
            hideControls();
            return;
        }
        saveAndFinish();
    }

    // ---- player11: the subtitle menu's tabbed dialog (app.subtitle.SubtitleDialogTabs) ----

    /**
     * Row kinds of the subtitle dialog, kept in each row's TrackInfo.trackIndex: SubtitleOptionsAdapter shows kind 5
     * as a switch and dims kinds 3 and 4 while no OpenSubtitles account is connected; kind 10 is a search result
     * (j_2 kind 8), which handleSubtitleAction downloads.
     */
    public static final int SUBTITLE_ROW_OFF = 1, SUBTITLE_ROW_TRACK = 2, SUBTITLE_ROW_SEARCH = 3,
            SUBTITLE_ROW_LANGUAGE = 4, SUBTITLE_ROW_AUTO_DOWNLOAD = 5, SUBTITLE_ROW_APPEARANCE = 7;

    /**
     * The subtitle menu: three tabs over one list (the stream's text tracks after "off", OpenSubtitles with its
     * search, the subtitle actions); tab is the one shown first. A row's click reaches handleSubtitleAction through
     * the adapters' HevcDecoderSelector.
     */
    public void showSubtitleTabs(int tab) {
        // Nothing opens without a player and selector, or while finishing.
        if (player == null || trackSelector == null || isFinishing()) {
            return;
        }
        boolean connected = isSubtitlesConnected();
        List<TrackDescriptor> tracks = new ArrayList<>();
        int checked = 0;
        // Row 0 is "off" and is marked when no text track is selected.
        tracks.add(TrackDescriptor.ofSource(getString(R.string.dialog_subtitles_off),
                new app.epg3.TrackInfo(SUBTITLE_ROW_OFF, null, null, null), !player.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT)));
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            // Only supported text tracks get rows. The loop runs only for text groups because the
            // type test is part of its condition.
            for (int i = 0; group.getType() == C.TRACK_TYPE_TEXT && i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                String label = format.label != null ? format.label
                        : format.language != null ? new Locale(format.language).getDisplayLanguage() : "#" + (tracks.size() + 1);
                // The last selected track's row becomes the checked position of the first tab.
                if (group.isTrackSelected(i)) {
                    checked = tracks.size();
                }
                tracks.add(TrackDescriptor.ofSource(label, new app.epg3.TrackInfo(SUBTITLE_ROW_TRACK, format, group, null), group.isTrackSelected(i)));
            }
        }
        List<TrackDescriptor> online = new ArrayList<>();
        online.add(new TrackDescriptor(2, getString(connected ? R.string.opensubtitles_status_connected
                : R.string.opensubtitles_status_disconnected), null, null, false));
        online.add(TrackDescriptor.ofSource(getString(R.string.subtitle_dialog_search),
                new app.epg3.TrackInfo(SUBTITLE_ROW_SEARCH, null, null, null), false));
        List<TrackDescriptor> actions = new ArrayList<>();
        // With no preferred language, the row shows the "auto" string; otherwise it shows the
        // language's display name.
        String language = new ConnectionPrefs(this).getPreferredLanguage();
        actions.add(new TrackDescriptor(3, getString(R.string.opensubtitles_preferred_language_title),
                TextUtils.isEmpty(language) ? getString(R.string.opensubtitles_language_auto) : new Locale(language).getDisplayLanguage(),
                new app.epg3.TrackInfo(SUBTITLE_ROW_LANGUAGE, null, null, null), false));
        actions.add(TrackDescriptor.ofSource(getString(R.string.subtitle_dialog_auto_download),
                new app.epg3.TrackInfo(SUBTITLE_ROW_AUTO_DOWNLOAD, null, null, null), shouldAutoDownloadSubtitles()));
        actions.add(TrackDescriptor.ofSource(getString(R.string.prefs_subtitle_appearance),
                new app.epg3.TrackInfo(SUBTITLE_ROW_APPEARANCE, null, null, null), false));
        // One row handler is shared by all three tab adapters.
        HevcDecoderSelector rows = new HevcDecoderSelector(this);
        View root = android.view.LayoutInflater.from(this).inflate(R.layout.dialog_subtitle_tabs, null, false);
        app.subtitle.SubtitleDialogTabs tabs = new app.subtitle.SubtitleDialogTabs(root, new android.widget.ListAdapter[] {
                new app.epg3.SubtitleOptionsAdapter(this, tracks, connected, rows),
                new app.epg3.SubtitleOptionsAdapter(this, online, connected, rows),
                new app.epg3.SubtitleOptionsAdapter(this, actions, connected, rows)}, new int[] {checked, 1, 0}, tab);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(root).setOnKeyListener(tabs)
                .setOnDismissListener(d -> scheduleAutoHide()).create();
        dialog.setOnShowListener(new app.sports.TargetDialogShowListener(tabs, 9));
        // Held in the main dialog slot, so dismissDialog and isDialogShowing cover it.
        activeDialog = dialog;
        dialog.show();
    }

    /** A row of the subtitle dialog other than a search result: the dialog closes and the row's kind acts. */
    public void applySubtitleRow(TrackDescriptor row) {
        // The dialog closes before the row acts, so any dialog the row opens replaces it in the
        // slot.
        dismissDialog();
        app.epg3.TrackInfo info = row.source;
        ConnectionPrefs prefs = new ConnectionPrefs(this);
        switch (info.trackIndex) {
            case SUBTITLE_ROW_OFF:
                // Disables text tracks and clears the selected flag.
                trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
                isSubtitleSelected = false;
                return;
            case SUBTITLE_ROW_TRACK:
                // Finds the track's index by object identity with the stored format. Without a
                // match nothing changes.
                for (int i = 0; i < info.group.length; i++) {
                    if (info.group.getTrackFormat(i) == info.format) {
                        trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .setOverrideForType(new TrackSelectionOverride(info.group.getMediaTrackGroup(), i)));
                        isSubtitleSelected = true;
                    }
                }
                return;
            case SUBTITLE_ROW_SEARCH:
                // OpenSubtitles is switched on and a manual search lists its results (VideoPlayerActionTask kind 8).
                new VideoPlayerActionTask(this, 8).run();
                return;
            case SUBTITLE_ROW_LANGUAGE: {
                // The languages by name, "auto" last: a pick past the codes clears the preference (SubtitleLanguageListener kind 0).
                ArrayList<String> codes = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                // One entry per ISO language code. The "auto" row is added after all codes, at the
                // index equal to the code count.
                for (String code : Locale.getISOLanguages()) {
                    codes.add(code);
                    labels.add(new Locale(code).getDisplayLanguage());
                }
                labels.add(getString(R.string.opensubtitles_language_auto));
                String current = prefs.getPreferredLanguage();
                // With no preference, the "auto" row is checked. A stored code missing from the
                // list gives -1, so no row is checked.
                activeDialog = new AlertDialog.Builder(this).setTitle(R.string.opensubtitles_preferred_language_title)
                        .setSingleChoiceItems(labels.toArray(new CharSequence[0]), current == null ? codes.size() : codes.indexOf(current),
                                (dialog, which) -> {
                                    new SubtitleLanguageListener(this, codes, 0).onClick(dialog, which);
                                    dialog.dismiss();
                                })
                        .setOnDismissListener(dialog -> scheduleAutoHide())
                        .show();
                return;
            }
            case SUBTITLE_ROW_AUTO_DOWNLOAD:
                // Flips the stored auto-download setting.
                prefs.setAutoDownloadEnabled(!prefs.isAutoDownloadEnabled());
                return;
            case SUBTITLE_ROW_APPEARANCE:
                // The appearance dialog works on the subtitle view and restarts auto-hide when it
                // is done.
                if (playerView != null) {
                    app.subtitle.SubtitleAppearanceHelper.showAppearanceDialog(this, playerView.getSubtitleView(),
                            new VideoPlayerActionTask(this, 18), this::scheduleAutoHide);
                }
                return;
            default:
        }
    }
}
