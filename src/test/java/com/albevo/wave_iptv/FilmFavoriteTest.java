package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.FilmViewHolder;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wavetvplayer.R;
import films.adapter.ActionAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Favourites (job 32): from the films screen, a film's details screen; its favourite action (102) stores the
 * film in the user's movie favourites of the playlist (and the screen opened again shows it so); the films
 * screen's favourites section (premium: the paywall shows while unpaid, then the test grants premium) lists that
 * film alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmFavoriteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** PremiumManager is a process-wide singleton: the grant made below must not outlive this test. */
    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void theFavouriteActionStoresTheFilmAndTheFavouritesSectionListsIt() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = seedFilmsAndSession(app, films);
        long userId = ids[0];
        long playlistId = ids[1];

        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        // A film watched to its end elsewhere (the player's saver broadcasts it) reloads the section: a film stored
        // meanwhile shows up.
        onWorker(() -> {
            db.filmDao().insertFilm(JobTestSupport.film(103, "Zulu Road", userId, playlistId, films.get(0).fileSize, 0));
            return null;
        });
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED").putExtra("contentType", "film")
                        .putExtra("filmId", 102).putExtra("userId", userId).putExtra("playlistId", playlistId));
        waitFor(() -> screen.groupAdapter.items.size() == 3 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        FilmViewHolder card = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(1);
        assertEquals("Night Train", card.nameView.getText().toString());
        card.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on a film opens nothing", toDetails);

        // The details screen's favourite action, as a D-pad click on its row in the action list.
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        RecyclerView actions = details.actionsList;
        ActionAdapter adapter = (ActionAdapter) actions.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == 102L) row = i;
        }
        assertTrue("no favourite action", row >= 0);
        final int favouriteRow = row;
        waitFor(() -> actions.findViewHolderForAdapterPosition(favouriteRow) != null);
        assertFalse(details.favorite);
        actions.findViewHolderForAdapterPosition(favouriteRow).itemView.performClick();
        // The action then reads "remove from favourites" (updateFavoriteButton, once the row is written).
        String remove = details.getString(R.string.btn_retirer_des_favoris);
        waitFor(() -> details.favorite && remove.contentEquals(details.favoriteButton.getText()));
        // Stored as the sync reads it: one row of the user and playlist, marked for upload, not deleted.
        List<?> stored = onWorker(() -> db.movieFavoriteDao().findFavoritesByUser(userId, playlistId));
        assertEquals(1, stored.size());
        MovieFavoriteEntity row0 = (MovieFavoriteEntity) stored.get(0);
        assertEquals(101, row0.movieId);
        assertFalse(row0.isDeleted);
        // Opened again, the details screen reads the film as a favourite (onResume's status query).
        FilmDetailsActivity again = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        waitFor(() -> again.favorite && remove.contentEquals(again.favoriteButton.getText()));

        // The films screen's favourites section: behind the paywall while unpaid.
        assertTrue(screen.findViewById(R.id.menuFavorisClickableEpg).performClick());
        ShadowLooper.idleMainLooper();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue("no paywall while unpaid", paywall != null && paywall.isShowing()
                && paywall.findViewById(R.id.tvPaywallTitle) != null);
        assertFalse(screen.favoritesMode);
        paywall.dismiss();
        grantPremium(app);
        assertTrue(screen.findViewById(R.id.menuFavorisClickableEpg).performClick());
        waitFor(() -> screen.favoritesMode && screen.hasFavorites && screen.groupAdapter.items.size() == 1);
        assertEquals("Night Train", ((FilmEntity) screen.groupAdapter.items.get(0)).title);
    }
}
