/*
 * Error callback for one EPG update attempt. It either starts the next attempt through the
 * activity, or publishes a final failure status when the error is not retryable or retries are
 * used up.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.util.function.Function;

public final class EpgErrorHandler implements Function {
    public final AppIntroActivity activity;
    public final int attempt;

    public EpgErrorHandler(AppIntroActivity appIntroActivity, int attempt) {
        this.activity = appIntroActivity;
        this.attempt = attempt;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        AppIntroActivity appIntroActivity = this.activity;
        int i = this.attempt;
        // Retryable errors restart the EPG update, at most three times
        if (!AppIntroActivity.isRetryableError(th) || i >= 3) {
            // A null error or a null message leaves the detail empty in the formatted failure
            // text.
            String string = appIntroActivity.getString(R.string.update_error_epg_failed, th != null && th.getMessage() != null ? th.getMessage() : "");
            int i2 = appIntroActivity.epgProgressCount;
            appIntroActivity.publishUpdateStatus(string, i2, i2, true);
            return null;
        }
        // Example: a handler holding attempt 2 calls startEpgUpdate(3), and one holding 3
        // publishes the failure instead.
        appIntroActivity.startEpgUpdate(i + 1);
        return null;
    }
}
