/*
 * Checks SportLocalizer.localizeSportName against the app's string resources for several feed
 * spellings, and that unknown names come back as given and null comes back empty.
 */
package app.sports;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sports center labels an event's sport with its localized name, whatever the spelling in the feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SportLocalizerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void feedSpellingsMapToTheLocalizedName() {
        assertEquals(context.getString(R.string.sports_center_sport_formula_1), SportLocalizer.localizeSportName(context, "F\u00f3rmula-1"));
        // Accents, case, repeated hyphens and surrounding spaces do not stop a match.
        assertEquals(context.getString(R.string.sports_center_sport_rugby_union), SportLocalizer.localizeSportName(context, "  Rugby--Union "));
    }

    @Test
    public void unknownSportKeepsItsRawName() {
        // The unmatched name keeps its trailing space, so the raw input is returned, not a trimmed
        // key.
        assertEquals("Curling ", SportLocalizer.localizeSportName(context, "Curling "));
        assertEquals("", SportLocalizer.localizeSportName(context, null));
    }
}
