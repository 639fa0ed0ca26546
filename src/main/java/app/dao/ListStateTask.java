package app.dao;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import org.json.JSONObject;

import app.sync.SyncImporter;

import app.ui.StreamKey;

/**
 * The fields are typed Object because the class has two unrelated roles. The first constructor
 * sets it up as a DAO write, the second as a panel visibility callback (that role is set apart, see
 * the end of the class). Each method casts the fields for its own constructor.
 */
public final class ListStateTask implements ProgressAction {
    public final Object key;
    public final Object status;
    public final Object source;
    public final Object kind;
    public final Object path;
    public final Object meta;

    public ListStateTask(StreamKey key, String status, String source, String kind, String path, JSONObject meta) {
        this.key = key;
        this.status = status;
        this.source = source;
        this.kind = kind;
        this.path = path;
        this.meta = meta;
    }

    @Override
    public Object apply(SimklDao dao) {
        StreamKey key = (StreamKey) this.key;
        String status = (String) this.status;
        String source = (String) this.source;
        String kind = (String) this.kind;
        String path = (String) this.path;
        JSONObject meta = (JSONObject) this.meta;
        // The records of the list collection (status) are replaced by a copy of the staged ones
        // (source), and the staged records are deleted at the end.
        dao.setActionPayload(key.ownerId, key.position, key.source, status);
        dao.updateRecord(key.ownerId, key.source, source, key.position, status);
        if ("items".equals(kind)) {
            dao.insertRecord(SyncImporter.buildSnapshotRecord(
                    key,
                    "meta",
                    "list_read:" + path.substring(path.lastIndexOf('/') + 1),
                    meta));
        }
        dao.setActionPayload(key.ownerId, key.position, key.source, source);
        return null;
    }

    // The second role, a panel visibility callback of the player options' clock overlay switch (the constructor taking a
    // PlayerAdvancedOptions and onVisibilityChanged, which reads the options' host), is in ListStateTaskUnbuiltKinds: it
    // was built only by PlayerAdvancedOptions.showOptions, and nothing constructs a PlayerAdvancedOptions.
}
