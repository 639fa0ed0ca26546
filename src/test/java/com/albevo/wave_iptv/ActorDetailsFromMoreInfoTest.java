package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.film;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.FilmViewHolder;
import app.ratings.FeatureFlags;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Actor details (job 30) from a film's more-info screen (job 28): the metadata proxy is the test's server on
 * 127.0.0.1 (setting "ratings_proxy_base_url"); the film with TMDB id 550 opens its details from the films grid, its
 * premium "more info" button (the test's grant) opens the more-info screen, whose cast tab lists the server's credits side by side; a click on the cast row
 * opens the actor screen, which shows the person's biography and lists the person's films (the server's credits) that the playlist holds.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ActorDetailsFromMoreInfoTest {

    @Test
    public void aCastRowOpensTheActorWithTheFilmsThePlaylistHolds() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.matches("/3/movie/\\d+/credits")
                    ? "{\"cast\":[{\"id\":5,\"name\":\"Ada Stone\",\"character\":\"Mara\"},"
                            + "{\"id\":6,\"name\":\"Ben Reed\",\"character\":\"Tom\"}],\"crew\":[]}"
                    : path.matches("/3/person/\\d+") ? "{\"id\":5,\"name\":\"Ada Stone\",\"biography\":\"Born by the sea." + "\\nShe sailed on.".repeat(9) + "\"}"
                    : path.matches("/3/person/\\d+/movie_credits")
                    ? "{\"cast\":[{\"id\":550,\"title\":\"Sea Story\",\"release_date\":\"2001-05-04\",\"character\":\"Mara\"}]}"
                    : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("IPTVPrefs", 0).edit()
                    .putString("ratings_proxy_base_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            long[] ids = seedFilmsAndSession(app, new ArrayList<>());
            AppDatabase db = AppDatabase.getInstance(app);
            GroupEntity action = onWorker(() -> db.groupDao().getOrCreateGroup(ids[1], "7", "Action", "VOD", ids[0], true));
            FilmEntity sea = film(104, "Sea Story", ids[0], ids[1], action.getId(), 3);
            sea.trailerUrl = "550";
            onWorker(() -> { db.filmDao().insertFilms(new ArrayList<>(List.of(sea))); return null; });

            Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")
                    .putExtra("networkConnected", true).putExtra("focusTarget", "films").putExtra("fastPath", false);
            FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
            waitFor(() -> screen.groupAdapter.items.size() == 3 && screen.contentRecycler.findViewHolderForAdapterPosition(2) != null);
            for (int i = 0; i < 3; i++) {
                FilmViewHolder holder = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(i);
                if ("Sea Story".equals(holder.nameView.getText().toString())) holder.itemView.performClick();
            }
            Intent toDetails = shadowOf(screen).getNextStartedActivity();
            FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
            waitFor(() -> details.findViewById(R.id.btnMoreInfo).isShown());
            grantPremium(app); // "more info" stands behind the premium gate
            details.findViewById(R.id.btnMoreInfo).performClick();
            waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
            Intent toMoreInfo = shadowOf(details).getNextStartedActivity();
            assertNotNull("more info opens nothing", toMoreInfo);
            assertEquals(ContentMoreInfoActivity.class.getName(), toMoreInfo.getComponent().getClassName());

            ContentMoreInfoActivity moreInfo = Robolectric.buildActivity(ContentMoreInfoActivity.class, toMoreInfo).setup().visible().get();
            assertEquals("Cast & crew", ((Button) moreInfo.findViewById(R.id.tab_film_technical_summary)).getText().toString());
            RecyclerView cast = moreInfo.findViewById(R.id.rvFilmOptions);
            waitFor(() -> cast.findViewHolderForAdapterPosition(0) != null);
            RecyclerView.ViewHolder row = cast.findViewHolderForAdapterPosition(0);
            assertEquals("Ada Stone", ((TextView) row.itemView.findViewById(R.id.tvPersonName)).getText().toString());
            // Each person is one card wide: the second stands whole on screen beside the first.
            waitFor(() -> wholeOnScreen(cast, "Ben Reed"));
            // The trailers tab, clicked while the focus is on a cast card (as a pointer clicks), takes
            // the focus once its list shows; the cast tab then lists the people again.
            Button trailers = moreInfo.findViewById(R.id.tab_film_technical_video);
            assertTrue(row.itemView.requestFocus());
            trailers.performClick();
            waitFor(() -> trailers.isFocused() && cast.getAdapter() != moreInfo.peopleAdapter);
            moreInfo.findViewById(R.id.tab_film_technical_summary).performClick();
            waitFor(() -> cast.getAdapter() == moreInfo.peopleAdapter && cast.findViewHolderForAdapterPosition(0) != null);
            row = cast.findViewHolderForAdapterPosition(0);
            // "See all" opens the tab's people in the grid overlay.
            moreInfo.findViewById(R.id.btnUpdateContent).performClick();
            waitFor(() -> moreInfo.rowGridOverlay.root.isShown());
            row.itemView.performClick();
            Intent toActor = shadowOf(moreInfo).getNextStartedActivity();
            assertNotNull("a cast row opens nothing", toActor);
            assertEquals(ActorDetailsActivity.class.getName(), toActor.getComponent().getClassName());

            ActorDetailsActivity actor = Robolectric.buildActivity(ActorDetailsActivity.class, toActor).setup().visible().get();
            assertEquals("Ada Stone", ((TextView) actor.findViewById(R.id.tvActorName)).getText().toString());
            waitFor(() -> actor.bioView.isShown() && actor.bioView.getText().toString().startsWith("Born by the sea."));
            // The actor's films that the playlist holds are listed.
            RecyclerView credits = actor.findViewById(R.id.rvActorCredits);
            waitFor(() -> credits.isShown() && shows(credits, "Sea Story"));
            // Below the long biography, the film card that has the focus is scrolled whole into the window.
            View card = credits.findFocus();
            Rect seen = new Rect();
            assertTrue("the focused film card is cut off", card != null && card.getHeight() > 0 && card.getGlobalVisibleRect(seen)
                    && seen.height() == card.getHeight() && seen.bottom <= actor.getWindow().getDecorView().getHeight());
        } finally {
            resetPremium(RuntimeEnvironment.getApplication());
            server.stop(0);
        }
    }

    /**
     * A credit the server gives without a release date (an upcoming title) whose film the playlist holds is listed on
     * the actor screen too; the screen is opened with the extras the search screen gives it.
     */
    @Test
    public void theActorListsAnUndatedCredit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int free;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("ratings_proxy_base_url", "http://127.0.0.1:" + free).commit();
        // The metadata base is read once per process: after the other case its proxy's port stays in use, so the
        // server takes that port.
        int port = java.net.URI.create(FeatureFlags.baseUrl).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.matches("/3/person/\\d+") ? "{\"id\":7,\"name\":\"Cy Hale\",\"biography\":\"Born inland.\"}"
                    : path.matches("/3/person/\\d+/movie_credits")
                    ? "{\"cast\":[{\"id\":552,\"title\":\"Storm Coast\",\"character\":\"Kai\"}]}"
                    : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            long[] ids = seedFilmsAndSession(app, new ArrayList<>());
            AppDatabase db = AppDatabase.getInstance(app);
            GroupEntity action = onWorker(() -> db.groupDao().getOrCreateGroup(ids[1], "7", "Action", "VOD", ids[0], true));
            FilmEntity storm = film(105, "Storm Coast", ids[0], ids[1], action.getId(), 3);
            storm.trailerUrl = "552";
            onWorker(() -> { db.filmDao().insertFilms(new ArrayList<>(List.of(storm))); return null; });

            Intent toActor = new Intent(app, ActorDetailsActivity.class).putExtra("extra_actor_id", "7")
                    .putExtra("extra_actor_name", "Cy Hale").putExtra("extra_search_user_id", ids[0])
                    .putExtra("extra_search_playlist_id", ids[1]).putExtra("extra_search_playlist_ids", new long[] {ids[1]});
            ActorDetailsActivity actor = Robolectric.buildActivity(ActorDetailsActivity.class, toActor).setup().visible().get();
            waitFor(() -> actor.bioView.isShown() && actor.bioView.getText().toString().startsWith("Born inland."));
            RecyclerView credits = actor.findViewById(R.id.rvActorCredits);
            waitFor(() -> credits.isShown() && shows(credits, "Storm Coast"));
        } finally {
            server.stop(0);
        }
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
