package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.epg3.SidebarItemHolder;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs 2 and 22: with a playlist and its live groups and channels stored as the M3U import stores them, and
 * the startup screen set to the guide ("epg", as the settings store it), the TV start (SplashActivity, as
 * Start launches it) opens MainActivity2, whose EpgFragment lists the stored live groups, each with the count of
 * its stored channels, and selects the first. (The guide's channel rows are not checked: their loads are set apart.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveLaunchTest {
    private long userId;
    private long playlistId;

    @Test
    public void aStoredPlaylistStartsOnTheGuideWithItsChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Thread seed = new Thread(() -> seed(app));
        seed.start();
        seed.join();
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("startup_screen", "epg").commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().visible().get();
        Intent next = waitFor(() -> {
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null ? started : shadowOf(app).getNextStartedActivity();
        });
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("epg", next.getStringExtra("navigateTo"));

        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, next).setup().visible().get();
        RecyclerView groups = waitFor(() -> {
            EpgFragment guide = host.getEpgFragment();
            RecyclerView list = guide != null ? guide.recyclerViewChannelGroups : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2 ? list : null;
        });
        // The group rows as the list binds them: each stored group with the number of its stored channels.
        assertEquals("News 2", waitFor(() -> row(groups, 0, "2")));
        assertEquals("Sport 1", waitFor(() -> row(groups, 1, "1")));
        assertEquals("News", host.getEpgFragment().selectedGroupName);
    }

    /** The row's "name count" once its count reads count, else null. */
    private static String row(RecyclerView list, int position, String count) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        SidebarItemHolder row = (SidebarItemHolder) holder;
        return count.contentEquals(row.groupCount.getText()) ? row.groupName.getText() + " " + count : null;
    }

    /** The user, playlist, LIVE groups and channels, with the fields PlaylistImportTask2's M3U path sets. */
    private void seed(Application app) {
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
        List<ChaineTVEntity> channels = new ArrayList<>();
        String[][] rows = {{"News", "News One"}, {"News", "News Two"}, {"Sport", "Sport One"}};
        GroupEntity[] groups = {group(db, "News", 0), group(db, "Sport", 1)};
        for (int i = 0; i < rows.length; i++) {
            GroupEntity group = groups[rows[i][0].equals("News") ? 0 : 1];
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 100 + i;
            channel.playlistId = userId;
            channel.sourceId = playlistId;
            channel.setName(rows[i][1]);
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

    private GroupEntity group(AppDatabase db, String name, int order) {
        GroupEntity group = new GroupEntity();
        group.setPlaylistId(playlistId);
        group.setCategoryId("m3u_" + name.toLowerCase());
        group.setOriginalName(name);
        group.setCustomName(name);
        group.setOrder(order);
        group.setVisible(true);
        group.setAddedOn(new Date());
        group.setType("LIVE");
        group.userId = userId;
        group.setId(db.groupDao().insertGroup(group));
        return group;
    }

    /** Runs the main looper (and the background work it waits for) until the value shows, at most 20 s of clock. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("nothing shown in time");
        return null;
    }
}
