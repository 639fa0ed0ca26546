package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.core.StringUtils;
import app.epg3.FullscreenPlaybackAction;
import app.epg3.GuideScheduleUtils;
import app.playback.PlaybackParams;
import com.albevo.wave_iptv.player.LiveChannelPlayerTest;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 24 (the guide's launch): in the guide (started as LiveLaunchTest starts it), a channel played from its
 * programme's watch button and then sent full screen (FullscreenPlaybackAction) opens VideoPlayerActivity on that
 * channel's extras (those LiveChannelPlayerTest plays). On streams the test serves: channel up in that player plays
 * the group's next channel, and (job 26) a past programme of an archive channel plays its catch-up URL in the guide.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideFullscreenTest {
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private final CountDownLatch end = new CountDownLatch(1);
    private HttpServer server;
    private long pastStart;
    private MainActivity2 host;

    @After
    public void stopServer() {
        end.countDown();
        if (server != null) server.stop(0);
        // With its window gone, the guide lays out nothing when a load answers late, in the next test's start.
        if (host != null) host.getWindowManager().removeViewImmediate(host.getWindow().getDecorView());
    }

    @Test
    public void fullscreenOpensThePlayerOnTheChannel() throws Exception {
        host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        String url = "http://127.0.0.1:9/live/0.ts";
        long now = System.currentTimeMillis();
        EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 60_000L, null, url, "100", "News One",
                true, false, false, true);
        PlaybackParams playing = guide.getPlaybackViewModel().selectedChannel.getValue();
        new FullscreenPlaybackAction(guide, guide.currentRequestId, EpgFragment.streamKeyOf(playing), playing, true).invoke();

        Intent started = waitForValue(() -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            while (next != null && !VideoPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(host).getNextStartedActivity();
            }
            return next;
        });
        PlaybackParams extras = PlaybackParams.fromIntent(started);
        assertEquals(url, extras.videoUrl);
        assertEquals("100", extras.channelId);
        assertEquals("News One", extras.channelName);
    }

    /**
     * A programme clicked in the guide plays its channel in the guide's player, which posts the playback's startup
     * watchdog for the channel's stream; the stream (nothing answers on 127.0.0.1:9) shows no first frame, so the
     * watchdog fires after the startup timeout and consumes the pending stream.
     */
    @Test
    public void aStreamWithoutFirstFrameLetsTheStartupTimeoutFire() throws Exception {
        host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ((ViewGroup) grid.getChildAt(0).findViewById(R.id.row)).getChildAt(0).performClick();
        waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue());
        Runnable watchdog = guide.watchdogRunnable;
        assertNotNull(watchdog);
        assertEquals("http://127.0.0.1:9/live/0.ts", guide.pendingUrl);

        ShadowLooper.idleMainLooper(EpgFragment.STARTUP_TIMEOUT_MS - 2_000L, TimeUnit.MILLISECONDS);
        assertSame(watchdog, guide.watchdogRunnable);
        ShadowLooper.idleMainLooper(2_000L, TimeUnit.MILLISECONDS);
        assertNull(guide.watchdogRunnable);
        assertNull(guide.pendingUrl);
    }

    /**
     * OK on the airing programme of the channel playing in the guide, then the overlay's full-screen
     * button: VideoPlayerActivity plays the channel and shows its name; channel up there plays the next channel of
     * its group, whose stream the test serves.
     */
    @Test
    public void channelUpInTheFullScreenPlayerPlaysTheGroupsNextChannel() throws Exception {
        host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        ViewGroup row = rowOnServedStreams(guide);
        View airing = null;
        for (int i = 0; i < row.getChildCount() && airing == null; i++) {
            ProgramGuideItemView item = (ProgramGuideItemView) row.getChildAt(i);
            airing = item.getSchedule().isCurrentlyAiring() ? item : null;
        }
        airing.performClick();
        waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue());
        assertTrue(airing.requestFocus());
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        waitForValue(() -> {
            View button = guide.getView().findViewById(R.id.btnFullscreen);
            return button != null && button.isShown() ? button : null;
        }).performClick();
        Intent started = waitForValue(() -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            while (next != null && !VideoPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(host).getNextStartedActivity();
            }
            return next;
        });

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().visible().get();
        waitForValue(() -> player.currentUrl);
        assertEquals("News One", player.filmNameView.getText().toString());
        player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        waitForValue(() -> requested.contains("/live/u/p/101.ts") ? requested : null);
        assertEquals("101", player.liveChannelId);
        assertEquals("News Two", player.filmNameView.getText().toString());
        player.finish();
    }

    /**
     * Job 26: on a channel with an archive, a click on a programme that ended 100 minutes ago and lasted
     * 90 plays its archive: the guide's player requests the timeshift URL of the programme's own start and duration.
     */
    @Test
    public void aPastProgrammeOnAnArchiveChannelPlaysItsCatchupUrl() throws Exception {
        host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        ViewGroup row = rowOnServedStreams(guide);
        // The programmes lie at their times: the row is dragged two hours back to the past programme.
        ((RecyclerView) row).scrollBy(-GuideScheduleUtils.toPixels(2 * 3_600_000L), 0);
        ShadowLooper.idleMainLooper();
        ProgramGuideItemView past = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            ProgramGuideItemView item = (ProgramGuideItemView) row.getChildAt(i);
            past = "Old Film".contentEquals(item.title.getText()) ? item : past;
        }
        past.performClick();

        waitForValue(() -> requested.contains("/streaming/timeshift.php") ? requested : null);
        // The start as the server's clock reads it: catch-up follows the guide's zone, which follows the device's.
        String startText = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(pastStart));
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/streaming/timeshift.php?username=u&password=p"
                + "&stream=100&start=" + startText + "&duration=90", guide.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /**
     * The guide's News channels streamed from the test's server (News One with an archive, and a programme "Old Film"
     * that ended 100 minutes ago after 90), stored as an Xtream-style M3U gives them; the Sport and News group rows
     * clicked in turn, the guide shows them. Returns News One's programme row.
     */
    private ViewGroup rowOnServedStreams(EpgFragment guide) throws Exception {
        server = LiveChannelPlayerTest.serveWav(requested, new CountDownLatch(0), end);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/";
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        pastStart = System.currentTimeMillis() - 190 * 60_000L;
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE chaines_tv SET urlStream = ? || id || '.ts', "
                    + "tv_archive = (id = 100) WHERE groupe = 'News'", new Object[] {base});
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
                    + "playlistId, sourceId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"tv0", "tv0",
                    "Old Film", "", null, StringUtils.formatEpgTime(pastStart), StringUtils.formatEpgTime(pastStart + 90 * 60_000L),
                    LiveLaunchTest.playlistId, null, 90L});
            return null;
        });
        RecyclerView groups = guide.recyclerViewChannelGroups;
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1));
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        return grid.getChildAt(0).findViewById(R.id.row);
    }
}
