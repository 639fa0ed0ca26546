/*
 * The test seeds a user, a playlist, a live group and one channel. It opens the settings hub,
 * reaches group management and clicks its tab at position 3, then captures the intent started for
 * result. That intent is built twice: once signed out, to check the screen stays uninitialised,
 * and once after sign-in. The signed-in screen then drives the create dialogs, the grid tap, the
 * live section and the remote's focus moves. Database reads run through offMain, while idle and
 * waitFor drive the main looper so UI work and background results arrive. The userId and
 * playlistId fields are set by seed and read by the later assertions.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.adapter.CustomGroupViewHolder;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Custom groups (jobs.md row 19): the settings hub's group management opens the custom group screen from its
 * tab 1003. Signed out, the screen asks for the sign-in and shows no groups; once the test signs in (the
 * FirebaseAuth stand-in's test call), the user creates a LIVE group "Favs" through the create button, the type
 * dialog and the name dialog, then taps the channel "News One" in the content grid: the group and its entry are
 * stored, and the screen's live section lists the group, its card counting the channel.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CustomGroupCreateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These fields are written on the executor's thread; Future.get in offMain returns only after
     * seed ends, so the test thread sees the values.
     */
    private long userId;
    private long playlistId;

    @After
    public void signOut() {
        // Signing out after the test leaves the next one starting signed out.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void createGroupAndAddChannel() throws Exception {
        // offMain blocks until seed has finished, so the data and the session exist before the hub
        // is created.
        offMain(() -> { seed(); return null; });
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        idle();
        // The menu call returns true only when the groups item was handled; the idle after it runs
        // the fragment transaction before the container is read.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_GROUPS, 0));
        idle();
        Fragment groups = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("group management not shown: " + groups, groups instanceof GroupManagementFragment);
        // laidOut forces a 600 by 600 layout so the tab list has view holders to click.
        RecyclerView tabs = laidOut(((GroupManagementFragment) groups).tabRecyclerView);
        assertTrue(tabs.findViewHolderForAdapterPosition(3).itemView.performClick());
        idle();
        // The same captured intent is used for both instances of the custom group screen below.
        ShadowActivity.IntentForResult opened = shadowOf(hub).getNextStartedActivityForResult();
        assertNotNull("the custom group screen is not started", opened);
        assertEquals(CustomGroupManagementActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Signed out: the screen does not set up its views.
        CustomGroupManagementActivity locked = Robolectric.buildActivity(CustomGroupManagementActivity.class, opened.intent)
                .setup().get();
        idle();
        assertFalse("signed out: no group screen", locked.getUiInitialized());

        FirebaseAuth.getInstance().signInForTest("user-1", false);
        // A new instance is built from the same intent, so its setup runs with the user signed in.
        CustomGroupManagementActivity screen =
                Robolectric.buildActivity(CustomGroupManagementActivity.class, opened.intent).setup().visible().get();
        idle();
        assertTrue(screen.getUiInitialized());
        // The tutorial dialog, if shown, would otherwise be what getLatestDialog returns in place
        // of the type and name dialogs.
        dismissTutorial();

        // Create: type dialog (LIVE), then the name dialog.
        assertTrue(screen.createGroupButton.performClick());
        idle();
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) typeDialog.findViewById(R.id.rgDialogGroupType)).check(R.id.rbDialogTypeLive);
        assertTrue(typeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) nameDialog.findViewById(R.id.dialogInputEditText)).setText("Favs");
        assertTrue(nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // The query returns null until the group exists, which makes waitFor keep polling. A group
        // matches on its custom name, or on its original name when there is no custom name.
        GroupEntity favs = waitFor(() -> offMain(() -> {
            for (GroupEntity g : AppDatabase.getInstance(app).groupDao().getGroupsForUser(userId)) {
                if ("Favs".equals(g.customName != null ? g.customName : g.originalName)) return g;
            }
            return null;
        }));
        assertEquals("LIVE", favs.type);
        // The result is true or null, because waitFor treats only null as not ready. The wait
        // lasts until the screen has selected the new group, so the grid tap adds the channel to
        // it.
        waitFor(() -> screen.getSelectedGroupId() != null && screen.getSelectedGroupId() == favs.id ? true : null);

        // The channel in the content grid, tapped through its own row.
        RecyclerView grid = waitFor(() -> {
            RecyclerView rv = laidOut(screen.contentRecycler);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        assertTrue(row.itemView.performClick());
        List<CustomGroupEntryEntity> entries = waitFor(() -> {
            List<CustomGroupEntryEntity> e = offMain(() -> AppDatabase.getInstance(app).customGroupEntryDao().getEntriesForGroup(favs.id));
            return e.isEmpty() ? null : e;
        });
        assertEquals(1, entries.size());
        // 100 is the id given to the seeded channel.
        assertEquals(100L, entries.get(0).contentId);
        assertEquals("LIVE", entries.get(0).contentType);
        assertEquals(playlistId, entries.get(0).playlistId);
        assertEquals(userId, entries.get(0).userId);

        // The screen's live section lists the new group.
        RecyclerView live = laidOut(screen.liveGroupsRecycler);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals(1, live.getAdapter().getItemCount());
        assertEquals("Favs", screen.liveGroupsAdapter.items.get(0).getName());
        assertEquals(favs.id, screen.liveGroupsAdapter.items.get(0).getId());
        // Its card counts the channel just added.
        String oneItem = app.getResources().getQuantityString(R.plurals.custom_groups_item_count, 1, 1);
        TextView meta = waitFor(() -> {
            TextView m = ((CustomGroupViewHolder) laidOut(screen.liveGroupsRecycler).findViewHolderForAdapterPosition(0)).getMetaView();
            return m.getText().toString().contains(oneItem) ? m : null;
        });
        assertEquals(View.VISIBLE, meta.getVisibility());

        // With the remote: UP leaves the search field (its blur listener) for the group buttons, and DOWN
        // walks on to the group card, which the page scrolls on screen whole.
        View root = screen.getWindow().getDecorView();
        screen.liveGroupsRecycler.requestLayout(); // the lists go back to the page's layout from laidOut's
        screen.contentRecycler.requestLayout();
        // search_src_text is the text field inside the SearchView.
        assertTrue(screen.searchView.findViewById(R.id.search_src_text).requestFocus());
        press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        assertTrue("UP leaves the search field for Rename", screen.renameGroupButton.isFocused());
        // DOWN is pressed at most 10 times, stopping as soon as focus is inside the live group
        // list.
        for (int i = 0; i < 10 && !screen.liveGroupsRecycler.hasFocus(); i++) press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        View card = root.findFocus();
        Rect seen = new Rect();
        assertTrue("DOWN never reaches the group card", screen.liveGroupsRecycler.hasFocus());
        // The card counts as shown whole when its visible rectangle is as tall as the card and
        // ends within the window's height.
        assertTrue("the group card is not shown whole", card.getHeight() > 0 && card.getGlobalVisibleRect(seen)
                && seen.height() == card.getHeight() && seen.bottom <= root.getHeight());
    }

    /** A remote key: an arrow the screen leaves unused moves focus as the framework does. */
    private static void press(View root, int key, int direction) throws Exception {
        // When no view handles ACTION_DOWN, focus moves to the next view in that direction from
        // the focused one. ACTION_UP is always sent. waitFor(() -> true) then returns after one
        // 100 ms step of the main looper.
        View focused = root.findFocus();
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key))) focused.focusSearch(direction).requestFocus(direction);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        waitFor(() -> true);
    }

    private void dismissTutorial() {
        idle();
        // The dialog is dismissed only when one exists and is still showing; idling on both sides
        // lets it appear and then go.
        android.app.Dialog tutorial = ShadowDialog.getLatestDialog();
        if (tutorial != null && tutorial.isShowing()) tutorial.dismiss();
        idle();
    }

    /** The user, playlist, one live group and its channel, with the fields the M3U import sets (as LiveLaunchTest). */
    private void seed() {
        AppDatabase db = AppDatabase.getInstance(app);
        UserEntity user = new UserEntity();
        user.setName("Home");
        user.setAvatar("profil55");
        userId = db.userDao().insertUser(user);
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Test");
        playlist.setType("M3U");
        playlist.setServerUrl("http://127.0.0.1:9/list.m3u");
        playlist.setActive(true);
        playlist.setDisplayOrder(0);
        playlist.setAddedDate(new Date());
        playlistId = db.playlistDao().insertPlaylist(playlist);
        GroupEntity group = new GroupEntity();
        group.setPlaylistId(playlistId);
        group.setCategoryId("m3u_news");
        group.setOriginalName("News");
        group.setCustomName("News");
        group.setOrder(0);
        group.setVisible(true);
        group.setAddedOn(new Date());
        group.setType("LIVE");
        group.userId = userId;
        // The inserted id is put back on the group, so the channel below takes the group's real
        // id.
        group.setId(db.groupDao().insertGroup(group));
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = 100;
        channel.playlistId = userId;
        channel.sourceId = playlistId;
        channel.setName("News One");
        channel.streamUrl = "http://127.0.0.1:9/live/0.ts";
        channel.groupName = group.originalName;
        channel.lastSeen = group.id;
        channel.setEpgName(group.categoryId);
        channel.quality = group.order;
        channel.previousNumber = 0;
        channel.lastPosition = 0;
        // The value is the current time in seconds since the epoch, cast to int.
        channel.position = (int) (System.currentTimeMillis() / 1000);
        List<ChaineTVEntity> channels = new ArrayList<>();
        channels.add(channel);
        db.chaineTVDao().insertAll(channels);
        // The session switch runs last, after the user and playlist rows exist.
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Both sizes are exactly 600 pixels, and the layout sits at the origin. It holds until the
        // page lays the list out again.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        return rv;
    }

    /** Room refuses main-thread queries. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // get() blocks until the work ends and wraps any exception it threw in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() {
        // idle runs the tasks already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        // Each of up to 100 polls moves the main looper's clock on by 100 ms and then sleeps 20 ms
        // of real time, so background threads can finish. After 100 null results the test fails;
        // the return after fail only satisfies the compiler.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.call();
            if (result != null) return result;
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
