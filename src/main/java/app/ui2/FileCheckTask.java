/*
 * Kinds 0 and 1 hand the file straight to FileBrowser.processFile. Any other kind checks the file
 * and delivers it to the browser's listener. A file passes only if it is readable and the
 * browser's filter accepts it without throwing; a rejected file ends the flow through
 * finishWithoutFile.
 */
package app.ui2;

import android.content.Context;

import files.FileBrowser;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileCheckTask implements Runnable {
    public final int kind;
    public final FileBrowser callback;
    public final File file;
    public FileCheckTask(FileBrowser callback, File file, int kind) {
        this.kind = kind; this.callback = callback; this.file = file;
    }
    @Override
    public final void run() {
        switch(kind) {
            case 0 :
                callback.processFile(file);
                break;
            case 1 :
                callback.processFile(file);
                break;
            default :
                boolean accepted;
                if (FileBrowserUtils.isReadableFile(file)) {
                    try {
                        // A filter that throws a RuntimeException counts as a rejection, so the
                        // exception never escapes the runnable.
                        accepted = callback.filter.accept(file);
                    } catch (RuntimeException e) {
                        accepted = false;
                    }
                } else {
                    accepted = false;
                }
                // compareAndSet flips delivered from false to true just once, so if several checks
                // race, only the first accepted file reaches onFileReady. The flag is set before
                // the liveness check, so when the activity is gone, nothing is delivered and
                // delivered still ends up true.
                if (!accepted) {
                    callback.finishWithoutFile();
                } else if (callback.delivered.compareAndSet(false, true)
                        && FileBrowserUtils.isActivityAlive(callback.context)) {
                    callback.listener.onFileReady(file);
                }
                break;
        }

    }
}
