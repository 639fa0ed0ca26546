package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.core.StringUtils;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 15: the channel-assignment screen, opened on a channel with the extras the guide's openEpgAssignment
 * (app/epg3/EpgAssignmentJob.kt) gives it; a guide id typed in its rename dialog and applied is stored on the
 * channel; the guide's lookup then finds that id's
 * programme for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class EpgChannelAssignTest {

    @Test
    public void aProposedGuideIdIsAssignedToTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = onWorker(() -> {
            long[] up = seedM3uUserAndPlaylist(db);
            GroupEntity group = db.groupDao().getOrCreateGroup(up[1], "m3u_news", "News", "LIVE", up[0], true);
            ArrayList<ChaineTVEntity> channels = new ArrayList<>(List.of(liveChannel(0, "Alpha One", group, up[0], up[1])));
            db.chaineTVDao().insertAll(channels);
            long now = System.currentTimeMillis();
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
                    + "playlistId, sourceId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"alpha.one", "Alpha One",
                    "Alpha News", "", null, StringUtils.formatEpgTime(now - 600_000L), StringUtils.formatEpgTime(now + 3000_000L), up[1],
                    null, 60});
            return up;
        });

        Intent intent = new Intent(app, EpgChannelAssignmentActivity.class)
                .putExtra("extra_user_id", ids[0]).putExtra("extra_playlist_id", ids[1]).putExtra("extra_legacy_epg_url", (String) null)
                .putExtra("extra_target_local_channel_id", 100).putExtra("extra_auto_open_editor", true)
                .putExtra("extra_return_to_caller_on_root_back", true);
        EpgChannelAssignmentActivity screen = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, intent).setup().visible().get();
        EpgChannelAssignmentEditorFragment editor = waitForValue(() -> {
            Object f = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
            return f instanceof EpgChannelAssignmentEditorFragment && ((EpgChannelAssignmentEditorFragment) f).hasSnapshot
                    ? (EpgChannelAssignmentEditorFragment) f : null;
        });
        assertEquals("Alpha One", editor.channelNameText.getText().toString());

        // The channel's guide id button opens the rename dialog: the id typed there, applied, is stored.
        editor.editTvgIdButton.performClick();
        android.app.Dialog dialog = waitForValue(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ViewGroup panel = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((EditText) find(panel, EditText.class, null)).setText("alpha.one");
        find(panel, Button.class, app.getString(R.string.btn_appliquer)).performClick();

        ChaineTVEntity stored = waitForValue(() -> {
            ChaineTVEntity c = call(() -> db.chaineTVDao().findByNumber(100, ids[0], ids[1]));
            return "alpha.one".equals(c.tvgId) ? c : null;
        });
        long now = System.currentTimeMillis();
        List<EPGEntity> programmes = call(() -> db.epgDao().getEntriesByNames(ids[1], StringUtils.formatEpgTime(now - 3600_000L),
                StringUtils.formatEpgTime(now + 3600_000L), List.of(stored.tvgId)));
        assertEquals("Alpha News", programmes.get(0).programName);
    }

    /** The first view of the type (with the text, if given) under root. */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
