package app.tasks;

import androidx.media3.exoplayer.trackselection.SharedArgsCallback;

import app.dao.MediaRef;
import app.dao.SyncManager;
import app.dao.SyncStep;
import app.sync.SyncImporter;
import app.ui.StreamKey;

import org.json.JSONObject;

/**
 * Pins (checked) or unpins (unchecked) one of the user's lists for the session: the stored pin
 * list is rewritten in the database without the list's id, with the list appended when pinned.
 */
public final class ItemToggleTask implements SyncStep {
    public final SyncManager manager;
    public final JSONObject item;
    public final boolean pinned;

    public ItemToggleTask(SyncManager manager, JSONObject item, boolean pinned) {
        this.manager = manager;
        this.item = item;
        this.pinned = pinned;
    }

    @Override
    public Object perform(StreamKey key) {
        String id = MediaRef.readTrimmedId(item, "id");
        return ((SyncImporter) manager.generation).runInDatabase(key, new SharedArgsCallback(0, key, id, item, pinned));
    }
}
