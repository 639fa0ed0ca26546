/*
 * Handles dialog button presses on the preferences screen, with kind selecting the action. The
 * actions are: request the overlay permission for auto start on device wake, request storage or
 * all-files access, clear a pending action, open the subscription screen, or post a
 * PreferencesAction. Permission screens are opened through the fragment's ActivityResultLaunchers.
 * If the app-specific settings intent cannot be launched, the code tries a general one. If that
 * also fails, it clears the pending state, shows a toast and moves focus back.
 */
package app.epg3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.callbacks.ViewActionRunnable;
import app.core.AutoWakeManager;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;

import java.util.Objects;

public final class PreferencesDialogListener implements DialogInterface.OnClickListener {

    public final PreferencesFragment fragment;
    public final int kind;

    public PreferencesDialogListener(PreferencesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferencesFragment fragment = this.fragment;

        switch(kind) {
            case 0:
                ActivityResultLauncher activityLauncher = fragment.cloudSyncLauncher;
                if(fragment.isAdded()) {
                    Context context = fragment.requireContext();

                    SharedPreferences.Editor editor = AutoWakeManager.getPrefs(context).edit();
                    // The pending flag is written before the launch, so it is already set whenever
                    // the settings screen returns.
                    editor.putBoolean("auto_start_on_device_wake_permission_pending", true);
                    editor.apply();

                    // The package URI opens this app's own permission entry. The fallback intent
                    // has no data and opens the general list.
                    Uri overlayPermissionUri = Uri.parse("package:" + context.getPackageName());
                    Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlayPermissionUri);
                    try {
                        activityLauncher.launch(overlayIntent);
                    } catch (ActivityNotFoundException | SecurityException exception) {
                        Intent fallbackIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");

                        try {
                            activityLauncher.launch(fallbackIntent);
                        } catch (ActivityNotFoundException | SecurityException ignored) {
                            // When neither intent launches, auto start is turned off and the
                            // toggle unchecked, so the switch matches the saved setting.
                            AutoWakeManager.setAutoStart(context, false);
                            fragment.setToggleChecked(false);

                            PlaylistUtils.makeToast(context, R.string.prefs_auto_wake_permission_unavailable, Toast.LENGTH_LONG).show();

                            View autoWakeLayout = fragment.autoWakeLayout;
                            // The follow-up runnable is posted only while the layout is attached
                            // to a window.
                            if(autoWakeLayout != null && autoWakeLayout.isAttachedToWindow()) {
                                View currentView = fragment.autoWakeLayout;
                                Objects.requireNonNull(currentView);
                                currentView.post(new ViewActionRunnable(currentView, 12));
                            }
                        }
                    }
                }

                return;
            case 1:
                try {
                    // A RuntimeException from the launch clears the pending action, shows a toast
                    // and returns focus to the backup destination.
                    fragment.pickImageLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                } catch (RuntimeException errorException) {
                    fragment.pendingAction = null;

                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.recording_storage_permission_denied, Toast.LENGTH_LONG).show();

                    fragment.focusBackupDestination();
                }

                return;
            case 2:
                // Dismissing without granting clears the pending action and refocuses, as the
                // failure path above does.
                fragment.pendingAction = null;
                fragment.focusBackupDestination();
                return;
            case 3:
                // The action is posted to the main handler rather than run inside the dialog
                // callback.
                fragment.mainHandler.post(new PreferencesAction(fragment, 21));
                return;
            case 4:
                if(fragment.isAdded()) {
                    Intent upsellIntent = new Intent(fragment.requireContext(), com.albevo.wave_iptv.ui.activities.SubscriptionActivity.class);

                    try {
                        fragment.startActivity(upsellIntent);
                    } catch (ActivityNotFoundException ignored) {
                        PlaylistUtils.makeToast(fragment.requireContext(), R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show();
                    }
                }

                return;
            case 5:
                if(fragment.isAdded()) {
                    // All-files access exists only from API 30, so on older versions there is
                    // nothing to request, and only the pending action is cleared.
                    if(Build.VERSION.SDK_INT < 30) {
                        fragment.pendingAllFilesAction = null;
                        return;
                    }

                    Uri allFilesPermissionUri = Uri.parse("package:" + fragment.requireContext().getPackageName());
                    Intent[] allFilesIntents = new Intent[]{
                            new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", allFilesPermissionUri),
                            new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
                    };

                    // The app-specific screen is tried first, then the general one; the method
                    // returns after the first launch that does not throw.
                    for(Intent allFilesIntent : allFilesIntents) {
                        try {
                            fragment.notificationPermissionLauncher.launch(allFilesIntent);
                            return;
                        } catch (RuntimeException runtimeException) {
                        }
                    }

                    // This point is reached only when both intents failed to launch.
                    fragment.pendingAllFilesAction = null;
                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.recording_all_files_permission_denied, Toast.LENGTH_LONG).show();

                    fragment.focusBackupDestination();
                } else {
                    fragment.pendingAllFilesAction = null;
                }

                return;
            default:
                // Any other kind clears the pending all-files action and returns focus to the
                // backup destination.
                fragment.pendingAllFilesAction = null;
                fragment.focusBackupDestination();
        }
    }
}
