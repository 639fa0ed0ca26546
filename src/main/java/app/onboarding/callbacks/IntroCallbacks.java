/*
 * One callback object that the onboarding activity registers with several APIs: activity results,
 * Task success and failure listeners, RxJava actions and consumers, and a playback listener. Most
 * entry points hop to the UI thread through runOnUiThread or uiHandler before touching the
 * activity, while onActivityResult calls the activity directly. kind picks the UI task code only
 * in accept and run.
 */
package app.onboarding.callbacks;

import android.content.Intent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.callbacks2.DispatchRunnable;
import app.core.PlaybackListener;
import app.core.StringUtils;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class IntroCallbacks implements androidx.activity.result.ActivityResultCallback, PlaybackListener, Action, Consumer, OnSuccessListener, OnFailureListener {
    public final int kind;
    public final AppIntroActivity activity;

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        AppIntroActivity appIntroActivity = this.activity;
        switch (this.kind) {
            // kind 3 posts AppIntroTask code 21, and any other kind posts code 22; the consumed
            // value itself is ignored.
            case 3:
                appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, 21));
                return;
            default:
                appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, 22));
                return;
        }
    }

    @Override // app.core.PlaybackListener
    public final void onEvent(int i, int i2, int i3, String str) {
        AppIntroActivity appIntroActivity = this.activity;
        // The event values are wrapped in an ActionRunnable, then in a DispatchRunnable, and
        // posted on uiHandler.
        appIntroActivity.uiHandler.post(new DispatchRunnable(appIntroActivity, new ActionRunnable(appIntroActivity, str, i, i2, i3, 0), 6));
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
        Intent intent = activityResult.getData();
        // Result code -1 is Activity.RESULT_OK. Any other code, or missing data, passes null, so a
        // cancelled picker reaches handleRestoreUri as null.
        this.activity.handleRestoreUri(activityResult.getResultCode() != -1 || intent == null ? null : StringUtils.getResultUri(intent));
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        AppIntroActivity appIntroActivity = this.activity;
        // The exception is carried into the UI task, which uses code 18.
        appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, exc, 18));
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Long l = (Long) obj;
        AppIntroActivity appIntroActivity = this.activity;
        appIntroActivity.runOnUiThread(new DispatchRunnable(appIntroActivity, l, 8));
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        AppIntroActivity appIntroActivity = this.activity;
        switch (this.kind) {
            // kind 2 builds the summary dialog task with code 1, and other kinds use code 0. In
            // both cases the counts are read on the calling thread before the hop.
            case 2:
                AppIntroActivity.ImportCounts importCounts = appIntroActivity.getImportCounts();
                appIntroActivity.runOnUiThread(new SummaryDialogTask(appIntroActivity, importCounts, 1));
                return;
            default:
                AppIntroActivity.ImportCounts importCounts2 = appIntroActivity.getImportCounts();
                appIntroActivity.runOnUiThread(new SummaryDialogTask(appIntroActivity, importCounts2, 0));
                return;
        }
    }

    public IntroCallbacks(AppIntroActivity appIntroActivity, int kind) {
        this.kind = kind;
        this.activity = appIntroActivity;
    }
}
