/*
 * Reacts to a dialog cancel by posting a TaskRunner built from the handler, the activity and the
 * callback with kind 2, so that work runs on the handler's thread after the cancel dispatch
 * returns rather than inside it.
 */
package app.recording;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import app.jalmevan.TaskRunner;

import kotlin.jvm.functions.Function0;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Function0 callback;
    public final Handler handler;
    public final FragmentActivity activity;

    public DialogCancelListener(Function0 callback, Handler handler, FragmentActivity activity) {
        this.callback = callback;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handler.post(new TaskRunner(this.handler, this.activity, this.callback, 2));
    }
}
