/*
 * Fragment lifecycle callbacks whose behaviour is chosen by mode. Mode 0 applies the activity's
 * text font to each fragment view when it is created. Any other mode treats the activity as a
 * SettingsActivity, applies the text size to settings fragments and sets up the nav panel for a
 * visible fragment in the main settings container. Only mode 1 also clears the activity's cached
 * fragment fields when a fragment is destroyed.
 */
package app.epg3;

import android.os.Bundle;
import android.view.View;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment;
import com.albevo.wavetvplayer.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.AppUtils;
import app.core.FontApplier;

public final class GroupSaveAction extends FragmentManager.FragmentLifecycleCallbacks {
    public final int mode;
    public final BaseActivity activity;

    public GroupSaveAction(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        switch (this.mode) {
            case 0 -> {
                final BaseActivity activity = this.activity;
                final int fontId = app.core.AppUtils.getTextFontId(activity);
                FontApplier.applyFontToView(fontId, v);
            }
            default -> {
                // The cast throws ClassCastException unless the activity passed in is a
                // SettingsActivity.
                final SettingsActivity activity = (SettingsActivity) this.activity;
                // Text size reaches only fragments in the two settings containers, and Trakt or
                // PrivaVia fragments nested inside MyWave settings.
                if (f.getId() == R.id.settings_container || f.getId() == R.id.settings_overlay_container || (f.getParentFragment() instanceof MyWaveSettingsFragment && (f instanceof TraktSettingsFragment || f instanceof PrivaViaSettingsFragment))) {
                    app.core.AppUtils.applyTextSize(AppUtils.getTextSizeId(activity), v);
                    // Only a visible fragment in the main container drives the nav panel: the
                    // panel is made visible, then opened only when the fragment is an
                    // ExpandablePanel.
                    if (f.getId() == R.id.settings_container && !f.isHidden()) {
                        boolean isModal = f instanceof app.settings.panel.ExpandablePanel;
                        activity.setNavPanelVisible(true, false);
                        activity.setNavPanelOpen(isModal);
                    }
                }
            }
        }
    }


    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        switch (this.mode) {
            case 1 -> {
                final SettingsActivity activity = (SettingsActivity) this.activity;
                // Each field is cleared only when it holds this exact instance, so a replacement
                // already stored survives; the checks are independent, so a fragment held in two
                // fields clears both.
                if (f == activity.generalFragment) {
                    activity.generalFragment = null;
                }
                if (f == activity.playlistSettingsFragment) {
                    activity.playlistSettingsFragment = null;
                }
                if (f == activity.remoteMappingFragment) {
                    activity.remoteMappingFragment = null;
                }
                if (f == activity.myWaveSettingsFragment) {
                    activity.myWaveSettingsFragment = null;
                }
                if (f == activity.appVersionFragment) {
                    activity.appVersionFragment = null;
                }
            }
            // Every mode other than 1 falls back to the framework's empty default.
            default -> super.onFragmentDestroyed(fm, f);
        }
    }
}
