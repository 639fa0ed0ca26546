package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionType;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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

    /**
     * The films' last group is empty ("Vide"): My Wave opened over the films screen shows neither that group's
     * title nor the empty grid's text, once the films screen's own loads are done.
     */
    @Test
    public void theFilmsEmptyGroupStaysOutOfMyWave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long[] ids = seedFilmsAndSession(app, new ArrayList<>());
        GroupEntity empty = call(() -> AppDatabase.getInstance(app).groupDao().getOrCreateGroup(ids[1], "8", "Vide", "VOD", ids[0], true));
        app.getSharedPreferences("WaveIPTVPrefs", 0).edit().putLong("vod_last_group_films_" + ids[1] + "_" + ids[0], empty.getId()).commit();
        Intent open = new Intent(app, FilmsActivity.class).putExtra("openMyWave", true);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        MyWaveFragment[] home = new MyWaveFragment[1];
        waitFor(() -> (home[0] = (MyWaveFragment) screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                && shows(home[0].sectionsRecycler, "Night Train"));
        // The screen's loads (its groups, then the remembered group's films) run one after another on its executor.
        for (int i = 0; i < 3; i++) {
            screen.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
        View root = screen.getWindow().getDecorView();
        assertFalse("group title shown", shows(root, "Vide"));
        assertFalse("empty grid text shown", shows(root, screen.getString(R.string.vod_all_grid_empty)));
        assertTrue(shows(home[0].sectionsRecycler, "Night Train"));
    }

    /** A new intent asking for My Wave, while My Wave shows, keeps My Wave on screen rather than the films' grid. */
    @Test
    public void aNewMyWaveIntentKeepsMyWave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        seedFilmsAndSession(app, new ArrayList<>());
        Intent open = new Intent(app, FilmsActivity.class).putExtra("openMyWave", true);
        ActivityController<FilmsActivity> controller = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible();
        FilmsActivity screen = controller.get();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment") != null);
        controller.newIntent(new Intent(app, FilmsActivity.class).putExtra("openMyWave", true));
        ShadowLooper.idleMainLooper();
        assertTrue("My Wave left", screen.myWaveMode);
        assertTrue(screen.findViewById(R.id.my_wave_container).isShown());
        assertFalse(screen.findViewById(R.id.contentContainer).isShown());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
