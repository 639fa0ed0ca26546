/*
 * Completion callback for settings status requests. It forwards the result to the view model's
 * mainHandler together with mediaId and sourceId, so the view model handles it on that handler's
 * thread.
 */
package app.privavia;

import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.privavia.sync.FeatureStatus;
import app.privavia.sync.PrivaViaStatus;
import app.onboarding.callbacks.DispatchTask;

public final class PrivaViaSettingsErrorHandler implements Function2 {
    public final int mode;
    public final PrivaViaSettingsViewModel model;
    public final long mediaId;
    public final long sourceId;

    public PrivaViaSettingsErrorHandler(PrivaViaSettingsViewModel model, long mediaId, long sourceId, int mode) {
        this.mode = mode;
        this.model = model;
        this.mediaId = mediaId;
        this.sourceId = sourceId;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        // Mode 0 expects an PrivaViaStatus as the first value. Any other mode expects a
        // FeatureStatus. A mismatched value fails the cast with ClassCastException.
        switch (mode) {
            case 0: {
                PrivaViaStatus status = (PrivaViaStatus) firstValue;
                Throwable error = (Throwable) secondValue;
                // Both the status and the error reach the posted task, along with the two ids.
                model.mainHandler.post(new DispatchTask(model, mediaId, sourceId, error, status, 17));
                return Unit.INSTANCE;
            }
            default: {
                FeatureStatus status = (FeatureStatus) firstValue;
                Throwable error = (Throwable) secondValue;
                // Only the ids and the model are passed on here; the cast status and error are not
                // forwarded.
                model.mainHandler.post(new androidx.media3.exoplayer.source.preload.BackgroundTask(14, mediaId, sourceId, model));
                return Unit.INSTANCE;
            }
        }
    }
}
