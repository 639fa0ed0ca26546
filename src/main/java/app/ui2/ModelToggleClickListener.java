/*
 * Click listener for the backup selection dialog: mode 0 marks every item in the view model
 * selected, and any other mode clears them all. Either way it then calls updateState on the
 * dialog.
 */
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;

public final class ModelToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final BackupSelectionDialog owner;
    public final SettingsBackupSelectionViewModel model;

    public ModelToggleClickListener(BackupSelectionDialog backupSelectionDialog, SettingsBackupSelectionViewModel settingsBackupSelectionViewModel, int i) {
        this.mode = i;
        this.owner = backupSelectionDialog;
        this.model = settingsBackupSelectionViewModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The model is changed first so that updateState reads the new selection.
                this.model.setAllSelected(true);
                this.owner.updateState();
                return;
            default:
                this.model.setAllSelected(false);
                this.owner.updateState();
                return;
        }
    }
}
