/*
 * Pushes a film marked watched to Trakt history and reads Trakt lists back into the profile. An
 * HttpServer on the loopback address keeps a history array: POST /sync/history appends each posted
 * movie, and GET /sync/history/movies returns it, so what the app pushes is what it later reads.
 * The watchlist is a fixed single movie. The test seeds a film user, clicks action 204 on the
 * film's details screen and waits for a pending queue row. It then runs Sync now from the Trakt
 * settings and checks the success toast, the pushed TMDB id and the stored HISTORY and WATCHLIST
 * snapshots.
 */
package com.albevo.wave_iptv.trakt;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedTraktFilmUser;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import films.adapter.ActionAdapter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Trakt list sync (jobs.md row 42): signed in, a film marked watched on its details screen is queued (the immediate
 * push stands behind the signature check, in force here) and Sync now on the Trakt settings sends it to the history
 * of a server on 127.0.0.1; the history that server then gives back, and its watchlist with its rating, are stored as
 * the profile's Trakt sections.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TraktListSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void watchedFilmReachesTheHistoryAndTheWatchlistComesBack() throws Exception {
        // Written by the handler for each push and echoed back on the history read; the test also
        // inspects it directly after the sync.
        JSONArray history = new JSONArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String in = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Any path not matched below answers an empty JSON array.
            String out = "[]";
            try {
                if (path.equals("/sync/history")) {
                    JSONArray movies = new JSONObject(in).getJSONArray("movies");
                    for (int i = 0; i < movies.length(); i++) {
                        JSONObject m = movies.getJSONObject(i);
                        // Each posted movie becomes one history entry holding its watched_at and,
                        // under movie, its ids.
                        history.put(new JSONObject().put("watched_at", m.getString("watched_at")).put("movie", new JSONObject().put("ids", m.getJSONObject("ids"))));
                    }
                    // A push of one movie answers {"added":{"movies":1}}.
                    out = "{\"added\":{\"movies\":" + movies.length() + "}}";
                } else if (path.equals("/sync/history/movies")) {
                    out = history.toString();
                } else if (path.equals("/sync/watchlist/movies")) {
                    // One watchlist movie with rating 8.4 and TMDB id 602, which the snapshot
                    // assertions at the end expect.
                    out = "[{\"movie\":{\"title\":\"Blue Harbour\",\"year\":2021,\"rating\":8.4,\"ids\":{\"trakt\":77,\"tmdb\":602}}}]";
                }
            } catch (Exception e) {
                // Errors still return status 200, with the exception text as the body.
                out = e.toString();
            }
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            app.getSharedPreferences("IPTVPrefs", 0).edit().putString("trakt_client_id", "abc123").putString("trakt_client_secret", "s3cret")
                    .putString("trakt_api_base", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            AppDatabase db = AppDatabase.getInstance(app);
            // ids[0] is the seeded user, whose queue and snapshots are checked.
            long[] ids = seedTraktFilmUser(app);
            long userId = ids[0];

            FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, new Intent(app, FilmsActivity.class)
                    .putExtra("initialContentType", "films").putExtra("networkConnected", false).putExtra("focusTarget", "films")
                    .putExtra("fastPath", false)).setup().visible().get();
            // Waits for two groups and for the item at position 1 to be laid out, since that item
            // is the one clicked.
            waitFor(() -> films.groupAdapter.items.size() == 2 && films.contentRecycler.findViewHolderForAdapterPosition(1) != null);
            films.contentRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
            FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, shadowOf(films).getNextStartedActivity())
                    .setup().visible().get();
            RecyclerView actions = details.actionsList;
            // The watchlist action (203) shows once the screen has read the profile's Trakt state.
            waitFor(() -> row(actions, 203L) >= 0 && actions.findViewHolderForAdapterPosition(row(actions, 204L)) != null);
            // Clicking action 204 is the step that must leave a pending Trakt action for the user.
            actions.findViewHolderForAdapterPosition(row(actions, 204L)).itemView.performClick();
            // hasPending is polled until the user's queue holds a pending action.
            waitFor(() -> queued(db, userId));

            SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
            hub.openTraktOrPrivaVia(true);
            ShadowLooper.idleMainLooper();
            // Reuses the sign-in test's search for the Trakt settings fragment.
            Fragment trakt = TraktDeviceSignInTest.waitForTrakt(hub);
            // The count is taken first so that toasts shown earlier cannot satisfy the wait for
            // the sync toast.
            int toasts = ShadowToast.shownToastCount();
            trakt.requireView().findViewById(R.id.btnTraktSyncNow).performClick();
            waitFor(400, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app.getString(R.string.trakt_sync_success),
                    ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text)).getText().toString());

            // The first history entry holds the pushed film's TMDB id as the server recorded it,
            // which shows the queued action was sent.
            assertEquals("601", history.getJSONObject(0).getJSONObject("movie").getJSONObject("ids").getString("tmdb"));
            List<TraktSectionSnapshotEntity> seen = onWorker(() -> db.traktSectionSnapshotDao().findSnapshots(userId, "MOVIE", "HISTORY"));
            // Snapshot item keys take the form "tmdb:" followed by the id, here 601.
            assertEquals("tmdb:601", seen.get(0).itemKey);
            List<TraktSectionSnapshotEntity> watchlist = onWorker(() -> db.traktSectionSnapshotDao().findSnapshots(userId, "MOVIE", "WATCHLIST"));
            assertEquals(1, watchlist.size());
            assertEquals("Blue Harbour", watchlist.get(0).title);
            // A zero delta is used because the stored rating is compared with the same 8.4 literal
            // the server sent.
            assertEquals(8.4, watchlist.get(0).traktRating, 0.0);
        } finally {
            server.stop(0);
        }
    }

    private static boolean queued(AppDatabase db, long userId) {
        try {
            return onWorker(() -> db.traktActionQueueDao().hasPending(userId, Long.MAX_VALUE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the adapter position of the action with the given id, or -1 when there is no adapter
     * yet or no such action, which keeps waitFor polling.
     */
    private static int row(RecyclerView actions, long id) {
        ActionAdapter adapter = (ActionAdapter) actions.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == id) return i;
        }
        return -1;
    }
}
