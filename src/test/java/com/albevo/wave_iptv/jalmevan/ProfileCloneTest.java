package com.albevo.wave_iptv.jalmevan;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.adapters.ProfileViewHolder;
import app.jalmevan.CloneEvent;
import app.jalmevan.CloneManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Profile clone (job 11): the profile screen's clone button opens the wizard; its steps done, the new profile holds the
 * source's playlist and its hidden group; while the clone runs another screen that starts is sent back to the wizard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ProfileCloneTest {

    @Test
    public void theCloneHoldsTheSourcesPlaylistAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        long[] ids = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        onWorker(() -> {
            sql.execSQL("INSERT INTO groups (id, playlistId, userId, originalName, type) VALUES (5, ?, ?, 'News', 'live')", new Object[]{ids[1], ids[0]});
            sql.execSQL("INSERT INTO group_visibility (userId, groupId, isVisible) VALUES (?, 5, 0)", new Object[]{ids[0]});
            return null;
        });
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class,
                new Intent(app, ProfileSelectionActivity.class)).setup().visible().get();
        waitFor(() -> selection.profileAdapter.profiles.stream().anyMatch(user -> user.getUserId() == ids[0]));
        int position = 0;
        while (selection.profileAdapter.profiles.get(position).getUserId() != ids[0]) {
            position++;
        }
        selection.profilesRecyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // The focused profile shows its edit, delete and clone icons drawn whole; the add card shows none, nor
        // the profile once focus has left it; DOWN from the avatar reaches clone, and OK asks to confirm the clone.
        ProfileViewHolder home = (ProfileViewHolder) selection.profilesRecyclerView.findViewHolderForAdapterPosition(position);
        View root = selection.getWindow().getDecorView();
        // The screen's own first focus (the active profile, 200 ms after the list loads) is let pass; then the user moves to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.avatarView.requestFocus());
        waitFor(() -> iconShown(home.editButton) && iconShown(home.deleteButton) && iconShown(home.cloneButton));
        press(root, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        ProfileViewHolder add = (ProfileViewHolder) selection.profilesRecyclerView.findContainingViewHolder(root.findFocus());
        waitFor(() -> add != home && !home.iconsLayout.isShown() && !add.iconsLayout.isShown());
        press(root, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        for (int i = 0; i < 3; i++) press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertTrue(home.cloneButton.isFocused() && iconShown(home.cloneButton));
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent open = shadowOf(selection).getNextStartedActivity();
        JalmeVanActivity wizard = Robolectric.buildActivity(JalmeVanActivity.class, open).setup().visible().get();
        waitFor(() -> wizard.playlists.size() == 1);
        for (int step = 0; step < 4; step++) {
            if (step == 3) {
                wizard.findViewById(R.id.cloneEpgReload).performClick();
            }
            wizard.nextButton.performClick();
            ShadowLooper.idleMainLooper();
        }
        // The worker is held so the clone is still running when another screen starts.
        CountDownLatch hold = new CountDownLatch(1);
        CloneManager.worker.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        wizard.nextButton.performClick();
        ProfileSelectionActivity other = Robolectric.buildActivity(ProfileSelectionActivity.class,
                new Intent(app, ProfileSelectionActivity.class)).setup().get();
        assertEquals(JalmeVanActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // The action button, now cancel, asks to confirm the cancel; the user goes on with the clone.
        wizard.nextButton.performClick();
        assertTrue(wizard.dialog != null && wizard.dialog.isShowing());
        wizard.dialog.findViewById(R.id.btnDialogNegative).performClick();
        hold.countDown();
        waitFor(() -> ((CloneEvent) CloneManager.state.getValue()).kind == 5);

        UserEntity clone = onWorker(() -> db.userDao().findById(CloneManager.lastStarted));
        assertEquals(app.getString(R.string.clone_default_name, "Home"), clone.name);
        assertFalse(clone.clonePending);
        PlaylistEntity playlist = onWorker(() -> db.playlistDao().findByUser(clone.getUserId()).get(0));
        assertEquals("Test", playlist.name);
        assertEquals("http://127.0.0.1:9/list.m3u", playlist.serverUrl);
        long hidden = onWorker(() -> {
            try (android.database.Cursor c = sql.query("SELECT COUNT(*) FROM group_visibility v JOIN groups g ON g.id = v.groupId"
                    + " WHERE v.userId = ? AND v.isVisible = 0 AND g.originalName = 'News' AND g.playlistId = ?", new Object[]{clone.getUserId(), playlist.playlistId})) {
                c.moveToFirst();
                return c.getLong(0);
            }
        });
        assertEquals(1L, hidden);
    }

    /** The icon shows an image and lies whole within the window. */
    private static boolean iconShown(ImageView icon) {
        Rect seen = new Rect();
        return icon.isShown() && icon.getDrawable() != null && icon.getHeight() > 0 && icon.getGlobalVisibleRect(seen)
                && seen.height() == icon.getHeight() && seen.width() == icon.getWidth();
    }
}
