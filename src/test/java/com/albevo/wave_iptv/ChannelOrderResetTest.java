/*
 * Checks that resetting a reordered group's channels restores the playlist order, both on screen
 * and in storage. seed writes the user, playlist, group and three channels on a worker thread and
 * keeps their ids in fields for the assertions. The test opens the settings hub as a premium user
 * and goes to the channel screen through its menu entry. It selects the group's tab, waits for the
 * three-row list, then presses reset and confirms. waitFor drives the paused main looper between
 * polls; rowName forces a layout so that view holders exist.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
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
 * Job 21, channel order: a group whose channels were reordered (C, B, A over the playlist's A, B, C) shows the reset
 * button on the channel visibility screen; reset and confirm put the rows back in the playlist's order (MultiSortComparator
 * kind 0 in the preload BackgroundTask's reset) and store it. The screen opens from the settings hub's channel
 * management entry.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChannelOrderResetTest {
    /**
     * Set by seed on the worker thread and read on the test thread afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private long userId;
    private long playlistId;
    private long groupId;

    @After
    public void dropGrant() {
        // Removes the premium grant so it cannot carry into other tests.
        resetPremium(app);
    }

    @Test
    public void resetPutsTheChannelsBackInThePlaylistOrder() throws Exception {
        onWorker(() -> { seed(); return null; });
        // Granted after seeding and before the hub is built.
        grantPremium(app);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_CHANNELS, 0));
        ChannelVisibilityManagementFragment screen = waitFor(() -> {
            Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            return shown instanceof ChannelVisibilityManagementFragment ? (ChannelVisibilityManagementFragment) shown : null;
        });
        // The tab exists only once the screen has loaded the seeded group.
        waitFor(() -> screen.findTabIndex(groupId) >= 0 ? true : null);
        RecyclerView tabs = laidOut(screen.tabsRecycler);
        RecyclerView.ViewHolder tab = tabs.findViewHolderForAdapterPosition(screen.findTabIndex(groupId));
        // Clicking only when another group is selected avoids toggling one that is already shown.
        if (screen.selectedGroupId != groupId) {
            tab.itemView.performClick();
        }
        ChannelVisibilityListFragment list = waitFor(() -> {
            Fragment shown = screen.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
            // Requiring all three channels keeps rowName from reading a list that is still partly
            // loaded.
            return shown instanceof ChannelVisibilityListFragment && ((ChannelVisibilityListFragment) shown).channels.size() == 3
                    ? (ChannelVisibilityListFragment) shown : null;
        });
        assertEquals("C Three", rowName(list, 0));
        assertEquals("A One", rowName(list, 2));
        // The button is shown because the stored order differs from the playlist order.
        assertEquals(View.VISIBLE, list.resetOrderButton.getVisibility());

        list.resetOrderButton.performClick();
        // Idling lets the confirmation dialog appear before getLatestDialog reads it.
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "A One".equals(rowName(list, 0)) ? true : null);
        assertEquals("B Two", rowName(list, 1));
        assertEquals("C Three", rowName(list, 2));
        // Once the order matches the playlist, the button hides again.
        assertEquals(View.GONE, list.resetOrderButton.getVisibility());
        List<ChaineTVEntity> stored = onWorker(() -> AppDatabase.getInstance(app).chaineTVDao().findBetween(userId, playlistId, groupId));
        assertEquals("A One", stored.get(0).name);
        // C Three was seeded with previousNumber 0; after the reset it holds 2, its playlist
        // position.
        assertTrue(stored.get(2).previousNumber == 2);
    }

    private static String rowName(ChannelVisibilityListFragment list, int position) {
        RecyclerView rv = laidOut(list.channelList);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Null when the position is not laid out, so callers inside waitFor keep polling.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.textChannelName)).getText().toString();
    }

    /**
     * Forcing a fixed 600 by 600 measure and layout creates view holders, because
     * findViewHolderForAdapterPosition only sees laid-out rows.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        return rv;
    }

    /** A LIVE group whose three channels were reordered: shown order (displayOrder) C, B, A; playlist order A, B, C. */
    private void seed() {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = seedM3uUserAndPlaylist(db);
        userId = ids[0];
        playlistId = ids[1];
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
        // The inserted id is written back into the group before liveChannel receives it, so the
        // channels reference the stored group.
        group.setId(db.groupDao().insertGroup(group));
        groupId = group.id;
        String[] names = {"A One", "B Two", "C Three"};
        List<ChaineTVEntity> channels = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            ChaineTVEntity channel = liveChannel(i, names[i], group, userId, playlistId);
            // A gets 2, B gets 1 and C gets 0, the numbers behind the shown order C, B, A.
            channel.previousNumber = 2 - i;
            channels.add(channel);
        }
        db.chaineTVDao().insertAll(channels);
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper 100 ms, then sleeps 20 ms so
     * worker threads can finish. The first non-null value is returned, and otherwise the test
     * fails after about 20 s of looper time.
     */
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
