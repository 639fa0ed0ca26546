/*
 * Listener for the revoke-device cloud call, bound to a ChannelHistoryManager whose payload is a
 * PremiumManager and whose version identifies the operation. A failure becomes a PlaylistCloner
 * result passed to handleRevokeResult. A success finishes the operation and, under the manager's
 * state lock, applies the revocation only if no newer operation has changed the state version.
 */
package app.content;

import account.PremiumManager;
import app.epg3.ChannelHistoryManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wavetvplayer.R;
import app.core.PlaylistCloner;

import java.util.Objects;

/**
 * Mode 0 reports PlaylistCloner.unknownFormat() on failure. Modes 1 and 2 convert the exception
 * through AccessCodeVerifier.toAccessResult.
 */
public final class RevokeDeviceCallback implements OnFailureListener, OnSuccessListener {

    public final ChannelHistoryManager context;
    /**
     * Set by the constructor used: 2 with a label, 1 with only a verifier, 0 with only the
     * manager. onFailure treats 1 and 2 the same.
     */
    public final int mode;

    public RevokeDeviceCallback(AccessCodeVerifier observer, String label, ChannelHistoryManager adapter) {
        this.context = adapter;
        mode = 2;
    }

    public RevokeDeviceCallback(AccessCodeVerifier observer, ChannelHistoryManager context) {
        this.context = context;
        this.mode = 1;
    }

    public RevokeDeviceCallback(ChannelHistoryManager decorated) {
        this.context = decorated;
        mode = 0;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (this.mode) {
            case 0:
                context.handleRevokeResult(PlaylistCloner.unknownFormat());
                break;
            default:
                PlaylistCloner errorEvent = AccessCodeVerifier.toAccessResult(exception);
                Objects.toString((ActivationError) errorEvent.primary);
                context.handleRevokeResult(errorEvent);
                break;
        }
    }

    @Override
    public void onSuccess(Object object) {
        HttpsCallableResult result = (HttpsCallableResult) object;
        result.getData();
        PremiumManager pm = (PremiumManager) context.payload;
        long operationId = context.version;
        // Holding stateLock keeps finishOperation and the version check together against other
        // holders of the lock. Both branches post false to premiumFlag, but only a current result
        // also resets premium, revokes free access and posts the success message.
        synchronized (pm.stateLock) {

            PremiumManager.finishOperation((PremiumManager)context.payload, operationId);
            // Only apply the result if the state version still matches this operation
            if (((PremiumManager)context.payload).stateVersion == context.version) {


                ((PremiumManager)context.payload).resetPremium(true);

                ((PremiumManager)context.payload).revokeFreeAccess();

                ((PremiumManager)context.payload).messageEvent.postValue(((PremiumManager)context.payload).context.getString(R.string.fire_revoke_device_success));
                ((PremiumManager)context.payload).premiumFlag.postValue(Boolean.FALSE);

            } else {

                ((PremiumManager)context.payload).premiumFlag.postValue(Boolean.FALSE);
            }
        }
    }
}
