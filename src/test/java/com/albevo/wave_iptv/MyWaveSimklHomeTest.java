package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import actions.SimklViewModelCallback;
import app.dao.MediaRef;
import app.dao.SimklSyncQueue;
import app.dao.SyncManager;
import app.history.WatchHistorySync;
import app.sync.SyncImporter;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.StreamKey;
import app.ui3.PrivaViaSyncClient;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * My Wave on Simkl (job 27, source mode 4): with the profile's Simkl account stored and its synced library in the
 * Simkl rows (a film to watch and a watched one, each bound to a playlist film), My Wave on the Simkl source shows a
 * watchlist row and a history row with those films. The library was stored as the sync stores it, so the test starts
 * behind the sync's signature check; the section build itself reads only what is stored.
 * Simkl sync (job 43): every Simkl request passes that check (the release signature, in force here), so the tests
 * store what the pull stores and start at the step that follows it: the watch-history pass marks a series watched
 * once all its episodes are; the Import row's preview counts the profile's watched films; the pending actions'
 * rows read the media's title from the synced library.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MyWaveSimklHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
        SyncManager.instance = null; // the next test's application gets its own
    }

    @Test
    public void simklSourceShowsTheStoredLibraryRows() throws Exception {
        long[] ids = simklProfile(new ArrayList<>());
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

    @Test
    public void syncMarksTheSeriesWatchedWhenAllItsEpisodesAre() throws Exception {
        long[] ids = simklProfile(new ArrayList<>());
        SyncManager sync = SyncManager.getInstance(app);
        StreamKey session = sync.sessionById(ids[0]);
        seriesInLibrary(ids, session);
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> {
            db.simklDao().insertRecord(SyncImporter.buildSnapshotRecord(session, "meta", "activities", new JSONObject("{\"all\":\"2024-03-01T00:00:00Z\"}")));
            new WatchHistorySync(sync).syncWatchHistory(session, null); // the pass runFullSync runs after the pull
            return null;
        });
        assertTrue(onWorker(() -> db.episodeDao().getEpisode(ids[0], ids[1], "e2")).watched);
        assertTrue(onWorker(() -> db.serieProgressDao().findProgress(201, ids[0], ids[1])).isWatched());
    }

    @Test
    public void importPreviewCountsTheWatchedFilms() throws Exception {
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = simklProfile(films);
        films.get(0).trailerUrl = "603"; // Night Train's TMDB id; Blue Harbour has none
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> {
            db.filmDao().insertFilms(films);
            for (int filmId : new int[] {101, 102}) {
                FilmProgressEntity watched = new FilmProgressEntity(ids[0], ids[1], filmId, 5000, 5000, true);
                watched.lastWatchedDate = new Date(System.currentTimeMillis() - 60_000);
                db.filmProgressDao().saveFilmProgress(watched);
            }
            return null;
        });
        SimklSettingsFragment screen = openSimklSettings();
        // The Import row's job (ContentLoader kind 1) pulls first; the test runs the preview that follows the pull.
        SyncManager sync = screen.getModel().getSyncManager();
        screen.getModel().trackFuture(sync.runForSession(sync.pool, ids[0], s -> new PrivaViaSyncClient(sync).buildSyncResult(s)),
                false, new SimklViewModelCallback(screen.getModel(), 1));
        waitFor(400, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String counts = app.getString(R.string.privavia_import_preview, 1, 0, 0, 1); // one film to import, one skipped
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.simkl_import_explanation) + "\n\n" + counts));
    }

    @Test
    public void pendingActionRowsShowTheMediaTitle() throws Exception {
        long[] ids = simklProfile(new ArrayList<>());
        SyncManager sync = SyncManager.getInstance(app);
        StreamKey session = sync.sessionById(ids[0]);
        seriesInLibrary(ids, session);
        onWorker(() -> { // S1E2 marked watched, queued as ImportSyncTask queues it behind the signature check
            new SimklSyncQueue(sync).enqueue(session, new MediaRef("show", "9", "", "", "", 1, 2, ids[1], 201, false), "watched",
                    0.0, System.currentTimeMillis(), false, false, null);
            return null;
        });
        SimklSettingsFragment screen = openSimklSettings();
        RecyclerView rows = screen.requireView().findViewById(R.id.privaviaScreenRows);
        waitForValue(() -> row(rows, app.getString(R.string.simkl_pending_actions))).performClick();
        waitFor(400, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog pending = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Harbour Lights - S1E2\n" + app.getString(R.string.privavia_queued), pending.getListView().getAdapter().getItem(0).toString());
    }

    /** The films and session of seedFilmsAndSession, and the profile's Simkl account as sign-in stores it; returns {userId, playlistId}. */
    private long[] simklProfile(ArrayList<FilmEntity> films) throws Exception {
        long[] ids = seedFilmsAndSession(app, films);
        app.getSharedPreferences("simkl_auth", 0).edit().putString(ids[0] + ":account", "acc1")
                .putString(ids[0] + ":session", "sealed").commit();
        return ids;
    }

    /** Series 201 "Harbour Lights" (S1E1, S1E2), bound to Simkl 9, whose synced library entry has both episodes watched. */
    private void seriesInLibrary(long[] ids, StreamKey session) throws Exception {
        SerieEntity serie = new SerieEntity();
        serie.providerId = 201;
        serie.serieId = ids[0];
        serie.episodeNumber = ids[1];
        serie.title = "Harbour Lights";
        ArrayList<EpisodeEntity> episodes = new ArrayList<>();
        for (int n = 1; n <= 2; n++) {
            EpisodeEntity episode = new EpisodeEntity();
            episode.episodeKey = "e" + n;
            episode.serieId = "201";
            episode.seasonNumber = 1;
            episode.episodeNumber = n;
            episode.userId = ids[0];
            episode.playlistId = ids[1];
            episodes.add(episode);
        }
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> {
            db.serieDao().insert(serie);
            db.episodeDao().insertAll(episodes);
            db.simklDao().insertRecord(SyncImporter.buildSnapshotRecord(session, "library", "show:simkl:9", new JSONObject(
                    "{\"_wave_type\":\"show\",\"status\":\"watching\",\"show\":{\"title\":\"Harbour Lights\",\"ids\":{\"simkl\":9}},\"seasons\":[{\"number\":1,"
                    + "\"episodes\":[{\"number\":1,\"watched_at\":\"2024-02-01T20:00:00Z\"},{\"number\":2,\"watched_at\":\"2024-02-02T20:00:00Z\"}]}]}")));
            db.simklDao().insertRecord(SyncImporter.buildSnapshotRecord(session, "bindings", "s",
                    new MediaRef("show", "9", "", "", "", null, null, ids[1], 201, false).toJson()));
            return null;
        });
    }

    /** Settings, My Wave's section, its Simkl row (shown while the profile has an account): the Simkl screen. */
    private SimklSettingsFragment openSimklSettings() throws Exception {
        grantPremium(app); // the integrations are premium features
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
        hub.showSection(hub.navigationView.getMenu().findItem(R.id.nav_my_wave_settings), false);
        waitForValue(() -> hub.myWaveSettingsFragment != null && hub.myWaveSettingsFragment.getView() != null
                ? hub.myWaveSettingsFragment.getView().<View>findViewById(R.id.myWaveSimklIntegration) : null).performClick();
        return waitForValue(() -> {
            ArrayList<Fragment> todo = new ArrayList<>(hub.getSupportFragmentManager().getFragments());
            while (!todo.isEmpty()) {
                Fragment f = todo.remove(0);
                if (f instanceof SimklSettingsFragment && f.getView() != null) return (SimklSettingsFragment) f;
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
            return null;
        });
    }

    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) if (shows(rows.getChildAt(i), title)) return rows.getChildAt(i);
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
