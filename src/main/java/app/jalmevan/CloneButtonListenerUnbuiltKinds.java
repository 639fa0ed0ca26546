// The start of the profile clone in CloneButtonListener.onClick (default mode, last step), which cannot
// compile here: it runs CloneTask, the clone runnable, which exists nowhere in the tree (its recovered
// body, CaseDispatchRunnableUnbuiltKinds kind 2, needs MyWaveUtils.cloneUserData and the clone steps of
// CloneSyncTask, which nothing builds). Set apart as it is, with the operation lock and the running
// flag it takes, out of the build.
package app.jalmevan;

import android.app.Application;
import android.support.v4.media.e_2;

import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.tasks.RunningTasks;

final class CloneButtonListenerUnbuiltKinds {
    public JalmeVanActivity activity;

    /** In onClick, default mode: the body of the branch taken at step 4 when the clone has not started. */
    void startClone(JalmeVanViewModel viewModel, AtomicBoolean running) {
                            viewModel.savedState.set("started", Boolean.TRUE);
                            Application application = viewModel.getApplication();
                            long sourceId = viewModel.sourceUserId;
                            CloneSettings settings = new CloneSettings(sourceId, viewModel.getName(),
                                    (String) viewModel.savedState.get("avatar"),
                                    new ArrayList<>(viewModel.getSelectedPlaylists()), viewModel.getFlag("personal", true),
                                    viewModel.getFlag("favorites", true), viewModel.getFlag("history", false),
                                    viewModel.getFlag("progress", false), viewModel.getEpgChoice() == 1);
                            OperationType operation = OperationType.PROFILE_CLONE;
                            // Only the caller that flips the flag from false to true goes on. A
                            // caller that loses the race returns with no message.
                            if (running.compareAndSet(false, true)) {
                                ConcurrentHashMap active = RunningTasks.active;
                                // Only start when no other operation is in progress
                                if ((active.isEmpty() ? Collections.EMPTY_SET : new HashSet<>(active.keySet())).isEmpty()
                                        && UpdateSourceTracker.acquire(operation)) {
                                    // Each run gets a fresh tracker, and the task is handed that
                                    // same instance, read back below.
                                    CloneManager.tracker = new e_2(12);
                                    CloneManager.cloneSourceId = sourceId;
                                    CloneManager.state.setValue(new CloneEvent(2, R.string.clone_phase_prepare));
                                    e_2 tracker = CloneManager.tracker;
                                    try {
                                        CloneManager.worker.execute(new CloneTask(application, settings, tracker, 0));
                                    } catch (RuntimeException e) {
                                        UpdateSourceTracker.release(operation);
                                        CloneManager.running.set(false);
                                        CloneManager.state.setValue(new CloneEvent(6, R.string.clone_error));
                                    }
                                } else {
                                    // On this path the operation lock was never taken, so only the
                                    // running flag is given back.
                                    running.set(false);
                                    CloneManager.state.setValue(new CloneEvent(6, R.string.clone_busy));
                                }
                            }
    }
}
