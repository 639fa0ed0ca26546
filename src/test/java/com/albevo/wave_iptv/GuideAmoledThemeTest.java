package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.theme2.ThemeMode;
import app.theme2.ThemeModeOption;
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 23 in the AMOLED theme (as the theme picker stores it): the guide's programme cards are flat, one colour per
 * card and no glow layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideAmoledThemeTest {

    @Test
    public void theAmoledThemeDrawsFlatProgrammes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("wave_theme_selection_json", new ThemeModeOption(1, ThemeMode.AMOLED_BLACK).toJson().toString()).commit();
        MainActivity2 host = LiveLaunchTest.openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> LiveLaunchTest.rows(root, 2));
        ViewGroup programmes = ((RecyclerView) root.findViewById(R.id.programguide_grid)).getChildAt(0).findViewById(R.id.row);
        View item = programmes.getChildAt(0);
        item.setActivated(true);
        // The current programme's card: a single flat gradient (no glow layer above it), its three stops alike.
        assertTrue(item.getBackground().getCurrent() instanceof DitheredGradientDrawable);
        int[] stops = ((GradientDrawable) ((DitheredGradientDrawable) item.getBackground().getCurrent()).getDelegate()).getColors();
        assertArrayEquals(new int[]{stops[0], stops[0], stops[0]}, stops);
    }
}
