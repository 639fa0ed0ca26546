/*
 * Shared dialog show listener whose kind selects one of three behaviours, each casting owner,
 * view, data and extra to its own types. Kind 0 finishes a BlockingOperationDialog's setup, and
 * kind 1 wires the positive button of a FilmsActivity dialog. Any other kind focuses the text
 * field of a GroupListFragment dialog and wires its positive button. Button wiring happens here
 * because AlertDialog creates its buttons only when the dialog is shown.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wavetvplayer.R;

import app.epg3.DialogActionClickListener;
import app.epg3.GroupItem;
import ui.DialogUtils;

public final class DialogShowAction implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object owner;
    public final TextView view;
    public final Object data;
    public final Object extra;

    /**
     * The arguments must match the types that kind's branch casts to, or onShow throws
     * ClassCastException.
     */
    public DialogShowAction(Object owner, TextView view, Object data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.data = data;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        int i = this.kind;
        Object obj = this.extra;
        Object obj2 = this.data;
        TextView textView = this.view;
        Object obj3 = this.owner;
        switch (i) {
            case 0:
                BlockingOperationDialog blockingOperationDialog = (BlockingOperationDialog) obj3;
                MaterialButton materialButton = (MaterialButton) textView;
                ViewGroup viewGroup = (ViewGroup) obj2;
                PreviewDotsLoadingView previewDotsLoadingView = (PreviewDotsLoadingView) obj;
                // The width is set here, once the window exists.
                DialogUtils.setDialogWidth((Dialog) dialog, R.dimen.wave_dialog_min_width);
                // Focus goes to the action button only when an action exists and is meant to be
                // visible; otherwise it goes to the content container.
                if (blockingOperationDialog.action == null || !blockingOperationDialog.actionVisible) {
                    viewGroup.requestFocus();
                } else {
                    materialButton.requestFocus();
                }
                previewDotsLoadingView.ensureAnimating();
                return;
            case 1:
                FilmsActivity filmsActivity = (FilmsActivity) obj3;
                EditText editText = (EditText) textView;
                String str = (String) obj2;
                final GroupEntity groupEntity = (GroupEntity) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // -1 is the positive button.
                Button button = alertDialog.getButton(-1);
                if (button != null) {
                    // Replacing the button's own click listener means AlertDialog's built-in
                    // handler, which dismisses after a click, no longer runs. The dialog therefore
                    // stays open after a click unless the new listener closes it.
                    button.setOnClickListener(new DialogActionClickListener(filmsActivity, editText, str, groupEntity, alertDialog));
                    return;
                }
                return;
            default:
                GroupListFragment groupListFragment = (GroupListFragment) obj3;
                TextInputEditText textInputEditText = (TextInputEditText) textView;
                String str2 = (String) obj2;
                GroupItem groupItem = (GroupItem) obj;
                androidx.appcompat.app.AlertDialog alertDialog2 = (androidx.appcompat.app.AlertDialog) dialog;
                // When a text field is present, it takes focus and the soft keyboard is requested.
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                if (textInputEditText != null) {
                    textInputEditText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) groupListFragment.requireContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        textInputEditText.requestFocus();
                        inputMethodManager.showSoftInput(textInputEditText, 1);
                    }
                }
                // Kind 2 of DialogActionClickListener receives the field, the dialog, the data
                // string and the group item.
                alertDialog2.getButton(-1).setOnClickListener(new DialogActionClickListener(groupListFragment, textInputEditText, alertDialog2, str2, groupItem, 2));
                return;
        }
    }
}
