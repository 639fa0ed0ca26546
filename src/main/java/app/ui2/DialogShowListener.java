/*
 * Show listener whose kind picks the mode. Kind 0 wraps a dialog: it optionally restyles it by
 * type, applies its size, chains a caller-supplied show listener and then attaches DialogUtils'
 * layout listener. Other kinds set up a multi-step help dialog, widening it and wiring its back
 * and next buttons to step navigation.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaHelpDialogFragment;
import com.albevo.wavetvplayer.R;

import app.privavia.PrivaViaHelpNavigator;
import ui.DialogUtils;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final boolean applyStyle;
    /**
     * Dialog and Fragment both implement this interface, so one field serves both modes; each mode
     * casts it back to its own type.
     */
    public final View.OnCreateContextMenuListener target;
    /**
     * In kind 0 this is an optional OnShowListener to chain; in other kinds it is the view holding
     * the help steps.
     */
    public final Object extra;

    public DialogShowListener(boolean applyStyle, View.OnCreateContextMenuListener target, Object extra, int kind) {
        this.kind = kind;
        this.applyStyle = applyStyle;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                Dialog d = (Dialog) this.target;
                DialogInterface.OnShowListener external = (DialogInterface.OnShowListener) this.extra;
                boolean restyle = this.applyStyle;
                if (restyle) {
                    // The androidx and platform AlertDialog are separate classes, so each gets its
                    // own styling call. Any other dialog is styled from its content root, which is
                    // null when there is no window.
                    if (d instanceof androidx.appcompat.app.AlertDialog) {
                        DialogUtils.styleAppCompatDialog((androidx.appcompat.app.AlertDialog) d);
                    } else if (d instanceof AlertDialog) {
                        DialogUtils.styleAlertDialog((AlertDialog) d);
                    } else {
                        Window window = d.getWindow();
                        View root = window != null ? window.findViewById(android.R.id.content) : null;
                        DialogUtils.styleDialog(d, root);
                    }
                    // Extra view preparation is done only for dialogs whose context resolves to
                    // the settings activity.
                    if (DialogUtils.findActivity(d.getContext()) instanceof SettingsActivity) {
                        DialogUtils.prepareDialogViews(d);
                    }
                    DialogUtils.applyDialogSize(d);
                }
                // When restyling, the size is applied before the caller's listener runs; otherwise
                // it is applied after that listener.
                if (external != null) {
                    external.onShow(dialog);
                }
                if (!restyle) {
                    DialogUtils.applyDialogSize(d);
                }
                // Runs in both branches, after all styling and sizing.
                DialogUtils.attachLayoutListener(d);
                return;
            }
        }
        PrivaViaHelpDialogFragment fragment = (PrivaViaHelpDialogFragment) this.target;
        View stepContainer = (View) this.extra;
        androidx.appcompat.app.AlertDialog dialog2 = (androidx.appcompat.app.AlertDialog) dialog;
        DialogUtils.setDialogWidth(dialog2, R.dimen.dialog_wide_width);
        // In this mode applyStyle decides whether the step buttons are wired at all.
        if (this.applyStyle) {
            Button back = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button next = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
            // Back and next each get a navigator with the same fragment and step view, but with
            // the two buttons in opposite argument order.
            back.setOnClickListener(new PrivaViaHelpNavigator(fragment, next, stepContainer, back));
            next.setOnClickListener(new PrivaViaHelpNavigator(fragment, stepContainer, back, next));
            // Syncs the step view and both buttons right away, before either button can be
            // pressed.
            PrivaViaHelpDialogFragment.updateStep(fragment, stepContainer, back, next);
            // Initial focus on the primary action.
            next.requestFocus();
        }
    }
}
