package app.dao;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import app.ui.StreamKey;

/**
 * Runs one DAO write chosen by mode for the key's account. Mode 0 sets the state of its actions to
 * value. Mode 2 replaces its "playback" records with a copy of the records of collection value.
 * Other modes delete the records of collection value.
 */
public final class DaoWriteTask implements ProgressAction {
    public final int mode;
    public final StreamKey key;
    public final String value;

    public DaoWriteTask(StreamKey key, String value, int mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object apply(SimklDao dao) {
        switch (mode) {
            case 0:
                dao.setStatus(key.ownerId, key.position, key.source, value);
                return null;
            case 1:
                dao.setActionPayload(key.ownerId, key.position, key.source, value);
                return null;
            case 2:
                dao.setActionPayload(key.ownerId, key.position, key.source, "playback");
                dao.updateRecord(key.ownerId, key.source, value, key.position, "playback");
                return null;
            // Same write as mode 1.
            default:
                dao.setActionPayload(key.ownerId, key.position, key.source, value);
                return null;
        }
    }
}
