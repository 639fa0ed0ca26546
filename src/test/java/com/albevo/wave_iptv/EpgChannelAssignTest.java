package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppUtils;
import app.core.StringUtils;
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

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
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
                    + "playlistId, sourceId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"extra.two", "Extra Two",
                    "Extra Show", "", null, StringUtils.formatEpgTime(now - 600_000L), StringUtils.formatEpgTime(now + 3000_000L),
                    LiveLaunchTest.playlistId, null, 60});
            return null;
        });
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the user reads the guide a while first
        ViewGroup programmes = ((RecyclerView) guide.getView().findViewById(R.id.programguide_grid)).getChildAt(1).findViewById(R.id.row);
        programmes.getChildAt(programmes.getChildCount() - 1).performLongClick();
        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        String label = app.getString(R.string.tooltip_manual_epg_assignment);
        waitForValue(() -> rowWith(options, label)).performClick();

        ShadowActivity.IntentForResult opened = waitForValue(() -> {
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(EpgChannelAssignmentActivity.class.getName()) ? next : null;
        });
        Activity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, opened.intent).setup().visible().get();
        EpgChannelAssignmentEditorFragment editor = waitForValue(() -> {
            Object f = ((EpgChannelAssignmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
            return f instanceof EpgChannelAssignmentEditorFragment && ((EpgChannelAssignmentEditorFragment) f).hasSnapshot
                    ? (EpgChannelAssignmentEditorFragment) f : null;
        });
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
}
