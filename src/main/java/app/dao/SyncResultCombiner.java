/*
 * Has two roles. As a ProgressAction it deletes the records in the list through the DAO, and all
 * four modes make the same call. As a SuccessContinuation it treats the list as Tasks and returns
 * a completed Task holding TRUE if any task's result is Boolean.TRUE, otherwise FALSE. An empty
 * list gives FALSE.
 */
package app.dao;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.ArrayList;
import java.util.Iterator;

public final class SyncResultCombiner implements ProgressAction, SuccessContinuation {
    public final int mode;
    public final ArrayList tasks;

    public SyncResultCombiner(int mode, ArrayList tasks) {
        this.mode = mode;
        this.tasks = tasks;
    }

    @Override
    public Object apply(SimklDao dao) {
        switch (mode) {
            case 0:
                dao.deleteRecords(tasks);
                return null;
            case 1:
                dao.deleteRecords(tasks);
                return null;
            case 2:
                dao.deleteRecords(tasks);
                return null;
            default:
                dao.deleteRecords(tasks);
                return null;
        }
    }

    @Override
    public Task then(Object result) {
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            // Tasks.getResult throws if a task is not yet complete, so every task in the list has
            // to be finished before this runs.
            if (Boolean.TRUE.equals(((Task) it.next()).getResult())) {
                return Tasks.forResult(Boolean.TRUE);
            }
        }
        return Tasks.forResult(Boolean.FALSE);
    }
}
