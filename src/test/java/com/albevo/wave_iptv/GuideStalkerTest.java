/*
 * Checks the guide after a Stalker import. The test puts a guide reply with epoch-second
 * timestamps into the shared portal map. The static helper, shared with the sibling Stalker guide
 * tests, starts the local portal and fills in the wizard's Stalker form. It waits for the main
 * screen, opens MainActivity2 with that intent and returns the channel rows. Each caller sets or
 * removes the get_epg_info reply before calling the helper.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.AppIntroStalkerTest;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.sun.net.httpserver.HttpServer;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 22 on a Stalker portal: after the wizard's Stalker import (AppIntroStalkerTest's portal on 127.0.0.1), the
 * guide that opens shows the portal's first genre with its channels, each with the programme airing now that the
 * portal's guide gives it (the catalogue pass of ChannelLoadCoroutine).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideStalkerTest {

    @Test
    public void afterAStalkerImportTheGuideShowsThePortalsGroupWithItsChannels() throws Exception {
        // Seconds, not milliseconds. Channel 11 airs from 600 s before now to 3000 s after, and
        // channel 12 from 60 s before to 18000 s after, so both still air while the helper waits.
        long now = System.currentTimeMillis() / 1000;
        AppIntroStalkerTest.PORTAL.put("itv/get_epg_info", "{\"js\":{\"data\":{"
                + "\"11\":[{\"name\":\"Portal News\",\"start_timestamp\":" + (now - 600) + ",\"stop_timestamp\":" + (now + 3000) + "}],"
                + "\"12\":[{\"name\":\"Talk Hour\",\"start_timestamp\":" + (now - 60) + ",\"stop_timestamp\":" + (now + 18000) + "}]}}}");
        assertEquals(List.of("1 · News One|Portal News", "2 · News Two|Talk Hour"), newsRowsAfterImport());
    }

    /** Imports the portal through the wizard, opens the guide it starts and returns its channel rows. */
    static List<String> newsRowsAfterImport() throws Exception {
        // The set passed in is a fresh, empty one for each call.
        HttpServer server = AppIntroStalkerTest.startPortal(new ConcurrentSkipListSet<>());
        try {
            Application app = RuntimeEnvironment.getApplication();
            WorkManager.initialize(app, new Configuration.Builder().build());
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            ConnectionMenuSlideFragment menu = intro.connectionMenuFragment;
            menu.stalkerMethodCard.performClick();
            // The portal address is built from the port the local server actually bound.
            menu.stalkerPortalInput.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/c/");
            menu.stalkerMacInput.setText(AppIntroStalkerTest.MAC);
            menu.stalkerLoadButton.performClick();
            Intent main = AppIntroStalkerTest.awaitMainScreen(intro);

            MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, main).setup().visible().get();
            // Waits until the guide fragment exists and its group list has laid out two rows.
            waitForValue(() -> host.getEpgFragment() != null && host.getEpgFragment().recyclerViewChannelGroups != null
                    && host.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 2 ? host : null);
            // The selected group must be the portal's first genre, "News".
            assertEquals("News", host.getEpgFragment().selectedGroupName);
            // rows gives null until exactly two channel rows show, so waitForValue keeps idling
            // the looper until then.
            return waitForValue(() -> LiveLaunchTest.rows(host.getEpgFragment().getView(), 2));
        } finally {
            // Stopped in finally, so the server is shut down even when a wait or assertion fails.
            server.stop(0);
        }
    }
}
