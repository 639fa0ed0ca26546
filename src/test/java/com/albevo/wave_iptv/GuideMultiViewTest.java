/*
 * Checks the guide player's tile mode end to end against a local HTTP server that serves a short
 * WAV as each channel's stream. The test points every stored channel at the server and reloads the
 * guide until its rows carry the new addresses. It then starts a channel, turns on multi-screen
 * with premium granted, and fills the second tile from the guide. The request log and the failing
 * flag are shared with the server's handler threads: the log shows which streams the players
 * fetched, and the flag turns every later request into a 404 to drive the error path.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.ChaineTVDaoImpl;
import app.epg3.SimpleChannel;
import app.playback.MultiTileController;
import app.playback.PlayerHolder;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The guide player's multi-view tiles: with a channel playing in the guide's player and its overlay shown,
 * the top bar's multi-screen button (premium, granted by the test) splits the player into tiles, the playing channel
 * in the first; a tap on the empty second tile opens the guide, and the channel clicked there plays in that tile from
 * 127.0.0.1 while the first keeps its stream. A long press on the second tile stops it and leaves it empty; a channel
 * whose stream fails there shows the playback error and leaves the tile without a player.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideMultiViewTest {

    @After
    public void unpaid() {
        // Premium is granted partway through the test; resetting it here keeps it from reaching
        // later tests, even after a failure.
        resetPremium(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anEmptyTilePlaysTheChannelChosenInTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written by the server's handler threads and read by the test thread, hence the
        // synchronized list.
        List<String> requested = Collections.synchronizedList(new ArrayList<>());
        // Set to true near the end so the second tile's next stream fails.
        AtomicBoolean failing = new AtomicBoolean();
        byte[] chunk = wav();
        // Port 0 lets the system choose a free port, which is read back below into the stream base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handlers run on pooled threads, so one open stream does not hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/live/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            if (failing.get()) {
                // A length of -1 sends no body, so the player gets a bare 404.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The content length is the WAV's full size: 44 header bytes plus 80,000 two-byte
            // samples, 160,044 bytes.
            exchange.sendResponseHeaders(200, chunk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(chunk);
            }
        });
        server.start();
        try {
            MainActivity2 host = LiveLaunchTest.openGuide();
            EpgFragment guide = host.getEpgFragment();
            // The stored channels stream from the test's server.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
            call(() -> {
                ChaineTVDaoImpl dao = (ChaineTVDaoImpl) AppDatabase.getInstance(app).chaineTVDao();
                ArrayList<ChaineTVEntity> channels = dao.getAllChannels();
                for (ChaineTVEntity channel : channels) {
                    // The channel id minus 100 gives the path number, so id 100 gets /live/0.ts,
                    // the stream that News One is expected to use below.
                    channel.streamUrl = base + (channel.id - 100) + ".ts";
                }
                dao.updateAll(channels);
                return null;
            });
            View root = guide.getView();
            guide.reloadGuide(true);
            // One reload may still show the old addresses, so the poll reloads again each time row
            // 0's airing programme does not yet stream from 0.ts.
            waitForValue(() -> {
                View shown = programme(guide, root, 0, base + "0.ts");
                if (shown == null) {
                    guide.reloadGuide(false);
                }
                return shown;
            });
            grantPremium(app);

            programme(guide, root, 0, base + "0.ts").performClick();
            // The server log proves that the main player fetched News One's stream before
            // multi-view starts.
            waitForValue(() -> requested.contains("/live/0.ts") ? true : null);
            // The multi-screen button sits on the overlay, which must be shown before the button
            // is looked up.
            guide.showOverlay(true);
            View multiScreen = waitForValue(() -> root.findViewById(R.id.btnMultiScreen));
            assertTrue(multiScreen.isShown());
            multiScreen.performClick();

            MultiTileController tiles = guide.multiTileController;
            // The split keeps the playing channel in tile 0; tile 1 starts empty with its
            // placeholder shown.
            assertTrue(tiles.active);
            assertEquals("News One", tiles.getTile(0).label);
            View second = root.findViewById(R.id.multiTile2);
            assertTrue(second.isShown());
            assertTrue(root.findViewById(R.id.multiTile2Placeholder).isShown());
            // Tapping the empty tile opens the guide so a channel can be chosen for it.
            second.performClick();
            assertTrue(guide.isGuideVisible);

            programme(guide, root, 1, base + "1.ts").performClick();
            PlayerHolder tile = tiles.getTile(1);
            List<Integer> states = new CopyOnWriteArrayList<>();
            // States are collected from here on; together with a position past zero, they show
            // tile 1's player actually playing the WAV.
            tile.player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    states.add(state);
                }
            });
            waitForValue(() -> requested.contains("/live/1.ts") ? true : null);
            assertEquals("News Two", tile.label);
            assertTrue(second.isShown());
            assertTrue(root.findViewById(R.id.multiTile2Player).isShown());
            waitForValue(() -> states.contains(Player.STATE_READY) && tile.player.getCurrentPosition() > 0 ? true : null);
            // The guide's own playback still points at 0.ts, so filling tile 1 left the first
            // stream alone.
            assertEquals(base + "0.ts", guide.currentPlayback().videoUrl);

            // performLongClick returns true only when the press is handled; here handling clears
            // the tile's player and content and brings back the placeholder.
            assertTrue(second.performLongClick());
            assertNull(tile.player);
            assertFalse(MultiTileController.hasContent(tile));
            assertTrue(root.findViewById(R.id.multiTile2Placeholder).isShown());

            failing.set(true);
            // With the server failing, the same channel is chosen again for the emptied tile.
            second.performClick();
            programme(guide, root, 1, base + "1.ts").performClick();
            // The failure shows the playback error toast and leaves the tile without a player.
            waitForValue(() -> ShadowToast.shownToastCount() > 0 && tile.player == null ? true : null);
            assertEquals(app.getString(R.string.toast_erreur_de_lecture), ShadowToast.getTextOfLatestToast());
            assertTrue(root.findViewById(R.id.multiTile2Placeholder).isShown());
        } finally {
            // Stopped in finally so the port and its threads are released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /** Ten seconds of a 440 Hz tone as 8 kHz mono PCM WAV (raw PCM plays without a MediaCodec). */
    public static byte[] wav() {
        // The file is a 44-byte RIFF header followed by 16-bit little-endian samples.
        int rate = 8000;
        int samples = rate * 10;
        // Ten seconds at 8000 Hz is 80,000 samples, which is 160,000 data bytes and 160,044 bytes
        // in all.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size minus 8 (36 + 160,000). The fmt chunk is 16 bytes: PCM
        // format 1, one channel, 8000 Hz, byte rate 16,000, block align 2, 16 bits per sample.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range of plus or minus 32767.
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    /** The airing programme of the guide's row at position, once that row's channel streams from url; else null. */
    private static View programme(EpgFragment guide, View root, int position, String url) {
        RecyclerView grid = root.findViewById(R.id.programguide_grid);
        // Only laid-out children are searched, so a row that is not on screen yet gives null.
        View row = grid.getChildCount() > position ? grid.getChildAt(position) : null;
        ViewGroup programmes = row != null ? row.findViewById(R.id.row) : null;
        for (int i = 0; programmes != null && i < programmes.getChildCount(); i++) {
            View item = programmes.getChildAt(i);
            // The first airing item decides the result: if its channel has another address, the
            // method returns null without looking further, so callers poll until the reload lands.
            if (item instanceof ProgramGuideItemView && ((ProgramGuideItemView) item).getSchedule().isCurrentlyAiring()) {
                SimpleChannel channel = guide.channelOf(((ProgramGuideItemView) item).getSchedule());
                return channel != null && url.equals(channel.getVideoUrl()) ? item : null;
            }
        }
        return null;
    }
}
