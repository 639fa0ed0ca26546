package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.core.ContentType;
import app.core.SearchIndexManager;
import app.core.StringUtils;
import app.epg3.AnimatedViewHolder;
import app.epg3.GlobalSearchViewHolder;
import app.epg3.HomeSection;
import app.epg3.SearchResultViewHolder;
import app.grid.RowGridOverlay;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 31: with live channels and films stored as the import stores them, the search screen the films menu opens
 * shows, for a query typed in its own search field, the channel and the film whose names match (and not the
 * others); a click on the film result opens its details, and a long press on it stores it in the favourites
 * (job 32); with the films filter, the flat list shows the first page of results and loads the next page at its end. With the programmes filter, the programmes airing on channels whose titles match show; searched by title and description, one whose guide category matches the query ranks first. Needs the search input
 * container and the result card of res/layout as their code reads them (a container; a ConstraintLayout whose artwork
 * frame holds the thumbnail): with plain Views there the results list gets no height and the cards can't bind.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GlobalSearchTest {
    private long userId;
    private long playlistId;
    private boolean twoPlaylists;
    private int extraSeries;

    @Test
    public void aTypedQueryShowsTheMatchingChannelAndFilm() throws Exception {
        GlobalSearchActivity screen = open(1);
        GlobalSearchActivity.findEditText(screen.searchView).setText("ocean");

        // The rows the results list shows: one per section, each with its result cards.
        waitForValue(() -> screen.resultsRecycler.getVisibility() == View.VISIBLE
                && screen.resultsRecycler.getAdapter() == screen.actorsAdapter && shown(screen).size() == 3 ? true : null);
        LinkedHashMap<HomeSection, List<GlobalSearchViewHolder>> rows = shown(screen);
        assertEquals(List.of("Ocean Tale 1", "Ocean Drive"), titles(rows.get(HomeSection.MOVIES)));
        assertEquals(List.of(), titles(rows.get(HomeSection.SERIES)));
        assertEquals(List.of("Ocean News"), titles(rows.get(HomeSection.CHANNELS)));
        // Each card is one card wide: the films row's second card stands whole on screen beside the first.
        assertTrue("the second card is not on screen", wholeOnScreen(screen.resultsRecycler, "Ocean Drive"));

        rows.get(HomeSection.MOVIES).get(1).itemView.performClick();
        Intent details = waitForValue(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(FilmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(201, details.getIntExtra("filmId", -1));

        // A long press on the film's card stores it in the user's movie favourites; the card then shows the star.
        assertTrue(rows.get(HomeSection.MOVIES).get(1).itemView.performLongClick());
        waitForValue(() -> shown(screen).get(HomeSection.MOVIES).get(1).favoriteIconView.getVisibility() == View.VISIBLE ? true : null);
        List<?> stored = waitForValue(() -> {
            List<?> found = call(() -> AppDatabase.getInstance(screen).movieFavoriteDao().findFavoritesByUser(userId, playlistId));
            return found.isEmpty() ? null : found;
        });
        assertEquals(201, ((MovieFavoriteEntity) stored.get(0)).movieId);

        // The programmes filter lists the programmes airing on the channels, from each channel's day schedule, by title
        // (the later start first); searched by title and description, the one whose guide category matches ranks first.
        screen.filterProgramsButton.performClick();
        assertEquals("Ocean Voyage|Ocean Tides", waitForValue(() -> programmes(screen)));
        // Each programme row reads its channel's name whole within the 960x540 window.
        waitForValue(() -> wholeOnScreen(screen.resultsRecycler, "Sport One") ? true : null);
        screen.searchModeButton.performClick();
        idle(100);
        RecyclerView modes = ShadowDialog.getLatestDialog().findViewById(R.id.rvQualityVariants);
        modes.getChildAt(2).performClick();
        waitForValue(() -> "Ocean Tides|Ocean Voyage".equals(programmes(screen)) ? true : null);
    }

    /**
     * Job 30 on a TV: reopened with the remote, the playlist picker and the search-mode dialog focus
     * the row chosen before (the mode list's adapter also focuses its row when it binds it).
     */
    @Test
    @Config(qualifiers = "+television")
    public void onATvThePickersFocusTheChosenRow() throws Exception {
        twoPlaylists = true;
        GlobalSearchActivity screen = open(1);
        for (int[] picker : new int[][] {{R.id.searchJaldaVik, R.id.rvDialogPlaylists}, {R.id.searchModeButton, R.id.rvQualityVariants}}) {
            press(screen, screen.findViewById(picker[0]));
            ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(picker[1])).getChildAt(2).performClick();
            press(screen, screen.findViewById(picker[0]));
            assertTrue(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(picker[1])).getChildAt(2).isFocused());
        }
    }

    /** At 960x540 the remote's DOWN from the search field reaches the Search button, scrolled whole on screen. */
    @Test
    public void downReachesTheSearchButtonShownWhole() throws Exception {
        GlobalSearchActivity screen = open(1);
        View search = screen.findViewById(R.id.searchTrigger);
        for (int i = 0; i < 12 && !search.isFocused(); i++) {
            View next = screen.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_DOWN);
            if (!screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) && next != null) {
                next.requestFocus(View.FOCUS_DOWN);
            }
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            idle(100);
        }
        assertTrue("DOWN never reaches Search", search.isFocused());
        assertTrue(wholeOnScreen(search, screen.getString(R.string.ui_search)));
    }

    /** The view focused, then the remote's OK key pressed on the screen. */
    private static void press(GlobalSearchActivity screen, View view) {
        assertTrue(view.requestFocus());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(100);
    }

    /** The titles the flat results list shows, once it shows two. */
    private static String programmes(GlobalSearchActivity screen) {
        RecyclerView list = screen.resultsRecycler;
        return list.getAdapter() == screen.resultsAdapter && list.getChildCount() == 2
                ? ((SearchResultViewHolder) list.getChildViewHolder(list.getChildAt(0))).title.getText() + "|"
                + ((SearchResultViewHolder) list.getChildViewHolder(list.getChildAt(1))).title.getText() : null;
    }

    @Test
    public void aFilteredSearchShowsItsFirstPageAndTheNextAtTheListsEnd() throws Exception {
        app.epg3.SearchHistoryStore.getInstance(RuntimeEnvironment.getApplication()).record("tale");
        GlobalSearchActivity screen = open(24);
        // The recent searches' row (its "clear" chip) leaves the filters below it on screen.
        assertTrue("the filters are pushed out", screen.recentKeywordsRecycler.isShown() && wholeOnScreen(screen.filterMoviesButton, "Films"));
        screen.filterMoviesButton.performClick();
        GlobalSearchActivity.findEditText(screen.searchView).setText("ocean");

        // The films filter shows the flat list: its first page of 20 of the 25 matching films.
        RecyclerView list = screen.resultsRecycler;
        waitForValue(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() == screen.resultsAdapter
                && list.getChildCount() > 0 ? true : null);
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolled to its end, the list loads the next page.
        list.scrollToPosition(19);
        waitForValue(() -> list.getAdapter().getItemCount() == 25 ? true : null);
    }

    /**
     * The films row's "see all" grid: on a TV, UP from the grid's close button reaches the search screen behind it, where
     * the films tab is picked; the grid's next page is then answered empty and final: its spinner goes, it asks no more.
     */
    @Test
    public void theSeeAllGridStopsOnAFinalEmptyAnswer() throws Exception {
        GlobalSearchActivity screen = open(24);
        RowGridOverlay grid = openSeeAllFilms(screen);
        assertTrue(grid.visible && grid.canLoadMore);
        assertEquals(screen.searchView, grid.closeButton.focusSearch(View.FOCUS_UP));
        screen.filterMoviesButton.performClick();
        idle(300);
        grid.recyclerView.scrollBy(0, 5000);
        idle(300);
        assertFalse(grid.loading || grid.canLoadMore);
        assertEquals(View.GONE, grid.loadingView.getVisibility());
    }

    /**
     * The films row's "see all" grid: DOWN on the focused card above a shorter last row is left to focus search, so
     * the cards of that last row can be reached; it is not consumed as on the last row.
     */
    @Test
    public void downInTheSeeAllGridIsNotConsumedAboveAShorterLastRow() throws Exception {
        GlobalSearchActivity screen = open(24);
        RowGridOverlay grid = openSeeAllFilms(screen);
        int count = grid.adapter.items.size();
        int columns = grid.columns;
        assertTrue(count + " cards in " + columns + " columns", columns > 1 && count > columns && count % columns != 0);
        // In the row above the last, with no card a full row below it.
        int above = count - columns;
        grid.recyclerView.scrollToPosition(above);
        idle(300);
        View card = grid.recyclerView.findViewHolderForAdapterPosition(above).itemView;
        assertTrue(card.requestFocus());
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
    }

    /**
     * The films-then-series pages: with 25 "Ocean" films and 20 "Ocean" series in pages of 20, page 1 holds the last
     * 5 films and the first 15 series, page 2 the 5 series left, and page 3 nothing, so the list ends.
     */
    @Test
    public void vodPagesGoOnWithTheSeriesAfterTheLastFilm() throws Exception {
        extraSeries = 20;
        GlobalSearchActivity screen = open(24);
        SearchIndexManager index = SearchIndexManager.getInstance(screen);
        waitForValue(() -> index.isTypeReady(playlistId, ContentType.SERIES) ? true : null);
        app.core.SearchEngine engine = new app.core.SearchEngine(screen, AppDatabase.getInstance(screen));
        ArrayList<String> page2 = new ArrayList<>();
        for (app.epg3.SearchResult result : call(() -> engine.searchVod(userId, playlistId, "ocean", 2, 20, "all", null, false))) {
            page2.add(result.title);
        }
        assertEquals(List.of("Ocean Show 5", "Ocean Show 4", "Ocean Show 3", "Ocean Show 2", "Ocean Show 1"), page2);
        assertTrue(call(() -> engine.searchVod(userId, playlistId, "ocean", 3, 20, "all", null, false)).isEmpty());
    }

    /**
     * The all-content pages: with 25 "Ocean" films, 20 "Ocean" series and one "Ocean" channel in pages of 20, page 2
     * holds the 5 series that page 1 left and then the channel, and page 3 nothing, so the list ends.
     */
    @Test
    public void allPagesGoOnWithTheSeriesAndChannelsAfterTheFilms() throws Exception {
        extraSeries = 20;
        GlobalSearchActivity screen = open(24);
        SearchIndexManager index = SearchIndexManager.getInstance(screen);
        waitForValue(() -> index.isTypeReady(playlistId, ContentType.SERIES) ? true : null);
        app.core.SearchEngine engine = new app.core.SearchEngine(screen, AppDatabase.getInstance(screen));
        ArrayList<String> page2 = new ArrayList<>();
        for (app.epg3.SearchResult result : call(() -> engine.searchAll(userId, playlistId, "ocean", 2, 20, "all", null, false))) {
            page2.add(result.title);
        }
        assertEquals(List.of("Ocean Show 5", "Ocean Show 4", "Ocean Show 3", "Ocean Show 2", "Ocean Show 1", "Ocean News"), page2);
        assertTrue(call(() -> engine.searchAll(userId, playlistId, "ocean", 3, 20, "all", null, false)).isEmpty());
    }

    /** Searches "ocean" and opens the films row's "see all" grid. */
    private static RowGridOverlay openSeeAllFilms(GlobalSearchActivity screen) throws Exception {
        GlobalSearchActivity.findEditText(screen.searchView).setText("ocean");
        waitForValue(() -> screen.resultsRecycler.getAdapter() == screen.actorsAdapter && shown(screen).size() == 3 ? true : null);
        RecyclerView sections = screen.resultsRecycler;
        for (int i = 0; i < sections.getChildCount(); i++) {
            AnimatedViewHolder row = (AnimatedViewHolder) sections.getChildViewHolder(sections.getChildAt(i));
            if (row.rowData.section == HomeSection.MOVIES) row.actionButton.performClick();
        }
        idle(500);
        return screen.loadingHelper;
    }

    /** As the films menu opens it, once the import's films, series and channels (and extra "Ocean" films) are indexed. */
    private GlobalSearchActivity open(int extraFilms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread seed = new Thread(() -> seed(app, extraFilms));
        seed.start();
        seed.join();
        SearchIndexManager index = SearchIndexManager.getInstance(app);
        index.schedulePlaylistRefresh(userId, playlistId, EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS), "onboarding_import");
        waitForValue(() -> index.isTypeReady(playlistId, ContentType.FILMS) && index.isTypeReady(playlistId, ContentType.CHANNELS) ? true : null);
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class)).setup().visible().get();
        idle(300);
        return screen;
    }

    /** Each section row the results list has laid out, with the cards its own list has laid out. */
    private static LinkedHashMap<HomeSection, List<GlobalSearchViewHolder>> shown(GlobalSearchActivity screen) {
        LinkedHashMap<HomeSection, List<GlobalSearchViewHolder>> out = new LinkedHashMap<>();
        RecyclerView sections = screen.resultsRecycler;
        for (int i = 0; i < sections.getChildCount(); i++) {
            AnimatedViewHolder row = (AnimatedViewHolder) sections.getChildViewHolder(sections.getChildAt(i));
            ArrayList<GlobalSearchViewHolder> cards = new ArrayList<>();
            for (int j = 0; j < row.itemsView.getChildCount(); j++) {
                cards.add((GlobalSearchViewHolder) row.itemsView.getChildViewHolder(row.itemsView.getChildAt(j)));
            }
            out.put(row.rowData.section, cards);
        }
        return out;
    }

    private static List<String> titles(List<GlobalSearchViewHolder> cards) {
        ArrayList<String> out = new ArrayList<>();
        for (GlobalSearchViewHolder card : cards) {
            out.add(card.titleView.getText().toString());
        }
        return out;
    }

    /** The user, playlist, a LIVE and a VOD group with their channels and films, as the M3U import stores them. */
    private void seed(Application app, int extraFilms) {
        AppDatabase db = AppDatabase.getInstance(app);
        userId = db.userDao().insertUser(new UserEntity("Home", "profil55"));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Test");
        playlist.setType("M3U");
        playlist.setServerUrl("http://127.0.0.1:9/list.m3u");
        playlist.setActive(true);
        playlist.setAddedDate(new Date());
        playlistId = db.playlistDao().insertPlaylist(playlist);
        if (twoPlaylists) {
            playlist.setName("Kids");
            playlist.setActive(false);
            db.playlistDao().insertPlaylist(playlist);
        }
        GroupEntity live = group(db, "News", "LIVE");
        List<ChaineTVEntity> channels = new ArrayList<>();
        String[] names = {"Ocean News", "Sport One"};
        for (int i = 0; i < names.length; i++) {
            channels.add(liveChannel(i, names[i], live, userId, playlistId));
            channels.get(i).tvgId = "tv" + i;
        }
        db.chaineTVDao().insertAll(channels);
        // Today at noon: neither programme spans two days, as it would in a run near midnight.
        long now = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String insert = "INSERT INTO epg (channel, displayName, title, `desc`, start, stop, playlistId, durationMinutes, category) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        db.getOpenHelper().getWritableDatabase().execSQL(insert, new Object[] {"tv1", "tv1", "Ocean Voyage", "",
                StringUtils.formatEpgTime(now - 600_000L), StringUtils.formatEpgTime(now + 1_200_000L), playlistId, 30, "Travel"});
        db.getOpenHelper().getWritableDatabase().execSQL(insert, new Object[] {"tv0", "tv0", "Ocean Tides", "",
                StringUtils.formatEpgTime(now - 1_200_000L), StringUtils.formatEpgTime(now + 600_000L), playlistId, 30, "Ocean"});
        GroupEntity vod = db.groupDao().getOrCreateGroup(playlistId, "7", "Action", "VOD", userId, true);
        ArrayList<FilmEntity> films = new ArrayList<>();
        films.add(film(201, "Ocean Drive", vod.getId(), 1));
        films.add(film(202, "Night Train", vod.getId(), 2));
        for (int i = 1; i <= extraFilms; i++) {
            films.add(film(300 + i, "Ocean Tale " + i, vod.getId(), 2 + i));
        }
        db.filmDao().insertFilms(films);
        if (extraSeries > 0) {
            GroupEntity shows = db.groupDao().getOrCreateGroup(playlistId, "9", "Drama", "SERIE", userId, true);
            for (int i = 1; i <= extraSeries; i++) {
                SerieEntity serie = new SerieEntity();
                serie.providerId = 400 + i;
                serie.serieId = userId;
                serie.episodeNumber = playlistId;
                serie.updatedAt = shows.getId();
                serie.title = "Ocean Show " + i;
                db.serieDao().insert(serie);
            }
            // Added one after the other: the latest first.
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE series SET dateAjout = id WHERE playlistId = ?", new Object[] {playlistId});
        }
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    private FilmEntity film(int id, String title, long groupId, int added) {
        FilmEntity film = new FilmEntity();
        film.type = id;
        film.title = title;
        film.originalTitle = "http://127.0.0.1:9/movie/u/p/" + id + ".mp4";
        film.startTime = userId;
        film.endTime = playlistId;
        film.fileSize = groupId;
        film.setGenre("Action");
        film.episodeCount = added;
        return film;
    }

    private GroupEntity group(AppDatabase db, String name, String type) {
        GroupEntity group = new GroupEntity();
        group.setPlaylistId(playlistId);
        group.setCategoryId("m3u_" + name.toLowerCase());
        group.setOriginalName(name);
        group.setCustomName(name);
        group.setOrder(0);
        group.setVisible(true);
        group.setAddedOn(new Date());
        group.setType(type);
        group.userId = userId;
        group.setId(db.groupDao().insertGroup(group));
        return group;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
