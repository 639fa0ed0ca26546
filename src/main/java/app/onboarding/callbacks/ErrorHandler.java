/*
 * Adapts an error callback to the activity's UI thread by casting the argument to Throwable and
 * passing it, wrapped in a Runnable, to runOnUiThread.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.callbacks2.DispatchRunnable;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Posts handling of a Throwable to the UI thread and always returns null. Mode 0 uses AppIntroTask
 * variant 10, and any other mode uses DispatchRunnable variant 7.
 */
public final class ErrorHandler implements Function {
    public final int mode;
    public final AppIntroActivity activity;

    public ErrorHandler(AppIntroActivity appIntroActivity, int mode) {
        this.mode = mode;
        this.activity = appIntroActivity;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (mode) {
            case 0:
                AppIntroActivity appIntroActivity = this.activity;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // queues it, so apply may return before the error is handled.
                appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, (Throwable) obj, 10));
                return null;

            default:
                AppIntroActivity appIntroActivity2 = this.activity;
                // A non-Throwable argument throws ClassCastException here, while null is passed
                // through as null.
                Throwable th = (Throwable) obj;
                Pattern pattern2 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                appIntroActivity2.runOnUiThread(new DispatchRunnable(appIntroActivity2, th, 7));
                return null;
        }
    }
}
