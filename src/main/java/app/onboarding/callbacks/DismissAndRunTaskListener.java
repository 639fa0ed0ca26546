/*
 * Dismisses the clicked dialog and then runs the AppIntroTask it holds; kind 0 and every other
 * kind take the same steps, so the kind value changes nothing.
 */
package app.onboarding.callbacks;

import android.content.DialogInterface;

public final class DismissAndRunTaskListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppIntroTask action;

    public DismissAndRunTaskListener(AppIntroTask appIntroTask, int n) {
        this.kind = n;
        this.action = appIntroTask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int n2 = this.kind;
        AppIntroTask appIntroTask = this.action;
        switch (n2) {
            default: {
                dialogInterface.dismiss();
                appIntroTask.run();
                return;
            }
            case 0: 
        }
        // Kind 0 falls out of the switch to here and gets the same dismiss-then-run as the default
        // case.
        dialogInterface.dismiss();
        appIntroTask.run();
    }
}
