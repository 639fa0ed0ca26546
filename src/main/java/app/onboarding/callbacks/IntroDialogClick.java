package app.onboarding.callbacks;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;

/**
 * Click on a button of an onboarding dialog; {@code kind} picks the action. Kind 0 is the OK
 * button of the content summary (SummaryDialogTask): it closes the summary and lets the activity
 * go on to the main screen. The delayed close that SummaryDialogTask posts (DispatchRunnable kind
 * 2) then finds the dialog gone and does nothing, so the main screen opens once.
 */
public final class IntroDialogClick implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public IntroDialogClick(AppIntroActivity activity, AlertDialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                activity.onDialogDismissed();
                return;
            default:
                return;
        }
    }
}
