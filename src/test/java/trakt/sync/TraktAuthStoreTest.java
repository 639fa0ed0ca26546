package trakt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Trakt token refresh is saved only while the session it started from is still the profile's current one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraktAuthStoreTest {

    @Test
    public void refreshFromAnOutdatedSessionIsDropped() {
        TraktAuthStore store = new TraktAuthStore(RuntimeEnvironment.getApplication());
        store.saveSession(5L, 1_000L, " token-1 ", "refresh-1", "me", "me");
        long generation = store.getSessionGeneration(5L);
        assertTrue(store.saveIfCurrent(5L, generation, "token-1", "token-2", "refresh-2", 2_000L, "me", "me"));
        assertEquals("token-2", store.getAccessToken(5L));
        // the same refresh answered twice: the first save moved the generation on
        assertFalse(store.saveIfCurrent(5L, generation, "token-1", "token-3", "refresh-3", 3_000L, "me", "me"));
        assertEquals("token-2", store.getAccessToken(5L));
        // signing out ends the session for work started before it; other profiles keep theirs
        store.saveSession(6L, 1_000L, "other", null, null, null);
        store.clearSession(5L);
        assertNull(store.getAccessToken(5L));
        assertFalse(store.runIfCurrent(5L, generation + 1, "token-2", () -> { }));
        assertEquals("other", store.getAccessToken(6L));
    }
}
