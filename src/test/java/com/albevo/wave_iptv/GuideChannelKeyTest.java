package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.playback.PlaybackParams;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 22: a channel plays in the guide's player (its programme clicked); the remote's channel-up key, pressed in the
 * guide, goes through the player's remote key handler (RemoteKeyHandler with the guide's EpgCallbacks) and the
 * guide's player plays the group's next channel.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideChannelKeyTest {
    @Test
    public void channelUpInTheGuidePlaysTheNextChannel() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        View programme = ((ViewGroup) grid.getChildAt(0).findViewById(R.id.row)).getChildAt(0);
        programme.performClick();
        assertEquals("http://127.0.0.1:9/live/0.ts", waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue()).videoUrl);
        assertTrue(programme.requestFocus());

        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));

        PlaybackParams playing = waitForValue(() -> {
            PlaybackParams now = guide.getPlaybackViewModel().selectedChannel.getValue();
            return now != null && now.videoUrl.endsWith("/1.ts") ? now : null;
        });
        assertEquals("News Two", playing.channelName);
        assertEquals("http://127.0.0.1:9/live/1.ts", guide.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());

        // With the focus on the header's day filter, the guide's jump to live gives the
        // focus, once its scroll has run, to the selected channel's row: the second, which plays.
        assertTrue(guide.getView().findViewById(R.id.programguide_day_filter).requestFocus());
        guide.getView().findViewById(R.id.programguide_jump_to_live).performClick();
        waitForValue(() -> grid.getChildAt(1).hasFocus() ? true : null);
    }
}
