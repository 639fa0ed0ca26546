package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Remote mapping in the guide (jobs.md rows 50 and 32): with the red button given "add the channel to favourites"
 * as the remote-mapping settings store it (its default is "exit"), red pressed on a focused programme of the guide
 * stores that programme's channel as a favourite, and the guide stays open.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideColorKeyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void theMappedRedButtonAddsTheFocusedChannelToTheFavourites() throws Exception {
        grantPremium(app); // the mappings apply to premium users
        app.getSharedPreferences("remote_control_mapping", 0).edit()
                .putString("epg_button_red", "epg_add_channel_to_favorites").commit();
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        ViewGroup programmes = grid.getChildAt(1).findViewById(R.id.row);
        View programme = programmes.getChildAt(0);
        assertTrue(programme.requestFocus());

        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED));

        AppDatabase db = AppDatabase.getInstance(app);
        List favourites = waitForValue(() -> {
            List rows = call(() -> db.chaineFavoriteDao().getFavoritesOrdered(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
            return rows.isEmpty() ? null : rows;
        });
        assertEquals("News Two", ((ChaineTVEntity) favourites.get(0)).name);
        assertFalse(host.isFinishing());
    }
}
