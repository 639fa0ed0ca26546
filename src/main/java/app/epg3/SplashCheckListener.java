/*
 * Listener for the Task returned by the splash fast activation check, covering both failure and
 * success. On failure, a job-not-found error clears the stored job before reporting, while any
 * other error only reports. On success the session is classified by
 * PlaylistSyncUtils.evaluateSyncOutcome, and of its outcomes only 1 clears the job. The two
 * constructors differ only in parameter order and fill the same three fields.
 */
package app.epg3;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.SplashActivity;

import app.sync3.EntitlementClient;
import app.sync3.PlaylistLinkStore;
import app.sync3.PlaylistSyncUtils;
import app.sync3.SyncSession;
import app.util.AppUtils;
import playlistui.ViewFader;

/**
 * Handles the result of the fast activation check on splash. Every path reports through
 * runOrFallback with the same key and a reason suffix; outcome 3 first asks for the premium
 * refresh acknowledgement (androidx.fragment.app.SharedCallbacks kind 9 takes its answer).
 */
public final class SplashCheckListener implements OnSuccessListener, OnFailureListener {
    public final SplashActivity activity;
    public final ViewFader request;
    public final PlaylistLinkStore callback;

    public SplashCheckListener(SplashActivity splashActivity, ViewFader viewFader, PlaylistLinkStore playlistLinkStore) {
        this.activity = splashActivity;
        this.request = viewFader;
        this.callback = playlistLinkStore;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception e) {
        int state = SplashActivity.LAUNCH_MODE_UNKNOWN;
        if (EntitlementClient.isActivationJobNotFound(e)) {
            // The request's container must be a String, since it is cast and passed to clearJob as
            // the job key.
            this.callback.clearJob((String) this.request.container);
            this.activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_not_found");
        } else {
            this.activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_error");
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object result) {
        SyncSession syncSession = (SyncSession) result;
        int state = SplashActivity.LAUNCH_MODE_UNKNOWN;
        SplashActivity activity = this.activity;
        int evaluateSyncOutcome = PlaylistSyncUtils.evaluateSyncOutcome(activity.getApplicationContext(), this.request, syncSession);
        PlaylistLinkStore playlistLinkStore = this.callback;
        // Outcome 1 clears the job and reports "replayed". Outcome 3 defers the premium refresh. Any
        // other outcome reports "incomplete".
        if (evaluateSyncOutcome != 1) {
            if (evaluateSyncOutcome == 3) {
                // An empty premium owner falls back to the managed playlist's owner.
                String sessionId = syncSession != null ? syncSession.ownerUid : null;
                if (TextUtils.isEmpty(sessionId)) {
                    if (syncSession != null) {
                        sessionId = syncSession.managedOwnerUid;
                    } else {
                        sessionId = null;
                    }
                }
                // The acknowledgement call needs a non-null session, a non-empty owner id and an
                // entitlement from AppUtils.hasEntitlement; if any is missing, the deferred reason
                // is reported and the ack client is never used.
                if (syncSession == null || TextUtils.isEmpty(sessionId) || !AppUtils.hasEntitlement(activity.getApplicationContext())) {
                    activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_premium_refresh_deferred");
                    return;
                } else {
                    // Success goes to SharedCallbacks kind 9 with the activity, link store,
                    // request and session, and failure to SplashFailureListener kind 1. This
                    // listener reports nothing more on this path.
                    activity.getAckClient().callOnExecutor(sessionId).addOnSuccessListener(new androidx.fragment.app.SharedCallbacks(9, activity, playlistLinkStore, request, syncSession)).addOnFailureListener(new SplashFailureListener(activity, 1));
                    return;
                }
            }
            activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_incomplete");
            return;
        }
        playlistLinkStore.clearJob((String) this.request.container);
        activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_replayed");
    }

    public SplashCheckListener(SplashActivity splashActivity, PlaylistLinkStore playlistLinkStore, ViewFader viewFader) {
        this.activity = splashActivity;
        this.callback = playlistLinkStore;
        this.request = viewFader;
    }
}
