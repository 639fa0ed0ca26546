package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppUtils;
import app.core.PlayerSettings;
import app.timeshift.TimeshiftPrefs;
import com.albevo.wavetvplayer.R;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player's options: a channel plays in the guide's player, shown full (the guide hidden, as TV My
 * Wave's full screen leaves it); the remote's blue key (the player's default colour mapping, show advanced
 * controls) opens the options dialog; its tunneling row stores the setting, and the auto-resolution row makes the
 * player's track selector take it; for a premium user (granted by the test) its local timeshift row, with the
 * connection warning cancelled once and then continued, turns local timeshift on; its guide autoplay row opens the
 * autoplay chooser, whose choice is stored and shown when the options open again.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuidePlayerOptionsTest {
    @After
    public void reset() {
        TimeshiftPrefs.setEnabled(RuntimeEnvironment.getApplication(), false);
        AppUtils.saveLiveGuideAutoplayMode(1, RuntimeEnvironment.getApplication());
        resetPremium(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blueKeyOpensTheOptionsAndTheirTogglesReachThePlayer() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ((ViewGroup) grid.getChildAt(0).findViewById(R.id.row)).getChildAt(0).performClick();
        waitForValue(() -> guide.getPlaybackViewModel().selectedChannel.getValue());

        // The guide's own full player has no shown state yet (player_view_epg stays gone and takes no focus): shown
        // and focused here as a user would see it.
        guide.hideGuide();
        guide.playerView.setVisibility(View.VISIBLE);
        guide.playerView.setFocusable(true);
        guide.playerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        assertTrue(guide.playerView.requestFocus());
        waitForValue(() -> guide.playerView.getWidth() > 0 ? Boolean.TRUE : null);
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE));

        Dialog dialog = waitForValue(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        Switch tunneling = dialog.findViewById(R.id.switch_audio_tunneling);
        assertNotNull(tunneling);
        assertFalse(tunneling.isChecked());
        dialog.findViewById(R.id.container_tunneling).performClick();
        assertTrue(tunneling.isChecked());
        assertTrue(PlayerSettings.getInstance(host).isAudioTunnelingEnabled());

        dialog.findViewById(R.id.container_auto_resolution).performClick();
        assertTrue(PlayerSettings.getInstance(host).isTvAutoResolutionEnabled());
        assertTrue(guide.trackSelector.getParameters().tunnelingEnabled);

        grantPremium(host);
        for (int button : new int[] {R.id.btnDialogNegative, R.id.btnDialogPositive}) { // cancelled once, then continued
            dialog.findViewById(R.id.container_local_timeshift).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a user reads the warning for a while
            Dialog warning = ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            warning.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(TimeshiftPrefs.isEnabled(host) == (button == R.id.btnDialogPositive));
        }
        assertTrue(((Switch) dialog.findViewById(R.id.switch_local_timeshift)).isChecked());

        // The guide autoplay row shows the stored mode; its chooser stores "select only", which the options show next time.
        TextView autoPlay = dialog.findViewById(R.id.text_auto_play_last_channel_on_guide_entry_state);
        assertEquals(host.getString(R.string.guide_autoplay_mode_play_last), autoPlay.getText().toString());
        dialog.findViewById(R.id.container_auto_play_last_channel_on_guide_entry).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.guide_autoplay_mode_select_only), chooser.getListView().getAdapter().getItem(1));
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals(2, AppUtils.getGuideAutoplayMode(host));
        ShadowLooper.idleMainLooper();
        assertFalse(chooser.isShowing());
        assertTrue(guide.playerView.requestFocus()); // closing the options gave the focus back to the guide's lists
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE));
        Dialog reopened = waitForValue(() -> ShadowDialog.getLatestDialog() != chooser && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertEquals(host.getString(R.string.guide_autoplay_mode_select_only),
                ((TextView) reopened.findViewById(R.id.text_auto_play_last_channel_on_guide_entry_state)).getText().toString());
    }
}
