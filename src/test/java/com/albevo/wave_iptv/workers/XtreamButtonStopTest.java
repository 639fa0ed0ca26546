/*
 * Presses the update button on the seeded Xtream playlist while the local server holds the films
 * answer, then presses stop. Two latches coordinate the test thread and the server thread:
 * filmsAsked shows the run has reached films, and filmsHeld keeps that answer back until the stop
 * intent has been delivered. The started-service queue is searched for the stop intent, which is
 * fed to the same ServiceController. The test then waits for the service to stop updating. The
 * stored channels show the refreshed list, while films and series keep their seeded values, and
 * the saved status reads as cancelled by the user.
 */
package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stopping the Xtream refresh: the stop button, pressed while the films are being read, stops the run; the channels
 * step already done stays, the films and series stay as they were and the status says the user stopped it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class XtreamButtonStopTest {

    @Test
    public void stopButtonStopsTheXtreamRun() throws Exception {
        // Each latch needs one count, so one films request and one release are enough.
        CountDownLatch filmsAsked = new CountDownLatch(1), filmsHeld = new CountDownLatch(1);
        HttpServer server = XtreamButtonRefreshTest.serve(filmsAsked, filmsHeld);
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = call(() -> XtreamButtonRefreshTest.seed(app, db, server));
        ShadowLooper.idleMainLooper();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PLAYLIST, 0));
        ShadowLooper.idleMainLooper();
        try {
            // The returned controller wraps the service instance running the update, so the stop
            // intent can be delivered to that same instance.
            ServiceController<UpdateService> service = UpdateServiceButtonRefreshTest.pressUpdate(app, hub);
            PlaylistSettingsFragment screen = (PlaylistSettingsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            // Each poll idles the main looper for 100 ms so the screen can show the stop button;
            // the wait ends once the films request has reached the server and the button is
            // visible.
            waitFor(400, () -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return filmsAsked.getCount() == 0 && screen.stopButton.getVisibility() == View.VISIBLE;
            });
            screen.stopButton.performClick();
            Intent stop = null;
            // Drains every started-service intent and keeps the last stop intent. The service is
            // not started by itself here, so the intent must be delivered by hand.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (UpdateService.ACTION_STOP_UPDATE.equals(i.getAction())) stop = i;
            }
            // Delivers the stop as start id 2 on the running instance, while the films answer is
            // still held.
            service.withIntent(stop).startCommand(0, 2);
            // Releasing the held answer only after the stop lets the run see the stop before it
            // can store any films.
            filmsHeld.countDown();
            waitFor(400, () -> !service.get().updating);
        } finally {
            // Counting down again is harmless when the count is already zero. It frees a handler
            // thread still blocked after an early failure, so the server can stop.
            filmsHeld.countDown();
            server.stop(0);
        }
        // The channels were refreshed before films were asked, but films and series still match
        // the seed, since the stop came first.
        assertEquals("[channels: News One, News Three, films: Blue Harbour, Night Train, series: Old Show, Show One]",
                call(() -> XtreamButtonRefreshTest.content(db, ids)));
        assertEquals(app.getString(R.string.update_cancelled_by_user),
                app.getSharedPreferences("IPTVPrefs", 0).getString("last_update_status", ""));
    }
}
