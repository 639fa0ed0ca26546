/*
 * Dialog click handler over a list of items in two modes. Mode 0 treats items as pairs, dismisses
 * the dialog and then invokes the pair's second element when present. Any other mode treats items
 * as SettingsItemSpec, runs the clicked item's action and then dismisses.
 */
package app.epg3;

import android.content.DialogInterface;

import java.util.List;

import app.settings.panel.SettingsItemSpec;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ListItemClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final List items;

    public ListItemClickListener(List items, int mode) {
        this.mode = mode;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // getOrNull returns null for an out-of-range index, and the dialog is still
                // dismissed then.
                Pair action = (Pair) CollectionsKt.getOrNull(items, which);
                dialog.dismiss();
                if (action != null) {
                    Function0 callback = (Function0) action.getSecond();
                    if (callback != null) {
                        callback.invoke();
                    }
                }
                break;
            }
        default:
        // Out-of-range clicks return without dismissing the dialog.
        if (which < 0 || which >= items.size()) return;

                        SettingsItemSpec item = (SettingsItemSpec) items.get(which);
                        // Throws NullPointerException for a null entry before any action runs.
                        item.getClass();
                        item.action.run();
                        dialog.dismiss();
                break;
        }
    }
}
