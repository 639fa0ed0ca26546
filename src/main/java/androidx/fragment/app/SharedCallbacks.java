package androidx.fragment.app;

import android.content.Context;
import android.widget.Button;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;
import com.albevo.wavetvplayer.R;

import org.json.JSONException;
import org.json.JSONObject;

import account.IdListener;
import account.ValueCallback;
import app.core.PlaylistUtils;
import app.core.TextStyle;
import app.dao.ProgressAction;
import app.dao.SyncManager;
import app.epg3.ProfilePinCallbacks;
import app.epg3.ProfileSelectionCallback;
import app.jalmevan.TaskRunner;
import app.onboarding.callbacks.LatencyCache;
import app.playback.Condition;
import app.privavia.sync.AccountAction;
import app.privavia.sync.SyncReporter;
import app.support.AppUtils;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import kotlin.jvm.functions.Function0;

/**
 * Small callbacks of several call sites sharing one class; the kind picks the body and how the
 * four captured values are read.
 * <ul>
 * <li>6: (context, TextStyle, EpgFragment, listener) a row of the guide's navigator text-style
 * picker.</li>
 * <li>7: (GroupVisibilityListFragment, create-dialog close task, onLocked, confirm button) the
 * result of saving the group lock's new PIN (ParentalLockManager through app.ui.DispatchTask
 * kind 21).</li>
 * <li>8: (ProfileSelectionActivity, profile, onSuccess, profile name) the id of the profile whose
 * PIN guards the settings, posted by the PIN manager: asks for that PIN before the profile is
 * unlocked for the session.</li>
 * <li>12: (session, collection, key, snapshot) stores a Simkl snapshot record.</li>
 * <li>13: (SyncImporter, session, collection, key) reads a Simkl snapshot record back.</li>
 * <li>16: (PrivaViaRepository, provider "tmdb"/"imdb", media type, ids) a batch lookup by
 * provider ids through the account's search; answers its JSON.</li>
 * <li>17, 18: the PrivaVia sync report's operation and item batches (see perform).</li>
 * </ul>
 */
public final class SharedCallbacks implements Condition, ValueCallback, IdListener, ProgressAction, AccountAction,
        com.google.android.gms.tasks.OnSuccessListener {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public SharedCallbacks(int kind, Object a, Object b, Object c, Object d) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * Kind 6: stores the row's style key under navigator_text_style, where
     * NavigatorAppearance.getTextStyle reads it, then runs the listener, which the picker's dismiss
     * listener (SelectionDialogListener) skips once a row was selected. True: the row was handled,
     * so the options adapter reports no cancel.
     */
    @Override
    public final boolean run() {
        if (kind != 6) {
            return false;
        }
        ((Context) a).getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("navigator_text_style", ((TextStyle) b).key).apply();
        ((Function0) d).invoke();
        return true;
    }

    /** Kind 7: the group lock's PIN was saved (success) or could not be saved. */
    @Override
    public final void onComplete(String value, boolean success) {
        if (kind != 7) {
            return;
        }
        GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) a;
        TaskRunner closeTask = (TaskRunner) b;
        Runnable onLocked = (Runnable) c;
        Button button = (Button) d;
        if (!fragment.isAdded()) {
            return;
        }
        if (success) {
            if (closeTask != null) {
                closeTask.run();
            }
            onLocked.run();
            return;
        }
        // The dialog stays open with its button enabled again, so the PIN can be submitted again.
        if (button != null) {
            button.setEnabled(true);
        }
        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.error_pin_generic), 1).show();
    }

    /**
     * Kind 8: asks for the PIN of the guarding profile, as the other screens' PIN checks do. A
     * matching PIN unlocks the profile for the session and runs onSuccess (ProfilePinCallbacks);
     * cancelling clears the busy flag (ProfileSelectionCallback kind 1).
     */
    @Override
    public final void onIdChanged(long id) {
        if (kind != 8) {
            return;
        }
        ProfileSelectionActivity activity = (ProfileSelectionActivity) a;
        UserEntity profile = (UserEntity) b;
        Runnable onSuccess = (Runnable) c;
        String profileName = (String) d;
        if (activity.isFinishing() || activity.isDestroyed()) {
            activity.unlockInProgress = false;
        } else if (id <= 0) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_not_configured), 1).show();
            activity.unlockInProgress = false;
        } else {
            ProfilePinCallbacks callbacks = new ProfilePinCallbacks(activity, profile, onSuccess);
            AppUtils.showPinConfirmDialog(activity, activity, id, activity.getString(R.string.dialog_parental_verify_title), activity.getString(R.string.dialog_profile_pin_verify_message, profileName), activity.getString(R.string.dialog_parental_verify_button), callbacks, new ProfileSelectionCallback(activity, 1), callbacks);
        }
    }

    /** Kinds 12 and 13: the Simkl snapshot records (collection and key under the session). */
    @Override
    public final Object apply(SimklDao dao) {
        switch (kind) {
            case 12: {
                StreamKey session = (StreamKey) a;
                dao.insertRecord(SyncImporter.buildSnapshotRecord(session, (String) b, (String) c, (JSONObject) d));
                return null;
            }
            case 13: {
                SyncImporter importer = (SyncImporter) a;
                StreamKey session = (StreamKey) b;
                String collection = (String) c;
                String key = (String) d;
                // queryDatabase takes no session check of its own, so the session is checked here.
                ((SyncManager) importer.delegate).checkSession(session);
                SimklRecord record = dao.findRecord(session.ownerId, session.source, collection, session.position, key);
                if (record == null) {
                    return null;
                }
                try {
                    return new JSONObject(record.payloadJson);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            default:
                return null;
        }
    }

    /**
     * Kinds 17 and 18 run in the report's transaction (firestore.k kind 7). 17 (SyncReporter,
     * session, operation name, id holder): starts the named report operation as the stored
     * report state and puts its id in the holder; while an operation of this process is still
     * running, none is started and the holder stays empty. 18 (SyncReporter, session, operation id,
     * items): attaches the batched items to that operation, counts their statuses and stores
     * their item reports, unless another operation has started since. Kind 16 (PrivaViaRepository, provider, media
     * type, ids): the account search's answer for those ids.
     */
    @Override
    public final Object perform(LatencyCache session) {
        if (kind == 16) {
            // The account's search answers the media of type c for all the ids d of provider b at once.
            String path = "/search/" + b + "/" + android.text.TextUtils.join(",", (java.util.List) d) + "?type=" + c;
            return ((app.privavia.sync.PrivaViaRepository) a).callApi(session, "GET", path, null).purchase;
        }
        if (kind != 17 && kind != 18) {
            return null;
        }
        SyncReporter reporter = (SyncReporter) a;
        JSONObject state = reporter.loadSnapshot(session, "report:state");
        if (kind == 17) {
            if (state.optBoolean("running") && SyncReporter.processId.equals(state.optString("process"))) {
                return null;
            }
            state = SyncReporter.newOperation((String) c);
            reporter.saveSnapshot(session, "report:state", state);
            ((String[]) d)[0] = state.optString("id");
            return null;
        }
        if (!((String) c).equals(state.optString("id"))) {
            return null;
        }
        for (JSONObject item : (java.util.List<JSONObject>) d) {
            SyncReporter.applyOperationId(state, item);
            reporter.refreshItemReport(session, state, item);
        }
        reporter.saveSnapshot(session, "report:state", state);
        return null;
    }

    /**
     * Kind 9 (SplashActivity, its PlaylistLinkStore, the link request, the SyncSession): the
     * splash's premium refresh acknowledgement, as PlaylistSyncManager's RemoteSyncTask takes it
     * in the background. A verification that says the premium is not active drops the job; else
     * the managed link is stored and its job cleared. Either way the splash goes on loading, the
     * reason suffix telling which.
     */
    @Override
    public final void onSuccess(Object result) {
        if (kind != 9) {
            return;
        }
        com.albevo.wave_iptv.SplashActivity activity = (com.albevo.wave_iptv.SplashActivity) a;
        app.sync3.PlaylistLinkStore store = (app.sync3.PlaylistLinkStore) b;
        playlistui.ViewFader request = (playlistui.ViewFader) c;
        app.sync3.RemoteResponse outcome = (app.sync3.RemoteResponse) result;
        if (outcome != null && !outcome.verified) {
            store.clearJob((String) request.container);
            activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_premium_inactive");
        } else if (app.sync3.PlaylistSyncUtils.applyRemoteEntry(activity.getApplicationContext(), request, (app.sync3.SyncSession) d, outcome)) {
            store.clearJob((String) request.container);
            activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_premium_refreshed");
        } else {
            activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_premium_refresh_failed");
        }
    }
}
