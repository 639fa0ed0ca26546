package app.epg3;

import android.app.Activity;
import android.content.Context;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

import org.json.JSONObject;

import androidx.fragment.app.Fragment;
import app.privavia.sync.AuthStore;
import app.privavia.sync.DeviceCode;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;
import app.ui3.PrivaViaSyncClient;
import integration.IntegrationStore;
import integration.SyncProvider;
import app.privavia.PrivaViaSyncManager;

/**
 * The target field is cast to a different type by each method. updateOnUiThread needs an
 * EpgFragment and run needs a PrivaViaSyncManager, so a target of the other type throws
 * ClassCastException.
 */
public final class DeviceCodeTask implements ThrowingTask {

    public final Object target;

    public final long accountId;

    public final long requestId;

    public DeviceCodeTask(Object target, long accountId, long requestId) {
        this.target = target;
        this.accountId = accountId;
        this.requestId = requestId;
    }

    /**
     * Does nothing when ready is false or the fragment has no activity. The ids are passed on to
     * the posted runnable unchanged.
     */
    public void updateOnUiThread(boolean ready) {
        Fragment epgFragment = (EpgFragment) this.target;
        Regex regex = EpgFragment.PATTERN;
        if (ready) {
            Activity activity = epgFragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new androidx.media3.exoplayer.source.preload.BackgroundTask(3, this.accountId, this.requestId, epgFragment));
            }
        }
    }

    @Override // app.privavia.sync.ThrowingTask
    public Object run() throws PrivaViaException {
        PrivaViaSyncManager privaViaSyncManager = (PrivaViaSyncManager) this.target;
        long accountId = this.accountId;
        long requestId = this.requestId;
        PrivaViaRepository privaViaRepository = (PrivaViaRepository) privaViaSyncManager.repository;
        // Both checks run before the lock and may throw PrivaViaException, which ends the task
        // before any request is recorded.
        privaViaRepository.requirePremium();
        privaViaRepository.checkAvailable(true);
        synchronized (IntegrationStore.LOCK) {
            // The conflict is raised if the account already has a session, or if the store says
            // PRIVAVIA needs no authorization for it. The check is made under
            // IntegrationStore.LOCK.
            if (((AuthStore) privaViaRepository.session).hasAccount(accountId) || !IntegrationStore.needsAuthorization((Context) privaViaRepository.context, accountId, SyncProvider.PRIVAVIA)) {
                throw new PrivaViaException("integration_conflict");
            }
        }
        // The attempt must still be the account's current one before the POST, and again after a
        // successful response; a newer attempt ends this one with "connection_cancelled".
        privaViaSyncManager.ensureActive(accountId, requestId);
        JSONObject body = (JSONObject) ((PrivaViaSyncClient) privaViaRepository.apiClient).requestPrivaVia("POST", "/oauth/device/code", null, new JSONObject()).purchase;
        privaViaSyncManager.ensureActive(accountId, requestId);
        return new DeviceCode(requestId, body);
    }
}
