package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The options popup's "hide channel" in the guide's favourites group (long press on a channel's programme, "hide
 * channel"): the channel is stored hidden, its row leaves the guide, and a toast tells so.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideChannelHideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        JobTestSupport.resetPremium(app);
    }

    @Test
    public void aChannelHiddenFromTheFavouritesGroupLeavesTheGuide() throws Exception {
        JobTestSupport.grantPremium(app); // the favourites group is premium
        MainActivity2 first = LiveLaunchTest.openGuide();
        AppDatabase db = AppDatabase.getInstance(app);
        JobTestSupport.onWorker(() -> {
            ChaineFavoriteEntity favourite = new ChaineFavoriteEntity(LiveLaunchTest.userId, LiveLaunchTest.playlistId, 101);
            favourite.updatedAt = System.currentTimeMillis();
            db.chaineFavoriteDao().insertFavorite(favourite);
            return null;
        });
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, first.getIntent()).setup().visible().get();
        RecyclerView groups = waitForValue(() -> host.getEpgFragment() != null && host.getEpgFragment().recyclerViewChannelGroups != null
                && host.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 3 ? host.getEpgFragment().recyclerViewChannelGroups : null);
        groups.getChildAt(0).performClick();
        EpgFragment guide = host.getEpgFragment();
        assertEquals(List.of("1 · News Two|Morning Talk"), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1)));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ((ViewGroup) grid.getChildAt(0).findViewById(R.id.row)).getChildAt(0).performLongClick();

        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        String hide = app.getString(R.string.tooltip_hide_channel);
        View row = waitForValue(() -> {
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView label = options.getChildAt(i).findViewById(R.id.tvActionLabel);
                if (label != null && hide.contentEquals(label.getText())) return options.getChildAt(i);
            }
            return null;
        });
        row.performClick();

        // The group's only channel hidden: the guide shows no row.
        assertEquals(List.of(), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 0)));
        assertEquals(app.getString(R.string.toast_channel_hidden_single), ShadowToast.getTextOfLatestToast());
        ChaineTVEntity stored = waitForValue(() -> JobTestSupport.call(() -> db.chaineTVDao()
                .getChannels(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).stream()
                .filter(c -> "News Two".equals(c.name) && c.hidden).findFirst().orElse(null));
        assertEquals(101, stored.id);
    }
}
