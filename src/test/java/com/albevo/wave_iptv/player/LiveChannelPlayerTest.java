package com.albevo.wave_iptv.player;

import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.media3.common.Player;
import app.common.media.MediaUtils;
import app.playback.NavigationTarget;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Live channel full screen (job 24): the player opened with the extras search and the guide give a live channel
 * (PlaybackParams through MediaUtils.buildEpgIntent) requests the channel's stream from 127.0.0.1, reaches the ready
 * state and its position advances; the remote's channel-up key requests the group's next channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveChannelPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void liveChannelPlaysAndChannelUpPlaysTheNext() throws Exception {
        List<String> requested = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        HttpServer server = serveWav(requested, go, end);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
            AppDatabase db = AppDatabase.getInstance(app);
            List<ChaineTVEntity> channels = new ArrayList<>();
            long[] ids = onWorker(() -> {
                long[] seeded = seedM3uUserAndPlaylist(db);
                GroupEntity group = new GroupEntity();
                group.setPlaylistId(seeded[1]);
                group.setCategoryId("m3u_news");
                group.setOriginalName("News");
                group.setOrder(0);
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType("LIVE");
                group.userId = seeded[0];
                group.setId(db.groupDao().insertGroup(group));
                for (int i = 0; i < 2; i++) {
                    ChaineTVEntity channel = liveChannel(i, "News " + i, group, seeded[0], seeded[1]);
                    channel.streamUrl = base + i + ".wav";
                    channels.add(channel);
                }
                db.chaineTVDao().insertAll(channels);
                return new long[] {seeded[0], seeded[1], group.id};
            });

            // The request search and the guide build for the channel "News 0".
            PlaybackRequest request = new PlaybackRequest();
            request.category = NavigationTarget.GLOBAL_SEARCH;
            request.programDescription = channels.get(0).streamUrl;
            request.logoUrl = "News 0";
            request.groupName = "100";
            request.lastPosition = 100;
            request.bookmarkTime = ids[2];
            request.expiresAt = ids[0];
            request.resumeTime = ids[1];
            Intent intent = MediaUtils.buildEpgIntent(app, new PlaybackParams(request), false)
                    .setClass(app, VideoPlayerActivity.class);
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            // The streams that reached the ready state, in order.
            List<String> ready = new CopyOnWriteArrayList<>();
            player.player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY && !ready.contains(player.currentUrl)) ready.add(player.currentUrl);
                }
            });
            go.countDown();

            waitForValue(() -> readyAt(player, ready) == 1 && player.player.getCurrentPosition() > 200L ? ready : null);
            assertEquals(base + "0.wav", ready.get(0));
            assertEquals("/live/0.wav", requested.get(0));

            player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
            waitForValue(() -> readyAt(player, ready) == 2 ? ready : null);
            assertEquals(base + "1.wav", ready.get(1));
            assertEquals("/live/1.wav", requested.get(requested.size() - 1));
            assertEquals("101", player.liveChannelId);
            player.finish();
        } finally {
            go.countDown();
            end.countDown();
            server.stop(0);
        }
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
    private static HttpServer serveWav(List<String> requested, CountDownLatch go, CountDownLatch end) throws Exception {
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
