/*
 * Shows the details of one film or series named by the intent extras, and lists its credits,
 * trailers, recommendations or similar titles one tab at a time. onCreate binds the views, reads
 * the extras, registers six ContentMoreInfoObserver kinds on the view model's LiveData, starts
 * four background lookups, then queues the first tab refresh. Tab changes go through
 * refreshTabContent, which posts ContentInfoTask kind 0 at most once while refreshPending is set;
 * refreshContent then picks the list for selectedTab and the adapter that can show it. Sources
 * chosen for a title are kept per TMDB id in a static map that outlives each activity instance.
 * onDestroy drops posted main-thread callbacks and shuts down the executor.
 */
package com.albevo.wave_iptv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.content.SyncSupplier;
import app.dao.ObjectFactory;
import app.dispatch.FocusRestoreHelper;
import app.dispatch.ItemEntry;
import app.dispatch.MoreInfoContentAdapter;
import app.dispatch.MultiTypeAdapter;
import app.epg3.ContentInfoTask;
import app.epg3.ContentMoreInfoObserver;
import app.epg3.MoreInfoCallbacks;
import app.epg3.MultiActionClickListener;
import app.grid.RowGridOverlay;
import app.playlist.ContentInfoConsumer;
import app.ratings.RatingsFetcher;
import app.ui.TargetClickDispatcher;
import app.ui.ContentType;
import app.ui.MediaItem2;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;
import com.albevo.wavetvplayer.R;

import common.MetadataSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentMoreInfoActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 4101;
    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_MODE = 0;
    public static final int FLAGS = 0;
    public static final int OUTER_FLAG = 0;
    public static int stableFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    public static int focusedIndex = -1;

    /** Re-posts the list's focus check when a dialog over the screen closes. */
    public final FocusRestoreHelper focusRestoreHelper = new FocusRestoreHelper();

    /** Source chosen per TMDB id, reused when the same title is opened again. */
    private static final HashMap<String, Object> rememberedSources = new HashMap<>();
    /**
     * Captures the first run of four digits, so "2010-07-16" yields "2010"; a longer run such as
     * "12345" yields its first four digits, "1234".
     */
    private static final Pattern YEAR = Pattern.compile("(\\d{4})");

    /** An action or selection that is still running; clicks wait while pending is set. */
    public static final class PendingState {
        public Object pending;
    }

    /** A text row of the header that shows the content together with a label. */
    public static final class InfoRow {
        /**
         * Null when the layout has no view under the id it was built with; update then does
         * nothing.
         */
        private final TextView view;

        InfoRow(TextView view) {
            this.view = view;
        }

        /**
         * The shown text is the item's title for a MediaItem2, its String.valueOf for other
         * objects and "" for null, with the label appended after " · " when the label is not
         * empty. Example: an item titled "Heat" with label "Source A" gives "Heat · Source A";
         * with a null label, just "Heat".
         */
        public void update(Object content, String label) {
            if (view == null) {
                return;
            }
            String title = content instanceof MediaItem2 ? ((MediaItem2) content).title : content != null ? String.valueOf(content) : "";
            view.setText(TextUtils.isEmpty(label) ? title : title + " · " + label);
        }
    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The same Handler as uiHandler, so the removeCallbacksAndMessages(null) call in onDestroy
     * also clears anything posted through this name.
     */
    public final Handler mainHandler = uiHandler;
    /**
     * Single worker thread; loadDetails does not use it, since its lookups run on the view model's
     * repository executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final PendingState actionState = new PendingState();
    public final PendingState selection = new PendingState();
    public final HashMap playlistNames = new HashMap();

    public AppDatabase database;
    public ContentMoreInfoViewModel viewModel;
    public MoreInfoContentAdapter contentAdapter;
    /** The cast tab's rows (ItemEntry people), which contentAdapter's cards can't show. */
    public MultiTypeAdapter peopleAdapter;
    public TextView emptyMessageView;
    public MediaItem2 content;
    public InfoRow primaryRow;
    public InfoRow secondaryRow;
    public RowGridOverlay rowGridOverlay;
    public StickyLinearLayoutManager contentLayoutManager;
    public RecyclerView contentList;
    public View rootView;
    public View rootContainer;
    public View primaryView;
    public View secondaryView;
    public View fadeView;
    public View actionButton;
    public TextView titleView;
    public TextView votesText;
    public TextView ratingText;
    public Button selectedButton;
    public androidx.core.widget.ContentLoadingProgressBar loadingIndicator;

    /**
     * The four tab lists; refreshContent picks one of them by selectedTab.
     */
    public List creditItems = new ArrayList();
    public List trailerItems = new ArrayList();
    public List recommendationItems = new ArrayList();
    public List similarItems = new ArrayList();
    public List firstListItems = new ArrayList();
    public List secondListItems = new ArrayList();
    public List thirdListItems = new ArrayList();
    public List gridItems = new ArrayList();
    /**
     * Set only from a positive rating extra, so it stays null when the extra is missing, zero,
     * negative or unparsable.
     */
    public Double rating;
    public boolean inWatchlist;
    public boolean refreshPending;
    public boolean isLoading;
    public boolean scrollIdle = true;
    /**
     * 1 is the cast tab (shown by peopleAdapter); 2 trailers, 3 recommendations, and any other
     * value similar titles, all shown by contentAdapter.
     */
    public int selectedTab = 1;
    public int selectedSection = 1;
    /** 3: the grid overlay's selection hands every item to handleItem. */
    public int displayMode = 3;
    public long loadRequestId;
    /**
     * Both stay -1 when the intent lacks the extra.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public long currentProviderId;
    public long currentContentId;
    public long currentEpisodeNumber;
    private Object appliedSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_more_info);
        rootView = findViewById(R.id.updateReportFragmentContainer);
        rootContainer = rootView;
        titleView = findViewById(R.id.tvContentTitle);
        votesText = findViewById(R.id.tvFilmNoteValue);
        ratingText = findViewById(R.id.tvQualityTitle);
        fadeView = findViewById(R.id.loadingOverlayGroupAuto);
        contentList = findViewById(R.id.rvFilmOptions);
        primaryView = contentList;
        secondaryView = findViewById(R.id.rvTimeline);
        actionButton = findViewById(R.id.btnUpdateContent);
        loadingIndicator = findViewById(R.id.progressBarLoading);
        emptyMessageView = findViewById(R.id.tvMoreInfoEmpty);
        rowGridOverlay = RowGridOverlay.attach(this);
        if (actionButton != null) {
            // A click goes to TargetClickDispatcher kind 18, the see-all grid; a layout without
            // this button gets no listener.
            actionButton.setOnClickListener(new TargetClickDispatcher(this, 18));
        }
        primaryRow = new InfoRow(titleView);
        secondaryRow = new InfoRow(findViewById(R.id.tvHeaderSubtitle));

        Intent intent = getIntent();
        userId = intent.getLongExtra("extra_user_id", -1L);
        playlistId = intent.getLongExtra("extra_playlist_id", -1L);
        database = AppDatabase.getInstance(this);
        // Any value other than "TV", including a missing extra, is treated as a movie.
        ContentType contentType = "TV".equals(intent.getStringExtra("extra_content_type")) ? ContentType.TV : ContentType.MOVIE;
        String tmdbId = intent.getStringExtra("extra_tmdb_id");
        // Read as an int extra and widened to long; 0 when absent.
        currentProviderId = intent.getIntExtra("extra_source_content_id", 0);
        // ContentMoreInfoObserver matches the shown item by the entities' fields that hold the user and playlist ids.
        currentContentId = userId;
        currentEpisodeNumber = playlistId;
        String title = intent.getStringExtra("extra_title");
        if (titleView != null) {
            titleView.setText(title);
        }
        // The rating may arrive as a String or a Number. A String is parsed with
        // RatingsFetcher.parseDoubleOrNull first; e.g. "7.4" becomes 7.4 and is shown, while "abc"
        // or "0" leaves rating null and the rating view as the layout left it.
        Object ratingExtra = intent.getExtras() != null ? intent.getExtras().get("extra_rating") : null;
        if (ratingExtra instanceof String) {
            ratingExtra = RatingsFetcher.parseDoubleOrNull((String) ratingExtra);
        }
        if (ratingExtra instanceof Number && ((Number) ratingExtra).doubleValue() > 0.0) {
            rating = ((Number) ratingExtra).doubleValue();
            updateRatingView();
        }

        // One MoreInfoCallbacks instance fills both listener roles of both adapters, so clicks on
        // cards and on cast rows reach the same object.
        MoreInfoCallbacks callbacks = new MoreInfoCallbacks(this);
        contentAdapter = new MoreInfoContentAdapter(callbacks, callbacks);
        peopleAdapter = new MultiTypeAdapter(callbacks, callbacks);
        if (contentList != null) {
            // contentAdapter is set first; refreshContent swaps to peopleAdapter when the cast tab
            // is shown.
            contentLayoutManager = new StickyLinearLayoutManager();
            contentList.setLayoutManager(contentLayoutManager);
            contentList.setAdapter(contentAdapter);
        }
        // The four tab buttons map to sections 1 to 4; an id that is missing or not a Button gets
        // no listener.
        bindTab(R.id.tab_film_technical_summary, 1);
        bindTab(R.id.tab_film_technical_video, 2);
        bindTab(R.id.tab_film_technical_audio, 3);
        bindTab(R.id.tab_film_technical_playback, 4);

        // Each observer kind handles one LiveData; with this activity as lifecycle owner they only
        // receive values while it is at least started.
        viewModel = new ViewModelProvider(this).get(ContentMoreInfoViewModel.class);
        viewModel.detailsLiveData.observe(this, new ContentMoreInfoObserver(this, 0));
        viewModel.trailerLiveData.observe(this, new ContentMoreInfoObserver(this, 1));
        viewModel.castLiveData.observe(this, new ContentMoreInfoObserver(this, 2));
        viewModel.similarLiveData.observe(this, new ContentMoreInfoObserver(this, 3));
        viewModel.favoriteLiveData.observe(this, new ContentMoreInfoObserver(this, 4));
        viewModel.episodesLiveData.observe(this, new ContentMoreInfoObserver(this, 5));
        loadDetails(contentType, tmdbId);
        // Queues a first display of tab 1 right away, so the empty message can show before any
        // lookup returns.
        refreshTabContent();
    }

    private void loadDetails(ContentType type, String tmdbId) {
        // Without a TMDB id nothing is requested and every tab keeps its empty list.
        if (TextUtils.isEmpty(tmdbId)) {
            return;
        }
        // A new token for this load, handed to each of the four consumers so their results are
        // tied to the load that started them.
        long token = viewModel.requestToken.incrementAndGet();
        // Language tag of the first configured locale, e.g. "fr-FR", passed to every lookup.
        String language = getAppLocale().toLanguageTag();
        ExecutorService pool = viewModel.contentRepository.executor;
        // Two metadata lookups (modes 2 and 1) and two repository syncs (modes 1 and 0). Each
        // failure is turned into a value by its own ObjectFactory kind, so the matching consumer
        // runs even when a lookup throws; trackFuture hands every future to the view model.
        viewModel.trackFuture(CompletableFuture.supplyAsync(new MetadataSupplier(tmdbId, language, type, 2), pool)
                .exceptionally(new ObjectFactory(16)).thenAccept(new ContentInfoConsumer(viewModel, token, 1)));
        viewModel.trackFuture(CompletableFuture.supplyAsync(new MetadataSupplier(tmdbId, language, type, 1), pool)
                .exceptionally(new ObjectFactory(17)).thenAccept(new ContentInfoConsumer(viewModel, token, 2)));
        viewModel.trackFuture(CompletableFuture.supplyAsync(new SyncSupplier(viewModel.contentRepository, type, tmdbId, userId, playlistId, language, 1), pool)
                .exceptionally(new ObjectFactory(18)).thenAccept(new ContentInfoConsumer(viewModel, token, 3)));
        viewModel.trackFuture(CompletableFuture.supplyAsync(new SyncSupplier(viewModel.contentRepository, type, tmdbId, userId, playlistId, language, 0), pool)
                .exceptionally(new ObjectFactory(19)).thenAccept(new ContentInfoConsumer(viewModel, token, 4)));
    }

    private void bindTab(int id, int section) {
        View view = findViewById(id);
        if (view instanceof Button) {
            view.setOnClickListener(new MultiActionClickListener(this, section, (Button) view, 0));
        }
    }

    public java.util.Locale getAppLocale() {
        return getResources().getConfiguration().getLocales().get(0);
    }

    public void refreshTabContent() {
        // Several tab changes before the posted task runs queue only one task; further calls are
        // dropped while the flag is set.
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        uiHandler.post(new ContentInfoTask(this, 0));
    }

    public void refreshContent() {
        List items;
        switch (selectedTab) {
            case 1: items = creditItems; break;
            case 2: items = trailerItems; break;
            case 3: items = recommendationItems; break;
            default: items = similarItems; break;
        }
        // The see-all grid (TargetClickDispatcher kind 18) reads the tabs' lists under these names.
        gridItems = creditItems;
        firstListItems = trailerItems;
        secondListItems = recommendationItems;
        thirdListItems = similarItems;
        // Cast rows are ItemEntry people, which only peopleAdapter can show; setAdapter is called
        // only on a change, so the same tab refreshing keeps its adapter.
        RecyclerView.Adapter shown = selectedTab == 1 ? peopleAdapter : contentAdapter;
        if (contentList != null && contentList.getAdapter() != shown) {
            contentList.setAdapter(shown);
        }
        if (selectedTab == 1) {
            // The adapter's backing list is cleared and refilled from the tab list, then redrawn
            // in full.
            ArrayList people = (ArrayList) peopleAdapter.objects;
            people.clear();
            people.addAll(items);
            peopleAdapter.notifyDataSetChanged();
        } else {
            contentAdapter.setItems(items);
        }
        if (emptyMessageView != null) {
            // The empty message follows the list just shown, e.g. visible when the trailers tab
            // has no items yet.
            emptyMessageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (contentList != null) {
            // Posted so ContentInfoTask kind 1 runs after the new items have been handed to the
            // adapter.
            uiHandler.post(new ContentInfoTask(this, 1));
        }
    }

    public void selectTab(int tab) {
        // Choosing the tab already shown queues no refresh.
        if (selectedTab != tab) {
            selectedTab = tab;
            refreshTabContent();
        }
    }

    public void showSection(int section) {
        // The section is stored even when the tab does not change.
        selectedSection = section;
        selectTab(section);
    }

    public void setSelectedButton(Button button) {
        // Keeps at most one tab button in the selected state: the previous one is cleared before
        // the new one is set.
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        selectedButton = button;
        if (button != null) {
            button.setSelected(true);
        }
    }

    public void highlightButton(Button button) {
        setSelectedButton(button);
    }

    public void focusHeader() {
        // Focus goes to the selected tab button, else to the action button; with neither, nothing
        // changes.
        if (selectedButton != null) {
            selectedButton.requestFocus();
        } else if (actionButton != null) {
            actionButton.requestFocus();
        }
    }

    public void updateFadeView(boolean visible) {
        if (fadeView == null) {
            return;
        }
        // Both directions animate over 200 ms from the current alpha; only the fade-out runs
        // ContentInfoTask kind 2 when it ends.
        if (visible) {
            fadeView.setVisibility(View.VISIBLE);
            fadeView.animate().alpha(1f).setDuration(200L).start();
        } else {
            fadeView.animate().alpha(0f).setDuration(200L).withEndAction(new ContentInfoTask(this, 2)).start();
        }
    }

    public void updateRatingView() {
        if (ratingText != null && rating != null) {
            // One decimal in the default locale, e.g. 7.46 shows as "7.5", and as "7,5" under a
            // French locale.
            ratingText.setText(String.format(Locale.getDefault(), "%.1f", rating));
            ratingText.setVisibility(View.VISIBLE);
        }
    }

    public void handleItem(Object item) {
        // Items of any other type, and null, are ignored.
        if (item instanceof MediaItem2) {
            handleMediaItem(null, (MediaItem2) item);
        } else if (item instanceof ItemEntry) {
            handleEntry((ItemEntry) item);
        }
    }

    /** A cast row opens the actor screen, with the extras the search screen gives it. */
    public void handleEntry(ItemEntry entry) {
        if (entry == null) {
            return;
        }
        // The actor id is passed as a String, e.g. 31 becomes "31".
        Intent intent = new Intent(this, ActorDetailsActivity.class);
        intent.putExtra("extra_actor_id", String.valueOf(entry.id));
        intent.putExtra("extra_actor_name", entry.name);
        intent.putExtra("extra_actor_profile_url", entry.imageUrl);
        startActivity(intent);
    }

    public void handleMediaItem(View view, MediaItem2 item) {
        if (item == null) {
            return;
        }
        // The item becomes the shown content; if a source was remembered for its TMDB id it is
        // applied again. The view argument is not used.
        content = item;
        primaryRow.update(item, null);
        Object remembered = TextUtils.isEmpty(item.tmdbId) ? null : rememberedSources.get(item.tmdbId);
        if (remembered != null) {
            applySource(remembered);
        }
    }

    public static void rememberSource(Object source, String tmdbId) {
        // An empty id or a null source is ignored; a later source for the same id replaces the
        // earlier one.
        if (!TextUtils.isEmpty(tmdbId) && source != null) {
            rememberedSources.put(tmdbId, source);
        }
    }

    public static void rememberSelection(Object selection, String tmdbId) {
        rememberSource(selection, tmdbId);
    }

    public void applySource(Object source) {
        appliedSource = source;
        // With no content shown yet the title part is "", so a source "Source A" gives " · Source
        // A".
        secondaryRow.update(content, source != null ? String.valueOf(source) : null);
    }

    public void openSelection(Object selection) {
        applySource(selection);
    }

    /**
     * Completes the details intent that j_2 kind 6 (film; kind 7, series, in j_2UnbuiltKinds) builds and then launches
     * (ActivityLauncher): an Xtream ("id") playlist's server, user name and password, as j_2 kinds 11 and 10 put them
     * for the same screens.
     */
    public void openDetails(Intent intent, Object playlist, long user) {
        // Any other playlist, or a null intent, leaves the intent as it was.
        if (intent != null && playlist instanceof PlaylistEntity && "id".equals(((PlaylistEntity) playlist).type)) {
            PlaylistEntity entity = (PlaylistEntity) playlist;
            intent.putExtra("serverUrl", FilmsActivity.resolvePlaylistUrl(database, entity));
            intent.putExtra("username", entity.username);
            intent.putExtra("password", entity.password);
        }
    }

    public void openVideo(Uri webUri, Uri appUri, String query) {
        // The app address is tried first, then the web address; when no activity handles either, a
        // toast is shown instead.
        if (appUri != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, appUri));
                return;
            } catch (ActivityNotFoundException ignored) {
                // falls back to the web address
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        } catch (ActivityNotFoundException e) {
            showNoTrailer();
        }
    }

    public String searchQueryFor(String title) {
        String year = null;
        // Example: title "Inception" with release date "2010-07-16" gives "Inception 2010
        // trailer"; with a null title and no date the result is " trailer".
        Object releaseDate = getIntent().getStringExtra("extra_release_date");
        if (releaseDate != null) {
            year = extractYear(String.valueOf(releaseDate));
        }
        return (title != null ? title : "") + (year != null ? " " + year : "") + " trailer";
    }

    public void showNoTrailer() {
        Toast.makeText(this, R.string.error_impossible_charger_informations, Toast.LENGTH_SHORT).show();
    }

    public static String extractYear(String date) {
        if (date == null) {
            return null;
        }
        Matcher m = YEAR.matcher(date);
        // Null when the date holds no run of four digits.
        return m.find() ? m.group(1) : null;
    }

    public static String formatTitle(String title, String subtitle) {
        // ("A", "B") gives "A – B", ("", "B") gives "B", and ("A", "") or ("A", null) gives "A";
        // (null, null) returns null.
        if (TextUtils.isEmpty(subtitle)) {
            return title;
        }
        return TextUtils.isEmpty(title) ? subtitle : title + " – " + subtitle;
    }

    public static void markScrolling(ContentMoreInfoActivity activity) {
        activity.scrollIdle = false;
    }

    public void setScrollIdle(boolean idle) {
        scrollIdle = idle;
    }

    public void refreshMetadata() {
        // Redraws the title row from the current content and the rating view from the current
        // rating; either is skipped when unset.
        if (content != null) {
            primaryRow.update(content, null);
        }
        updateRatingView();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending post on the main handler so no ContentInfoTask runs after
        // destruction; shutdown lets tasks already queued on the executor finish but accepts no
        // new ones.
        uiHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
    }
}
