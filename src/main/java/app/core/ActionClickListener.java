package app.core;

import android.content.Context;
import android.content.DialogInterface;

import java.util.function.Consumer;

/**
 * Positive button of StoragePickerHelper.showPickerDialog. Its label says what it does: with a
 * system picker it opens that picker, otherwise it runs the browse-device fallback, and a plain
 * OK only closes the dialog.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final boolean hasSystemPicker;
    public final boolean directory;
    public final Consumer onSelected;
    public final Runnable fallback;

    public ActionClickListener(Context context, boolean hasSystemPicker, boolean directory, Consumer onSelected, Runnable fallback) {
        this.context = context;
        this.hasSystemPicker = hasSystemPicker;
        this.directory = directory;
        this.onSelected = onSelected;
        this.fallback = fallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (hasSystemPicker) {
            StoragePickerHelper.openPicker(context, directory, onSelected, fallback);
        } else if (fallback != null) {
            fallback.run();
        }
    }
}
