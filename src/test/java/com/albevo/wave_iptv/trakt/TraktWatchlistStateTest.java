/*
 * The test serves Trakt replies from an HTTP server on the loopback address, points the app's
 * Trakt preferences at it, seeds a signed-in user, and walks from the films screen into a film's
 * details. The films screen's click starts the details activity, and that started intent is built
 * into the details screen, so the film's extras reach it unchanged. The test then polls until
 * action 203 carries the remove label, both in the adapter's item and on the bound view. The label
 * and row helpers find an action by its id in the adapter. The server is stopped in a finally
 * block, so a failed wait does not leave it listening.
 */
package com.albevo.wave_iptv.trakt;

import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedTraktFilmUser;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import films.adapter.ActionAdapter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Trakt watchlist state on the film details screen (jobs.md row 42): signed in, the screen asks the watchlist of a
 * server on 127.0.0.1 for the film, and its watchlist action offers to remove the film that the server lists. A class
 * of its own for the reason TraktQueuedWatchlistTest gives (the view model factory keeps the first test's Application).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TraktWatchlistStateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void detailsWatchlistActionShowsTheServersState() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress() when the
        // base URL is written; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path is answered with status 200. Only the movie watchlist path gets the one Night
        // Train entry; any other path gets an empty JSON array, so other requests see an empty
        // list rather than an error.
        server.createContext("/", exchange -> {
            String out = exchange.getRequestURI().getPath().equals("/sync/watchlist/movies")
                    ? "[{\"movie\":{\"title\":\"Night Train\",\"year\":2020,\"ids\":{\"trakt\":76,\"tmdb\":601}}}]" : "[]";
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the string length, and the
            // headers must be sent before the body is written; close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // commit writes synchronously, so the client settings and the base URL are stored
            // before any activity reads them; mode 0 is MODE_PRIVATE.
            app.getSharedPreferences("IPTVPrefs", 0).edit().putString("trakt_client_id", "abc123").putString("trakt_client_secret", "s3cret")
                    .putString("trakt_api_base", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            AppDatabase db = AppDatabase.getInstance(app);
            long[] ids = seedTraktFilmUser(app);
            long userId = ids[0];

            FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, new Intent(app, FilmsActivity.class)
                    .putExtra("initialContentType", "films").putExtra("networkConnected", false).putExtra("focusTarget", "films")
                    .putExtra("fastPath", false)).setup().visible().get();
            // The click below needs a bound view holder at position 1, so the wait covers the
            // binding as well as the item count.
            waitFor(() -> films.groupAdapter.items.size() == 2 && films.contentRecycler.findViewHolderForAdapterPosition(1) != null);
            films.contentRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
            FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, shadowOf(films).getNextStartedActivity())
                    .setup().visible().get();
            RecyclerView actions = details.actionsList;
            String remove = app.getString(R.string.trakt_action_watchlist_remove);
            // The label turns to the remove text only once the server's watchlist has been read,
            // and the row must also be bound for the view check that follows.
            waitFor(400, () -> remove.equals(label(actions, 203L)) && actions.findViewHolderForAdapterPosition(row(actions, 203L)) != null);
            assertEquals(remove, label(actions, 203L));
            // The action button shows the label that the user reads.
            assertEquals(remove, ((TextView) actions.findViewHolderForAdapterPosition(row(actions, 203L)).itemView).getText().toString());
        } finally {
            // A delay of 0 closes the server at once, and the finally block runs it even when a
            // wait or an assertion fails.
            server.stop(0);
        }
    }

    /**
     * The result is null when no action has this id, so the equals test in the wait is simply
     * false until the action appears.
     */
    private static String label(RecyclerView actions, long id) {
        int row = row(actions, id);
        return row < 0 ? null : ((ActionAdapter) actions.getAdapter()).getItem(row).label;
    }

    private static int row(RecyclerView actions, long id) {
        ActionAdapter adapter = (ActionAdapter) actions.getAdapter();
        // This is a linear scan by id. A null adapter, before the list has one set, and an id that
        // is not present both end with -1.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == id) return i;
        }
        return -1;
    }
}
