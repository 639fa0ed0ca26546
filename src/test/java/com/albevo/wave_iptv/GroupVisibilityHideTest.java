package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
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
        resetPremium(app);
    }

    @Test
    public void aHiddenGroupLeavesTheGuide() throws Exception {
        onWorker(() -> { seed(); return null; });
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
        assertTrue(onWorker(() -> AppDatabase.getInstance(app).groupVisibilityDao().findVisibilityByUser(userId)).isEmpty());
        paywall.dismiss();

        // Premium (the test's own grant): the switch turns the group off and it is stored hidden.
        grantPremium(app);
        sport = row(list, 1);
        sport.toggleSwitch.performClick();
        assertFalse(sport.toggleSwitch.isChecked());
        long sportId = groups.get(1).id;
        assertEquals(Boolean.FALSE, waitFor(() -> onWorker(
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
        long[] ids = seedM3uUserAndPlaylist(db);
        userId = ids[0];
        playlistId = ids[1];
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
            channels.add(liveChannel(i, names[i] + " One", group, userId, playlistId));
        }
        db.chaineTVDao().insertAll(channels);
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    /** Room refuses main-thread queries. */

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
