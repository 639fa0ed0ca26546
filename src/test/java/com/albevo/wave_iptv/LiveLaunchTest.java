package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.StringUtils;
import app.playback.PlaybackParams;
import app.epg3.GuideScheduleUtils;
import com.albevo.wavetvplayer.R;
import account.SessionManager;
import app.epg3.SidebarItemHolder;
import com.albevo.wave_iptv.entity.GroupEntity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs 2, 22 and 23: with a playlist and its live groups and channels stored as the M3U import stores them, and
 * the startup screen set to the guide ("epg", as the settings store it), the TV start (SplashActivity, as
 * Start launches it) opens MainActivity2, whose EpgFragment lists the stored live groups, each with the count of
 * its stored channels, and selects the first, whose channel rows show with the programme airing now, from the
 * programmes stored as the XMLTV refresh stores them; a click on a programme plays its channel in the guide's player; clicking another group's row shows that group's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveLaunchTest {
    static long userId;
    static long playlistId;

    @Test
    public void aStoredPlaylistStartsOnTheGuideWithItsChannels() throws Exception {
        MainActivity2 host = openGuide();
        RecyclerView groups = host.getEpgFragment().recyclerViewChannelGroups;
        // The group rows as the list binds them: each stored group with the number of its stored channels.
        assertEquals("News 2", waitForValue(() -> row(groups, 0, "2")));
        assertEquals("Sport 1", waitForValue(() -> row(groups, 1, "1")));
        assertEquals("News", host.getEpgFragment().selectedGroupName);

        // Job 22: the selected group's channel rows, each with the programme airing now from the stored guide.
        View root = host.getEpgFragment().getView();
        assertEquals(List.of("1 · News One|News at Now", "2 · News Two|Morning Talk"), waitForValue(() -> rows(root, 2)));
        // Job 23: the grid lays a row's programmes out at their times: the next one starts where the airing one ends.
        ViewGroup first = ((RecyclerView) root.findViewById(R.id.programguide_grid)).getChildAt(0).findViewById(R.id.row);
        ProgramGuideItemView airing = item(first, "News at Now"), next = item(first, "Late News");
        assertEquals(airing.getSchedule().endsAtMillis, next.getSchedule().startsAtMillis);
        assertEquals(GuideScheduleUtils.rangeWidth(airing.getSchedule().startsAtMillis, next.getSchedule().startsAtMillis),
                next.getLeft() - airing.getLeft());
        // A click on a channel's programme plays that channel in the guide's player.
        airing.performClick();
        PlaybackParams playing = waitForValue(() -> host.getEpgFragment().getPlaybackViewModel().selectedChannel.getValue());
        assertEquals(List.of("http://127.0.0.1:9/live/0.ts", "100", "News One"), List.of(playing.videoUrl, playing.channelId, playing.channelName));
        // Another group's row, clicked: the guide shows that group's channels.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("1 · Sport One|Live Match"), waitForValue(() -> rows(root, 1)));
    }

    /**
     * Job 22: from one one-channel group to another, the row shows the new group's channel (name and
     * programme), not the first group's name over the new programmes.
     */
    @Test
    public void aGroupChangeWithTheSameRowCountShowsTheNewGroupsChannel() throws Exception {
        MainActivity2 first = openGuide();
        waitForValue(() -> rows(first.getEpgFragment().getView(), 2));
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        JobTestSupport.onWorker(() -> {
            ChaineTVEntity channel = liveChannel(3, "Old Films", group(db, "Archives", 2), userId, playlistId);
            channel.tvgId = "tv3";
            db.chaineTVDao().insertAll(List.of(channel));
            long now = System.currentTimeMillis();
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, start, stop, "
                    + "playlistId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"tv3", "tv3", "Silent Reel", "",
                    StringUtils.formatEpgTime(now - 600_000L), StringUtils.formatEpgTime(now + 3_000_000L), playlistId, 60});
            return null;
        });
        // The guide opened again lists the three groups.
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, first.getIntent()).setup().visible().get();
        RecyclerView groups = waitForValue(() -> host.getEpgFragment() != null && host.getEpgFragment().recyclerViewChannelGroups != null
                && host.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 3 ? host.getEpgFragment().recyclerViewChannelGroups : null);
        View root = host.getEpgFragment().getView();
        waitForValue(() -> rows(root, 2));
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("1 · Sport One|Live Match"), waitForValue(() -> rows(root, 1)));

        groups.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of("1 · Old Films|Silent Reel"), waitForValue(() -> {
            List<String> shown = rows(root, 1);
            return shown != null && shown.get(0).endsWith("Silent Reel") ? shown : null;
        }));
    }

    /**
     * Job 22: a row is its channel card with the programmes beside it on the same line, the airing
     * programme's title shown whole past the card; the time row's labels stand over the programme times they name.
     */
    @Test
    public void theAiringTitleShowsBesideItsChannelUnderItsTimes() throws Exception {
        MainActivity2 host = openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> rows(root, 2));
        View row = ((RecyclerView) root.findViewById(R.id.programguide_grid)).getChildAt(0);
        View card = row.findViewById(R.id.programguide_channel_container);
        ProgramGuideItemView airing = item(row.findViewById(R.id.row), "News at Now");
        int[] cardAt = new int[2], titleAt = new int[2], airingAt = new int[2];
        card.getLocationOnScreen(cardAt);
        airing.title.getLocationOnScreen(titleAt);
        airing.getLocationOnScreen(airingAt);
        // Same line: the title's top lies within the card; its text starts past the card and is not cut.
        assertTrue(titleAt[1] >= cardAt[1] && titleAt[1] < cardAt[1] + card.getHeight());
        assertTrue(titleAt[0] + airing.title.getTotalPaddingLeft() >= cardAt[0] + card.getWidth());
        assertEquals(1f, airing.title.getAlpha(), 0f);
        assertEquals(0, airing.title.getLayout().getEllipsisCount(0));
        assertTrue(airing.title.getLayout().getLineWidth(0) <= airing.title.getWidth() - airing.title.getTotalPaddingLeft());

        // Each label past the card starts where its half hour lies in the row (within the few pixels that rounding of
        // the slot and programme widths gives).
        ViewGroup times = root.findViewById(R.id.programguide_time_row);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern(
                app.core.AppUtils.getTimeFormatPattern(host)).withLocale(java.util.Locale.getDefault()).withZone(TimeZone.getDefault().toZoneId());
        long start = airing.getSchedule().startsAtMillis, halfHour = 1_800_000L;
        int checked = 0;
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView label = (TextView) times.getChildAt(i);
            int[] at = new int[2];
            label.getLocationOnScreen(at);
            if (at[0] < cardAt[0] + card.getWidth() || at[0] >= root.getWidth()) continue;
            for (long t = start / halfHour * halfHour; t < start + 4 * halfHour; t += halfHour) {
                if (format.format(java.time.Instant.ofEpochMilli(t)).contentEquals(label.getText())) {
                    assertEquals(label.getText().toString(), airingAt[0] + GuideScheduleUtils.rangeWidth(start, t), at[0], 4);
                    checked++;
                }
            }
        }
        assertTrue(checked > 0);
    }

    /**
     * Job 22: the current-time line shows over the whole programme grid, within the airing programme's cell,
     * where now falls under the time row's labels.
     */
    @Test
    public void theCurrentTimeLineStandsAtNowOverTheProgrammes() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity2 host = openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> rows(root, 2));
        RecyclerView grid = root.findViewById(R.id.programguide_grid);
        View line = root.findViewById(R.id.programguide_current_time_indicator), airing = item(grid.getChildAt(0).findViewById(R.id.row), "News at Now");
        int[] lineAt = new int[2], gridAt = new int[2], airingAt = new int[2];
        line.getLocationOnScreen(lineAt);
        grid.getLocationOnScreen(gridAt);
        airing.getLocationOnScreen(airingAt);
        float middle = lineAt[0] + line.getWidth() / 2f;
        assertTrue(line.isShown() && line.getWidth() > 0 && middle > airingAt[0] && middle < airingAt[0] + airing.getWidth());
        assertEquals(List.of(gridAt[1], grid.getHeight()), List.of(lineAt[1], line.getHeight()));
        // Past a label, the line's middle lies where a time between the test's start and now falls.
        ViewGroup times = root.findViewById(R.id.programguide_time_row);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern(
                app.core.AppUtils.getTimeFormatPattern(host)).withLocale(java.util.Locale.getDefault()).withZone(TimeZone.getDefault().toZoneId());
        long after = System.currentTimeMillis(), halfHour = 1_800_000L, slot = before / halfHour * halfHour;
        int checked = 0;
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView label = (TextView) times.getChildAt(i);
            for (long t = slot; t <= slot + halfHour; t += halfHour) {
                if (!format.format(java.time.Instant.ofEpochMilli(t)).contentEquals(label.getText())) continue;
                int[] at = new int[2];
                label.getLocationOnScreen(at);
                assertTrue(label.getText() + ": " + (middle - at[0]), middle - at[0] >= GuideScheduleUtils.rangeWidth(t, before) - 2
                        && middle - at[0] <= GuideScheduleUtils.rangeWidth(t, after) + 2);
                checked++;
            }
        }
        assertTrue(checked > 0);
    }

    /**
     * Job 23: "Show the details" in a programme's options opens its details with the title shown over the
     * programme's backdrop: the programme's own icon is requested (served here) and laid behind the content, at its
     * height.
     */
    @Test
    public void theProgrammeDetailsShowItsTitleOverItsIcon() throws Exception {
        java.util.Set<String> asked = new java.util.concurrent.ConcurrentSkipListSet<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            MainActivity2 host = openGuide();
            EpgFragment guide = host.getEpgFragment();
            waitForValue(() -> rows(guide.getView(), 2));
            JobTestSupport.onWorker(() -> {
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase().execSQL(
                        "UPDATE epg SET icon = ? WHERE title = ?", new Object[] {
                                "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/match.png", "Live Match"});
                return null;
            });
            guide.recyclerViewChannelGroups.findViewHolderForAdapterPosition(1).itemView.performClick();
            waitForValue(() -> rows(guide.getView(), 1));
            View dialog = details(guide, "Live Match");
            waitForValue(() -> dialog.findViewById(R.id.ivProgramDetailsBackdrop).getHeight() > 0 ? dialog : null);
            TextView title = dialog.findViewById(R.id.tvProgramDetailsTitle);
            View content = dialog.findViewById(R.id.programDetailsContent), backdrop = dialog.findViewById(R.id.ivProgramDetailsBackdrop);
            assertEquals("Live Match", title.getText().toString());
            assertTrue(title.isShown() && title.getHeight() > 0);
            assertEquals(List.of(content.getTop(), content.getHeight()), List.of(backdrop.getTop(), backdrop.getHeight()));
            assertEquals(content.getHeight(), dialog.findViewById(R.id.programDetailsBackdropOverlay).getHeight());
            assertEquals("/icons/match.png", waitForValue(() -> asked.isEmpty() ? null : asked.iterator().next()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Job 23: the watch button of a programme's details (opened from its options) plays it in the guide's player: the
     * airing programme its channel live, one that has ended on a catch-up channel its catch-up address.
     */
    @Test
    public void theDetailsWatchButtonPlaysTheProgramme() throws Exception {
        EpgFragment guide = openGuide().getEpgFragment();
        long now = System.currentTimeMillis() / 60_000L * 60_000L;
        JobTestSupport.onWorker(() -> {
            var db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tv_archive = ?, urlStream = ? WHERE id = ?", new Object[] {1, "http://127.0.0.1:9/live/u/p/102.ts", 102});
            db.execSQL("INSERT INTO epg (channel, displayName, title, `desc`, start, stop, playlistId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {"tv2", "tv2", "Early Match", "", StringUtils.formatEpgTime(now - 2_400_000L),
                            StringUtils.formatEpgTime(now - 600_000L), playlistId, 30});
            return null;
        });
        guide.recyclerViewChannelGroups.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForValue(() -> rows(guide.getView(), 1));
        details(guide, "Live Match").findViewById(R.id.btnWatchProgram).performClick();
        PlaybackParams live = waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue());
        assertEquals(List.of("http://127.0.0.1:9/live/u/p/102.ts", "102", "Sport One", false),
                List.of(live.videoUrl, live.channelId, live.channelName, live.isReplayLaunch));
        details(guide, "Early Match").findViewById(R.id.btnWatchProgram).performClick();
        PlaybackParams replay = waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue() != live
                ? guide.getPlaybackViewModel().selectedChannel.getValue() : null);
        assertEquals("http://127.0.0.1:9/streaming/timeshift.php?username=u&password=p&stream=102&start="
                + new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm").format(now - 2_400_000L) + "&duration=30", replay.videoUrl);
        assertEquals(List.of("Sport One", true), List.of(replay.channelName, replay.isReplayLaunch));
    }

    /** The details of the grid's programme titled title, opened with "Show the details" in its options. */
    private static View details(EpgFragment guide, String title) throws Exception {
        chooseOption(guide, title, R.string.ui_afficher_les_details);
        return waitForValue(() -> {
            androidx.fragment.app.Fragment shown = guide.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog");
            View view = shown != null ? shown.getView() : null;
            return view != null && title.contentEquals(((TextView) view.findViewById(R.id.tvProgramDetailsTitle)).getText()) ? view : null;
        });
    }

    /** Long press on the programme titled programme, then the popup's row labelled label. */
    static void chooseOption(EpgFragment guide, String programme, int label) throws Exception {
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        View item = waitForValue(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ViewGroup row = grid.getChildAt(i).findViewById(R.id.row);
                for (int j = 0; j < row.getChildCount(); j++) {
                    TextView title = row.getChildAt(j).findViewById(R.id.title);
                    if (title != null && programme.contentEquals(title.getText())) return row.getChildAt(j);
                }
            }
            return null;
        });
        item.performLongClick();
        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        String text = guide.getString(label);
        waitForValue(() -> {
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView shown = options.getChildAt(i).findViewById(R.id.tvActionLabel);
                if (shown != null && text.contentEquals(shown.getText())) return options.getChildAt(i);
            }
            options.scrollToPosition(options.getAdapter().getItemCount() - 1); // the list shows five rows at most
            return null;
        }).performClick();
    }

    /** Seeds the playlist, its groups, channels and programmes, starts the program and returns the guide's host once its groups show. */
    public static MainActivity2 openGuide() throws Exception {
        return openGuide("epg");
    }

    /** The program started with the given startup screen, "epg" or "mywave_tv" (the guide with TV My Wave over it). */
    public static MainActivity2 openGuide(String startupScreen) throws Exception {
        // The guide shows one local day: the device's zone puts the run's hour at midday, so the programmes seeded
        // around now fall in that day whatever the hour (each test class runs in its own JVM).
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - System.currentTimeMillis() / 3_600_000L % 24)));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Thread seed = new Thread(() -> seed(app));
        seed.start();
        seed.join();
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("startup_screen", startupScreen).commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().visible().get();
        Intent next = waitForValue(() -> {
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null ? started : shadowOf(app).getNextStartedActivity();
        });
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("epg", next.getStringExtra("navigateTo"));

        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, next).setup().visible().get();
        waitForValue(() -> {
            EpgFragment guide = host.getEpgFragment();
            RecyclerView list = guide != null ? guide.recyclerViewChannelGroups : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2 ? list : null;
        });
        return host;
    }

    private static ProgramGuideItemView item(ViewGroup row, String title) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ProgramGuideItemView item = (ProgramGuideItemView) row.getChildAt(i);
            if (title.contentEquals(item.title.getText())) return item;
        }
        throw new AssertionError(title + " not shown");
    }

    /** The guide's channel rows on screen as "channel|programme airing now", once there are count of them, else null. */
    static List<String> rows(View root, int count) {
        RecyclerView grid = root.findViewById(R.id.programguide_grid);
        long now = System.currentTimeMillis();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView name = row.findViewById(R.id.programguide_channel_name);
            ViewGroup programmes = row.findViewById(R.id.row);
            String airing = null;
            for (int j = 0; programmes != null && j < programmes.getChildCount(); j++) {
                View item = programmes.getChildAt(j);
                if (item instanceof ProgramGuideItemView && ((ProgramGuideItemView) item).getSchedule().isCurrentlyAiring()) {
                    airing = ((TextView) item.findViewById(R.id.title)).getText().toString();
                }
            }
            shown.add(name.getText() + "|" + airing);
        }
        return shown.size() == count ? shown : null;
    }

    /** The row's "name count" once its count reads count, else null. */
    private static String row(RecyclerView list, int position, String count) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        SidebarItemHolder row = (SidebarItemHolder) holder;
        return count.contentEquals(row.groupCount.getText()) ? row.groupName.getText() + " " + count : null;
    }

    /** The user, playlist, LIVE groups and channels, with the fields IntroPlaylistImportTask's M3U path sets. */
    private static void seed(Application app) {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = seedM3uUserAndPlaylist(db);
        userId = ids[0];
        playlistId = ids[1];
        List<ChaineTVEntity> channels = new ArrayList<>();
        String[][] rows = {{"News", "News One"}, {"News", "News Two"}, {"Sport", "Sport One"}};
        GroupEntity[] groups = {group(db, "News", 0), group(db, "Sport", 1)};
        for (int i = 0; i < rows.length; i++) {
            GroupEntity group = groups[rows[i][0].equals("News") ? 0 : 1];
            channels.add(liveChannel(i, rows[i][1], group, userId, playlistId));
            channels.get(i).tvgId = "tv" + i;
        }
        db.chaineTVDao().insertAll(channels);
        // The programmes as the XMLTV refresh stores them (UpdateService.EPG_INSERT, times in the stored UTC form).
        long now = System.currentTimeMillis();
        Object[][] programmes = {{"tv0", "News at Now", -1800_000L, 1800_000L}, {"tv0", "Late News", 1800_000L, 5400_000L},
                {"tv1", "Morning Talk", -3600_000L, 3600_000L}, {"tv2", "Live Match", -600_000L, 6600_000L}};
        for (Object[] p : programmes) {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
                    + "playlistId, sourceId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {p[0], p[0], p[1], "",
                    null, StringUtils.formatEpgTime(now + (long) p[2]), StringUtils.formatEpgTime(now + (long) p[3]), playlistId, null,
                    ((long) p[3] - (long) p[2]) / 60_000L});
        }
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    static GroupEntity group(AppDatabase db, String name, int order) {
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

    /** Runs the main looper (and the background work it waits for) until the value shows, at most 20 s of clock. */}
