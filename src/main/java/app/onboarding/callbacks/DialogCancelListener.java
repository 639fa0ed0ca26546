package app.onboarding.callbacks;

import android.content.DialogInterface;

import app.privavia.PrivaViaSyncController;
import app.ui2.DialogConfig;

import com.albevo.wave_iptv.TvRecordingEditorActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * Its type depends on kind: 0 an AppIntroTask, 1 a Runnable, 2 a DialogConfig, 3 a
     * TvRecordingEditorActivity, others an PrivaViaSyncController. A mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public DialogCancelListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int n = this.kind;
        Object object = this.target;
        switch (n) {
            default: {
                ((PrivaViaSyncController)object).cancel();
                return;
            }
            case 3: {
                ((TvRecordingEditorActivity)object).finish();
                return;
            }
            case 2: {
                // The action is read when the dialog is cancelled, not when the listener is built,
                // so a later assignment to onCancelAction is honoured. If it is null, cancelling
                // does nothing.
                if ((object = ((DialogConfig)object).onCancelAction) != null) {
                    ((Runnable)object).run();
                }
                return;
            }
            case 1: {
                ((Runnable)object).run();
                return;
            }
            case 0: 
        }
        ((AppIntroTask)object).run();
    }
}
