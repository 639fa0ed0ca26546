package events;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide cloud-sync signals. {@link #changes} is observed by CloudSyncFragment (CloudSyncStateObserver
 * kind 0 reloads the playlists on any value). Nothing in the tree posts to it yet: its writer is not shown.
 */
public final class SyncEvents {
    public static final MutableLiveData<Long> changes = new MutableLiveData<>();

    private SyncEvents() {
    }
}
