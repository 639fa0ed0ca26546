package files;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wavetvplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callbacks.PostedTask;
import app.ui2.CancelListener;
import app.ui2.DialogDismissClickListener;
import app.ui2.FileBrowserUtils;
import app.ui2.FileCallback;
import app.ui2.FileCheckTask;
import ui.DialogUtils;

/**
 * One file-picking session: storage locations, then folders, then a file accepted by the filter.
 * Every listing carries the request number it was started with; answers to older requests are
 * dropped. The chosen file (or the end without one) reaches the callback at most once.
 */
public final class FileBrowser {
    public final Context context;
    public final FileFilter filter;
    public final FileCallback listener;
    public final AtomicBoolean delivered = new AtomicBoolean(false);
    public final CharSequence title;
    public int nextRequestId;

    public FileBrowser(Context context, FileFilter filter, FileCallback callback) {
        this.context = context;
        this.filter = filter;
        this.listener = callback;
        this.title = context.getString(R.string.restore_pick_local_backup_title);
    }

    /** PostedTask reads the filter under this name. */
    public FileFilter getFileFilter() {
        return filter;
    }

    public boolean isCurrentRequest(int requestId) {
        return requestId == nextRequestId && !delivered.get();
    }

    /** A listing may still be shown: it answers the latest request and the screen is alive. */
    public boolean isSelectable(int requestId) {
        return isCurrentRequest(requestId) && FileBrowserUtils.isActivityAlive(context);
    }

    /** Lists the folder off the main thread; the result comes back as a new request. */
    public void openFolder(File folder) {
        int requestId = ++nextRequestId;
        FileBrowserUtils.backgroundExecutor.execute(new PostedTask(this, requestId, folder, 14));
    }

    /** A picked entry: folders are opened, files are checked against the filter and delivered. */
    public void processFile(File file) {
        if (FileBrowserUtils.isReadableDirectory(file)) {
            openFolder(file);
        } else {
            FileBrowserUtils.mainHandler.post(new FileCheckTask(this, file, 2));
        }
    }

    public void onNoLocations() {
        showEmptyState();
    }

    public void showEmptyState() {
        if (!FileBrowserUtils.isActivityAlive(context)) {
            finishWithoutFile();
            return;
        }
        AlertDialog.Builder builder = DialogUtils.createBuilder(context);
        builder.setTitle(title);
        builder.setMessage(R.string.backup_restore_downloads_empty);
        AlertDialog dialog = DialogUtils.buildDialog(
                builder.setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this, 0)), null);
        dialog.setOnCancelListener(new CancelListener(this, 0));
        dialog.show();
    }

    /** A listing that failed: ends the session only when it answered the latest request. */
    public boolean handleFailure(int requestId) {
        return isCurrentRequest(requestId);
    }

    public void onDialogClosed() {
        finishWithoutFile();
    }

    public void finishWithoutFile() {
        if (delivered.compareAndSet(false, true) && FileBrowserUtils.isActivityAlive(context)) {
            listener.onFinished();
        }
    }
}
