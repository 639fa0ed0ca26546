/*
 * Show listener for dialogs that, depending on t, moves initial focus to a button or sizes the
 * dialog. Modes 0 and 1 focus the positive and the negative button of an AlertDialog, and mode 2
 * prepares the dialog's views. Modes 3 and 4 widen the shared AppUtils.premiumDialog rather than
 * the dialog passed in, and higher modes give the passed dialog the wide width.
 */
package app.sports;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import ui.DialogUtils;

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;

import java.util.List;

import app.core.AppUtils;

public final class DialogFocusListener implements DialogInterface.OnShowListener {
    public final int t;

    public DialogFocusListener(int i) { this.t=i; }

    @Override public void onShow(DialogInterface dialog) {
        switch (t) {
            case 0: {
                List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                androidx.appcompat.app.AlertDialog alertDialog = null;
                // Case 0 returns quietly if the dialog is not a androidx.appcompat.app.AlertDialog or e(-1) gives null. Case 1
                // requires both.
                if (dialog instanceof androidx.appcompat.app.AlertDialog) alertDialog = (androidx.appcompat.app.AlertDialog)dialog;
                if (alertDialog==null) return;
                // -1 is DialogInterface.BUTTON_POSITIVE.
                View view = alertDialog.getButton(-1);
                if (view != null) view.requestFocus(); return;
            }
            case 1: {
                int i = SubscriptionActivity.REQUEST_CODE;
                androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog)dialog;
                // -2 is DialogInterface.BUTTON_NEGATIVE; the cast and the lookup expect an
                // AlertDialog that has such a button.
                dlg.getButton(-2).requestFocus(); return;
            }
            case 2: DialogUtils.prepareDialogViews((Dialog)dialog); return;
            case 3: DialogUtils.setWideWidth(AppUtils.premiumDialog); return;
            case 4: DialogUtils.setWideWidth(AppUtils.premiumDialog); return;
            case 5: if (dialog instanceof Dialog) DialogUtils.setDialogWidth((Dialog)dialog, R.dimen.dialog_wide_width); return;
            default: if (dialog instanceof Dialog) DialogUtils.setDialogWidth((Dialog)dialog, R.dimen.dialog_wide_width); return;
        }
    }
}
