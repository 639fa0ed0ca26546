// Kind 7 of PreferencesAction that cannot compile here: the retry that PreferencesFragment.runGuardedAction runs once
// the premium gate confirms (built by PreferencesChangeHandler's timezone change) calls
// PreferencesFragment.handleDeferredAction, which exists nowhere, and nothing in the tree shows what it repeated (the
// change's values are not handed to it). The premium gate itself stays in runGuardedAction. It stands here as it is,
// out of the build.
package app.epg3;

import com.albevo.wave_iptv.PreferencesFragment;

final class PreferencesActionUnbuiltKinds {
    static void run(int kind, PreferencesFragment fragment) {
        switch (kind) {
            case 7: {
                fragment.handleDeferredAction();
                return;
            }
        }
    }
}
