/*
 * Cancellation exception that keeps the flow collector that raised it in owner and skips stack
 * capture.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
    public final transient Object owner;

    /**
     * Returning this with an empty stack trace means no stack walk happens, so throwing this
     * exception costs little.
     */
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public AbortFlowException(kotlinx.coroutines.flow.FlowCollector flowCollector) {
        super("Flow was aborted, no more elements needed");
        this.owner = flowCollector;
    }
}
