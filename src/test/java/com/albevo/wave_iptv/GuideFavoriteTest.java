package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 32: in the guide (started as LiveLaunchTest starts it), a long press on a channel's programme opens its
 * options; their favourite entry stores the channel as a favourite of the playlist, the guide's group list takes
 * the favourites group at once, and that group, shown first in the group list when the guide opens again, lists it.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideFavoriteTest {

    @Test
    public void aChannelMadeFavouriteFromTheGuideIsInTheFavourites() throws Exception {
        grantPremium(RuntimeEnvironment.getApplication()); // the favourites group is premium
        try {
            makeFavouriteAndOpenTheFavourites();
        } finally {
            resetPremium(RuntimeEnvironment.getApplication());
        }
    }

    private void makeFavouriteAndOpenTheFavourites() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ViewGroup programmes = grid.getChildAt(1).findViewById(R.id.row);
        programmes.getChildAt(programmes.getChildCount() - 1).performLongClick();

        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        View favourite = waitForValue(() -> options.getChildCount() > 0 ? options.getChildAt(0) : null);
        favourite.performClick();

        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        List favourites = waitForValue(() -> {
            List rows = call(() -> db.chaineFavoriteDao().getFavoritesOrdered(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
            return rows.isEmpty() ? null : rows;
        });
        assertEquals("News Two", ((ChaineTVEntity) favourites.get(0)).name);
        // The toggle's sync steps bring the favourites group into the shown group list at once.
        waitForValue(() -> guide.recyclerViewChannelGroups.getAdapter().getItemCount() == 3 ? guide : null);

        // The guide opened again lists the favourites group first; chosen, it shows the favourite channel.
        MainActivity2 again = Robolectric.buildActivity(MainActivity2.class, host.getIntent()).setup().visible().get();
        RecyclerView groups = waitForValue(() -> again.getEpgFragment() != null && again.getEpgFragment().recyclerViewChannelGroups != null
                && again.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 3 ? again.getEpgFragment().recyclerViewChannelGroups : null);
        groups.getChildAt(0).performClick();
        assertEquals(List.of("1 · News Two|Morning Talk"), waitForValue(() -> LiveLaunchTest.rows(again.getEpgFragment().getView(), 1)));
    }
}
