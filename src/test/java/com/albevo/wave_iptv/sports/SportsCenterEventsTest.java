package com.albevo.wave_iptv.sports;

import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import androidx.appcompat.app.AlertDialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.LiveLaunchTest;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SportsFollowEntity;
import com.albevo.wavetvplayer.R;
import account.SessionManager;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 36 (the sports centre): the guide's My Wave panel, its sports tab, loads the day window's televised events from
 * the sports server on 127.0.0.1 (setting sportsdb_proxy_base_url) and lists them, again when the tab is clicked again; an event's details follow it; the
 * expand button takes it full screen and back; the
 * date picker's next day loads and lists that day's window; the follows tab lists the stored follows. "For me" shows the date
 * button on screen; the day two days ahead picked there is asked of the server and, without events, says so; "By sport" shows the sport button, which
 * lists the server's sports and shows the one picked.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SportsCenterEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private volatile boolean more;

    @After
    public void stop() {
        JobTestSupport.resetPremium(app);
        // The stored answers are keyed without the server's address: they must not reach the other test.
        JobTestSupport.call(() -> AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().delete("sports_api_cache", null, null));
        if (server != null) server.stop(0);
    }

    @Test
    public void theSportsTabListsTheDaysEvents() throws Exception {
        String start = Instant.now().minus(5, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Tomorrow at noon in the device's zone, which the guide's start sets (LiveLaunchTest.openGuide).
            String later = LocalDate.now().plusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toString();
            asked.add(exchange.getRequestURI().toString());
            byte[] body = ("{\"filter\":[{\"idEvent\":\"77\",\"strEvent\":\"Lyon vs Lille\",\"strSport\":\"Soccer\","
                    + "\"strLeague\":\"French Ligue 1\",\"strTimestamp\":\"" + start + "\",\"strChannel\":\"Sport One\","
                    + "\"strCountry\":\"France\"}," + (more ? "{\"idEvent\":\"79\",\"strEvent\":\"Metz vs Brest\","
                    + "\"strSport\":\"Soccer\",\"strTimestamp\":\"" + start + "\",\"strChannel\":\"Sport One\"}," : "")
                    + "{\"idEvent\":\"78\",\"strEvent\":\"Nice vs Lens\",\"strSport\":\"Soccer\","
                    + "\"strTimestamp\":\"" + later + "\",\"strChannel\":\"beIN Sports\"}]}").getBytes(StandardCharsets.UTF_8);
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
        waitForValue(() -> asked.stream().anyMatch(u -> u.startsWith("/events/tv/filter/day?date=")) ? asked : null);
        // The window's later days load after its first is shown: the tab is clicked again once that load is done.
        kotlinx.coroutines.Job load = guide.getTvMyWaveFragment().sportsFragment.viewModel.getRefreshJob();
        waitForValue(() -> load == null || load.isCompleted() ? asked : null);
        // Clicked again once the stored answer has expired, the sports tab loads the day's events again.
        JobTestSupport.call(() -> AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase()
                .delete("sports_api_cache", null, null));
        more = true;
        panel.findViewById(R.id.tabTvMyWaveSports).performClick();
        waitForValue(() -> find(panel, "Metz vs Brest"));
        title = waitForValue(() -> find(panel, "Lyon vs Lille"));

        // The expand button takes the sports content full screen: the tab strip goes, the content frame rises to the
        // top; pressed again, both come back.
        View tabs = panel.findViewById(R.id.tabScrollTvMyWave), frame = panel.findViewById(R.id.tvMyWaveContentFrame);
        panel.findViewById(R.id.btnSportsCenterExpand).performClick();
        waitForValue(() -> !tabs.isShown() && frame.getTop() == 0 ? frame : null);
        panel.findViewById(R.id.btnSportsCenterExpand).performClick();
        waitForValue(() -> tabs.isShown() && frame.getTop() == tabs.getBottom() && tabs.getBottom() > 0 ? frame : null);

        // On a TV, DOWN from the modes row goes into the list, which hides the row; UP on the first card brings it
        // back with focus on the mode's button. OK on the card opens its details.
        View root = panel.getRootView(), modes = panel.findViewById(R.id.layoutSportsCenterModes);
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        View card = waitForValue(() -> !modes.isShown() ? root.findFocus() : null);
        assertTrue(card.isFocused() && find(card, "Lyon vs Lille") != null);
        // DOWN on the last card wraps to the first.
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertTrue(find(root.findFocus(), "Metz vs Brest") != null);
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        waitForValue(() -> card.isFocused() ? card : null);
        press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        assertTrue(modes.isShown() && panel.findViewById(R.id.btnSportsCenterForMe).isFocused());
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        Button follow = waitForValue(() -> {
            Dialog details = ShadowDialog.getLatestDialog();
            return details != null && details.isShowing() ? details.findViewById(R.id.btnSportsEventDetailsFollow) : null;
        });
        // Once the loading overlay has gone, the card behind the details holds the window's focus again.
        waitForValue(() -> card.isFocused() ? card : null);
        // The live event's badge reads LIVE; the broadcasts tab shows its two sort chips, named, whole.
        View details = follow.getRootView();
        assertEquals(app.getString(R.string.sports_center_match_live_label), ((TextView) details.findViewById(R.id.tvSportsEventDetailsLiveBadge)).getText().toString());
        details.findViewById(R.id.tvSportsEventDetailsBroadcastsTitle).performClick();
        assertEquals(app.getString(R.string.sports_center_event_details_sort_channel), ((TextView) onScreen(details.findViewById(R.id.tvSportsEventBroadcastSortChannel))).getText().toString());
        assertEquals(app.getString(R.string.sports_center_event_details_sort_country), ((TextView) onScreen(details.findViewById(R.id.tvSportsEventBroadcastSortCountry))).getText().toString());
        // Its channels tab lists the guide's channel that the event is broadcast on; the sort chips are not shown there.
        follow.getRootView().findViewById(R.id.tvSportsEventDetailsLocalChannelsTitle).performClick();
        waitForValue(() -> find(follow.getRootView().findViewById(R.id.rvSportsEventDetailsMatches), "Sport One"));
        assertTrue(!details.findViewById(R.id.tvSportsEventBroadcastSortChannel).isShown() && !details.findViewById(R.id.tvSportsEventBroadcastSortCountry).isShown());
        assertEquals(app.getString(R.string.sports_center_action_follow_event), follow.getText().toString());
        // The details scroll within the window; UP from the channels tab brings Follow on screen whole, OK follows.
        assertTrue(follow.getRootView().findViewById(R.id.tvSportsEventDetailsLocalChannelsTitle).requestFocus());
        press(follow.getRootView(), KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        assertTrue(onScreen(follow).isFocused());
        // Below it, the preview panel has a size to play in.
        assertTrue(follow.getRootView().findViewById(R.id.layoutSportsEventDetailsPreview).getHeight() > 0);
        press(follow.getRootView(), KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertEquals(app.getString(R.string.sports_center_action_followed), follow.getText().toString());
        press(follow.getRootView(), KeyEvent.KEYCODE_BACK, 0);

        // Closed with BACK, the details give focus back to the card: UP and RIGHT reach the date button. The date picker's next
        // day loads that day's window: its event shows, today's doesn't; focus is back on the date button.
        waitForValue(() -> card.isFocused() ? card : null);
        press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        for (int i = 0; i < 3; i++) press(root, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertTrue(panel.findViewById(R.id.btnSportsCenterDate).isFocused());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        AlertDialog picker = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        shadowOf(picker.getListView()).performItemClick(guide.getTvMyWaveFragment().sportsFragment.calendarControls.getDates().indexOf(tomorrow));
        waitForValue(() -> find(panel, "Nice vs Lens"));
        assertTrue(panel.findViewById(R.id.btnSportsCenterDate).isFocused());
        assertNull(find(panel, "Lyon vs Lille"));

        // The follows tab lists the user's stored follows.
        SportsFollowEntity team = new SportsFollowEntity();
        team.userId = guide.getTvMyWaveFragment().sportsFragment.viewModel.getUserSession().getActiveUserId();
        team.providerType = "TEAM";
        team.providerId = "133604";
        team.sportKey = "Soccer";
        team.displayName = "Olympique Lyonnais";
        JobTestSupport.call(() -> AppDatabase.getInstance(app).sportsFollowDao().insertFollow(team));
        panel.findViewById(R.id.btnSportsCenterFollows).performClick();
        waitForValue(() -> find(panel, "Olympique Lyonnais"));
    }

    @Test
    public void theDateAndSportButtonsShow() throws Exception {
        serve("{\"sports\":[{\"strSport\":\"Soccer\"},{\"strSport\":\"Tennis\"}]}", "{\"filter\":[]}");
        JobTestSupport.grantPremium(app);
        EpgFragment guide = LiveLaunchTest.openGuide("mywave_tv").getEpgFragment();
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> panel.findViewById(R.id.tabTvMyWaveSports).isShown() ? panel : null)
                .findViewById(R.id.tabTvMyWaveSports).performClick();
        waitForValue(() -> find(panel, app.getString(R.string.sports_center_empty_programs)));

        LocalDate later = LocalDate.now().plusDays(2);
        onScreen(panel.findViewById(R.id.btnSportsCenterDate)).performClick();
        AlertDialog picker = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        shadowOf(picker.getListView()).performItemClick(guide.getTvMyWaveFragment().sportsFragment.calendarControls.getDates().indexOf(later));
        waitForValue(() -> asked.contains("/events/tv/filter/day?date=" + later) ? asked : null);
        waitForValue(() -> find(panel, app.getString(R.string.sports_center_empty_programs)));
        onScreen(panel.findViewById(R.id.btnSportsCenterBySport)).performClick();
        Button sport = (Button) waitForValue(() -> panel.findViewById(R.id.btnSportsCenterSport).isShown() ? onScreen(panel.findViewById(R.id.btnSportsCenterSport)) : null);
        // The sport button lists the server's sports; the one picked shows on it.
        sport.performClick();
        AlertDialog sports = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog() != picker ? ShadowDialog.getLatestDialog() : null);
        shadowOf(sports.getListView()).performItemClick(1);
        waitForValue(() -> sport.getText().toString().equals("Tennis") ? sport : null);
    }

    /** On a TV, the browse settings' competition countries dialog: RIGHT leaves its list for the buttons, UP goes back to the row it left. */
    @Test
    public void theCountryListAndItsButtonsTradeFocus() throws Exception {
        serve("{\"sports\":[{\"idSport\":\"102\",\"strSport\":\"Soccer\"}]}", "{\"filter\":[{\"idEvent\":\"77\",\"strEvent\":\"Lyon vs Lille\","
                + "\"strSport\":\"Soccer\",\"strTimestamp\":\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\",\"strChannel\":\"Sport One\"}]}");
        JobTestSupport.grantPremium(app);
        EpgFragment guide = LiveLaunchTest.openGuide("mywave_tv").getEpgFragment();
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> panel.findViewById(R.id.tabTvMyWaveSports).isShown() ? panel : null)
                .findViewById(R.id.tabTvMyWaveSports).performClick();
        waitForValue(() -> find(panel, "Lyon vs Lille"));
        panel.findViewById(R.id.btnSportsCenterSettings).performClick();
        Dialog settings = waitForValue(() -> ShadowDialog.getLatestDialog());
        // The browse settings button lists the sports the server gives; the sport picked opens its browse settings.
        settings.findViewById(R.id.btnSportsSettingsBrowseFilters).performClick();
        AlertDialog picker = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog() != settings ? ShadowDialog.getLatestDialog() : null);
        shadowOf(picker.getListView()).performItemClick(0);
        Dialog browse = waitForValue(() -> ShadowDialog.getLatestDialog() != picker ? ShadowDialog.getLatestDialog() : null);
        browse.findViewById(R.id.btnSportsBrowseCompetitions).performClick();
        ListView list = waitForValue(() -> ShadowDialog.getLatestDialog() != browse ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : null);
        View root = list.getRootView();
        assertTrue(list.requestFocus());
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        int row = list.getSelectedItemPosition();
        press(root, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertTrue("focus: " + root.findFocus(), root.findFocus() instanceof Button);
        press(root, KeyEvent.KEYCODE_DPAD_UP, 0);
        assertTrue(list.isFocused());
        assertEquals(row, list.getSelectedItemPosition());
    }

    /** The settings dialog lists the profile's two playlists; the one picked is saved and the event's channel search looks in it alone. */
    @Test
    public void aPickedPlaylistLimitsTheChannelSearch() throws Exception {
        serve("{\"sports\":[{\"strSport\":\"Soccer\"}]}", "{\"filter\":[{\"idEvent\":\"77\",\"strEvent\":\"Lyon vs Lille\",\"strSport\":\"Soccer\","
                + "\"strTimestamp\":\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\",\"strChannel\":\"Sport One, Arena\"}]}");
        JobTestSupport.grantPremium(app);
        EpgFragment guide = LiveLaunchTest.openGuide("mywave_tv").getEpgFragment();
        // The event is on "Sport One", which the profile's playlist "Test" holds, and on "Arena", which its second playlist "Backup" holds.
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = SessionManager.getInstance(app).getActiveUserId();
        PlaylistEntity backup = new PlaylistEntity();
        backup.setUserOwnerId(userId);
        backup.setName("Backup");
        backup.setType("M3U");
        backup.setServerUrl("http://127.0.0.1:9/backup.m3u");
        backup.setDisplayOrder(1);
        backup.setAddedDate(new Date());
        long backupId = JobTestSupport.onWorker(() -> db.playlistDao().insertPlaylist(backup));
        JobTestSupport.onWorker(() -> {
            GroupEntity group = db.groupDao().getOrCreateGroup(backupId, "m3u_sport", "Sport", "LIVE", userId, true);
            db.chaineTVDao().insertAll(List.of(JobTestSupport.liveChannel(10, "Arena", group, userId, backupId)));
            return null;
        });
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> panel.findViewById(R.id.tabTvMyWaveSports).isShown() ? panel : null)
                .findViewById(R.id.tabTvMyWaveSports).performClick();
        waitForValue(() -> find(panel, "Lyon vs Lille"));
        panel.findViewById(R.id.btnSportsCenterSettings).performClick();
        Dialog settings = waitForValue(() -> ShadowDialog.getLatestDialog());
        // The three section headers read their sections' names.
        assertEquals(app.getString(R.string.sports_center_settings_window_title), ((TextView) onScreen(settings.findViewById(R.id.tvSportsSettingsWindowTitle))).getText().toString());
        assertEquals(app.getString(R.string.sports_center_settings_playlists_title), ((TextView) onScreen(settings.findViewById(R.id.tvSportsSettingsPlaylistsTitle))).getText().toString());
        assertEquals(app.getString(R.string.sports_center_settings_visible_sports_title), ((TextView) onScreen(settings.findViewById(R.id.tvSportsSettingsVisibleSports))).getText().toString());
        // The playlists row shows one option at a time: RIGHT from "All playlists" goes to "Test", then to "Backup", which OK picks.
        View playlists = settings.findViewById(R.id.rvSportsSettingsPlaylists);
        assertTrue(playlists.requestFocus());
        press(playlists.getRootView(), KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        waitForValue(() -> find(playlists, "Test"));
        press(playlists.getRootView(), KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        waitForValue(() -> find(playlists, "Backup"));
        press(playlists.getRootView(), KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertEquals(Set.of(backupId), guide.getTvMyWaveFragment().sportsFragment.viewModel.getPreferences().load().getLocalPlaylistIds());
        press(settings.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK, 0);

        View root = panel.getRootView();
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        View follow = waitForValue(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != settings && shown.isShowing() ? shown.findViewById(R.id.btnSportsEventDetailsFollow) : null;
        }), details = follow.getRootView();
        details.findViewById(R.id.tvSportsEventDetailsLocalChannelsTitle).performClick();
        View matches = details.findViewById(R.id.rvSportsEventDetailsMatches);
        waitForValue(() -> find(matches, "Arena"));
        assertNull(find(matches, "Sport One"));
    }

    /** After a change of sport, a later update of the list (the focused event followed in its details) keeps the focused row. */
    @Test
    public void aListUpdateAfterASportChangeKeepsTheFocusedRow() throws Exception {
        StringBuilder events = new StringBuilder("{\"idEvent\":\"77\",\"strEvent\":\"Lyon vs Lille\",\"strSport\":\"Soccer\",\"strTimestamp\":\""
                + Instant.now().minus(40, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS) + "\",\"strChannel\":\"Sport One\"}");
        for (int i = 0; i < 9; i++) {
            events.append(",{\"idEvent\":\"").append(80 + i).append("\",\"strEvent\":\"Match ").append(i).append("\",\"strSport\":\"Tennis\",\"strTimestamp\":\"")
                    .append(Instant.now().minus(30 - i, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)).append("\",\"strChannel\":\"Sport One\"}");
        }
        serve("{\"sports\":[{\"strSport\":\"Soccer\"},{\"strSport\":\"Tennis\"}]}", "{\"filter\":[" + events + "]}");
        JobTestSupport.grantPremium(app);
        EpgFragment guide = LiveLaunchTest.openGuide("mywave_tv").getEpgFragment();
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> panel.findViewById(R.id.tabTvMyWaveSports).isShown() ? panel : null)
                .findViewById(R.id.tabTvMyWaveSports).performClick();
        waitForValue(() -> find(panel, "Lyon vs Lille"));
        panel.findViewById(R.id.btnSportsCenterBySport).performClick();
        Button sport = (Button) waitForValue(() -> panel.findViewById(R.id.btnSportsCenterSport).isShown() ? panel.findViewById(R.id.btnSportsCenterSport) : null);
        sport.performClick();
        AlertDialog sports = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        shadowOf(sports.getListView()).performItemClick(1);
        waitForValue(() -> find(panel, "Match 0"));

        // DOWN goes into the list and on to the sixth row; its details follow the event, which updates the list.
        View root = panel.getRootView();
        press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        for (int i = 0; i < 5; i++) press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertTrue(find(root.findFocus(), "Match 5") != null);
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        Button follow = waitForValue(() -> {
            Dialog details = ShadowDialog.getLatestDialog();
            return details != sports && details.isShowing() ? details.findViewById(R.id.btnSportsEventDetailsFollow) : null;
        });
        follow.performClick();
        // Behind the details, the sixth row shows the follow and keeps the focus.
        View card = waitForValue(() -> find(root.findFocus(), app.getString(R.string.sports_center_action_followed)) != null ? root.findFocus() : null);
        assertTrue(find(card, "Match 5") != null);
    }

    /** Serves the sports list on /sports and the events on every other path the sports centre asks, as its proxy. */
    private void serve(String sports, String events) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = (exchange.getRequestURI().getPath().equals("/sports") ? sports : events).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app.getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("sportsdb_proxy_base_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    /** The view, asserted shown whole within the screen. */
    private static View onScreen(View view) {
        Rect seen = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(seen) && view.getHeight() > 0
                && seen.height() == view.getHeight() && seen.width() == view.getWidth());
        return view;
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
