/*
 * Tests for the playlist management screen, run against a real database and activity under
 * Robolectric. Each test first stores one profile with playlists News (active, order 0) and Sports
 * (order 1) and activates a session on News, all on a worker thread. It then opens the screen and
 * waits until both rows appear. Rows are read by scrolling each adapter position into view,
 * because only bound rows can be inspected. One test deletes Sports and checks both the database
 * and the list. The other tries to delete News and checks that the refusal dialog is fully inside
 * the window.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Playlist management: with two playlists of one profile stored as the import stores them, the
 * screen the profile menu opens lists both; deleting the one that is not active through its row's
 * delete button and the confirmation dialog removes its row from the database and from the list.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlaylistManagementActivityTest {
    /**
     * Runs the setup inserts and the session activation off the main thread. storeNewsAndSports
     * blocks on get(), so a failure there reaches the test as an ExecutionException.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Test
    public void listsBothPlaylistsAndDeletesTheInactiveOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // Holds {userId, News id, Sports id}, in that order.
        long[] ids = storeNewsAndSports(app, db);
        RecyclerView list = openScreen(app);
        assertEquals(List.of("News", "Sports"), shownNames(list));

        // Sports was stored inactive, so its delete button leads to the confirmation dialog and
        // not to the refusal.
        rowOf(list, "Sports").findViewById(R.id.btnDeletePlaylist).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnDialogPositive).performClick();

        // Waits for both the database count and the shown list to reach one. Checking only one of
        // them could pass before the other has caught up.
        waitFor(() -> call(() -> db.playlistDao().findByUser(ids[0]).size()) == 1 && shownNames(list).size() == 1);
        assertEquals(List.of("News"), shownNames(list));
        List<PlaylistEntity> left = call(() -> db.playlistDao().findByUser(ids[0]));
        assertEquals(ids[1], left.get(0).getPlaylistId());
        assertNull(call(() -> db.playlistDao().findByKey(ids[2])));
        assertEquals(ids[1], SessionManager.getInstance(app).getSession().Y);
    }

    @Test
    public void refusingToDeleteTheActivePlaylistShowsTheWholeDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeNewsAndSports(app, AppDatabase.getInstance(app));
        RecyclerView list = openScreen(app);

        // News is the active playlist, so the delete is refused with a dialog that names it.
        rowOf(list, "News").findViewById(R.id.btnDeletePlaylist).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        // Lets the dialog's pending layout run before its views are measured below.
        ShadowLooper.idleMainLooper();
        View window = refused.getWindow().getDecorView();
        TextView title = refused.findViewById(R.id.dialogTitle);
        TextView message = refused.findViewById(R.id.dialogMessage);
        TextView ok = refused.findViewById(R.id.btnDialogPositive);
        assertEquals(app.getString(R.string.dialog_impossible_supprimer_playlist_active), title.getText().toString());
        assertEquals(app.getString(R.string.dialog_impossible_supprimer_playlist_active_message, "News"), message.getText().toString());
        assertEquals("OK", ok.getText().toString());
        // Each view must be shown, have a non-zero size, and span rows 0 to the window's height.
        // At mdpi one dp is one pixel, so the h540dp qualifier caps the window at 540 px.
        for (View v : new View[] {title, message, ok}) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(at[1] >= 0 && at[1] + v.getHeight() <= window.getHeight() && window.getHeight() <= 540);
        }
    }

    /** As the import does: a profile, its playlists News (active) and Sports in display order, then the session. */
    private long[] storeNewsAndSports(Application app, AppDatabase db) throws Exception {
        long[] ids = io.submit(() -> {
            UserEntity user = new UserEntity();
            user.setName("Home");
            user.setAvatar("profil55");
            long userId = db.userDao().insertUser(user);
            long news = db.playlistDao().insertPlaylist(playlist(userId, "News", 0));
            long sports = db.playlistDao().insertPlaylist(playlist(userId, "Sports", 1));
            // A false return stops setup at once, so no test runs without an active session.
            if (!SessionManager.getInstance(app).activateSession(userId, news)) throw new AssertionError("session");
            return new long[] {userId, news, sports};
        }).get();
        ShadowLooper.idleMainLooper(); // the session's posted ids land, as long before the screen opens
        return ids;
    }

    private static RecyclerView openScreen(Application app) throws Exception {
        PlaylistManagementActivity screen = Robolectric.buildActivity(PlaylistManagementActivity.class,
                new Intent(app, PlaylistManagementActivity.class)).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rvPlaylistsManagement);
        // Returns only once both stored playlists are bound, so every test starts from the
        // complete list.
        waitFor(() -> shownNames(list).size() == 2);
        return list;
    }

    private static PlaylistEntity playlist(long userId, String name, int order) {
        PlaylistEntity p = new PlaylistEntity();
        p.setUserOwnerId(userId);
        p.setName(name);
        p.setType("M3U");
        p.setServerUrl("http://127.0.0.1:9/" + name.toLowerCase() + ".m3u");
        // Only the playlist with order 0 is marked active: News is active and Sports is not.
        p.setActive(order == 0);
        p.setDisplayOrder(order);
        p.setAddedDate(new Date());
        return p;
    }

    /** The names of the rows the list lays out, scrolling to each in turn (a row is taller than the screen). */
    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Loops over the adapter's count rather than the child count. A position whose holder is
        // still missing after scrolling is skipped, so the result can be shorter than the count,
        // which is what the waits compare against.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            TextView name = row == null ? null : row.findViewById(R.id.tvPlaylistName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static View rowAt(RecyclerView list, int position) {
        // The scroll is applied on the next layout pass. Idling the looper first lets that pass
        // bind the holder before findViewHolderForAdapterPosition looks it up.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            TextView t = row == null ? null : row.findViewById(R.id.tvPlaylistName);
            if (t != null && name.contentEquals(t.getText())) return row;
        }
        // Throws rather than returning null, so a missing row fails with its name instead of a
        // later NullPointerException.
        throw new AssertionError("no row " + name);
    }
}
