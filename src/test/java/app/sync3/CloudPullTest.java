/*
 * Checks two cloud-pull helpers: turning a list of playlist ids into a deduplicated array, and
 * reading a ManagedPlaylistBinding from JSON.
 */
package app.sync3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cloud pull lists the playlists that changed; managed playlists bind from the cloud's record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPullTest {

    @Test
    public void pullListHoldsEachChangedPlaylistOnce() {
        // Null, zero and negative ids are dropped, and a repeated id is kept once in first-seen
        // order, giving 7, 3, 9.
        long[] ids = CloudSyncUtils.toLongArray(CloudSyncUtils.toUniqueIdSet(
                new ArrayList<>(Arrays.asList(7L, null, 3L, 7L, 0L, -2L, 9L))));
        assertArrayEquals(new long[]{7L, 3L, 9L}, ids);
    }

    @Test
    public void managedBindingNeedsOwnerPlaylistAndLocalId() throws Exception {
        // All three required fields are present, so a binding is built.
        ManagedPlaylistBinding binding = ManagedPlaylistBinding.fromJson(new JSONObject()
                .put("ownerUid", " owner ").put("managedPlaylistId", "m1").put("localPlaylistId", 12)
                .put("appliedRevision", 0).put("credentialsVisibility", "secret"));
        assertEquals("owner", binding.ownerUid);
        // An applied revision of 0 is raised to 1, the owner id is trimmed, and the unknown
        // visibility "secret" becomes visible.
        assertEquals(1L, binding.appliedRevision);
        assertEquals("visible", binding.credentialsVisibility);
        assertEquals("owner_only", ManagedPlaylistBinding.fromJson(new JSONObject()
                .put("ownerUid", "o").put("managedPlaylistId", "m").put("localPlaylistId", 1)
                .put("credentialsVisibility", "owner_only")).credentialsVisibility);
        // A blank owner or a missing local playlist id gives null instead of a binding.
        assertNull(ManagedPlaylistBinding.fromJson(new JSONObject()
                .put("ownerUid", "  ").put("managedPlaylistId", "m1").put("localPlaylistId", 12)));
        assertNull(ManagedPlaylistBinding.fromJson(new JSONObject()
                .put("ownerUid", "o").put("managedPlaylistId", "m1")));
    }
}
