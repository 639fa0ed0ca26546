/*
 * Handles a click on an AlertDialog button for the intro activity, with the action fixed at
 * construction. Every path dismisses the dialog. Action 0 then starts a playlist import, actions 1
 * and 2 cancel the import, and action 3 re-enables the activity's content. Any other action also
 * stops a running URL validation task and flags an ongoing import as cancelled before re-enabling
 * the content.
 */
package app.onboarding.callbacks;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final AppIntroActivity activity;
    public final AlertDialog dialog;

    public DialogDismissListener(AppIntroActivity appIntroActivity, AlertDialog alertDialog2, int action) {
        this.action = action;
        activity = appIntroActivity;
        dialog = alertDialog2;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AppIntroActivity appIntroActivity = activity;
                AlertDialog appDialog = dialog;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                appDialog.dismiss();
                appIntroActivity.startPlaylistImport();
                return;
            // Cases 1 and 2 perform identical steps.
            case 1:
                AppIntroActivity appIntroActivity2 = activity;
                AlertDialog appDialog2 = dialog;
                Pattern pattern2 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                appIntroActivity2.getClass();
                appDialog2.dismiss();
                appIntroActivity2.cancelImport();
                return;
            case 2:
                AppIntroActivity appIntroActivity3 = activity;
                AlertDialog appDialog3 = dialog;
                Pattern pattern3 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                appIntroActivity3.getClass();
                appDialog3.dismiss();
                appIntroActivity3.cancelImport();
                return;
            case 3:
                AppCompatActivity activity = this.activity;
                AlertDialog dialog = this.dialog;
                Pattern pattern4 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // android.R.id.content is the activity's content root. The null check skips
                // re-enabling when no content view is set.
                final View rootView = activity.findViewById(android.R.id.content);
                if (rootView != null) {
                    AppIntroActivity.setContentEnabled(rootView, true);
                }
                dialog.dismiss();
                return;
            default:
                AppIntroActivity appIntroActivity4 = this.activity;
                AlertDialog appDialog4 = this.dialog;
                AsyncTask asyncTask = appIntroActivity4.urlValidationTask;
                // Only a live task is cancelled. cancel(true) may interrupt a running background
                // step, and cancelRequested lets the task's own code see the request as well.
                if (asyncTask != null && !asyncTask.isCancelled()) {
                    appIntroActivity4.urlValidationTask.cancel(true);
                    appIntroActivity4.urlValidationTask.cancelRequested = true;
                }
                // isCancelled is only set while an import is running, so an idle activity keeps
                // the flag as it was.
                if (appIntroActivity4.isImporting) {
                    appIntroActivity4.isCancelled.set(true);
                }
                View rootView2 = appIntroActivity4.findViewById(android.R.id.content);
                if (rootView2 != null) {
                    AppIntroActivity.setContentEnabled(rootView2, true);
                }
                appDialog4.dismiss();
        }
    }
}
