package app.jalmevan;

import android.app.Application;
import android.support.v4.media.e_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.CancellationException;

import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.dispatch2.SwitchRunnable;
import app.sports.CaseDispatchRunnable;
import app.ui.CloneSyncTask;

/**
 * The profile clone's runnable (kind 0), run on CloneManager.worker: copies the source profile in
 * one transaction (CaseDispatchRunnable kind 2 inserts the new profile, clone pending, and runs the
 * clone steps), then marks the new profile ready. A cancel or a failure rolls the whole copy back.
 * The operation lock is given back and the final event is published on the main thread.
 */
final class CloneTask implements Runnable {
    private final Application application;
    private final CloneSettings settings;
    private final e_2 tracker;
    private final int kind;

    CloneTask(Application application, CloneSettings settings, e_2 tracker, int kind) {
        this.application = application;
        this.settings = settings;
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public void run() {
        CloneEvent result;
        try {
            AppDatabase database = AppDatabase.getInstance(application);
            CloneSyncTask[] cloneTaskRef = new CloneSyncTask[1];
            database.runInTransaction(new CaseDispatchRunnable(tracker, application, database, settings, cloneTaskRef, 2));
            UserEntity user = database.userDao().findById(CloneManager.lastStarted);
            user.clonePending = false;
            database.userDao().updateUser(user);
            result = new CloneEvent(5, R.string.clone_done);
        } catch (CancellationException e) {
            result = new CloneEvent(4, R.string.clone_interrupted);
        } catch (IllegalArgumentException | IllegalStateException e) {
            result = new CloneEvent(6, R.string.clone_source_unavailable);
        } catch (RuntimeException e) {
            result = new CloneEvent(6, R.string.clone_error);
        } finally {
            UpdateSourceTracker.release(OperationType.PROFILE_CLONE);
        }
        CloneManager.mainHandler.post(new SwitchRunnable(result, 5));
    }
}
