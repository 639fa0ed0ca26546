package sync;

import app.dao.ProgressAction;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.List;

/**
 * Writes one batch of staged records inside the running transaction. Kind 0 is a page of
 * local-binding rows, kind 1 a full batch of 100 playback rows, kind 2 the rest of a page, and
 * kind 3 a flush of 40 library records; every kind inserts all records given.
 */
public final class RowBatchTask implements ProgressAction {
    public final int kind;
    public final List records;

    public RowBatchTask(int kind, List records) {
        this.kind = kind;
        this.records = records;
    }

    @Override
    public Object apply(SimklDao dao) {
        // The caller clears its list after the transaction returns, so the rows are written now.
        if (!records.isEmpty()) {
            dao.insertRecords(records);
        }
        return null;
    }
}
