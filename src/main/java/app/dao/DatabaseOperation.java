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
                dao.deleteStagesByPrefix(ref.accountId, ref.profileId, ref.sourceId, "stage:playback:");
                break;
            }
            case 1: {
                StreamKey ref2 = this.entry;
                // Progress is deleted first, then pending items for the same triple are cleared.
                dao.deleteProgress(ref2.accountId, ref2.profileId, ref2.sourceId);
                dao.clearPending(ref2.accountId, ref2.profileId, ref2.sourceId);
                break;
            }
            // Any kind other than 0 or 1 deletes the entry itself.
            default: {
                StreamKey ref4 = this.entry;
                dao.deleteEntry(ref4.accountId, ref4.profileId, ref4.sourceId);
                break;
            }
        }
        return null;
    }
}
