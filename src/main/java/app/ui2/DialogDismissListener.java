/*
 * Cleans up after an input dialog closes. It detaches the lifecycle observer that would otherwise
 * dismiss the dialog on stop or destroy, and hides the soft keyboard for the input field. Only
 * while the owner is still at least RESUMED, and the activity is neither finishing nor destroyed,
 * does it queue a DispatchRunnable with the anchor view on the UI thread.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import app.support.AppUtils;
import app.callbacks2.DispatchRunnable;

/**
 * OnDismissListener that removes the lifecycle observer, hides the keyboard and, while the owner
 * is at least resumed, posts a follow-up task to the activity.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final LifecycleOwner owner;
    public final LifecycleDialogDismisser observer;
    public final EditText input;
    public final FragmentActivity activity;
    public final View anchor;

    public DialogDismissListener(LifecycleOwner owner, LifecycleDialogDismisser observer, EditText input, FragmentActivity activity, View anchor) {
        this.owner = owner;
        this.observer = observer;
        this.input = input;
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        // Removed first so that a later onStop or onDestroy of the owner no longer calls dismiss
        // on this dialog.
        owner.getLifecycle().removeObserver(observer);
        AppUtils.hideKeyboard(input);
        // The cast assumes the owner's lifecycle is a LifecycleRegistry. RESUMED is the highest
        // state, so compareTo >= 0 means exactly RESUMED.
        if (((androidx.lifecycle.LifecycleRegistry) owner.getLifecycle()).getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.RESUMED) >= 0 && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new DispatchRunnable(activity, anchor, 15));
        }
    }
}
