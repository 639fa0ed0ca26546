package com.albevo.wave_iptv.trakt;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.signInToTrakt;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.epg3.EpisodeAdapter;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Trakt history of an episode (job 42): signed in to Trakt, the user marks episode 3 of season 2 watched from the
 * episode's menu on the series page; the queued Trakt history action carries season 2 and episode 3. A class of its
 * own for the reason TraktQueuedWatchlistTest gives (the view model factory keeps the first test's Application).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TraktEpisodeHistoryTest {
    /**
     * Season "2" holds three episodes numbered 1 to 3. The third, Lanterns with id 9103, is the
     * one marked, so the payload must carry season 2 and episode 3.
     */
    private static final String SERIES_INFO = "{\"info\":{\"name\":\"Harbour Lights\",\"plot\":\"A port town.\"},"
            + "\"episodes\":{\"2\":["
            + "{\"id\":\"9101\",\"episode_num\":1,\"title\":\"Return\",\"container_extension\":\"mkv\",\"season\":2},"
            + "{\"id\":\"9102\",\"episode_num\":2,\"title\":\"Fog\",\"container_extension\":\"mkv\",\"season\":2},"
            + "{\"id\":\"9103\",\"episode_num\":3,\"title\":\"Lanterns\",\"container_extension\":\"mkv\",\"season\":2}]}}";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void episodeMarkedWatchedQueuesTraktHistoryWithItsSeasonAndEpisode() throws Exception {
        // The same base URL goes into the playlist and into trakt_api_base, so one handler answers
        // both.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A URL with no query gives null, which String.valueOf turns into "null" so contains()
            // does not throw.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // The series-info query is tested first, then /sync/ paths, and every other request
            // gets the account answer.
            String json = query.contains("action=get_series_info") ? SERIES_INFO
                    : exchange.getRequestURI().getPath().startsWith("/sync/") ? "[]"
                    : "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"username\":\"u\"},\"server_info\":{}}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            // try-with-resources closes the response body stream once it has been written.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            app.getSharedPreferences("IPTVPrefs", 0).edit().putString("trakt_client_id", "abc123").putString("trakt_client_secret", "s3cret")
                    .putString("trakt_api_base", base).commit();
            AppDatabase db = AppDatabase.getInstance(app);
            // insertUser returns the new row id, which becomes the playlist's owner and the
            // session's user.
            long userId = onWorker(() -> db.userDao().insertUser(new UserEntity("Parent", "profil55")));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setUserOwnerId(userId);
            playlist.setName("Home");
            playlist.setType("id");
            playlist.setServerUrl(base);
            playlist.setUsername("u");
            playlist.setPassword("p");
            playlist.setActive(true);
            playlist.setAddedDate(new Date());
            long playlistId = onWorker(() -> db.playlistDao().insertPlaylist(playlist));
            GroupEntity group = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "9", "Drama", "SERIE", userId, true));
            // The fields take the ids created above: serieId the user id, episodeNumber the
            // playlist id, updatedAt the group id and episodeCount the group's order. Studio "9"
            // repeats the group key passed to getOrCreateGroup.
            SerieEntity serie = new SerieEntity();
            serie.providerId = 301;
            serie.serieId = userId;
            serie.episodeNumber = playlistId;
            serie.updatedAt = group.getId();
            serie.title = "Harbour Lights";
            serie.studio = "9";
            serie.posterUrl = "";
            serie.language = "7";
            serie.episodeCount = group.getOrder();
            serie.backdropUrl = serie.title;
            serie.setExternalId("1399"); // the series' TMDB id
            onWorker(() -> { db.serieDao().insert(serie); return null; });
            // activateSession's boolean result must be true before the screens are opened.
            assertTrue(onWorker(() -> SessionManager.getInstance(app).activateSession(userId, playlistId)));
            signInToTrakt(app, userId);

            Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "series").putExtra("networkConnected", false)
                    .putExtra("focusTarget", "series").putExtra("fastPath", false);
            FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
            // Waits for exactly one group and for its first item to be laid out before clicking
            // it.
            waitFor(400, () -> films.groupAdapter.items.size() == 1 && films.contentRecycler.findViewHolderForAdapterPosition(0) != null);
            films.contentRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The click starts the details screen, and its intent is taken from the list screen's
            // queue to build it.
            SerieDetailsActivity details = Robolectric.buildActivity(SerieDetailsActivity.class, shadowOf(films).getNextStartedActivity())
                    .setup().visible().get();
            RecyclerView rail = details.episodesRecycler;
            waitFor(400, () -> rail.getAdapter() instanceof EpisodeAdapter && rail.getAdapter().getItemCount() == 3);
            rail.scrollToPosition(2); // the user scrolls the rail to the third episode
            // Also waits until the details screen reports that it can sync with Trakt, before the
            // long press.
            waitFor(400, () -> rail.findViewHolderForAdapterPosition(2) != null && details.canSyncWithTrakt());
            EpisodeEntity third = (EpisodeEntity) ((EpisodeAdapter) rail.getAdapter()).episodes.get(2);
            assertEquals("Lanterns", third.title);

            // The episode's menu (a long press), its first row "mark watched", then the confirmation (premium: at once).
            assertTrue(rail.findViewHolderForAdapterPosition(2).itemView.performLongClick());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Waits for at least one row, then requires exactly one, so a duplicate queued action
            // would fail the test.
            waitFor(400, () -> !queued(db, userId).isEmpty());
            List<TraktActionQueueEntity> rows = queued(db, userId);
            assertEquals(1, rows.size());
            assertEquals("TV", rows.get(0).contentType);
            JSONObject payload = new JSONObject(rows.get(0).payloadJson);
            assertEquals(2, payload.getInt("seasonNumber"));
            assertEquals(3, payload.getInt("episodeNumber"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Wraps the checked exception from onWorker so the method can be called inside the waitFor
     * lambda.
     */
    private static List<TraktActionQueueEntity> queued(AppDatabase db, long userId) {
        try {
            return onWorker(() -> db.traktActionQueueDao().findByActionType(userId, "MARK_WATCHED"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
