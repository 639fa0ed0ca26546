/*
 * Static helpers for choosing files and folders from dialogs. The checks turn runtime errors into
 * false and confirm that the context still belongs to a live activity before anything is shown.
 * showFolderPicker builds a list dialog of the current folder, its readable parent and its
 * filtered, sorted children, and hands the chosen row to FilePickAction. listFilesAsync runs a
 * FileBrowser refresh on one shared background thread.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.NamedThreadFactory;
import app.onboarding.callbacks.BackupFileFilter;
import files.FileBrowser;
import androidx.appcompat.app.AlertDialog;
import ui.DialogUtils;

public abstract class FileBrowserUtils {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single named worker thread, so refreshes run one at a time in submission order.
     */
    public static final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("RestoreFileBrowser", new AtomicInteger()));

    /**
     * Empty files count as unreadable. A SecurityException from a File call is a RuntimeException
     * and is mapped to false.
     */
    public static boolean isReadableFile(File file) {
        try {
            return file != null && file.exists() && file.isFile() && file.canRead() && file.length() > 0L;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static boolean isReadableDirectory(File dir) {
        try {
            return dir != null && dir.exists() && dir.isDirectory() && dir.canRead();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached. Application or other
     * non-activity contexts yield false, so no dialog is shown for them.
     */
    public static boolean isActivityAlive(Context context) {
        Context current = context;
        // The Activity check stops the loop early, because an Activity is itself a ContextWrapper.
        while (current instanceof android.content.ContextWrapper && !(current instanceof Activity)) {
            current = ((android.content.ContextWrapper) current).getBaseContext();
        }
        if (!(current instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) current;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showFolderPicker(Context context, File dir, androidx.leanback.app.p_2 fragmentHolder) {
        if (!isActivityAlive(context)) {
            return;
        }
        // For an unreadable folder no picker appears; instead the preferences fragment behind the
        // holder runs its deferred load, but only if it is still added.
        if (!isReadableDirectory(dir)) {
            PreferencesFragment fragment = (PreferencesFragment) fragmentHolder.target;
            if (fragment.isAdded()) {
                fragment.runDeferredLoad();
            }
            return;
        }

        ArrayList<File> items = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Index 0 is always the current folder, and index 1 is the parent when it is readable, so
        // items and labels stay aligned row by row.
        items.add(dir);
        labels.add(context.getString(R.string.recording_editor_folder_browser_select_current) + "\n" + dir.getAbsolutePath());

        File parent = dir.getParentFile();
        if (isReadableDirectory(parent)) {
            items.add(parent);
            labels.add(context.getString(R.string.recording_editor_folder_browser_parent) + "\n" + parent.getAbsolutePath());
        }

        // If listing throws, children stays null and the dialog shows only the current and parent
        // rows.
        File[] children = null;
        try {
            children = dir.listFiles(new BackupFileFilter(2));
        } catch (RuntimeException ignored) {
        }
        if (children != null) {
            // Only the children are sorted, and they are appended after the fixed rows, so the
            // current and parent entries stay on top.
            Arrays.sort(children, new androidx.media3.datasource.cache.DispatchingOrderComparator(13));
            for (File child : children) {
                items.add(child);
                labels.add(child.getName() + "\n" + child.getAbsolutePath());
            }
        }

        AlertDialog.Builder b = DialogUtils.createBuilder(context);
        b.setTitle(R.string.prefs_backup_destination_choose_folder);
        // items and labels are index-aligned, so a clicked row index maps to the matching File.
        b.setItems(labels.toArray(new String[0]), new FilePickAction(items, fragmentHolder, context));
        b.setNegativeButton(android.R.string.cancel, new PreferencesClickListener(fragmentHolder, 1));
        DialogUtils.buildDialog(b, null).show();
    }

    /**
     * Run the given FileFilter traversal off the main thread.
     */
    public static void listFilesAsync(Context context, FileFilter filter, FileCallback callback) {
        if (!isActivityAlive(context)) {
            return;
        }

        // Each call builds a new browser and bumps its request id before creating the task, so the
        // task carries the id of this request.
        FileBrowser browser = new FileBrowser(context, filter, callback);
        int requestId = ++browser.nextRequestId;
        RefreshFilesTask task = new RefreshFilesTask(browser, requestId, 0);
        backgroundExecutor.execute(task);
    }

}
