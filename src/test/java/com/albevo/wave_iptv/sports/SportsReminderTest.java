package com.albevo.wave_iptv.sports;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EpgFragment;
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
 * channel at the event's start and tells the app (REMINDERS_CHANGED), as the guide's own reminders do.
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
        server.start();
        app.getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("sportsdb_proxy_base_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();

        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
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
        ListView entries = ((AlertDialog) actions).getListView();
        View setReminder = waitForValue(() -> find(entries, app.getString(R.string.ui_set_reminder)));
        shadowOf(entries).performItemClick(entries.indexOfChild(setReminder));

        AppDatabase db = AppDatabase.getInstance(app);
        long userId = guide.getTvMyWaveFragment().sportsFragment.viewModel.getUserSession().getActiveUserId();
        List due = waitForValue(() -> {
            List rows = JobTestSupport.call(() -> db.reminderDao().findDue(userId));
            return rows.isEmpty() ? null : rows;
        });
        ReminderEntity reminder = (ReminderEntity) due.get(0);
        assertEquals(start.toEpochMilli(), reminder.programStartUtcMillis);
        assertEquals("Sport One", reminder.channelName);
        List<Intent> told = shadowOf(app).getBroadcastIntents();
        assertTrue(told.stream().anyMatch(i -> "com.albevo.wave_iptv.action.REMINDERS_CHANGED".equals(i.getAction())));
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
