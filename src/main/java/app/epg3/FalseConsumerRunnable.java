/*
 * Runnable that hands Boolean.FALSE to the stored consumer. Modes 0, 1, 2 and every other value
 * take the same action, so the mode never changes the outcome.
 */
package app.epg3;

import java.util.function.Consumer;

public final class FalseConsumerRunnable implements Runnable {
    public final int mode;
    public final Consumer callback;

    public FalseConsumerRunnable(Consumer consumer, int mode) {
        this.mode = mode;
        // The consumer must be non-null, since run calls accept on it without a check.
        this.callback = consumer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.accept(Boolean.FALSE);
                return;
            case 1:
                Consumer consumer = this.callback;
                Boolean bool = Boolean.FALSE;
                consumer.accept(bool);
                return;
            case 2:
                this.callback.accept(Boolean.FALSE);
                return;
            default:
                this.callback.accept(Boolean.FALSE);
                return;
        }
    }
}
