/*
 * Consumes a result for the intro activity. Mode 0 launches the intent from an IntentResult
 * through permissionLauncher, and any other mode passes a Uri to handleRestoreUri.
 */
package app.onboarding.callbacks;

import android.net.Uri;

import app.core.IntentResult;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class ResultConsumer implements Consumer {
    public final int mode;
    public final AppIntroActivity activity;

    public ResultConsumer(AppIntroActivity appIntroActivity, int mode) {
        this.mode = mode;
        this.activity = appIntroActivity;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0:
                AppIntroActivity appIntroActivity = this.activity;
                IntentResult intentResult = (IntentResult) obj;
                // The result is dropped silently while a restore is in progress or the activity is
                // finishing, so no new launch starts then.
                if (!appIntroActivity.isRestoring && !appIntroActivity.isFinishing()) {
                    appIntroActivity.permissionLauncher.launch(intentResult.intent);
                    return;
                }
                return;
            default:
                AppIntroActivity appIntroActivity2 = this.activity;
                Uri uri = (Uri) obj;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // The Uri is passed exactly as received; handleRestoreUri decides what to do with
                // it.
                appIntroActivity2.handleRestoreUri(uri);
                return;
        }
    }
}
