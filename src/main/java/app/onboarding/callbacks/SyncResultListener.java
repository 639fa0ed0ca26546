/*
 * Listener pair for a playlist sync request. Both callbacks clear the activity's submitted flag.
 * On an activation-job-not-found failure, or on a success that evaluates to outcome 1, the
 * listener marks the playlist as notified and removes the stored job, keyed by the request's
 * container string.
 */
package app.onboarding.callbacks;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.sync3.EntitlementClient;
import app.sync3.PlaylistLinkStore;
import app.sync3.PlaylistSyncUtils;
import app.sync3.SyncSession;
import playlistui.ViewFader;

public final class SyncResultListener implements OnSuccessListener, OnFailureListener {
    public final AppIntroActivity activity;
    public final ViewFader request;
    public final PlaylistLinkStore repo;

    public SyncResultListener(AppIntroActivity appIntroActivity, ViewFader viewFader, PlaylistLinkStore playlistLinkStore, boolean isAdditionalNeeded) {
        this.activity = appIntroActivity;
        this.request = viewFader;
        this.repo = playlistLinkStore;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        AppIntroActivity appIntroActivity = this.activity;
        // The submitted flag is cleared on every failure, whether or not the job is dropped.
        appIntroActivity.isPlaylistSubmitted = false;
        if (EntitlementClient.isActivationJobNotFound(exc)) {
            appIntroActivity.isPlaylistNotified = true;
            // The store key is the request's container, cast to String.
            this.repo.clearJob((String) this.request.container);
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        SyncSession syncSession = (SyncSession) obj;
        AppIntroActivity appIntroActivity = this.activity;
        appIntroActivity.isPlaylistSubmitted = false;
        Context applicationContext = appIntroActivity.getApplicationContext();
        ViewFader viewFader = this.request;
        int evaluateSyncOutcome = PlaylistSyncUtils.evaluateSyncOutcome(applicationContext, viewFader, syncSession);
        // Only outcome 1 clears the job and sets the notified flag; outcomes 2 and 3 return with
        // the job kept.
        if (evaluateSyncOutcome == 1) {
            appIntroActivity.isPlaylistNotified = true;
            this.repo.clearJob((String) viewFader.container);
            return;
        }
        if (evaluateSyncOutcome != 1 && evaluateSyncOutcome != 2 && evaluateSyncOutcome != 3) {
            throw null;
        }
    }

    public SyncResultListener(AppIntroActivity appIntroActivity, PlaylistLinkStore playlistLinkStore, ViewFader viewFader) {
        this.activity = appIntroActivity;
        this.repo = playlistLinkStore;
        this.request = viewFader;
    }
}
