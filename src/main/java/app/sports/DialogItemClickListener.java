/*
 * Dialog list click handler that maps the clicked index to an entry in a list of NamedItem values,
 * closes the dialog and hands the entry to a callback.
 */
package app.sports;

import android.content.DialogInterface;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class DialogItemClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function1<? super NamedItem, Unit> callback;
    public final List items;

    public DialogItemClickListener(List list, Function1<? super NamedItem, Unit> callback, int i) {
        this.kind = i;
        this.items = list;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every kind runs the same steps. getOrNull yields null for an index outside the list,
        // such as a negative button index, so the dialog stays open and the callback is not
        // called.
        switch (this.kind) {
            case 0: {
                NamedItem item = (NamedItem) CollectionsKt.getOrNull(this.items, which);
                if (item != null) {
                    // Dismissing first means the callback runs after the dialog has already been
                    // asked to close.
                    dialog.dismiss();
                    this.callback.invoke(item);
                }
                return;
            }
            default: {
                NamedItem item = (NamedItem) CollectionsKt.getOrNull(this.items, which);
                if (item != null) {
                    dialog.dismiss();
                    this.callback.invoke(item);
                }
                return;
            }
        }
    }
}
