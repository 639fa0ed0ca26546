/*
 * Completion callback for asynchronous sync operations: it reduces the (value, error) pair to
 * status 3 on success or 4 on failure plus a string resource for the message, and posts both to
 * SyncRepository.postResult with notify set to false.
 */
package app.ui;

import android.text.TextUtils;

import app.dao.SimklDeviceCodeState;
import app.privavia.sync.PrivaViaStatus;

import com.albevo.wavetvplayer.R;

import java.util.function.BiConsumer;

/**
 * Result callback taking a value and an error. Mode 0 expects a SimklDeviceCodeState and every
 * other mode an PrivaViaStatus; a value of the other type throws ClassCastException.
 */
public final class ResultHandler implements BiConsumer {

    public final SyncRepository repository;
    public final PendingTask target;
    public final int mode;

    public ResultHandler(SyncRepository repository, PendingTask target, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.target = target;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        boolean success = true;

        switch (this.mode) {
            case 0: {
                SimklDeviceCodeState simklDeviceCodeState = (SimklDeviceCodeState) obj;
                // Mode 0 succeeds only with no error and a non-null state; failure always reports
                // the fixed simkl_operation_failed message, success the resource id 0.
                if (((Throwable) obj2) != null || simklDeviceCodeState == null) {
                    success = false;
                }
                int messageRes = R.string.simkl_operation_failed;
                int status = success ? 3 : 4;
                if (success) {
                    messageRes = 0;
                }
                this.repository.postResult(this.target, status, messageRes, false);
                return;
            }
            default: {
                PrivaViaStatus privaViaStatus = (PrivaViaStatus) obj;
                Throwable error = (Throwable) obj2;
                // Success here also needs pendingCount exactly 0 and empty error text, so a status
                // with pendingCount 2 and no error still posts 4; errorMessageFor may then receive
                // a null error.
                if (error != null || privaViaStatus == null || privaViaStatus.pendingCount != 0 || !TextUtils.isEmpty(privaViaStatus.error)) {
                    success = false;
                }
                int status = success ? 3 : 4;
                int messageRes = success ? 0 : SyncRepository.errorMessageFor(error);
                this.repository.postResult(this.target, status, messageRes, false);
                return;
            }
        }
    }
}
