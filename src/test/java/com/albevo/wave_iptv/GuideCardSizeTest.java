package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DeviceUiUtils;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 23: with the guide's card size set to "large" (as the settings' card size choice stores it), the guide's
 * programme cards are drawn 1.15 times the row height of the default size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideCardSizeTest {

    @Test
    public void theLargeCardSizeEnlargesTheGuidesProgrammes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("epg_list_card_size", "large").commit();
        MainActivity2 host = LiveLaunchTest.openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> LiveLaunchTest.rows(root, 2));
        ViewGroup programmes = ((RecyclerView) root.findViewById(R.id.programguide_grid)).getChildAt(0).findViewById(R.id.row);
        ProgramGuideItemView item = (ProgramGuideItemView) programmes.getChildAt(0);
        assertEquals(DeviceUiUtils.INSTANCE.scalePixels(item.getContext(), item.programRowHeight, 1.15f), item.getHeight());
    }
}
