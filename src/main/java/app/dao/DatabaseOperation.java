package app.dao;

import app.ui.StreamKey;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

/**
 * Simkl DAO cleanup for one account, profile and source, chosen by kind.
 */
public final class DatabaseOperation implements ProgressAction {
    public final StreamKey entry;
    public final int kind;

    public DatabaseOperation(StreamKey ref, int kind) {
        this.kind = kind;
        this.entry = ref;
    }

    @Override
    public final Object apply(SimklDao dao) {
        switch (kind) {
            case 0: {
                StreamKey ref = this.entry;
                // Only stages whose names start with "stage:playback:" are removed. Other stages
                // stay.
                dao.replacePayload(ref.ownerId, ref.position, ref.source, "stage:playback:");
                break;
            }
            case 1: {
                StreamKey ref2 = this.entry;
                // The records, then the actions, of any other account or generation of the user
                // are dropped.
                dao.resetActions(ref2.ownerId, ref2.position, ref2.source);
                dao.clearPending(ref2.ownerId, ref2.position, ref2.source);
                break;
            }
            // Any kind other than 0 or 1 drops the staged library records.
            default: {
                StreamKey ref4 = this.entry;
                dao.deleteActions(ref4.ownerId, ref4.position, ref4.source);
                break;
            }
        }
        return null;
    }
}
