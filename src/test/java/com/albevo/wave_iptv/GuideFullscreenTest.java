package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.FullscreenPlaybackAction;
import app.playback.PlaybackParams;
import com.albevo.wavetvplayer.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 24 (the guide's launch): in the guide (started as LiveLaunchTest starts it), a channel played from its
 * programme's watch button and then sent full screen (FullscreenPlaybackAction) opens VideoPlayerActivity on that
 * channel's extras (those LiveChannelPlayerTest plays).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideFullscreenTest {

    @Test
    public void fullscreenOpensThePlayerOnTheChannel() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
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
        MainActivity2 host = LiveLaunchTest.openGuide();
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
}
