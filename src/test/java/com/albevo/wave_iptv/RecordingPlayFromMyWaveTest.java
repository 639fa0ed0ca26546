package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.playback.PlaybackParams;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wavetvplayer.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 35 (play a recording): in the guide's My Wave panel, a long press on a done recording's card
 * (FragmentActionHandler kind 0) offers its actions; "watch fullscreen" plays the recorded file in the
 * guide's player.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecordingPlayFromMyWaveTest {

    @Test
    public void aDoneRecordingPlaysFromItsCardMenu() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "news.ts");
        Files.write(file.toPath(), new byte[188 * 4]);
        RecordingEntity done = new RecordingEntity();
        done.userId = LiveLaunchTest.userId;
        done.playlistId = LiveLaunchTest.playlistId;
        done.channelId = 100;
        done.title = "Recorded Evening News";
        done.status = "COMPLETED";
        done.outputPath = file.getAbsolutePath();
        done.playbackUri = Uri.fromFile(file).toString();
        done.bytesRecorded = file.length();
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));

        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 1")).performClick();
            View card = waitForValue(() -> find(panel, done.title));
            while (!card.isLongClickable()) card = (View) card.getParent();
            card.performLongClick();

            AlertDialog menu = waitForValue(() -> guide.actionDialog != null && guide.actionDialog.isShowing() ? guide.actionDialog : null);
            ListView actions = menu.getListView();
            String fullscreen = guide.getString(R.string.tv_my_wave_action_watch_fullscreen);
            int row = -1;
            for (int i = 0; i < actions.getAdapter().getCount(); i++) {
                if (fullscreen.equals(actions.getAdapter().getItem(i).toString())) row = i;
            }
            actions.performItemClick(actions.getAdapter().getView(row, null, actions), row, row);
            PlaybackParams playing = waitForValue(() -> {
                PlaybackParams p = guide.getPlaybackViewModel().selectedChannel.getValue();
                return p != null && done.playbackUri.equals(p.videoUrl) ? p : null;
            });
            assertEquals(done.playbackUri, guide.currentStreamUrl);
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    /** The shown view under root whose text ends with text, else null. */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
