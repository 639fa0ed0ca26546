/*
 * Receives the result of a storage permission request and reports it to the owning
 * MdbListSyncManager, together with the denial message that fits that request. Mode 0 handles a
 * runtime permission result, which arrives as a Boolean. Any other mode handles the return from
 * the all-files-access settings screen.
 */
package app.recording;

import android.os.Build;
import android.os.Environment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.albevo.wavetvplayer.R;

import sync.MdbListSyncManager;

public final class StoragePermissionCallback implements ActivityResultCallback {
    public final int mode;
    public final MdbListSyncManager owner;

    public StoragePermissionCallback(MdbListSyncManager privaViaSyncManager, int mode) {
        this.mode = mode;
        this.owner = privaViaSyncManager;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        boolean isExternalStorageManager;
        int mode = this.mode;
        MdbListSyncManager privaViaSyncManager = this.owner;
        switch (mode) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Integer valueOf = R.string.recording_storage_permission_denied;
                privaViaSyncManager.showPermissionResult(booleanValue, valueOf);
                return;
            default:
                // throw null raises a NullPointerException when no result was delivered.
                if (((ActivityResult) obj) == null) {
                    throw null;
                }
                // The grant is read from Environment.isExternalStorageManager rather than from the
                // result code; that method needs API 30, so below it the grant is taken as false.
                if (Build.VERSION.SDK_INT < 30) {
                    isExternalStorageManager = false;
                } else {
                    isExternalStorageManager = Environment.isExternalStorageManager();
                }
                privaViaSyncManager.showPermissionResult(isExternalStorageManager, R.string.recording_all_files_permission_denied);
                return;
        }
    }
}
