/*
 * Callable that sends one device request to a cloud function and turns the JSON reply into app
 * objects. query holds an owner uid or a MAC address, depending on mode. Mode 0 pulls managed
 * playlist updates into a list of PlaylistInfo, mode 1 verifies managed premium into a
 * RemoteResponse, and the default mode polls pending activations by MAC into a ServiceHolder. Mode
 * 0 and the default mode first require AppUtils.isAppSignatureValid to pass. Bad input goes to
 * ThrowHelper, while network and JSON errors propagate as checked exceptions.
 */
package app.sync3;

import android.text.TextUtils;

import activation.PlaylistReference;
import app.core.DatabaseLocks;
import app.core.UpdateSourceTracker;
import app.core.StringUtils;
import app.util.AppUtils;
import com.google.protobuf.ThrowHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteQueryTask implements Callable {
    public final int mode;
    public final EntitlementClient client;
    public final String query;

    public RemoteQueryTask(EntitlementClient client, String query, int mode) {
        this.mode = mode;
        this.client = client;
        this.query = query;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        // Set only by the cloud-sync reconnect in the default mode; while it stays false, a normal
        // activation job is built.
        boolean reconnected = false;
        switch (this.mode) {
            case 0:
                EntitlementClient client = this.client;
                String ownerUid = this.query;
                if (!AppUtils.isAppSignatureValid(client.context)) {
                    ThrowHelper.throwIomError("Untrusted Fire installation");
                    return null;
                } else if (!TextUtils.isEmpty(ownerUid)) {
                    JSONObject request = new JSONObject();
                    request.put("ownerUid", ownerUid);
                    client.addDeviceInfo(request, false);
                    JSONArray updates = EntitlementClient.postToCloudFunction(request, "devicePullManagedPlaylistUpdates").optJSONArray("updates");
                    ArrayList arrayList = new ArrayList();
                    // A reply without an updates array yields an empty list, not an error.
                    if (updates == null) {
                        return arrayList;
                    }
                    for (int i = 0; i < updates.length(); i++) {
                        JSONObject update = updates.optJSONObject(i);
                        if (update != null) {
                            String managedPlaylistId = EntitlementClient.toTrimmedString(update.opt("managedPlaylistId"));
                            JSONObject playlist = update.optJSONObject("playlist");
                            // When the playlist object is missing, sourceType and name are passed
                            // as null and SourceConfig.parse decides the result.
                            String sourceType = playlist != null ? EntitlementClient.toTrimmedString(playlist.opt("sourceType")) : null;
                            SourceConfig config = SourceConfig.parse(playlist, sourceType, playlist != null ? EntitlementClient.toTrimmedString(playlist.opt("name")) : null);
                            // An update is kept only if it has a non-empty managed playlist id and
                            // a parsed config. Other updates are dropped without failing the
                            // batch.
                            if (!TextUtils.isEmpty(managedPlaylistId) && config != null) {
                                // Revision is clamped to at least 1, so 0 or a missing value gives
                                // 1 and 5 stays 5. Any visibility other than "owner_only" becomes
                                // "visible".
                                arrayList.add(new PlaylistInfo(managedPlaylistId, Math.max(1L, update.optLong("revision", 1L)), "owner_only".equals(update.optString("credentialsVisibility")) ? "owner_only" : "visible", config));
                            }
                        }
                    }
                    return arrayList;
                } else {
                    ThrowHelper.throwIllegalArgument("ownerUid is required");
                    return null;
                }
            case 1:
                String ownerUid2 = this.query;
                if (!TextUtils.isEmpty(ownerUid2)) {
                    JSONObject request2 = new JSONObject();
                    request2.put("ownerUid", ownerUid2);
                    EntitlementClient client2 = this.client;
                    // Device info is added with true here, as in the pairing poll, while the other
                    // modes pass false.
                    client2.addDeviceInfo(request2, true);
                    JSONObject response = EntitlementClient.postToCloudFunction(request2, "deviceVerifyManagedPremium");
                    JSONObject premium = response.optJSONObject("premium");
                    // Fields are read from the premium object when present, otherwise from the top
                    // level of the reply.
                    JSONObject source = premium != null ? premium : response;
                    // The reply is rejected unless "active" is a real JSON boolean and the
                    // returned owner uid equals the one sent. A string "true", or a reply naming
                    // another owner, fails.
                    if (!(source.opt("active") instanceof Boolean) || !ownerUid2.equals(EntitlementClient.toTrimmedString(source.opt("ownerUid")))) {
                        ThrowHelper.throwIomError("Invalid managed Premium verification response");
                        return null;
                    }
                    boolean active = source.optBoolean("active", false);
                    EntitlementClient.toTrimmedString(source.opt("status"));
                    String verifiedOwnerUid = EntitlementClient.toTrimmedString(source.opt("ownerUid"));
                    String planId = EntitlementClient.toTrimmedString(source.opt("planId"));
                    // extractEntitlementTicket receives both the whole reply and the premium
                    // object, which may be null.
                    String entitlementTicket = EntitlementClient.extractEntitlementTicket(response, premium);
                    RemoteResponse remoteResponse = new RemoteResponse(verifiedOwnerUid, planId, entitlementTicket, active);
                    return remoteResponse;
                }
                ThrowHelper.throwIllegalArgument("ownerUid is required");
                return null;
            default:
                EntitlementClient client3 = this.client;
                String macInput = this.query;
                if (!AppUtils.isAppSignatureValid(client3.context)) {
                    ThrowHelper.throwIomError("Untrusted Fire installation");
                    return null;
                }
                // The MAC is normalized before it is checked; an empty result means the format was
                // rejected.
                String mac = StringUtils.normalizeMacAddress(macInput);
                if (!TextUtils.isEmpty(mac)) {
                    JSONObject request3 = new JSONObject();
                    request3.put("macAddress", mac);
                    client3.addDeviceInfo(request3, false);
                    JSONObject response2 = EntitlementClient.postToCloudFunction(request3, "devicePollPendingActivationsByMac");
                    // Jobs are looked up at the top level first and, if absent, under a "data"
                    // object, so both reply shapes are accepted.
                    JSONArray jobs = response2.optJSONArray("jobs");
                    if (jobs == null) {
                        JSONObject data = response2.optJSONObject("data");
                        jobs = data != null ? data.optJSONArray("jobs") : null;
                    }
                    // Only the first job in the reply is handled; any later jobs in the same reply
                    // are ignored.
                    if (jobs != null && jobs.length() > 0) {
                        JSONObject job = jobs.optJSONObject(0);
                        // A first job that is not an object, or one without a job id, yields an
                        // empty ServiceHolder rather than an error.
                        if (job == null) {
                            return new ServiceHolder(null);
                        }
                        String jobId = EntitlementClient.toTrimmedString(job.opt("jobId"));
                        if (TextUtils.isEmpty(jobId)) {
                            return new ServiceHolder(null);
                        }
                        String cloudPlaylistUuid = EntitlementClient.toTrimmedString(job.opt("cloudPlaylistUuid"));
                        // A cloud reconnect is tried only when it is requested and a cloud
                        // playlist uuid is present. A restore in progress fails the call instead
                        // of waiting for it.
                        if (job.optBoolean("cloudSyncRequested") && !TextUtils.isEmpty(cloudPlaylistUuid)) {
                            // The read lock is only held when no restore is running
                            if (UpdateSourceTracker.isRestoring() || !DatabaseLocks.tryAcquireReadLock()) {
                                ThrowHelper.throwIomError("Database restore in progress");
                                return null;
                            }
                            // The finally block releases the read lock even when
                            // reconnectCloudSync throws.
                            try {
                                reconnected = client3.reconnectCloudSync(job, mac, cloudPlaylistUuid);
                            } finally {
                                DatabaseLocks.releaseReadLock();
                            }
                        }
                        // A successful reconnect replaces the activation, so the caller gets an
                        // empty holder and no playlist reference.
                        if (reconnected) {
                            return new ServiceHolder(null);
                        }
                        JSONObject playlist2 = job.optJSONObject("playlist");
                        String sourceType2 = EntitlementClient.toTrimmedString(job.opt("sourceType"));
                        String playlistName = EntitlementClient.toTrimmedString(job.opt("playlistName"));
                        SourceConfig config2 = SourceConfig.parse(playlist2, sourceType2, playlistName);
                        // If parsing fails, a fallback config is built from the normalized source
                        // type and the playlist name. The name defaults to "Remote playlist" when
                        // it is blank.
                        if (config2 == null) {
                            String name = EntitlementClient.toTrimmedString(playlistName);
                            if (TextUtils.isEmpty(name)) {
                                name = "Remote playlist";
                            }
                            config2 = new SourceConfig(SourceConfig.normalizeSourceType(null, sourceType2), name, null, null, Collections.EMPTY_LIST, null, null, null, null, null, null, null, null, null, true);
                        }
                        String managedPlaylistId2 = EntitlementClient.toTrimmedString(job.opt("managedPlaylistId"));
                        long max = Math.max(1L, job.optLong("playlistRevision", 1L));
                        // Only an exact "owner_only" keeps that visibility; anything else,
                        // including a missing field, gives "visible".
                        String visibility = !"owner_only".equals(job.optString("credentialsVisibility")) ? "visible" : "owner_only";
                        boolean premiumRequested = job.optBoolean("premiumRequested", false);
                        // The reference combines the job id, config, managed id, clamped revision,
                        // visibility and premium flag; the flag defaults to false.
                        PlaylistReference playlistReference = new PlaylistReference(jobId, config2, managedPlaylistId2, max, visibility, premiumRequested);
                        return new ServiceHolder(playlistReference);
                    }
                    return new ServiceHolder(null);
                }
                ThrowHelper.throwIllegalArgument("Invalid MAC address format");
                return null;
        }
    }
}
