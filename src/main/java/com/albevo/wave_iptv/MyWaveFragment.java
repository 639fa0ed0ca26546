package com.albevo.wave_iptv;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.SessionManager;
import app.ui.LatestRequestDebouncer;
import app.epg3.PendingItemReplacement;
import common.FocusKeeper;
import app.ui.ItemHost;
import app.epg3.MyWaveCallbacks;
import app.epg3.MyWaveObserver;
import app.dao.SyncManager;
import app.epg3.MyWaveTask;
import app.grid.RowGridOverlay;
import app.ui.ContentType;
import app.ui.HeroTitleAnimator;
import app.ui.MediaItem2;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionData;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.views.MyWaveVerticalSwitcherView;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * My Wave for films and series: a hero for the selected title over rows of titles (trending,
 * popular, recent, upcoming ...) built by MyWaveViewModel. Hosted by FilmsActivity in
 * my_wave_container under the tag "MyWaveFragment".
 */
public class MyWaveFragment extends Fragment {

    // Views
    public View contentContainer;
    public View headerView;
    public View heroContainer;
    public ImageView heroBackdrop;
    public View loadingContainer;
    public View loadingShimmer;
    public RecyclerView sectionsRecycler;
    public RecyclerView sectionRecycler;
    public MyWaveVerticalSwitcherView switcherView;
    public MyWaveVerticalSwitcherView sourceSwitcher;
    public MyWaveVerticalSwitcherView contentTypeSwitcher;
    public RowGridOverlay gridOverlay;
    public RowGridOverlay overlayController;
    public HeroTitleAnimator heroAnimator;
    public FocusKeeper focusAssist;
    public AlertDialog chooserDialog;
    public android.app.Dialog unavailableDialog;
    public View tabsView;
    public androidx.activity.OnBackPressedCallback secondBackCallback;
    public ObjectAnimator loadingAnimator;
    public View focusBeforeLoading;

    // Data and helpers
    public MyWaveViewModel viewModel;
    public SessionManager session;
    public SessionManager settings;
    public AppDatabase database;
    public ItemHost features;
    public LatestRequestDebouncer debouncer;
    public PendingItemReplacement pendingRestore;
    public MyWaveSectionAdapter sectionsAdapter;
    public MyWaveSectionAdapter sectionAdapter;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<SectionData> sections = new ArrayList<>();
    public final ArrayList sectionData = sections;
    public final ArrayList<MediaItem2> items = new ArrayList<>();
    public final HashMap imageUrlCache = new HashMap();
    public final LinkedHashMap playlistNamesById = new LinkedHashMap();
    public final HashMap focusMemory = new HashMap();
    public final Object posterCacheLock = new Object();
    public final java.util.Set<String> inFlightKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final HashMap<String, String> subtitleCache = new HashMap<>();
    public final Object subtitleCacheLock = new Object();
    public Runnable autoHideRunnable;
    public Runnable scrollRunnable;
    public Object pendingRequest;
    public MediaItem2 currentItem;
    public PlaylistEntity currentPlaylist;

    // State
    public ContentType currentContentType = ContentType.MOVIE;
    public ContentType selectedType = ContentType.MOVIE;
    public int currentPosition;
    public int pendingPosition = -1;
    public int sourceMode = 1;
    public int selectedSection = -1;
    public int selectedItemIndex = -1;
    public int focusedRow = -1;
    public int focusedColumn = -1;
    public long contentGeneration;
    public long viewGeneration;
    public long sectionGeneration;
    public long requestCounter;
    public long requestIdentity;
    public long lastSyncTimestamp;
    public long loadedPlaylistId = -1L;
    public long loadedUserId = -1L;
    public long initialPlaylistId = -1L;
    public long pendingItemId = -1L;
    public long playlistId = -1L;
    public long profileId = -1L;
    public long selectedPlaylistId = -1L;
    public String lastLoggedKey;
    public String lastLoggedKeyAlt;
    public String pendingItemKey;
    public boolean allPlaylists;
    public boolean animateOnLoad = true;
    public boolean chainedLoad;
    public boolean contentLoaded;
    public boolean refreshPending;
    public boolean reloadPending;
    public boolean resumeWatchPending;
    public boolean scrollOnLoad;
    public boolean typeOverrideActive;
    public boolean loadingFocusSaved;
    public boolean loadingVisible;
    public boolean menuOpen;
    boolean autoAdvanceScheduled;
    /** Whether focus was in the hero when the focus listener last looked (it reschedules on a flip). */
    public boolean pendingAutoAdvance;

    final Runnable autoAdvance = this::advanceHero;

    // ---------------------------------------------------------------- lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wave, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewGeneration++;
        session = SessionManager.getInstance(requireContext());
        settings = session;
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        viewModel = new ViewModelProvider(this).get(MyWaveViewModel.class);
        features = viewModel.options;
        contentContainer = view.findViewById(R.id.contentMyWaveSections);
        headerView = view.findViewById(R.id.tvMyWaveSectionTitle);
        heroContainer = view.findViewById(R.id.contentMyWaveHero);
        heroBackdrop = view.findViewById(R.id.ivBackgroundPoster);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        loadingShimmer = view.findViewById(R.id.loadingAnimation);
        sectionsRecycler = view.findViewById(R.id.rvMyWaveSections);
        sectionRecycler = sectionsRecycler;
        initialPlaylistId = session.getActivePlaylistId();
        loadDisplaySettings();
        playlistId = initialPlaylistId;
        selectedPlaylistId = initialPlaylistId;
        profileId = session.getActiveUserId();
        // The adapter's image and trailer requests go back through MyWaveCallbacks (kinds 0-4).
        sectionsAdapter = new MyWaveSectionAdapter(features, new MyWaveCallbacks(this, 0), new MyWaveCallbacks(this, 1),
                new MyWaveCallbacks(this, 2), new MyWaveCallbacks(this, 3), new MyWaveCallbacks(this, 4));
        sectionAdapter = sectionsAdapter;
        if (sectionsRecycler != null) {
            sectionsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
            sectionsRecycler.setAdapter(sectionsAdapter);
        }
        View search = view.findViewById(R.id.btnMyWaveSearch);
        if (search != null) {
            search.setOnClickListener(v -> startActivity(new Intent(requireContext(), GlobalSearchActivity.class)));
        }
        View sync = view.findViewById(R.id.btnMyWaveSync);
        if (sync != null) {
            sync.setOnClickListener(v -> mainHandler.post(new MyWaveTask(this, 7)));
        }
        View watch = view.findViewById(R.id.btnMyWaveHeroWatch);
        if (watch != null) {
            watch.setOnClickListener(v -> {
                if (currentItem != null) {
                    playOrOpen(currentItem, null);
                }
            });
        }
        // Back first drops a pending detail request; with none it goes on to the activity.
        secondBackCallback = new androidx.activity.OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                if (!cancelPending(true)) {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), secondBackCallback);
        // The PrivaVia library dialog (shown on this child manager) posts the picked title here.
        getChildFragmentManager().setFragmentResultListener("privavia_media", getViewLifecycleOwner(), new MyWaveCallbacks(this, 0));
        // Branch 0 renders the rows the view model publishes.
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 0));
        session.activePlaylistIdLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 2));
        session.activeUserIdLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 4));
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 8));
        session.mappedPlaylistId.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 1));
        session.activeUserIdLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 3));
        viewModel.privaViaStore.revisionLiveData.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 5));
        SyncManager.getInstance(requireContext()).updates.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 6));
        viewModel.simklStore.updates.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 7));
        updateLoadingState();
        // The first load: the last content type and source, then the view model's refresh.
        scrollRunnable = new MyWaveTask(this, 6);
        mainHandler.post(scrollRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDisplaySettings();
        if (refreshPending && viewModel != null) {
            refreshPending = false;
            viewModel.refresh(false);
        }
        scheduleAutoAdvance();
    }

    @Override
    public void onPause() {
        cancelAutoAdvance();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        cancelAutoAdvance();
        cancelPending(false);
        mainHandler.removeCallbacksAndMessages(null);
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        }
        if (unavailableDialog != null && unavailableDialog.isShowing()) {
            unavailableDialog.dismiss();
        }
        viewGeneration++;
        sectionsRecycler = null;
        sectionRecycler = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- state

    public boolean isActive() {
        return isAdded() && getView() != null && !isRemoving();
    }

    /** Loading, or a chooser is open: selections wait. */
    public boolean isBusy() {
        return isLoading() || (chooserDialog != null && chooserDialog.isShowing());
    }

    public boolean isLoading() {
        return !contentLoaded || reloadPending || chainedLoad;
    }

    public boolean isLoadingVisible() {
        return loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public boolean isCurrentItem(MediaItem2 item) {
        return item != null && currentItem != null && Objects.equals(item.buildKey(), currentItem.buildKey());
    }

    public int currentSource() {
        return viewModel != null ? viewModel.sourceMode : sourceMode;
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public MediaItem2 itemAt(int sectionIndex, int itemIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return null;
        }
        List row = sections.get(sectionIndex).items;
        if (itemIndex < 0 || itemIndex >= row.size()) {
            return null;
        }
        Object item = row.get(itemIndex);
        return item instanceof MediaItem2 ? (MediaItem2) item : null;
    }

    /** The first row, from start on, that has titles; -1 when none has. */
    public int findNonEmptySection(int start) {
        for (int i = Math.max(0, start); i < sections.size(); i++) {
            if (!sections.get(i).items.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** A selected title with the row that holds it (see findSelection). */
    public static final class Selection {
        public final app.ui.SectionId row;
        public final MediaItem2 item;

        Selection(app.ui.SectionId row, MediaItem2 item) {
            this.row = row;
            this.item = item;
        }
    }

    /** The title at a row and place (as MyWaveCallbacks stores the selection); null when there is none. */
    public Selection findSelection(int sectionIndex, int itemIndex) {
        MediaItem2 item = itemAt(sectionIndex, itemIndex);
        return item == null ? null : new Selection(sections.get(sectionIndex).header, item);
    }

    public static app.ui.SectionId rowKeyOf(Selection selection) {
        return selection.row;
    }

    /** Whether the row with this header is laid out within the visible part of the rows list. */
    public boolean isRowVisible(app.ui.SectionId row) {
        if (sectionsRecycler == null || sectionsAdapter == null || row == null) {
            return false;
        }
        int index = sectionsAdapter.indexOfSection(row);
        RecyclerView.LayoutManager manager = sectionsRecycler.getLayoutManager();
        if (index < 0 || !(manager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager layout = (LinearLayoutManager) manager;
        return index >= layout.findFirstVisibleItemPosition() && index <= layout.findLastVisibleItemPosition();
    }

    /** Rebinds the row with this header (its cards and its open button). */
    public void reloadRow(app.ui.SectionId row) {
        if (sectionsRecycler != null && sectionsAdapter != null && row != null) {
            sectionsAdapter.refreshSection(sectionsRecycler, row);
        }
    }

    /** The key under which a title's resolved images are cached. */
    public static String buildCacheKey(MediaItem2 item) {
        return item == null ? "" : item.type + ":" + item.buildKey();
    }

    public String buildUserCacheKey(MediaItem2 item) {
        return profileId + ":" + buildCacheKey(item);
    }

    public String buildTrailerQuery(String title) {
        String base = title != null ? title.trim() : "";
        return base.isEmpty() ? "trailer" : base + " trailer";
    }

    // ---------------------------------------------------------------- items

    static String pick(String preferred, String other) {
        return !TextUtils.isEmpty(preferred) ? preferred : other;
    }

    /** The two views of one title joined: update's non-empty fields win (base's when keepBase). */
    public static MediaItem2 mergeItems(MediaItem2 base, MediaItem2 update, boolean keepBase) {
        if (base == null) {
            return update;
        }
        if (update == null) {
            return base;
        }
        MediaItem2 first = keepBase ? base : update;
        MediaItem2 second = keepBase ? update : base;
        return new MediaItem2(pick(first.tmdbId, second.tmdbId), pick(first.title, second.title),
                pick(first.description, second.description), pick(first.releaseDate, second.releaseDate),
                first.rating > 0 ? first.rating : second.rating, pick(first.posterUrl, second.posterUrl),
                pick(first.backdropUrl, second.backdropUrl), pick(first.logoUrl, second.logoUrl),
                pick(first.trailerUrl, second.trailerUrl), pick(first.thumbnailUrl, second.thumbnailUrl),
                base.playable || update.playable, base.watchable || update.watchable, base.hero,
                base.type != null ? base.type : update.type,
                first.genres != null && !first.genres.isEmpty() ? first.genres : second.genres,
                base.local || update.local, base.localId != -1 ? base.localId : update.localId,
                base.localPosition != -1 ? base.localPosition : update.localPosition,
                base.source != null ? base.source : update.source, base.flagged || update.flagged);
    }

    /** The resolved title completed with what the fallback (local) title knows. */
    public static MediaItem2 mergeWithFallback(MediaItem2 resolved, MediaItem2 fallback) {
        return mergeItems(resolved, fallback, true);
    }

    /** Puts the new version of a title in every row and list that holds the old one. */
    public void replaceItem(MediaItem2 oldItem, MediaItem2 newItem) {
        if (oldItem == null || newItem == null) {
            return;
        }
        String key = oldItem.buildKey();
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).buildKey(), key)) {
                items.set(i, newItem);
            }
        }
        boolean changed = false;
        for (int s = 0; s < sections.size(); s++) {
            SectionData section = sections.get(s);
            ArrayList row = new ArrayList(section.items);
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i) instanceof MediaItem2 && Objects.equals(((MediaItem2) row.get(i)).buildKey(), key)) {
                    row.set(i, newItem);
                    changed = true;
                }
            }
            if (changed) {
                sections.set(s, new SectionData(section.header, section.title, row));
            }
        }
        if (changed) {
            mainHandler.post(new MyWaveTask(this, 0));
        }
        if (isCurrentItem(oldItem)) {
            showItem(newItem, false);
        }
    }

    // ---------------------------------------------------------------- content

    /** Movies rows; unchanged content keeps the current rows and selection. */
    /** The result's first list (MyWaveObserver kind 0): its titles (MediaItem2); the first one fills the hero. */
    public void showMovies(List featured, boolean sameContent) {
        if (featured != null && !featured.isEmpty() && featured.get(0) instanceof MediaItem2 && (!sameContent || currentItem == null)) {
            showItem((MediaItem2) featured.get(0), false);
        }
    }

    /** The result's second list (MyWaveObserver kind 0): the rows (SectionData). */
    public void showSeries(List rows, boolean sameContent) {
        applyRows(rows, sameContent);
    }

    void applyRows(List rows, boolean sameContent) {
        ArrayList<SectionData> next = new ArrayList<>();
        if (rows != null) {
            for (Object o : rows) {
                if (o instanceof SectionData) {
                    next.add((SectionData) o);
                }
            }
        }
        sections.clear();
        sections.addAll(next);
        items.clear();
        for (SectionData section : sections) {
            for (Object o : section.items) {
                if (o instanceof MediaItem2) {
                    items.add((MediaItem2) o);
                }
            }
        }
        contentGeneration++;
        contentLoaded = true;
        if (sectionsAdapter != null) {
            new MyWaveTask(this, 0).run();
        }
        if (!sameContent || currentItem == null) {
            int row = findNonEmptySection(0);
            MediaItem2 first = row >= 0 ? itemAt(row, 0) : null;
            if (first != null) {
                showItem(first, false);
            }
        }
        updateLoadingState();
        onContentUpdated();
    }

    public void clearContent() {
        sections.clear();
        items.clear();
        currentItem = null;
        contentLoaded = false;
        if (sectionsAdapter != null) {
            new MyWaveTask(this, 0).run();
        }
        updateLoadingState();
    }

    /** Loads the rows of a content type (movies or series) at the given source position. */
    public void loadContent(ContentType type, int position) {
        currentContentType = type != null ? type : ContentType.MOVIE;
        currentPosition = position;
        reloadPending = true;
        updateLoadingState();
        if (viewModel != null) {
            viewModel.setOptions(currentContentType, position, features);
            viewModel.refresh(true);
        }
    }

    public void reloadContent() {
        reloadPending = true;
        updateLoadingState();
        if (viewModel != null) {
            viewModel.refresh(true);
        }
    }

    public void loadPlaylist(long id) {
        pendingItemId = id;
        playlistId = id;
        selectedPlaylistId = id;
        executor.execute(() -> {
            PlaylistEntity playlist = database != null ? database.playlistDao().findByKey(id) : null;
            mainHandler.post(() -> {
                currentPlaylist = playlist;
                updatePlaylistHeader();
            });
        });
    }

    /**
     * The playlist picker's choice. Row 0 (id 0, no entity) shows all playlists, and the view
     * model then gets 0; otherwise that playlist is shown. Content reloads either way.
     */
    public void selectPlaylist(long id, PlaylistEntity playlist) {
        allPlaylists = playlist == null;
        if (!allPlaylists) {
            playlistId = id;
            selectedPlaylistId = id;
        }
        currentPlaylist = playlist;
        if (viewModel != null) {
            viewModel.setOverrideTime(allPlaylists ? 0L : id);
        }
        updatePlaylistHeader();
        reloadContent();
    }

    public void onContentUpdated() {
        reloadPending = false;
        chainedLoad = false;
        if (scrollOnLoad) {
            scrollOnLoad = false;
            scrollToSelection();
        }
        updateSyncIndicator();
    }

    /** Shows the loading area (with its shimmer) until content arrives. */
    public void updateLoadingState() {
        boolean loading = isLoading() && items.isEmpty();
        loadingVisible = loading;
        if (loadingContainer != null) {
            loadingContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
        if (loading) {
            View focused = getActivity() != null ? getActivity().getCurrentFocus() : null;
            if (focused != null && getView() != null && MyWaveFragment.isDescendantOf(getView(), focused)) {
                focusBeforeLoading = focused;
            }
            mainHandler.post(new MyWaveTask(this, 5));
        } else {
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
            if (loadingShimmer != null) {
                loadingShimmer.setVisibility(View.GONE);
            }
            if (focusBeforeLoading != null) {
                mainHandler.post(new MyWaveTask(this, 2));
            }
        }
    }

    /** The hero and row options of the My Wave settings; reload keeps the rows shown meanwhile. */
    public void applyFeatures(ItemHost config, boolean reload) {
        features = config;
        if (!reload) {
            viewModel.setOptions(currentContentType, sourceMode, config);
        }
    }

    /** Before an error result: keep what is shown for the type and position, only the loading ends. */
    public void prepareFallback(ContentType type, int position) {
        currentContentType = type != null ? type : currentContentType;
        currentPosition = position;
        reloadPending = false;
        chainedLoad = false;
        updateLoadingState();
    }

    public void setContentVisible(boolean visible) {
        if (contentContainer != null) {
            contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updatePlaylistHeader() {
        if (headerView instanceof TextView) {
            String name = currentPlaylist != null ? currentPlaylist.getName() : null;
            ((TextView) headerView).setText(name != null ? name : "");
        }
    }

    public void updateSyncIndicator() {
        View status = getView() != null ? getView().findViewById(R.id.tvMyWaveSyncStatus) : null;
        if (status instanceof TextView && viewModel != null) {
            ((TextView) status).setText(viewModel.statusText != null ? viewModel.statusText : "");
        }
    }

    public void selectCategory(int position) {
        currentPosition = position;
        if (switcherView != null) {
            switcherView.setChoiceSelected(true);
        }
    }

    /** The type shown follows the override when one is active, else the view model. */
    public void syncSelectedType() {
        if (!typeOverrideActive && viewModel != null) {
            selectedType = viewModel.contentType;
        }
        currentContentType = selectedType;
    }

    public void applySourceSelection(ContentType type, int source) {
        selectedType = type != null ? type : ContentType.MOVIE;
        currentContentType = selectedType;
        sourceMode = source;
        currentPosition = source;
    }

    /** Switches the rows to another content type or source, remembered per playlist. */
    public void setSourceMode(ContentType type, int source) {
        applySourceSelection(type, source);
        app.mywave.MyWaveUtils.setDisplayMode(requireContext(), session.getActiveUserId(), selectedType, source);
        typeOverrideActive = true;
        loadContent(selectedType, source);
    }

    // ---------------------------------------------------------------- hero

    /** The hero shows the title: backdrop, name and summary. */
    public void showItem(MediaItem2 item, boolean animate) {
        if (item == null || getView() == null) {
            return;
        }
        currentItem = item;
        TextView title = getView().findViewById(R.id.tvMyWaveHeroTitle);
        if (title != null) {
            title.setText(item.title != null ? item.title : "");
        }
        if (heroBackdrop != null) {
            String url = pick(item.backdropUrl, item.posterUrl);
            if (TextUtils.isEmpty(url)) {
                heroBackdrop.setImageDrawable(null);
            } else {
                com.bumptech.glide.Glide.with(this).load(url).into(heroBackdrop);
            }
            if (animate) {
                heroBackdrop.setAlpha(0f);
                heroBackdrop.animate().alpha(1f).setDuration(250L).start();
            }
        }
        refreshHeroState();
    }

    public void updateMainDetails(MediaItem2 item) {
        showItem(item, false);
    }

    /** A title of a row opened: its row and place are remembered, then it plays or opens. */
    public void openSectionItem(app.ui.SectionId header, MediaItem2 item) {
        for (int s = 0; s < sections.size(); s++) {
            if (Objects.equals(sections.get(s).header, header)) {
                selectedSection = s;
                selectedItemIndex = sections.get(s).items.indexOf(item);
                break;
            }
        }
        playOrOpen(item, header);
    }

    /** A row's subtitle (fetched later) is shown on its title. */
    public void replaceItemField(MediaItem2 item, String subtitle) {
        if (item == null) {
            return;
        }
        synchronized (subtitleCacheLock) {
            subtitleCache.put(item.buildKey(), subtitle != null ? subtitle : "");
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    public void refreshHeroState() {
        View watch = getView() != null ? getView().findViewById(R.id.btnMyWaveHeroWatch) : null;
        if (watch != null) {
            watch.setVisibility(currentItem != null && currentItem.playable ? View.VISIBLE : View.GONE);
        }
    }

    public void setHeroHeight(boolean expanded) {
        if (heroContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = heroContainer.getLayoutParams();
        params.height = (int) dpToPx(expanded ? 320f : 200f);
        heroContainer.setLayoutParams(params);
    }

    /** The hero moves to the next title of the row every 8 seconds while nothing is focused there. */
    public void scheduleAutoAdvance() {
        cancelAutoAdvance();
        autoAdvanceScheduled = true;
        mainHandler.postDelayed(autoAdvance, 8000L);
    }

    public void cancelAutoAdvance() {
        autoAdvanceScheduled = false;
        mainHandler.removeCallbacks(autoAdvance);
    }

    void advanceHero() {
        if (!autoAdvanceScheduled || !isActive() || items.isEmpty()) {
            return;
        }
        int index = currentItem != null ? indexOfItem(currentItem) : -1;
        showItem(items.get((index + 1) % items.size()), true);
        scheduleAutoAdvance();
    }

    int indexOfItem(MediaItem2 item) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).buildKey(), item.buildKey())) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- focus

    public View findFocusTarget() {
        if (sectionsRecycler != null && sectionsRecycler.getChildCount() > 0) {
            return sectionsRecycler.getChildAt(0);
        }
        View watch = getView() != null ? getView().findViewById(R.id.btnMyWaveHeroWatch) : null;
        return watch != null && watch.getVisibility() == View.VISIBLE ? watch : getView();
    }

    public void focusFirstTarget() {
        View target = findFocusTarget();
        if (target != null) {
            target.requestFocus();
        }
    }

    /** Back to the remembered row and title (MyWaveTask 4 clamps them). */
    public void restoreSelection() {
        mainHandler.post(new MyWaveTask(this, 4));
    }

    public void scrollToSelection() {
        new MyWaveTask(this, 4).run();
    }

    public void setupHeaderFocus() {
        if (headerView != null) {
            headerView.setFocusable(true);
            headerView.setNextFocusDownId(R.id.rvMyWaveSections);
        }
    }

    /** Whether the rows can take focus now (their focus assistant, when set, is redrawn). */
    public boolean attachFocusAssist() {
        if (sectionsRecycler == null || !sectionsRecycler.isShown()) {
            return false;
        }
        if (focusAssist != null) {
            focusAssist.requestRedraw();
        }
        return true;
    }

    /** Focus went nowhere useful: back to the remembered title, else the first target. */
    public void restoreFocusFallback() {
        if (selectedSection >= 0 && selectedItemIndex >= 0) {
            restoreSelection();
        } else {
            focusFirstTarget();
        }
    }

    /** Drops the pending detail request; true when one was pending. */
    public boolean cancelPending(boolean restoreFocus) {
        boolean pending = pendingRequest != null;
        pendingRequest = null;
        pendingItemKey = null;
        requestIdentity++;
        if (sectionsAdapter != null) {
            new MyWaveTask(this, 1).run();
        }
        if (restoreFocus && pending) {
            focusFirstTarget();
        }
        return pending;
    }

    public void adjustPending(boolean keep) {
        if (!keep) {
            pendingRequest = null;
            pendingItemKey = null;
        }
    }

    // ---------------------------------------------------------------- actions

    /** A title with a local copy opens or plays it; others show what is known and how to get it. */
    public void playOrOpen(MediaItem2 item, Object source) {
        if (item == null) {
            return;
        }
        if (item.local && item.localId > 0) {
            startPlayback(item, false);
        } else {
            showUnavailableDialog(item);
        }
    }

    /** Opens the local film or series details screen of the title. */
    public boolean startPlayback(MediaItem2 item, boolean resume) {
        if (item == null || !item.local || item.localId <= 0 || getContext() == null) {
            return false;
        }
        boolean movie = item.type == ContentType.MOVIE;
        Intent intent = new Intent(requireContext(), movie ? FilmDetailsActivity.class : SerieDetailsActivity.class);
        intent.putExtra(movie ? "filmId" : "serieIdInt", (int) item.localPosition);
        intent.putExtra("userId", session.getActiveUserId());
        intent.putExtra("playlistId", session.getActivePlaylistId());
        intent.putExtra("autoPlay", resume);
        // Both details screens read only their parcelable (selected_film, selected_serie): the row (id
        // localPosition, playlist localId) is loaded first; when none is found the screen reports it and closes.
        long userId = session.getActiveUserId();
        executor.execute(() -> {
            Parcelable row = database == null ? null : movie
                    ? database.filmDao().findFilm((int) item.localPosition, userId, item.localId)
                    : database.serieDao().findSerie((int) item.localPosition, userId, item.localId);
            mainHandler.post(() -> {
                if (getContext() != null) {
                    startActivity(intent.putExtra(movie ? "selected_film" : "selected_serie", row));
                }
            });
        });
        return true;
    }

    public void showUnavailableDialog(MediaItem2 item) {
        if (item == null || getContext() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(item.title)
                .setMessage(item.description)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        unavailableDialog = dialog;
        dialog.show();
    }

    /** Several local copies match: the user picks the one to open. */
    public void showMatchChooser(MediaItem2 item, boolean resume) {
        if (item == null || getContext() == null) {
            return;
        }
        chooserDialog = new AlertDialog.Builder(requireContext())
                .setTitle(item.title)
                .setPositiveButton(android.R.string.ok, (d, w) -> startPlayback(item, resume))
                .setNegativeButton(R.string.text_annuler, null)
                .create();
        chooserDialog.show();
    }

    /** The trailer: the title's own URL, else a search for it. */
    public void requestTrailerUrl(MediaItem2 item) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.trailerUrl)) {
            openTrailer(Uri.parse(item.trailerUrl), null, buildTrailerQuery(item.title));
        } else {
            String query = buildTrailerQuery(item.title);
            openTrailer(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query)), null, query);
        }
    }

    /** Opens the trailer in the app for it when installed, else in the browser. */
    public void openTrailer(Uri webUri, Uri appUri, String query) {
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, appUri != null ? appUri : webUri);
        if (appUri != null && intent.resolveActivity(requireContext().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, webUri);
        }
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showTrailerUnavailable();
        }
    }

    public void showTrailerUnavailable() {
        if (getContext() != null) {
            Toast.makeText(requireContext(), R.string.ui_my_wave_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public void showPremiumOrConnectMessage() {
        if (getContext() != null) {
            Toast.makeText(requireContext(), R.string.ui_my_wave_no_available_title, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isDescendantOf(View ancestor, View view) {
        return FilmsActivity.isDescendantOf(view, ancestor);
    }

    /** My Wave's parental display state: MyWaveObserver kind 0 hides the content while restricted and not unlocked. */
    public final DisplaySettings displaySettings = new DisplaySettings();

    /** The active profile's parental state for My Wave (loadDisplaySettings fills it). */
    public static final class DisplaySettings {
        /** The profile is under parental control (util.ProfileSettings.isRestricted); true until the read answers, and if it throws. */
        public volatile boolean restricted = true;
        /** Set only where a PIN unlock succeeds; My Wave has no PIN unlock in the tree, so it stays false. */
        public volatile boolean unlocked;
        /** The profile the state is read for; -2 before the first read. */
        public volatile long userId = -2L;
    }

    /**
     * Reads util.ProfileSettings.isRestricted for the active profile on the executor, once per profile; the content
     * is hidden while the read is pending and stays hidden if it fails, then shown only when not restricted.
     */
    public void loadDisplaySettings() {
        final long userId = session != null ? session.getActiveUserId() : -1L;
        if (userId == displaySettings.userId) {
            return;
        }
        displaySettings.userId = userId;
        displaySettings.restricted = true;
        displaySettings.unlocked = false;
        setContentVisible(false);
        final android.content.Context app = requireContext().getApplicationContext();
        try {
            executor.execute(() -> {
                boolean restricted;
                try {
                    restricted = util.ProfileSettings.isRestricted(app, userId);
                } catch (RuntimeException e) {
                    restricted = true;
                }
                final boolean result = restricted;
                mainHandler.post(() -> {
                    // A read for another profile started meanwhile: that one decides.
                    if (displaySettings.userId != userId) {
                        return;
                    }
                    displaySettings.restricted = result;
                    setContentVisible(!displaySettings.restricted || displaySettings.unlocked);
                });
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // The executor is shut down (the fragment is going away): the content stays hidden.
        }
    }

    // The details lookup by tmdbId that a card with no image asks for (MyWaveCardViewHolder.bind, the row grid's
    // CardAdapter); CaseDispatchRunnable kind 8 takes its answer on the main thread.

    /** Looks item up once per key, off the main thread: a key already answered or still asked for isn't asked again. */
    public void loadSubtitle(MediaItem2 item) {
        String key = item.buildKey();
        synchronized (subtitleCacheLock) {
            if (subtitleCache.containsKey(key)) {
                return;
            }
        }
        if (viewModel == null || !inFlightKeys.add(key)) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        java.util.concurrent.CompletableFuture<app.playlist.SourceBundle> lookup = (java.util.concurrent.CompletableFuture<app.playlist.SourceBundle>)
                new app.epg3.MultiFunction(viewModel, java.util.Locale.getDefault().toLanguageTag(), 4).apply(item);
        lookup.whenComplete((bundle, thrown) -> main.post(new app.sports.CaseDispatchRunnable(this, item, key,
                bundle != null ? bundle.loader : null, thrown, 8)));
    }
}
