package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.epg3.EpisodeAdapter;
import app.epg3.EpisodeCardViewHolder;
import app.epg3.FavoritesManager;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Series details and episodes (job 29): a series stored as the Xtream import stores it (no release year), opened
 * from the films screen's series side by a click on its card; the details screen shows its title, asks the
 * playlist's server (a local HTTP server) for get_series_info and lists season 1's episodes; a favourite change of
 * the series shows on its favourite button; a click on an episode starts the player with that episode. The title
 * lookup on the metadata proxy (the same server, "ratings_proxy_base_url") finds the series' TMDB id, whose overview,
 * logo and backdrop the screen then shows.
 */
@RunWith(AppSandboxRunner.class)
// The metadata proxy's address is read once per JVM (FeatureFlags.apiBaseUrl): the test that needs it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SerieDetailsEpisodesTest {
    private static final String SERIES_INFO = "{\"info\":{\"name\":\"Harbour Lights\",\"plot\":\"A port town.\"},"
            + "\"episodes\":{\"1\":["
            + "{\"id\":\"9001\",\"episode_num\":1,\"title\":\"Arrival\",\"container_extension\":\"mkv\",\"season\":1,\"info\":{\"duration_secs\":1500}},"
            + "{\"id\":\"9002\",\"episode_num\":2,\"title\":\"Low Tide\",\"container_extension\":\"mkv\",\"season\":1,\"info\":{}}],"
            + "\"2\":[{\"id\":\"9101\",\"episode_num\":1,\"title\":\"Return\",\"container_extension\":\"mp4\",\"season\":2}]}}";


    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    private Application app;
    private AppDatabase db;
    private long userId;
    private long playlistId;

    @Test
    public void aStoredSeriesOpensItsDetailsListsItsEpisodesAndAClickStartsThePlayer() throws Exception {
        try {
            SerieDetailsActivity details = openDetails();
            assertFalse("the details screen closed", details.isFinishing());
            assertEquals("Harbour Lights", ((TextView) details.findViewById(R.id.tvSerieName)).getText().toString());
            RecyclerView rail = details.episodesRecycler;
            waitFor(400, () -> rail.getAdapter() instanceof EpisodeAdapter && rail.getAdapter().getItemCount() > 0
                    && rail.findViewHolderForAdapterPosition(0) != null);
            synchronized (asked) {
                assertTrue("the server was not asked for the series: " + asked,
                        asked.stream().anyMatch(q -> q.contains("action=get_series_info") && q.contains("series_id=301")));
            }
            // The title lookup for a series without a release year (BackgroundTaskRunner kind 3) ran and reported back.
            waitFor(400, () -> details.metadataLoadStarted && !details.metadataLoadPending);
            // The found id's TMDB details show: the overview, the logo in the title's place, the backdrop.
            waitFor(400, () -> "Lights over the bay.".contentEquals(details.summaryView.getText()) && details.titleLogoView.isShown()
                    && !details.titleView.isShown() && asked.contains("/tv-backdrop.png"));
            // The seasons and episodes show once the favourite state and the seasons are applied.
            waitFor(400, () -> details.contentContainer.getVisibility() == View.VISIBLE);
            // Episode 1's TMDB still and the series cover fail on the server: its card shows the season's image (TMDB's
            // season poster) as its image, its load complete (a fallback shown as a thumbnail of the failed load doesn't count).
            waitFor(400, () -> {
                ImageView card = ((EpisodeCardViewHolder) rail.findViewHolderForAdapterPosition(0)).posterView;
                Object load = card.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                return card.getDrawable() instanceof BitmapDrawable && load instanceof Request && ((Request) load).isComplete();
            });
            // Season 1 is shown first, in episode order.
            EpisodeAdapter episodes = (EpisodeAdapter) rail.getAdapter();
            assertEquals(List.of("Arrival", "Low Tide"), titles(episodes.episodes));
            // The stored episodes are the ones the screen saved for the series.
            assertEquals(3, onWorker(() -> db.episodeDao().getEpisodesForSeries(userId, playlistId, "301")).size());

            // A tap on the favourite button adds the series (its button then reads "remove"); a removal published
            // while the screen is open (as the films screen's menu publishes it) turns the button back.
            String remove = app.getString(R.string.btn_retirer_des_favoris);
            details.favoriteButton.performClick();
            waitForValue(() -> remove.contentEquals(details.favoriteButton.getText()) && details.isFavorite ? true : null);
            waitFor(400, () -> call(() -> db.serieFavoriteDao().findFavoriteIds(userId, playlistId)).stream()
                    .anyMatch(f -> ((SerieFavoriteEntity) f).serieId == 301 && !((SerieFavoriteEntity) f).isDeleted));
            FavoritesManager.getOrCreate(app).setSerieFavorite(userId, 301, playlistId, false);
            waitForValue(() -> !remove.contentEquals(details.favoriteButton.getText()) && !details.isFavorite ? true : null);

            rail.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowLooper.idleMainLooper();
            Intent toPlayer = shadowOf(details).getNextStartedActivity();
            assertNotNull("a click on an episode starts nothing", toPlayer);
            assertEquals(VideoPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
            assertEquals("9001", toPlayer.getStringExtra("episodeId"));
            assertEquals("mkv", toPlayer.getStringExtra("container_extension"));
            assertEquals("Harbour Lights - S1E1", toPlayer.getStringExtra("filmName"));
        } finally {
            server.stop(0);
        }
    }

    /** At TV size the page scrolls: focus moved down by the remote shows both season chips' labels and the episode cards whole. */
    @Test
    public void atTvSizeTheSeasonChipsShowTheirLabelsAndTheEpisodeCardsComeOnScreen() throws Exception {
        try {
            SerieDetailsActivity details = openDetails();
            RecyclerView seasons = details.seasonEpisodesRecycler;
            RecyclerView rail = details.episodesRecycler;
            waitFor(400, () -> details.contentContainer.getVisibility() == View.VISIBLE && seasons.getChildCount() == 2
                    && rail.getChildCount() > 0);
            View root = details.getWindow().getDecorView();
            // DPAD_DOWN as a remote sends it: an arrow the screen leaves unused moves focus as the framework does.
            for (int i = 0; i < 20 && !rail.hasFocus(); i++) {
                View focused = root.findFocus();
                if (!details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) && focused != null
                        && focused.focusSearch(View.FOCUS_DOWN) != null) {
                    focused.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
                }
                details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                waitForValue(() -> true);
            }
            assertTrue("DPAD_DOWN never reaches the episodes", rail.hasFocus());
            for (int i = 0; i < 2; i++) {
                String label = ((TextView) seasons.getChildAt(i).findViewById(R.id.tvSeasonTitle)).getText().toString();
                assertTrue("season chip " + i + " hides its label \"" + label + "\"", !label.isEmpty() && wholeOnScreen(seasons, label));
            }
            Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
            for (int i = 0; i < rail.getChildCount(); i++) {
                View card = rail.getChildAt(i);
                Rect seen = new Rect();
                assertTrue("episode card " + i + " is cut off", card.getHeight() > 0 && card.getGlobalVisibleRect(seen)
                        && seen.height() == card.getHeight() && seen.width() == card.getWidth() && window.contains(seen));
            }
        } finally {
            server.stop(0);
        }
    }

    /** Serves the playlist and the metadata proxy, stores the series and opens its details by a click on its card. */
    private SerieDetailsActivity openDetails() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String path = exchange.getRequestURI().getPath();
            synchronized (asked) {
                asked.add(path.startsWith("/3/") || path.endsWith(".png") ? path : query);
            }
            // As the metadata proxy: the title search finds TMDB id 1399, whose details carry an overview, logo and backdrop.
            String json = path.equals("/3/search/tv") ? "{\"results\":[{\"id\":1399}]}"
                    : path.equals("/3/tv/1399") ? "{\"overview\":\"Lights over the bay.\",\"backdrop_path\":\"" + base
                            + "/tv-backdrop.png\",\"images\":{\"logos\":[{\"file_path\":\"" + base + "/tv-logo.png\"}]}}"
                    : path.equals("/3/tv/1399/season/1") ? "{\"poster_path\":\"" + base + "/season1.png\","
                            + "\"episodes\":[{\"episode_number\":1,\"still_path\":\"" + base + "/still1.png\"}]}"
                    : query.contains("action=get_series_info") && query.contains("series_id=301") ? SERIES_INFO
                    : "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"username\":\"u\"},\"server_info\":{}}";
            // The series cover and episode 1's still are missing on the server.
            byte[] body = path.equals("/cover.png") || path.equals("/still1.png") ? new byte[0]
                    : path.endsWith(".png") ? FilmsBrowseDetailsTest.PNG : json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("ratings_proxy_base_url", base).commit();
        db = AppDatabase.getInstance(app);
        userId = onWorker(() -> db.userDao().insertUser(new UserEntity("Parent", "profil55")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Home");
        playlist.setType("id");
        playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        playlist.setUsername("u");
        playlist.setPassword("p");
        playlist.setActive(true);
        playlist.setAddedDate(new Date());
        playlistId = onWorker(() -> db.playlistDao().insertPlaylist(playlist));
        GroupEntity group = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "9", "Drama", "SERIE", userId, true));
        // The fields the Xtream import (IntroPlaylistImportTask.parseSeriesEntry) sets; no release year (tagline).
        SerieEntity serie = new SerieEntity();
        serie.providerId = 301;
        serie.serieId = userId;
        serie.episodeNumber = playlistId;
        serie.updatedAt = group.getId();
        serie.title = "Harbour Lights";
        serie.studio = "9";
        serie.posterUrl = base + "/cover.png";
        serie.language = "7";
        serie.episodeCount = group.getOrder();
        serie.backdropUrl = serie.title;
        onWorker(() -> { db.serieDao().insert(serie); return null; });
        assertTrue(onWorker(() -> SessionManager.getInstance(app).activateSession(userId, playlistId)));

        // The splash opens the series side of the films screen; a click on the series' card opens its details.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "series")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "series")
                .putExtra("fastPath", false);
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(400, () -> films.groupAdapter.items.size() == 1 && films.contentRecycler.findViewHolderForAdapterPosition(0) != null);
        films.contentRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toDetails = shadowOf(films).getNextStartedActivity();
        assertNotNull("a click on the series opens nothing", toDetails);
        assertEquals(SerieDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        return Robolectric.buildActivity(SerieDetailsActivity.class, toDetails).setup().visible().get();
    }

    private static List<String> titles(List<?> items) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : items) {
            out.add(((EpisodeEntity) item).title);
        }
        return out;
    }
}
