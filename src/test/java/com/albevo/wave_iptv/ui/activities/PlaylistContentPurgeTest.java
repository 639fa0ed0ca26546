package com.albevo.wave_iptv.ui.activities;

import static com.albevo.wave_iptv.JobTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import account.SessionManager;
import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Playlist content management: with channels and films of the active playlist stored as the import
 * stores them, the screen the playlist settings' "manage content" button opens measures both; the films row's delete asks
 * for confirmation first and, once confirmed, the playlist's films are gone and its channels stay, and the rows
 * show the new counts; the playlist's state and progress rows go with the delete. The hub's General section shows
 * the counts too.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlaylistContentPurgeTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    @Test
    public void deletingFilmsRemovesThemAndKeepsTheChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
        long[] ids = call(() -> {
            long userId = db.userDao().insertUser(new UserEntity("Home", "profil55"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setUserOwnerId(userId);
            playlist.setName("Home list");
            playlist.setType("M3U");
            playlist.setServerUrl("http://127.0.0.1:9/list.m3u");
            playlist.setActive(true);
            playlist.setAddedDate(new Date());
            long playlistId = db.playlistDao().insertPlaylist(playlist);
            GroupEntity live = db.groupDao().getOrCreateGroup(playlistId, "m3u_news", "News", "LIVE", userId, true);
            ArrayList<ChaineTVEntity> channels = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 100 + i;
                channel.playlistId = userId;
                channel.sourceId = playlistId;
                channel.setName("News " + i);
                channel.streamUrl = "http://127.0.0.1:9/live/" + i + ".ts";
                channel.groupName = live.originalName;
                channel.lastSeen = live.id;
                channel.setEpgName(live.categoryId);
                channels.add(channel);
            }
            db.chaineTVDao().insertAll(channels);
            GroupEntity vod = db.groupDao().getOrCreateGroup(playlistId, "7", "Action", "VOD", userId, true);
            ArrayList<FilmEntity> films = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                FilmEntity film = new FilmEntity();
                film.type = 200 + i;
                film.title = "Film " + i;
                film.originalTitle = "http://127.0.0.1:9/movie/" + i + ".mp4";
                film.startTime = userId;
                film.endTime = playlistId;
                film.fileSize = vod.getId();
                films.add(film);
            }
            db.filmDao().insertFilms(films);
            // A state and a progress row of the playlist, which the delete's data step clears.
            for (String table : new String[] {"playlist_state", "playlist_progress"}) {
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO " + table
                        + " (userId, playlistId, updatedAt) VALUES (?, ?, 1)", new Object[] {userId, playlistId});
            }
            if (!SessionManager.getInstance(app).activateSession(userId, playlistId)) throw new AssertionError("session");
            return new long[] {userId, playlistId};
        });
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows("chaines_tv", ids));
        assertEquals(3, rows("films", ids));

        // The settings hub's playlist page; its "manage content" button (PlaylistSettingsClickListener kind 3) opens the screen.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The hub's General section counts the same content, each under its own label.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_GENERAL, 0));
        TextView films = hub.findViewById(R.id.tvFilmsCount), channels = hub.findViewById(R.id.tvChannelsCount);
        waitFor(() -> app.getString(R.string.text_films_format, "3").contentEquals(films.getText())
                && app.getString(R.string.text_chaines_tv_format, "2").contentEquals(channels.getText()));
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PLAYLIST, 0));
        ShadowLooper.idleMainLooper();
        Fragment page = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("playlist settings not shown: " + page, page instanceof PlaylistSettingsFragment);
        assertTrue(page.requireView().findViewById(R.id.btnManageContent).performClick());
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertNotNull("manage content opens nothing", opened);
        assertEquals(PlaylistContentManagementActivity.class.getName(), opened.getComponent().getClassName());
        PlaylistContentManagementActivity screen = Robolectric.buildActivity(PlaylistContentManagementActivity.class, opened)
                .setup().visible().get();
        ViewGroup contentRows = screen.findViewById(R.id.layoutContentManagementRows);
        // Rows in on-screen order: channels, films, series, guide; their buttons are usable once no measurement runs.
        waitFor(() -> contentRows.getChildCount() == 4 && "3".contentEquals(count(contentRows.getChildAt(1)))
                && "2".contentEquals(count(contentRows.getChildAt(0)))
                && contentRows.getChildAt(1).findViewById(R.id.btnRuntimeRowAction).isEnabled());

        // At 960x540 the remote's DOWN reaches the films row's Delete, which the screen scrolls into view whole.
        View delete = contentRows.getChildAt(1).findViewById(R.id.btnRuntimeRowAction);
        View root = screen.getWindow().getDecorView();
        // Where the window's first focus lands depends on how far the measurement got by the first frame: start at the top.
        assertTrue(screen.findViewById(R.id.btnContentManagementChangePlaylist).requestFocus());
        for (int i = 0; i < 10 && !delete.isFocused(); i++) press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        Rect seen = new Rect();
        assertTrue("DOWN never reaches the films row's Delete", delete.isFocused());
        assertTrue("the films row's Delete is not shown whole", delete.getHeight() > 0 && delete.getGlobalVisibleRect(seen)
                && seen.height() == delete.getHeight() && seen.bottom <= root.getHeight());
        delete.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // Nothing is deleted before the confirmation.
        assertEquals(3, rows("films", ids));
        assertEquals(1, rows("playlist_state", ids));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The rows are measured again: no films, the channels kept.
        waitFor(() -> rows("films", ids) == 0 && !screen.isFinishing() && "0".contentEquals(count(contentRows.getChildAt(1))));
        assertEquals(2, rows("chaines_tv", ids));
        assertEquals(0, rows("playlist_state", ids) + rows("playlist_progress", ids));
        assertEquals("2", count(contentRows.getChildAt(0)).toString());
    }

    private static CharSequence count(View row) {
        return ((TextView) row.findViewById(R.id.tvRuntimeRowCount)).getText();
    }

    private int rows(String table, long[] ids) {
        return call(() -> {
            try (Cursor c = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT COUNT(*) FROM " + table + " WHERE userId = ? AND playlistId = ?", new Object[] {ids[0], ids[1]})) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
    }

    private <T> T call(Callable<T> c) {
        try {
            return io.submit(c).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
