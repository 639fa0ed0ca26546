/*
 * Opens a system file or folder picker, or explains that none is available. openPicker offers each
 * picker option found by AppUtils to the caller's consumer and stops at the first one that does
 * not throw. It runs the fallback or shows a toast when none is accepted. showPickerDialog builds
 * an explanatory dialog whose positive button label and message depend on whether a picker exists,
 * whether a fallback is given and which app is named. isContextAlive walks wrapper contexts to
 * find an Activity that is still running.
 */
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

public abstract class StoragePickerHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns silently when the context has no live Activity. Options are tried in query order,
     * and a RuntimeException from the consumer moves on to the next one. An empty list goes
     * straight to the fallback or the toast.
     */
    public static void openPicker(Context context, boolean directory, Consumer onSelected, Runnable fallback) {
        if (!isContextAlive(context)) {
            return;
        }
        ArrayList options = AppUtils.queryFileChooserApps(context, directory, true);
        int j = 0;
        int i = options.size();
        while (j < i) {
            PickerOption choice = (PickerOption) options.get(j);
            j += 1;
            try {
                onSelected.accept(choice.target);
                return;
            } catch (RuntimeException localRuntimeException) {
            }
        }
        if (fallback != null) {
            fallback.run();
            return;
        }
        PlaylistUtils.makeToast(context, R.string.storage_system_picker_unavailable, 1).show();
    }

    public static void showPickerDialog(Context context, boolean directory, CharSequence appLabel, Consumer onSelected, Runnable fallback, boolean notExported) {
        boolean noPickerApp = AppUtils.queryFileChooserApps(context, directory, true).isEmpty();
        boolean hasPickerApp = !noPickerApp;
        int positiveLabelRes;
        int messageRes;
        String message;
        // The positive button reads system picker when one exists, browse device when only the
        // fallback exists, and OK otherwise.
        if (!noPickerApp) {
            positiveLabelRes = R.string.storage_system_picker;
        } else if (fallback != null) {
            positiveLabelRes = R.string.storage_browse_device;
        } else {
            positiveLabelRes = android.R.string.ok;
        }
        // Without an app label the message is a general no-manager text. With a label the text is
        // formatted with it. For example, a directory request that is exported gives
        // storage_manager_no_folder with the label filled in.
        if (appLabel == null) {
            if (directory) {
                messageRes = R.string.storage_no_directory_managers;
            } else {
                messageRes = R.string.storage_no_file_managers;
            }
            message = context.getString(messageRes);
        } else {
            if (directory) {
                if (notExported) {
                    messageRes = R.string.storage_manager_files_only;
                } else {
                    messageRes = R.string.storage_manager_no_folder;
                }
            } else {
                messageRes = R.string.storage_manager_no_file;
            }
            message = context.getString(messageRes, new Object[]{appLabel});
        }
        AlertDialog.Builder builder = DialogUtils.createBuilder(context);
        builder.setTitle(R.string.storage_choose_app);
        builder.setMessage(message);
        DialogUtils.buildDialog(builder
                .setPositiveButton(positiveLabelRes, new ActionClickListener(context, hasPickerApp, directory, onSelected, fallback))
                .setNegativeButton(android.R.string.cancel, null), null).show();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, which counts as alive only when
     * it is neither finishing nor destroyed. A chain that ends in a non-wrapper context, such as
     * an application context, gives false. A wrapper whose base context is itself also gives
     * false, which stops the loop.
     */
    public static boolean isContextAlive(Context context) {
        while (context instanceof ContextWrapper) {
            if ((context instanceof Activity)) {
                Activity activity = (Activity) context;
                return (!activity.isFinishing()) && (!activity.isDestroyed());
            }
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                return false;
            }
            context = baseContext;
        }
        return false;
    }
}
