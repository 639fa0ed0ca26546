package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionType;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My Wave (job 27) on stored content: the films screen as the splash opens it for the "mywave" start screen shows
 * the My Wave home, whose "last added" row lists the playlist's stored films, newest first, on screen, each card whole.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MyWaveHomeTest {

    @Test
    public void lastAddedRowListsTheStoredFilms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        seedFilmsAndSession(app, new ArrayList<>());
        Intent open = new Intent(app, FilmsActivity.class).putExtra("openMyWave", true)
                .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        MyWaveFragment[] home = new MyWaveFragment[1];
        waitFor(() -> (home[0] = (MyWaveFragment) screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                && !home[0].sections.isEmpty() && shows(home[0].sectionsRecycler, "Night Train"));
        SectionData row = home[0].sections.get(0);
        assertEquals(SectionType.LAST_ADDED, row.header.kind);
        ArrayList<String> titles = new ArrayList<>();
        for (Object item : row.items) titles.add(((MediaItem2) item).title);
        assertEquals(java.util.List.of("Night Train", "Blue Harbour"), titles);
        // Each card is one card wide: the row's second film stands whole on screen beside the first.
        assertTrue("the second card is not on screen", wholeOnScreen(home[0].sectionsRecycler, "Blue Harbour"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
