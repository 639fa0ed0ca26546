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
 * advances the wizard (the clone's start is set apart in CloneButtonListenerUnbuiltKinds).
 */
public final class CloneButtonListener implements View.OnClickListener {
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
                        // While a clone runs, this button does nothing. Cancelling is not handled
                        // here.
                        if (running.get()) return;
                        // Once a result is shown, the same button closes the screen instead of
                        // advancing.
                        if (activity.finished) {
                            activity.finish();
                            return;
                        }
                        // A nonzero result is a string resource id shown as the error, and the
                        // step stays where it is.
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
                            // Clamped to 0..4, so step 4 is the last one and a tap there falls to
                            // the start branch below.
                            viewModel.savedState.set("step", Math.max(0, Math.min(4, next)));
                            activity.showStep(true);
                        } else if (!viewModel.getFlag("started", false) && viewModel.validateStep() == 0 && viewModel.getStep() == 4) {
                            // The clone's start (the "started" flag, the operation lock and the clone
                            // runnable CloneTask, which exists nowhere) is set apart in
                            // CloneButtonListenerUnbuiltKinds: this step starts nothing.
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
