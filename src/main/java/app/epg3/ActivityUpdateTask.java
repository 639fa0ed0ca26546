/*
 * Runs one UI step of an M3uPlaylistImportTask on its activity, chosen by the mode fixed at
 * construction. Mode 1 hides the loading modal, shows the main inputs again and re-enables the
 * load button. Mode 2 shows a confirmation dialog the user cannot cancel, and its dismissal is
 * sent back to the same task. Any other mode, 0 included, asks the owner to finish.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;
import app.sports.DismissListener;
import ui.DialogUtils;

/**
 * Runs one UI step for M3uPlaylistImportTask, chosen by mode.
 */
public final class ActivityUpdateTask implements Runnable {
    /**
     * Selects the branch in run(); only 1 and 2 have their own cases, so every other value takes
     * the default.
     */
    public final int mode;
    public final M3uPlaylistImportTask owner;

    public ActivityUpdateTask(M3uPlaylistImportTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                AppCompatActivity loadingActivity2 = this.owner.activity;
                // 8 is View.GONE. The modal is hidden and the load button re-enabled so another
                // load can start, from the inputs shown again (a load and the reload path hide them).
                loadingActivity2.findViewById(R.id.loadingModal).setVisibility(View.GONE);
                // mainCard, tabLayout and viewPager are shown again together, so the screen
                // returns to the state it had before loading.
                for (int input : new int[] {R.id.mainCard, R.id.tabLayout, R.id.viewPager}) {
                    loadingActivity2.findViewById(input).setVisibility(View.VISIBLE);
                }
                loadingActivity2.findViewById(R.id.btnLoad).setEnabled(true);
                return;
            case 2:
                M3uPlaylistImportTask loadTask = this.owner;
                Activity activity = loadTask.activity;
                // The builder gets the themed context that DialogUtils makes from the activity,
                // not the bare activity, so the dialog follows that theme.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DialogUtils.createThemedDialog(0, activity));
                alertDialogBuilder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_epg_confirmation, null));
                AlertDialog dialog = alertDialogBuilder.create();
                DialogUtils.setupDialog(dialog, null);
                // DismissListener with mode 9 is bound to the same task, so closing the dialog
                // continues the import flow in the owner.
                DialogUtils.setDismissCallback(dialog, new DismissListener(loadTask, 9));
                // Back presses and outside touches do not close it, so the dialog leaves only
                // through its own layout.
                dialog.setCancelable(false);
                dialog.show();
                return;
            default:
                this.owner.finishAfterDelay(-1L, null, false, false, false);
                return;
        }
    }
}
