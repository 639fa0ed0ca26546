/*
 * Looks up a Runnable by the stable id of the EpgOptionsActionItem passed to invoke, runs it, and
 * returns Unit as a Kotlin Function1 must. Both kind values take the same path, and an id with no
 * entry in the map does nothing.
 */
package app.epg3;

import java.util.HashMap;

import app.ui2.EpgOptionsActionItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyedRunnableInvoker implements Function1 {

    public final int kind;
    public final HashMap callbacks;

    public KeyedRunnableInvoker(HashMap callbacks, int kind) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                EpgOptionsActionItem item = (EpgOptionsActionItem) obj;
                HashMap callbacks = this.callbacks;
                // callbacks is keyed by stable id, so items that share an id run the same
                // Runnable; the map is only read here.
                Runnable runnable = (Runnable) callbacks.get(item.getStableId());
                if (runnable != null) {
                    runnable.run();
                }
                return Unit.INSTANCE;
            }
            default: {
                EpgOptionsActionItem item = (EpgOptionsActionItem) obj;
                HashMap callbacks = this.callbacks;
                Runnable runnable = (Runnable) callbacks.get(item.getStableId());
                if (runnable != null) {
                    runnable.run();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
