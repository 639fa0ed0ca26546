package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import app.epg3.FilmProgressSaver;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;
import films.adapter.FilmViewHolder;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Watch history / continue watching (job 33): a film's progress stored by the player's own saver (FilmProgressSaver,
 * what VideoPlayerActivity.saveAndFinish runs when playback stops); the films screen the splash opens lists that
 * film alone in its history section (premium: the paywall shows while unpaid, then the test grants premium); a click
 * opens its details, whose play action starts the player at the stored position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmWatchHistoryResumeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void storedProgressIsListedInHistoryAndResumesThere() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = seedFilmsAndSession(app, films);
        long userId = ids[0];
        long playlistId = ids[1];

        // Playback of "Night Train" stopped at 30 min of 100: the values saveAndFinish hands to the saver.
        long position = 1_800_000L;
        long duration = 6_000_000L;
        onWorker(() -> {
            new FilmProgressSaver(101, userId, playlistId, app, position, duration, false, System.currentTimeMillis(),
                    VideoPlayerActivity.computeDurationWatched(position, duration), films.get(0)).run();
            return null;
        });
        FilmProgressEntity stored = onWorker(() -> db.filmProgressDao().findFilmProgress(101, userId, playlistId));
        assertNotNull("the saver stored no progress", stored);
        assertEquals(position, stored.getProgress());
        // Over a minute watched: also a history entry, unfinished, in the playlist's continue-watching query.
        List<?> resumable = onWorker(() -> db.watchHistoryDao().findContinueWatching(userId, playlistId));
        assertEquals(1, resumable.size());
        WatchHistoryEntity entry = (WatchHistoryEntity) resumable.get(0);
        assertEquals("MOVIE", entry.contentType);
        assertEquals("101", entry.contentId);
        assertEquals(position, entry.durationWatched);

        // As the splash opens the films section.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2);

        // The history button: behind the paywall while unpaid.
        assertTrue(screen.findViewById(R.id.btnHistory).performClick());
        ShadowLooper.idleMainLooper();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue("no paywall while unpaid", paywall != null && paywall.isShowing());
        assertFalse(screen.historyMode);
        paywall.dismiss();
        grantPremium(app);
        assertTrue(screen.findViewById(R.id.btnHistory).performClick());
        waitFor(() -> screen.historyMode && screen.getHistoryAdapter() != null
                && screen.getHistoryAdapter().items.size() == 1
                && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Night Train", ((FilmEntity) screen.getHistoryAdapter().items.get(0)).title);

        // The clear-history item heading the list (where the focus lands) reads its label within the screen; OK on it
        // asks whether to clear the history.
        android.view.View clearItem = screen.contentRecycler.findViewHolderForAdapterPosition(0).itemView;
        ArrayList<android.view.View> labels = new ArrayList<>();
        clearItem.findViewsWithText(labels, "Clear history", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("the clear-history item shows no label", labels.size() == 1 && labels.get(0).isShown()
                && labels.get(0).getHeight() > 0 && labels.get(0).getGlobalVisibleRect(seen) && seen.bottom <= 540);
        assertTrue(clearItem.requestFocus());
        press(screen, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("OK on the clear-history item asks nothing", ask != paywall && ask.isShowing()
                && wholeOnScreen(ask.getWindow().getDecorView(), "Watch history"));
        ask.dismiss();

        // Its card (after the clear-history header) opens the details; their play action resumes at the position.
        FilmViewHolder card = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(1);
        assertEquals("Night Train", card.nameLabel.getText().toString());

        // Focused, the card of a film without details asks the playlist's server (here with credentials) for them
        // and stores them in the film's row.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (String.valueOf(exchange.getRequestURI().getQuery()).contains("action=get_vod_info")
                    ? "{\"info\":{\"plot\":\"A night ride\",\"genre\":\"Drama\"},\"movie_data\":{\"stream_id\":101}}"
                    : "{\"user_info\":{\"auth\":1}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            onWorker(() -> {
                PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
                playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
                playlist.username = "u";
                playlist.setPassword("p");
                db.playlistDao().savePlaylist(playlist);
                return null;
            });
            assertTrue(card.itemView.requestFocus());
            waitFor(() -> "A night ride".equals(call(() -> db.filmDao().findFilm(101, userId, playlistId).imageUrl)));
        } finally {
            server.stop(0);
        }
        shadowOf(screen).getNextStartedActivity();
        card.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on the history card opens nothing", toDetails);
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        details.playButton.performClick();
        Intent[] toPlayer = new Intent[1];
        waitFor(() -> (toPlayer[0] = shadowOf(details).peekNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity.class.getName(), toPlayer[0].getComponent().getClassName());
        assertEquals(101, toPlayer[0].getIntExtra("filmId", -1));
        assertEquals(position, toPlayer[0].getLongExtra("start_position", 0L));
        assertTrue(toPlayer[0].getBooleanExtra("should_resume", false));

        // A long press on play offers the watched options; "reset progress" (premium, granted) clears the stored
        // position and the film's history entry, so nothing is left to continue.
        assertTrue(details.playButton.performLongClick());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitFor(() -> call(() -> db.watchHistoryDao().findContinueWatching(userId, playlistId).isEmpty()));
        assertTrue(onWorker(() -> db.filmProgressDao().findFilmProgress(101, userId, playlistId)).isDeleted);
    }
}
