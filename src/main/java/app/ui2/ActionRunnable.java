/*
 * Runs one of the backup/restore steps on a BackupRestoreController, chosen by the mode fixed at
 * construction. Instances are posted to the controller's handler or passed as dialog and picker
 * actions, so a step runs only when run is invoked. Every path reaches the UI only after canShowUi
 * passes, either here or inside the controller method it calls.
 */
package app.ui2;

import app.ui.DispatchingConsumer;
import app.core.AppUtils;
import app.core.ChannelBridge;
import app.onboarding.callbacks.BackupFileFilter;

/** Deferred backup/restore steps: restore listing (0/2/3), storage chooser (1), done or file browser (4), SMB destination picker (other). */
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final BackupRestoreController owner;
    public ActionRunnable(BackupRestoreController owner, int mode) { this.owner = owner; this.mode = mode; }
    @Override public final void run() {
        switch (mode) {
            case 0: owner.startRestoreListing(true); break;
            // The mode-4 instance given as the picker's second action means this path ends in
            // onDone or the backup file listing.
            case 1: if (owner.canShowUi()) AppUtils.showStoragePicker(owner.activity, false, new DispatchingConsumer(owner, 1), new ActionRunnable(owner, 4)); break;
            case 2: owner.startRestoreListing(false); break;
            case 3: owner.startRestoreListing(true); break;
            // When onDone is set, it replaces the file listing entirely.
            case 4: if (owner.canShowUi()) { Runnable runnable = owner.onDone; if (runnable != null) runnable.run(); else if (owner.canShowUi()) FileBrowserUtils.listFilesAsync(owner.activity, new BackupFileFilter(1), new ChannelBridge(owner, 12)); } break;
            // Any mode outside 0 to 4 ends here; ChannelChoiceListener uses 5 to reach it.
            default: owner.showBackupDestinationPicker(); break;
        }
    }
}
