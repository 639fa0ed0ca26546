/*
 * Handles a click on a dialog button with an action fixed at construction. The pressed button
 * index is not consulted.
 */
package app.onboarding.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import app.core.PlaylistUtils;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

public final class SubscriptionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppIntroActivity activity;

    public SubscriptionClickListener(AppIntroActivity appIntroActivity, int action) {
        this.action = action;
        this.activity = appIntroActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        AppIntroActivity appIntroActivity = this.activity;
        // Action 0 opens the subscription screen. Any other value posts AppIntroTask variant 19 to
        // the activity's UI handler.
        switch (action) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Starts the subscription screen, and shows a short generic error toast instead if
                // no activity matches the intent.
                try {
                    Intent intent = new Intent(appIntroActivity, SubscriptionActivity.class);
                    appIntroActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    PlaylistUtils.makeToast(appIntroActivity, R.string.cloud_sync_error_generic, 0).show();
                    return;
                }
            default:
                // Handler.post always queues the task, so it runs after onClick has returned, even
                // on the UI thread.
                appIntroActivity.uiHandler.post(new AppIntroTask(appIntroActivity, 19));
                return;
        }
    }
}
