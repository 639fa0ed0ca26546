package androidx.media3.exoplayer.analytics;

import app.dao.ProgressAction;
import app.sync.SyncImporter;
import app.ui.StreamKey;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.List;

import org.json.JSONObject;

/**
 * Publishes a library staging pass in one transaction: the records the importer still holds are
 * written, the staged full and catalog records move to "library" and "library:catalog" (after a
 * full resync the stored ones are dropped first), and the new activities marker is stored under
 * meta/activities.
 */
public final class LibraryStagePublisher implements ProgressAction {
    public final List pending;
    public final boolean fullResync;
    public final StreamKey session;
    public final String stage;
    public final JSONObject activities;

    public LibraryStagePublisher(List pending, boolean fullResync, StreamKey session, String stage, JSONObject activities) {
        this.pending = pending;
        this.fullResync = fullResync;
        this.session = session;
        this.stage = stage;
        this.activities = activities;
    }

    @Override
    public Object apply(SimklDao dao) {
        if (!pending.isEmpty()) {
            dao.insertRecords(pending);
        }
        if (fullResync) {
            // A prefix delete: "library" also matches "library:catalog".
            dao.replacePayload(session.ownerId, session.position, session.source, "library");
        }
        dao.moveStage(session.ownerId, session.source, session.position, stage + ":catalog", "library:catalog");
        dao.moveStage(session.ownerId, session.source, session.position, stage, "library");
        dao.insertRecord(SyncImporter.buildSnapshotRecord(session, "meta", "activities", activities));
        return null;
    }
}
