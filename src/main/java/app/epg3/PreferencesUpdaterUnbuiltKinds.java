// A statement of PreferencesUpdater.run (PreferencesFragment.bindPreferenceViews' guarded update) that cannot compile here:
// PreferencesFragment has no bindRootView, and nothing in the tree shows which rows it bound between the prite-to-skip
// switch and the local timeshift switch. It stands here as it is (only the line that moved), out of the build.
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.PreferencesFragment;

final class PreferencesUpdaterUnbuiltKinds {
    // In run, after toggleH.setChecked and before toggleI.
    static void bindRoot(PreferencesFragment fragment, View rootView) {
        fragment.bindRootView(rootView);
    }
}
