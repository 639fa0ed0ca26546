package com.albevo.wave_iptv.ui.activities;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.content.PlaylistServerUrls;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Alternate server URLs (job 14): a stored Xtream playlist with one server is opened in the
 * playlist editor as the playlist list opens it; its "server URLs" button opens the management
 * screen with the intent the editor builds; a second URL is typed into the editor dialog and kept;
 * the list shows both; Save hands them back to the editor, whose Save (reached with the remote's DOWN
 * and shown whole at 960x540) stores both URLs for the playlist, first one still the active server.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ServerUrlManagementTest {
    private static final String FIRST = "http://127.0.0.1:9";
    private static final String SECOND = "http://127.0.0.1:19";

    @Test
    public void secondServerUrlAddedThroughTheDialogIsListedAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // As the import and the playlist sync store an Xtream playlist: profile, playlist, its URL row, session.
        long playlistId = call(() -> {
            UserEntity user = new UserEntity();
            user.setName("Home");
            user.setAvatar("profil55");
            long userId = db.userDao().insertUser(user);
            PlaylistEntity p = new PlaylistEntity();
            p.setUserOwnerId(userId);
            p.setName("Main");
            p.setType("id");
            p.setServerUrl(FIRST);
            p.setUsername("viewer");
            p.setPassword("s3cret");
            p.setActive(true);
            p.setAddedDate(new Date());
            long id = db.playlistDao().insertPlaylist(p);
            new PlaylistServerUrls(db).ensureServerUrlStored(db.playlistDao().findByKey(id));
            if (!SessionManager.getInstance(app).activateSession(userId, id)) throw new AssertionError("session");
            return id;
        });
        ShadowLooper.idleMainLooper();

        // The playlist list's edit button: EditPlaylistActivity with "playlist_id".
        EditPlaylistActivity editor = Robolectric.buildActivity(EditPlaylistActivity.class,
                new Intent(app, EditPlaylistActivity.class).putExtra("playlist_id", playlistId)).setup().visible().get();
        waitFor(300, () -> editor.viewModel.playlist != null && !editor.serverUrls.isEmpty()
                && Boolean.FALSE.equals(editor.viewModel.isLoading.getValue()));
        editor.findViewById(R.id.btnManageServerUrls).performClick();
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ServerUrlManagementActivity.class.getName(), opened.getComponent().getClassName());

        ServerUrlManagementActivity screen = Robolectric.buildActivity(ServerUrlManagementActivity.class, opened)
                .setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rvServerUrls);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(FIRST), shownUrls(list));

        screen.findViewById(R.id.btnAddServerUrl).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("server_url_editor");
        assertNotNull("Add opened no editor", dialog);
        View form = dialog.requireView();
        ((TextView) form.findViewById(R.id.etServerUrlEditor)).setText(SECOND);
        form.findViewById(R.id.btnSaveServerUrlEditor).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(FIRST, SECOND), shownUrls(list));

        screen.findViewById(R.id.btnSaveServerUrls).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();

        // At 960x540 the remote's DOWN reaches the form's Save, which the form scrolls into view whole.
        View save = editor.findViewById(R.id.btnSave);
        View root = editor.getWindow().getDecorView();
        for (int i = 0; i < 15 && !save.isFocused(); i++) press(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        Rect seen = new Rect();
        assertTrue("DOWN never reaches Save", save.isFocused());
        assertTrue("Save is not shown whole", save.getHeight() > 0 && save.getGlobalVisibleRect(seen)
                && seen.height() == save.getHeight() && seen.bottom <= root.getHeight());
        save.performClick();
        waitFor(300, editor::isFinishing);
        List<String> stored = call(() -> new PlaylistServerUrls(db).getServerUrls(playlistId));
        assertEquals(List.of(FIRST, SECOND), stored);
        assertEquals(FIRST, call(() -> db.playlistDao().findByKey(playlistId)).getServerUrl());
    }

    private static List<String> shownUrls(RecyclerView list) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) urls.add(((TextView) holder.itemView.findViewById(R.id.tvServerUrlValue)).getText().toString());
        }
        return urls;
    }
}
