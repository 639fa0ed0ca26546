package com.albevo.wave_iptv.tvhome;

import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.EpisodeActionDaoImpl;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import app.playback.HomeLaunchTarget;
import app.playback.PlaybackParams;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 3: a TV home card's launch. TvHomeVodLauncherActivity's launch step, once canLaunch has passed (the
 * signature-and-premium check stays in force, so the test begins behind it), starts the splash with the target's
 * tv_home_* extras; the splash opens the screen they name: My Wave, the guide, the named live channel in the guide's
 * player; a locked profile gets the profile screen (its PIN) first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvHomeLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        JobTestSupport.resetPremium(app);
    }

    @Test
    public void aHomeCardOpensTheScreenItNames() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        long[] ids = JobTestSupport.seedFilmsAndSession(app, new ArrayList<FilmEntity>());
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> {
            GroupEntity news = db.groupDao().getOrCreateGroup(ids[1], "m3u_news", "News", "LIVE", ids[0], true);
            db.chaineTVDao().insertAll(List.of(liveChannel(0, "News One", news, ids[0], ids[1])));
            return null;
        });
        // The splash's cloud-session check is the premium state: the test's own grant.
        JobTestSupport.grantPremium(app);

        Intent myWave = launch(ids, "open_my_wave", null);
        assertEquals(FilmsActivity.class.getName(), myWave.getComponent().getClassName());
        assertTrue(myWave.getBooleanExtra("openMyWave", false));

        Intent guide = launch(ids, "open_live", null);
        assertEquals(MainActivity2.class.getName(), guide.getComponent().getClassName());
        assertEquals("epg", guide.getStringExtra("navigateTo"));

        Intent channel = launch(ids, "live_channel", "100");
        assertEquals(MainActivity2.class.getName(), channel.getComponent().getClassName());
        assertEquals("News One", channel.getStringExtra("channelName"));
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, channel).setup().visible().get();
        PlaybackParams playing = waitForValue(() -> host.getEpgFragment() != null
                ? host.getEpgFragment().getPlaybackViewModel().selectedChannel.getValue() : null);
        assertEquals(List.of("http://127.0.0.1:9/live/0.ts", "News One"), List.of(playing.videoUrl, playing.channelName));

        EpisodeActionDaoImpl.getInstance(app).setProfileLock(ids[0], true);
        Intent pin = launch(ids, "open_my_wave", null);
        assertEquals(ProfileSelectionActivity.class.getName(), pin.getComponent().getClassName());
    }

    /** The splash as the launcher's launch step starts it for an authorized target; returns the screen it opens. */
    private Intent launch(long[] ids, String destination, String contentId) throws InterruptedException {
        Intent intent = new Intent(app, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        new HomeLaunchTarget(destination, ids[0], ids[1], contentId, -1L, false, 0L, false).writeExtras(intent);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return waitForValue(() -> {
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null ? started : shadowOf(app).getNextStartedActivity();
        });
    }
}
