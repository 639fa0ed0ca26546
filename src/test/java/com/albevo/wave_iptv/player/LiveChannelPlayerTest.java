package com.albevo.wave_iptv.player;

import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import app.common.media.MediaUtils;
import app.playback.NavigationTarget;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Live channel full screen (job 24): the player opened with the extras search and the guide give a live channel
 * (PlaybackParams through MediaUtils.buildEpgIntent) requests the channel's stream from 127.0.0.1, reaches the ready
 * state and its position advances; the remote's channel-up key requests the group's next channel. The launch is the
 * one MediaUtils.buildEpgIntent makes, aimed at VideoPlayerActivity (the tree's callers aim it at MainActivity2). The
 * stream is a WAV (raw PCM plays without a MediaCodec, so no decoder is set up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveChannelPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final List<String> requested = new CopyOnWriteArrayList<>();
    private final CountDownLatch go = new CountDownLatch(1);
    private final CountDownLatch end = new CountDownLatch(1);
    private final List<ChaineTVEntity> channels = new ArrayList<>();
    private HttpServer server;
    private String base;
    private long[] ids;

    /** The test server, the user's M3U playlist and its LIVE group "News" of two channels streamed from the server. */
    @Before
    public void seed() throws Exception {
        server = serveWav(requested, go, end);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/";
        AppDatabase db = AppDatabase.getInstance(app);
        ids = onWorker(() -> {
            long[] seeded = seedM3uUserAndPlaylist(db);
            GroupEntity group = new GroupEntity();
            group.setPlaylistId(seeded[1]);
            group.setCategoryId("m3u_news");
            group.setOriginalName("News");
            group.setVisible(true);
            group.setAddedOn(new Date());
            group.setType("LIVE");
            group.userId = seeded[0];
            group.setId(db.groupDao().insertGroup(group));
            for (int i = 0; i < 2; i++) {
                ChaineTVEntity channel = liveChannel(i, "News " + i, group, seeded[0], seeded[1]);
                channel.streamUrl = base + (100 + i) + ".ts";
                channel.visibility = 1;
                channels.add(channel);
            }
            db.chaineTVDao().insertAll(channels);
            return new long[] {seeded[0], seeded[1], group.id};
        });
    }

    @After
    public void stopServer() {
        go.countDown();
        end.countDown();
        server.stop(0);
    }

    @Test
    public void liveChannelPlaysAndChannelUpPlaysTheNext() throws Exception {
        List<String> ready = new CopyOnWriteArrayList<>();
        VideoPlayerActivity player = open(liveIntent(), ready);

        waitForValue(() -> readyAt(player, ready) == 1 && player.player.getCurrentPosition() > 200L ? ready : null);
        assertEquals(base + "100.ts", ready.get(0));
        assertEquals("/live/u/p/100.ts", requested.get(0));

        player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        waitForValue(() -> readyAt(player, ready) == 2 ? ready : null);
        assertEquals(base + "101.ts", ready.get(1));
        assertEquals("/live/u/p/101.ts", requested.get(requested.size() - 1));
        assertEquals("101", player.liveChannelId);
        player.finish();
    }

    /**
     * Catch-up (job 26): a programme that ended an hour ago, chosen in search on an archive channel, opens the player
     * on the Xtream timeshift URL that CatchupUrls builds from the channel's stream credentials.
     */
    @Test
    public void pastProgrammePlaysItsCatchupUrl() throws Exception {
        EPGEntity programme = new EPGEntity();
        programme.programName = "Morning News";
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = (System.currentTimeMillis() / 60000L - 120L) * 60000L;
        programme.startTime = xmltv.format(new Date(start));
        programme.endTime = xmltv.format(new Date(start + 3_600_000L));
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class)).setup().get();
        search.resultsAdapter.showProgrammeDialog(channels.get(0), programme);
        Intent toPlayer = waitForValue(() -> shadowOf(search).getNextStartedActivity());
        assertTrue(toPlayer.getBooleanExtra("isReplayLaunch", false));

        List<String> ready = new CopyOnWriteArrayList<>();
        VideoPlayerActivity player = open(toPlayer, ready);
        waitForValue(() -> readyAt(player, ready) == 1 ? ready : null);
        String startText = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(start));
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/streaming/timeshift.php?username=u&password=p"
                + "&stream=100&start=" + startText + "&duration=60", ready.get(0));
        assertEquals("/streaming/timeshift.php", requested.get(0));
        assertTrue(player.isCatchup);
        player.finish();
    }

    /** Aspect (the player's options): its button lists the picture's formats, the one chosen applies, and the next start keeps it. */
    @Test
    public void aspectButtonChoiceIsKeptForTheNextStart() throws Exception {
        List<String> ready = new CopyOnWriteArrayList<>();
        VideoPlayerActivity player = open(liveIntent(), ready);
        waitForValue(() -> readyAt(player, ready) == 1 ? ready : null);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.playerView.getResizeMode());
        assertTrue(player.findViewById(R.id.btnAspectRatio).performClick());
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.getString(R.string.dialog_remplir_ecran), formats.getItemAtPosition(2).toString());
        formats.performItemClick(formats.getChildAt(2), 2, formats.getItemIdAtPosition(2));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.playerView.getResizeMode());
        player.finish();
        VideoPlayerActivity again = open(liveIntent(), ready);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, again.playerView.getResizeMode());
        again.finish();
    }

    /** The launch search and the guide build for the channel "News 0" (PlaybackParams through buildEpgIntent). */
    private Intent liveIntent() {
        PlaybackRequest request = new PlaybackRequest();
        request.category = NavigationTarget.GLOBAL_SEARCH;
        request.programDescription = channels.get(0).streamUrl;
        request.logoUrl = "News 0";
        request.groupName = "100";
        request.lastPosition = 100;
        request.bookmarkTime = ids[2];
        request.expiresAt = ids[0];
        request.resumeTime = ids[1];
        return MediaUtils.buildEpgIntent(app, new PlaybackParams(request), false);
    }

    /** The player on the launch's extras; ready notes the streams that reached the ready state, in order. */
    private VideoPlayerActivity open(Intent launch, List<String> ready) {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                launch.setClass(app, VideoPlayerActivity.class)).setup().get();
        player.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !ready.contains(player.currentUrl)) ready.add(player.currentUrl);
            }
        });
        go.countDown();
        return player;
    }

    /** Notes the playing stream when the player is ready now (the listener notes the changes between looks). */
    private static int readyAt(VideoPlayerActivity activity, List<String> ready) {
        if (activity.player.getPlaybackState() == Player.STATE_READY && !ready.contains(activity.currentUrl)) {
            ready.add(activity.currentUrl);
        }
        return ready.size();
    }

    /**
     * Serves, for every path, a live mono 16-bit 8 kHz WAV (a 440 Hz tone): its first 10 s at once, then nothing more
     * until the test ends (the stream stays open, as a live one does); the first answer waits for the test's go; notes the paths asked for.
     */
    public static HttpServer serveWav(List<String> requested, CountDownLatch go, CountDownLatch end) throws Exception {
        int rate = 8000;
        int samples = rate * 10;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 12).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 12);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        byte[] body = wav.array();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                go.await();
                out.write(body);
                out.flush();
                end.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return server;
    }
}
