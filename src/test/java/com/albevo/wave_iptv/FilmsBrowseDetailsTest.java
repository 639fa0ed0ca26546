package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.film;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.FilmViewHolder;
import app.ui.ContentType;
import app.ui.MediaItem2;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Films (jobs 27, 28): with a playlist's film group stored as the import stores it, the films screen the splash
 * opens ("initialContentType" films) lists the groups in its rail and the first one's films in the grid; a click on
 * another group shows its films; a click on a film opens the details screen, which shows its title and provider rating,
 * and the TMDB overview, logo and backdrop that the metadata proxy (a local server, "ratings_proxy_base_url") serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmsBrowseDetailsTest {

    /** A 1x1 PNG, the served logo and backdrop. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void storedFilmsAreListedAndAClickOpensTheirDetails() throws Exception {
        Set<String> asked = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            byte[] body = path.equals("/3/movie/603") ? ("{\"overview\":\"A keeper's last winter.\",\"backdrop_path\":\"" + base
                    + "/backdrop.png\",\"images\":{\"logos\":[{\"file_path\":\"" + base + "/logo.png\"}]}}").getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".png") ? PNG : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("ratings_proxy_base_url", base).commit();
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = seedFilmsAndSession(app, films);
        long userId = ids[0];
        long playlistId = ids[1];
        // A second category "Drama" with one film whose provider rating is 7.8.
        AppDatabase db = AppDatabase.getInstance(app);
        GroupEntity drama = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "8", "Drama", "VOD", userId, true));
        FilmEntity coast = film(103, "Quiet Coast", userId, playlistId, drama.getId(), 3);
        coast.posterUrl = "7.8";
        coast.trailerUrl = "603"; // its TMDB id
        onWorker(() -> { db.filmDao().insertFilms(new ArrayList<>(List.of(coast))); return null; });

        // As the splash opens the films section.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, screen.filmsAdapter.getItemCount());
        // Newest first from the group's query, then by name (the screen's default order, "nom").
        assertEquals(List.of("Blue Harbour", "Night Train"), titles(screen.groupAdapter.items));

        // A click on the other category in the rail shows its films.
        int dramaRow = screen.filmsAdapter.indexOfGroup(drama.getId());
        screen.groupRecyclerView.scrollToPosition(dramaRow);
        waitFor(() -> screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow) != null);
        screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow).itemView.performClick();
        waitFor(() -> titles(screen.groupAdapter.items).equals(List.of("Quiet Coast"))
                && screen.contentRecycler.findViewHolderForAdapterPosition(0) != null);

        FilmViewHolder first = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("Quiet Coast", first.nameView.getText().toString());
        first.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on a film opens nothing", toDetails);
        assertEquals(FilmDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the details screen closed", !details.isFinishing());
        TextView title = details.findViewById(R.id.tvFilmTitle);
        assertEquals("Quiet Coast", title.getText().toString());
        // The TMDB details (the detail rows wait for them) fill the film's missing overview; its logo takes the
        // title's place and its backdrop loads.
        waitFor(() -> "A keeper's last winter.".contentEquals(details.summaryView.getText()) && details.summaryView.isShown());
        waitFor(() -> details.titleLogo.isShown() && !title.isShown() && asked.contains("/backdrop.png"));
        assertNotNull(((ImageView) details.findViewById(R.id.ivBackgroundPoster)).getDrawable());
        // The provider's own rating stays in the rating row.
        TextView rating = details.findViewById(R.id.tvFilmNoteValue);
        assertEquals("7.8", rating.getText().toString());
        assertTrue(details.findViewById(R.id.tmdbRatingItem).isShown());
        // A right key on the row's last action stays in the row: the row's key listener is on each shown action.
        RecyclerView actions = details.actionsList;
        waitFor(() -> actions.findViewHolderForAdapterPosition(actions.getAdapter().getItemCount() - 1) != null);
        assertTrue(actions.findViewHolderForAdapterPosition(actions.getAdapter().getItemCount() - 1).itemView.requestFocus());
        assertTrue("the right key leaves the last action", details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        server.stop(0);
    }

    /** Opening another group of the rail leaves the playlist selector naming the playlist, not the group. */
    @Test
    public void thePlaylistSelectorKeepsThePlaylistName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long[] ids = seedFilmsAndSession(app, new ArrayList<>());
        AppDatabase db = AppDatabase.getInstance(app);
        GroupEntity drama = onWorker(() -> db.groupDao().getOrCreateGroup(ids[1], "8", "Drama", "VOD", ids[0], true));
        FilmEntity coast = film(103, "Quiet Coast", ids[0], ids[1], drama.getId(), 3);
        onWorker(() -> { db.filmDao().insertFilms(new ArrayList<>(List.of(coast))); return null; });
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films").putExtra("networkConnected", false)).setup().visible().get();
        TextView selector = screen.findViewById(R.id.tvActivePlaylistSelector);
        waitFor(() -> screen.filmsAdapter.getItemCount() == 2 && "Home".contentEquals(selector.getText()));
        int dramaRow = screen.filmsAdapter.indexOfGroup(drama.getId());
        waitFor(() -> screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow) != null);
        screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow).itemView.performClick();
        waitFor(() -> titles(screen.groupAdapter.items).equals(List.of("Quiet Coast")));
        assertEquals("Home", selector.getText().toString());
    }

    /**
     * More info (job 28): when the similar titles come again with one more after the last card, the card that ended
     * the list no longer keeps the right key; the right key stops at the new last card.
     */
    @Test
    public void aCardThatNoLongerEndsTheListLetsTheRightKeyOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentMoreInfoActivity moreInfo = Robolectric.buildActivity(ContentMoreInfoActivity.class,
                new Intent(app, ContentMoreInfoActivity.class).putExtra("extra_title", "Quiet Coast")).setup().visible().get();
        moreInfo.findViewById(R.id.tab_film_technical_playback).performClick(); // the similar titles
        MediaItem2 harbour = similar("1", "Blue Harbour"), train = similar("2", "Night Train");
        RecyclerView cards = moreInfo.contentList;
        moreInfo.viewModel.similarLiveData.setValue(new ArrayList<>(List.of(harbour, train)));
        waitFor(() -> cards.getAdapter() == moreInfo.contentAdapter && showsCard(cards, 1)); // a card fills the row: the user moves on
        moreInfo.viewModel.similarLiveData.setValue(new ArrayList<>(List.of(harbour, train, similar("3", "Sea Story"))));
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> moreInfo.contentAdapter.getItemCount() == 3 && !cards.hasPendingAdapterUpdates() && showsCard(cards, 1));
        assertTrue(cards.findViewHolderForAdapterPosition(1).itemView.requestFocus());
        assertFalse("the right key stops at a card that no longer ends the list", moreInfo.dispatchKeyEvent(right));
        waitFor(() -> showsCard(cards, 2));
        assertTrue(cards.findViewHolderForAdapterPosition(2).itemView.requestFocus());
        assertTrue("the right key leaves the list at its last card", moreInfo.dispatchKeyEvent(right));
    }

    /** Scrolls the row to the card at position; true once it shows. */
    private static boolean showsCard(RecyclerView cards, int position) {
        cards.scrollToPosition(position);
        return cards.findViewHolderForAdapterPosition(position) != null;
    }

    private static MediaItem2 similar(String tmdbId, String title) {
        return new MediaItem2(tmdbId, title, "", "", 0.0, null, null, null, null, true, ContentType.MOVIE, new ArrayList<>());
    }

    private static List<String> titles(List<?> items) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : items) {
            out.add(((FilmEntity) item).title);
        }
        return out;
    }
}
