/*
 * Reacts to a dialog closing on the intro screen, with kind picking the action.
 */
package app.onboarding.callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final AppIntroActivity activity;

    public DismissListener(AppIntroActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch(this.kind) {
            case 0: {
                // Drops the stored dialog reference, so the activity no longer holds the dismissed
                // dialog.
                this.activity.firstSetupDialog = null;
                break;
            }
            case 1: {
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Dismissing this dialog cancels the running import.
                this.activity.cancelImport();
                break;
            }
            default: {
                Pattern pattern0 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Any kind other than 0 or 1 reopens the cloud sync import on the root content
                // view; nothing happens when that view is not found.
                View content = this.activity.findViewById(android.R.id.content);
                if(content != null) {
                    AppIntroActivity.openCloudSyncImport(content, true);
                }
            }
        }
    }
}
