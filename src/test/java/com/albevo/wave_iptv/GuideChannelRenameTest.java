/*
 * Renames a favourite channel from the guide and checks that the new name reaches both the guide
 * row and the database. The test grants premium and opens the guide once, then stores channel 101
 * as a favourite on a worker. A second MainActivity2, built from the first one's intent, then
 * loads the favourites group. From there the test picks that group, long-presses the channel's
 * first programme and finds the rename option in the popup by its label. It types the new name
 * into the alert dialog, confirms, and polls until the row and the stored channel both show it.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guide's side of job 21: a channel renamed from its options in the guide (long press on its programme,
 * "rename", a new name, confirm) is stored under that name and its guide row shows the new name.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideChannelRenameTest {
    /**
     * Robolectric's application, shared by the premium grant, the reset and the database lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs even when the test fails, so the premium grant set on shared app state never carries
     * into later tests.
     */
    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void aChannelRenamedFromTheGuideShowsItsNewName() throws Exception {
        grantPremium(app); // channel editing is premium
        MainActivity2 first = LiveLaunchTest.openGuide();
        // "News Two" (id 101) stored as a favourite, as the guide's favourite toggle stores it; the guide opened
        // again shows the favourites group, whose channels the options can rename.
        AppDatabase db = AppDatabase.getInstance(app);
        // The insert runs through onWorker, off the main thread; the block returns null only
        // because it must yield a value.
        JobTestSupport.onWorker(() -> {
            ChaineFavoriteEntity favourite = new ChaineFavoriteEntity(LiveLaunchTest.userId, LiveLaunchTest.playlistId, 101);
            // The timestamp is set by hand because the entity is built here rather than by the
            // guide's favourite toggle.
            favourite.updatedAt = System.currentTimeMillis();
            db.chaineFavoriteDao().insertFavorite(favourite);
            return null;
        });
        // Reuses the first activity's intent so the new guide opens on the same user and playlist,
        // now with a favourite stored.
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, first.getIntent()).setup().visible().get();
        // Three group entries mean the favourites group has appeared; the test treats child 0 as
        // that group.
        RecyclerView groups = waitForValue(() -> host.getEpgFragment() != null && host.getEpgFragment().recyclerViewChannelGroups != null
                && host.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 3 ? host.getEpgFragment().recyclerViewChannelGroups : null);
        groups.getChildAt(0).performClick();
        EpgFragment guide = host.getEpgFragment();
        // One row is expected, because the favourites group holds only the channel stored above.
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ViewGroup programmes = grid.getChildAt(0).findViewById(R.id.row);
        // A long press on a programme, not a click, opens the channel's options popup.
        programmes.getChildAt(0).performLongClick();

        // Polls until the popup exists and is showing, then takes its options list.
        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        String rename = app.getString(R.string.btn_renommer);
        // The rename entry is found by its label text, not its position, so the option order can
        // change; children without a label view are skipped.
        View row = waitForValue(() -> {
            for (int i = 0; i < options.getChildCount(); i++) {
                View option = options.getChildAt(i);
                if (option.findViewById(R.id.tvActionLabel) instanceof TextView
                        && rename.contentEquals(((TextView) option.findViewById(R.id.tvActionLabel)).getText())) return option;
            }
            return null;
        });
        row.performClick();

        // Only a showing AlertDialog counts, so any earlier dialog still recorded is not used.
        AlertDialog dialog = waitForValue(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ((TextView) dialog.findViewById(R.id.dialogInputEditText)).setText("Talk TV");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Polls because the row may still show the old name until the rename has reloaded it; the
        // row reads "number · name|programme".
        assertEquals(List.of("1 · Talk TV|Morning Talk"), waitForValue(() -> {
            List<String> rows = LiveLaunchTest.rows(guide.getView(), 1);
            return rows != null && rows.get(0).contains("Talk TV") ? rows : null;
        }));
        // The channel is looked up by its display name, which the rename sets.
        ChaineTVEntity stored = waitForValue(() -> JobTestSupport.call(() -> db.chaineTVDao()
                .getChannels(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).stream()
                .filter(c -> "Talk TV".equals(c.getDisplayName())).findFirst().orElse(null));
        // The stored name field keeps the original name, so the rename lives only in the display
        // name.
        assertEquals("News Two", stored.name);
    }
}
