package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import app.core.AppUtils;
import app.core.StringUtils;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 15: in the guide (started as LiveLaunchTest starts it), a channel's options offer the manual EPG assignment;
 * it opens the assignment screen on that channel, where a custom placeholder applied to the channel is stored for
 * its empty slots, whose search says when no guide channel matches a name, and whose proposals for a name typed in its search list the guide's
 * channels; one proposal applied is stored on the channel, and the guide, back from the screen, shows that guide
 * id's programme on the channel's row, still at the time it showed (the reloads that the change sends keep it).
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class EpgChannelAssignTest {

    @Test
    public void aProposalAcceptedFromTheGuideShowsItsProgrammes() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        onWorker(() -> { // a guide channel that no playlist channel names yet
            guideRow(db, "extra.two", "Extra Two", "Extra Show", now);
            return null;
        });
        EpgFragment guide = host.getEpgFragment();
        ShadowActivity.IntentForResult opened = openAssignment(host);
        Activity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, opened.intent).setup().visible().get();
        EpgChannelAssignmentEditorFragment editor = editorOf(screen);
        assertEquals("News Two", editor.channelNameText.getText().toString());
        // The placeholder of the channel's empty slots: custom text, then "apply" for the channel alone.
        screen.findViewById(R.id.btnEpgPlaceholder).performClick();
        AlertDialog text = (AlertDialog) waitForValue(ShadowDialog::getLatestDialog);
        ((EditText) text.findViewById(R.id.etEpgPlaceholderCustomText)).setText("Off air");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog scope = (AlertDialog) waitForValue(() -> ShadowDialog.getLatestDialog() != text ? ShadowDialog.getLatestDialog() : null);
        scope.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForValue(() -> "Off air".equals(StringUtils.resolvePlaceholder(app, LiveLaunchTest.userId, LiveLaunchTest.playlistId, null,
                editor.localChannelId, "").value) && !editor.placeholderDialogShowing ? true : null);
        // A name that no guide channel holds: the empty list's message says so.
        ((EditText) screen.findViewById(R.id.etAutoCandidateSearch)).setText("Zorglub");
        String none = app.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate);
        waitForValue(() -> wholeOnScreen(screen.findViewById(R.id.tvAutoCandidatesEmpty), none) ? true : null);
        ((EditText) screen.findViewById(R.id.etAutoCandidateSearch)).setText("Extra");
        RecyclerView proposals = screen.findViewById(R.id.rvAutoCandidates);
        View proposal = waitForValue(() -> rowWith(proposals, "Extra Two"));
        proposal.findViewById(R.id.btnCandidateApply).performClick();
        waitForValue(() -> "extra.two".equals(JobTestSupport.call(() -> db.chaineTVDao().findByNumber(101, LiveLaunchTest.userId,
                LiveLaunchTest.playlistId)).tvgId) ? true : null);

        shadowOf(host).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("1 · News One|News at Now", "2 · News Two|Extra Show"), waitForValue(() -> {
            List<String> rows = LiveLaunchTest.rows(guide.getView(), 2);
            return rows != null && rows.get(1).endsWith("Extra Show") ? rows : null;
        }));
        // The reloads keep the guide at the time it showed: the time row shows the half hour after now, the row Extra Show.
        ViewGroup row = ((RecyclerView) guide.getView().findViewById(R.id.programguide_grid)).getChildAt(1).findViewById(R.id.row);
        String halfHour = AppUtils.formatTime(app, (now / 1_800_000L + 1) * 1_800_000L);
        assertTrue(onScreen(guide.getView().findViewById(R.id.programguide_time_row), halfHour) && onScreen(row, "Extra Show"));
        // The channel's empty slots show its placeholder.
        Set<String> gaps = new HashSet<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ProgramGuideItemView slot = (ProgramGuideItemView) row.getChildAt(i);
            if (slot.getSchedule().isGap) gaps.add(slot.title.getText().toString());
        }
        assertEquals(Set.of("Off air"), gaps);
    }

    /**
     * Job 15: with two XMLTV sources refreshed by the EPG update while the channel's assignment screen is
     * open (the update drops the guide channels it had read), the catalog's rows read each guide
     * channel's name, tvg-id, source and programme count; its source filter steps through each source's channels.
     */
    @Test
    public void theCatalogRowsReadTheGuideChannelsAndTheirSources() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/astra.xml", xmltv(now, new String[] {"comet.hd", "Comet HD", "Star Talk", "Night Sky"},
                new String[] {"cosmos.fr", "Cosmos", "Voie Lactée"}));
        serve(server, "/orion.xml", xmltv(now, new String[] {"ciel.tv", "Ciel TV", "Voie Lactée"}));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            onWorker(() -> { // the playlist's two sources, as the EPG sources screen saves them
                for (String[] s : new String[][] {{"Astra XMLTV", "/astra.xml"}, {"Orion XMLTV", "/orion.xml"}}) {
                    PlaylistEpgSourceEntity source = new PlaylistEpgSourceEntity();
                    source.userId = LiveLaunchTest.userId;
                    source.playlistId = LiveLaunchTest.playlistId;
                    source.url = base + s[1];
                    source.label = s[0];
                    source.priority = s[1].startsWith("/a") ? 1 : 2;
                    db.playlistEpgSourceDao().insertSource(source);
                }
                return null;
            });
            Activity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, openAssignment(host).intent).setup().visible().get();
            editorOf(screen); // the channel's assignment screen, opened before the update
            // The EPG-only update the sources screen starts after a save.
            Intent update = new Intent(app, UpdateService.class).setAction(UpdateService.ACTION_UPDATE).putExtra("update_films", false)
                    .putExtra("update_series", false).putExtra("update_channels", false).putExtra("update_epg", true);
            Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
            JobTestSupport.waitFor(400, () -> JobTestSupport.call(() -> db.epgDao().getEntry(LiveLaunchTest.playlistId, "ciel.tv",
                    StringUtils.formatEpgTime(now))) != null);

            RecyclerView catalog = openCatalog(screen);
            TabLayout letters = screen.findViewById(R.id.tabEpgCatalogAlphabet);
            waitForValue(() -> ((TextView) screen.findViewById(R.id.tvEpgCatalogSummary)).length() > 0 ? true : null);
            waitForValue(() -> {
                for (int i = 0; i < letters.getTabCount(); i++) if ("C".equals(letters.getTabAt(i).getTag())) return letters.getTabAt(i).view;
                return null;
            }).performClick();
            View comet = waitForValue(() -> rowWith(catalog, "Comet HD"));
            assertTrue(shows(comet, "tvg-id: comet.hd") && shows(comet, "Astra XMLTV · 2 programmes"));
            View filter = screen.findViewById(R.id.btnEpgCatalogSourceFilter);
            for (String[] step : new String[][] {{"Astra XMLTV", "Comet HD", "Cosmos"}, {"Orion XMLTV", "Ciel TV"},
                    {app.getString(R.string.epg_channel_assignment_group_tab_all), "Ciel TV", "Comet HD", "Cosmos"}}) {
                filter.performClick();
                assertTrue(step[0], wholeOnScreen(filter, step[0]));
                List<String> wanted = List.of(step).subList(1, step.length);
                assertEquals(wanted, waitForValue(() -> wanted.equals(names(catalog)) ? wanted : null));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theCatalogListsTheGuideChannelsAndAssignsOne() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        onWorker(() -> { // a guide channel under the catalog's first letter tab, A, that no playlist channel names yet
            guideRow(db, "arena.one", "Arena One", "Arena Show", now);
            return null;
        });
        Activity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, openAssignment(host).intent).setup().visible().get();
        editorOf(screen);
        RecyclerView catalog = openCatalog(screen);
        View entry = waitForValue(() -> rowWith(catalog, "Arena One"));
        View assign = entry.findViewById(R.id.btnEpgCatalogItemAssign);
        downTo(screen, screen.getWindow().getDecorView(), () -> assign, "the entry's Assign");
        assign.performClick();
        // The picker lists the playlist's channels: News Two chosen, Apply links it to the guide channel.
        RecyclerView picker = screen.findViewById(R.id.rvEpgChannelPicker);
        waitForValue(() -> rowWith(picker, "News One"));
        downTo(screen, screen.findViewById(R.id.epgChannelPickerPanel), () -> rowWith(picker, "News Two"), "the picker's News Two");
        rowWith(picker, "News Two").performClick();
        downTo(screen, screen.findViewById(R.id.epgChannelPickerPanel), () -> screen.findViewById(R.id.btnApplyEpgChannelPicker), "the picker's Apply");
        screen.findViewById(R.id.btnApplyEpgChannelPicker).performClick();
        // News Two had a guide id: the confirmation to replace it, answered yes.
        Dialog replace = waitForValue(ShadowDialog::getLatestDialog);
        replace.findViewById(R.id.btnDialogPositive).performClick();
        waitForValue(() -> "arena.one".equals(JobTestSupport.call(() -> db.chaineTVDao().findByNumber(101, LiveLaunchTest.userId,
                LiveLaunchTest.playlistId)).tvgId) ? true : null);
    }

    /** The guide's second channel, its options' manual EPG assignment: the assignment screen's start. */
    private static ShadowActivity.IntentForResult openAssignment(MainActivity2 host) throws Exception {
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the user reads the guide a while first
        ViewGroup programmes = ((RecyclerView) guide.getView().findViewById(R.id.programguide_grid)).getChildAt(1).findViewById(R.id.row);
        programmes.getChildAt(programmes.getChildCount() - 1).performLongClick();
        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        String label = RuntimeEnvironment.getApplication().getString(R.string.tooltip_manual_epg_assignment);
        waitForValue(() -> rowWith(options, label)).performClick();
        return waitForValue(() -> {
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(EpgChannelAssignmentActivity.class.getName()) ? next : null;
        });
    }

    /** The screen's editor once its channel has loaded. */
    private static EpgChannelAssignmentEditorFragment editorOf(Activity screen) throws InterruptedException {
        return waitForValue(() -> {
            Object f = ((EpgChannelAssignmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
            return f instanceof EpgChannelAssignmentEditorFragment && ((EpgChannelAssignmentEditorFragment) f).hasSnapshot
                    ? (EpgChannelAssignmentEditorFragment) f : null;
        });
    }

    /**
     * Presses the remote's DOWN until target's view has focus (at most ten times), focus staying within the part shown
     * (the picker over the page); then that view must be shown whole in the window.
     */
    private static void downTo(Activity screen, View within, Supplier<View> target, String name) {
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 10 && (target.get() == null || !target.get().isFocused()); i++) {
            View next = root.findFocus() != null ? root.findFocus().focusSearch(View.FOCUS_DOWN) : null;
            if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) && next != null) {
                next.requestFocus(View.FOCUS_DOWN);
            }
            ShadowLooper.idleMainLooper();
            for (View f = root.findFocus(); f != within; f = (View) f.getParent()) {
                assertTrue("on the way to " + name + ", DOWN leaves the part shown", f.getParent() instanceof View);
            }
        }
        Rect seen = new Rect();
        View view = target.get();
        assertTrue("DOWN never reaches " + name, view != null && view.isFocused());
        assertTrue(name + " is not shown whole", view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.height() == view.getHeight() && seen.bottom <= root.getHeight());
    }

    /** A guide row as the XMLTV refresh stores it: channel and its name, one programme from ten minutes ago, for an hour. */
    private static void guideRow(AppDatabase db, String channel, String name, String title, long now) {
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
                + "playlistId, sourceId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {channel, name,
                title, "", null, StringUtils.formatEpgTime(now - 600_000L), StringUtils.formatEpgTime(now + 3000_000L),
                LiveLaunchTest.playlistId, null, 60});
    }

    /** The editor's general list, then its EPG mode: the catalog of the guide's channels. */
    private static RecyclerView openCatalog(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btnEditorOpenGeneralList).performClick();
        waitForValue(() -> (View) screen.findViewById(R.id.btnAssignmentModeEpg)).performClick();
        return waitForValue(() -> (RecyclerView) screen.findViewById(R.id.rvEpgCatalog));
    }

    /** The list's row showing text, or null while none does. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** A child of parent showing text lies on screen, at least in part. */
    private static boolean onScreen(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (shows(parent.getChildAt(i), text) && parent.getChildAt(i).getGlobalVisibleRect(new Rect())) return true;
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Job 15, the catalog's search and "only unassigned", from its first letter tab, A: the search "tv" lists guide
     * channel tv0 with News One, the channel that carries it, and its programme; "only unassigned" then keeps tv9 alone,
     * the guide channel that no playlist channel carries, and the search "zz" goes past a first page all carried to
     * zz85; letter T, the search cleared, keeps tv9 alone too. tv9's picker finds Sport One by part of its name.
     */
    @Test
    public void theCatalogsOnlyUnassignedKeepsTheGuideChannelsNoChannelCarries() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        onWorker(() -> {
            guideRow(db, "tv9", "Tele Neuf", "Neuf Show", now);
            // More than a search page (80) of guide channels zz00..zz89, the first 85 carried by playlist channels.
            List<ChaineTVEntity> carriers = new java.util.ArrayList<>();
            com.albevo.wave_iptv.entity.GroupEntity zed = LiveLaunchTest.group(db, "Zed", 2);
            for (int i = 0; i < 90; i++) {
                String id = String.format(java.util.Locale.ROOT, "zz%02d", i);
                guideRow(db, id, "Zed " + i, "Zed Show", now);
                if (i < 85) {
                    carriers.add(JobTestSupport.liveChannel(100 + i, "Zed Channel " + i, zed, LiveLaunchTest.userId, LiveLaunchTest.playlistId));
                    carriers.get(i).tvgId = id;
                }
            }
            db.chaineTVDao().insertAll(carriers);
            return null;
        });
        Activity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, openAssignment(host).intent).setup().visible().get();
        editorOf(screen);
        RecyclerView catalog = openCatalog(screen);
        TextView summary = screen.findViewById(R.id.tvEpgCatalogSummary);
        waitForValue(() -> "0 of 0 guide channels".contentEquals(summary.getText()) ? true : null);
        EditText search = screen.findViewById(R.id.etEpgCatalogSearch);
        // The remote: DOWN reaches the search field, UP from the letter tabs comes back to it; the search is typed there.
        View root = screen.getWindow().getDecorView();
        downTo(screen, root, () -> search, "the catalog's search");
        JobTestSupport.press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        JobTestSupport.press(root, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        assertTrue("DOWN reaches the letter tabs", screen.findViewById(R.id.tabEpgCatalogAlphabet).hasFocus());
        JobTestSupport.press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        JobTestSupport.press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        JobTestSupport.press(root, KeyEvent.KEYCODE_T, 0);
        JobTestSupport.press(root, KeyEvent.KEYCODE_V, 0);
        assertTrue("UP comes back to the search, typed there", search.isFocused() && "tv".contentEquals(search.getText()));
        waitForValue(() -> {
            View row = rowWith(catalog, "tvg-id: tv0");
            return row != null && shows(row, "Channels: News One") && ((TextView) row.findViewById(R.id.tvEpgCatalogItemPrograms))
                    .getText().toString().contains("News at Now") ? true : null;
        });
        screen.findViewById(R.id.btnEpgCatalogOnlyUnassigned).performClick();
        waitForValue(() -> catalog.getChildCount() == 1 && rowWith(catalog, "tvg-id: tv9") != null ? true : null);
        // "zz": its first page (80) all carried, "only unassigned" drops it once linked, and the search goes on to zz85.
        search.setText("zz");
        waitForValue(() -> rowWith(catalog, "tvg-id: zz85"));
        search.setText("");
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tabEpgCatalogAlphabet);
        waitForValue(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) if ("T".equals(tabs.getTabAt(i).getTag())) return tabs.getTabAt(i).view;
            return null;
        }).performClick();
        waitForValue(() -> "1 of 4 guide channels".contentEquals(summary.getText()) ? true : null);
        assertTrue(rowWith(catalog, "tvg-id: tv9") != null && rowWith(catalog, "tvg-id: tv0") == null);
        rowWith(catalog, "tvg-id: tv9").findViewById(R.id.btnEpgCatalogItemAssign).performClick();
        RecyclerView picker = screen.findViewById(R.id.rvEpgChannelPicker);
        waitForValue(() -> rowWith(picker, "News One"));
        ((EditText) screen.findViewById(R.id.etEpgChannelPickerSearch)).setText("sport");
        waitForValue(() -> picker.isShown() && picker.getChildCount() == 1 && rowWith(picker, "Sport One") != null ? true : null);
    }

    /** The names the catalog's rows read, each row scrolled to in turn, sorted; null while one is not laid out. */
    private static List<String> names(RecyclerView catalog) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < catalog.getAdapter().getItemCount(); i++) {
            catalog.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder row = catalog.findViewHolderForAdapterPosition(i);
            if (row == null) return null;
            names.add(((TextView) row.itemView.findViewById(R.id.tvEpgCatalogItemNames)).getText().toString());
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** An XMLTV guide: each channel as {id, name, its programmes' titles...}, one hour each from now on. */
    private static String xmltv(long now, String[]... channels) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String[] c : channels) {
            xml.append("<channel id=\"").append(c[0]).append("\"><display-name>").append(c[1]).append("</display-name></channel>\n");
            for (int i = 2; i < c.length; i++) {
                xml.append("<programme start=\"").append(StringUtils.formatEpgTime(now + (i - 2) * 3600_000L)).append("\" stop=\"")
                        .append(StringUtils.formatEpgTime(now + (i - 1) * 3600_000L)).append("\" channel=\"").append(c[0])
                        .append("\"><title>").append(c[i]).append("</title></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
