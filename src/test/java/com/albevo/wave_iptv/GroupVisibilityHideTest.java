package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;
import account.SessionManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.ItemSnapshot;
import app.epg3.SettingsViewHolder;
import app.epg3.SidebarItemHolder;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 21, group visibility: with a playlist and three live groups stored as the M3U import stores them, the
 * settings hub's group visibility entry opens GroupVisibilityFragment; on its TV tab the user turns one group's
 * switch off. Unpaid, the paywall shows and nothing is stored; once the test grants premium, the switch stores the
 * group as hidden, and the guide (MainActivity2 opened as the splash opens it) lists only the other two groups.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GroupVisibilityHideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long userId;
    private long playlistId;
    private final List<GroupEntity> groups = new ArrayList<>();

    @After
    public void dropGrant() {
        PremiumManager.getInstance(app).resetPremium(false);
    }

    @Test
    public void aHiddenGroupLeavesTheGuide() throws Exception {
        offMain(() -> { seed(); return null; });
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        idle();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_GROUP_VISIBILITY, 0));
        idle();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("group visibility not shown: " + shown, shown instanceof GroupVisibilityFragment);
        GroupVisibilityFragment screen = (GroupVisibilityFragment) shown;

        // The TV tab (films, series, TV), picked through its own row.
        RecyclerView tabs = laidOut(screen.tabRecyclerView);
        assertTrue(tabs.findViewHolderForAdapterPosition(2).itemView.performClick());
        GroupVisibilityListFragment list = waitFor(() -> screen.listFragment.items.size() == 3 ? screen.listFragment : null);
        assertEquals("Sport", list.items.get(1).title);

        // Unpaid: the paywall shows, the switch goes back on, nothing is stored.
        SettingsViewHolder sport = row(list, 1);
        assertTrue(sport.toggleSwitch.isChecked());
        sport.toggleSwitch.performClick();
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
        assertTrue(sport.toggleSwitch.isChecked());
        assertTrue(offMain(() -> AppDatabase.getInstance(app).groupVisibilityDao().findVisibilityByUser(userId)).isEmpty());
        paywall.dismiss();

        // Premium (the test's own grant): the switch turns the group off and it is stored hidden.
        PremiumManager.getInstance(app).grantPremium(null, "lifetime", null, true, null);
        sport = row(list, 1);
        sport.toggleSwitch.performClick();
        assertFalse(sport.toggleSwitch.isChecked());
        long sportId = groups.get(1).id;
        assertEquals(Boolean.FALSE, waitFor(() -> offMain(
                () -> AppDatabase.getInstance(app).groupVisibilityDao().findVisibilityByUser(userId).get(sportId))));
        ItemSnapshot stored = list.items.get(1);
        assertFalse(stored.enabled);

        // The guide, opened as the splash opens it, lists the two groups left.
        Intent guide = new Intent(app, MainActivity2.class).putExtra("navigateTo", "epg").putExtra("fromSplash", true);
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, guide).setup().visible().get();
        RecyclerView shownGroups = waitFor(() -> {
            EpgFragment epg = host.getEpgFragment();
            RecyclerView rv = epg != null ? epg.recyclerViewChannelGroups : null;
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        assertEquals(2, shownGroups.getAdapter().getItemCount());
        assertEquals("News", groupName(shownGroups, 0));
        assertEquals("Kids", groupName(shownGroups, 1));
    }

    private static SettingsViewHolder row(GroupVisibilityListFragment list, int position) {
        RecyclerView rv = laidOut(list.groupRecyclerView);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return (SettingsViewHolder) holder;
    }

    private static String groupName(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((SidebarItemHolder) holder).groupName.getText().toString();
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        return rv;
    }

    /** The user, playlist and three LIVE groups with a channel each, with the fields the M3U import sets (as LiveLaunchTest). */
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
        String[] names = {"News", "Sport", "Kids"};
        List<ChaineTVEntity> channels = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            GroupEntity group = new GroupEntity();
            group.setPlaylistId(playlistId);
            group.setCategoryId("m3u_" + names[i].toLowerCase());
            group.setOriginalName(names[i]);
            group.setCustomName(names[i]);
            group.setOrder(i);
            group.setVisible(true);
            group.setAddedOn(new Date());
            group.setType("LIVE");
            group.userId = userId;
            group.setId(db.groupDao().insertGroup(group));
            groups.add(group);
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 100 + i;
            channel.playlistId = userId;
            channel.sourceId = playlistId;
            channel.setName(names[i] + " One");
            channel.streamUrl = "http://127.0.0.1:9/live/" + i + ".ts";
            channel.groupName = group.originalName;
            channel.lastSeen = group.id;
            channel.setEpgName(group.categoryId);
            channel.quality = group.order;
            channel.previousNumber = i;
            channel.lastPosition = i;
            channel.position = (int) (System.currentTimeMillis() / 1000);
            channels.add(channel);
        }
        db.chaineTVDao().insertAll(channels);
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    /** Room refuses main-thread queries. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("nothing shown in time");
        return null;
    }
}
