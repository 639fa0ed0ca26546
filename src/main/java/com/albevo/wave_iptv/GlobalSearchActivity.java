/*
 * Runs the global search screen. A query of at least three characters is searched one of two ways.
 * With the "all" filter it becomes three independently paged sections (movies, series, channels)
 * shown through actorsAdapter. With any other filter it becomes one flat paged list in
 * resultsAdapter. Each new search gets a fresh id from searchSequence in activeSearchId and a
 * bumped requestGeneration, and background work compares against both before touching the UI, so
 * answers from older searches are dropped. The playlist scope comes from the loaded playlists plus
 * saved preferences and is read through selectedIds. Voice input feeds the SearchView through
 * either SpeechRecognizer or the system speech intent.
 */
package com.albevo.wave_iptv;

import app.callbacks.ScrollDispatcher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.media.e_2;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.leanback.app.p_2;
import androidx.leanback.widget.VoiceSearchListener;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.onboarding.callbacks.ActivityAction;
import app.onboarding.callbacks.UiResultConsumer;

import com.google.android.material.datepicker.SearchGridSpacingDecoration;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.callbacks2.KeyboardLayoutListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.content.ContentMatcher;
import app.content.SearchResultSupplier;

import app.grid.ResultDispatcher;
import app.grid.RowGridOverlay;


import app.epg3.ActivityTask;
import app.epg3.BackgroundTask2;
import app.epg3.ChannelLookupTask;
import app.epg3.DpadKeyListener;
import app.epg3.ErrorToUiFunction;
import app.epg3.SetMembershipTask;
import app.epg3.FavoritesManager;
import app.epg3.BackgroundTask3;
import app.epg3.ViewFocusEffectListener;
import app.epg3.GlobalSearchAdapter;
import app.epg3.GlobalSearchClickListener;
import app.epg3.GlobalSearchRunnable;
import app.epg3.SearchSpanSizeLookup;
import app.epg3.HomeSection;
import app.epg3.ListRowItem;
import app.epg3.NonScrollingGridLayoutManager;
import app.epg3.PagingState;
import app.core.PlaylistUtils;
import app.epg3.SearchResult;
import app.epg3.SearchResultAdapter;
import app.epg3.ResultsTask;
import app.epg3.GlobalSearchCallback;
import app.epg3.SearchPageFunction;
import app.epg3.SearchResultObserver;
import app.epg3.SearchResultsConsumer;
import app.epg3.SearchSession;
import app.epg3.SearchTabClickListener;
import app.epg3.TaskRunnable;
import app.epg3.UiCompletionCallback;

import films.adapter.KeywordAdapter;

import app.ui.KeyEventRouter;


import io.reactivex.disposables.CompositeDisposable;

import app.ratings.FeatureFlags;
import app.ratings.StreamInfo;

import app.core.AppUtils;
import app.core.ContentType;
import app.core.ScrollEdgeFade;
import app.core.PlayerSettings;
import app.core.SearchEngine;
import app.core.ChannelBridge;
import app.core.SearchIndexManager;
import app.core.TitleMatcher;

import stalker.CatalogRegistry;
import stalker.PlaylistStore;

import app.expand.SearchFocusRestorer;

import account.ParentalLockManager;
import account.SessionManager;

import app.groups.ParentalFilter;

import app.theme2.ThemeHelper;
import androidx.core.content.ContextCompat;

public class GlobalSearchActivity extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    /**
     * Registered on the decor view's global-layout observer in onCreate and removed again in
     * onDestroy, so it only receives layout passes while the screen exists.
     */
    public final KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(this, 3);
    /**
     * Created in onCreate over resultsRecycler and both adapters. Its restore state is filled from
     * the saved bundle or the launching intent, armed in onResume and onWindowFocusChanged, and
     * cancelled by key presses, onPause and onDestroy. It is nulled on destroy, so every use
     * checks for null.
     */
    public SearchFocusRestorer focusController;
    public SearchView searchView;
    public RecyclerView resultsRecycler;
    public RecyclerView recentKeywordsRecycler;
    public KeywordAdapter keywordAdapter;
    /** The recent keywords store the clear-history dialog empties. */
    public app.epg3.SearchHistoryStore searchState;
    /**
     * Loader for the flat, single-filter list; its callback is set right after creation.
     * applyGridMode resets it when leaving the sectioned mode, resetSearchState resets it on every
     * new search, and onDestroy clears its handler and caches.
     */
    public SearchEngine resultsLoader;
    public SearchSession searchSession;
    /**
     * ParentalLockManager counter value seen at the last onResume. The starting -1 means no resume
     * has happened yet, so the first resume never re-runs a search because of this value alone.
     */
    public long lastStateVersion = -1L;
    /**
     * Cache key built from selectedPlaylistIds. It is set when playlists load and on each resume;
     * a different key on a later resume clears the results and re-runs the current query.
     */
    public String lastSession;
    /**
     * Cleared in onDestroy so any subscriptions it holds end with the screen.
     */
    public final CompositeDisposable debouncer = new CompositeDisposable();
    /**
     * Drives the whole layout: "all" selects the sectioned grid, "actors" selects actor paging in
     * the flat list, and any other value selects the flat list through BackgroundTask3. onCreate
     * overwrites it with the saved default filter.
     */
    public String searchFilter = "all";
    /**
     * Trimmed text of the last query accepted by performSearch, recorded on both search paths.
     */
    public String currentQuery = "";
    public boolean searchCompleted;
    /**
     * Removed from mainHandler in onDestroy if still set, before the handler's whole queue is
     * cleared.
     */
    public Runnable pendingRunnable;
    /** While set, scroll-state changes of the results schedule no prefetch (nothing sets it yet). */
    public boolean scrollUpdatesSuppressed;
    public SearchResultAdapter resultsAdapter;
    public GlobalSearchAdapter actorsAdapter;
    /**
     * Search mode rather than an ordering: "title", "description" or "all" (both). onCreate sets
     * "title"; any other value is shown and indexed like "title" by updateModeLabel,
     * getSelectedSearchModeIndex and sortOrderIndex.
     */
    public String sortField = "all";
    public PlayerSettings appSettings;
    public LinearLayout loadingContainer;
    public LinearLayout emptyStateContainer;
    public TextView emptyMessageView;
    public AppDatabase database;
    public SearchIndexManager repository;
    public ContentMatcher suggestionFetcher;
    /**
     * Reset to false whenever a new search starts or results are cleared, so a load-more in flight
     * from an older query is forgotten.
     */
    public boolean loadingMore = false;
    /** Set when the last page of results was loaded (FilmsBackgroundTask). */
    public boolean reachedEnd = false;
    /**
     * Set when a load-more was refused because no playlist is selected (GlobalSearchRunnable kind
     * 3): the flat list asks no further page until the next search.
     */
    public boolean searchBlocked = false;
    /** Set when the screen is destroyed: a search failing after that shows nothing (e_2 kind 15). */
    public boolean searchCancelled = false;
    /** The result row to refocus when focus comes back to the results (e_2 restoreFocus); none yet. */
    public View lastFocusedView;

    // ---- Entries header (playlist switcher) ----
    public View jaldaVik;
    /**
     * Shows the current scope as text: the all-playlists label, or the chosen playlist's name. It
     * is filled by updateEntriesHeader.
     */
    public TextView playlistNameView;

    /**
     * When true, back pressed while the search field has focus only hides the keyboard and does
     * not leave the screen.
     */
    public boolean backClosesKeyboard = false;

    // Playlist scope for search
    public boolean allPlaylistsScope = true;
    /**
     * -1 means no single playlist is chosen. selectedIds then falls back to the full list or the
     * session's active playlist.
     */
    public long selectedPlaylistId = -1L;

    /**
     * Every loaded playlist with a positive id. Its size decides whether the scope header is shown
     * (more than one) and whether the all-playlists scope is possible.
     */
    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();

    /**
     * Ids of all loaded playlists, in load order and without duplicates. This is the candidate set
     * for the all-playlists scope, not a user pick.
     */
    public final ArrayList<Long> selectedPlaylistIds = new ArrayList<>();

    /**
     * Playlist id to display name. Blank names are replaced by a default string with the id. The
     * map is copied into resultsAdapter and handed to actorsAdapter so rows can show which
     * playlist they came from.
     */
    public final HashMap<Long, String> playlistNames = new HashMap<>();
    // groupId -> group name
    public final HashMap<Long, String> groupNames = new HashMap<>();
    public Button searchModeButton, selectedModeButton;
    public ImageButton voiceSearchButton;
    /**
     * Button of the saved default filter. Back pressed inside the results moves focus here.
     */
    public Button filterAllButton, filterMoviesButton, filterSeriesButton, filterEpgButton, filterProgramsButton, filterActorsButton, defaultFilterButton;
    /**
     * True from the start of a search until it settles. applyGridMode and resetSearchState set it
     * back to false.
     */
    public boolean searchPending = false;
    /**
     * Query used when a grid section asks for its next page. It is kept apart from the text field,
     * so editing the field does not change paging of the running search.
     */
    public String pendingQuery = "";
    /**
     * Created on the thread that builds the activity; onDestroy removes all of its callbacks.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Source of search ids. Each value is unique, and the latest is copied into activeSearchId, so
     * any earlier id fails isActiveSearch.
     */
    public final AtomicLong searchSequence = new AtomicLong(0L);
    /**
     * Incremented when leaving grid mode, on every resetSearchState and on destroy. Grid tasks
     * capture it at start and compare it in isCurrentSearch, so any of these events makes their
     * results drop.
     */
    public final AtomicLong requestGeneration = new AtomicLong(0L);
    // Request token used to reject stale async search results.
    public volatile long activeSearchId = 0L;

    // Voice search (SpeechRecognizer)
    public SpeechRecognizer speechRecognizer;
    /**
     * Set from the launching or new intent's voice extra. stopVoiceOnResume consumes it once. It
     * is cleared in onCreate when no voice input is available.
     */
    public boolean startVoiceOnResume = false;
    /**
     * True while a SpeechRecognizer session was started. startVoiceRecognition stops and cancels
     * that session before starting another.
     */
    public boolean listeningActive = false;
    public boolean voiceInputPending = false;
    /**
     * Picks systemLocale (device setting) over currentLocale (app resources) in buildVoiceIntent.
     * startVoiceSearch sets it to true each time.
     */
    public boolean useSystemLocale = true;

    /**
     * Flat-list layout created with 3 spans. relayoutResults replaces the span count from the
     * screen width.
     */
    public NonScrollingGridLayoutManager gridLayoutManager;
    public SearchGridSpacingDecoration spacingDecoration;
    /**
     * Cleared whenever actor paging restarts; paging code outside this class fills it.
     */
    public final HashSet<Object> seenItemIds = new HashSet<>();
    /**
     * Actor page to request next, starting at 1. fetchActorCandidates stops once loadedCount is
     * known and this passes it. For example, with loadedCount 3 and currentPage 4 it stops.
     */
    public int currentPage = 1;
    public int loadedCount = 0;

    public final Handler mainThreadHandlerAlt = new Handler(Looper.getMainLooper());
    public RowGridOverlay loadingHelper;

    /**
     * Runs the flat-list searches (BackgroundTask3) and playlist loading. onDestroy interrupts it
     * with shutdownNow.
     */
    public final ExecutorService searchExecutor = Executors.newFixedThreadPool(5);
    /**
     * Section page loads. The pool size is the CPU count clamped to 2..4: 8 cores give 4 threads,
     * 1 core gives 2.
     */
    public final ExecutorService resultExecutor = Executors.newFixedThreadPool(
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())));
    /**
     * Side fetch started with each grid search (ResultsTask). The pool size is the CPU count
     * clamped to 1..2.
     */
    public final ExecutorService fetchExecutor = Executors.newFixedThreadPool(
            Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors())));
    /**
     * True exactly when applyGridMode last saw searchFilter equal to "all". It selects which
     * adapter, layout manager and visibility rules apply.
     */
    public boolean gridMode = false;
    public TopSnappingLinearLayoutManager topSnappingLayoutManager;

    /**
     * Ordered section states handed to actorsAdapter. categoryStates maps each section to the same
     * PagingState objects, so a change made through either is seen in both.
     */
    public final ArrayList<PagingState> categories = new ArrayList<>();

    public final LinkedHashMap<HomeSection, PagingState> categoryStates = new LinkedHashMap<>();
    /**
     * Shared with background tasks, so every clear happens inside synchronized on the map itself.
     */
    public final LinkedHashMap resultCache = new LinkedHashMap<>();
    /**
     * One SearchEngine per section, created lazily in loadSectionPage under this map's lock.
     * clearLoaders resets and drops them all, so each search starts with fresh loaders.
     */
    public final LinkedHashMap<HomeSection, SearchEngine> loaderByCategory = new LinkedHashMap<>();
    /**
     * Callbacks waiting for a section's next page. Each one is released exactly once, either by
     * notifyCategoryCallbacks with results or by clearCategoryCallbacks.
     */
    public final LinkedHashMap<HomeSection, List<ResultDispatcher>> categoryCallbacks = new LinkedHashMap<>();
    /**
     * Sections of the current grid search whose first page has not yet settled. Guarded by its own
     * lock; while non-empty, updateResultsVisibility keeps the loading view up.
     */
    public final HashSet<HomeSection> pendingCategories = new HashSet<>();
    /**
     * Reset to an empty list whenever a flat search starts or flat results are cleared. An
     * observer registered in onCreate reacts to each value.
     */
    public final MutableLiveData playlistsLiveData = new MutableLiveData();

    /**
     * Depth-first search in child order. A nested EditText inside an earlier child wins over a
     * later sibling, and null comes back when the tree holds none.
     */
    public static EditText findEditText(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText nested = findEditText((ViewGroup) child);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Reads the device-wide locale list from system resources rather than the app's own
     * configuration. If the list is empty or reading throws, Locale.getDefault() is used, so the
     * result is never null.
     */
    public static Locale systemLocale() {
        Locale locale = null;
        try {
            Resources res = Resources.getSystem();
            LocaleList list = (res != null && res.getConfiguration() != null)
                    ? res.getConfiguration().getLocales() : null;
            if (list != null && !list.isEmpty()) {
                locale = list.get(0);
            }
        } catch (Exception ignore) {
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Transforme un acteur (StreamInfo) en ListRowItem pour navigation/affichage.
     */
    public static ListRowItem toActorItem(StreamInfo info) {
        String nameValue = info.name != null ? info.name : "";
        // The item id is info.kind as a string. openActorDetails passes that id on as the actor id
        // and refuses a blank one.
        ListRowItem item = new ListRowItem(String.valueOf(info.kind), nameValue, "actor");
        item.imageUrl = info.path;
        item.source = info;
        // The rating is set only for positive scores, with one decimal and a US locale so the
        // separator is a dot. A score of 7.84 becomes "7.8"; a score of 0 leaves rating null.
        if (info.score > 0) {
            item.rating = String.format(Locale.US, "%.1f", info.score);
        }
        return item;
    }

    /**
     * Null maps to an empty string, so callers can test isEmpty() and length() without null
     * checks.
     */
    public static String trimToString(CharSequence value) {
        if (value == null) {
            return "";
        }
        return value.toString().trim();
    }

    /**
     * Queries under three characters after trimming score 0, the same threshold performSearch
     * applies. For a ListRowItem the score is the highest similarity among the compared fields,
     * title and subtitle; a StreamInfo is compared on its name; any other type scores 0.
     */
    public static int matchScore(Object entity, String queryRaw) {
        if (queryRaw.trim().length() < 3) {
            return 0;
        }
        if (entity instanceof ListRowItem) {
            ListRowItem item = (ListRowItem) entity;
            return Math.max(
                    TitleMatcher.similarity(queryRaw, item.title),
                    Math.max(
                            TitleMatcher.similarity(queryRaw, null),
                            TitleMatcher.similarity(queryRaw, item.subtitle)
                    )
            );
        }
        if (entity instanceof StreamInfo) {
            return TitleMatcher.similarity(
                    queryRaw,
                    ((StreamInfo) entity).name
            );
        }
        return 0;
    }

    /**
     * Priority: the StreamInfo score behind a ListRowItem; then the item's rating text with a
     * comma read as a decimal point ("7,5" gives 7.5); then 0. Blank or unparsable text gives 0,
     * and negative values are clamped to 0.
     */
    public static double popularityOf(Object entity) {
        if (entity instanceof ListRowItem) {
            ListRowItem item = (ListRowItem) entity;
            if (item.source instanceof StreamInfo) {
                return Math.max(0d, ((StreamInfo) item.source).score);
            }
            String ratingText = item.rating;
            if (ratingText == null || ratingText.trim().isEmpty()) {
                return 0d;
            }
            try {
                return Math.max(0d, Double.parseDouble(
                        ratingText.trim().replace(',', '.')
                ));
            } catch (NumberFormatException ignored) {
                return 0d;
            }
        }
        if (entity instanceof StreamInfo) {
            return Math.max(0d, ((StreamInfo) entity).score);
        }
        return 0d;
    }

    /**
     * Both an active user and an active playlist must be set (not -1). Otherwise a short
     * session-error toast is shown and false is returned.
     */
    public final boolean hasValidSession() {
        SessionManager session = SessionManager.getInstance(this);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            return true;
        }
        PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.text_erreur_session_utilisateur),
                Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Collects every pending callback and empties the map before releasing them. A callback that
     * runs at once and re-enters loadCategoryItems then lands in a fresh list instead of changing
     * the lists being iterated.
     */
    public final void clearCategoryCallbacks() {
        if (categoryCallbacks.isEmpty()) return;
        ArrayList<ResultDispatcher> all = new ArrayList<>();
        for (List<ResultDispatcher> list : categoryCallbacks.values()) {
            all.addAll(list);
        }
        categoryCallbacks.clear();
        for (ResultDispatcher callback : all) {
            callback.postOrRun();
        }
    }

    /**
     * Does nothing when there is no adapter or it has no items. The work is posted to the
     * recycler's queue so it runs after any pending layout pass.
     */
    public final void scrollResultsToTop() {
        if (resultsRecycler == null || resultsRecycler.getAdapter() == null) {
            return;
        }
        if (resultsRecycler.getAdapter().getItemCount() <= 0) {
            return;
        }
        resultsRecycler.post(new GlobalSearchRunnable(this, 2));
    }

    /**
     * Returns false when the results are hidden or empty, so the caller goes on with normal back
     * handling. In grid mode the answer comes from actorsAdapter.focusFirstSection; in flat mode
     * the list scrolls to the top and the press counts as consumed.
     */
    public final boolean handleBackInResults() {
        if (resultsRecycler == null || resultsRecycler.getVisibility() != View.VISIBLE) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = resultsRecycler.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        if (gridMode && actorsAdapter != null) {
            return actorsAdapter.focusFirstSection(resultsRecycler);
        }
        scrollResultsToTop();
        return true;
    }

    /**
     * DPAD_DOWN from the filter bar: focus goes to the first shown result. False when the results
     * are hidden or empty, so the key falls through.
     */
    public final boolean moveFocusToResults() {
        if (resultsRecycler == null || resultsRecycler.getVisibility() != View.VISIBLE) {
            return false;
        }
        // getChildAt(0) is the first attached child, which after scrolling is the first visible
        // row rather than adapter position 0.
        View first = resultsRecycler.getChildAt(0);
        return first != null && first.requestFocus();
    }

    /**
     * Uses the app's own resource configuration, which can differ from the device list read by
     * systemLocale. It falls back to Locale.getDefault() when the list is empty.
     */
    public final Locale currentLocale() {
        LocaleList list = getResources().getConfiguration().getLocales();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return Locale.getDefault();
    }

    public final String currentQueryText() {
        if (searchView == null) {
            return "";
        }
        return trimToString(searchView.getQuery());
    }

    /**
     * Submits the search field's current text the way the keyboard's search key does: the
     * SearchView fires its submit listener, which applies the length and repeat checks.
     */
    public final void submitSearch() {
        if (searchView != null) {
            searchView.setQuery(searchView.getQuery(), true);
        }
    }

    /**
     * Chooses between the "indexing in progress, retry" and "no results" messages. The filter
     * selects the content types of interest; "all" covers films, series and channels but not EPG,
     * and an unknown filter such as "actors" gives an empty set and always "no results". The
     * message switches to indexing when any positive playlist id in scope has a wanted type still
     * pending in the repository, or is queued at all.
     */
    public final String emptyMessageFor() {
        boolean prewarming = false;
        if (repository != null) {
            final EnumSet<ContentType> kinds;
            switch ((searchFilter != null
                    ? searchFilter.toLowerCase(Locale.ROOT) : "")) {
                case "movies":
                case "films":
                    kinds = EnumSet.of(ContentType.FILMS);
                    break;
                case "series":
                case "s\u00c3\u00a9ries":
                    kinds = EnumSet.of(ContentType.SERIES);
                    break;
                case "programs":
                case "programmes tv":
                    kinds = EnumSet.of(ContentType.EPG);
                    break;
                case "channels":
                case "cha\u00c3\u00aenes tv":
                    kinds = EnumSet.of(ContentType.CHANNELS);
                    break;
                case "all":
                case "tout":
                    kinds = EnumSet.of(ContentType.FILMS,
                            ContentType.SERIES, ContentType.CHANNELS);
                    break;
                default:
                    kinds = EnumSet.noneOf(ContentType.class);
                    break;
            }
            if (!kinds.isEmpty()) {
                // The playlists in scope come from selectedIds, falling back to the session's
                // active playlist. With scope [7] and pendingTypes for 7 equal to {FILMS}, the
                // "movies" filter gets the indexing message and the "series" filter does not.
                List<Long> playlistIds = selectedIds();
                if (playlistIds.isEmpty()) {
                    long active = SessionManager.getInstance(this)
                            .getActivePlaylistId();
                    if (active != -1) {
                        playlistIds = Collections.singletonList(active);
                    }
                }
                for (Long playlistId : playlistIds) {
                    if (playlistId != null && playlistId > 0L) {
                        // An index still being built for one of the wanted kinds
                        boolean indexing = false;
                        // pendingTypes and queuedPlaylists are read under the repository's lock,
                        // so both reflect one consistent state.
                        synchronized (repository.lock) {
                            EnumSet<ContentType> wanted = kinds.isEmpty()
                                    ? EnumSet.allOf(ContentType.class) : EnumSet.copyOf(kinds);
                            EnumSet<ContentType> running =
                                    repository.pendingTypes.get(playlistId);
                            if (running != null) {
                                for (ContentType type : wanted) {
                                    if (running.contains(type)) {
                                        indexing = true;
                                        break;
                                    }
                                }
                            }
                            if (repository.queuedPlaylists.contains(playlistId)) {
                                indexing = true;
                            }
                        }
                        if (indexing) {
                            // One playlist still indexing is enough to choose the retry message,
                            // so the loop stops at the first hit.
                            prewarming = true;
                            break;
                        }
                    }
                }
            }
        }
        return prewarming
                ? getString(com.albevo.wavetvplayer.R.string
                .search_indexing_in_progress_retry)
                : getString(com.albevo.wavetvplayer.R.string.no_results_found);
    }

    /**
     * Actors, given either as a ListRowItem of type "actor" or as a raw StreamInfo, open
     * ActorDetailsActivity. Anything else goes to resultsAdapter.openItem, with expandBelow true
     * only in flat mode while the recycler is showing that adapter.
     */
    public final void openResult(Object item) {
        if (item instanceof ListRowItem) {
            ListRowItem r = (ListRowItem) item;
            if ("actor".equals(r.type)) {
                openActorDetails(r);
                return;
            }
        }
        if (item instanceof StreamInfo) {
            openActorDetails(toActorItem((StreamInfo) item));
            return;
        }
        if (resultsAdapter != null) {
            boolean expandBelow = !gridMode && resultsRecycler != null
                    && resultsRecycler.getAdapter() == resultsAdapter;
            resultsAdapter.openItem(item, expandBelow);
        }
    }

    /**
     * Unwraps a SearchResult to its payload, then a ListRowItem to its source. Programme rows, EPG
     * entities and items without a source return false. A film, series or channel queues a
     * SetMembershipTask on FavoritesManager's worker and returns true; each uses its own key
     * field: film type, series providerId, channel id.
     */
    public final boolean openItemDetails(Object item) {
        // A search result hands on the film, series, channel or programme it wraps.
        if (item instanceof SearchResult) {
            item = ((SearchResult) item).payload;
        }
        if (item instanceof ListRowItem) {
            ListRowItem r = (ListRowItem) item;
            if ("program".equals(r.type)) {
                return false;
            }
            if (r.source != null) {
                item = r.source;
            } else {
                item = null;
            }
        }

        if (item == null || item instanceof EPGEntity) {
            return false;
        }
        if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            FavoritesManager m = FavoritesManager.getOrCreate(this);
            ActivityAction action = new ActivityAction(this, m, f, 5);
            SetMembershipTask task = new SetMembershipTask(m, f.type, action, 0);
            m.worker.execute(new ActivityTask(m, task, 6));
            return true;
        }
        if (item instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) item;
            FavoritesManager m = FavoritesManager.getOrCreate(this);
            ActivityAction action = new ActivityAction(this, m, s, 6);
            SetMembershipTask task = new SetMembershipTask(m, s.providerId, action, 2);
            m.worker.execute(new ActivityTask(m, task, 7));
            return true;
        }
        if (item instanceof ChaineTVEntity) {
            ChaineTVEntity c = (ChaineTVEntity) item;
            FavoritesManager m = FavoritesManager.getOrCreate(this);
            ActivityAction action = new ActivityAction(this, m, c, 4);
            SetMembershipTask task = new SetMembershipTask(m, c.id, action, 1);
            m.worker.execute(new ActivityTask(m, task, 8));
            return true;
        }
        return false;
    }

    /**
     * The keyboard is hidden through the focused view's window token. Nothing happens when no view
     * has focus.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final boolean isActorsMode() {
        return "actors".equals(searchFilter);
    }

    /**
     * All four must hold: same generation, same search id, grid mode on, and filter "all".
     * Starting a new search or switching filter away from "all" therefore makes running section
     * loads discard their results.
     */
    public final boolean isCurrentSearch(long generation, long searchId) {
        return generation == requestGeneration.get()
                && isActiveSearch(searchId)
                && gridMode
                && "all".equals(searchFilter);
    }

    public final boolean isActiveSearch(long searchId) {
        return searchId == activeSearchId;
    }

    /**
     * Actor mode allows up to 20 pages while aiming for at least 8 candidates; the other mode
     * allows 6 pages aiming for 20. Paging starts from an empty accumulator at zero pages. The
     * finished list goes to SearchResultsConsumer, and a failure anywhere in the chain goes to
     * ErrorToUiFunction.
     */
    public final void startSearchFor(long searchId,
                                     long userId,
                                     List playlistIds,
                                     String query,
                                     boolean isActorsMode) {
        int maxPages = isActorsMode ? 20 : 6;
        int minTarget = isActorsMode ? 8 : 20;
        fetchActorCandidates(
                searchId,
                userId,
                playlistIds,
                query,
                new ArrayList<>(),
                0,
                maxPages,
                minTarget
        )
                .thenAccept(new SearchResultsConsumer(this, searchId, isActorsMode, query))
                .exceptionally(new ErrorToUiFunction(this, searchId, 0));
    }

    /**
     * Blocks on future.get(), so it must run on a worker thread. It checks isCurrentSearch before
     * starting and again before posting results, so a page that finishes after a newer search or a
     * filter change never reaches the UI.
     */
    public final void loadSectionPage(long generation,
                                      long searchId,
                                      long userId,
                                      ArrayList playlistIds,
                                      String query,
                                      HomeSection section,
                                      int page,
                                      boolean loadMore) {
        if (!isCurrentSearch(generation, searchId)) {
            return;
        }
        runOnUiThread(new androidx.media3.exoplayer.audio.TwoIdTaskRunnable(this, generation, searchId, section, 12));
        List results = Collections.EMPTY_LIST;
        if (isActiveSearch(searchId) && !playlistIds.isEmpty() && page >= 0) {
            try {
                SearchEngine loader;
                // The loader for each section is created on first use under the map's lock, so two
                // workers loading the same section share one SearchEngine.
                synchronized (loaderByCategory) {
                    loader = loaderByCategory.get(section);
                    if (loader == null) {
                        loader = new SearchEngine(this, database);
                        loaderByCategory.put(section, loader);
                    }
                }
                long now = System.currentTimeMillis();
                CompletableFuture future = null;
                // The all-playlists scope searches the whole id list; the single scope searches
                // only the first id. Both ask for 25 items of the section's path, page and
                // sortField.
                if (allPlaylistsScope) {
                    future = loader.startSearchByIds(searchId, userId, playlistIds, query, section.path, page, 25, now, sortField);
                } else if (!playlistIds.isEmpty()) {
                    future = loader.startSearch(searchId, userId, (Long) playlistIds.get(0), query, section.path, page, 25, now, sortField);
                }
                if (future != null) {
                    List loaded = (List) future.get();
                    // Any exception, a null answer or an empty answer all become an empty list.
                    // The UI then always receives a list, never null.
                    results = loaded != null && !loaded.isEmpty() ? new ArrayList<>(loaded) : Collections.EMPTY_LIST;
                }
            } catch (Exception e) {
                results = Collections.EMPTY_LIST;
            }
        }
        if (isCurrentSearch(generation, searchId)) {
            runOnUiThread(new TaskRunnable(this, searchId, section, page, results, loadMore));
        }
    }

    /**
     * Starts voice search once when startVoiceOnResume is set, clearing the flag first so it
     * cannot repeat. The start is posted to the decor view so it runs after the current layout
     * pass; without a decor view it calls startVoiceSearch directly.
     */
    public final void stopVoiceOnResume() {
        if (!startVoiceOnResume) {
            return;
        }
        startVoiceOnResume = false;
        View root = getWindow().getDecorView();
        if (root != null) {
            root.post(new GlobalSearchRunnable(this, 4));
        } else {
            startVoiceSearch();
        }
    }

    public final void updateFilterButtons() {
        // Grid mode is applied first, so the layout manager and adapter match the new filter
        // before relayoutResults reads them.
        applyGridMode();
        if (searchModeButton != null) {
            boolean isActorsMode = isActorsMode();
            // Actor mode disables the search-mode button and takes it out of focus, dimming it to
            // half opacity.
            boolean enable = !isActorsMode;
            searchModeButton.setEnabled(enable);
            searchModeButton.setFocusable(enable);
            searchModeButton.setFocusableInTouchMode(enable);
            searchModeButton.setAlpha(enable ? 1f : 0.5f);
        }
        updateQueryHint();
        relayoutResults();
    }

    public final void openActorDetails(ListRowItem item) {
        String actorId = item.id;
        // A null or blank id opens nothing. Otherwise the extras carry the actor's name and image
        // plus the current scope, user and playlist ids, so the details screen can search with the
        // same scope.
        if (actorId == null || actorId.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ActorDetailsActivity.class);
        intent.putExtra("extra_actor_id", actorId);
        intent.putExtra("extra_actor_name", item.title);
        intent.putExtra("extra_actor_profile_url", item.imageUrl);
        intent.putExtra("extra_search_all_playlists", allPlaylistsScope);
        intent.putExtra("extra_search_playlist_id", selectedPlaylistId);
        long userId = SessionManager.getInstance(this).getActiveUserId();
        intent.putExtra("extra_search_user_id", userId);
        List<Long> ids = selectedIds();
        long[] arr = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            arr[i] = ids.get(i);
        }
        intent.putExtra("extra_search_playlist_ids", arr);
        startActivity(intent);
    }

    /**
     * No-op when the container is missing or already visible. Otherwise it fades in from alpha 0
     * over 150 ms and runs its end action once the fade finishes.
     */
    public final void showSearchInput() {
        View root = findViewById(com.albevo.wavetvplayer.R.id.searchInputContainer);
        if (root == null) return;
        if (root.getVisibility() == View.VISIBLE) return;

        root.setVisibility(View.VISIBLE);
        root.setAlpha(0f);

        root.animate()
                .alpha(1f)
                .setDuration(150)
                .withEndAction(new GlobalSearchRunnable(this, 0))
                .start();
    }

    /**
     * Rejects blank queries and anything under three characters after trimming ("ab" does
     * nothing). It shows a toast when there is no active user or no playlist in scope. Otherwise
     * every run invalidates earlier searches through resetSearchState before taking its own id.
     */
    public final void performSearch(String query) {
        String trimmedQuery = trimToString(query);
        if (trimmedQuery.isEmpty()) {
            return;
        }
        if (trimmedQuery.length() < 3) {
            return;
        }
        long userId = SessionManager.getInstance(this).getActiveUserId();
        if (userId == -1) {
            showErrorToast(getString(com.albevo.wavetvplayer.R.string.text_erreur_session_utilisateur));
            return;
        }
        List<Long> playlistIds = selectedIds();
        if (playlistIds.isEmpty()) {
            showErrorToast(getString(com.albevo.wavetvplayer.R.string.text_erreur_playlist_non_selectionnee));
            return;
        }

        // Flat path for every filter except "all". The adapter is reset to page 0 with hasMore
        // true, and the loading view is shown until results arrive.
        if (!"all".equals(searchFilter)) {
            resetSearchState();
            long searchId = searchSequence.incrementAndGet();
            activeSearchId = searchId;
            currentQuery = trimmedQuery;
            pendingQuery = trimmedQuery;
            searchPending = true;
            loadingMore = false;

            if (resultsAdapter != null) {
                resultsAdapter.page = 0;
                resultsAdapter.setQuery(trimmedQuery);
                resultsAdapter.hasMore = true;
                resultsAdapter.clear();
            }

            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
            playlistsLiveData.setValue(Collections.EMPTY_LIST);

            boolean isActorsMode = isActorsMode();
            // Actor mode restarts page counting at 1 with no known total and no seen ids, then
            // pages through fetchActorCandidates.
            if (isActorsMode) {
                currentPage = 1;
                loadedCount = 0;
                reachedEnd = false;
                seenItemIds.clear();
                startSearchFor(searchId, userId, playlistIds, trimmedQuery, true);
                return;
            }
            // Filter, sort, scope and a copy of the ids are captured now, so the background search
            // keeps them even if the user changes them while it runs.
            String filter = searchFilter;
            String sort = sortField;
            boolean allScope = allPlaylistsScope;
            ArrayList<Long> effectivePlaylistIds = new ArrayList<>(playlistIds);
            CompletableFuture.runAsync(new BackgroundTask3(this, allScope, searchId, userId,
                    effectivePlaylistIds, trimmedQuery, filter, sort), searchExecutor);
            return;
        }

        // Grid path. applyGridMode runs first so actorsAdapter is attached before the sections are
        // filled. The generation is read after resetSearchState has bumped it, so it is the value
        // current section tasks must match.
        applyGridMode();
        resetSearchState();
        long searchId = searchSequence.incrementAndGet();
        activeSearchId = searchId;
        long generation = requestGeneration.get();
        final String searchPattern = trimmedQuery.trim();
        final ArrayList<Long> effectivePlaylistIds = new ArrayList<>(playlistIds);

        currentQuery = searchPattern;
        pendingQuery = searchPattern;
        searchPending = true;
        loadingMore = false;

        setLoadingVisible(true);
        resultsRecycler.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);

        resetCategories();

        // Every grid search starts the same three sections at offset 0, in the order they are
        // shown.
        ArrayList<PagingState> states = new ArrayList<>();
        states.add(new PagingState(HomeSection.MOVIES, 0));
        states.add(new PagingState(HomeSection.SERIES, 0));
        states.add(new PagingState(HomeSection.CHANNELS, 0));

        categories.clear();
        categories.addAll(states);

        categoryStates.clear();
        for (PagingState state : states) {
            categoryStates.put(state.section, state);
        }

        // Each section is marked pending before any load starts. The loading view therefore stays
        // up until every first page has settled, not just the fastest one.
        synchronized (pendingCategories) {
            pendingCategories.clear();
            for (PagingState state : states) {
                if (state != null) {
                    pendingCategories.add(state.section);
                }
            }
        }

        if (actorsAdapter != null) {
            actorsAdapter.setSearchFilters(playlistNames);
            actorsAdapter.setShowExtras(allPlaylistsScope);
            actorsAdapter.setStateFilters(groupNames);
            actorsAdapter.setItems(categories);
        }

        refreshAdapterState();

        final long finalSearchId = searchId;
        // Side fetch on fetchExecutor, given its own copy of the ids and the same generation and
        // search id as the section loads.
        fetchExecutor.execute(new ResultsTask(this, userId, new ArrayList<>(effectivePlaylistIds), generation, finalSearchId, 2));

        List<CompletableFuture<Void>> categoryFutures = new ArrayList<>();
        for (PagingState state : states) {
            final HomeSection section = state.section;
            final int pageToFetch = state.offset;

            // Each section is marked loading and redrawn before its task starts, so its row can
            // show progress right away.
            state.loading = true;
            if (actorsAdapter != null) {
                actorsAdapter.refreshSection(section);
            }

            CompletableFuture<Void> future = CompletableFuture.runAsync(
                    new ChannelLookupTask(this, generation, finalSearchId, userId, effectivePlaylistIds, searchPattern, section, pageToFetch, 0),
                    resultExecutor
            );
            categoryFutures.add(future);
        }

        updateResultsVisibility();

        if (categoryFutures.isEmpty()) {
            searchPending = false;
            return;
        }

        // Once all three first loads finish, with or without errors, UiCompletionCallback gets the
        // generation and search id to decide whether they still apply.
        CompletableFuture.allOf(categoryFutures.toArray(new CompletableFuture[0]))
                .whenComplete(new UiCompletionCallback(this, generation, finalSearchId));
    }

    /**
     * Grid mode only, and checked in order: pending sections keep the loading view; any section
     * with items shows the results; a section still loading or enabled but empty keeps loading;
     * otherwise the empty message appears. For example, movies with 4 items and series still
     * loading shows the results, because items are checked before pending sections.
     */
    public final void updateResultsVisibility() {
        if (!gridMode) return;
        boolean hasItems = false;
        boolean hasPending = false;
        for (PagingState state : categories) {
            if (state == null) continue;
            if (state.items.size() > 0) {
                hasItems = true;
            }
            if (state.loading || (state.items.size() == 0 && state.enabled)) {
                hasPending = true;
            }
        }

        // Ne pas masquer le loading tant qu'il reste des categories a traiter.
        boolean hasPendingCategories;
        synchronized (pendingCategories) {
            hasPendingCategories = !pendingCategories.isEmpty();
        }
        if (hasPendingCategories) {
            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
            return;
        }

        if (hasItems) {
            setLoadingVisible(false);
            resultsRecycler.setVisibility(View.VISIBLE);
            emptyStateContainer.setVisibility(View.GONE);
        } else if (hasPending) {
            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        } else {
            setLoadingVisible(false);
            showEmptyState(emptyMessageFor());
        }
    }

    /**
     * Loads the next page of one section for the grid adapter. Every callback passed in is
     * eventually answered, either by postOrRun or by dispatchResults.
     */
    public final void loadCategoryItems(HomeSection section, ResultDispatcher callback) {
        if (!gridMode || !isActiveSearch(activeSearchId)) {
            if (callback != null) {
                callback.postOrRun();
            }
            return;
        }

        PagingState state = categoryStates.get(section);
        if (state == null) {
            if (callback != null) {
                callback.postOrRun();
            }
            return;
        }

        // The callback is registered before the loading check. Callers asking while a page is
        // already loading wait for that same load instead of starting a second one.
        if (callback != null) {
            List<ResultDispatcher> list = categoryCallbacks.get(section);
            if (list == null) {
                list = new ArrayList<>();
                categoryCallbacks.put(section, list);
            }
            list.add(callback);
        }

        if (state.loading) {
            return;
        }

        // Disabled sections, a blank query and a missing user or playlist all answer at once with
        // an empty page, hasMore false and the current offset.
        if (!state.enabled) {
            notifyCategoryCallbacks(section, Collections.EMPTY_LIST, false, state.offset);
            return;
        }

        String query = pendingQuery;
        if (query == null || query.trim().isEmpty()) {
            notifyCategoryCallbacks(section, Collections.EMPTY_LIST, false, state.offset);
            return;
        }

        long userId = SessionManager.getInstance(this).getActiveUserId();
        List<Long> playlistIds = selectedIds();
        if (userId == -1 || playlistIds.isEmpty()) {
            notifyCategoryCallbacks(section, Collections.EMPTY_LIST, false, state.offset);
            return;
        }

        long generation = requestGeneration.get();
        long searchId = activeSearchId;
        // The section's offset is the page number requested. The generation and search id are
        // captured now, so a newer search makes this load drop its results.
        int pageToFetch = state.offset;
        final String searchPattern = pendingQuery.trim();
        final ArrayList<Long> effectivePlaylistIds = new ArrayList<>(playlistIds);

        state.loading = true;
        if (actorsAdapter != null) {
            actorsAdapter.refreshSection(section);
        }
        updateResultsVisibility();

        resultExecutor.execute(new ChannelLookupTask(this, generation, searchId, userId, effectivePlaylistIds, searchPattern, section, pageToFetch, 1));
    }

    /**
     * Hides the loading overlay and releases waiting callbacks before clearing the sections and
     * caches. actorsAdapter then gets the emptied names and an empty list, so no stale rows stay
     * bound.
     */
    public final void resetCategories() {
        if (loadingHelper != null && loadingHelper.visible) {
            loadingHelper.hide();
        }
        clearCategoryCallbacks();
        categories.clear();
        categoryStates.clear();
        synchronized (resultCache) {
            resultCache.clear();
        }
        synchronized (pendingCategories) {
            pendingCategories.clear();
        }
        groupNames.clear();
        if (actorsAdapter != null) {
            actorsAdapter.setStateFilters(groupNames);
            actorsAdapter.setItems(Collections.EMPTY_LIST);
        }
    }

    /**
     * Priority: the single chosen playlist when the scope is not "all" and an id is set; then a
     * copy of every loaded playlist id; then the session's active playlist; else an empty list.
     * For example, scope false with selectedPlaylistId 12 gives [12], while scope false with -1
     * falls through to the full list.
     */
    public final List<Long> selectedIds() {
        if (!allPlaylistsScope) {
            long playlistId = selectedPlaylistId;
            if (playlistId != -1L) {
                return Collections.singletonList(playlistId);
            }
        }
        if (!selectedPlaylistIds.isEmpty()) {
            return new ArrayList<>(selectedPlaylistIds);
        }
        long current = SessionManager.getInstance(this).getActivePlaylistId();
        if (current != -1L) {
            return Collections.singletonList(current);
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Any d-pad or back press cancels a pending focus restore, so the user's own navigation is
        // not overridden. The event is still dispatched normally.
        if (focusController != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_BACK) {
                if (focusController.restorePending) {
                    focusController.cancelRestore();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fills names with group id to display name, preferring a non-blank custom name over the
     * original, trimmed. Names are recorded for every group with a non-blank name, whether or not
     * it passes the visibility check. Any exception is swallowed, which can leave names partly
     * filled.
     */
    public final void loadGroupNames(long userId, long playlistId, HashMap names) {
        ParentalFilter filter = ParentalFilter.create(database, userId, null, false, false);
        try {
            ArrayList groups;
            // Playlists of the Stalker type read their VOD, SERIE and LIVE categories from their
            // PlaylistStore; other playlists read their groups from the database.
            if (AppUtils.isStalkerType(database.playlistDao().getPlaylistType(playlistId))) {
                PlaylistStore store = CatalogRegistry.getOrCreate(this, playlistId);
                groups = new ArrayList<>();
                ArrayList vodGroups;
                synchronized (store) {
                    vodGroups = store.getCategories("VOD");
                }
                groups.addAll(vodGroups);
                ArrayList serieGroups;
                synchronized (store) {
                    serieGroups = store.getCategories("SERIE");
                }
                groups.addAll(serieGroups);
                groups.addAll(store.getCategories("LIVE"));
            } else {
                groups = database.groupDao().getAllGroups(playlistId);
            }
            if (groups.isEmpty()) {
                filter.hasNoBlockedGroups();
                return;
            }
            boolean showAll = AppUtils.includeHiddenGroups(this, userId);
            Map visibility;
            // With hidden groups included, an empty visibility map is used; otherwise the user's
            // saved per-group visibility is loaded. A group without a saved entry falls back to
            // its own isVisible flag.
            if (showAll) {
                visibility = Collections.EMPTY_MAP;
            } else {
                visibility = database.groupVisibilityDao().findVisibilityByUser(userId);
            }
            HashSet visibleIds = new HashSet<>(Math.max(16, groups.size() * 2));
            for (Object o : groups) {
                GroupEntity entity = (GroupEntity) o;
                if (entity == null) {
                    continue;
                }
                String customName = entity.getCustomName();
                if (customName == null || customName.trim().isEmpty()) {
                    customName = entity.getOriginalName();
                }
                if (customName != null && !customName.trim().isEmpty()) {
                    names.put(entity.getId(), customName.trim());
                }
                Boolean visible = visibility != null ? (Boolean) visibility.get(entity.getId()) : null;
                if (filter.isAllowed(entity.getId())
                        && (showAll || (visible != null ? visible.booleanValue() : entity.isVisible()))) {
                    visibleIds.add(entity.getId());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refuses a load-more request for a page: disables load-more and sets the adapter's page one
     * before the target, never below 0. Position 5 gives 4, and position 0 gives 0.
     */
    public final void loadPage(int position) {
        if (resultsAdapter != null) {
            resultsAdapter.hasMore = false;
            resultsAdapter.page = Math.max(0, position - 1);
        }
    }

    /**
     * The fade transition is applied after finish, so leaving this screen cross-fades instead of
     * using the default animation.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows only the empty view and hides the results and loading views, so exactly one of the
     * three is visible.
     */
    public final void showEmptyState(String message) {
        emptyStateContainer.setVisibility(View.VISIBLE);
        emptyMessageView.setText(message);
        resultsRecycler.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Whether an empty query shows default content. This screen has none: an empty query shows
     * the start-typing state only.
     */
    public final boolean getShowsDefaultContent() {
        return false;
    }

    /** Shows what an empty query shows here: the start-typing state. */
    public final void loadDefaultContent() {
        showEmptyState(getString(com.albevo.wavetvplayer.R.string.ui_commencez_a_taper_pour_rechercher));
    }

    public final void showErrorToast(String message) {
        PlaylistUtils.makeWaveToast(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Focuses the SearchView's inner EditText when there is one, otherwise the SearchView itself.
     * If showSoftInput reports failure, toggleSoftInput is tried as a fallback.
     */
    public final void focusSearchField() {
        EditText editText = findEditText(searchView);
        View focusTarget = editText != null ? editText : searchView;
        focusTarget.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            boolean shown = imm.showSoftInput(focusTarget, 0);
            if (!shown) {
                imm.toggleSoftInput(0, 0);
            }
        }
    }

    /**
     * Showing the loading view also hides results and the empty view. Hiding it reveals nothing,
     * so callers must set the results or empty visibility themselves.
     */
    public final void setLoadingVisible(boolean loading) {
        loadingContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The recognizer is created once with VoiceSearchListener and reused afterwards. Any failure
     * to start resets listeningActive and shows the not-available toast.
     */
    public final void startVoiceRecognition() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new VoiceSearchListener(this));
        }
        Intent intent = buildVoiceIntent();
        try {
            if (listeningActive) {
                // Stop then cancel to fully reset recognizer state
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }
            speechRecognizer.startListening(intent);
            listeningActive = true;
        } catch (Exception ex) {
            listeningActive = false;
            PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_search_not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void startVoiceSearch() {
        View searchInputContainer = findViewById(com.albevo.wavetvplayer.R.id.searchInputContainer);
        if (searchInputContainer != null && searchInputContainer.getVisibility() != View.VISIBLE) {
            showSearchInput();
        }
        // Always close the IME before launching speech input.
        hideKeyboard();
        if (searchView != null) {
            searchView.clearFocus();
            EditText query = findEditText(searchView);
            if (query != null) {
                query.clearFocus();
            }
        }
        // Each voice start resets the locale choice to the device locale and clears the
        // pending-input flag.
        useSystemLocale = true;
        voiceInputPending = false;

        boolean speechAvailable = false;
        try {
            speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
        } catch (Exception ignored) {
            speechAvailable = false;
        }
        boolean intentAvailable = canRecognizeViaIntent();
        // When neither an in-app recognizer nor an activity for the speech intent exists, only a
        // toast is shown.
        if (!speechAvailable && !intentAvailable) {
            PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_search_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The in-app recognizer needs RECORD_AUDIO. Without it, permission is requested with code
        // 1002 and recognition resumes in onRequestPermissionsResult.
        if (speechAvailable) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1002);
                return;
            }
            startVoiceRecognition();
            return;
        }

        // Fallback: OS speech intent
        Intent intent = buildVoiceIntent();
        try {
            // The system speech screen answers with request code 1003, handled in
            // onActivityResult.
            startActivityForResult(intent, 1003);
        } catch (Exception e) {
            PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_search_not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing until the actor, programmes and search-mode buttons exist. The actor filter is
     * offered only with an active user and the feature flag on.
     */
    public final void applyAllowedFilters(long currentUserId) {
        if (filterActorsButton == null || filterProgramsButton == null || searchModeButton == null)
            return;

        boolean enabled = currentUserId != -1 && FeatureFlags.isActorsEnabled();
        setActorsFilterActive(enabled);
    }

    private void setActorsFilterActive(boolean active) {
        if (filterActorsButton == null || filterProgramsButton == null || searchModeButton == null) {
            return;
        }
        // Visibility
        filterActorsButton.setVisibility(active ? View.VISIBLE : View.GONE);

        // D-pad: Programs will point right to Actors if enabled; otherwise directly to sort mode
        int forward = active ? com.albevo.wavetvplayer.R.id.filterActors : com.albevo.wavetvplayer.R.id.searchModeButton;
        filterProgramsButton.setNextFocusRightId(forward);

        // Sort mode left: prefer actors when present, then programs
        int backward = active ? com.albevo.wavetvplayer.R.id.filterActors : com.albevo.wavetvplayer.R.id.filterPrograms;
        searchModeButton.setNextFocusLeftId(backward);

        // If hidden while active, fall back to "All"
        if (!active && isActorsMode()) {
            if (filterAllButton != null) {
                filterAllButton.performClick();
            } else {
                searchFilter = "all";
                updateFilterButtons();
            }
        }
    }

    /**
     * Re-applies the saved text-size setting to the search field, the empty message and both state
     * containers, then rebinds both adapters so rows pick up the new size.
     */
    @Override
    public final void onStartHook() {
        int textSizeId = AppUtils.getTextSizeId(this);

        // Search query / hint inside the SearchView widget
        EditText innerEditText = findEditText(searchView);
        AppUtils.applyScaledTextSize(innerEditText, textSizeId, 3);

        // Empty state message
        AppUtils.applyScaledTextSize(emptyMessageView, textSizeId, 2);

        // Loading / empty state LinearLayouts
        if (loadingContainer != null) AppUtils.applyTextSizeToViews(textSizeId, loadingContainer);
        if (emptyStateContainer != null) AppUtils.applyTextSizeToViews(textSizeId, emptyStateContainer);

        // Refresh adapters
        if (resultsAdapter != null) resultsAdapter.notifyDataSetChanged();
        if (keywordAdapter != null) keywordAdapter.notifyDataSetChanged();
    }

    /**
     * The header is shown only when more than one playlist is loaded. With a single scope its
     * label is the chosen playlist's name, falling back to the all-playlists label when the id has
     * no name.
     */
    public final void updateEntriesHeader() {
        if (jaldaVik == null || playlistNameView == null) {
            return;
        }

        boolean hasMultiplePlaylists = playlists.size() > 1;
        jaldaVik.setVisibility(hasMultiplePlaylists ? View.VISIBLE : View.GONE);

        String label;
        if (allPlaylistsScope) {
            label = getString(com.albevo.wavetvplayer.R.string.ui_toutes_les_playlists);
        } else {
            Long pid = selectedPlaylistId;
            label = playlistNames.containsKey(pid)
                    ? playlistNames.get(pid)
                    : getString(com.albevo.wavetvplayer.R.string.ui_toutes_les_playlists);
        }
        playlistNameView.setText(label);

        // If the switcher is hidden, the search field jumps right to the results
        if (searchView != null) {
            searchView.setNextFocusRightId(hasMultiplePlaylists
                    ? com.albevo.wavetvplayer.R.id.searchJaldaVik
                    : com.albevo.wavetvplayer.R.id.rvSearchResults);
        }
    }

    /**
     * Returns early when the mode is unchanged and an adapter is attached, so the first call with
     * no adapter always sets things up. Leaving grid mode bumps the generation, so section loads
     * still running drop their results.
     */
    public final void applyGridMode() {
        boolean newMode = "all".equals(searchFilter);
        if (gridMode == newMode && resultsRecycler.getAdapter() != null) return;

        boolean leavingGrid = gridMode && !newMode;
        if (leavingGrid) {
            requestGeneration.incrementAndGet();
            if (resultsLoader != null) {
                resultsLoader.reset();
            }
            searchPending = false;
        }

        gridMode = newMode;

        // Grid mode removes the grid spacing and uses the single-column top-snapping layout with
        // actorsAdapter. Flat mode restores the grid layout, adds the spacing once (checked by
        // identity so it is never doubled) and uses resultsAdapter.
        if (newMode) {
            if (spacingDecoration != null) {
                for (int i = 0; i < resultsRecycler.getItemDecorationCount(); i++) {
                    if (resultsRecycler.getItemDecorationAt(i) == spacingDecoration) {
                        resultsRecycler.removeItemDecoration(spacingDecoration);
                        break;
                    }
                }
            }
            if (topSnappingLayoutManager == null) {
                topSnappingLayoutManager = new TopSnappingLinearLayoutManager(1);
            }
            if (resultsRecycler.getLayoutManager() != topSnappingLayoutManager) {
                resultsRecycler.setLayoutManager(topSnappingLayoutManager);
            }
            if (actorsAdapter != null) {
                resultsRecycler.setAdapter(actorsAdapter);
                actorsAdapter.setSearchFilters(playlistNames);
                actorsAdapter.setShowExtras(allPlaylistsScope);
                actorsAdapter.setStateFilters(groupNames);
            }
        } else {
            if (gridLayoutManager != null && resultsRecycler.getLayoutManager() != gridLayoutManager) {
                resultsRecycler.setLayoutManager(gridLayoutManager);
            }
            if (spacingDecoration != null) {
                boolean hasSpacing = false;
                for (int i = 0; i < resultsRecycler.getItemDecorationCount(); i++) {
                    if (resultsRecycler.getItemDecorationAt(i) == spacingDecoration) {
                        hasSpacing = true;
                        break;
                    }
                }
                if (!hasSpacing) {
                    resultsRecycler.addItemDecoration(spacingDecoration);
                }
            }
            if (resultsAdapter != null) {
                resultsRecycler.setAdapter(resultsAdapter);
            }
        }
        refreshAdapterState();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fallback speech screen's code is handled. The first recognised phrase is
        // submitted through setQuery with submit true, the same path as the keyboard's search key.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty()) {
                String query = matches.get(0);
                if (searchView != null) {
                    searchView.setQuery(query, true);
                }
            }
        }
    }

    /**
     * Checked in order: a showing overlay swallows back; a focused search field with
     * backClosesKeyboard only hides the keyboard; focus inside the results moves to the default
     * filter button; focus in recent keywords moves to the search field. Only when none of these
     * apply does the screen close.
     */
    @Override
    public final void onBackPressed() {
        if (loadingHelper != null && loadingHelper.isShowing()) {
            return;
        }
        EditText queryField = findEditText(searchView);
        boolean searchFocused = (queryField != null && queryField.hasFocus())
                || searchView.hasFocus();
        if (searchFocused && backClosesKeyboard) {
            hideKeyboard();
            return;
        }
        if (resultsRecycler.hasFocus() || resultsRecycler.findFocus() != null) {
            if (defaultFilterButton != null) {
                defaultFilterButton.requestFocus();
                return;
            }
        } else {
            // Also walks the parents of the current focus, so a focused view nested anywhere under
            // the results counts as being inside them.
            View current = getCurrentFocus();
            if (current != null) {
                ViewParent p = current.getParent();
                while (p != null) {
                    if (p == resultsRecycler) {
                        if (defaultFilterButton != null) {
                            defaultFilterButton.requestFocus();
                            return;
                        }
                        break;
                    }
                    p = p.getParent();
                }
            }
        }
        if (recentKeywordsRecycler.hasFocus() || recentKeywordsRecycler.findFocus() != null) {
            searchView.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.albevo.wavetvplayer.R.layout.activity_global_search);

        appSettings = PlayerSettings.getInstance(this);
        database = AppDatabase.getInstance(this);
        repository = SearchIndexManager.getInstance(this);
        suggestionFetcher = new ContentMatcher(this);

        // A launch extra asks for voice input as soon as the screen is ready. The flag is consumed
        // once by stopVoiceOnResume.
        startVoiceOnResume = getIntent() != null
                && getIntent().getBooleanExtra("extra_start_voice_search", false);

        resultsLoader = new SearchEngine(this, database);
        resultsLoader.callback = new ChannelBridge(this, 23);

        // Load slide animations
        slideInAnimation = AnimationUtils.loadAnimation(this, com.albevo.wavetvplayer.R.anim.slide_in_top_keyword);
        slideOutAnimation = AnimationUtils.loadAnimation(this, com.albevo.wavetvplayer.R.anim.slide_out_top_keyword);

        searchView = findViewById(com.albevo.wavetvplayer.R.id.globalSearchView);
        resultsRecycler = findViewById(com.albevo.wavetvplayer.R.id.rvSearchResults);
        recentKeywordsRecycler = findViewById(com.albevo.wavetvplayer.R.id.rvRecentKeywords);
        loadingContainer = findViewById(com.albevo.wavetvplayer.R.id.loadingContainer);
        emptyStateContainer = findViewById(com.albevo.wavetvplayer.R.id.emptyStateContainer);
        emptyMessageView = findViewById(com.albevo.wavetvplayer.R.id.tvEmptyMessage);
        loadingHelper = RowGridOverlay.attach(this);

        jaldaVik = findViewById(com.albevo.wavetvplayer.R.id.searchJaldaVik);
        playlistNameView = findViewById(com.albevo.wavetvplayer.R.id.tvSearchPlaylistName);
        ImageView chevron = findViewById(com.albevo.wavetvplayer.R.id.ivSearchPlaylistChevron);

        filterAllButton = findViewById(com.albevo.wavetvplayer.R.id.filterAll);
        filterMoviesButton = findViewById(com.albevo.wavetvplayer.R.id.filterMovies);
        filterSeriesButton = findViewById(com.albevo.wavetvplayer.R.id.filterSeries);
        filterEpgButton = findViewById(com.albevo.wavetvplayer.R.id.filterEPG);
        filterProgramsButton = findViewById(com.albevo.wavetvplayer.R.id.filterPrograms);
        filterActorsButton = findViewById(com.albevo.wavetvplayer.R.id.filterActors);
        searchModeButton = findViewById(com.albevo.wavetvplayer.R.id.searchModeButton);
        voiceSearchButton = findViewById(com.albevo.wavetvplayer.R.id.voiceSearchButton);

        View searchInputContainer = findViewById(com.albevo.wavetvplayer.R.id.searchInputContainer);
        View searchBtn = findViewById(com.albevo.wavetvplayer.R.id.searchTrigger);
        // The search input starts hidden and is revealed by clicking the search trigger.
        if (searchInputContainer != null && searchBtn != null) {
            // Hidden until the search trigger is clicked
            searchInputContainer.setVisibility(View.GONE);
            searchBtn.setOnClickListener(new GlobalSearchClickListener(this, 0));
        }

        // Keeps the SearchView expanded instead of collapsed to its icon, so the text field is
        // always present.
        searchView.setIconified(false);
        updateQueryHint();
        searchView.setClipChildren(false);
        searchView.setClipToPadding(false);
        // Restyles the SearchView's own close button and turns off clipping on the button's
        // parent, so its focus background is drawn in full.
        ImageView closeBtn = searchView.findViewById(com.albevo.wavetvplayer.R.id.search_close_btn);
        if (closeBtn != null) {
            closeBtn.setImageResource(com.albevo.wavetvplayer.R.drawable.ic_clear);
            closeBtn.setImageTintList(ContextCompat
                    .getColorStateList(this, com.albevo.wavetvplayer.R.color.icon_focus_selector));
            closeBtn.setBackgroundResource(com.albevo.wavetvplayer.R.drawable.selector_close_button);
            closeBtn.setScaleType(ImageView.ScaleType.CENTER);
            int iconPad = getResources().getDimensionPixelSize(com.albevo.wavetvplayer.R.dimen.search_close_button_icon_padding);
            closeBtn.setPadding(iconPad, iconPad, iconPad, iconPad);

            // The parent must not clip the close button
            ViewParent parent = closeBtn.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipChildren(false);
                ((ViewGroup) parent).setClipToPadding(false);
            }

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(com.albevo.wavetvplayer.R.dimen.search_icon_margin);
            closeBtn.setLayoutParams(lp);
        }
        EditText editText = findEditText(searchView);
        if (editText != null) {
            // Theme-aware query text + hint so the field stays readable on the light theme.
            editText.setTextColor(ThemeHelper.resolveColorResource(
                    com.albevo.wavetvplayer.R.color.text_primary, this));
            editText.setHintTextColor(ThemeHelper.resolveColorResource(
                    com.albevo.wavetvplayer.R.color.search_hint_color, this));
            AppUtils.applyScaledTextSize(editText, AppUtils.getTextSizeId(this), 3);
            editText.setImeHintLocales(new LocaleList(Locale.getDefault()));
            editText.setOnClickListener(new GlobalSearchClickListener(this, 1));
            editText.setOnKeyListener(new DpadKeyListener(this, 1));
        } else {
            searchView.setOnClickListener(new GlobalSearchClickListener(this, 2));
        }
        searchView.setOnQueryTextListener(new p_2(this, 25));
        searchView.setOnKeyListener(new KeyEventRouter(this, editText, 18));

        // With no active user, an empty list is applied at once; otherwise playlists load in the
        // background and arrive in onPlaylistsLoaded.
        if (jaldaVik != null && playlistNameView != null) {
            jaldaVik.setOnClickListener(new GlobalSearchClickListener(this, 3));
            long userId = SessionManager.getInstance(this).getActiveUserId();
            if (userId == -1L) {
                onPlaylistsLoaded(userId, Collections.EMPTY_LIST);
            } else {
                loadPlaylists(userId);
            }
        }

        // Flat-list grid starting at 3 spans; relayoutResults later sets the real span count.
        gridLayoutManager = new NonScrollingGridLayoutManager(3);
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsRecycler.setHasFixedSize(true);
        gridLayoutManager.setSpanSizeLookup(new SearchSpanSizeLookup(this));

        // Spacing decoration for grid mode
        spacingDecoration = new SearchGridSpacingDecoration();
        resultsRecycler.addItemDecoration(spacingDecoration);

        // The flat adapter starts at page 0 with hasMore true and no items or queued requests.
        // Click and long-click go to GlobalSearchCallback kinds 5 and 6.
        resultsAdapter = new SearchResultAdapter(this);
        resultsAdapter.setHasStableIds(false);
        resultsAdapter.items.clear();
        resultsAdapter.requestQueue.clear();
        resultsAdapter.page = 0;
        resultsAdapter.hasMore = true;
        resultsAdapter.setOnItemClickListener(new GlobalSearchCallback(this, 5));
        resultsAdapter.setOnItemLongClickListener(new GlobalSearchCallback(this, 6));

        actorsAdapter = new GlobalSearchAdapter(this, new e_2(this, 26));
        actorsAdapter.sectionsExpanded = true; // headersEnabled: the section rows read their cards' favourite state

        playlistsLiveData.observe(this, new SearchResultObserver(this, 4));

        resultsAdapter.setOnLoadMoreListener(new GlobalSearchCallback(this, 0));
        // resultsAdapter is attached first. applyGridMode then runs while searchFilter still holds
        // its field default "all", so the screen switches to the grid adapter. The saved filter is
        // read later and updateFilterButtons switches back if needed.
        resultsRecycler.setAdapter(resultsAdapter);
        refreshAdapterState();
        applyGridMode();

        // Optimisations de performance pour le scrolling
        resultsRecycler.setItemViewCacheSize(20);
        resultsRecycler.setDrawingCacheEnabled(true);
        resultsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        resultsRecycler.addOnScrollListener(new ScrollDispatcher(this, 12));
        resultsRecycler.setOnKeyListener(new DpadKeyListener(this, 0));

        // Focus restoration is driven by the activity-owned controller.
        focusController = new SearchFocusRestorer(this, resultsRecycler, resultsAdapter, actorsAdapter);
        // Restores focus state saved by onSaveInstanceState. This happens only when the restore
        // flag was set and either the channel id is positive or an item id exists; -1 marks values
        // that are missing.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("restore_search_result_focus", false)) {
            int restoredChannelId = savedInstanceState.getInt("search_result_focus_channel_id", -1);
            String restoredItemId = savedInstanceState.getString("search_result_focus_item_id");
            if (restoredChannelId > 0 || restoredItemId != null) {
                focusController.restorePending = true;
                focusController.originChannelId = restoredChannelId;
                focusController.originPlaylistId = savedInstanceState.getLong("search_result_focus_playlist_id", -1L);
                focusController.originUserId = savedInstanceState.getLong("search_result_focus_user_id", -1L);
                focusController.focusKey = restoredItemId;
                focusController.focusedPosition = savedInstanceState.getInt("search_result_focus_position", -1);
                focusController.restoreReady = true;
            }
        }
        // The launching intent may also carry a focus target, read after the bundle values.
        focusController.readRestoreIntent(getIntent());

        // Initialisation avec le filtre par defaut sauvegarde
        String defaultFilter = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                .getString("default_search_filter", "all");
        searchFilter = defaultFilter;

        // Selectionner le bon bouton selon le filtre par defaut
        Button defaultButton = null;
        switch (defaultFilter) {
            case "movies":
                defaultButton = filterMoviesButton;
                break;
            case "series":
                defaultButton = filterSeriesButton;
                break;
            case "channels":
                defaultButton = filterEpgButton;
                break;
            case "programs":
                defaultButton = filterProgramsButton;
                break;
            case "actors":
                defaultButton = filterActorsButton;
                break;
            default:
                defaultButton = filterAllButton;
                break;
        }

        if (defaultButton == null) {
            defaultButton = filterAllButton;
        }

        defaultFilterButton = defaultButton;

        Button[] filterButtons = {
                filterAllButton,
                filterMoviesButton,
                filterSeriesButton,
                filterEpgButton,
                filterProgramsButton,
                filterActorsButton
        };
        // Shared tab selector across the six filter buttons; each button's listener gets its index
        // 0 to 5 in this order.
        UiResultConsumer filterSelector = new UiResultConsumer(this, Arrays.asList(filterButtons), 1);

        filterAllButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 0));
        filterMoviesButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 1));
        filterSeriesButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 2));
        filterEpgButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 3));
        filterProgramsButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 4));
        if (filterActorsButton != null) {
            filterActorsButton.setOnClickListener(new SearchTabClickListener(this, filterSelector, 5));
        }

        for (Button btn : filterButtons) {
            if (btn == null) continue;
            btn.setOnFocusChangeListener(new ViewFocusEffectListener(4));
            btn.setOnKeyListener(new DpadKeyListener(this, 2));
        }
        // The default button is selected first; updateFilterButtons then applies grid mode, hint
        // and layout for the saved filter.
        filterSelector.accept(defaultFilterButton);
        updateFilterButtons();

        selectedModeButton = searchModeButton;
        // The search mode is set to "title" after the filters, and the single mode button is
        // selected and labelled to match.
        sortField = "title";

        List<Button> filterSorted = Arrays.asList(
                searchModeButton);

        searchModeButton.setOnClickListener(new GlobalSearchClickListener(this, 5));
        for (Button btn : filterSorted) {
            btn.setOnFocusChangeListener(new ViewFocusEffectListener(4));
            btn.setOnKeyListener(new DpadKeyListener(this, 4));
        }

        Button selectedButton = searchModeButton;
        for (Button btn : filterSorted) {
            btn.setSelected(btn == selectedButton);
            btn.setActivated(btn == selectedButton);
        }
        selectedModeButton = selectedButton;
        updateModeLabel();

        View globSearchView = findViewById(com.albevo.wavetvplayer.R.id.searchTrigger);
        if (globSearchView != null) {
            globSearchView.requestFocus();
        }
        // Voice input is removed when neither a recognizer nor a speech intent handler exists. Any
        // requested auto-start is cancelled too, so stopVoiceOnResume does nothing.
        if (voiceSearchButton != null) {
            boolean speechAvailable = false;
            try {
                speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
            } catch (Exception ignored) {
                speechAvailable = false;
            }
            if (!speechAvailable && !canRecognizeViaIntent()) {
                voiceSearchButton.setVisibility(View.GONE);
                startVoiceOnResume = false;
            } else {
                voiceSearchButton.setOnClickListener(new GlobalSearchClickListener(this, 4));
                voiceSearchButton.setOnKeyListener(new DpadKeyListener(this, 3));
            }
        }

        // Recents
        StickyLinearLayoutManager layoutManager = app.util.AppUtils.createStickyLayoutManager(0.38f, this);
        recentKeywordsRecycler.setLayoutManager(layoutManager);
        ScrollEdgeFade.applyFadingEdge(recentKeywordsRecycler, 24f,
                ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.colorPrimary, this));
        keywordAdapter = new KeywordAdapter();
        keywordAdapter.keywords = new ArrayList<>();
        keywordAdapter.hasClearButton = true;
        keywordAdapter.activity = this;
        keywordAdapter.setOnKeywordClickListener(new GlobalSearchCallback(this, 1));
        keywordAdapter.setOnClearAllClickListener(new GlobalSearchCallback(this, 2));
        recentKeywordsRecycler.setAdapter(keywordAdapter);

        // Observes the search history, so the recent-keywords row follows its changes for as long
        // as the screen lives.
        searchState = app.epg3.SearchHistoryStore.getInstance(this);
        ((MutableLiveData) searchState.historyData).observe(this, new SearchResultObserver(this, 0));

        long currentUserId = SessionManager.getInstance(this).getActiveUserId();
        applyAllowedFilters(currentUserId);

        // Declenche l'UI et le focus, attend que les vues soient pretes
        View rootProbe = findViewById(com.albevo.wavetvplayer.R.id.searchTrigger);
        if (rootProbe != null) {
            rootProbe.post(new ActivityTask(this, rootProbe, 28));
        } else {
            showSearchInput();
            stopVoiceOnResume();
        }

        // Listener de layout
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Favourite-status changes for films, series and channels are observed, so result rows can
        // refresh their marks.
        FavoritesManager favoritesManager = FavoritesManager.getOrCreate(this);
        favoritesManager.filmStatus.observe(this, new SearchResultObserver(this, 2));
        favoritesManager.serieStatus.observe(this, new SearchResultObserver(this, 3));
        favoritesManager.channelStatus.observe(this, new SearchResultObserver(this, 1));
    }

    /**
     * Normally runs on searchExecutor. If that pool is already shut down, a one-off single-thread
     * executor is made, and the flag and executor are passed to the task.
     */
    private void loadPlaylists(long userId) {
        ExecutorService executor = searchExecutor;
        boolean usePrivateExecutor = executor == null || executor.isShutdown();
        if (usePrivateExecutor) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new BackgroundTask2(this, userId, usePrivateExecutor, executor, 5));
    }

    /**
     * Teardown order: stop the focus controller, release waiting callbacks, detach adapters,
     * destroy the recognizer, reset every loader and clear the handler. Next searchCancelled and a
     * generation bump make late results drop, the executors are interrupted, and "db_in_use_by_ui"
     * is cleared unless "is_updating" is set.
     */
    @Override
    public final void onDestroy() {
        if (focusController != null) {
            RecyclerView.AdapterDataObserver observer = focusController.dataObserver;
            // stopped prevents the observers from being unregistered twice.
            if (!focusController.stopped) {
                focusController.stopped = true;
                focusController.cancelRestore();
                focusController.channelAdapter.unregisterAdapterDataObserver(observer);
                focusController.programAdapter.unregisterAdapterDataObserver(observer);
            }
            focusController = null;
        }
        clearCategoryCallbacks();
        if (loadingHelper != null) {
            loadingHelper.release();
            loadingHelper = null;
        }
        if (resultsRecycler != null) {
            resultsRecycler.setAdapter(null);
        }
        if (recentKeywordsRecycler != null) {
            recentKeywordsRecycler.setAdapter(null);
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        debouncer.clear();

        if (resultsLoader != null) {
            resultsLoader.lock.clear();
            resultsLoader.mainHandler.removeCallbacksAndMessages(null);
            resultsLoader.reset();
            resultsLoader.resultCache.clear();
        }

        clearLoaders();

        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        searchCancelled = true;
        requestGeneration.incrementAndGet();
        synchronized (resultCache) {
            resultCache.clear();
        }
        synchronized (pendingCategories) {
            pendingCategories.clear();
        }
        resultExecutor.shutdownNow();
        fetchExecutor.shutdownNow();
        searchExecutor.shutdownNow();

        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        if (!prefs.getBoolean("is_updating", false)) {
            com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(prefs, "db_in_use_by_ui", false);
        }
        database = null;
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The assistant and search keys start voice search directly and are consumed. Other keys
        // go to the inherited back handling and then the default.
        if (keyCode == KeyEvent.KEYCODE_VOICE_ASSIST || keyCode == KeyEvent.KEYCODE_SEARCH) {
            startVoiceSearch();
            return true;
        }
        if (handleBackPress(keyCode, event, new GlobalSearchRunnable(this, 1))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so later getIntent calls see this intent. A voice extra here starts
        // voice input at once through the same one-shot flag.
        setIntent(intent);
        if (focusController != null) {
            focusController.readRestoreIntent(intent);
        }
        if (intent != null && intent.getBooleanExtra("extra_start_voice_search", false)) {
            startVoiceOnResume = true;
            stopVoiceOnResume();
        }
    }

    @Override
    public final void onPause() {
        // A restore interrupted by pausing is marked ready again, so scheduleRestore retries it on
        // the next resume.
        if (focusController != null) {
            focusController.attached = false;
            focusController.cancelRestore();
            if (focusController.restorePending) {
                focusController.restoreReady = true;
            }
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial ends with the permission toast. A grant prefers the in-app recognizer, then the
        // speech screen, and toasts when neither can start.
        if (requestCode == 1002) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_permission_required)
                        , Toast.LENGTH_SHORT).show();
                return;
            }
            boolean speechAvailable = false;
            try {
                speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
            } catch (Exception ignored) {
                speechAvailable = false;
            }
            if (speechAvailable) {
                startVoiceRecognition();
                return;
            }
            if (canRecognizeViaIntent()) {
                Intent intent = buildVoiceIntent();
                try {
                    startActivityForResult(intent, 1003);
                    return;
                } catch (Exception e) {
                    PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_search_not_available)
                            , Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            PlaylistUtils.makeWaveToast(this, getString(com.albevo.wavetvplayer.R.string.toast_voice_search_not_available)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        long parentalStateVersion = ParentalLockManager.counter.get();
        String currentSession = app.epg3.EpgSearchHelper.buildCacheKey(this, selectedPlaylistIds);
        boolean sessionChanged = lastSession != null && !lastSession.equals(currentSession);

        // Reads as (version known and changed) or (playlist key changed). The first resume with
        // the version still -1 re-searches only on a key change. The current text is cleared and
        // searched again only when non-blank.
        if (lastStateVersion >= 0 && lastStateVersion != parentalStateVersion || sessionChanged) {
            String query = currentQueryText();
            clearResultsFor(query == null ? "" : query);
            if (query != null && !query.trim().isEmpty()) {
                performSearch(query);
            }
        }

        lastStateVersion = parentalStateVersion;
        lastSession = currentSession;
        // Reattaches the focus controller and lets it attempt any pending restore now that the
        // screen is visible.
        if (focusController != null) {
            focusController.attached = true;
            focusController.scheduleRestore();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes the same keys onCreate reads back, so a recreated screen can refocus the same
        // result.
        if (focusController != null) {
            outState.putBoolean("restore_search_result_focus", focusController.restorePending);
            outState.putInt("search_result_focus_channel_id", focusController.originChannelId);
            outState.putLong("search_result_focus_playlist_id", focusController.originPlaylistId);
            outState.putLong("search_result_focus_user_id", focusController.originUserId);
            outState.putString("search_result_focus_item_id", focusController.focusKey);
            outState.putInt("search_result_focus_position", focusController.focusedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (focusController == null) return;
        if (hasFocus) {
            // Only regaining window focus triggers a restore attempt; losing it changes nothing.
            focusController.scheduleRestore();
        }
    }

    /**
     * Fetches actor pages one after another until the search is no longer current, the known total
     * of pages is passed, the accumulator reaches minTarget, or pagesFetched reaches maxPages.
     * Zero disables the target and the page limit. For example, with minTarget 8, finding 5 then 4
     * actors stops after two pages at 9.
     */
    public final CompletableFuture fetchActorCandidates(long searchId,
                                                        long userId,
                                                        List playlistIds,
                                                        String query,
                                                        ArrayList accumulator,
                                                        int pagesFetched,
                                                        int maxPages,
                                                        int minTarget) {
        if (!isActiveSearch(searchId)) {
            return CompletableFuture.completedFuture(accumulator);
        }
        if (loadedCount > 0 && currentPage > loadedCount) {
            return CompletableFuture.completedFuture(accumulator);
        }
        if (minTarget > 0 && accumulator.size() >= minTarget) {
            return CompletableFuture.completedFuture(accumulator);
        }
        if (maxPages > 0 && pagesFetched >= maxPages) {
            return CompletableFuture.completedFuture(accumulator);
        }

        // Each page runs on the fetcher's own executor with the app locale's language tag.
        // SearchPageFunction receives the counters and continues the chain for the next page.
        String lang = currentLocale().toLanguageTag();
        int pageToRequest = currentPage;
        return CompletableFuture
                .supplyAsync(
                        new SearchResultSupplier(suggestionFetcher, pageToRequest, query, lang, playlistIds, userId),
                        (ExecutorService) suggestionFetcher.executor
                )
                .thenCompose(new SearchPageFunction(
                        this,
                        searchId,
                        accumulator,
                        pagesFetched,
                        pageToRequest,
                        maxPages,
                        minTarget,
                        userId,
                        playlistIds,
                        query
                ));
    }

    public final void updateQueryHint() {
        if (searchView == null) {
            return;
        }
        boolean isActorsMode = isActorsMode();
        if (isActorsMode) {
            searchView.setQueryHint(getString(com.albevo.wavetvplayer.R.string.ui_rechercher_un_acteur));
        } else {
            searchView.setQueryHint(getString(com.albevo.wavetvplayer.R.string.ui_rechercher_des_films_series_chaines_tv));
        }
    }

    /**
     * Grid mode only ensures the single-column layout and rebinds. Flat mode sets the span count
     * to screen width divided by card width, at least 2, and at most 6 for actors. For example,
     * 1920 px over 300 px cards gives 6; actor cards of 200 px would give 9, capped to 6.
     */
    public final void relayoutResults() {
        if (gridMode) {
            if (topSnappingLayoutManager == null) {
                topSnappingLayoutManager = new TopSnappingLinearLayoutManager(1);
            }
            if (resultsRecycler.getLayoutManager() != topSnappingLayoutManager) {
                resultsRecycler.setLayoutManager(topSnappingLayoutManager);
            }
            if (actorsAdapter != null) {
                actorsAdapter.notifyDataSetChanged();
            }
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int rootHeight = findViewById(com.albevo.wavetvplayer.R.id.globalSearchView).getRootView().getHeight();
        int keywordsHeight = recentKeywordsRecycler.getVisibility() == View.VISIBLE ? recentKeywordsRecycler.getHeight() : 0;
        View filterContainer = findViewById(com.albevo.wavetvplayer.R.id.filterContainer);
        int filterHeight = filterContainer != null ? filterContainer.getHeight() : 0;

        int cardWidthDp = isActorsMode()
                ? getResources().getDimensionPixelSize(com.albevo.wavetvplayer.R.dimen.search_actor_card_width)
                : getResources().getDimensionPixelSize(com.albevo.wavetvplayer.R.dimen.search_card_width);
        int gridSpanCount = Math.max(2, screenWidth / cardWidthDp);
        if (isActorsMode()) {
            gridSpanCount = Math.min(6, gridSpanCount);
        }
        RecyclerView.LayoutManager lm = resultsRecycler.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanCount(gridSpanCount);
        }
        if (resultsAdapter != null) resultsAdapter.notifyDataSetChanged();
    }

    /**
     * "description" and "all" get their own labels; "title" and any unknown value show the title
     * label. The same text with a prefix becomes the button's content description.
     */
    public final void updateModeLabel() {
        String modeText;
        switch (sortField) {
            case "description":
                modeText = getString(com.albevo.wavetvplayer.R.string.ui_description);
                break;
            case "all":
                modeText = getString(com.albevo.wavetvplayer.R.string.ui_titre_desc);
                break;
            case "title":
            default:
                modeText = getString(com.albevo.wavetvplayer.R.string.ui_titre);
                break;
        }
        if (searchModeButton != null) {
            searchModeButton.setContentDescription(
                    getString(com.albevo.wavetvplayer.R.string.ui_mode_de_recherche) + ": " + modeText);
            searchModeButton.setText(modeText);
        }
    }

    /**
     * The search-mode dialog's position for the current sort: title only, description only, both.
     * Unknown sort values fall back to title, as in updateModeLabel.
     */
    public final int getSelectedSearchModeIndex() {
        switch (sortField) {
            case "description":
                return 1;
            case "all":
                return 2;
            case "title":
            default:
                return 0;
        }
    }

    /**
     * Rebuilds the playlist lists, skipping nulls and ids of 0 or below; a blank name becomes the
     * default label with the id. lastSession is set here, so the next resume does not treat this
     * load as a session change.
     */
    public final void onPlaylistsLoaded(long userId, List<PlaylistEntity> list) {
        playlists.clear();
        selectedPlaylistIds.clear();
        playlistNames.clear();

        for (PlaylistEntity p : list) {
            if (p == null) continue;
            long id = p.getPlaylistId();
            if (id <= 0) continue;
            playlists.add(p);
            if (!selectedPlaylistIds.contains(id)) {
                selectedPlaylistIds.add(id);
            }
            String name = p.getName();
            if (name == null || name.trim().isEmpty()) {
                name = getString(com.albevo.wavetvplayer.R.string.text_playlist_default, id);
            }
            playlistNames.put(id, name);
        }

        lastSession = app.epg3.EpgSearchHelper.buildCacheKey(this, selectedPlaylistIds);

        // Read last chosen scope
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        boolean lastAll = prefs.getBoolean("global_search_scope_all_playlists", true);
        long lastId = prefs.getLong("global_search_scope_playlist_id", -1L);

        // With one playlist or none, the scope is that single playlist (or -1). With several, a
        // saved "all" wins, then a saved id that still exists. Otherwise the scope resets to "all"
        // and that choice is saved back.
        if (playlists.size() <= 1) {
            allPlaylistsScope = false;
            selectedPlaylistId = playlists.isEmpty() ? -1L : playlists.get(0).getPlaylistId();
        } else {
            if (lastAll) {
                allPlaylistsScope = true;
                selectedPlaylistId = -1L;
            } else if (playlistNames.containsKey(lastId)) {
                allPlaylistsScope = false;
                selectedPlaylistId = lastId;
            } else {
                allPlaylistsScope = true;
                selectedPlaylistId = -1L;
                getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                        .edit()
                        .putBoolean("global_search_scope_all_playlists", allPlaylistsScope)
                        .putLong("global_search_scope_playlist_id", selectedPlaylistId)
                        .apply();
            }
        }

        updateEntriesHeader();
        refreshAdapterState();
        applyAllowedFilters(userId);
    }

    /**
     * Favourite actions are allowed only with a single scope on the session's active playlist;
     * only then is long-click wired to GlobalSearchCallback kind 3. Playlist names are copied into
     * resultsAdapter, and the same scope settings go to actorsAdapter.
     */
    public final void refreshAdapterState() {
        long currentActive = SessionManager.getInstance(this).getActivePlaylistId();
        boolean showFavorite = !allPlaylistsScope
                && selectedPlaylistId != -1
                && selectedPlaylistId == currentActive;

        // Pass playlist map and scope into adapter so rows can show labels when in "All"
        if (resultsAdapter != null) {
            resultsAdapter.epgTitles = playlistNames != null ? new HashMap<>(playlistNames) : new HashMap<>();
            resultsAdapter.notifyDataSetChanged();
            resultsAdapter.showEpgTitles = allPlaylistsScope;
            resultsAdapter.notifyDataSetChanged();
            resultsAdapter.selectable = showFavorite;
            resultsAdapter.notifyDataSetChanged();
            if (resultsAdapter.selectable) {
                resultsAdapter.setOnItemLongClickListener(new GlobalSearchCallback(this, 3));
            } else {
                resultsAdapter.setOnItemLongClickListener(null);
            }
        }
        if (actorsAdapter != null) {
            // keep them in sync too
            actorsAdapter.setSearchFilters(playlistNames);
            actorsAdapter.setSectionsExpanded(showFavorite);
            actorsAdapter.setShowExtras(allPlaylistsScope);
            actorsAdapter.setStateFilters(groupNames);
        }
    }

    /**
     * Asks for free-form speech, one result and no partial results. The same language tag is used
     * as both language and preference, with the search hint as prompt.
     */
    public final Intent buildVoiceIntent() {
        Locale active = useSystemLocale ? systemLocale() : currentLocale();
        if (active == null) {
            active = Locale.getDefault();
        }
        String localeTag = active.toLanguageTag();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeTag);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, localeTag);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(com.albevo.wavetvplayer.R.string.ui_rechercher_des_films_series_chaines_tv));
        return intent;
    }

    /**
     * True only when some activity answers the speech intent. Any error, or a missing package
     * manager, counts as unavailable.
     */
    public final boolean canRecognizeViaIntent() {
        try {
            if (getPackageManager() == null) {
                return false;
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            List<android.content.pm.ResolveInfo> matches =
                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return !matches.isEmpty();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A new search id and a generation bump invalidate every async result in flight. Caches,
     * loaders and actor paging are cleared, and the UI is left for the caller to set.
     */
    public final void resetSearchState() {
        long sid = searchSequence.incrementAndGet();
        activeSearchId = sid;
        requestGeneration.incrementAndGet();
        synchronized (resultCache) {
            resultCache.clear();
        }
        synchronized (pendingCategories) {
            pendingCategories.clear();
        }
        if (resultsLoader != null) resultsLoader.reset();
        clearLoaders();
        seenItemIds.clear();
        currentPage = 1;
        loadedCount = 0;
        reachedEnd = false;
        searchBlocked = false;
        searchPending = false;
    }

    /**
     * Grid mode drops all sections; flat mode empties the adapter with hasMore false at page 0.
     * Afterwards results, loading and empty views are all hidden, leaving a blank area until the
     * next search.
     */
    public final void clearResultsFor(String query) {
        if (gridMode) {
            resetCategories();
        } else if (resultsAdapter != null) {
            resultsAdapter.hasMore = false;
            resultsAdapter.loadingMore = false;
            resultsAdapter.page = 0;
            resultsAdapter.setQuery(query);
            resultsAdapter.clear();
            playlistsLiveData.setValue(Collections.EMPTY_LIST);
        }
        loadingMore = false;
        setLoadingVisible(false);
        resultsRecycler.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    /**
     * Same mapping as getSelectedSearchModeIndex: "title" 0, "description" 1, "all" 2, anything
     * else 0.
     */
    public final int sortOrderIndex() {
        String mode = sortField;
        switch (mode) {
            case "title":
                return 0;
            case "description":
                return 1;
            case "all":
                return 2;
            default:
                return 0;
        }
    }

    public final void notifyCategoryCallbacks(HomeSection section, List items, boolean hasMore, int page) {
        // The section's list is removed before dispatching, so each callback fires once. A
        // callback that registers again during dispatch starts a new list.
        List<ResultDispatcher> callbacks = categoryCallbacks.remove(section);
        if (callbacks == null || callbacks.isEmpty()) return;
        List<ResultDispatcher> copy = new ArrayList<>(callbacks);
        for (ResultDispatcher callback : copy) {
            callback.dispatchResults(page, items, hasMore);
        }
    }

    /**
     * Under the map's lock each loader is stopped and cleared, then the map is emptied, so the
     * next loadSectionPage builds fresh loaders.
     */
    public final void clearLoaders() {
        synchronized (loaderByCategory) {
            for (SearchEngine loader : loaderByCategory.values()) {
                if (loader != null) {
                    loader.lock.clear();
                    loader.mainHandler.removeCallbacksAndMessages(null);
                    loader.reset();
                    loader.resultCache.clear();
                }
            }
            loaderByCategory.clear();
        }
    }
}
