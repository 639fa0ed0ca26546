/*
 * Lists recording folders in two steps. Kind 0 collects all recording directories, drops
 * unreadable ones and posts the result to the main handler as a PostedTask. If collecting throws,
 * kind 0 posts this task again as kind 1. Kind 1 asks the browser to handle the failure at the
 * position and ends the flow without a file when that returns true.
 */
package app.ui2;

import android.content.Context;

import app.callbacks.PostedTask;
import files.FileBrowser;
import app.recording.RecordingUtils;

import java.io.File;
import java.util.ArrayList;

public final class RefreshFilesTask implements Runnable {
    public final FileBrowser callback;
    public final int position; public final int kind;
    @Override public final void run() {
        switch (kind) {
            case 0 :
                ArrayList<File> dirs;
                try {
                    // Copied into a new list so the removals below never alter the collection
                    // RecordingUtils returned.
                    dirs = new ArrayList<>(RecordingUtils.getAllRecordingDirs(callback.context));
                } catch (RuntimeException exception) {
                    // The failure is reported on the main handler by reposting as kind 1 with the
                    // same browser and position, and nothing is posted for this run.
                    FileBrowserUtils.mainHandler.post(new RefreshFilesTask(callback, position, 1));
                    return;
                }
                // Walks backwards so that removing index i leaves the indices still to visit
                // unchanged. With three dirs where only index 1 is unreadable, 2 is kept, 1 is
                // removed, and 0 still names the first dir.
                for (int i = dirs.size() - 1; i >= 0; i--) {
                    if (!FileBrowserUtils.isReadableDirectory(dirs.get(i))) {
                        dirs.remove(i);
                    }
                }
                FileBrowserUtils.mainHandler.post(new PostedTask(callback, position, dirs, 15));
                break;
            default :
                if (callback.handleFailure(position)) {
                    callback.finishWithoutFile();
                }

                break;
        }

    }
    public RefreshFilesTask(FileBrowser callback, int position, int kind) {
        this.kind = kind;
        this.callback = callback; this.position = position;
    }
}
