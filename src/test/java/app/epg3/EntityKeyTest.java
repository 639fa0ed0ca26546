/*
 * Checks that EntityKey.fromEntity tells episodes apart by their episode key when they have one
 * and by season and episode number when they don't, and that EntityKey.fromCounted gives repeated
 * episodes separate keys by counting them in a map the caller supplies.
 */
package app.epg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import com.albevo.wave_iptv.EpisodeEntity;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player's episode row (RelatedItemsAdapter.submitItems, from DeferredTask2 and EpisodeMetadataApplier) finds the
 * playing episode and keeps each row's id across reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityKeyTest {

    /**
     * Playlist, series and season ids are the same for every episode built here, so two keys can
     * differ only through the episode key or the two numbers.
     */
    private static EntityKey key(String episodeKey, int season, int number) {
        EpisodeEntity episode = new EpisodeEntity();
        episode.playlistId = 2L;
        episode.seriesId = 9L;
        episode.seasonId = 1L;
        episode.episodeKey = episodeKey;
        episode.seasonNumber = season;
        episode.episodeNumber = number;
        return EntityKey.fromEntity(episode);
    }

    @Test
    public void anEpisodeIsKnownByItsIdOrWithoutOneByItsNumbers() {
        // Same key "e1" with episode numbers 1 and 2 still compares equal, so a present key
        // outweighs the numbers.
        assertEquals(key("e1", 1, 1), key("e1", 1, 2));
        assertNotEquals(key("e1", 1, 1), key("e2", 1, 1));
        // With a null key, season 1 and season 2 at episode 3 give different keys, so the numbers
        // decide.
        assertNotEquals(key(null, 1, 3), key(null, 2, 3));
    }

    @Test
    public void repeatsOfAnEpisodeGetDistinctKeysInListOrder() {
        // This one map is shared by both calls below, and that shared count is what marks the
        // second "e1" as a repeat.
        HashMap<Object, Object> counts = new HashMap<>();
        EntityKey first = EntityKey.fromCounted(key("e1", 1, 1), counts);
        assertNotEquals(first, EntityKey.fromCounted(key("e1", 1, 1), counts));
        // a reload counts afresh, so the first row keeps its key
        assertEquals(first, EntityKey.fromCounted(key("e1", 1, 1), new HashMap<>()));
    }
}
