/*
 * Click handler for a file list dialog. The tapped index picks a File from files, and the
 * follow-up work is posted to FileBrowserUtils.mainHandler so it runs after onClick returns. The
 * constructor used sets kind.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.callbacks2.DispatchRunnable;

import java.io.File;
import java.util.ArrayList;

public final class FilePickAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final ArrayList files;
    public final Context context;
    public final androidx.leanback.app.p_2 host;

    /**
     * Parameter order selects the mode: context before host gives kind 0, and host before context
     * gives kind 1.
     */
    public FilePickAction(ArrayList files, Context context, androidx.leanback.app.p_2 host) {
        this.kind = 0;
        this.files = files;
        this.context = context;
        this.host = host;
    }

    public FilePickAction(ArrayList files, androidx.leanback.app.p_2 host, Context context) {
        this.kind = 1;
        this.files = files;
        this.host = host;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList arrayList = this.files;
        Context context = this.context;
        androidx.leanback.app.p_2 host = this.host;
        switch (this.kind) {
            case 0:
                // Negative values are the dialog's button constants, so only taps on list items
                // within the list's range take effect.
                if (which >= 0 && which < arrayList.size()) {
                    FileBrowserUtils.mainHandler.post(new DeferredFileTask(context, (File) arrayList.get(which), host, 0));
                }
                break;
            default:
                Handler handler = FileBrowserUtils.mainHandler;
                if (which >= 0 && which < arrayList.size()) {
                    File file = (File) arrayList.get(which);
                    // In kind 1 the first entry is handled by a DispatchRunnable instead of a
                    // DeferredFileTask.
                    if (which == 0) {
                        handler.post(new DispatchRunnable(host, file, 18));
                    } else {
                        handler.post(new DeferredFileTask(context, file, host, 1));
                    }
                }
                break;
        }
    }
}
