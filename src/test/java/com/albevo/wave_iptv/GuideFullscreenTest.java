package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.epg3.FullscreenPlaybackAction;
import app.playback.PlaybackParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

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
}
