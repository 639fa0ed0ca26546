/*
 * Robolectric tests for the profile screen: adding a profile through the editor and the playlist
 * set-up, choosing a profile when the startup screen is the live player guide, and reaching the
 * screen from the launcher entry. Screens are built one by one with Robolectric, and results
 * between them are passed by hand through their shadows. The app database, session manager and
 * shared preferences persist across tests, so each test seeds what it needs. The helpers `row`,
 * `shown` and `waitFor` scroll a list to a row, read the listed names, and poll while idling the
 * main looper.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.adapters.ProfileViewHolder;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Profiles (job 10): on the profile screen the splash opens, the add card opens the profile editor; a name typed
 * and an avatar picked there are saved as a new profile, which goes on to its playlist set-up; once that answers
 * with the profile's playlist, the editor closes and the profile screen lists the new profile, now the active one, first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ProfileSelectionAddProfileTest {

    @Test
    public void aProfileAddedInTheEditorIsStoredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // The database is the app's singleton, which outlives a test: counts are taken relative to what is there.
        int before = onWorker(() -> db.userDao().findAll().size());
        // A second stored profile ensures the screen lists at least one profile besides the add
        // card.
        onWorker(() -> db.userDao().insertUser(new UserEntity("Grandma", "profil55")));

        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class,
                new Intent(app, ProfileSelectionActivity.class)).setup().visible().get();
        // The adapter fills after setup returns, so the test polls until the added profile
        // appears.
        waitFor(() -> selection.profileAdapter.profiles.size() == before + 1);
        assertTrue(shown(selection.profilesRecyclerView).contains("Grandma"));

        // The add card is the last row.
        ProfileViewHolder add = (ProfileViewHolder) row(selection.profilesRecyclerView, before + 1);
        assertEquals(app.getString(R.string.btn_ajouter_profil), add.nameView.getText().toString());
        // The card reacts through its avatar view, so the click goes there and not to the whole
        // row.
        add.avatarView.performClick();
        // getNextStartedActivity removes the intent from the shadow; it is kept because the
        // editor's result is later returned against it.
        Intent toEditor = shadowOf(selection).getNextStartedActivity();
        assertEquals(AddEditProfileActivity.class.getName(), toEditor.getComponent().getClassName());

        AddEditProfileActivity editor = Robolectric.buildActivity(AddEditProfileActivity.class, toEditor)
                .setup().visible().get();
        // More than two avatars are needed so that row 2, clicked below, exists.
        waitFor(() -> editor.avatarAdapter.getItemCount() > 2);
        // The surrounding spaces test trimming: the stored name must be "Teens".
        editor.nameInput.setText("  Teens ");
        row(editor.avatarsList, 2).itemView.performClick();
        editor.saveButton.performClick();
        // Peek leaves the intent in place so the next line can take it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent toPlaylistSetup = shadowOf(editor).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), toPlaylistSetup.getComponent().getClassName());
        // The default -1 is returned when the extra is missing, and the lookup below would then
        // not find the new profile.
        long teensId = toPlaylistSetup.getLongExtra("user_id", -1);
        // Two more than at the start: Grandma and Teens.
        assertEquals(before + 2, (int) onWorker(() -> db.userDao().findAll().size()));
        UserEntity teens = onWorker(() -> db.userDao().findById(teensId));
        assertEquals("Teens", teens.getName());
        // The third avatar in the list (row 2) is expected to be stored as "profil53".
        assertEquals("profil53", teens.getAvatar());

        // The playlist set-up (onboarding, job 4) stores the profile's playlist and answers with its id; the editor
        // then closes with success and the profile screen lists the new profile.
        PlaylistEntity playlist = new PlaylistEntity();
        // The id must match the "new_playlist_id" extra passed with the result below.
        playlist.playlistId = 71;
        playlist.userOwnerId = teensId;
        playlist.name = "Teens TV";
        playlist.type = "m3u";
        playlist.serverUrl = "http://127.0.0.1/teens.m3u";
        onWorker(() -> db.playlistDao().insertPlaylist(playlist));
        // Delivers the playlist set-up's answer to the editor, matched to the request by the same
        // intent.
        shadowOf(editor).receiveResult(toPlaylistSetup, Activity.RESULT_OK,
                new Intent().putExtra("new_playlist_id", 71L).putExtra("new_playlist_name", "Teens TV"));
        // Runs the editor's result handling, which is posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The session switch to the new profile completes after the editor finishes, so it is
        // polled.
        waitFor(() -> SessionManager.getInstance(app).getActiveUserId() == teensId);
        // The two screens were built separately, so the editor's result is handed to the profile
        // screen by hand.
        shadowOf(selection).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> selection.profileAdapter.profiles.size() == before + 2);
        // The new profile is now the active one, which the screen lists first.
        List<String> listed = shown(selection.profilesRecyclerView);
        assertEquals("Teens", listed.get(0));
        assertTrue(listed.contains("Grandma"));
    }

    /** Start screen "live player EPG": a chosen profile opens the guide and the profile screen closes. */
    @Test
    public void aChosenProfileOpensTheLivePlayerGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] up = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        // commit writes synchronously, so the setting is in place before the screen below reads
        // it.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("startup_screen", "live_player_epg").commit();
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class,
                new Intent(app, ProfileSelectionActivity.class)).setup().visible().get();
        waitFor(() -> selection.profileAdapter.profiles.stream().anyMatch(user -> user.getUserId() == up[0]));
        // Finds the seeded user's adapter position; the wait above ensures the loop ends.
        int position = 0;
        while (selection.profileAdapter.profiles.get(position).getUserId() != up[0]) {
            position++;
        }
        ((ProfileViewHolder) row(selection.profilesRecyclerView, position)).avatarView.performClick();
        waitFor(selection::isFinishing);
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // The live player guide setting reaches the main screen as the "navigateTo" extra "epg".
        assertEquals("epg", next.getStringExtra("navigateTo"));
    }

    /** Started as the app starts it, the profile screen shows all its parts whole within the window. */
    @Test
    public void theProfileScreenShowsItsProfilesSideBySide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] up = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        onWorker(() -> db.userDao().insertUser(new UserEntity("Kids", "profil53")));
        onWorker(() -> db.userDao().insertUser(new UserEntity("Guest", "profil55")));
        // Gives the seeded user an active session, so the splash can pass on to the startup
        // screen.
        SessionManager.getInstance(app).switchSession(up[0], up[1], false);
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("startup_screen", "profiles").commit();
        // Reports the device as a TV, which affects how the app starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is resolved from the manifest, so the intent matches the one the
        // system would send.
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().visible().get();
        // The next screen may be started from the splash or from the application context, so both
        // shadows are checked.
        Intent next = JobTestSupport.waitForValue(() -> {
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null ? started : shadowOf(app).getNextStartedActivity();
        });
        assertEquals(ProfileSelectionActivity.class.getName(), next.getComponent().getClassName());
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class, next).setup().visible().get();
        android.view.View screen = selection.getWindow().getDecorView();
        String[] parts = {app.getString(R.string.profile_selection_title), "Home", "Kids", "Guest",
                app.getString(R.string.btn_ajouter_profil), "Manage Profiles"};
        // Polls until every listed text is found whole inside the window's decor view.
        waitFor(() -> java.util.Arrays.stream(parts).allMatch(text -> JobTestSupport.wholeOnScreen(screen, text)));
    }

    /**
     * Collects the shown profile names, skipping the final row (the add card). For example, three
     * profiles and the add card give an item count of 4, and names are read from rows 0 to 2.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(list, i).itemView.findViewById(R.id.tvProfileName)).getText().toString());
        }
        return names;
    }

    /** Scrolls the list to a row, as the D-pad does. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Rows off screen have no view holder until the list scrolls to them and a layout pass
        // runs on the main looper.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not laid out", row);
        return row;
    }

    /**
     * Polls up to 200 times at 25 ms (about five seconds), idling the main looper after each
     * sleep. A final check after the loop fails with "timed out" if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
