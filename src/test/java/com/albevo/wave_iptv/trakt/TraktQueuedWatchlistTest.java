package com.albevo.wave_iptv.trakt;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedTraktFilmUser;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.SectionData;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wavetvplayer.R;
import films.adapter.ActionAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Trakt lists on My Wave (jobs 42 and 27): signed in to Trakt, a film made a favourite on its details screen is also a
 * Trakt watchlist add, queued (its push stands behind the signature check, in force here). My Wave on the Trakt source
 * shows the film in its watchlist row before any sync has sent it: the section load overlays the queued watchlist
 * actions on the stored Trakt rows (BackgroundTask kind 2). A class of its own: AndroidX keeps the first test's
 * Application in its view model factory, so a second test of a class would read the first one's Trakt session.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TraktQueuedWatchlistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void favouriteShowsInMyWaveTraktWatchlistBeforeItIsSent() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = seedTraktFilmUser(app);
        long userId = ids[0];

        Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films").putExtra("networkConnected", false)
                .putExtra("focusTarget", "films").putExtra("fastPath", false);
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> films.groupAdapter.items.size() == 2 && films.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        films.contentRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, shadowOf(films).getNextStartedActivity())
                .setup().visible().get();
        RecyclerView actions = details.actionsList;
        waitFor(() -> row(actions, 102L) >= 0 && actions.findViewHolderForAdapterPosition(row(actions, 102L)) != null);
        actions.findViewHolderForAdapterPosition(row(actions, 102L)).itemView.performClick();
        waitFor(() -> queuedWatchlistAdd(db, userId));

        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, new Intent(open).putExtra("openMyWave", true))
                .setup().visible().get();
        MyWaveFragment[] home = new MyWaveFragment[1];
        waitFor(() -> (home[0] = (MyWaveFragment) screen.getSupportFragmentManager().findFragmentByTag("MyWaveFragment")) != null
                && !home[0].isBusy());
        // My Wave's source switcher is not wired in this tree: the source is set through the fragment's own setter.
        home[0].setSourceMode(ContentType.MOVIE, 2);
        String watchlist = app.getString(R.string.trakt_section_watchlist);
        waitFor(() -> home[0].viewModel.sourceMode == 2 && !home[0].sections.isEmpty()
                && shows(home[0].sectionsRecycler, watchlist) && shows(home[0].sectionsRecycler, "Night Train"));
        SectionData first = home[0].sections.get(0);
        assertEquals(watchlist, first.title);
        assertEquals(1, first.items.size());
        assertEquals("Night Train", ((MediaItem2) first.items.get(0)).title);
    }

    private static boolean queuedWatchlistAdd(AppDatabase db, long userId) {
        try {
            return !onWorker(() -> db.traktActionQueueDao().findByActionType(userId, "ADD_WATCHLIST")).isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int row(RecyclerView actions, long id) {
        ActionAdapter adapter = (ActionAdapter) actions.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == id) return i;
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
