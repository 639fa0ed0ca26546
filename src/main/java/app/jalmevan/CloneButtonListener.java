/*
 * Drives the clone wizard through the view model's saved step and, at the final step, starts the
 * clone using the static state in CloneManager. A tap while CloneManager.running is set only opens
 * the cancel confirmation, and a tap after the run has finished closes the activity. Otherwise the
 * current step is validated, the keyboard hidden, and the step either advanced or the clone
 * launched. Launching needs the running flag, an empty RunningTasks.active map and the
 * UpdateSourceTracker lock, and each failure path gives back what it took and publishes a kind 6
 * event for CloneObserver.
 */
package app.jalmevan;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.e_2;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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

/**
 * Click handler shared by the clone screen's buttons. Mode 0 goes back, and any other mode
 * advances the wizard; at the last step it starts the clone.
 */
public final class CloneButtonListener implements View.OnClickListener {
    /**
     * 0 makes the listener act as back; any other value gives the next/cancel behaviour.
     */
    public final int mode;
    public final JalmeVanActivity activity;

    public CloneButtonListener(JalmeVanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
                    default: {
                        AtomicBoolean running = CloneManager.running;
                        // While a clone runs, this button is the cancel button: it asks to confirm
                        // the cancel, as back does.
                        if (running.get()) { activity.showCancelConfirm(); return; }
                        if (activity.finished) {
                            activity.finish();
                            return;
                        }
                        // validateStep returns a string resource id for the message, with 0
                        // meaning the current step is valid; on failure the step stays where it
                        // is.
                        int error = activity.viewModel.validateStep();
                        if (error != 0) {
                            activity.errorText.setText(error);
                            return;
                        }
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(activity.nameInput.getWindowToken(), 0);
                        }
                        JalmeVanViewModel viewModel = activity.viewModel;
                        if (viewModel.getStep() != 4) {
                            int next = viewModel.getStep() + 1;
                            // The next step is clamped to 0..4, so from step 3 it becomes 4, the
                            // launch step; showStep(true) then redraws from the saved value.
                            viewModel.savedState.set("step", Math.max(0, Math.min(4, next)));
                            activity.showStep(true);
                        } else if (!viewModel.getFlag("started", false) && viewModel.validateStep() == 0 && viewModel.getStep() == 4) {
                            viewModel.savedState.set("started", Boolean.TRUE);
                            Application application = viewModel.getApplication();
                            long sourceId = viewModel.sourceUserId;
                            // Unset flags default to personal and favourites on, and history and
                            // progress off; the playlist selection is copied into a new list.
                            CloneSettings settings = new CloneSettings(sourceId, viewModel.getName(),
                                    (String) viewModel.savedState.get("avatar"),
                                    new ArrayList<>(viewModel.getSelectedPlaylists()), viewModel.getFlag("personal", true),
                                    viewModel.getFlag("favorites", true), viewModel.getFlag("history", false),
                                    viewModel.getFlag("progress", false), viewModel.getEpgChoice() == 1);
                            OperationType operation = OperationType.PROFILE_CLONE;
                            // compareAndSet makes the launch exclusive: if running is already
                            // true, nothing is started and no event is published.
                            if (running.compareAndSet(false, true)) {
                                ConcurrentHashMap active = RunningTasks.active;
                                // Only start when no other operation is in progress
                                if ((active.isEmpty() ? Collections.EMPTY_SET : new HashSet<>(active.keySet())).isEmpty()
                                        && UpdateSourceTracker.acquire(operation)) {
                                    // The tracker and source id are replaced before the task is
                                    // queued; CloneObserver reads CloneManager.tracker to decide
                                    // whether to show the cancelling state.
                                    CloneManager.tracker = new e_2(12);
                                    CloneManager.cloneSourceId = sourceId;
                                    // Kind 2 makes CloneObserver switch to the working screen with
                                    // the prepare message.
                                    CloneManager.state.setValue(new CloneEvent(2, R.string.clone_phase_prepare));
                                    e_2 tracker = CloneManager.tracker;
                                    try {
                                        CloneManager.worker.execute(new CloneTask(application, settings, tracker, 0));
                                    } catch (RuntimeException e) {
                                        // If the executor refuses the task, the lock and running
                                        // flag are given back and a kind 6 error event ends the
                                        // run.
                                        UpdateSourceTracker.release(operation);
                                        CloneManager.running.set(false);
                                        CloneManager.state.setValue(new CloneEvent(6, R.string.clone_error));
                                    }
                                } else {
                                    // running is reset here because compareAndSet already set it,
                                    // and the busy message is shown as a failed result.
                                    running.set(false);
                                    CloneManager.state.setValue(new CloneEvent(6, R.string.clone_busy));
                                }
                            }
                        }
                    }
                    break;
                    case 0: {
                        activity.onBackPressed();
                    }
                    break;
        }
    }
}
