package com.albevo.wave_iptv.sports;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.GuideMultiViewTest;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.LiveLaunchTest;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 36 (a sports reminder): in the sports tab of the guide's My Wave panel, a coming event's details, its guide
 * channel chosen and its preview pressed, offer the event's actions; "Set reminder" stores an active reminder of the
 * channel at the event's start and tells the app (REMINDERS_CHANGED), as the guide's own reminders do; the page's
 * reload that follows keeps it on sports.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SportsReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        JobTestSupport.resetPremium(app);
        if (server != null) server.stop(0);
    }

    @Test
    public void aReminderSetFromAnEventIsStored() throws Exception {
        Instant start = Instant.now().plus(3, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"filter\":[{\"idEvent\":\"77\",\"strEvent\":\"Lyon vs Lille\",\"strSport\":\"Soccer\","
                    + "\"strLeague\":\"French Ligue 1\",\"strTimestamp\":\"" + start + "\",\"strChannel\":\"Sport One\","
                    + "\"strCountry\":\"France\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The channel's stream, and the guide's preview on (the live focus preview covers the guide).
        server.createContext("/live/", exchange -> {
            byte[] body = GuideMultiViewTest.wav();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/2.wav";
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("live_focus_preview_scope", "guide_only")
                .putString("sportsdb_proxy_base_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();

        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        AppDatabase db = AppDatabase.getInstance(app);
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE chaines_tv SET urlStream = ? WHERE nom = 'Sport One'", new Object[] {stream});
        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> panel.findViewById(R.id.tabTvMyWaveSports).isShown() ? panel : null)
                .findViewById(R.id.tabTvMyWaveSports).performClick();
        View title = waitForValue(() -> find(panel, "Lyon vs Lille"));
        ((View) title.getParent().getParent()).performClick();
        Dialog details = waitForValue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        details.findViewById(R.id.tvSportsEventDetailsLocalChannelsTitle).performClick();
        RecyclerView matches = details.findViewById(R.id.rvSportsEventDetailsMatches);
        // The channel's row (under its playlist's header) shows the programme it airs now.
        View channel = waitForValue(() -> find(matches, "Live Match"));
        View row = waitForValue(() -> rowOf(matches, channel));
        row.performClick();
        // The preview (its session opened with the details) offers the channel's actions.
        details.findViewById(R.id.layoutSportsEventDetailsPreview).performClick();

        Dialog actions = waitForValue(() -> ShadowDialog.getLatestDialog() != details && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ListView first = ((AlertDialog) actions).getListView();
        // "Watch live" plays the channel in the preview: the guide's player, lent to the details' player view, is ready on
        // its stream. Pressed again, the preview offers the actions again.
        View watch = waitForValue(() -> find(first, app.getString(R.string.sports_center_action_watch_live)));
        shadowOf(first).performItemClick(first.indexOfChild(watch));
        PlayerView preview = details.findViewById(R.id.playerSportsEventPreview);
        waitForValue(() -> guide.player != null && preview.getPlayer() == guide.player && guide.player.getPlaybackState() == Player.STATE_READY
                && stream.equals(guide.player.getCurrentMediaItem().localConfiguration.uri.toString()) ? preview : null);
        details.findViewById(R.id.layoutSportsEventDetailsPreview).performClick();
        Dialog again = waitForValue(() -> ShadowDialog.getLatestDialog() != actions && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ListView entries = ((AlertDialog) again).getListView();
        View setReminder = waitForValue(() -> find(entries, app.getString(R.string.ui_set_reminder)));
        shadowOf(entries).performItemClick(entries.indexOfChild(setReminder));

        long userId = guide.getTvMyWaveFragment().sportsFragment.viewModel.getUserSession().getActiveUserId();
        List due = waitForValue(() -> {
            List rows = JobTestSupport.call(() -> db.reminderDao().findDue(userId));
            return rows.isEmpty() ? null : rows;
        });
        ReminderEntity reminder = (ReminderEntity) due.get(0);
        assertEquals(start.toEpochMilli(), reminder.programStartUtcMillis);
        assertEquals("Sport One", reminder.channelName);
        // The broadcast follows the stored row on the worker thread.
        waitForValue(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.albevo.wave_iptv.action.REMINDERS_CHANGED".equals(i.getAction())) ? true : null);
        // The page's reload counts the reminder in its tab, and stays on sports.
        waitForValue(() -> find(panel, app.getString(R.string.tv_my_wave_section_reminders) + " · 1"));
        assertTrue(panel.findViewById(R.id.tabTvMyWaveSports).isSelected());
        assertTrue(panel.findViewById(R.id.tvMyWaveSportsContainer).isShown());
    }

    private static View rowOf(ViewGroup list, View inner) {
        View row = inner;
        while (row != null && row.getParent() != list) row = row.getParent() instanceof View ? (View) row.getParent() : null;
        return row;
    }

    /** The shown view under root, visible within the screen, whose text ends with text, else null. */
    private static View find(View view, String text) {
        if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view instanceof TextView
                && ((TextView) view).getText().toString().endsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
