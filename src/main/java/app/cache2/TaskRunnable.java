package app.cache2;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTagDao;

import java.util.List;
import java.util.Set;

// Runs one of three deferred tasks, chosen by mode.
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object spec;
    public final Object list;
    public final Object tag;
    public final Object set;
    public final boolean flag;

    // Mode 2: stores an updated work spec together with its tags
    public TaskRunnable(WorkDatabase database, WorkSpec oldSpec, WorkSpec newSpec, List list, String id, Set tags, boolean enqueued) {
        this.mode = 2;
        this.target = database;
        this.payload = oldSpec;
        this.spec = newSpec;
        this.list = list;
        this.tag = id;
        this.set = tags;
        this.flag = enqueued;
    }

    @Override
    public void run() {
        switch(this.mode) {
        case 2: {
            WorkDatabase database = (WorkDatabase)this.target;
            WorkSpec oldSpec = (WorkSpec)this.payload;
            WorkSpec newSpec = (WorkSpec)this.spec;
            List list = (List)this.list;
            String id = (String)this.tag;
            Set tags = (Set)this.set;
            // These getClass() calls throw NullPointerException on a null argument before anything
            // is written.
            database.getClass();
            list.getClass();
            id.getClass();
            tags.getClass();
            WorkSpecDao specDao = database.workSpecDao();
            WorkTagDao tagDao = database.workTagDao();
            // The stored spec takes its content from newSpec but keeps oldSpec's state, run count
            // and last enqueue time, and its generation is one higher than oldSpec's.
            WorkInfo.State status = oldSpec.state;
            int runCount = oldSpec.runAttemptCount;
            long lastTime = oldSpec.lastEnqueueTime;
            int nextRevision = oldSpec.getGeneration() + 1;
            WorkSpec updated = newSpec.copy(newSpec.id, status, newSpec.workerClassName, newSpec.inputMergerClassName,
                    newSpec.input, newSpec.output, newSpec.initialDelay, newSpec.intervalDuration, newSpec.flexDuration,
                    newSpec.constraints, runCount, newSpec.backoffPolicy, newSpec.backoffDelayDuration, lastTime,
                    newSpec.minimumRetentionDuration, newSpec.scheduleRequestedAt, newSpec.expedited,
                    newSpec.outOfQuotaPolicy, oldSpec.getPeriodCount(), nextRevision,
                    oldSpec.getNextScheduleTimeOverride(), oldSpec.getNextScheduleTimeOverrideGeneration(),
                    newSpec.getStopReason());
            // The override generation starts from oldSpec's, so in this case it ends as oldSpec's + 1,
            // and the override time comes from newSpec.
            if(newSpec.getNextScheduleTimeOverrideGeneration() == 1) {
                updated.setNextScheduleTimeOverride(newSpec.getNextScheduleTimeOverride());
                updated.setNextScheduleTimeOverrideGeneration(updated.getNextScheduleTimeOverrideGeneration() + 1);
            }

            // The spec is saved before the tag calls for id.
            specDao.updateWorkSpec(updated);
            tagDao.deleteByWorkSpecId(id);
            tagDao.insertTags(id, tags);
            // When flag is set, the markWorkSpecScheduled(id, -1L) call and the progress delete are
            // skipped.
            if(this.flag) {
                return;
            }

            specDao.markWorkSpecScheduled(id, -1L);
            database.workProgressDao().delete(id);
            return;
        }
        }
    }

}
