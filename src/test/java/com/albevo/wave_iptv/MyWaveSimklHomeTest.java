package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dao.MediaRef;
import app.sync.SyncImporter;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.StreamKey;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My Wave on Simkl (job 27, source mode 4): with the profile's Simkl account stored and its synced library in the
 * Simkl rows (a film to watch and a watched one, each bound to a playlist film), My Wave on the Simkl source shows a
 * watchlist row and a history row with those films. The library was stored as the sync stores it, so the test starts
 * behind the sync's signature check; the section build itself reads only what is stored.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MyWaveSimklHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void simklSourceShowsTheStoredLibraryRows() throws Exception {
        long[] ids = seedFilmsAndSession(app, new ArrayList<>());
        app.getSharedPreferences("simkl_auth", 0).edit().putString(ids[0] + ":account", "acc1")
                .putString(ids[0] + ":session", "sealed").commit();
        StreamKey session = new StreamKey(ids[0], "acc1", 0L, 0L);
        SimklDao dao = AppDatabase.getInstance(app).simklDao();
        onWorker(() -> {
            dao.insertRecord(SyncImporter.buildSnapshotRecord(session, "library", "movie:simkl:7", new JSONObject(
                    "{\"_wave_type\":\"movie\",\"status\":\"completed\",\"last_watched_at\":\"2026-12-01T20:00:00Z\",\"movie\":{\"title\":\"Night Train\",\"ids\":{\"simkl\":7}}}")));
            dao.insertRecord(SyncImporter.buildSnapshotRecord(session, "library", "movie:simkl:8", new JSONObject(
                    "{\"_wave_type\":\"movie\",\"status\":\"plantowatch\",\"movie\":{\"title\":\"Blue Harbour\",\"ids\":{\"simkl\":8}}}")));
            dao.insertRecord(SyncImporter.buildSnapshotRecord(session, "bindings", "a",
                    new MediaRef("movie", "7", "", "", "", null, null, ids[1], 101, false).toJson()));
            dao.insertRecord(SyncImporter.buildSnapshotRecord(session, "bindings", "b",
                    new MediaRef("movie", "8", "", "", "", null, null, ids[1], 102, false).toJson()));
            return null;
        });
        grantPremium(app); // the integrations are premium features
        Intent open = new Intent(app, FilmsActivity.class).putExtra("openMyWave", true)
                .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        MyWaveFragment[] home = new MyWaveFragment[1];
        waitFor(() -> (home[0] = (MyWaveFragment) screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                && !home[0].isBusy());
        home[0].setSourceMode(ContentType.MOVIE, 4);
        waitFor(() -> home[0].viewModel.sourceMode == 4 && !home[0].sections.isEmpty()
                && "simkl".equals(home[0].sections.get(0).header.remoteName) && shows(home[0].sectionsRecycler, "Blue Harbour"));
        List<String> rows = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (SectionData row : home[0].sections) {
            rows.add(row.header.remoteId);
            for (Object item : row.items) titles.add(((MediaItem2) item).title);
        }
        assertEquals(List.of("watchlist", "history"), rows);
        assertEquals(List.of("Blue Harbour", "Night Train"), titles);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
