package com.albevo.wave_iptv;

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
 * opens ("initialContentType" films) lists the group in its rail and its films in the grid; a click on a film opens
 * the details screen, which shows that film's title.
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

        // As the splash opens the films section.
        Intent open = new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films")
                .putExtra("networkConnected", false)
                .putExtra("focusTarget", "films")
                .putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> screen.groupAdapter.items.size() == 2 && screen.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals(1, screen.filmsAdapter.getItemCount());
        // Newest first from the group's query, then by name (the screen's default order, "nom").
        assertEquals(List.of("Blue Harbour", "Night Train"), titles(screen.groupAdapter.items));

        FilmViewHolder second = (FilmViewHolder) screen.contentRecycler.findViewHolderForAdapterPosition(1);
        assertEquals("Night Train", second.nameView.getText().toString());
        second.itemView.performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a click on a film opens nothing", toDetails);
        assertEquals(FilmDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, toDetails).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the details screen closed", !details.isFinishing());
        TextView title = details.findViewById(R.id.tvFilmTitle);
        assertEquals("Night Train", title.getText().toString());
    }

    private static List<String> titles(List<?> items) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : items) {
            out.add(((FilmEntity) item).title);
        }
        return out;
    }
}
