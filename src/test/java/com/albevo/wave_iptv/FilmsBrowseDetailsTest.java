package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.film;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import app.epg3.FilmViewHolder;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Films (jobs 27, 28): with a playlist's film group stored as the import stores it, the films screen the splash
 * opens ("initialContentType" films) lists the groups in its rail and the first one's films in the grid; a click on
 * another group shows its films; a click on a film opens the details screen, which shows its title and provider rating.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmsBrowseDetailsTest {

    @Test
    public void storedFilmsAreListedAndAClickOpensTheirDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = seedFilmsAndSession(app, films);
        long userId = ids[0];
        long playlistId = ids[1];
        // A second category "Drama" with one film whose provider rating is 7.8.
        AppDatabase db = AppDatabase.getInstance(app);
        GroupEntity drama = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "8", "Drama", "VOD", userId, true));
        FilmEntity coast = film(103, "Quiet Coast", userId, playlistId, drama.getId(), 3);
        coast.posterUrl = "7.8";
        onWorker(() -> { db.filmDao().insertFilms(new ArrayList<>(List.of(coast))); return null; });

        // As the splash opens the films section.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, screen.filmsAdapter.getItemCount());
        // Newest first from the group's query, then by name (the screen's default order, "nom").
        assertEquals(List.of("Blue Harbour", "Night Train"), titles(screen.groupAdapter.items));

        // A click on the other category in the rail shows its films.
        int dramaRow = screen.filmsAdapter.indexOfGroup(drama.getId());
        screen.groupRecyclerView.scrollToPosition(dramaRow);
        waitFor(() -> screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow) != null);
        screen.groupRecyclerView.findViewHolderForAdapterPosition(dramaRow).itemView.performClick();
        waitFor(() -> titles(screen.groupAdapter.items).equals(List.of("Quiet Coast"))
                && screen.contentRecycler.findViewHolderForAdapterPosition(0) != null);

        FilmViewHolder first = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("Quiet Coast", first.nameView.getText().toString());
        first.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on a film opens nothing", toDetails);
        assertEquals(FilmDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the details screen closed", !details.isFinishing());
        TextView title = details.findViewById(R.id.tvFilmTitle);
        assertEquals("Quiet Coast", title.getText().toString());
        // The provider's rating shows in the rating row.
        TextView rating = details.findViewById(R.id.tvFilmNoteValue);
        assertEquals("7.8", rating.getText().toString());
        assertTrue(details.findViewById(R.id.tmdbRatingItem).isShown());
    }

    private static List<String> titles(List<?> items) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : items) {
            out.add(((FilmEntity) item).title);
        }
        return out;
    }
}
