/*
 * Runs one of three deferred steps against an EpgFragment, selected by the action code given at
 * construction, with the enabled flag meaning something different in each step. Code 0 refreshes
 * the guide, code 1 reloads it with the flag, and any other code shows or hides it.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgDeferredAction implements Runnable {

    public final int action;
    public final EpgFragment fragment;
    public final boolean enabled;

    public EpgDeferredAction(int action, EpgFragment fragment, boolean enabled) {
        this.action = action;
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int action = this.action;
        boolean enabled = this.enabled;
        EpgFragment fragment = this.fragment;
        // Codes 0 and 1 are matched explicitly and every other value falls to the show/hide
        // branch, so an unknown code still changes visibility.
        switch (action) {
            case 0:
                {
                    Regex regex = EpgFragment.REGEX;
                    fragment.refreshGuide();
                    // The pending-refresh flag is cleared only when enabled is false; with true it
                    // is left as the fragment already had it.
                    if (!enabled) {
                        fragment.refreshPending = false;
                    }
                    return;
                }
            case 1:
                {
                    Regex regex = EpgFragment.REGEX;
                    // Only reload while the fragment is still attached and its view alive.
                    if (fragment.isAdded() && !fragment.isDetached() && !fragment.viewDestroyed) {
                        fragment.reloadGuide(enabled);
                    }
                    return;
                }
            default:
                // The stored visibility task is cleared before acting, so the fragment no longer
                // holds this runnable once it has run.
                fragment.visibilityTask = null;
                if (enabled) {
                    fragment.showGuide();
                } else {
                    fragment.hideGuide();
                }
                return;
        }
    }
}
