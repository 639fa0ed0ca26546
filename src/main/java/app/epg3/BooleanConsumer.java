/*
 * Delivers a Boolean answer to a FilmOptionsPopupTask only when a captured long token still
 * matches a live counter on a FilmAdapter. The caller supplies the token, the shared one-slot
 * result array and the callback, then passes this object wherever a Consumer of Boolean is
 * expected.
 */
package app.epg3;

import java.util.function.Consumer;

/**
 * Writes the Boolean into result[0] and runs callback only while token still equals
 * owner.dismissCount. Answers for an older token are dropped. All modes behave alike.
 */
public final class BooleanConsumer implements Consumer {
    public final int mode;
    public final FilmAdapter owner;
    /**
     * Compared by value against owner.dismissCount each time accept runs, so a later change to
     * that counter makes this consumer inert.
     */
    public final long token;
    /**
     * Only index 0 is written, so the array needs length at least 1 or a matching accept throws
     * ArrayIndexOutOfBoundsException.
     */
    public final boolean[] result;
    public final FilmOptionsPopupTask callback;

    public BooleanConsumer(FilmAdapter owner, long token, boolean[] result, FilmOptionsPopupTask callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
        this.result = result;
        this.callback = callback;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        int mode = this.mode;
        // A non-Boolean value throws ClassCastException here; a null value only fails, with
        // NullPointerException at booleanValue, when the token matches.
        Boolean bool = (Boolean) value;
        switch (mode) {
            case 0:
                if (this.token == this.owner.dismissCount) {
                    this.result[0] = bool.booleanValue();
                    this.callback.run();
                    return;
                }
                return;
            case 1:
                if (this.token == this.owner.dismissCount) {
                    this.result[0] = bool.booleanValue();
                    this.callback.run();
                    return;
                }
                return;
            default:
                if (this.token == this.owner.dismissCount) {
                    this.result[0] = bool.booleanValue();
                    this.callback.run();
                    return;
                }
                return;
        }
    }
}
