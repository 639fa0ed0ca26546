/*
 * Click handler for three preference toggles of a preferences fragment, chosen by mode: player
 * focus labels, the watched-movies badge and the TV all group. Each click reads the current flag,
 * writes its negation with apply() and shows or hides the icon to match. The badge and all-group
 * toggles first require an active premium; without it they show an error message built from that
 * toggle's string.
 */
package app.epg3;

import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.core.AppUtils;
import app.core.StringUtils;
import app.groupmenu.GroupMenuCache;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PreferencesClickListener3 implements View.OnClickListener {

	public final int mode;
	public final PreferencesFragment fragment;
	public final ImageView icon;

	public PreferencesClickListener3(PreferencesFragment fragment, ImageView icon, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		int mode = this.mode;
		PreferencesFragment fragment = this.fragment;
		ImageView icon = this.icon;
		switch (mode) {
			case 0: {
				boolean enabled = !AppUtils.isPlayerFocusLabelsEnabled(fragment.requireContext());
				// The value is read through AppUtils but written straight to IPTVPrefs, so the
				// toggle flips only if both use this file and key.
				fragment.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("player_focus_labels_enabled", enabled).apply();
				PreferencesFragment.setImageVisible(icon, enabled);
				break;
			}
			case 1: {
				if (!fragment.isPremiumActive()) {
				fragment.showErrorMessage(fragment.getString(R.string.prefs_watched_badge_title));
			} else {
				// A missing key counts as true, so the first click turns the badge off.
				boolean enabled = !StringUtils.getPrefs(fragment.requireContext()).getBoolean("watched_movies_badge_enabled", true);
				StringUtils.getPrefs(fragment.requireContext()).edit().putBoolean("watched_movies_badge_enabled", enabled).apply();
				PreferencesFragment.setImageVisible(icon, enabled);
			}
			break;
			}
			default: {
				if (!fragment.isPremiumActive()) {
					fragment.showErrorMessage(fragment.getString(R.string.prefs_tv_group_all));
				} else {
					boolean enabled = !AppUtils.isTvAllGroupEnabled(fragment.requireContext());
					fragment.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", 0).edit().putBoolean("tv_all_group_enabled", enabled).apply();
					PreferencesFragment.setImageVisible(icon, enabled);
					// After the group flag changes, the group menu cache is invalidated and a
					// local broadcast tells registered receivers that group visibility changed;
					// apply() has already updated the in-memory preferences by then.
					NetworkWarmer.warmUp();
					GroupMenuCache.getInstance(fragment.requireContext()).invalidateAll();
					LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
				}
				break;
			}
		}
	}
}
