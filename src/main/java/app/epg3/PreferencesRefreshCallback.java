/*
 * Refreshes the timezone label and the catch-up offset label of a preferences fragment when the
 * callback runs, and does nothing once the fragment is no longer added.
 */
package app.epg3;

import app.core.ActionCallback;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesRefreshCallback implements ActionCallback {

        public final PreferencesFragment fragment;

        public PreferencesRefreshCallback(PreferencesFragment fragment) {
                this.fragment = fragment;
        }

        @Override
        public void run() {
                if (fragment.isAdded()) {
                        fragment.bindTimezoneLabel();
                        fragment.updateCatchupOffsetLabel();
                }
        }
}
