/*
 * Handles clicks in the premium trial presentation. Kind 0 is the forward button. It moves the
 * pager ahead until the third page, then either reports that the trial has already been used and
 * closes, or asks the view model to start the trial. Any other kind opens a non-cancelable exit
 * confirmation dialog. That dialog has stay and exit buttons and a key listener, and it keeps the
 * screen on while shown.
 */
package app.callbacks2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.core.PlaylistUtils;
import app.dispatch.ClickHandler;
import app.sports.KeyDispatcher;
import common.DialogShowListener;
import ui.DialogUtils;

import account.PremiumManager;
import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.view.ContextThemeWrapper;

public final class TrialButtonClickListener implements View.OnClickListener {
    /**
     * Value 0 selects the forward action. Every other value opens the exit confirmation.
     */
    public final int kind;
    public final PremiumTrialPresentationActivity activity;

    public TrialButtonClickListener(PremiumTrialPresentationActivity premiumTrialPresentationActivity, int i) {
        this.kind = i;
        this.activity = premiumTrialPresentationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        PremiumTrialPresentationActivity premiumTrialPresentationActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = premiumTrialPresentationActivity.currentPage;
                // Pages are counted from 0. From page 0 the pager goes to 1, from 1 it goes to 2,
                // and only a click on page 2 reaches the trial check.
                if (i2 < 2) {
                    premiumTrialPresentationActivity.viewPager.setCurrentItem(i2 + 1);
                    return;
                } else if (!PremiumManager.getInstance(premiumTrialPresentationActivity).canStartTrial()) {
                    PlaylistUtils.makeWaveToast(premiumTrialPresentationActivity, premiumTrialPresentationActivity.getString(R.string.trial_already_used_message), 1).show();
                    premiumTrialPresentationActivity.finish();
                    return;
                } else {
                    premiumTrialPresentationActivity.viewModel.startTrial();
                    return;
                }
            default:
                // Ask for confirmation before leaving the trial presentation.
                ContextThemeWrapper themedContext = DialogUtils.createThemedContext(0, premiumTrialPresentationActivity);
                View dialogView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_trial_exit_confirmation, null);
                Button stayButton = (Button) dialogView.findViewById(R.id.btnStay);
                Button exitButton = (Button) dialogView.findViewById(R.id.btnExit);
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(themedContext).setView(dialogView);
                // Back presses and outside touches do not close the dialog, so it closes only
                // through its buttons or the key listener.
                builder.setCancelable(false);
                DialogShowListener showListener = new DialogShowListener(dialogView, stayButton, exitButton, 1);
                AlertDialog dialog = builder.create();
                // The show listener is attached before show() so that it runs on the first
                // display.
                DialogUtils.setShowListener(dialog, showListener);
                // getWindow() is checked for null before the flag is added.
                if (dialog.getWindow() != null) {
                    // Keep the screen on while the dialog is shown.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // The stay button's listener gets only the dialog, while the exit handler also
                // gets the activity.
                stayButton.setOnClickListener(new DialogDismissListener(dialog, 0));
                exitButton.setOnClickListener(new ClickHandler(premiumTrialPresentationActivity, dialog, 20));
                // Key events on the dialog view go to KeyDispatcher, which holds the dialog and
                // both buttons.
                dialogView.setOnKeyListener(new KeyDispatcher(dialog, exitButton, stayButton, 5));
                dialog.show();
                return;
        }
    }
}
