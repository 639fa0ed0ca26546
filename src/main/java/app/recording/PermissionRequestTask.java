/*
 * Runs one step of a storage-permission flow for an MdbListSyncManager host, with the step chosen
 * by mode. Mode 0 opens the all-files-access settings screen through the host's launcher. Modes 1
 * and 2 report a denied result with no message, and any other mode clears the host's pending
 * request. Results go back through the host's showPermissionResult.
 */
package app.recording;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import sync.MdbListSyncManager;

public final class PermissionRequestTask implements Runnable {
    public final MdbListSyncManager host;
    public final int mode;

    public PermissionRequestTask(MdbListSyncManager privaViaSyncManager, int mode) {
        this.mode = mode;
        this.host = privaViaSyncManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) this.host.fragment;
                Context context = epgFragment.getContext();
                // A null context means the fragment is not attached, so the request is reported as
                // failed without a message string.
                if (context != null) {
                    // The package-specific screen is tried first, addressed by the URI package:
                    // followed by this app's package name; the general all-files screen is the
                    // fallback.
                    List intents = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + context.getPackageName())), new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")});
                    Iterator iterator = intents.iterator();
                    while (iterator.hasNext()) {
                        Intent intent = (Intent) iterator.next();
                        // The first launch that does not throw ends the task. A RuntimeException,
                        // such as no activity handling the action, moves on to the next intent.
                        try {
                            ((ActivityResultLauncher) this.host.launcher).launch(intent);
                            return;
                        } catch (RuntimeException ignored) {
                        }
                    }
                    // Reached only when both launches threw.
                    this.host.showPermissionResult(false, R.string.recording_all_files_permission_denied);
                    return;
                }
                this.host.showPermissionResult(false, null);
                return;
            case 1:
                this.host.showPermissionResult(false, null);
                return;
            case 2:
                this.host.showPermissionResult(false, null);
                return;
            default:
                this.host.pendingRequest = null;
                return;
        }
    }
}
