package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 35 (the recordings list): with a done recording stored, the guide's My Wave panel (EpgFragment.showMyWavePanel,
 * its TvMyWaveFragment loading HomeSectionsLoader's rows) shows the recording's card; up on the row's grid button
 * focuses the sub-tab.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvMyWaveRecordingsTest {

    @Test
    public void aDoneRecordingShowsInMyWave() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        RecordingEntity done = new RecordingEntity();
        done.userId = LiveLaunchTest.userId;
        done.playlistId = LiveLaunchTest.playlistId;
        done.channelId = 100;
        done.title = "Recorded Evening News";
        done.status = "COMPLETED";
        done.outputPath = app.getFilesDir() + "/news.ts";
        done.bytesRecorded = 4;
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));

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
            waitForValue(() -> find(panel, done.title));
            // Up on the row's grid button goes back to the sub-tab of the row shown.
            View grid = waitForValue(() -> panel.findViewById(R.id.btnRowGridOpen).isShown() ? panel.findViewById(R.id.btnRowGridOpen) : null);
            grid.requestFocus();
            grid.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
            org.junit.Assert.assertTrue("sub-tab focused", completed.isFocused());
        } finally {
            JobTestSupport.resetPremium(app);
        }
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
}
