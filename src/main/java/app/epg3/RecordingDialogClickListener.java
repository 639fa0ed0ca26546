/*
 * Dialog button handler for the TV recording editor, with kind picking the action: dismiss and
 * finish the editor, request the write-storage permission, clear afterSettleAction, open an
 * all-files access settings screen, or clear pendingPermissionAction. Only the settings path can
 * keep pendingPermissionAction set, and only when a launch succeeds.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

public final class RecordingDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TvRecordingEditorActivity activity;

    public RecordingDialogClickListener(TvRecordingEditorActivity tvRecordingEditorActivity, int kind) {
        this.kind = kind;
        this.activity = tvRecordingEditorActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i2 = this.kind;
        TvRecordingEditorActivity tvRecordingEditorActivity = this.activity;
        switch (i2) {
            case 0:
                int i3 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                dialogInterface.dismiss();
                tvRecordingEditorActivity.finish();
                return;
            case 1:
                tvRecordingEditorActivity.allFilesAccessLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            case 2:
                tvRecordingEditorActivity.afterSettleAction = null;
                return;
            case 3:
                // The all-files access settings actions exist from API 30; on older versions the
                // pending action is simply dropped.
                if (Build.VERSION.SDK_INT >= 30) {
                    int i4 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                    // The app-specific screen, addressed with a package: URI, is tried first, and
                    // the general all-apps screen second.
                    List listOf = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + tvRecordingEditorActivity.getPackageName())), new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")});
                    Iterator it = listOf.iterator();
                    while (it.hasNext()) {
                        // A RuntimeException from launch, such as ActivityNotFoundException when
                        // no activity handles the intent, moves on to the next intent; the first
                        // success returns and leaves pendingPermissionAction in place.
                        try {
                            tvRecordingEditorActivity.fallbackPickerLauncher.launch((Intent) it.next());
                            return;
                        } catch (RuntimeException unused) {
                        }
                    }
                    // Reached only when both intents fail: the pending action is dropped and a
                    // denied toast is shown.
                    tvRecordingEditorActivity.pendingPermissionAction = null;
                    PlaylistUtils.makeToast(tvRecordingEditorActivity, R.string.recording_all_files_permission_denied, 0).show();
                    return;
                }
                tvRecordingEditorActivity.pendingPermissionAction = null;
                return;
            default:
                tvRecordingEditorActivity.pendingPermissionAction = null;
                return;
        }
    }
}
