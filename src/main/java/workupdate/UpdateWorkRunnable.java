package workupdate;

import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTagDao;
import androidx.work.impl.utils.EnqueueUtilsKt;

import java.util.List;
import java.util.Set;

/**
 * The transaction of a work update (WorkManager's WorkerUpdater): the new spec keeps the old
 * state, run attempts, enqueue time, period count and schedule override, with the generation
 * raised by one; tags are replaced; work that is not enqueued loses its schedule and progress.
 */
public final class UpdateWorkRunnable implements Runnable {
    private final WorkDatabase database;
    private final WorkSpec oldSpec;
    private final WorkSpec newSpec;
    private final List<? extends Scheduler> schedulers;
    private final String workSpecId;
    private final Set<String> tags;
    private final boolean isEnqueued;

    public UpdateWorkRunnable(WorkDatabase database, WorkSpec oldSpec, WorkSpec newSpec, List schedulers,
            String workSpecId, Set tags, boolean isEnqueued) {
        this.database = database;
        this.oldSpec = oldSpec;
        this.newSpec = newSpec;
        this.schedulers = schedulers;
        this.workSpecId = workSpecId;
        this.tags = tags;
        this.isEnqueued = isEnqueued;
    }

    @Override
    public void run() {
        WorkSpecDao workSpecDao = database.workSpecDao();
        WorkTagDao workTagDao = database.workTagDao();
        WorkSpec updated = newSpec.copy(newSpec.id, oldSpec.state, newSpec.workerClassName, newSpec.inputMergerClassName,
                newSpec.input, newSpec.output, newSpec.initialDelay, newSpec.intervalDuration, newSpec.flexDuration,
                newSpec.constraints, oldSpec.runAttemptCount, newSpec.backoffPolicy, newSpec.backoffDelayDuration,
                oldSpec.lastEnqueueTime, newSpec.minimumRetentionDuration, newSpec.scheduleRequestedAt, newSpec.expedited,
                newSpec.outOfQuotaPolicy, oldSpec.getPeriodCount(), oldSpec.getGeneration() + 1,
                oldSpec.getNextScheduleTimeOverride(), oldSpec.getNextScheduleTimeOverrideGeneration(), newSpec.getStopReason());
        // A schedule override set on the new request replaces the old one under a new generation.
        if (newSpec.getNextScheduleTimeOverrideGeneration() == 1) {
            updated.setNextScheduleTimeOverride(newSpec.getNextScheduleTimeOverride());
            updated.setNextScheduleTimeOverrideGeneration(updated.getNextScheduleTimeOverrideGeneration() + 1);
        }
        workSpecDao.updateWorkSpec(EnqueueUtilsKt.wrapInConstraintTrackingWorkerIfNeeded(schedulers, updated));
        workTagDao.deleteByWorkSpecId(workSpecId);
        workTagDao.insertTags(workSpecId, tags);
        if (!isEnqueued) {
            workSpecDao.markWorkSpecScheduled(workSpecId, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
            database.workProgressDao().delete(workSpecId);
        }
    }
}
