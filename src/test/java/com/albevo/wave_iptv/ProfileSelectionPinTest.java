package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import account.EpisodeActionDaoImpl;
import account.SessionManager;
import app.adapters.ProfileViewHolder;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Parental lock (job 12): a PIN is created and a profile locked in the settings' security section; on the profile screen a PIN-locked profile is not opened when its card is chosen; the
 * PIN is asked for, a wrong PIN leaves the profile closed and only the right one opens it (its session starts and
 * the startup screen opens).
 */
// AppSandboxRunner: the PIN dialog reads its field through the app's helper kotlin.collections.unsigned.CommonHelpers, which
// plain Robolectric leaves outside its sandbox (a host limit).
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ProfileSelectionPinTest {

    @Test
    public void aLockedProfileOpensOnlyWithItsPin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long kids = onWorker(() -> db.userDao().insertUser(new UserEntity("Kids", "profil53")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.playlistId = 72;
        playlist.userOwnerId = kids;
        playlist.name = "Kids TV";
        playlist.type = "m3u";
        playlist.serverUrl = "http://127.0.0.1/kids.m3u";
        onWorker(() -> db.playlistDao().insertPlaylist(playlist));
        // In the settings' security section the PIN row creates the PIN, then the Kids row's switch locks the profile.
        EpisodeActionDaoImpl pins = EpisodeActionDaoImpl.getInstance(app);
        JobTestSupport.grantPremium(app);
        PreferencesFragment prefs;
        try {
            SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                    .setup().visible().get();
            ShadowLooper.idleMainLooper();
            assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
            ShadowLooper.idleMainLooper();
            prefs = (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            RecyclerView locks = prefs.requireView().findViewById(R.id.rvProfileLocks);
            waitFor(() -> locks.getAdapter().getItemCount() > 0);
            assertTrue(prefs.requireView().findViewById(R.id.layoutProfilePinManage).performClick());
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.editTextCreatePin)).setText("1234");
            ((EditText) create.findViewById(R.id.editTextConfirmPin)).setText("1234");
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !create.isShowing());
            int row = 0;
            while (((UserEntity) prefs.pendingItems.get(row)).getUserId() != kids) {
                row++;
            }
            // The rows lie in the folded security section: laid out here as the open section lays them out, again
            // while the section's reload after the new PIN (PreferencesAction kind 8) has not yet bound them.
            final int lockRow = row;
            waitFor(() -> {
                locks.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
                locks.layout(0, 0, 600, 600);
                locks.scrollToPosition(lockRow);
                ShadowLooper.idleMainLooper();
                return locks.findViewHolderForAdapterPosition(lockRow) != null;
            });
            locks.findViewHolderForAdapterPosition(row).itemView.performClick();
            waitFor(() -> pins.isProfileLocked(kids));
        } finally {
            JobTestSupport.resetPremium(app);
        }
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class,
                new Intent(app, ProfileSelectionActivity.class)).setup().visible().get();
        waitFor(() -> selection.profileAdapter.profiles.stream().anyMatch(user -> user.getUserId() == kids));
        assertTrue(selection.profileAdapter.lockedUserIds.contains(kids));

        // Choosing the locked profile's card asks for the PIN and opens nothing.
        int position = 0;
        while (selection.profileAdapter.profiles.get(position).getUserId() != kids) {
            position++;
        }
        selection.profilesRecyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        ProfileViewHolder card = (ProfileViewHolder) selection.profilesRecyclerView.findViewHolderForAdapterPosition(position);
        assertEquals("Kids", card.nameView.getText().toString());
        card.avatarView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pinField = pinDialog.findViewById(R.id.editTextPin);

        pinField.setText("0000");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(pinDialog.isShowing());
        assertTrue(pins.isProfileLocked(kids));
        assertTrue(SessionManager.getInstance(app).getActiveUserId() != kids);
        assertNull(shadowOf(selection).peekNextStartedActivity());

        pinField.setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SessionManager.getInstance(app).getActiveUserId() == kids);
        assertTrue(!pinDialog.isShowing());
        assertTrue(!pins.isProfileLocked(kids));
        assertEquals(72L, SessionManager.getInstance(app).getActivePlaylistId());
        // The opened profile goes on to the startup screen ("last" by default: the films screen) and this one closes.
        waitFor(selection::isFinishing);
        assertEquals(FilmsActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
