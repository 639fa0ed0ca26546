/*
 * Runs one step of the backup flow of a preferences fragment, picked by mode. Mode 0 checks
 * whether a backup is blocked and, if not, asks for storage permission on the backup path, handing
 * over a new task in mode 1 to continue. Mode 1 shows the dialog that chooses what to back up.
 * Mode 3 runs a guarded action with mode 5 as its continuation, and modes 2, 4 and 5 set the pin
 * lock setting to false. Modes 6, 7 and any other value refresh the last-backup label before
 * reporting cancellation, a premium requirement or a blocked update.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks2.ShowHandler;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import androidx.appcompat.app.AlertDialog;
import app.sports.SportsDismissListener;
import ui.DialogUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class BackupChoiceTask implements Runnable {

	public final int mode;
	public final PreferencesFragment fragment;
	public final SharedPreferences preferences;

public BackupChoiceTask(PreferencesFragment fragment, SharedPreferences preferences, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.preferences = preferences;
	}

	@Override
	public void run() {
		PreferencesFragment f = fragment;
		SharedPreferences prefs = preferences;
		switch (mode) {
			case 0:
				// Continues only when the blocked check returns false; the permission request gets
				// a mode 1 task, so the choice dialog opens from the permission step rather than
				// from here.
				if (!f.showBackupBlockedMessageIfRunning()) {
				f.requestStoragePermission(StringUtils.getBackupPath(f.requireContext()), new BackupChoiceTask(f, prefs, 1));
			}
			break;
			case 1: {
				if (!f.isAdded()) {
				break;
			}
			TextView tvBackupStatus = f.getBackupStatusView();
			// The fragment may have been detached while permission was pending, so the dialog is
			// built only if it is still added, no backup is running and the blocked check returns
			// false.
			if (f.backupRunning || !f.isAdded() || f.showBackupBlockedMessageIfRunning()) {
			break;
		}
		LayoutInflater inflater = LayoutInflater.from(DialogUtils.createThemedDialog(0, f.requireContext()));
		View choiceView = inflater.inflate(R.layout.dialog_backup_content_choice, null);
		View fastChoice = choiceView.findViewById(R.id.backupChoiceFast);
		View completeChoice = choiceView.findViewById(R.id.backupChoiceComplete);
		View settingsChoice = choiceView.findViewById(R.id.backupChoiceSettings);
		DialogUtils.stylePanels(fastChoice, R.id.tvBackupFastChoiceTitle);
		DialogUtils.stylePanels(completeChoice, R.id.tvBackupCompleteChoiceTitle);
		DialogUtils.stylePanels(settingsChoice, R.id.tvBackupSettingsChoiceTitle);
		// One-element arrays give the listeners a mutable flag cell that outlives this method;
		// each starts false.
		final boolean[] selectEpg = new boolean[] { false };
		final boolean[] selectEpgRecordings = new boolean[] { false };
		final boolean[] exportToDefaultDirectory = new boolean[] { false };
		AlertDialog.Builder builder = f.getBackupPreferences();
		builder.setTitle(R.string.prefs_backup_content_choice_title);
		builder.setView(choiceView);
		AlertDialog dialog = DialogUtils.buildDialog(builder, new ShowHandler(settingsChoice, fastChoice, 10));
		fastChoice.setOnClickListener(new FlagSetClickListener(selectEpg, selectEpgRecordings, dialog, 0));
		completeChoice.setOnClickListener(new FlagSetClickListener(selectEpg, selectEpgRecordings, dialog, 1));
		// The settings choice receives exportToDefaultDirectory in the slot where the other two
		// choices get selectEpgRecordings.
		settingsChoice.setOnClickListener(new FlagSetClickListener(selectEpg, exportToDefaultDirectory, dialog, 2));
		// The dismiss listener is given the same three arrays and the status label, and it is
		// attached before show().
		DialogUtils.setDismissCallback(dialog, new SportsDismissListener(f, selectEpg, exportToDefaultDirectory, prefs, tvBackupStatus, selectEpgRecordings, 1));
		dialog.show();
		break;
			}
			case 3:
				// Only a true result from runGuardedAction sets the pin lock setting to true here;
				// the mode 5 task handed over sets it to false.
				if (f.runGuardedAction(null, new BackupChoiceTask(f, prefs, 5))) {
				f.setPinLockSetting(prefs, true);
			}
			break;
			case 6: {
				TextView tvBackupStatus = f.getBackupStatusView();
			// The status label may be absent, so the last backup time is refreshed only when it
			// exists, and the toast follows either way.
			if (tvBackupStatus != null) {
			f.showLastBackupTime(tvBackupStatus, prefs);
		}
		PlaylistUtils.makeToast(f.requireContext(), R.string.settings_backup_cancelled, Toast.LENGTH_SHORT).show();
		break;
			}
			case 7: {
				TextView tvBackupStatus = f.getBackupStatusView();
			if (tvBackupStatus != null) {
			f.showLastBackupTime(tvBackupStatus, prefs);
		}
		f.showPremiumRequiredDialog();
		break;
			}
			case 2:
			case 4:
			case 5:
				f.setPinLockSetting(prefs, false);
			break;
			// Any mode outside 0 to 7 lands here and shows the blocked-update message with
			// LENGTH_LONG.
			default: {
				TextView tvBackupStatus = f.getBackupStatusView();
			if (tvBackupStatus != null) {
			f.showLastBackupTime(tvBackupStatus, prefs);
		}
		PlaylistUtils.makeToast(f.requireContext(), R.string.prefs_backup_blocked_update_running, Toast.LENGTH_LONG).show();
		break;
			}
		}
	}
}
