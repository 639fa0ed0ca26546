package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import account.SessionManager;
import app.epg3.FilmViewHolder;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Films (jobs 27, 28): with a playlist's film group stored as the import stores it, the films screen the splash
 * opens ("initialContentType" films) lists the group in its rail and its films in the grid; a click on a film opens
 * the details screen, which shows that film's title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmsBrowseDetailsTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Test
    public void storedFilmsAreListedAndAClickOpensTheirDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = onWorker(() -> db.userDao().insertUser(new UserEntity("Parent", "profil55")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Home");
        playlist.setType("m3u");
        playlist.setServerUrl("http://127.0.0.1/list.m3u");
        playlist.setActive(true);
        playlist.setAddedDate(new Date());
        long playlistId = onWorker(() -> db.playlistDao().insertPlaylist(playlist));
        GroupEntity group = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "7", "Action", "VOD", userId, true));
        ArrayList<FilmEntity> films = new ArrayList<>();
        films.add(film(101, "Night Train", userId, playlistId, group.getId(), 2));
        films.add(film(102, "Blue Harbour", userId, playlistId, group.getId(), 1));
        onWorker(() -> { db.filmDao().insertFilms(films); return null; });
        assertTrue(onWorker(() -> SessionManager.getInstance(app).activateSession(userId, playlistId)));

        // As the splash opens the films section.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals(1, screen.filmsAdapter.getItemCount());
        // Newest first from the group's query, then by name (the screen's default order, "nom").
        assertEquals(List.of("Blue Harbour", "Night Train"), titles(screen.groupAdapter.items));

        FilmViewHolder second = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(1);
        assertEquals("Night Train", second.nameView.getText().toString());
        second.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on a film opens nothing", toDetails);
        assertEquals(FilmDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the details screen closed", !details.isFinishing());
        TextView title = details.findViewById(R.id.tvFilmTitle);
        assertEquals("Night Train", title.getText().toString());
    }

    private static FilmEntity film(int id, String title, long userId, long playlistId, long groupId, int added) {
        FilmEntity film = new FilmEntity();
        film.type = id;
        film.title = title;
        film.originalTitle = "http://127.0.0.1/movie/u/p/" + id + ".mp4";
        film.startTime = userId;
        film.endTime = playlistId;
        film.fileSize = groupId;
        film.setGenre("Action");
        film.episodeCount = added;
        return film;
    }

    private static List<String> titles(List<?> items) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : items) {
            out.add(((FilmEntity) item).title);
        }
        return out;
    }

    private <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }
}
