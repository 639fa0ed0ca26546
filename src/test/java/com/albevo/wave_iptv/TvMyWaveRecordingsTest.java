package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.recording.SettingsStore;
import app.recording.SmbConfig;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.Calendar;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

/**
 * Job 35 (the recordings list): with a done recording stored, the guide's My Wave panel (EpgFragment.showMyWavePanel,
 * its TvMyWaveFragment loading HomeSectionsLoader's rows) shows the recording's card; OK on its sub-tab focuses the row's first card; up on the row's grid button
 * focuses the sub-tab; its card picked in the row's grid opens its editor; the playlist switcher moves the page to the user's other playlist. Job 36: the empty planned tab's create button opens the recording editor; a recording saved
 * there for tomorrow shows on the page, focused. Job 35: the only recording deleted from its card's menu, with no other
 * tab holding items, leaves no card on the page.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvMyWaveRecordingsTest {

    @Test
    public void aDoneRecordingShowsInMyWave() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        RecordingEntity done = completedRecording(app);
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));
        // A second playlist of the user, with a done recording of its own, for the playlist switcher.
        com.albevo.wave_iptv.entity.PlaylistEntity second = new com.albevo.wave_iptv.entity.PlaylistEntity();
        second.setUserOwnerId(LiveLaunchTest.userId);
        second.setName("Second");
        second.setType("M3U");
        second.setServerUrl("http://127.0.0.1:9/second.m3u");
        second.setDisplayOrder(1);
        second.setAddedDate(new java.util.Date());
        long secondId = call(() -> AppDatabase.getInstance(app).playlistDao().insertPlaylist(second));
        RecordingEntity late = new RecordingEntity();
        late.userId = LiveLaunchTest.userId;
        late.playlistId = secondId;
        late.channelId = 100;
        late.title = "Recorded Late Show";
        late.status = "COMPLETED";
        late.outputPath = app.getFilesDir() + "/late.ts";
        late.bytesRecorded = 4;
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(late));

        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            // The recordings tab, then its done recordings, as a user picks them.
            View tab = waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1"));
            int[] at = new int[2];
            tab.getLocationOnScreen(at);
            org.junit.Assert.assertTrue("Recordings tab within the screen", tab.getHeight() > 0
                    && at[1] + tab.getHeight() <= panel.getRootView().getHeight());
            for (int i = 0; i < ((ViewGroup) tab.getParent()).getChildCount(); i++) {
                View other = ((ViewGroup) tab.getParent()).getChildAt(i);
                org.junit.Assert.assertTrue("tabs side by side", other == tab || !other.isShown()
                        || other.getRight() <= tab.getLeft() || other.getLeft() >= tab.getRight());
            }
            tab.performClick();
            View completed = waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 1"));
            completed.performClick();
            // OK on the sub-tab starts its row over: the row's first card takes the focus.
            waitForValue(() -> panel.findFocus() != null && find(panel.findFocus(), done.title) != null ? true : null);
            // At once the row's grid button: the card's preview (due 250 ms after its focus) is dropped, the guide
            // plays none of it.
            View grid = panel.findViewById(R.id.btnRowGridOpen);
            org.junit.Assert.assertTrue("grid button focused", grid.isShown() && grid.requestFocus());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            org.junit.Assert.assertNotEquals(done.sourceUrl, guide.currentStreamUrl);
            // Up on the row's grid button goes back to the sub-tab of the row shown.
            grid.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
            org.junit.Assert.assertTrue("sub-tab focused", completed.isFocused());
            // The grid button opens the row's grid; the recording's card picked there closes the grid and opens the
            // recording's editor.
            grid.performClick();
            View gridRoot = guide.getTvMyWaveFragment().getRowGridOverlay().root;
            View picked = waitForValue(() -> gridRoot.isShown() ? find(gridRoot, done.title) : null);
            while (!picked.hasOnClickListeners()) picked = (View) picked.getParent();
            picked.performClick();
            org.junit.Assert.assertFalse("grid closed", gridRoot.isShown());
            org.junit.Assert.assertEquals(TvRecordingEditorActivity.class.getName(),
                    shadowOf(guide.requireActivity()).getNextStartedActivity().getComponent().getClassName());
            // The playlist switcher steps on to the user's other playlist: its name shows, the session follows, and
            // the page shows that playlist's recording instead.
            panel.findViewById(R.id.btnTvMyWaveJaldaVik).performClick();
            TextView switched = panel.findViewById(R.id.tvTvMyWavePlaylistName);
            waitForValue(() -> "Second".contentEquals(switched.getText()) ? true : null);
            waitForValue(() -> account.SessionManager.getInstance(app).getActivePlaylistId() == secondId ? true : null);
            waitForValue(() -> find(panel, late.title));
            org.junit.Assert.assertNull(find(panel, done.title));
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    @Test
    public void aRecordingCreatedFromThePlannedTabIsShownFocused() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 0")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_planned) + " · 0")).performClick();
            // A load that ends after the pick (as when the click beats the page's first load) keeps the tab picked.
            com.albevo.wave_iptv.tvmywave.TvMyWaveFragment page = guide.getTvMyWaveFragment();
            int loads = page.viewModel.getLoadsDone();
            page.refreshPlaylists();
            waitForValue(() -> page.viewModel.getLoadsDone() > loads ? true : null);
            View create = panel.findViewById(R.id.btnTvMyWaveCreateRecordingEmpty);
            waitForValue(() -> create.isShown() ? true : null);
            create.performClick();
            ShadowActivity.IntentForResult opened = waitForValue(() -> shadowOf(host).getNextStartedActivityForResult());
            TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, opened.intent)
                    .setup().visible().get();
            waitForValue(() -> editor.getRecordingDraft() != null && editor.saveButton.isEnabled() ? true : null);
            // Start and end a day later, at the times offered: a plain scheduled recording.
            pickNextDay(editor.startButton);
            pickNextDay(editor.endButton);
            editor.saveButton.performClick();
            waitForValue(() -> editor.isFinishing() ? true : null);
            shadowOf(host).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

            List<RecordingEntity> rows = call(() -> AppDatabase.getInstance(app).recordingDao()
                    .findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
            org.junit.Assert.assertEquals("PLANNED", rows.get(0).status);
            // The page shows the new recording's card, focused, and it keeps the focus once the card's preview
            // has started (250 ms after the focus lands).
            View card = waitForValue(() -> panel.findFocus() != null && find(panel.findFocus(), rows.get(0).title) != null
                    ? panel.findFocus() : null);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            org.junit.Assert.assertTrue("the card keeps the focus", card.isFocused());
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    @Test
    public void theOnlyRecordingDeletedLeavesNoCard() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        RecordingEntity done = completedRecording(app);
        long id = call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));
        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 1")).performClick();
            // Its card's menu: "Delete recording".
            android.widget.ListView actions = cardMenu(guide, panel, done.title);
            View delete = waitForValue(() -> find(actions, guide.getString(R.string.tv_my_wave_action_delete_recording)));
            shadowOf(actions).performItemClick(actions.indexOfChild(delete));
            waitForValue(() -> call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(id)) == null ? true : null);
            // The page's reload: the sub-tab counts none, and the card is gone with it.
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 0"));
            org.junit.Assert.assertNull(find(panel, done.title));
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    /**
     * Job 35, a recording stored on an SMB share: its card's menu offers the external player alone, as the
     * code does for an smb:// file, which gets the file's address; its delete removes the file from the share.
     */
    @Test
    public void aRecordingOnAnSmbShareOpensOutsideAndIsDeletedThere() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        java.security.Security.addProvider(new com.albevo.wave_iptv.privavia.PrivaViaImportPreviewTest.TestKeyStore());
        JobTestSupport.grantPremium(app);
        try (SmbServerSupport smb = SmbServerSupport.start()) {
            java.io.File folder = new java.io.File(smb.share, "Recordings");
            org.junit.Assert.assertTrue(folder.mkdirs() && folder.setWritable(true, false));
            java.io.File file = new java.io.File(folder, "news.ts");
            java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
            // The share's folder as the editor's SMB dialog stores it, and the recording made there.
            SettingsStore.saveSmbConfig(app, new SmbConfig(SmbServerSupport.shareUrl()
                    + "Recordings/", SmbServerSupport.USER, SmbServerSupport.PASSWORD, true, true));
            RecordingEntity done = completedRecording(app);
            done.outputPath = done.playbackUri = SmbServerSupport.shareUrl() + "Recordings/news.ts";
            long id = call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));
            guide.showMyWavePanel(true);
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 1")).performClick();
            android.widget.ListView actions = cardMenu(guide, panel, done.title);
            org.junit.Assert.assertNull(find(actions, guide.getString(R.string.tv_my_wave_action_watch_preview)));
            shadowOf(actions).performItemClick(actions.indexOfChild(
                    find(actions, guide.getString(R.string.tv_my_wave_action_open_external_player))));
            android.content.Intent view = shadowOf(guide.requireActivity()).getNextStartedActivity();
            org.junit.Assert.assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
            org.junit.Assert.assertEquals(done.playbackUri, view.getDataString());
            android.widget.ListView again = cardMenu(guide, panel, done.title);
            shadowOf(again).performItemClick(again.indexOfChild(find(again, guide.getString(R.string.tv_my_wave_action_delete_recording))));
            waitForValue(() -> !file.exists() && call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(id)) == null ? true : null);
        } finally {
            JobTestSupport.resetPremium(app);
            java.security.Security.removeProvider("AndroidKeyStore");
        }
    }

    /** The menu of the card showing title, long-pressed. */
    private static android.widget.ListView cardMenu(EpgFragment guide, View panel, String title) throws Exception {
        View card = waitForValue(() -> find(panel, title));
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        return waitForValue(() -> guide.actionDialog != null && guide.actionDialog.isShowing()
                ? guide.actionDialog.getListView() : null);
    }

    /** Opens button's date and time pickers and accepts the next day at the time shown. */
    private static void pickNextDay(View button) throws Exception {
        button.performClick();
        DatePickerDialog date = (DatePickerDialog) waitForValue(() -> ShadowDialog.getLatestDialog());
        android.widget.DatePicker shown = date.getDatePicker();
        Calendar day = Calendar.getInstance();
        day.set(shown.getYear(), shown.getMonth(), shown.getDayOfMonth());
        day.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog time = waitForValue(() -> ShadowDialog.getLatestDialog() != date ? ShadowDialog.getLatestDialog() : null);
        ((android.app.AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown view under root whose text (or content description) ends with text, else null. */
    private static View find(View view, String text) {
        if (view.isShown() && (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)
                || view.getContentDescription() != null && view.getContentDescription().toString().endsWith(text))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A completed recording of channel 100 for the guide's user and playlist. */
    private static RecordingEntity completedRecording(Application app) {
        RecordingEntity done = new RecordingEntity();
        done.userId = LiveLaunchTest.userId;
        done.playlistId = LiveLaunchTest.playlistId;
        done.channelId = 100;
        done.title = "Recorded Evening News";
        done.status = "COMPLETED";
        done.outputPath = app.getFilesDir() + "/news.ts";
        done.sourceUrl = "http://127.0.0.1:9/done.ts";
        done.bytesRecorded = 4;
        return done;
    }
}
