// Lines of MyWaveSettingsFragment.onViewCreated that cannot compile here, set apart as they are (only the lines that
// moved, and their imports), out of the build: the SyncManager updates observation (StateObserver kind 0, which refreshes
// the integrations' account info) is gated on new ContentLoader(Context, 0).loadAll(), while app.dao.ContentLoader is a
// SyncManager step built (SyncManager, int) with no loadAll (another version). The gate moved with what it guards.
package com.albevo.wave_iptv.mywave;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.core.IntegrationSettingsRow;
import app.core.PlaylistCloner;
import app.dao.ContentLoader;
import app.dao.SyncManager;
import settings.StateObserver;

final class MyWaveSettingsFragmentUnbuiltKinds {
    /** onViewCreated, inside "if (helper != null)", before the revision observation. */
    static void observeSyncUpdates(IntegrationSettingsRow helper, LifecycleOwner viewLifecycleOwner, Fragment fragment) {
            // SyncManager state is observed only when a proxy is configured or the loader returns
            // items. Both observers use the view lifecycle, so LiveData drops them when the view
            // is destroyed.
            if (PlaylistCloner.isProxyConfigured() || !new ContentLoader(fragment.requireContext(), 0).loadAll().isEmpty()) {
                SyncManager.getInstance(fragment.requireContext()).updates.observe(viewLifecycleOwner, new StateObserver(helper, 0));
            }
    }
}
