/*
 * Casts each accepted value to FlagSet2 and reads its Y field into a local; a value of another
 * type throws ClassCastException.
 */
package app.epg3;

import account.FlagSet2;

import java.util.function.Consumer;

public final class SessionRestoreResultConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        boolean z = ((FlagSet2) obj).Y;
    }
}
