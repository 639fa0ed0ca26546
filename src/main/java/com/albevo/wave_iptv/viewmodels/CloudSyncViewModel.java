/*
 * Drives cloud sync through Firebase Auth and callable Cloud Functions, publishing results as
 * LiveData: account state, pairing-code events, owner events, a rate-limit deadline, a numbered
 * sync UI state and a premium flag. A session is identified by the pair sessionId and
 * sessionTimestamp. Bucket-settings loads and updates run only for that pair and move
 * syncStateLiveData through numbered states, which applyRemoteStatus, dismissState and
 * resolveConfirmation move on afterwards. Pairing codes go through generateSyncCode, which checks
 * activation and the rate limit and may look up the access-code owner before createPairingCode
 * calls the server. Network results arrive through listener objects built with this view model and
 * a mode number.
 */
package com.albevo.wave_iptv.viewmodels;

import app.database.dao.MultiCallback;

import android.text.TextUtils;

import androidx.leanback.widget.TaggedIntValue;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.sports.WatchSyncHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.MyApplication;

import app.content.CloudFunctionsClient;
import app.content.FunctionResultMapper;
import app.content.SyncOptions;

import app.history.WatchHistorySync;

import app.sync3.SyncOutcome;

import app.playlist.AuthStateChangeListener;
import app.playlist.CloudSyncLoadListener;
import app.playlist.CloudSyncSuccessListener;
import app.playlist.CloudSyncEvent;
import app.playlist.CloudSyncResultListener;
import app.playlist.CloudSyncUiState;
import app.playlist.SyncSnapshot;
import app.playlist.SyncStatusEvent;

import account.PremiumManager;
import account.SessionManager;

import app.core.DeviceIdentity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class CloudSyncViewModel extends ViewModel {

    // ── LiveData ──────────────────────────────────────────────────────────────
    public final MutableLiveData accountLiveData;
    /**
     * Registered with FirebaseAuth in the constructor and removed in onCleared; FirebaseAuth is a
     * process-wide instance, so without removal it would keep this view model reachable.
     */
    public final AuthStateChangeListener authListener = new AuthStateChangeListener(this);
    public final MutableLiveData codeLiveData         =
            new MutableLiveData(new CloudSyncEvent(1, null, null));
    public final MutableLiveData ownerLiveData        =
            new MutableLiveData(new SyncStatusEvent(1, null, null));

    // ── Sync rate-limit ───────────────────────────────────────────────────────
    public final MutableLiveData rateLimitLiveData    = new MutableLiveData(0L);

    /**
     * Holds a CloudSyncUiState whose stateCode drives the flow. loadBucketSettings sets 2 while
     * fetching and setGroupsEnabled sets 4 while updating. applyRemoteStatus sets 3, 5, 6 or 7,
     * and dismissState and resolveConfirmation return to 3 or idle.
     */
    public final MutableLiveData syncStateLiveData    =
            new MutableLiveData(CloudSyncUiState.createIdle());
    /**
     * sessionId and sessionTimestamp together name the current session; both are cleared to null
     * and -1 when there is none.
     */
    public String sessionId                             = null;
    public long   sessionTimestamp                      = -1L;
    /**
     * pendingCode and pendingSequence are set only when applyRemoteStatus reports that
     * confirmation is required. Every other outcome and resolveConfirmation reset them to null and
     * -1.
     */
    public String pendingCode                           = null;
    public long   pendingSequence                       = -1L;

    public final MutableLiveData premiumLiveData      = new MutableLiveData(false);

    // ── Dependencies ──────────────────────────────────────────────────────────
    public final CloudFunctionsClient cloudApi = CloudFunctionsClient.getInstance();
    public final FirebaseAuth        firebaseAuth = FirebaseAuth.getInstance();
    public final PremiumManager      sessionPrefs =
            PremiumManager.getInstance(MyApplication.appContext());
    public final SessionManager appSettings =
            SessionManager.getInstance(MyApplication.appContext());
    public final WatchSyncHelper     workScheduler =
            new WatchSyncHelper(MyApplication.appContext(), 5);

    /**
     * The initial account state is built before the auth listener is registered, so it reflects
     * whatever user is signed in at construction time.
     */
    public CloudSyncViewModel() {
        accountLiveData = new MutableLiveData(buildAccountState(firebaseAuth.getCurrentUser()));
        firebaseAuth.addAuthStateListener(authListener);

        // Read persisted rate-limit deadline
        long rateLimitUntil = appSettings != null
                ? SessionManager.getLongPref(0L, appSettings.prefs, "cloud_sync_rate_limit_until") : 0L;
        long now = System.currentTimeMillis();
        // A stored deadline already in the past is cleared in storage and replaced by 0, and only
        // a value above 0 counts as a limit later. For example, a deadline of 1000 with now at
        // 2000 becomes 0, while 5000 would be kept and published.
        if (rateLimitUntil > 0L && rateLimitUntil <= now) {
            // Already expired — clean up
            if (appSettings != null) appSettings.setCloudSyncRateLimitUntil(0L);
            rateLimitUntil = 0L;
        }
        rateLimitLiveData.setValue(rateLimitUntil);
    }


    @Override
    public final void onCleared() {
        // Undoes the listener registration made in the constructor.
        firebaseAuth.removeAuthStateListener(authListener);
    }


    // ── Session ───────────────────────────────────────────────────────────────

    public final boolean isCurrentSession(long timestamp, String id) {
        // id must not be null, since equals is called on it; a stored null sessionId never
        // matches.
        return id.equals(sessionId) && timestamp == sessionTimestamp;
    }

    // ── Bucket settings ───────────────────────────────────────────────────────

    public final void loadBucketSettings(long timestamp, boolean force, String sessionId) {
        // An empty or null id ends the session: both fields are cleared and the UI goes idle
        // without any request.
        if (TextUtils.isEmpty(sessionId)) {
            this.sessionId        = null;
            this.sessionTimestamp = -1L;
            syncStateLiveData.setValue(CloudSyncUiState.createIdle());
            return;
        }
        CloudSyncUiState current = (CloudSyncUiState) syncStateLiveData.getValue();
        if (current != null) {
            int stateCode = current.stateCode;
            // An update or a pending confirmation is in progress
            if (stateCode == 4 || stateCode == 7) {
                return;
            }
        }
        // sameSession is true only when both the id and the timestamp match the stored pair.
        boolean sameSession = sessionId.equals(this.sessionId) && timestamp == this.sessionTimestamp;
        // The request is skipped when the same session is already in state 2, or is in state 3 and
        // force is false. For example, a repeated call for the same session in state 3 does
        // nothing unless force is true, while a different id or timestamp always reloads.
        if ((!sameSession || current == null || current.stateCode != 2)
                && (force || !sameSession || current == null || current.stateCode != 3)) {
            this.sessionId        = sessionId;
            this.sessionTimestamp = timestamp;
            // The previous flag and timestamp are carried into the loading state only for the same
            // session; a new session starts from false and 0.
            boolean flag = sameSession && current != null && current.flagValue;
            long ts = sameSession && current != null ? current.timestamp : 0L;
            syncStateLiveData.setValue(new CloudSyncUiState(2, flag, ts, null));
            HashMap body = new HashMap();
            body.put("sessionId", sessionId);
            CloudFunctionsClient.addAuthParams(body);
            // Success goes to CloudSyncLoadListener in mode 1 and failure in mode 2. Both carry
            // the id and timestamp this call used, which isCurrentSession can compare with the
            // session that is current when the reply arrives.
            cloudApi.callFunction("getCloudSyncBucketSettings", body)
                    .continueWith(new FunctionResultMapper(cloudApi, 0))
                    .addOnSuccessListener(new CloudSyncLoadListener(this, sessionId, timestamp, 1))
                    .addOnFailureListener(new CloudSyncLoadListener(this, sessionId, timestamp, 2));
        }
    }

    public final void setGroupsEnabled(long timestamp, boolean groupsEnabled) {
        // Calls for any timestamp other than the current session's are ignored.
        if (timestamp != sessionTimestamp) {
            return;
        }
        String id = sessionId;
        // With no stored id the UI returns to idle instead of sending an update.
        if (TextUtils.isEmpty(id)) {
            syncStateLiveData.setValue(CloudSyncUiState.createIdle());
            return;
        }
        CloudSyncUiState current = (CloudSyncUiState) syncStateLiveData.getValue();
        // Updates start only from state 3; any other state, including a load still running, leaves
        // everything unchanged. The UI moves to 4 with the requested value at once, while the
        // server call runs.
        if (current != null && current.stateCode == 3) {
            sessionId        = id;
            sessionTimestamp = timestamp;
            syncStateLiveData.setValue(new CloudSyncUiState(4, groupsEnabled, current.timestamp, null));
            HashMap body = new HashMap();
            body.put("sessionId", id);
            body.put("groupsEnabled", groupsEnabled);
            CloudFunctionsClient.addAuthParams(body);
            // Success goes to CloudSyncLoadListener in mode 0. Failure goes to
            // CloudSyncSuccessListener together with the state captured before the update, which
            // still holds the earlier flag and timestamp.
            cloudApi.callFunction("updateCloudSyncBucketSettings", body)
                    .continueWith(new FunctionResultMapper(cloudApi, 2))
                    .addOnSuccessListener(new CloudSyncLoadListener(this, id, timestamp, 0))
                    .addOnFailureListener(new CloudSyncSuccessListener(this, id, timestamp, current));
        }
    }

    // ── Sync status ───────────────────────────────────────────────────────────

    public final void applyRemoteStatus(String statusText, long updatedAt, boolean afterUpdate,
                                   long requestTimestamp, SyncOutcome outcome) {
        // Each outcome maps to one state: REMOTE_APPLIED to 5, LOCAL_SOURCE_CREATED to 6,
        // LOCAL_SOURCE_CONFIRMATION_REQUIRED to 7, and anything else, including null, to 3. The
        // first three always set the flag to true, while 3 takes afterUpdate as its flag. All of
        // them use requestTimestamp as the state timestamp.
        if (outcome == SyncOutcome.REMOTE_APPLIED) {
            pendingCode     = null;
            pendingSequence = -1L;
            syncStateLiveData.setValue(
                    new CloudSyncUiState(5, true, requestTimestamp, null));
            return;
        }
        if (outcome == SyncOutcome.LOCAL_SOURCE_CREATED) {
            pendingCode     = null;
            pendingSequence = -1L;
            syncStateLiveData.setValue(
                    new CloudSyncUiState(6, true, requestTimestamp, null));
            return;
        }
        if (outcome == SyncOutcome.LOCAL_SOURCE_CONFIRMATION_REQUIRED) {
            // statusText and updatedAt are kept as the pending code and sequence only for this
            // outcome.
            pendingCode     = statusText;
            pendingSequence = updatedAt;
            syncStateLiveData.setValue(
                    new CloudSyncUiState(7, true, requestTimestamp, null));
            return;
        }
        pendingCode     = null;
        pendingSequence = -1L;
        syncStateLiveData.setValue(
                new CloudSyncUiState(3, afterUpdate, requestTimestamp, null));
    }

    // ── State actions ─────────────────────────────────────────────────────────

    public final void resetRateLimit() {
        // Clears both the persisted deadline and the published one, so a later generateSyncCode
        // sees no limit.
        if (appSettings != null) appSettings.setCloudSyncRateLimitUntil(0L);
        rateLimitLiveData.setValue(0L);
    }

    public final void dismissState() {
        // States 5 and 6 fall back to 3 with the flag set, and 8 falls back to 3 keeping its own
        // flag. State 9 ends the session and goes idle. A null state or any other code is left as
        // it is.
        CloudSyncUiState current = (CloudSyncUiState) syncStateLiveData.getValue();
        if (current == null) return;
        long ts = current.timestamp;
        switch (current.stateCode) {
            case 8:
                syncStateLiveData.setValue(
                        new CloudSyncUiState(3, current.flagValue, ts, null));
                break;
            case 5:
            case 6:
                syncStateLiveData.setValue(
                        new CloudSyncUiState(3, true, ts, null));
                break;
            case 9:
                sessionId        = null;
                sessionTimestamp = -1L;
                syncStateLiveData.setValue(CloudSyncUiState.createIdle());
                break;
            default:
                break;
        }
    }

    public final void resolveConfirmation() {
        CloudSyncUiState current = (CloudSyncUiState) syncStateLiveData.getValue();
        // Only state 7 can be resolved; it clears the pending pair and returns to 3 with the flag
        // set, keeping the same timestamp.
        if (current == null || current.stateCode != 7) return;
        pendingCode     = null;
        pendingSequence = -1L;
        syncStateLiveData.setValue(
                new CloudSyncUiState(3, true, current.timestamp, null));
    }

    // ── Generate pairing code ─────────────────────────────────────────────────

    public final void generateSyncCode(WatchHistorySync deviceInfo,
                                 SyncOptions selection) {
        // Checks run in order: missing device info, then activation, then the rate limit. Each
        // failure publishes an error event and stops before any network call.
        if (deviceInfo == null) {
            codeLiveData.setValue(CloudSyncEvent.fromError(TaggedIntValue.unknownError()));
            return;
        }
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        // Activation is required only when there is no Firebase user and neither an access code
        // nor an owner uid is stored.
        boolean activationRequired = firebaseUser == null
                && (sessionPrefs == null || TextUtils.isEmpty(sessionPrefs.getAccessCode()))
                && (sessionPrefs == null || TextUtils.isEmpty(sessionPrefs.getOwnerUid()));
        if (activationRequired) {
            codeLiveData.setValue(CloudSyncEvent.fromError(new TaggedIntValue((byte) 0, 5, 3)));
            return;
        }
        Long rateLimitUntil = (Long) rateLimitLiveData.getValue();
        // A deadline still in the future blocks generation, while one that has passed is cleared
        // through resetRateLimit and generation continues. For example, with now at 2000 a
        // deadline of 5000 blocks, while 1500 is reset.
        if (rateLimitUntil != null && rateLimitUntil > 0L) {
            long now = System.currentTimeMillis();
            if (rateLimitUntil > now) {
                codeLiveData.setValue(CloudSyncEvent.fromError(new TaggedIntValue((byte) 0, 3, 3)));
                return;
            } else {
                resetRateLimit();
            }
        }
        if (sessionPrefs != null) {
            sessionPrefs.syncProfile("cloud_sync_generate");
        }
        // The in-progress event is published before any lookup or server call starts.
        codeLiveData.setValue(new CloudSyncEvent(2, null, null));
        String accessCode = sessionPrefs != null ? sessionPrefs.getAccessCode() : null;
        // The owner uid here is read straight from the stored preference rather than through
        // getOwnerUid.
        String ownerUid = sessionPrefs != null
                ? sessionPrefs.prefs.getString("remotePremiumOwnerUid", null)
                : null;
        // An owner lookup is needed when there is no Firebase user, an access code exists and no
        // owner uid is stored. Its success continues through MultiCallback with the device info
        // and selection; its failure goes to CloudSyncResultListener mode 0.
        boolean ownerLookupRequired = firebaseAuth.getCurrentUser() == null
                && !TextUtils.isEmpty(accessCode)
                && TextUtils.isEmpty(ownerUid);
        Objects.toString(selection);

        if (ownerLookupRequired) {
            // The code is trimmed and upper-cased with a fixed locale, so ab12 with surrounding
            // spaces becomes AB12. A code that is blank after trimming turns into a failed task,
            // so it reaches the same failure listener.
            String normalizedCode = accessCode != null ? accessCode.trim().toUpperCase(Locale.US) : "";
            Task task;
            if (TextUtils.isEmpty(normalizedCode)) {
                task = Tasks.forException(new IllegalArgumentException("accessCode is required"));
            } else {
                HashMap body = new HashMap();
                body.put("accessCode", normalizedCode);
                // This call goes through the functions instance directly rather than through
                // callFunction.
                task = cloudApi.functions.getHttpsCallable("lookupAccessCodeOwner").call(body)
                        .continueWith(new FunctionResultMapper(cloudApi, 3));
            }
            task.addOnSuccessListener(new MultiCallback(this, deviceInfo, selection, 26))
                    .addOnFailureListener(new CloudSyncResultListener(this, 0));
            return;
        }

        createPairingCode(deviceInfo, selection);
    }

    /**
     * Builds the request body from the device id, a shallow copy of the device info map, the
     * chosen sync options with preferences always false, and the auth parameters. The result goes
     * to CloudSyncResultListener mode 2 on success and mode 3 on failure.
     */
    public final void createPairingCode(WatchHistorySync deviceInfo, SyncOptions selection) {
        HashMap body = new HashMap();
        body.put("deviceId", (String) deviceInfo.owner);
        body.put("deviceInfo", new HashMap((HashMap) deviceInfo.cache));
        HashMap selectionOptions = new HashMap();
        selectionOptions.put("playlists", selection.playlists);
        selectionOptions.put("favorites", selection.favorites);
        selectionOptions.put("progress", selection.progress);
        selectionOptions.put("history", selection.history);
        selectionOptions.put("preferences", false);
        selectionOptions.put("groups", selection.groups);
        body.put("options", selectionOptions);
        CloudFunctionsClient.addAuthParams(body);
        Task task = null;
        try {
            // When a managed owner uid exists, the request authenticates as a managed device using
            // the owner uid, device id and activation token. Any accessCode and ownerUid entries
            // are then removed from the body.
            String managedOwnerUid = PremiumManager.getInstance(MyApplication.appContext()).getOwnerUid();
            if (!TextUtils.isEmpty(managedOwnerUid)) {
                HashMap managedAuth = new HashMap();
                managedAuth.put("ownerUid", managedOwnerUid);
                managedAuth.put("deviceId", (String) deviceInfo.owner);
                managedAuth.put("deviceToken",
                        DeviceIdentity.getInstance(MyApplication.appContext()).getOrCreateActivationToken());
                body.put("managedDeviceAuth", managedAuth);
                body.remove("accessCode");
                body.remove("ownerUid");
            }
        } catch (Exception e) {
            // Any exception while reading the owner uid or the token becomes a failed task, so the
            // failure listener still runs and the server is not called.
            task = Tasks.forException(e);
        }
        // task is still null only when no exception occurred above.
        if (task == null) {
            task = cloudApi.callFunction("createSyncPairingCode", body)
                    .continueWith(new FunctionResultMapper(cloudApi, 4));
        }
        task.addOnSuccessListener(new CloudSyncResultListener(this, 2))
                .addOnFailureListener(new CloudSyncResultListener(this, 3));
    }

    // ── Auth ──────────────────────────────────────────────────────────────────

    public final void refreshAccountState(String reason) {
        SyncSnapshot snapshot = new SyncSnapshot();
        accountLiveData.setValue(snapshot);
    }

    public final SyncSnapshot buildAccountState(FirebaseUser user) {
        if (user != null) {
            return new SyncSnapshot();
        }
        if ((sessionPrefs == null || TextUtils.isEmpty(sessionPrefs.getAccessCode()))
                && (sessionPrefs == null || TextUtils.isEmpty(sessionPrefs.getOwnerUid()))) {
            return new SyncSnapshot();
        }
        return new SyncSnapshot();
    }

    public final void signInWithGoogle(GoogleSignInAccount googleAccount) {
        firebaseAuth.getCurrentUser();

        // A missing account or an empty ID token publishes a fresh snapshot and stops before any
        // sign-in.
        if (googleAccount == null) {
            accountLiveData.setValue(new SyncSnapshot());
            return;
        }
        String idToken = googleAccount.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            accountLiveData.setValue(new SyncSnapshot());
            return;
        }

        // A snapshot is published before the asynchronous sign-in starts; the result goes to
        // CloudSyncResultListener mode 4 on success and mode 5 on failure.
        accountLiveData.setValue(new SyncSnapshot());

        // The Google ID token becomes a Firebase credential, with null passed as the access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(new CloudSyncResultListener(this, 4))
                .addOnFailureListener(new CloudSyncResultListener(this, 5));
    }
}
