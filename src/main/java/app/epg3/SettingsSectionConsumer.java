/*
 * Handles a settings navigation shortcut and opens a section only when the activity accepts
 * shortcuts and focus is still on this nav item. The cloud sync item also needs premium access.
 * The my-wave item needs premium or Simkl sign-in, and other items need nothing more. The long
 * value is passed unchanged to EpgTaskRunnable, which receives all the section data. When any
 * check fails, the fader is reset and focus restored.
 */
package app.epg3;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wavetvplayer.R;

import playlistui.ViewFader;
import app.core.AppUtils;

import java.util.function.LongConsumer;

public final class SettingsSectionConsumer implements LongConsumer {
    public final SettingsActivity activity;
    public final int navId;
    public final ViewFader fader;
    public final String sectionKey;
    /**
     * Holds the Fragment passed to showFragment and to EpgTaskRunnable.
     */
    public final androidx.fragment.app.Fragment fragmentManager;
    public final String fragmentTag;

    public SettingsSectionConsumer(SettingsActivity settingsActivity, int navId, ViewFader viewFader, String sectionKey, androidx.fragment.app.Fragment fragment, String fragmentTag) {
        this.activity = settingsActivity;
        this.navId = navId;
        this.fader = viewFader;
        this.sectionKey = sectionKey;
        this.fragmentManager = fragment;
        this.fragmentTag = fragmentTag;
    }

    @Override
    public final void accept(long j) {
        SettingsActivity settingsActivity = this.activity;
        if (settingsActivity.canHandleFocusShortcut()) {
            int navId = this.navId;
            // Comparing the current focus with navId drops a shortcut whose nav item has already
            // lost focus.
            if (settingsActivity.menuIdForView(settingsActivity.getCurrentFocus()) == navId
                    && (navId == R.id.nav_cloud_sync ? AppUtils.hasPremiumAccessSafe(settingsActivity)
                    : navId != R.id.nav_my_wave_settings || AppUtils.hasPremiumAccessSafe(settingsActivity) || settingsActivity.isSimklAuthenticated())) {
                // The tag is set before showFragment, so the activity already records the new
                // section while the fragment is shown.
                settingsActivity.currentFragmentTag = this.sectionKey;
                settingsActivity.showFragment(this.fragmentManager, new EpgTaskRunnable(settingsActivity, this.fragmentManager, this.fader, j, this.fragmentTag, this.sectionKey, navId));
                return;
            }
        }
        // Reached on every failed check, undoing the fade and returning focus to where the helper
        // left it.
        this.fader.reset();
        settingsActivity.focusHelper.restoreFocus();
    }
}
