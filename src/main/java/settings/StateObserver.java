package settings;

import androidx.lifecycle.Observer;

import app.core.IntegrationSettingsRow;

/**
 * Observer of the account-state LiveData that the My Wave settings screen watches. Kind 0 observes
 * SyncManager.updates (Simkl) and kind 1 PrivaViaRepository.revisionLiveData; both post the id of
 * the user whose state changed, and either change re-reads the account summaries of the
 * integration rows (refreshAccountInfo skips a detached helper or fragment).
 */
public final class StateObserver implements Observer {
    public final IntegrationSettingsRow helper;
    public final int kind;

    public StateObserver(IntegrationSettingsRow helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
            case 1:
                helper.refreshAccountInfo();
                break;
            default:
                break;
        }
    }
}
