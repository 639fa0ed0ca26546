package app.core;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Item listener of the app chooser that AppChooserTask shows. The tapped index is the index in
 * the sorted list of PickerOption. An app offered for the chosen mode gets its picker intent
 * handed to the consumer; an app taken from the other mode's list (exported false), or one whose
 * picker can't be started, leads to the picker dialog naming that app.
 */
public final class ItemChoiceListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final ArrayList apps;
    public final boolean directory;
    public final Consumer onSelected;
    public final Runnable fallback;

    public ItemChoiceListener(Context context, ArrayList apps, boolean directory, Consumer onSelected, Runnable fallback) {
        this.context = context;
        this.apps = apps;
        this.directory = directory;
        this.onSelected = onSelected;
        this.fallback = fallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 0 || which >= apps.size()) {
            return;
        }
        PickerOption option = (PickerOption) apps.get(which);
        if (option.exported) {
            try {
                onSelected.accept(option.target);
                return;
            } catch (RuntimeException e) {
            }
        }
        StoragePickerHelper.showPickerDialog(context, directory, option.label, onSelected, fallback, !option.exported);
    }
}
