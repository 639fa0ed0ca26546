/*
 * Checks PlaybackParams.fromIntent and writeToIntent. Values read from one intent, written into a
 * second and read again must match, and missing or unrecognised extras fall back to defaults. The
 * extra names used here are the keys these methods read.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A live playback's parameters travel to the player in the intent's extras and come back unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackParamsTest {

    @Test
    public void parametersSurviveTheTripThroughAnIntent() {
        Intent launch = new Intent()
                .putExtra("livePlaybackOrigin", "GLOBAL_SEARCH").putExtra("livePlaybackMode", "TIMESHIFT")
                .putExtra("videoUrl", "http://host/timeshift/u/p/60/2024-01-01:10-00/7.ts")
                .putExtra("channelName", "Arte").putExtra("actualChannelId", 7).putExtra("userId", 3L)
                .putExtra("playlistId", 12L).putExtra("position", 90_000L).putExtra("isReplayLaunch", true)
                .putExtra("extraSuppressBackDownTime", 500L).putExtra("extraSurfaceSwitchWorkaroundActive", true);
        Intent relaunch = new Intent();
        // Parse, write into an empty intent, parse again: any field written under a different key
        // than it is read from would show up as a default below.
        PlaybackParams.fromIntent(launch).writeToIntent(relaunch);
        PlaybackParams params = PlaybackParams.fromIntent(relaunch);
        assertEquals(NavigationTarget.GLOBAL_SEARCH, params.origin);
        assertEquals(PlaybackMode.TIMESHIFT, params.mode);
        assertEquals("http://host/timeshift/u/p/60/2024-01-01:10-00/7.ts", params.videoUrl);
        assertEquals("Arte", params.channelName);
        assertEquals(7, params.actualChannelId);
        assertEquals(3L, params.userId);
        assertEquals(12L, params.playlistId);
        assertEquals(90_000L, params.position);
        assertTrue(params.isReplayLaunch);
        assertEquals(500L, params.suppressBackDownTime);
        // A true workaround flag reads back as the int 2, not as a boolean.
        assertEquals(2, params.surfaceWorkaround);
        // Extras never set come back as null for the film name and -1 for the programme start.
        assertNull(params.filmName);
        assertEquals(-1L, params.epgProgramStart);
    }

    @Test
    public void missingOrMisspelledNamesFallBackRecordedBeforeReplay() {
        // The recorded flag decides the mode over both the replay flag and the lower-case mode
        // name, and the unknown origin name falls back to EPG_GRID.
        Intent both = new Intent().putExtra("isRecordedPlayback", true).putExtra("isReplayLaunch", true)
                .putExtra("livePlaybackMode", "timeshift").putExtra("livePlaybackOrigin", "NOWHERE");
        PlaybackParams recorded = PlaybackParams.fromIntent(both);
        assertEquals(PlaybackMode.RECORDED, recorded.mode);
        assertEquals(NavigationTarget.EPG_GRID, recorded.origin);
        // The replay flag alone gives TIMESHIFT, and an intent with no extras gives LIVE.
        assertEquals(PlaybackMode.TIMESHIFT, PlaybackParams.fromIntent(new Intent().putExtra("isReplayLaunch", true)).mode);
        assertEquals(PlaybackMode.LIVE, PlaybackParams.fromIntent(new Intent()).mode);
    }
}
