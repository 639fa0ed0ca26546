/*
 * Talks to the activation and premium cloud functions over HTTPS and turns their JSON replies into
 * local state. acknowledgeActivation checks the app signature and MAC, fills the request through
 * addDeviceInfo and posts it with postToCloudFunction. When the server reports the job consumed,
 * it links the journaled local playlist to the returned remote playlist, then builds a SyncSession
 * from the reply. reconnectCloudSync finds the single local playlist already mapped to a remote
 * uuid, journals a job for it and reuses acknowledgeActivation. Every non-2xx reply surfaces as
 * RemoteCallException, which the static is... predicates classify by walking the cause chain.
 */
package app.sync3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.PlaylistSyncRepository;
import app.util.AppUtils;
import entitlement.EntitlementManager;
import app.epg3.CallbackDispatcher;
import entitlement.InstallationIdentity;
import app.epg3.ThrowHelper;
import playlistui.ViewFader;
import app.history.WatchHistorySync;
import app.core.DeviceIdentity;
import app.core.StringUtils;
import app.core.SyncDaoImpl;
import app.playback.TimedTag;
import account.SessionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EntitlementClient {
    /**
     * One thread runs every RemoteQueryTask and its completion listener, so queries started from
     * this class run one after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Object requestLock = new Object();
    /**
     * Maps a trimmed query key to its in-flight Task; read and written only while holding
     * requestLock in fetchCachedTask.
     */
    public static final HashMap inFlightTasks = new HashMap();
    public static final HashMap taskCache = new HashMap();
    public final Context context;
    public static PairingJournal registry;
    public static TimedTag deviceSession;
    public static Task pendingTask;
    public static final Object cacheLock = new Object();

    public EntitlementClient(Context context) {
        // Keeps only the application context, so a short-lived context passed in is not retained
        // by this client.
        this.context = context.getApplicationContext();
    }

    public final SyncSession acknowledgeActivation(
            String jobId,
            String macAddress,
            String message,
            boolean consumed,
            boolean premiumRequested
    ) throws IOException, JSONException {
        boolean success = consumed;
        // A request is built only when both the signature check and the MAC check pass; otherwise
        // control goes to the error helper and then to the closing return null.
        if (!AppUtils.isAppSignatureValid(this.context)) {
            com.google.protobuf.ThrowHelper.throwIomError("Untrusted Fire installation");
        } else {
            macAddress = StringUtils.normalizeMacAddress(macAddress);
            if (TextUtils.isEmpty(macAddress)) {
                com.google.protobuf.ThrowHelper.throwIllegalArgument("Invalid MAC address format");
            } else {
                JSONObject payload = new JSONObject();
                payload.put("jobId", jobId);
                payload.put("macAddress", macAddress);
                payload.put("result", success ? "success" : "failed");
                // Binding material is required only for a successful acknowledgement that asks for
                // premium, so a failed acknowledgement never needs it.
                addDeviceInfo(payload, success && premiumRequested);
                if (message == null) {
                    macAddress = "";
                } else {
                    // The optional message is flattened to one line, trimmed and capped at 220
                    // characters, e.g. a 300-character text is cut to its first 220; a null or
                    // blank message is left out of the payload.
                    macAddress = message.replace('\n', ' ').replace('\r', ' ').trim();
                    if (macAddress.length() > 220) {
                        macAddress = macAddress.substring(0, 220);
                    }
                }
                if (!TextUtils.isEmpty(macAddress)) {
                    payload.put("message", macAddress);
                }

                // Blocks on the network call, so it cannot run on the Android main thread; a
                // non-2xx reply throws RemoteCallException and skips every local change below.
                JSONObject root = postToCloudFunction(payload, "deviceAckActivationJob");

                // Cloud sync handling
                Context appCtx = this.context;
                JSONObject syncObj = root.optJSONObject("cloudSync");
                // Local linking happens only for a reply that carries cloudSync and is both
                // acknowledged and consumed.
                if (syncObj != null
                        && root.optBoolean("acknowledged")
                        && "consumed".equals(root.optString("status"))) {
                    PlaylistLinkStore store = new PlaylistLinkStore(appCtx, 1);
                    ViewFader job = store.getJobState();
                    // The journaled job must be this same job and carry a positive playlist key;
                    // otherwise the reply is only parsed.
                    boolean matches = job != null && jobId.equals(job.container);
                    if (matches && job.resetCount > 0L) {
                        String remotePlaylistUuid = syncObj.optString("remotePlaylistUuid").trim();
                        String sessionId = syncObj.optString("sessionId").trim();
                        // Linking needs both ids; if either is blank, the error helper runs and
                        // nothing is linked.
                        if (remotePlaylistUuid.isEmpty() || sessionId.isEmpty()) {
                            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Incomplete cloud activation link");
                            return null;
                        }
                        AppDatabase db = AppDatabase.getInstance(appCtx);
                        PlaylistEntity playlist = db.playlistDao().findByKey(job.resetCount);
                        if (playlist != null) {
                            PlaylistSyncRepository syncRepo = new PlaylistSyncRepository(appCtx);
                            PlaylistSyncMappingEntity existing = syncRepo.playlistSyncDao.findMappingById(playlist.playlistId);
                            // A playlist already linked to another remote playlist is left as it is
                            if (existing == null || remotePlaylistUuid.equals(existing.remotePlaylistUuid)) {
                                // When the sync DAO has no mapping, the mapping that SyncDaoImpl
                                // loads for the playlist's owner is used instead.
                                if (existing == null) {
                                    SyncDaoImpl localDao = new SyncDaoImpl(appCtx);
                                    existing = localDao.loadPlaylistSyncMapping(playlist.playlistId, playlist.userOwnerId);
                                }
                                boolean alreadyLinked = false;
                                // Already linked means the mapping belongs to the playlist owner
                                // and names the same remote playlist; the owner update task is
                                // told which case applies.
                                if (existing != null && existing.userId == playlist.userOwnerId && remotePlaylistUuid.equals(existing.remotePlaylistUuid)) {
                                    alreadyLinked = true;
                                }
                                if (!alreadyLinked) {
                                    long playlistId = playlist.playlistId;
                                    Object cloudLock = PlaylistSyncRepository.lock;
                                    // Under the repository lock, the stored cloud identity for the
                                    // playlist is removed first. commit() writes synchronously,
                                    // and a failed write throws before the counter moves or any
                                    // mapping row is deleted.
                                    synchronized (cloudLock) {
                                        boolean cleared = ((SharedPreferences)syncRepo.identityStore.source).edit().remove(String.valueOf(playlistId)).commit();
                                        if (!cleared) {
                                            throw new IllegalStateException("Cannot clear cloud identity");
                                        }
                                        PlaylistSyncRepository.sequence.incrementAndGet();
                                        syncRepo.playlistSyncDao.deleteByPlaylist(playlistId);
                                    }
                                }
                                // The sequence is bumped in both cases, so a fresh link raises it
                                // by two and an existing link by one.
                                synchronized (PlaylistSyncRepository.lock) {
                                    PlaylistSyncRepository.sequence.incrementAndGet();
                                }
                                PlaylistOwnerUpdateTask ownerUpdate = new PlaylistOwnerUpdateTask(db, playlist, syncRepo, remotePlaylistUuid, alreadyLinked);
                                // The owner update runs inside one Room transaction; only a true
                                // result stores the cloud session and starts a follow-up sync.
                                boolean linked = (Boolean) db.runInTransaction(ownerUpdate);
                                if (linked) {
                                    PlaylistSyncUtils.persistCloudSession(playlist.userOwnerId, appCtx, remotePlaylistUuid, sessionId);
                                    try {
                                        PlaylistSyncManager2 syncManager = PlaylistSyncManager2.getInstance(appCtx);
                                        // The sync task is not awaited: only a failure listener is
                                        // attached, and a RuntimeException while starting it is
                                        // swallowed so the acknowledgement still returns.
                                        Task syncTask = syncManager.getSyncTask(playlist.userOwnerId, playlist.playlistId);
                                        OnFailureListener logFailure = new ThrowHelper(5);
                                        syncTask.addOnFailureListener(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0), logFailure);
                                    } catch (RuntimeException e) {
                                        // the follow-up sync is best effort
                                    }
                                }
                            }
                        }
                    }
                }

                JSONObject managedPlaylist = root.optJSONObject("managedPlaylist");
                JSONObject premium = root.optJSONObject("premium");
                boolean acknowledged = root.optBoolean("acknowledged", false);
                String status = toTrimmedString(root.opt("status"));
                root.optBoolean("alreadyFinal", false);
                boolean premiumActive = premium != null && premium.optBoolean("active", false);
                String ownerUid = premium != null ? toTrimmedString(premium.opt("ownerUid")) : "";
                String planId = premium != null ? toTrimmedString(premium.opt("planId")) : "";
                String ticket = extractEntitlementTicket(root, premium);
                String managedOwnerUid = managedPlaylist != null ? toTrimmedString(managedPlaylist.opt("ownerUid")) : "";
                String managedPlaylistId = managedPlaylist != null ? toTrimmedString(managedPlaylist.opt("managedPlaylistId")) : "";
                // Revision is floored at 1: a missing, 0 or negative value gives 1, while 7 stays
                // 7.
                long managedRevision = managedPlaylist != null ? Math.max(1L, managedPlaylist.optLong("revision", 1L)) : 1L;
                // Only the exact string owner_only keeps credentials owner-only; a missing
                // managedPlaylist or any other value yields visible.
                String managedVisibility = "owner_only".equals(managedPlaylist != null ? managedPlaylist.optString("credentialsVisibility") : null)
                        ? "owner_only" : "visible";

                // A missing premium or managedPlaylist object yields empty strings and false here,
                // never nulls, because toTrimmedString maps null to an empty string.
                SyncSession result = new SyncSession(
                        acknowledged,
                        status,
                        premiumActive,
                        ownerUid,
                        planId,
                        ticket,
                        managedOwnerUid,
                        managedPlaylistId,
                        managedRevision,
                        managedVisibility
                );
                if (premiumActive) {
                    TextUtils.isEmpty(ownerUid);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Walks the cause chain and stops at the first RemoteCallException. Only that one is checked,
     * so a matching error nested deeper is ignored.
     */
    public static boolean isActivationJobNotFound(Exception error) {
        Throwable cur = error;
        while (cur != null) {
            if (!(cur instanceof RemoteCallException)) {
                cur = cur.getCause();
                continue;
            }
            RemoteCallException api = (RemoteCallException) cur;
            // For example, a 404 from deviceAckActivationJob with code NOT-FOUND and reason
            // activation-job-not-found matches. The same error with another reason, or from
            // another function, does not.
            return api.statusCode == 404
                    && "deviceAckActivationJob".equals(api.functionName)
                    && "not-found".equalsIgnoreCase(api.code)
                    && "activation-job-not-found".equals(api.reason);
        }
        return false;
    }

    /**
     * Always adds the device id, the activation token, device info and three base capabilities.
     * When the EntitlementManager supports binding and has an installation identity, it also adds
     * protocol version, key data and a fresh nonce, and advertises two premium capabilities.
     */
    public final void addDeviceInfo(JSONObject payload, boolean entitlementRequested) throws IOException, JSONException {
        Context ctx = this.context;
        DeviceIdentity identity = DeviceIdentity.getInstance(ctx);
        WatchHistorySync ids = identity.resolveDeviceId();
        payload.put("deviceId", (String) ids.owner);
        payload.put("deviceToken", identity.getOrCreateActivationToken());
        payload.put("deviceInfo", new JSONObject((HashMap<?,?>) ids.cache));

        JSONArray capabilities = new JSONArray();
        capabilities.put("managed_playlist_v1");
        capabilities.put("cloud_sync_remote_v1");
        capabilities.put("remote_stalker_v1");

        boolean bindingAvailable = false;
        EntitlementManager manager = EntitlementManager.getInstance(ctx);
        if (manager.isBindingSupported()) {
            InstallationIdentity binder = manager.installationKeys.getInstallationIdentity();
            if (binder != null) {
                payload.put("entitlementProtocolVersion", 1);
                payload.put("installationPublicKey", (String) binder.publicKey);
                payload.put("installationKeyId", (String) binder.keyId);
                String nonce;
                // The nonce is drawn while holding the manager's monitor and is given the
                // monotonic elapsedRealtime clock rather than wall time.
                synchronized (manager) {
                    nonce = manager.nonceSource.nextNonce(SystemClock.elapsedRealtime());
                }
                payload.put("entitlementRequestNonce", nonce);
                bindingAvailable = true;
            }
        }

        // A premium request without binding stops here through the error helper, before
        // capabilities are written to the payload.
        if (entitlementRequested && !bindingAvailable) {
            com.google.protobuf.ThrowHelper.throwIomError("Fire entitlement binding is unavailable");
            return;
        }

        // Premium capabilities are advertised only when binding data was actually added above, so
        // they never reach the server without a key.
        if (bindingAvailable) {
            capabilities.put("remote_premium_v1");
            capabilities.put("signed_entitlement_v1");
        }

        payload.put("capabilities", capabilities);
    }

    /**
     * Deduplicates concurrent queries: a caller asking for a trimmed key whose task is still in
     * inFlightTasks gets that same Task, e.g. abc with surrounding spaces and abc share one.
     * Lookup, creation and put all happen under requestLock, so two threads cannot both start a
     * query for one key. The completion listener receives the key and task and runs on the same
     * executor.
     */
    public final Task fetchCachedTask(String key) {
        String k = key.trim();
        synchronized (requestLock) {
            Task existing = (Task) inFlightTasks.get(k);
            if (existing != null) {
                return existing;
            }
            ExecutorService executor = EntitlementClient.executor;
            RemoteQueryTask task = new RemoteQueryTask(this, k, 0);
            Task newTask = Tasks.call(executor, task);
            inFlightTasks.put(k, newTask);
            newTask.addOnCompleteListener(executor, new CallbackDispatcher(k, newTask, 27));
            return newTask;
        }
    }

    /**
     * Only the first RemoteCallException in the cause chain decides the result.
     */
    public static boolean isAuthorizationDenied(Exception error) {
        Throwable cur = error;
        while (cur != null) {
            if (cur instanceof RemoteCallException) {
                RemoteCallException a = (RemoteCallException) cur;
                // The exception's message field is passed on, so only the two specific 403
                // messages recognized by isPermissionDenied count.
                return isPermissionDenied(a.statusCode, a.functionName, a.code, a.message);
            }
            cur = cur.getCause();
        }
        return false;
    }

    /**
     * Prefers the top-level entitlementTicket and falls back to premium.entitlementTicket only
     * when the top-level value is missing, blank or JSON null; returns an empty string when
     * neither exists.
     */
    public static String extractEntitlementTicket(JSONObject root, JSONObject premium) {
        String ticket = toTrimmedString(root.opt("entitlementTicket"));
        if (TextUtils.isEmpty(ticket) && premium != null) {
            ticket = toTrimmedString(premium.opt("entitlementTicket"));
        }
        return ticket;
    }

    /**
     * Unlike fetchCachedTask, each call starts a new mode-1 RemoteQueryTask on the shared
     * executor, with no deduplication.
     */
    public final Task callOnExecutor(String id) {
        String q = id.trim();
        RemoteQueryTask task = new RemoteQueryTask(this, q, 1);
        return Tasks.call(executor, task);
    }

    /**
     * Returns false without contacting the server when the active user has no local playlist
     * mapped to remotePlaylistUuid, or has more than one. Otherwise it journals a job for the
     * single match, acknowledges it as consumed and returns true whatever the sync outcome.
     */
    public final boolean reconnectCloudSync(JSONObject root, String macAddress, String remotePlaylistUuid) throws IOException, JSONException {
        Context ctx = this.context;
        // A pending restore must finish first; otherwise the error helper runs and the method
        // returns false.
        if (!PlaylistSyncUtils.finishPendingRestore(ctx)) {
            com.google.protobuf.ThrowHelper.throwIomError("Restore validation pending");
            return false;
        }
        long userId = SessionManager.getInstance(ctx).getActiveUserId();
        SyncDaoImpl dao = new SyncDaoImpl(ctx);
        AppDatabase db = (AppDatabase) dao.sink;
        PlaylistSyncMappingEntity match = null;
        boolean duplicate = false;
        Iterator it = db.playlistDao().findByUser(userId).iterator();
        while (it.hasNext()) {
            PlaylistEntity playlist = (PlaylistEntity) it.next();
            // Each playlist's mapping comes from the Room mapping DAO, falling back to
            // SyncDaoImpl's loader for the active user.
            PlaylistSyncMappingEntity entity = db.playlistSyncMappingDao().findMappingById(playlist.playlistId);
            if (entity == null) {
                entity = dao.loadPlaylistSyncMapping(playlist.playlistId, userId);
            }
            if (entity == null || !remotePlaylistUuid.equals(entity.remotePlaylistUuid)) {
                continue;
            }
            // A second match ends the scan. For example, two playlists mapped to the same uuid
            // make the target ambiguous, so nothing is reconnected.
            if (match != null) {
                duplicate = true;
                break;
            }
            match = entity;
        }
        if (duplicate || match == null) {
            return false;
        }
        PlaylistLinkStore journal = new PlaylistLinkStore(ctx, 1);
        String jobId = toTrimmedString(root.opt("jobId"));
        String credentialsVisibility = root.optString("credentialsVisibility");
        // Same visibility rule as in acknowledgeActivation: any value other than owner_only
        // becomes visible.
        String visibility = !"owner_only".equals(credentialsVisibility) ? "visible" : "owner_only";
        ViewFader state = new ViewFader(jobId, macAddress, true, null, root.optBoolean("premiumRequested"), match.playlistId, "", 1L, visibility);
        // The job is journaled before acknowledging, so the local record exists even if the
        // network call fails. acknowledgeActivation reads a job state from a store built the same
        // way and links only when its container equals this job id.
        if (!journal.saveJobState(state)) {
            com.google.protobuf.ThrowHelper.throwIomError("Cannot journal cloud reconnect");
            return false;
        }
        // The acknowledgement is sent as consumed with no message. The journal entry is cleared
        // only when evaluateSyncOutcome returns 1; otherwise it stays behind.
        if (PlaylistSyncUtils.evaluateSyncOutcome(ctx, state, acknowledgeActivation((String) state.container, macAddress, null, true, state.blockDescendants)) == 1) {
            journal.clearJob((String) state.container);
        }
        return true;
    }

    /**
     * Works like isActivationJobNotFound but for devicePollPremiumPairing, matching the exact
     * message text instead of a reason; only the first RemoteCallException in the cause chain is
     * examined.
     */
    public static boolean isPremiumPairingNotFound(Exception error) {
        Throwable cur = error;
        while (cur != null) {
            if (cur instanceof RemoteCallException) {
                RemoteCallException a = (RemoteCallException) cur;
                return a.statusCode == 404
                        && "devicePollPremiumPairing".equals(a.functionName)
                        && "not-found".equalsIgnoreCase(a.code)
                        && "Premium pairing not found.".equals(a.message);
            }
            cur = cur.getCause();
        }
        return false;
    }

    /**
     * True only for a 403 whose code is permission-denied in any case, paired with one of two
     * exact function and message combinations: the invalid pairing identity from
     * devicePollPremiumPairing, or the invalid managed authorization from
     * deviceVerifyManagedPremium.
     */
    public static boolean isPermissionDenied(int statusCode, String function, String code, String message) {
        return statusCode == 403
                && "permission-denied".equalsIgnoreCase(code)
                && (("devicePollPremiumPairing".equals(function)
                && "Premium pairing identity is invalid.".equals(message))
                || ("deviceVerifyManagedPremium".equals(function)
                && "Managed device authorization is invalid.".equals(message)));
    }

    /**
     * Posts body as UTF-8 JSON to the named cloud function and returns the parsed 2xx reply; an
     * empty 2xx body yields an empty object.
     */
    public static JSONObject postToCloudFunction(JSONObject body, String functionName) throws IOException, JSONException {
        String project = "your-project-id";
        // The project id comes from the default FirebaseApp. If that id is blank, or the lookup
        // throws (as it does when Firebase is not initialized), the default string is kept.
        try {
            FirebaseApp app = FirebaseApp.getInstance();
            if (app != null && app.getOptions() != null) {
                String id = app.getOptions().getProjectId();
                if (!TextUtils.isEmpty(id)) {
                    project = id.trim();
                }
            }
        } catch (Exception e) {
            // keep the default project id
        }
        // The address joins the europe-west1 region, the project id and the function name.
        String url = "https://europe-west1-" + project + ".cloudfunctions.net/" + functionName;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect is bounded at 3.5 s and each read at 4.5 s; expiry surfaces as an IOException to
        // the caller.
        conn.setConnectTimeout(3500);
        conn.setReadTimeout(4500);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");

        byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
        // Fixed-length streaming declares the exact byte count, which must equal the array written
        // next.
        conn.setFixedLengthStreamingMode(payload.length);

        try (BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
            out.write(payload);
            out.flush();
        }

        int status = conn.getResponseCode();
        String rawBody;
        // Error replies are read from the error stream, which can be null; readStream turns that
        // into an empty string. The connection is disconnected even if reading fails.
        try (InputStream stream = status >= 200 && status < 300
                ? conn.getInputStream()
                : conn.getErrorStream()) {
            rawBody = readStream(stream);
        } finally {
            conn.disconnect();
        }

        if (status >= 200 && status < 300) {
            return TextUtils.isEmpty(rawBody) ? new JSONObject() : new JSONObject(rawBody);
        }

        // For error bodies, code comes from top-level code or error.code, and reason from
        // details.reason at either level. Message comes from error.message, or from error itself
        // when it is not an object. For example, an error object with code not-found and message m
        // gives code not-found, an empty reason and message m. A body that is not JSON keeps
        // ErrorTriple.DEFAULT.
        ErrorTriple error = ErrorTriple.DEFAULT;
        if (!TextUtils.isEmpty(rawBody)) {
            try {
                JSONObject errRoot = new JSONObject(rawBody);
                String code = toTrimmedString(errRoot.opt("code"));
                JSONObject errObj = errRoot.optJSONObject("error");
                if (TextUtils.isEmpty(code) && errObj != null) {
                    code = toTrimmedString(errObj.opt("code"));
                }
                JSONObject details = errRoot.optJSONObject("details");
                if (details == null && errObj != null) {
                    details = errObj.optJSONObject("details");
                }
                String reason = details != null ? toTrimmedString(details.opt("reason")) : "";
                String message = errObj != null
                        ? toTrimmedString(errObj.opt("message"))
                        : toTrimmedString(errRoot.opt("error"));
                error = new ErrorTriple(code, reason, message);
            } catch (JSONException e) {
                // keep the default error details
            }
        }
        // Every non-2xx status throws RemoteCallException, which the is... helpers match on.
        throw new RemoteCallException(status, functionName, (String) error.first, (String) error.second, (String) error.third);
    }

    /**
     * Collects the whole body in 4 KB chunks and decodes once at the end as UTF-8, so a multi-byte
     * character split across chunks still decodes correctly; a null stream gives an empty string.
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) return "";
        try (BufferedInputStream buffered = new BufferedInputStream(stream);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[4096];
            int read;
            while ((read = buffered.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Turns any JSON value into trimmed text. It maps null and the literal null in any case, which
     * is also how JSONObject.NULL prints, to an empty string; e.g. 42 gives 42 and x with
     * surrounding spaces gives x.
     */
    public static String toTrimmedString(Object value) {
        if (value == null) {
            return "";
        } else {
            String text = String.valueOf(value).trim();
            return "null".equalsIgnoreCase(text) ? "" : text;
        }
    }
}
