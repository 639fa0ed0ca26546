/*
 * Click listener that runs the blocking-operation dialog's action, but only while the dialog's
 * actionVisible flag is set and the action is non-null. Both modes take identical steps, so the
 * mode value does not change the outcome.
 */
package app.ui2;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final BlockingOperationDialog owner;

    public RunnableClickListener(BlockingOperationDialog blockingOperationDialog, int i) {
        this.mode = i;
        this.owner = blockingOperationDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                BlockingOperationDialog blockingOperationDialog = this.owner;
                // The action and flag are read at click time, so changes made to the dialog after
                // construction still apply.
                Runnable runnable = blockingOperationDialog.action;
                if (blockingOperationDialog.actionVisible && runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                BlockingOperationDialog blockingOperationDialog2 = this.owner;
                Runnable runnable2 = blockingOperationDialog2.action;
                if (blockingOperationDialog2.actionVisible && runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
        }
    }
}
