/*
 * Handles clicks in the restore dialog built from a CloudSyncState: mode 0 resolves the clicked
 * index to a backup Uri, and any other mode posts the next step to the controller's handler.
 */
package app.ui2;

import android.content.DialogInterface;
import android.net.Uri;

import app.core.ChannelLink;
import app.playlist.CloudSyncState;

/** Restore dialog clicks: selected backup (0) or the next source step (other). */
public final class ChannelChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BackupRestoreController owner;
    public final CloudSyncState choices;
    public ChannelChoiceListener(BackupRestoreController owner, CloudSyncState choices, int mode) { this.owner = owner; this.choices = choices; this.mode = mode; }
    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // which indexes choices.items, whose entries must be ChannelLink; the Uri is dropped
            // if the UI can no longer be shown.
            case 0: Uri uri = ((ChannelLink) choices.items.get(which)).uri; BackupRestoreController owner2 = owner; if (owner2.canShowUi()) owner2.onResult.accept(uri); break;
            // Posting defers the step until after this click returns; isActive selects the SMB
            // picker (mode 5 falls to ActionRunnable's default), otherwise the storage chooser.
            default: BackupRestoreController owner3 = owner; owner3.handler.post(choices.isActive ? new ActionRunnable(owner3, 5) : new ActionRunnable(owner3, 1)); break;
        }
    }
}
