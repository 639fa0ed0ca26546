/*
 * Routes both outcomes of a remote redeem task to PremiumManager.finishRefresh, together with the
 * shared processing flag and a DispatchTask carrying the request id, token and purchase, tagged 10
 * for success and 11 for failure.
 */
package account;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.content.DispatchTask;

import java.util.concurrent.atomic.AtomicBoolean;

import app.history.WatchHistorySync;
import app.sync3.RemoteResponse;

public final class RedeemCallback implements OnSuccessListener, OnFailureListener {
    public final PremiumManager owner;
    public final AtomicBoolean processing;
    public final long requestId;
    public final String token;
    public final WatchHistorySync purchase;

    public RedeemCallback(PremiumManager premiumManager, AtomicBoolean processing, long requestId, String token, WatchHistorySync purchase) {
        this.owner = premiumManager;
        this.processing = processing;
        this.requestId = requestId;
        this.token = token;
        this.purchase = purchase;
    }

    /**
     * The exception is not retried here; it travels inside the DispatchTask.
     */
    @Override
    public void onFailure(Exception exc) {
        PremiumManager premiumManager = this.owner;
        premiumManager.finishRefresh(this.processing, new DispatchTask(premiumManager, this.requestId, this.token, this.purchase, exc, 11));
    }

    @Override
    public void onSuccess(Object result) {
        PremiumManager premiumManager = this.owner;
        // The result is cast to RemoteResponse, so any other success type throws
        // ClassCastException here.
        premiumManager.finishRefresh(this.processing, new DispatchTask(premiumManager, this.requestId, this.token, this.purchase, (RemoteResponse) result, 10));
    }
}
