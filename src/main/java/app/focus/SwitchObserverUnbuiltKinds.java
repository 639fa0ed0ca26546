// SwitchObserver's default branch (any kind outside 0 to 14, target a TrialManager): every `new SwitchObserver(` in src/main/java passes a kind of 0 to 14, so nothing builds it. Set apart as it is, out of the build.
package app.focus;

import entitlement.TrialManager;

public final class SwitchObserverUnbuiltKinds {
    public Object target;

    public final void onChanged(Object value) {
                TrialManager trialManager = (TrialManager) this.target;
                Long trialChange = (Long) value;
                // The value is ignored. Every emission reloads trial state.
                trialManager.reloadState();
                return;
    }
}
