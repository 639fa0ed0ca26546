package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.viewmodels.BackupRestoreSourcesViewModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.core.SmbBackupHelper;
import app.core.StoragePickerHelper;
import app.core.StringUtils;
import app.playlist.CloudSyncState;

/**
 * Posted or background task; kind picks the roles of the arguments. Kind 2 lists the backups (SMB
 * or local) for a restore request and posts the result, tagged with the request id, to the view
 * model's status; kind 21 runs the storage picker entry that was chosen.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final boolean flag;
    public final long id;
    public final Object second;
    public final int index;
    public final int kind;

    public DeferredAction(Object target, boolean flag, long id, int kind) {
        this.target = target;
        this.flag = flag;
        this.id = id;
        this.second = null;
        this.index = -1;
        this.kind = kind;
    }

    public DeferredAction(Object target, Object second, int index, int kind) {
        this.target = target;
        this.flag = false;
        this.id = 0L;
        this.second = second;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                BackupRestoreSourcesViewModel viewModel = (BackupRestoreSourcesViewModel) target;
                Context context = viewModel.getApplication();
                boolean smb = flag;
                // For SMB, a missing connection is reported as not configured (isLocked false) so
                // the destination picker opens; a failed listing is reported with no items.
                boolean configured = true;
                boolean failed = false;
                List items = Collections.EMPTY_LIST;
                try {
                    if (smb) {
                        try {
                            SmbBackupHelper.INSTANCE.loadConfig(context, true);
                        } catch (IOException notConfigured) {
                            configured = false;
                        }
                        if (configured) {
                            items = SmbBackupHelper.INSTANCE.listBackups(context);
                        }
                    } else {
                        items = StringUtils.listLinks(context);
                    }
                } catch (Exception e) {
                    failed = true;
                    items = Collections.EMPTY_LIST;
                }
                viewModel.statusLiveData.postValue(new CloudSyncState(id, smb, configured, failed, items));
                break;
            }
            case 21: {
                // The storage picker's chosen entry: its action runs while the screen is alive.
                Context context = (Context) target;
                List actions = (List) second;
                if (StoragePickerHelper.isContextAlive(context) && index >= 0 && index < actions.size()) {
                    ((Runnable) actions.get(index)).run();
                }
                break;
            }
            default:
                // Kind 1 (FilmsRequestRunnable's favourite check) is built, but its work can't be told.
                break;
        }
    }
}
