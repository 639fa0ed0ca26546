package app.settings.panel;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import app.epg3.AppUtils;

/**
 * Dialog show listener that hands the shown dialog and its two settings values to
 * {@link AppUtils#scrollDialogList}.
 */
public final class ShowDialogListener implements DialogInterface.OnShowListener {
    public final int sectionId;
    public final int sectionIndex;

    public ShowDialogListener(int sectionId, int sectionIndex) {
        this.sectionId = sectionId;
        this.sectionIndex = sectionIndex;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The cast only works if this listener is attached to an AlertDialog; any other dialog
        // type throws ClassCastException.
        AppUtils.scrollDialogList((AlertDialog) dialog, this.sectionId, this.sectionIndex, 0);
    }
}
