// Statements of PreferencesFragment that cannot compile here: they call members that exist nowhere in the tree
// (StringUtils.ensureBackupSchedule, AppUtils.resetPremiumPreferences,
// and the fragment's setupFocusNavigation, refreshCoreSummaries, refreshBackupRows, refreshSecurityRows,
// refreshPlayerRows, refreshLockState, refreshInterfaceSection, refreshPlaybackSection, refreshBackupSection,
// refreshDisplaySection, updateRowVisibility), and nothing in the tree shows which rows or values they handled. The
// backup-access (premium) check of bindPreferenceViews moved with both branches it chose between, word for word.
// They stand here as they are (only the lines that moved), out of the build.
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.View;

import app.core.AppUtils;
import app.core.StringUtils;

import account.SessionManager;
import trakt.sync.TraktAuthStore;
import util.SettingsUtils;

final class PreferencesFragmentUnbuiltKinds {
    // In onCreateView, first statement of the try block before BackupWorker.schedule.
    static void scheduleBackups(PreferencesFragment self) {
            // Both calls share one try block. If the first throws, the second is skipped and the
            // screen still finishes building.
            StringUtils.ensureBackupSchedule(requireContext());
    }

    // In onCreateView, after addSections(this.loaderState).
    static void focusNavigation(PreferencesFragment self, View view) {
        // Focus navigation is set up after addSections, so the sections it links are already
        // registered on the panel.
        setupFocusNavigation(view, this.loaderState);
    }

    // In onResume: the first after refreshAutoStartOnWake(false); the next two after refreshVodNewContentRow(root);
    // the last after the player focus labels' image.
    static void onResumeRefreshes(PreferencesFragment self, View root) {
        this.refreshCoreSummaries();
            this.refreshBackupRows(root);
            this.refreshSecurityRows(root);
            this.refreshPlayerRows(root);
    }

    // In bindPreferenceViews, after playerSettings is read.
    static void bindAccessAndLock(PreferencesFragment self, Context context, View view, boolean hasBackupAccess) {
		// Without backup access the premium preferences are reset on every bind. With access, a
		// sync starts for the active user when Trakt is connected.
		if (!hasBackupAccess) {
			AppUtils.resetPremiumPreferences(context);
		} else {
			try {
				long userId = SessionManager.getInstance(context).getActiveUserId();
				if (userId > 0L && new TraktAuthStore(context).hasToken(userId)) {
					SettingsUtils.startSync(userId, context, false);
				}
			} catch (Exception ignored) {
			}
		}
		refreshLockState(view);
    }

    // At the end of bindPreferenceViews: the four section refreshes around refreshVodNewContentRow(view), and
    // updateRowVisibility after the font pass.
    static void bindSections(PreferencesFragment self, View view) {
		refreshInterfaceSection(view);
		refreshPlaybackSection(view);
		refreshBackupSection(view);
		refreshDisplaySection(view);
		updateRowVisibility();
    }
}
