/*
 * Shows one person's details above a vertical RecyclerView of sections: a header with name,
 * picture, birthday, aliases, popularity and biography, filled first from intent extras and later
 * through showPersonInfo. onCreate wires the views and adapters, requires a person id, starts an
 * asynchronous person lookup on the ContentMatcher's executor, resolves the search scope and then
 * runs a DispatchRunnable with the id. The search scope is state shared by several methods: a user
 * id, an all-playlists flag, one playlist id and a list of playlist ids. updateAdapterFlags pushes
 * that scope into the sections adapter, and onDataLoaded uses it to start a single request through
 * the ActorDetailsViewModel. showEmptyState, setLoading and restoreFocus switch between the
 * loading, empty and list views and move D-pad focus.
 */
package com.albevo.wave_iptv;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.media.e_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.DispatchRunnable;
import app.core.PlaylistUtils;
import app.content.ContentMatcher;
import app.content.PersonLoader;
import app.dispatch.FocusChangeListener;
import app.epg3.ActorResultConsumer;
import app.epg3.GlobalSearchAdapter;
import app.epg3.SearchResult;
import app.epg3.SearchResultAdapter;
import app.epg3.SearchSectionItemAdapter;
import app.epg3.AnimatedViewHolder;
import app.ratings.PersonInfo;
import app.grid.RowGridOverlay;
import account.SessionManager;
import wave.epg.EpgRoomDao;
import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;
import app.ui.MediaItem2;
import app.ui.ResultCallback;
import app.ui.StatusCallback;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ActorDetailsViewModel;
import com.albevo.wavetvplayer.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.lifecycle.viewmodel.CreationExtras;


import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public class ActorDetailsActivity extends BaseActivity {

    public static final int defaultSectionIndex = 0;

    public ImageView profileImage;
    public LinearLayout headerContainer;
    public TextView actorNameView;
    public LinearLayout birthdayRow;
    public TextView birthdayView;
    public LinearLayout alsoKnownAsRow;
    public TextView alsoKnownAsView;
    public LinearLayout popularityRow;
    public TextView popularityValueView;
    public TextView bioLabelView;
    public TextView bioView;
    public RecyclerView creditsList;
    public LinearLayout loadingContainer;
    public LinearLayout emptyStateContainer;
    public TextView emptyMessageView;

    /**
     * Set when the first media item passing the guard in onDataLoaded starts a request; nothing in
     * this class clears it, so later media items never start another one.
     */
    public boolean creditsLoadStarted;
    /** True while the item lookup that onDataLoaded starts runs; its result callback clears it. */
    public boolean myWaveLoading;
    /**
     * URL of the picture last requested; showPersonInfo compares against it so the same picture is
     * not loaded twice.
     */
    public String profileUrl;

    /**
     * Search scope read in onCreate; -1 means unset for both ids, and searchPlaylistIds only
     * receives positive, distinct ids.
     */
    public boolean searchAllPlaylists = false;
    public long searchPlaylistId = -1;
    public final ArrayList<Long> searchPlaylistIds = new ArrayList<>();
    public long searchUserId = -1;

    /**
     * Handed as they are to the sections adapter as its search and state filters in
     * updateAdapterFlags; nothing in this class writes to them.
     */
    public final HashMap rowItems = new HashMap<>();
    public final HashMap rowStates = new HashMap<>();

    public ActorDetailsViewModel actorViewModel;
    public GlobalSearchAdapter sectionsListAdapter;
    public SearchResultAdapter sectionAdapter;
    public ContentMatcher contentMatcher;
    /**
     * Attached in onCreate and released in onDestroy; while it shows, back presses are swallowed.
     */
    public RowGridOverlay backPressHandler;
    public AppDatabase database;

    @Override
    public final void onBackPressed() {
        // Back is consumed without action while the overlay is showing, so the activity stays
        // open.
        if (backPressHandler != null && backPressHandler.isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_details);
        contentMatcher = new ContentMatcher(this);
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = getDefaultViewModelCreationExtras();
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, factory, creationExtras);
        // The ViewModel key needs a Kotlin qualified name; local and anonymous classes have none
        // and are rejected.
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(ActorDetailsViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        // Same key the default ViewModelProvider lookup uses
        actorViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), ActorDetailsViewModel.class);
        database = AppDatabase.getInstance(this);

        profileImage = findViewById(R.id.ivActorProfile);
        headerContainer = findViewById(R.id.actorHeader);
        actorNameView = findViewById(R.id.tvActorName);
        birthdayRow = findViewById(R.id.rowActorBirthday);
        birthdayView = findViewById(R.id.tvActorBirthday);
        alsoKnownAsRow = findViewById(R.id.rowActorAlsoKnownAs);
        alsoKnownAsView = findViewById(R.id.tvActorAlsoKnownAs);
        popularityRow = findViewById(R.id.rowActorPopularity);
        popularityValueView = findViewById(R.id.tvActorPopularityValue);
        bioLabelView = findViewById(R.id.tvActorBioLabel);
        bioView = findViewById(R.id.tvActorBio);
        creditsList = findViewById(R.id.rvActorCredits);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyStateContainer = findViewById(R.id.emptyStateContainer);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);

        backPressHandler = RowGridOverlay.attach(this);

        TopSnappingLinearLayoutManager layoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
        creditsList.setLayoutManager(layoutManager);
        creditsList.setFocusable(true);
        creditsList.setFocusableInTouchMode(true);
        creditsList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        creditsList.setHasFixedSize(false);
        // With no item animator and focus preserved across layouts, D-pad focus stays on the same
        // row when the list rebinds.
        creditsList.setItemAnimator(null);
        creditsList.setPreserveFocusAfterLayout(true);
        sectionAdapter = new SearchResultAdapter(this);
        // The section adapter starts empty, idle and disabled before anything can bind to it.
        sectionAdapter.loadingMore = false;
        sectionAdapter.requestQueue.clear();
        sectionAdapter.inFlight = 0;
        sectionAdapter.queueBusy = false;
        sectionAdapter.items.clear();

        sectionAdapter.enabled = false;
        sectionsListAdapter = new GlobalSearchAdapter(this, new e_2(this, 22));
        sectionsListAdapter.pendingFocus = true;
        // Each of the three sizes below is clamped to zero or more and stored only when it
        // differs; a change is then pushed at once into every row holder that already exists.
        int sectionHeightPx = Math.max(0,
                getResources().getDimensionPixelSize(R.dimen.actor_details_section_row_height));
        if (sectionsListAdapter.selectedSection != sectionHeightPx) {
            sectionsListAdapter.selectedSection = sectionHeightPx;
            for (AnimatedViewHolder holder
                    : sectionsListAdapter.holdersByType.values()) {
                if (holder != null) {
                    holder.applyListHeight();
                }
            }
        }
        int cardWidthPx = Math.max(0, getResources().getDimensionPixelSize(R.dimen.actor_details_card_width));
        if (sectionsListAdapter.selectedPosition != cardWidthPx) {
            sectionsListAdapter.selectedPosition = cardWidthPx;
            for (AnimatedViewHolder holder
                    : sectionsListAdapter.holdersByType.values()) {
                if (holder != null) {
                    SearchSectionItemAdapter rowAdapter = holder.adapter;
                    // Only row adapters whose forced size actually changes are rebound, so
                    // unchanged rows are not refreshed.
                    if (rowAdapter.forcedWidth != cardWidthPx) {
                        rowAdapter.forcedWidth = cardWidthPx;
                        rowAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        int cardHeightPx = Math.max(0, getResources().getDimensionPixelSize(R.dimen.actor_details_card_height));
        if (sectionsListAdapter.selectedOffset != cardHeightPx) {
            sectionsListAdapter.selectedOffset = cardHeightPx;
            for (AnimatedViewHolder holder
                    : sectionsListAdapter.holdersByType.values()) {
                if (holder != null) {
                    SearchSectionItemAdapter rowAdapter = holder.adapter;
                    if (rowAdapter.forcedHeight != cardHeightPx) {
                        rowAdapter.forcedHeight = cardHeightPx;
                        rowAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        creditsList.setAdapter(sectionsListAdapter);

        // This first call sees the default scope (not all playlists, playlist id -1), so sections
        // start collapsed; it runs again once the extras are read.
        updateAdapterFlags();

        if (creditsList != null) {
            creditsList.setOnFocusChangeListener(new FocusChangeListener(this, 15));
            creditsList.setOnKeyListener(new ActionQueueHolder(this, 15));
        }

        if (bioView != null) {
            bioView.setOnClickListener(new TargetClickDispatcher(this, 13));
        }

        String actorId = getIntent().getStringExtra("extra_actor_id");
        // Without a person id nothing can be looked up, so the screen closes at once.
        if (TextUtils.isEmpty(actorId)) {
            finish();
            return;
        }

        // Name and picture from the extras show immediately, before the asynchronous lookup
        // returns.
        String nameExtra = getIntent().getStringExtra("extra_actor_name");
        if (!TextUtils.isEmpty(nameExtra)) {
            actorNameView.setText(nameExtra);
        }

        String profileExtra = getIntent().getStringExtra("extra_actor_profile_url");
        if (!TextUtils.isEmpty(profileExtra)) {
            profileUrl = profileExtra;
            loadProfileImage(profileUrl);
        }

        // The lookup runs on the matcher's own executor with the UI locale tag, for example
        // "fr-CA", and its result goes to an ActorResultConsumer bound to this activity.
        String languageTag = getCurrentLocale().toLanguageTag();
        ContentMatcher matcher = contentMatcher;
        CompletableFuture.supplyAsync(new PersonLoader(0, matcher, languageTag, actorId),
                        (ExecutorService) matcher.executor)
                .thenAccept(new ActorResultConsumer(this, 1));

        // The user id comes from the extra, else from the active session; if both give -1 the
        // screen closes, although the person lookup has already been started.
        searchUserId = getIntent().getLongExtra("extra_search_user_id", -1);
        if (searchUserId == -1) {
            searchUserId = SessionManager.getInstance(this).getActiveUserId();
        }
        if (searchUserId == -1) {
            finish();
            return;
        }

        searchAllPlaylists = getIntent().getBooleanExtra("extra_search_all_playlists", false);
        searchPlaylistId = getIntent().getLongExtra("extra_search_playlist_id", -1);
        long[] extraPlaylistIds = getIntent().getLongArrayExtra("extra_search_playlist_ids");
        searchPlaylistIds.clear();
        // Extra ids are filtered to positive values and deduplicated: {4, 0, 4, 9} becomes [4, 9].
        if (extraPlaylistIds != null) {
            for (long id : extraPlaylistIds) {
                if (id > 0 && !searchPlaylistIds.contains(id)) {
                    searchPlaylistIds.add(id);
                }
            }
        }
        // For a single-playlist search, a missing id falls back to the active playlist, which is
        // appended to the list if absent; with the all-playlists flag the list keeps only the
        // extra ids.
        if (!searchAllPlaylists) {
            if (searchPlaylistId == -1) {
                searchPlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
            }
            if (searchPlaylistId != -1 && !searchPlaylistIds.contains(searchPlaylistId)) {
                searchPlaylistIds.add(searchPlaylistId);
            }
        }

        updateAdapterFlags();

        // Runs on the default asynchronous pool, after every scope field has been set.
        CompletableFuture.runAsync(new DispatchRunnable(this, actorId, 28));
    }

    @Override
    public final void onDestroy() {
        // The overlay is released and the list is detached from its adapter, which was built with
        // this activity.
        if (backPressHandler != null) {
            backPressHandler.release();
            backPressHandler = null;
        }
        if (creditsList != null) {
            creditsList.setAdapter(null);
        }
        super.onDestroy();
    }

    public final void updateAdapterFlags() {
        if (sectionsListAdapter == null) {
            return;
        }
        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        // Sections expand only for a single-playlist search on the active playlist: id 5 with
        // active 5 gives true, while id 5 with active 7, or the all-playlists flag, gives false.
        boolean showResults = !searchAllPlaylists && searchPlaylistId != -1 && searchPlaylistId == activePlaylistId;
        sectionsListAdapter.setSearchFilters(rowItems);
        sectionsListAdapter.setStateFilters(rowStates);
        sectionsListAdapter.setShowExtras(searchAllPlaylists);
        sectionsListAdapter.setSectionsExpanded(showResults);
    }

    public final boolean hasUserSession() {
        SessionManager sessionManager = SessionManager.getInstance(this);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();
        // Either id at -1 means there is no usable session: a short toast is shown and false is
        // returned.
        if (userId == -1 || playlistId == -1) {
            PlaylistUtils.makeWaveToast(this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public final Locale getCurrentLocale() {
        Configuration config = getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        // Prefers the first configured locale, then the older single-locale field, then the JVM
        // default.
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        if (config.locale != null) {
            return config.locale;
        }
        return Locale.getDefault();
    }

    public final void onDataLoaded(Object details) {
        Object payload = details;
        // A SearchResult is unwrapped to its payload; any other object is examined as given.
        if (details instanceof SearchResult) {
            payload = ((SearchResult) details).payload;
        }
        if (payload instanceof MediaItem2) {
            SearchResult result = details instanceof SearchResult ? (SearchResult) details : null;
            MediaItem2 media = (MediaItem2) payload;
            // The playlist id is passed as 0 for an all-playlists search; for a single-playlist
            // scope still at -1 the guard fails and nothing happens, and such a media item is not
            // passed to openItem either.
            long playlistId = searchAllPlaylists ? 0L : searchPlaylistId;
            if (!creditsLoadStarted && actorViewModel != null && searchUserId > -1 && playlistId >= 0) {
                creditsLoadStarted = true;
                myWaveLoading = true;
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.VISIBLE);
                }
                ActorDetailsViewModel model = actorViewModel;
                long userId = searchUserId;
                EpgRoomDao task;
                // Under the model's lock any earlier request is cancelled and cleared before the
                // new one is stored; the inner block on the same monitor is reentrant.
                synchronized (model) {
                    // Cancel any earlier credits request before starting a new one
                    synchronized (model) {
                        EpgRoomDao previous = model.playerSubscription;
                        if (previous != null) {
                            previous.cancel();
                            model.playerSubscription = null;
                        }
                    }
                    task = model.repository.enrichResult(media, userId, playlistId);
                    model.playerSubscription = task;
                    ((CompletableFuture) task.secondary).whenComplete(new StatusCallback(model, task, 6));
                }
                ((CompletableFuture) task.secondary).whenComplete(new ResultCallback(this, media, result, 4));
            }
        } else {
            SearchResultAdapter adapter = sectionAdapter;
            if (adapter != null) {
                // Non-media input goes to the section adapter unchanged, the SearchResult wrapper
                // included rather than its payload.
                adapter.openItem(details, true);
            }
        }
    }

    /**
     * The person's details on the header: the name and picture when the lookup gives them (else
     * those the extras gave stay), and each detail with its row only when it has a value.
     */
    public final void showPersonInfo(PersonInfo info) {
        if (!TextUtils.isEmpty(info.name)) {
            actorNameView.setText(info.name);
        }
        if (!TextUtils.isEmpty(info.profileUrl) && !info.profileUrl.equals(profileUrl)) {
            profileUrl = info.profileUrl;
            loadProfileImage(profileUrl);
        }
        showDetail(birthdayRow, birthdayView, info.birthday);
        showDetail(alsoKnownAsRow, alsoKnownAsView, info.alias);
        showDetail(popularityRow, popularityValueView,
                info.popularity != null ? String.format(getCurrentLocale(), "%.1f", info.popularity) : null);
        // For the biography, the label is the row that is hidden together with the text.
        showDetail(bioLabelView, bioView, info.biography);
    }

    /**
     * Row and value share one visibility, and null or empty hides both; the text is set even when
     * hidden, so old text does not remain.
     */
    public static void showDetail(View row, TextView valueView, String value) {
        int visibility = TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE;
        row.setVisibility(visibility);
        valueView.setVisibility(visibility);
        valueView.setText(value);
    }

    public final void loadProfileImage(String url) {
        if (profileImage == null) {
            return;
        }
        // The same person icon is shown while loading and if loading fails; Glide's automatic disk
        // caching applies.
        RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_person_outline)
                .error(R.drawable.ic_person_outline)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .apply(options)
                .into(profileImage);
    }

    /**
     * Looks for the nearest focusable view above the current focus, or above the list when nothing
     * has focus; failing that it tries a visible, focusable biography, then the header.
     */
    public final void restoreFocus() {
        View focused = getCurrentFocus();
        if (focused == null) {
            focused = creditsList;
        }
        View candidate = focused != null ? focused.focusSearch(View.FOCUS_UP) : null;
        // A search that returns the same view counts as a failure.
        if (candidate != null && candidate != focused) {
            candidate.requestFocus();
            return;
        }
        if (bioView != null && bioView.getVisibility() == View.VISIBLE && bioView.isFocusable()) {
            bioView.requestFocus();
            return;
        }
        if (headerContainer != null && headerContainer.isFocusable()) {
            headerContainer.requestFocus();
        }
    }

    /**
     * Shows the message, hides the list and the spinner, and empties the sections adapter.
     */
    public final void showEmptyState(String message) {
        emptyStateContainer.setVisibility(View.VISIBLE);
        emptyMessageView.setText(message);
        creditsList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        if (sectionsListAdapter != null) {
            sectionsListAdapter.setItems(Collections.emptyList());
        }
    }

    public final void setLoading(boolean loading) {
        loadingContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Turning loading off only hides the spinner; the list and the empty state keep whatever
        // visibility they had.
        if (loading) {
            creditsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }
}
