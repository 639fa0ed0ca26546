/*
 * Defers handing one boolean to a Consumer. The constructor captures the consumer, the flag and a
 * variant number, and run boxes the flag and passes it to the consumer each time the task runs.
 */
package app.epg3;

import java.util.function.Consumer;

public final class BooleanCallbackTask implements Runnable {

    /**
     * Selects the switch branch in run; any value outside 0 to 5 goes to the default branch.
     */
    public final int variant;

    public final Consumer callback;

    public final boolean value;

    public BooleanCallbackTask(Consumer consumer, boolean flag, int branch) {
        this.variant = branch;
        this.callback = consumer;
        this.value = flag;
    }

    @Override
    public final void run() {
        // Every variant hands the stored flag to the consumer.
        Consumer consumer;
        switch (this.variant) {
            case 0:
                consumer = this.callback;
                break;
            case 1:
                consumer = this.callback;
                break;
            case 2:
                consumer = this.callback;
                break;
            case 3:
                consumer = this.callback;
                break;
            case 4:
                consumer = this.callback;
                break;
            case 5:
                consumer = this.callback;
                break;
            default:
                consumer = this.callback;
                break;
        }
        // Boolean.valueOf boxes the primitive so it fits the raw Consumer; a null callback throws
        // NullPointerException here, not in the constructor.
        consumer.accept(Boolean.valueOf(this.value));
    }
}
