/*
 * Dispatches a click in a dialog list to the no-argument callback stored as the second element of
 * the pair at the clicked index. It does so only after the fragment allows the named action. The
 * mode chooses which action name is checked.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    public final EpgFragment fragment;
    public final ArrayList actions;
    /**
     * 0 checks the item action and any other value checks the sports action; both branches then
     * look up and invoke the callback in the same way.
     */
    public final int mode;

    public ActionDialogClickListener(EpgFragment fragment, ArrayList actions, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                if (fragment.canRunAction("selectItemAction")) {
                    // getOrNull yields null for an index outside the list, so a negative or stale
                    // which does nothing instead of throwing.
                    Pair action = (Pair) CollectionsKt.getOrNull(actions, which);
                    if (action != null) {
                        Function0 callback = (Function0) action.getSecond();
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                }
                break;
            default:
                if (fragment.canRunAction("selectSportsAction")) {
                    Pair action = (Pair) CollectionsKt.getOrNull(actions, which);
                    if (action != null) {
                        Function0 callback = (Function0) action.getSecond();
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                }
        }
    }
}
