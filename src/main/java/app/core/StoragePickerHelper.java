package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.function.Consumer;

import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

/**
 * Opens a system file or folder chooser, with a fallback when none can be used.
 */
public abstract class StoragePickerHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void openPicker(Context paramContext, boolean paramBoolean, Consumer paramConsumer, Runnable paramRunnable) {
        // Does nothing when no live Activity is found behind the context.
        if (!isContextAlive(paramContext)) {
            return;
        }
        // Candidates are tried in order. The first one the consumer accepts without a
        // RuntimeException ends the loop.
        ArrayList localList = AppUtils.queryFileChooserApps(paramContext, paramBoolean, true);
        int j = 0;
        int i = localList.size();
        while (j < i) {
            PickerOption choice = (PickerOption) localList.get(j);
            j += 1;
            try {
                paramConsumer.accept(choice.target);
                return;
            } catch (RuntimeException localRuntimeException) {
            }
        }
        // Reached when the list is empty or every candidate threw. The fallback takes priority
        // over the toast.
        if (paramRunnable != null) {
            paramRunnable.run();
            return;
        }
        PlaylistUtils.makeToast(paramContext, R.string.storage_system_picker_unavailable, 1).show();
    }

    public static void showPickerDialog(Context paramContext, boolean paramBoolean1, CharSequence paramCharSequence, Consumer paramConsumer, Runnable paramRunnable, boolean paramBoolean2) {
        boolean noPickerApp = AppUtils.queryFileChooserApps(paramContext, paramBoolean1, true).isEmpty();
        boolean hasPickerApp = !noPickerApp;
        int positiveLabelRes;
        int messageRes;
        String message;
        // The button label is the system picker when one exists, otherwise browse-device when a
        // fallback exists, otherwise plain OK.
        if (!noPickerApp) {
            positiveLabelRes = R.string.storage_system_picker;
        } else if (paramRunnable != null) {
            positiveLabelRes = R.string.storage_browse_device;
        } else {
            positiveLabelRes = android.R.string.ok;
        }
        // Without a name a generic message is used; a given name is passed as the format argument.
        if (paramCharSequence == null) {
            if (paramBoolean1) {
                messageRes = R.string.storage_no_directory_managers;
            } else {
                messageRes = R.string.storage_no_file_managers;
            }
            message = paramContext.getString(messageRes);
        } else {
            if (paramBoolean1) {
                if (paramBoolean2) {
                    messageRes = R.string.storage_manager_files_only;
                } else {
                    messageRes = R.string.storage_manager_no_folder;
                }
            } else {
                messageRes = R.string.storage_manager_no_file;
            }
            message = paramContext.getString(messageRes, new Object[]{paramCharSequence});
        }
        AlertDialog.Builder localDialogBuilder = DialogUtils.createBuilder(paramContext);
        localDialogBuilder.setTitle(R.string.storage_choose_app);
        localDialogBuilder.setMessage(message);
        DialogUtils.buildDialog(localDialogBuilder
                .setPositiveButton(positiveLabelRes, new ActionClickListener(paramContext, hasPickerApp, paramBoolean1, paramConsumer, paramRunnable))
                .setNegativeButton(android.R.string.cancel, null), null).show();
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. A wrapper whose base is itself
     * stops the walk so it cannot loop forever.
     */
    public static boolean isContextAlive(Context paramContext) {
        while (paramContext instanceof ContextWrapper) {
            if ((paramContext instanceof Activity)) {
                Activity activity = (Activity) paramContext;
                return (!activity.isFinishing()) && (!activity.isDestroyed());
            }
            Context localContext = ((ContextWrapper) paramContext).getBaseContext();
            if (localContext == paramContext) {
                return false;
            }
            paramContext = localContext;
        }
        return false;
    }
}
