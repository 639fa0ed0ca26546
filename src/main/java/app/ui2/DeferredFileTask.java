/*
 * Opens the folder picker through FileBrowserUtils.showFolderPicker for the stored context,
 * starting file and callback when run. As a Runnable, it can be posted to open the picker later,
 * and every kind value takes that same path.
 */
package app.ui2;

import android.content.Context;

import java.io.File;

public final class DeferredFileTask implements Runnable {
    public final Context context; public final File file; public final androidx.leanback.app.p_2 callback; public final int kind;
    public DeferredFileTask(Context context, File file, androidx.leanback.app.p_2 callback, int kind) {
        this.kind = kind; this.context = context; this.file = file; this.callback = callback;
    }
    @Override public final void run() {
        switch(kind) {
            case 0 :
                FileBrowserUtils.showFolderPicker(context, file, callback);
                break;
            default :
                FileBrowserUtils.showFolderPicker(context, file, callback);
                break;
        }

    }
}
